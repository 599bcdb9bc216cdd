package com.kb.logic.depgraph;

import com.kb.gui.KBIFrame;
import com.kb.logic.gui.DisplayFilter;
import com.kb.util.AWT;
import com.kb.util.Compare;
import com.kb.util.Sort;
import com.kb.util.gui.DisposeActionListener;
import com.kb.util.gui.JObjList;
import com.kb.util.gui.RJButton;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

/**
 * A gui for displaying the connected components in a graph.
 *
 */
public class CCDisplay extends KBIFrame {
    /** The connected components container -- the object that holds
     * the sets of connected components. */
    private final Connected the_conn;

    /** The button used to display a selected connected component in full. */
    private RJButton view_b;

    /** The button used to close the display. */
    private RJButton done_b;

    /** The list of display filters that will be applied to all subsequently
     * created displays. */
    private final ArrayList dispfilters = new ArrayList(30);

    /** The connected components of the dependency graph.  This is the
     * cc information prior to sorting: for sorting purposes ccs_map is
     * used. */
    private ArrayList[] the_ccs;

    /** An array of Integers which indicate which index in the_ccs that
     * entry in the cc_list refers to.  In other words, if I is element i
     * in ccs_map then the_ccs[I] is the i'th element (0 index) in the cc_list. */
    private Integer[] ccs_map;

    /** The list of connected components. */
    private JObjList cc_list;

    //
    // constructor
    //

    /** The CCDisplay constructor which creates the main gui and sets up
     * the behaviour of the gui components.
     *
     * @param the_conn contains the connected componets information to be
     * displayed. */
    public CCDisplay(Connected the_conn) {
        // The constructor ends by calling displayTheCCs, so if the graph has not been analysed
        // yet, creating this frame pops up the "not analysed" dialog.
        setTitle("CC Display");
        this.the_conn = the_conn;

        // Components must be built first, because add_behavior attaches listeners to the buttons
        // created here.
        build_components();
        add_behavior();

        // the connected components are always displayed right away
        displayTheCCs();
    } // end CCDisplay.constructor(Connected)

    //
    // methods
    //

    /** Builds up the gui by creating all of the gui elements.  This
     * leaves out putting in the behaviour. */
    protected void build_components() {
        view_b = new RJButton("view");
        done_b = new RJButton("done");

        // create the list that shows the cc members
        cc_list = new JObjList(10);

        // set up the constraints used to display the objects
        JPanel display = null;
        Container contentPanel = null;
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1.0;
        gbc.weightx = 1.0;

        // create the panel where the cc list will be placed into
        display = new JPanel();
        display.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        display.setLayout(new GridBagLayout());
        display.add(cc_list, gbc);

        // put the stuff together
        contentPanel = new JPanel();
        contentPanel.add(done_b);
        contentPanel.add(view_b);

        final JPanel pane = new JPanel();
        pane.setLayout(new BorderLayout());
        pane.add(display, BorderLayout.CENTER);
        pane.add(contentPanel, BorderLayout.SOUTH);

        setContentPane(pane);
    } // end CCDisplay.build_components()

    /** Adds the interesting behavior to the gui.  This requires that the
     * gui components have already been built. */
    protected void add_behavior() {
        // to view a connected component
        view_b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // The cursor is restored in finally, so an exception thrown while building the
                    // view does not leave the wait cursor on.
                    Cursor old = AWT.setToWait(CCDisplay.this);
                    
                    try {
                        viewSelected();
                    } finally {
                        CCDisplay.this.setCursor(old);
                    }
                }
            });

        // closing the display
        done_b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    setVisible(false);
                }
            });
    } // end CCDisplay.add_behavior()

    /** Displays the selected cc in full.  If none of the ccs have been
     * selected then this method will not do anything (except return).
     * Note that the selected component's display is <it>not</it> a child
     * of this display. */
    protected void viewSelected() {
        int index = this.cc_list.getSelectedIndex();
        if (index < 0) return;

        // List rows are in sorted order, so the row index goes through ccs_map to find the
        // matching entry in the_ccs.
        ArrayList cc = this.the_ccs[this.ccs_map[index].intValue()];

        // display the selected cc
        int cc_size = cc.size();
        // The capacity handed to DGVList is capped at 15, so a cc of 40 vertices passes 15; all 40
        // vertices are still added below.
        if (cc_size > 15) cc_size = 15;
        DGVList contents = new DGVList(this.the_conn.getDG(), cc_size);

        // add each vertex contained within the cc
        for (int i = 0, size = cc.size(); i < size; i++) {
            DGVertex the_dgv = (DGVertex) cc.get(i);
            contents.addDGV(the_dgv);
        }

        // display the stuff
        DGVListDisplay cc_disp =
            new DGVListDisplay(this.the_conn.getDG(), contents);
        // The cc view is its own frame, not owned by this one, so its done button disposes it
        // directly.
        cc_disp.getDoneB().addActionListener(new DisposeActionListener(cc_disp));

        // add in all of the display filters specified
        // note -- we're only applying filters current at display time (i.e.,
        // subsequent filters added after this cc has been displayed will
        // <it>not</it> be applied).
        ListIterator iter = this.dispfilters.listIterator();
        while (iter.hasNext()) {
            DisplayFilter filter = (DisplayFilter) iter.next();
            cc_disp.addDisplayFilter(filter);
        }

        cc_disp.pack();
        cc_disp.setVisible(true);
    } // end CCDisplay.viewSelected()

    /** Clears the current display of all objects.  This doesn't change the
     * organisation of the connected components. */
    public void clearDisplay() {
        this.cc_list.clearList();
    } // end CCDisplay.clearDisplay()

    /** Displays all of the ccs in the_conn, the connected component
     * object.  If the_conn does not have any ccs (i.e., it hasn't been
     * analysed yet) then this method will display a dialog saying so and
     * not preform any actual display. */
    public void displayTheCCs() {
        // This re-reads the_ccs on every call, so it picks up the result of a new analysis; it is
        // null until Connected.analyse has run.
        this.the_ccs = this.the_conn.getCCs();
        if (this.the_ccs == null) {
            JOptionPane.showMessageDialog(this, "Graph has not been analysed yet.");
            return;
        }

        // The list is cleared only after the null check, so rows already shown stay on screen when
        // the graph is unanalysed.
        this.clearDisplay();

        // build an index map which is sorted by cc size, largest first
        this.ccs_map = new Integer[the_ccs.length];
        for (int i = 0; i < the_ccs.length; i++) {
            this.ccs_map[i] = new Integer(i);
        }

        // Sorts indices rather than the lists, so the_ccs keeps the same order as in Connected.
        // The result is largest first: sizes [2, 7, 4] give ccs_map [1, 2, 0].
        Sort.sort(this.ccs_map, new Compare() {
                public int compareTo(Object a, Object b) {
                    final int ai = ((Integer) a).intValue();
                    final int bi = ((Integer) b).intValue();

                    // Sizes are never negative, so this subtraction cannot overflow.
                    return CCDisplay.this.the_ccs[bi].size() -
                        CCDisplay.this.the_ccs[ai].size();
                }
            });

        // display the sorted connected components
        for (int i = 0; i < this.ccs_map.length; i++) {
            int index = this.ccs_map[i].intValue();

            // Rows are added in ccs_map order; this keeps row i matched to ccs_map[i], which
            // viewSelected depends on.
            this.add_cc(this.the_ccs[index]);
        } // for: each cc in the_ccs
    } // end CCDisplay.displayTheCCs()

    /** Adds a single connected component to be displayed to the current cc
     * list.  A convenience function. */
    protected void add_cc(ArrayList cc) {
        int size = cc.size();
        // At most 5 members are named. A cc of 7 vertices a..g is shown as "(7) a, b, c, d, e...",
        // and an empty cc as "(0) ".
        if (size > 5) size = 5;

        // this thing looks like: (size) first, second, ...
        StringBuffer cc_name = new StringBuffer(100);
        cc_name.append('(').append(Integer.toString(cc.size())).append(") ");
        if (size > 0) cc_name.append(cc.get(0).toString());
        for (int j = 1; j < size; j++) {
            cc_name.append(", ").append(cc.get(j).toString());
        }

        // outstandings follow...
        if ((size < cc.size()) && (size > 0)) {
            cc_name.append("...");
        }

        this.cc_list.add(cc_name.toString());
    } // end CCDisplay.add_cc(ArrayList)

    public RJButton getViewB() {return this.view_b;} // end CCDisplay.getViewB()
    public RJButton getDoneB() {return this.done_b;} // end CCDisplay.getDoneB()

    /** Returns the JObjList which contains the representations of the connected
     * components registered with this display. */
    public JObjList getCCList() {return this.cc_list;}

    public Connected getTheConn() {return this.the_conn;} // end CCDisplay.getTheConn()

    public void addDisplayFilter(DisplayFilter df) {
        this.dispfilters.add(df);
    } // end CCDisplay.addDisplayFilter(DisplayFilter)

    public void removeDisplayFilter(DisplayFilter df) {
        this.dispfilters.remove(df);
    } // end CCDisplay.removeDisplayFilter(DisplayFilter)

    public void clearDisplayFilters() {
        this.dispfilters.clear();
    } // end CCDisplay.clearDisplayFilters()
} // end class CCDisplay
