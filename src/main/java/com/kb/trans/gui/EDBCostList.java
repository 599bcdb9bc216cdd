package com.kb.trans.gui;

import com.kb.logic.Predicate;
import com.kb.logic.util.Mode;
import com.kb.trans.util.EDBCost;
import com.kb.util.Enum;
import com.kb.util.StringUtils;
import com.kb.util.gui.JObjList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ListIterator;

//
//
// a list of EDBCosts for display...
//
//
//

/**
 * Extends JObjList to do an EDBCostList.
 * Displays predicates of costs in the list, and
 * then for each predicate, it displays its modes
 * and their costs.  Retrieves EDBCost when
 * getCost is called, and updateCost 
 * should be called when the cost is changed
 * via an EDBCostViewer.
 */
public class EDBCostList extends JObjList
{
    public EDBCostList() { this(10,10); }
    public EDBCostList(int initialCapacity, int increment)
    {
	super(initialCapacity, increment, false);
    }

    public EDBCost getCost(int index)
    {
	ECLEntry ecl_e = (ECLEntry)get(index);
	// An empty slot yields null rather than a cost.
	if (ecl_e == null) return null;
	return ecl_e.ecost;
    }
    
    /**
     * Puts the cost under the same
     * place in the list if possible.
     */
    public synchronized void updateCost(EDBCost theEC)
    {
	// Removing first keeps the header index, so the cost is re-added where it was.
	int i = removeCost(theEC);
	// A cost not yet listed is appended at the end.
	if (i == -1) i = getItemCount();
	addCost(theEC, i);
    }

    public void addCost(EDBCost theEC)
    {
	addCost(theEC, getItemCount());
    }

    /**
     * Places entry for EDBCost at proper place on the list,
     * followed by one entry for each of its modes.
     * @param theEC the EDBCost to add to the list
     * @param index index to place the cost in the list.
     */
    public void addCost(EDBCost theEC, int index)
    {
	// The header goes at index and the modes follow; with 3 modes at index 4 the entries fill 4 to
	// 7.
	add(new ECLEntry(theEC,null,true),index++);
	Enum m_e = theEC.modes();
	while (m_e.more()) {
	    add(new ECLEntry(theEC,(Mode)m_e.nextElement(),false),index++);
	}
    }
    
    /**
     * Should call this when updating a cost. 
     * removes the EDBCost entry
     * @param theEC the EDBCost representing the EDBCost
     * @return index of the EDBCost; -1 if the 
     * EDBCost isn't in the CostList.
     * @see updateCost
     */
    public int removeCost(EDBCost theEC)
    {
	int i = indexOfCost(theEC);
	if (i == -1) return -1;
	int num_modes = theEC.numOfModes();
	// Deletes numOfModes plus one entries, always at i because later entries shift up; 2 modes
	// gives 3 deletes.
	for (int j=0; j<=num_modes; ++j) {
	    delete(i);
	}
	return i;
    }

    /**
     * Searches the list for the entry
     * which holds EDBCost for this predicate.
     * @return index of that entry, -1 if
     * the cost isn't in the list.
     */
    public int indexOfCost(EDBCost theEC)
    {
	Predicate for_pred = theEC.getPred();
	int i;
	int size = getItemCount();
	for (i=0 ; i<size ; i++) {
	    // Mode entries share the predicate, but the header precedes them, so the first match is
	    // the header.
	    if (((ECLEntry)get(i)).ecost.getPred().equals(for_pred)) return i;
	}
	return -1;
    }
    
    public ListIterator costs()
    {
	EDBCost ec, cur_ec = null;
	ArrayList al = new ArrayList(getItemCount());
	Enumeration e = elements();
	while (e.hasMoreElements()) {
	    ec = ((ECLEntry)e.nextElement()).ecost;
	    // Compares by identity; a run of entries for one cost yields it once, in list order.
	    if (cur_ec != ec) {
		cur_ec = ec;
		al.add(ec);
	    }
	}
	return al.listIterator();
    }

    protected class ECLEntry implements Serializable
    {
	public EDBCost ecost;
	public Mode bpat;
	public boolean first;
	public String disp_str;
	
	public ECLEntry(EDBCost theEC, Mode theBP, boolean isTopLevel)
	{
	    ecost = theEC;
	    // Header entries keep bpat null, so only mode rows use it.
	    if (!isTopLevel) bpat = theBP; // it will be null otherwise
	    first = isTopLevel;
	    build_disp_str();
	}
	
	public String toString(){return disp_str;}
	
	/**
	 * Text is fixed at construction, so a changed cost needs new entries to show new values.
	 */
	private void build_disp_str()
	{
	    StringBuffer sb = new StringBuffer(100);
	    if (first) {
		StringUtils.addPadded(sb,ecost.getPred().name(),20,-1,' ');
	    } else {
		sb.append("      "); //indent 6
		StringUtils.addPadded(sb, bpat.toString(), 6, -1, ' ');
		sb.append(": ");
		StringUtils.addPadded(sb, ecost.answers(bpat), 4, 1, ' ');
		sb.append(",  ");
		StringUtils.addPadded(sb, ecost.chances(bpat), 4, 1, ' ');
	    }
	    disp_str = sb.toString();
	}
    }
}

/*
 * Set Emacs C/C++ Indentation style
 * Local variables:
 * c-basic-offset: 4
 * End:
 */
