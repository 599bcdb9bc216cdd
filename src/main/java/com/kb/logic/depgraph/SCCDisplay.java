/*
 * Lists the vertex groups returned by the Connected object's getSCCs, largest first, and opens
 * detail windows for the selected group. displayTheSCCs fetches the groups, sorts an index array
 * by group size and fills the list with short summaries. That sorted index array then maps each
 * list row back to its group. The view button opens a vertex list for the row, and a double-click
 * opens a list of the formulas leaving the group's vertices; both show a wait cursor meanwhile.
 * Registered display filters hide formulas in the formula view and are passed on to the vertex
 * view.
 */
package com.kb.logic.depgraph;

import SwingEx.JListEx;

import com.kb.gui.KBIFrame;
import com.kb.logic.Formula;
import com.kb.logic.LogicError;
import com.kb.logic.gui.DisplayFilter;
import com.kb.util.AWT;
import com.kb.util.Compare;
import com.kb.util.Sort;
import com.kb.util.gui.JObjList;
import com.kb.util.gui.RJButton;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ListIterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.SoftBevelBorder;

/**
 *  Displays the SCCs of a connected dependency graph.
 */
public class SCCDisplay extends KBIFrame {
    private Connected the_conn; 
    private ArrayList[] the_sccs;
    private Integer[] sccs_map;
    private JObjList scc_list;
    private RJButton view_b, done_b;
    /**
     * Number of rows the SCC list is built to show.
     */
    private int visible_rows = 10;
    /**
     * Filters in the order they were added; that order decides which filter rules first in
     * filtered.
     */
    private ArrayList dispfilters = new ArrayList(30);
    /**
     * Resolved when each instance is created, through the shared static cache, so every display
     * starts with the same formula-list window class unless setDGFormListDisplay replaces it.
     */
    private Class dgfld_class = 
        (dgFormListDisplayClass == null ? 
         (dgFormListDisplayClass = 
          loadClass("com.kb.logic.depgraph.DGFormListDisplay")) : 
         dgFormListDisplayClass);
    /**
     * Constructor signature the formula-list window class must offer: (DependencyGraph,
     * DGFormList), resolved once when this class is initialised.
     */
    private static Class[] dgfld_cons_params = new Class[] 
    {(SCCDisplay.dependencyGraphClass == null ?
      (SCCDisplay.dependencyGraphClass =
       loadClass("com.kb.logic.depgraph.DependencyGraph")) :
      SCCDisplay.dependencyGraphClass),
     (SCCDisplay.dgFormListClass == null ?
      (SCCDisplay.dgFormListClass =
       loadClass("com.kb.logic.depgraph.DGFormList")) :
      SCCDisplay.dgFormListClass)};
    static Class dgFormListDisplayClass;
    static Class dependencyGraphClass;
    static Class dgFormListClass;                        
    
    
    /**
     * Components must exist before listeners are attached and before displayTheSCCs fills
     * scc_list.
     */
    public SCCDisplay (Connected conn) {
        super();
        setTitle("SCC Display");
	the_conn = conn;
	build_components();
	add_behavior();
	displayTheSCCs();
    }

    /**
     * The class must have a public constructor taking (DependencyGraph, DGFormList) and be a
     * DGFormListDisplay; otherwise show_forms throws LogicError.
     */
    public void setDGFormListDisplay (Class cl) {
        dgfld_class = cl;
    }

    public Class getDGFormListDisplay() {
        return dgfld_class;
    }
    
    
    protected void build_components() {
        view_b = new RJButton ("view");
	done_b = new RJButton ("done");
	scc_list = new JObjList(visible_rows);
	GridBagConstraints constraints = new GridBagConstraints();
	constraints.fill = GridBagConstraints.BOTH;
	constraints.weighty = 1.0;
	constraints.weightx = 1.0;
	JPanel list_p = new JPanel();
	list_p.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
	list_p.setLayout(new GridBagLayout());
	list_p.add(scc_list, constraints);
	JPanel b_panel = new JPanel();
	b_panel.add(done_b);
	b_panel.add(view_b);
	JPanel main_p = new JPanel();
	main_p.setLayout(new BorderLayout());
	main_p.add(list_p, "Center");
	main_p.add(b_panel, "South");
	setContentPane(main_p);
    }
    
    
    protected void add_behavior() {
        view_b.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                // The previous cursor is restored in finally, so an exception while building the
                // view still clears the wait cursor.
                Cursor old_c = AWT.setToWait(SCCDisplay.this);
                try {
                    viewSelected(true);
                }
                finally {
                    setCursor(old_c);
                }
            }
        });
	done_b.addActionListener(new ActionListener() {
	    public void actionPerformed (ActionEvent e) {
		// Only hides the frame, so the list and its filters survive for the next setVisible.
		setVisible(false);
	    }
	});
	scc_list.addMouseListener(new MouseAdapter() {
	    public void mouseClicked (MouseEvent e) {
		// Single clicks only change the selection; a double-click opens the formula view rather
		// than the vertex view.
		if (e.getClickCount() == 2) {
                    Cursor old_c = AWT.setToWait(SCCDisplay.this);
                    try {
                        viewSelected(false);
                    }
                    finally {
                        setCursor(old_c);
                    }
		}
	    }
	});
    }

    
    protected void viewSelected (boolean verts_p) {
        int confp = ((JListEx) scc_list).getSelectedIndex();
        // A negative index means no row is selected, so nothing is opened.
        if (confp < 0) return;
        if (verts_p) {
            show_verts(confp);
        } else {
            show_forms(confp);
        }
    }
    
    
    protected void show_forms (int confp) {
        int i, size;
        DependencyGraph dg = the_conn.getDG();
        // confp is a display row; sccs_map turns it into the index of the group in the_sccs.
        ArrayList confv = the_sccs[sccs_map[confp].intValue()];
        ArrayList forms = new ArrayList(confv.size() * 2);
        // Keyed by the formula itself, so a formula leaving several vertices of the group is
        // listed once, in first-seen order.
        Hashtable map = new Hashtable(confv.size() * 2);
	{
	    ListIterator itr = confv.listIterator();
	    while (itr.hasNext()) {
		DGVertex cur_v = (DGVertex) itr.next();
		Formula[] outf = dg.getOutFormulas(cur_v);
		for (i=0; i < outf.length; i++) {
		    if (! map.containsKey(outf[i])) {
			map.put(outf[i], outf[i]);
			forms.add(outf[i]);
		    }
		}
	    }
	}
	size = forms.size();
	DGFormList dl = 
	    new DGFormList(dg, (size < 30 ? size + 1 : 30));
	dl.setMultipleMode(true);
	for (i=0; i < size; i++) {
	    if (! filtered((Formula) forms.get(i)))
		dl.addFormula((Formula) forms.get(i));
	}
	dl.setViewOption(true);
	DGFormListDisplay dgfl_disp = null;
	try {
	    // Any failure here, including a class that is not a DGFormListDisplay, is printed and
	    // rethrown as LogicError.
	    dgfl_disp = (DGFormListDisplay) dgfld_class.getConstructor
		(dgfld_cons_params).newInstance(new Object[] {dg, dl});
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new LogicError("instantiation exception");
	}
	dgfl_disp.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dgfl_disp.pack();
        dgfl_disp.setVisible(true);
    }

    
    protected void show_verts (int confp) {
        int i, size;
        ArrayList confv = the_sccs[sccs_map[confp].intValue()];
        // One row more than the vertex count, capped at 20.
        DGVList dl = 
            new DGVList(the_conn.getDG(),
                        (confv.size() < 20 ? confv.size() + 1 : 20));
        for (i=0, size=confv.size(); i < size; i++) 
            dl.addDGV((DGVertex) confv.get(i));
        DGVListDisplay dgvl_disp = 
            new DGVListDisplay(the_conn.getDG(), dl);
        {
            // Vertices are not filtered here; the filters go to the new display, which applies
            // them itself.
            ListIterator itr = dispfilters.listIterator();
            while (itr.hasNext()) {
                dgvl_disp.addDisplayFilter((DisplayFilter) itr.next());
            }
        }
        dgvl_disp.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	dgvl_disp.pack();
	dgvl_disp.setVisible(true);
    }
    
        
    /**
     * Example: if the first filter returns 2 and the second returns 1, the formula is hidden; if
     * no filter returns 0 or 1, it is shown.
     */
    private boolean filtered (Formula f) {
        int i, size, val;
        // a judgement of 1 hides the formula, 0 shows it; anything else
        // leaves the decision to the next filter
        for (i=0, size=dispfilters.size(); i < size; i++) {
            if ((val = ((DisplayFilter) dispfilters.get(i)).judge(f)) 
                == 1)
                return true;
            else if (val == 0)
                return false;
        }
        return false;
    }
    
        
    public void clearDisplay() {
	scc_list.clearList();
    }

    
    public void displayTheSCCs() {
        the_sccs = the_conn.getSCCs();
	// The list and sccs_map keep their previous contents when there is nothing to show.
	if (the_sccs == null) {
	    JOptionPane.showMessageDialog(this,
		 "Graph has not been analysed yet.");
	    return;
	}
	clearDisplay();
	// sort the SCCs by size, largest first
	sccs_map = new Integer[the_sccs.length];
	for (int i=0; i < the_sccs.length; i++) 
            sccs_map[i] = new Integer(i);
	Sort.sort(sccs_map, new Compare () {
	    public int compareTo(Object o1, Object o2) {
		int c1 = ((Integer) o1).intValue();
		int c2 = ((Integer) o2).intValue();
		// Descending by size. Example: sizes [2, 5, 3] sort the map to [1, 2, 0].
		return the_sccs[c2].size() - the_sccs[c1].size();
	    }	
	});
	for (int i=0; i < sccs_map.length; i++) {
	    add_scc(the_sccs[sccs_map[i].intValue()]);
        }
    }
    

    protected void add_scc (ArrayList scc) {
	int size = scc.size();
	// Up to five members are shown. Size 7 gives "(7) a, b, c, d, e...", size 3 gives "(3) a, b,
	// c", and an empty group gives "(0) ".
	int len = (size < 5 ? size : 5);
	StringBuffer sb = new StringBuffer(100);
	sb.append('(').append(Integer.toString(size)).append(") ");
	if (len > 0) {
	    sb.append(scc.get(0).toString());
	}
	for (int i=1; i < len; i++) {
	    sb.append(", ").append(scc.get(i).toString());
	}
	if (len < size && len > 0)
	    sb.append("...");
	scc_list.add(sb.toString());
    }

    
    public RJButton getViewB() {return view_b;}

    public RJButton getDoneB() {return done_b;}

    public JObjList getSCCList() {return scc_list;}

    public Connected getTheConn() {return the_conn;}

    public void addDisplayFilter(DisplayFilter pc) {
        dispfilters.add(pc);
    }

    public void removeDisplayFilter(DisplayFilter pc) {
        dispfilters.remove(pc);
    }

    public void clearDisplayFilters() {dispfilters.clear();}

    /**
     * A missing class surfaces as NoClassDefFoundError, which, being an Error, passes through the
     * field initialisers unchecked.
     */
    static Class loadClass (String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
