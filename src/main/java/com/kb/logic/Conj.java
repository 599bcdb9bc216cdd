/*
 * A conjunction term whose arguments sit under the "," connective constant.
 */
package com.kb.logic;

public class Conj extends ConnTerm{
public static final Constant AND_CON=new Constant(",");
public Conj(Term[] args){
    super(AND_CON, args);
}    
}
