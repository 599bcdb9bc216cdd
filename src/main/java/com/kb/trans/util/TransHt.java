/*
 * Extends HashMap to meet TransMap: it copies another map entry by entry, builds a value-to-key
 * inverse, and finds a key for a value by linear search.
 */
package com.kb.trans.util;

import java.util.HashMap;
import java.util.Map;

public class TransHt extends HashMap implements TransMap {

    public TransHt() { super(); }
    
    public TransHt(int size) { super(size); }
    
    public TransHt(Map m) {
        super();
        Object key;
        for (Object o : m.keySet()) {
            key = o;
            put(key,m.get(key));
        } 
    }
    
    /**
     * If several keys share a value, the inverse keeps whichever key the iteration reaches last.
     */
    public TransMap reverse() {
        TransMap result = new TransHt(this.size());
        Object keyi;
        for (Object o : keySet()) {
            keyi = o;
            result.put(get(keyi),keyi);
        }
        return result;
    }
    
    public com.kb.util.Enum keyEnum() { return new com.kb.util.Enum(this.keySet().iterator()); }
    
    public Object keyFor(Object value) {
        Object o;
        for (Object p : keySet()) {
            o = p;
            // The first key in iteration order whose value matches wins; a key mapped to null
            // makes this call throw.
            if (get(o).equals(value)) {
                return o;
            }
        }
        return null;
    }

}
