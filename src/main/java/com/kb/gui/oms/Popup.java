package com.kb.gui.oms;

import com.kb.gui.Util;
import com.kb.oms.OMSAPI;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

/** 
 *  Implements a simple popup menu.
 */

/*--------------------------------------------------------------
 * Popup
 *--------------------------------------------------------------*/

public class Popup extends JPopupMenu implements MouseListener {

    /*--------------------------------------------------------------
     * constants
     *------------------------------------------------------------*/
    
    public static final int VIEW = 0;
    public static final int VIEWNEW = 1;
    public static final int DELETE = 2;
    /**
     * Shares the same Integer list as the item codes, so it must differ from VIEW, VIEWNEW and
     * DELETE.
     */
    public static final int SEPARATOR = 127;

    

    /*--------------------------------------------------------------
     * variables
     *------------------------------------------------------------*/

    /** Sets which component this was set for. */
    Component target;

    /** Sets which Sage object to use. */
    Sage sage;

    /** Temporarily used to save added action elements. */
    Vector actions;


    

    /*--------------------------------------------------------------
     * constructor
     *------------------------------------------------------------*/

    /** Constructor.  Gets the Sage object for the given API. */
    public Popup(Component target, OMSAPI api) {
	this(target, Sage.getSage(api));
    }

    /** Constructor.  Sets up popup upon right mouse click. */
    public Popup(Component target, Sage sage) {
	super();

	// Only these four types are accepted, matching the cases selectItemAtPoint knows how to select
	// in.
	if (!((target instanceof JTable) ||
	      (target instanceof JTextComponent) ||
	      (target instanceof JList) ||
	      (target instanceof JTree))) {
	    throw new IllegalArgumentException
		("component must be instance of " +
		 "JTable, JTextComponent, JList, or JTree");
	}

	this.target = target;
	this.sage = sage;

	// The popup listens to its own target, so creating it is enough to enable the menu.
	target.addMouseListener(this);

	actions = new Vector();
    }

    
   
    /*--------------------------------------------------------------
     * public methods
     *------------------------------------------------------------*/

    /** Add a standard item to the popup menu. */
    public void add(int item) {
	// Items are only recorded here. The real menu is rebuilt from this list on every showing, so
	// it reflects the selection at that moment.
	actions.addElement(new Integer(item));
    }

    /** Add a given action to the popup menu. 
     * @note Always returns null; the menu item is only created when
     * the popup is shown.
     */
    public JMenuItem add(Action item) {
	actions.addElement(item);
	return null;
    }

    /** Adds a separator to the popup menu. */
    public void addSeparator() {
	// Recorded in order among the items; it appears only when something is selected (see
	// addStdAction).
	actions.addElement(new Integer(SEPARATOR));
    }

    /** Gets target component. */
    public Component getTarget() { return target; }

    /** Gets Sage */
    public Sage getSage() { return sage; }



    /*--------------------------------------------------------------
     * MouseListener methods
     *------------------------------------------------------------*/

    /** Pops up a menu upon right mouse button click. */
    public void mousePressed(MouseEvent ev) {
	// Both press and release are checked because isPopupTrigger is true on press on some platforms
	// and on release on others.
	maybeShowPopup(ev);
    }

    /** Pops up a menu upon right mouse button click. */
    public void mouseReleased(MouseEvent ev) {
	maybeShowPopup(ev);
    }

    /** Do nothing. */
    public void mouseClicked(MouseEvent ev) {}

    /** Do nothing. */
    public void mouseEntered(MouseEvent ev) {}

    /** Do nothing. */
    public void mouseExited(MouseEvent ev) {}


    /*--------------------------------------------------------------
     * private methods
     *------------------------------------------------------------*/

    /** Called by mousePressed & mouseRelease. Shows the popup if trigger. */
    private void maybeShowPopup(MouseEvent ev) {
	
	if (!ev.isPopupTrigger()) return;
	// The selection moves to the clicked cell first, so showPopup builds its actions for that
	// item.
	selectItemAtPoint(ev.getPoint());
	showPopup(ev.getComponent(), ev.getX(), ev.getY());
    }


    /** Just pops up a menu. */
    private void showPopup(Component source, int x, int y) {
	Object obj;
	Object elem;
	Enumeration e;

	// Clears items from the previous showing before rebuilding.
	this.removeAll();
	obj = Util.getSelectedItem(target);
	for (e = actions.elements(); e.hasMoreElements(); ) {
	    elem = e.nextElement();
	    if (elem instanceof Integer) {
		addStdAction(((Integer)elem).intValue(), obj);
	    }
	    else if (elem instanceof Action) {
		addToPopup(' ', (Action) elem);
	    }
	}
	this.show(source, x, y);
    }


    /** Sets up action items to use. */
    private void addStdAction(int item, Object sobj) {

	// View items appear even with no selection; DELETE and separators need a selected object, and
	// unknown codes add nothing.
	if (item == VIEW) {
	    addToPopup('E', new ViewAction(target, sobj, sage));
	}
	else if (item == VIEWNEW) {
	    addToPopup('W', new ViewNewWinAction(target, sobj, sage));
	}
	else if (item == DELETE && sobj != null) {
	    addToPopup('D', new DeleteAction(target, sobj, sage));
	}
	else if (item == SEPARATOR && sobj != null) {
	    // super is used because this class's addSeparator only records a separator in the list.
	    super.addSeparator();
	}
    }


    private void addToPopup(char mnemonic, Action act) {
	// Calls JPopupMenu.add; this class's own add(Action) only records the action and would not put
	// it in the menu.
	super.add(act);
    }


    /** Makes the cell which is nearest to the given point a selected cell. */
    private void selectItemAtPoint(Point pt) {
	int r, c;

	if (target instanceof JTable) {
	    JTable t = (JTable) target;
	    r = t.rowAtPoint(pt);
	    c = t.columnAtPoint(pt);
	    // -1 means the point is outside the rows or columns, and the selection is then left as it
	    // was.
	    if (r != -1 && c != -1) {
		t.setRowSelectionInterval(r, r);
		t.setColumnSelectionInterval(c, c);
	    }
	}
	else if (target instanceof JTextComponent) {
	    // not implemented
	}
	else if (target instanceof JList) {
	    JList list = (JList) target;
	    // locationToIndex gives the nearest cell, so a click below the last row selects the last
	    // row.
	    list.setSelectedIndex(list.locationToIndex(pt));
	}
	else if (target instanceof JTree) {
	    JTree tree = (JTree) target;
	    TreePath path = tree.getPathForLocation((int) pt.getX(), 
							(int) pt.getY());
	    // A null path means no row is under the point, and the selection is kept.
	    if (path != null) tree.setSelectionPath(path);
	}
    }

}
