/*
 * KFLException whose message, object and line number pass unchanged to the superclass.
 */
package com.kb.oms;

public class NotInOMSException extends KFLException{
    
    public NotInOMSException(String msg, Object kfl, int lnr) { super(msg,kfl,lnr); }
 
}
