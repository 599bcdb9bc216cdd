package com.kb.oms;

public class NotCRDirException extends MissingDirException {

    /**
     * Default message used when only the form and line are known.
     */
    public NotCRDirException(Object obj, int lnr) { this("Expected to be a Copyright directive.",obj,lnr); } 
    
    public NotCRDirException(String msg, Object obj, int lnr) { super(msg,obj,lnr); }
}
