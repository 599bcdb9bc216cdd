/*
 * KFLException with a message, an object and a line; the one-argument form passes null and -1.
 */
package com.kb.oms;

public class MissingDirException extends KFLException {
    
    public MissingDirException(String msg) { this(msg,null,-1); }
    
    public MissingDirException(String msg, Object kfl, int lnr) { super(msg,kfl,lnr); }
}
