package com.kb.trans.util;

import com.kb.logic.Predicate;
import com.kb.logic.util.Mode;
import com.kb.logic.util.PredEnum;
import com.kb.trans.ModeCondLit;

/** A tabular representation of preference values, such as cost storage. */

public interface CostTable extends java.io.Serializable {
    /**
     * Sentinel for no applicable entry. CostTableHt reports any maximum below -10 as NONE, so
     * stored costs should stay above -10.
     */
    static public final double NONE = -100.0;

    /** Removes all the entries in this cost table. */
    public void clear();

    /** Removes all the entries in this cost table and adds in the predefined constraints. */
    public void initialize();

    /**
     * In CostTableHt this counts predicates with cost entries, not individual mode/cost entries.
     */
    public int size();

    /** @return The enumeration of predicates for which this CostTable has entries. */
    public PredEnum keys();

    public void add(Predicate p, ModeCondLit m, Double c);

    public boolean contains(Predicate functor);

    public boolean contains(Predicate functor, Mode m);

    /** Tests whether this CostTable has an entry for `m' or for any `m0'
     * such that `m0' subsumes `m'. */
    public boolean containsSubsuming(Predicate functor, Mode m);

    /** Returns an array of Object arrays for the costs tied to m or tied 
     * to modes m1 such that m subsumes m1. In each element array,
     * the first object is a mode or ModeConds instance and
     * the second is the Double associated with the first.
     * Null if no entry for p exists. */
    public Object[][] getSubsuming(Predicate p, Mode m);
    
    /** Returns the maximum of the costs stored for functor in this CostTable
     * for mode m. If a constraint of the form [m, c] for 
     * predicate p and m0 overlapping a term of m exists
     * then when looking for the max cost for mode m,
     * the mode which says free everywhere where m0 has terms is used instead, giving
     * the corresponding constraint [m1, c1]  
     * in case any other constraint is integrated into functor c1 -> c1'.
     * @return CostTable.NONE if no specific entry relevant to m 
     * (for variations of m, see above) is in this table */
    public double getMaxCost(Predicate p, Mode m);

    /** Returns the stored 'chances' for mode m and predicate functor.
     * @return CostTable.NONE if an entry is not found */ 
    public double getChances(Predicate p, Mode m);

    /**
     * Chances are kept apart from costs: in CostTableHt clear() drops them, but keys(), size() and
     * contains() never see them.
     */
    public void setChances(Predicate p, Mode m, double v);

    /** @return The entries for the predicate p or null. */
    public com.kb.util.Enum entries(Predicate p);

    public String toString();
}
