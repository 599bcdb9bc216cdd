package com.kb.logic.util;

import com.kb.logic.Literal;

import java.io.Serializable;

/**
 * Extends Serializable so implementations can be serialized with objects holding them.
 */
public interface NegStringGenerator  extends Serializable {

    /**
     * Generates a "negative" string representation of the expression.
     **/
    public String gen(Literal e);

}
