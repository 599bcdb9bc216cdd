/*
 * Common contract for logic expressions: groundness, collecting free variables, unification into a
 * substitution, subsumption and variant tests, cloning, Prolog printing, replacing symbols,
 * content equality and ordering.
 */
package com.kb.logic;

import com.kb.logic.util.VarList;

import java.io.Serializable;

public interface Expression extends Cloneable, Serializable, Comparable{  
    public boolean isGround();
    public Variable[] freeVars();
    public void freeVars(VarList vl);
    public boolean unify(Expression expr, Subst theta);
    public boolean subsumes(Expression expr);
    public boolean isVariant(Expression expr);
    public void invalidate();
    public Object clone();
    /** Note that all subclasses should redefine this method. */
    public String toPrologString();
    public int replaceCS(ConstSymbol with, ConstSymbol out);
    public boolean contentEquals(Object arg);
    public int compareTo(Object arg);
}
