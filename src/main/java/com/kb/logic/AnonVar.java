/*
 * An anonymous variable that prints as "_". Its equality is identity, so two anonymous variables
 * are never equal.
 */
package com.kb.logic;

public class AnonVar extends Variable{
public static final String ANON_VAR_NAME = "_";
public AnonVar(){
    super(ANON_VAR_NAME);
}

public boolean equals(Object o){
    return this==o;
}
public boolean contentEquals(Object o){
    return this==o;
}
public String toString(){
    return ANON_VAR_NAME;
}
public String toPrologString(){
    return ANON_VAR_NAME;
}

}
