package com.kb.trans.util;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Term;

import java.io.Serializable;

/**
 * Extends Serializable, so implementations must hold only serializable state.
 */
public interface TemporalUtils extends Serializable {
    /** Determine whether t is a so-called get functor.
    */
    public boolean getsTArgs(Term t);
    
    /** Determine whether the temporal subscript in t
        is a tc subscript.
    */
    public boolean isTC(Term t);
    
    /** Determine whether t is an HI type, i.e.,
        a unless-literal or a particular imported literal.
        Used for both obs and exog predicates
    */
    public boolean isHIType(Term t);
    
    /** Determine whether t is an HI domain, i.e., an HI or an HSD.
    */
    public boolean isHSD(Term t);
    
    /** Recognize on-behalf-of HI literals.
    */
    public boolean isHI(Term t);

    /** Return the tag associated with the goal for which the
        on-behalf-of HI literal l is doing a look-aside table
        look-up.  Valid input: on-behalf-of HI literals.
    */
    public Term getHITO(Literal l);
    
    public Term getHIGoal(Literal l);
    
    /**
     * Pairs with getHITO; l should be an on-behalf-of HI literal, as getHITO requires.
     */
    public void setHITO(Literal l, Term t);
    
    /** Temporal Sub predicate. */
    public Predicate getTSub();
    
    /** On-behalf-of Imported literal predicate. */
    public Predicate getHI();
    
    /** HSD type. */
    public Predicate getHSD();
    
    /** HIType preds. */
    public Predicate[] getHITypePreds();

    /** Test if t1 depends on t2, e.g., t1 is of the form
        succ(t2), t1 is of the form f(...,t2,...) etc.
        The implementation will, in general, require that the
        arguments be hard-coded.
    */
    public boolean dependsOn(Term t1, Term t2);

    /** Get the start-end disjunction corresponding to a t abs arg.
    */
    public Term[] getSE(Term t);
    
}
