package com.kb.trans.util;

import com.kb.logic.Predicate;
import com.kb.logic.util.Mode;
import com.kb.logic.util.PredEnum;
import com.kb.trans.BuiltInPred;
import com.kb.trans.ModeCondLit;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/** A CostTable based on the pseudo LinkedList implementation ArrayList and
 * the Hashtable class. */

public class CostTableHt implements CostTable {
    /**
     * Predicate -> ArrayList of {ModeCondLit, Double} cost pairs.
     */
    private Hashtable p2ms;
    /**
     * Predicate -> ArrayList of {Mode, Double} chances pairs, independent of the cost pairs.
     */
    private Hashtable p2cs;

    public CostTableHt(int init_cap) {
	p2ms = new Hashtable(init_cap);
	p2cs = new Hashtable(init_cap);
	// A new table already holds the predefined built-in costs.
	initialize();
    }

    public void clear() { p2ms.clear(); p2cs.clear(); }

    public void initialize() { clear(); add_predefined(); }

    public int size() { return p2ms.size(); }

    public PredEnum keys() {
	// Array sized from size(), so p2ms must not change during the walk.
	Predicate [] ret = new Predicate[size()];
	int i = 0;
	for (Enumeration p_enum = p2ms.keys(); p_enum.hasMoreElements(); ) {
	    ret[i] = (Predicate)p_enum.nextElement();
	    ++i;
	}
	return new PredEnum(ret);
    }

    public void add(Predicate p, ModeCondLit m, double c) { add(p, m, new Double(c)); }
    public void add(Predicate p, ModeCondLit m, Double c) {
	ArrayList mapf = (ArrayList)p2ms.get(p);
	if (mapf == null) p2ms.put(p, mapf = new ArrayList());
	// Appended with no check for an equal mode, so repeated adds keep every cost; getMaxCost then
	// takes the largest.
	mapf.add(new Object[] {m, c});
    }

    public boolean contains(Predicate p) {
	return p2ms.containsKey(p);
    }

    public boolean contains(Predicate p, Mode m) {
	ArrayList mapf = (ArrayList)p2ms.get(p);
	if (mapf == null) return false;
	int mapf_sz = mapf.size();
	for (int i = 0; i < mapf_sz; i++) {
	    if (((ModeCondLit)((Object[])mapf.get(i))[0]).equalsMode(m)) return true;
	}
	return false;
    }

    /** Tests whether this CostTable has an entry for `m' or for any `m0'
     * such that `m0' subsumes `m'. */
    public boolean containsSubsuming(Predicate functor, Mode m) {
	Object [][] subs = getSubsuming(functor, m);
	return ((subs != null) && (subs.length > 0));
    }

    /** Returns an array of Object arrays for the costs tied to m or tied 
     * to modes m1 such that m subsumes m1. In each element array,
     * the first object is a ModeCondLit instance and the second is a Double.
     * Null if no entry for p exists. */
    public Object[][] getSubsuming(Predicate p, Mode m) {
	ArrayList mapf = (ArrayList)p2ms.get(p);
	// Null for an unknown predicate, but an empty array when nothing subsumes m; containsSubsuming
	// treats both as absent.
	if (mapf == null) return null;
	int mapf_sz = mapf.size();
	ArrayList mapf_subs = new ArrayList(mapf_sz);
	for (int i = 0; i < mapf_sz; i++) {
	    Object [] m_and_c = (Object[])mapf.get(i);
	    if (((ModeCondLit)m_and_c[0]).subsumes(m)) {
		mapf_subs.add(m_and_c);
	    }
	}
	Object [][] ret = new Object[mapf_subs.size()][];
	mapf_subs.toArray(ret);
	return ret;
    }

    /** Returns the maximum of the costs stored for functor in this CostTable
     * for mode `m'. If a constraint of the form [m1, ml, c] for 
     * predicate p and m0 overlapping a term of m1 exists
     * then when looking for the max cost for mode m,
     * (the mode which says either free at term positions or any if the subsuming 
     * entry has no terms  where
     * m0 has terms is used instead, giving
     * the corresponding constraint [m2, ml1, c1]  
     * in case any other constraint is integrated into functor c1 -> c1'.
     * @return CostTable.NONE if no specific entry relevant to m 
     * (for variations of m, see above) is in this table */
    public double getMaxCost(Predicate p, Mode m) {
	ArrayList mapf = (ArrayList)p2ms.get(p);
	if (mapf == null) return CostTable.NONE;
	// True when some entry has a term overlapping m; only then are relaxed entries also tried.
	boolean lm_no_terms = !no_terms(mapf, m);
	/* The following is similary to getSubsuming(), but not exactly.*/
	double ret_c = 0;
	double max_c = CostTable.NONE;
	int mapf_sz = mapf.size();
	for (int i = 0; i < mapf_sz; i++) {
	    Object [] c_ent_i = (Object[])mapf.get(i);
 	    ModeCondLit mtype_i = (ModeCondLit)c_ent_i[0];
	    // An entry matches directly, or through relaxTerms() when overlap was found; the largest
	    // matching cost wins.
	    if ((mtype_i.subsumes(m)) || 
		(lm_no_terms && (mtype_i.relaxTerms().subsumes(m)))) {
		ret_c = ((Double)c_ent_i[1]).doubleValue();
		if (ret_c > max_c) max_c = ret_c;
	    }
	}
	// Maxima below -10 collapse to NONE: if -20 is the only matching cost, the result is -100.
	if (max_c < -10.0)
	    return CostTable.NONE;
	else 
	    return max_c; 
    }

    private boolean no_terms(ArrayList mapf, Mode m) {
	int mapf_sz = mapf.size();
	for (int i = 0; i < mapf_sz; i++) {
	    Object [] c_ent_i = (Object[])mapf.get(i);
 	    ModeCondLit mType_ht_i = (ModeCondLit)c_ent_i[0];
	    if (mType_ht_i.overlappingTerm(m)) return false;
	}
	return true;
    }

    public double getChances(Predicate p, Mode m) {
	ArrayList mapf = (ArrayList)p2cs.get(p);
	if (mapf == null) return CostTable.NONE;
	int mapf_sz = mapf.size();
	for (int i = 0; i < mapf_sz; i++) {
	    Object [] mode_ent = (Object[])mapf.get(i);
	    // The first subsuming entry wins, so insertion order decides between overlapping modes.
	    if (((Mode)mode_ent[0]).subsumes(m)) return ((Double)mode_ent[1]).doubleValue();
	}
	return CostTable.NONE;
    }

    public void setChances(Predicate p, Mode m, double v) {
	Double chval = new Double(v);
	ArrayList mapf = (ArrayList)p2cs.get(p);
	if (mapf == null) p2cs.put(p, mapf = new ArrayList());
	int mapf_sz = mapf.size();
	for (int i = 0; i < mapf_sz; i++) {
	    Object [] mode_ent = (Object[])mapf.get(i);
	    // Replaces only on an equal mode; a merely subsuming mode gets its own entry.
	    if (mode_ent[0].equals(m)) {
		mode_ent[1] = chval;
		return;
	    }
	}
	mapf.add(new Object[] { m, chval });
    }

    /** @return The entries for the predicate p or null. */
    public com.kb.util.Enum entries(Predicate p) {
	ArrayList predents = (ArrayList)p2ms.get(p);
	// An empty list is reported as null, the same as an unknown predicate.
	if ((predents == null) || predents.isEmpty()) return null;
	return new com.kb.util.Enum(predents.toArray());
    }

    public String toString() {
	// Initial capacity guesses 15 characters per predicate; the buffer grows as needed.
	StringBuffer sb = new StringBuffer(size() * 15);
	sb.append('{');
	PredEnum pe = keys();
	while (pe.more()) {
	    Predicate p = pe.nextPred();
	    sb.append(p.descString()).append(" => ").append('[');
	    ArrayList mapf = (ArrayList)p2ms.get(p);
	    int mapf_sz = mapf.size();
	    for (int i = 0; i < mapf_sz; i++) {
		Object [] m_and_c = (Object[])mapf.get(i);
		sb.append('<').append(((ModeCondLit)m_and_c[0]).modesString()).
		    append(',').append(m_and_c[1]).append('>');
		if (i != mapf_sz - 1) sb.append(',');
	    }
	    sb.append(']');
	    // Separator goes only between predicates, never after the last.
	    if (pe.more()) sb.append(";\n");
	}
	sb.append('}');
	return sb.toString();
    }

    protected void add_predefined() {
	BuiltInPred [] add_fs = BuiltInPred.getPreDefined();
	for (int i = 0; i < add_fs.length; i++)
	    add(add_fs[i], new ModeCondLit(null, add_fs[i].getMode()), 1.0);
    }
}
