/*
 * A named constant symbol. Two Constants are equal when their names match, which is consistent
 * with the inherited name-based hashCode.
 */
package com.kb.logic;

 public class Constant extends ConstSymbol implements Term, Type{
 public Constant(String name){
     super(name);
 }
 public boolean equals(Object arg){
     if(arg==this) return true;
     return (arg instanceof Constant) ?
         ((Constant)arg).hasName(name()) : false;
 }
}
