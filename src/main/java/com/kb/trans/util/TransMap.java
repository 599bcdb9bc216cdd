/*
 * A Map that adds inversion, key enumeration and lookup of a key from its value.
 */
package com.kb.trans.util;

import java.util.Map;

public interface TransMap extends Map {
    public TransMap reverse();
    
    public com.kb.util.Enum keyEnum();
    
    public Object keyFor(Object p);
}
