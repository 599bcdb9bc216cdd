package com.kb.trans.util;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;

/** Utilities for handling aggregative meta-predicates, to be implemented
 * for a specific such meta-predicate. */
public interface AggregMetaPredUtils extends java.io.Serializable {
    /** @return The aggregative meta-predicates considered. */
    public Predicate [] metaPreds();
    /** @return True if and only if the predicate `p' is an
     * aggregative meta-predicate considered */
    public boolean isAMP(Predicate p);
    /** @return True if and only if the literal `l' has an
     * aggregative meta-predicate as its functor */
    public boolean isAMPLit(Literal l);
    /** @param al An aggregative meta-predicate literal
     * @return THe literal aggregated by `al' */
    public Literal getGoalLit(Literal al);

 }
