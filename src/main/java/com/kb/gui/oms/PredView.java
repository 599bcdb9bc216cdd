package com.kb.gui.oms;

import com.kb.gui.Util;
import com.kb.gui.event.SelectionEvent;
import com.kb.gui.event.SelectionListener;
import com.kb.gui.hier.HierView;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/** 
 *  This class manages a collection of components for viewing a
 *  predicate and its possible restrictions.
 */

/*--------------------------------------------------------------
 * PredView
 *--------------------------------------------------------------*/

public class PredView extends JPanel 
    implements ListSelectionListener, TableColumnModelListener {


    /*--------------------------------------------------------------
     * constants
     *------------------------------------------------------------*/

    /** Used to specify preferences. */
    public static final String PFX = "omsgui.browser.predview.";

    public static final String leftProp = PFX + "left";
    public static final int leftDef = 200;

    /** Used to query attibutes. */
    private static final String arityPred = "arity";

    /** Attributes to ask for, indexed by arity - 1. */
    private static final Object[][] predAttrs = {
	{ AttrTable.TERM, "nameString", arityPred, 
	  new Object[]{ "argType", new Integer(1) }, "argMode" },
	{ AttrTable.TERM, "nameString", arityPred, 
	  new Object[]{ "argType", new Integer(1) }, 
	  new Object[]{ "argType", new Integer(2) }, "argMode" },
	{ AttrTable.TERM, "nameString", arityPred, 
	  new Object[]{ "argType", new Integer(1) }, 
	  new Object[]{ "argType", new Integer(2) }, 
	  new Object[]{ "argType", new Integer(3) }, "argMode" },
    };



    /*--------------------------------------------------------------
     * variables
     *------------------------------------------------------------*/

    /** Used to query the OMS. */
    Sage sage;

    /** Predicate being displayed. */
    String pred;

    /** Flag, whether gui has been drawn yet. */
    boolean painted;

    /** Keeps track of selection focus listeners. */
    Vector selListeners;
    
    // GUI components
    AttrTable attrTable;
    JLabel sigLabel;
    HierView hierView;
    JSplitPane splitPane;


    /*--------------------------------------------------------------
     * constructor
     *------------------------------------------------------------*/

    /** Constructor. */
    public PredView(Sage sage) {
	super();
	this.sage = sage;
	this.painted = false;

	initGUI();
	
	// Must exist before the table reports a selection, since notifyListeners walks it; initGUI
	// only wires listeners and makes no selection.
	selListeners = new Vector();
    }


    /** Sets up GUI objects and geometry. */
    private void initGUI() {

	// set up AttrTable
	attrTable = new AttrTable(sage);
	attrTable.setCellSelectionEnabled(true);
	attrTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	// Row changes arrive from the selection model and column changes from the column model
	// (columnSelectionChanged). Both lead to selectionChanged.
	attrTable.getSelectionModel().addListSelectionListener(this);
	attrTable.getColumnModel().addColumnModelListener(this);
	Popup pop = new Popup(attrTable, sage);
	pop.add(Popup.VIEW);
	pop.add(Popup.VIEWNEW);
	// No separator is added, so this menu shows exactly these three items.
	pop.add(Popup.DELETE);

	// set up signature label
	sigLabel = new JLabel();
	Util.adjustFont(sigLabel, Font.BOLD, 2);
	sigLabel.setBorder 
	    (BorderFactory.createEmptyBorder(3, 3, 3, 3));
	
	// set up top panel
	Container top = new JPanel(new BorderLayout());
	top.add(BorderLayout.NORTH, sigLabel);
	top.add(BorderLayout.CENTER, attrTable);

	// set up HierView
	hierView = new HierView(sage, "supPred", null);

	// set up split pane
	splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, hierView);

	// draw widgets
	setLayout(new BorderLayout());
	add(BorderLayout.CENTER, splitPane);
    }


    /*--------------------------------------------------------------
     * public methods
     *------------------------------------------------------------*/

    /** Sets pred that is to be displayed.  This causes queries to be
     * made and can therefore be time-consuming. */
    public void setPred(String pred) {
	this.pred = pred;
	
	attrTable.setTerm(this.pred);
	// Clamps arity to a row of predAttrs. Arity 5 gives min(5,3)-1 = 2, the last row; arity 0
	// gives max(0,-1) = 0, the first row.
	attrTable.setAttrs(predAttrs[Math.max(0, Math.min(arityOf(this.pred), predAttrs.length) - 1)]);

	sigLabel.setText(signatureString(pred));
	// The hierarchy is rooted at the predicate and follows supPred, as set in initGUI.
	hierView.setRoot(pred);
    }

    /** Gets pred that is to be displayed. */
    public String getPred() { return pred; }


    //----------------------------------------------------------------
    //-- private methods
    //----------------------------------------------------------------

    /** Gets arity of pred. */
    private int arityOf(String pred) {
	int i;
	Object[] or;
	
	or = sage.functionQuery(pred, arityPred);
	try {
	    // Integer.decode also accepts hex ("0x1F", "#1F") and leading-zero octal. Only a
	    // NumberFormatException falls back to arity 1; an empty or null query result is not caught
	    // here.
	    i = Integer.decode(or[0].toString()).intValue();
	}
	catch (NumberFormatException e) {
	    i = 1;
	}
	return i;
    }


    /** Gets sig from predicate and valid axiom info. */
    private String signatureString(String pred) {
	StringBuffer buf = new StringBuffer(pred);
	String s;
	
	buf.append(": ");
	// With arity 2 and arg types a and b, this gives "p: a X b". A missing type shows as "??".
	for (int i = 1; i <= arityOf(pred); i++) {
	    if (i > 1) {
		buf.append(" X ");
	    }
	    s = sage.getArgType(pred, i);
	    if (s == null) s = "??";
	    buf.append(s);
	}
	return buf.toString();
    }


    //----------------------------------------------------------------
    //-- ListSelectionListener methods
    //----------------------------------------------------------------
    
    public void valueChanged(ListSelectionEvent ev) { 
	selectionChanged(ev);
    }
    

    //----------------------------------------------------------------
    //-- TableColumnModelListener methods
    //----------------------------------------------------------------
    
    public void columnAdded(TableColumnModelEvent ev) { }
    public void columnMoved(TableColumnModelEvent ev) { }
    public void columnRemoved(TableColumnModelEvent ev) { }
    public void columnMarginChanged(ChangeEvent ev) { }
    public void columnSelectionChanged(ListSelectionEvent ev) { 
	selectionChanged(ev);
    }



    //----------------------------------------------------------------
    //-- private methods
    //----------------------------------------------------------------

    private void selectionChanged(ListSelectionEvent ev) {
	// The event carries the value of the single selected cell (single-selection mode is set in
	// initGUI).
	notifyListeners
	    (new SelectionEvent
	     (attrTable, 
	      attrTable.getValueAt(attrTable.getSelectedRow(), 
				   attrTable.getSelectedColumn())));
    }


    //----------------------------------------------------------------
    //-- selection and focus listener methods
    //----------------------------------------------------------------

    public void addChildSelectionListener(SelectionListener ls) {
	selListeners.add(ls);
    }


    public void addChildFocusListener(FocusListener l) {
	// Registered on both the panel and the table, so focus entering either one is reported.
	addFocusListener(l);
	attrTable.addFocusListener(l);
    }


    private void notifyListeners(SelectionEvent ev) {
	Enumeration e;

	// Listeners are called in the order they were added.
	for (e = selListeners.elements(); e.hasMoreElements(); ) {
	    ((SelectionListener) e.nextElement()).selectionChanged(ev);
	}
    }

}
