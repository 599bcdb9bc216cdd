package com.kb.trans.util;

import com.kb.trans.UnlessPred;

// generate unless preds with specified goal arities
public interface UnlessPredGenerator extends FunctorGenerator {
    
    /** Generate an unless pred of the specified arity. */
    public UnlessPred genUP(int arity);
    
}
/*
*  UnlessPredGenerator.java
*/
