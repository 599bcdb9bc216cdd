/*
 * Acts as a read-only map over TransPred objects whose membership is computed rather than stored.
 * In CONTEXT mode a predicate qualifies when it has a "CTX" position, and in TEMPORAL mode when it
 * has a "t st" position. get returns the qualifying key itself. Mutating operations and the
 * enumeration methods throw TransError, and isEmpty returns false.
 */
package com.kb.trans.util;

import com.kb.trans.TransError;
import com.kb.trans.TransPred;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** Return tags or temporal subscripts that trigger tagging
    or temporal translation of a TransPred.
*/
public class TagsTMap implements TransMap {
    
    /**
     * These are the only two modes; passing any other int to the constructor raises TransError.
     */
    public final static int TEMPORAL = -101;
    public final static int CONTEXT = -102;

    public boolean validMapType(int mtype) {
        if (mtype == CONTEXT || mtype == TEMPORAL) {
            return true;
        } else {
            return false;
        }
    }
    
    public TagsTMap(int mtype) {
        if (!validMapType(mtype)) {
            throw new TransError("invalid map type: " + mtype);
        } else {
            map_type = mtype;
        }
    }
    
    /**
     * Values equal keys: a qualifying TransPred maps to itself, and anything else maps to null.
     */
    public Object get(Object k) {
        if (containsKey(k)) {
            return k;
        } else {
            return null;
        }
    }
    
    public boolean containsKey(Object p) {
        // Non-TransPred keys, including null, are simply absent rather than an error.
        if (!(p instanceof TransPred)) {
            return false;
        }
        
        TransPred tp = (TransPred)p;
        
        // hard-coded [SIGH]!!!!!
        
        if (map_type == CONTEXT) {
            // Membership depends only on whether getPos gives something other than -1 for the
            // mode's position name.
            return tp.getPos("CTX") != -1;
        } else if (map_type == TEMPORAL) {
            return tp.getPos("t st") != -1;
        } else {
            // The constructor stores only a validated mode, so this branch is not an expected
            // path.
            throw new TransError("invalid map type setting?: " + map_type);
        }
        
    }
    
    /**
     * Because every qualifying key maps to itself, value membership reduces to key membership.
     */
    public boolean containsValue(Object p) { return containsKey(p); }
    
    public Set keySet() { // universal set
        throw new TransError("Not implemented yet.");
    }
    
    public Set entrySet() { // set of imnplicitly defined entries
        throw new TransError("Not implemented yet.");
    }
    
    public boolean isEmpty() { return false; }
    
    public int size() { // indefinitely many
        throw new TransError("Not implemented yet.");
    }
    
    public Collection values() { // specification
        throw new TransError("Not implemented yet.");
    }
    
    public com.kb.util.Enum keyEnum() { // specification
        throw new TransError("Not implemented yet.");
    }
    
    public Object keyFor(Object p) { // see above
        throw new TransError("Not implemented yet.");
    }
    
    public Object put(Object k, Object p) {
        throw new TransError("not allowed");
    }
    
    public void putAll(Map m) { throw new TransError("not allowed"); }
    
    public Object remove(Object k) { throw new TransError("not allowed"); }
    
    public void clear() { throw new TransError("not allowed"); }
    
    public TransMap reverse() { throw new TransError("not allowed"); }
    
    /**
     * This default is replaced in the constructor, which either sets a valid mode or throws.
     */
    private int map_type = CONTEXT;
}
/*
*  TagsTMap.java
*/
