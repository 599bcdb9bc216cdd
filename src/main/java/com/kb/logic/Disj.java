/*
 * A disjunction term whose arguments sit under the ";" connective constant.
 */
package com.kb.logic;

public class Disj extends ConnTerm{
public static final Constant OR_CON=new Constant(";");
public Disj(Term[] args){
    super(OR_CON, args);
}
}
