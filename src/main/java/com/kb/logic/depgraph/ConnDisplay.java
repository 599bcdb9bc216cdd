package com.kb.logic.depgraph;

import com.kb.gui.KBIFrame;
import com.kb.logic.gui.DisplayFilter;
import com.kb.util.AWT;
import com.kb.util.gui.RJButton;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.border.SoftBevelBorder;

/**
 * Gui which displays information which is relevant to connected
 * components.
 *
 */
public class ConnDisplay extends KBIFrame {
    private Connected the_conn;
    private CCDisplay cc_disp;
    private SCCDisplay scc_disp;
    private RJButton stats_b, cc_b, scc_b, analyse_b, done_b;
    private ArrayList dispfilters = new ArrayList(30);
    /**
     * The Class is looked up only while the static cache is empty, so the name lookup happens once
     * per class load. If it fails, classForName throws an Error and construction fails.
     */
    private Class dgfld_class =
        (dgfldClassCache == null ? (dgfldClassCache = classForName("com.kb.logic.depgraph.DGFormListDisplay")) : dgfldClassCache);

    /**
     * This static cache is shared by every ConnDisplay instance.
     */
    static Class dgfldClassCache;


    //
    // constructor
    //

    public ConnDisplay(Connected the_conn) {
        setTitle("Connected Components");
        this.the_conn = the_conn;

        this.build_components();
        this.add_behavior();
    } // end ConnDisplay.constructor(Connected)

    // methods

    /** Sets the form list display class used in displaying the strongly
     * connected components.  It is handed to the scc display when that
     * display is first created. */
    public void setDGFormListDisplay(Class dgfldclass) {
        // This takes effect only before the scc display is first created; show_scc_display passes
        // the class on just that once.
        this.dgfld_class = dgfldclass;
    } // end ConnDisplay.setDGFormListDisplay(Class)

    /** Returns the class used to display the strongly connected
     * components. */
    public Class getDGFormListDisplay() {
        return this.dgfld_class;
    } // end ConnDisplay.getDGFormListDisplay()

    protected void build_components() {
        this.stats_b = new RJButton("statistics");
        this.cc_b = new RJButton("connected components");
        this.scc_b = new RJButton("strongly connected components");
        this.analyse_b = new RJButton("analyse graph");
        this.done_b = new RJButton("done");

        JPanel pane = new JPanel();
        pane.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        GridLayout gl = new GridLayout(5, 1);
        pane.setLayout(gl);

        pane.add(this.stats_b);
        pane.add(this.cc_b);
        pane.add(this.scc_b);
        pane.add(this.analyse_b);
        pane.add(this.done_b);

        this.setContentPane(pane);
    } // end ConnDisplay.build_components()

    protected void add_behavior() {
        // for displaying some simple statistics
        this.stats_b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    Cursor old = AWT.setToWait(ConnDisplay.this);

                    try {
                        ConnDisplay.this.show_stats_display();
                    } finally {
                        ConnDisplay.this.setCursor(old);
                    }
                }
            });

        // for displaying the ccs
        this.cc_b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    Cursor old = AWT.setToWait(ConnDisplay.this);

                    try {
                        ConnDisplay.this.show_cc_display();
                    } finally {
                        ConnDisplay.this.setCursor(old);
                    }
                }
            });

        // for displaying the sccs
        this.scc_b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    Cursor old = AWT.setToWait(ConnDisplay.this);

                    try {
                        ConnDisplay.this.show_scc_display();
                    } finally {
                        ConnDisplay.this.setCursor(old);
                    }
                }
            });

        // for analysing the graph
        this.analyse_b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    Cursor old = AWT.setToWait(ConnDisplay.this);

                    try {
                        ConnDisplay.this.analyse_graph();
                    } finally {
                        ConnDisplay.this.setCursor(old);
                    }
                }
            });

        // closing the display
        this.done_b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Done only hides this frame, so reopening it keeps the child displays and
                    // their state.
                    ConnDisplay.this.setVisible(false);
                }
            });
    } // end ConnDisplay.add_behavior()

    /** Analyses the graph and then resets all of the appropriate gui
     * elements. */
    protected void analyse_graph() {
        // Child displays that are already open are refreshed after the analysis. Displays not yet
        // created read the new results when they are built.
        this.the_conn.analyse();

        if (this.cc_disp != null) {
            this.cc_disp.displayTheCCs();
        }

        if (this.scc_disp != null) {
            this.scc_disp.displayTheSCCs();
        }
    } // end ConnDisplay.analyse_graph()

    protected void show_stats_display() {
        // see if the graph has been analysed yet
        if (!this.the_conn.isAnalysed()) {
            // The isAnalysed check matters: before any analysis getCCSizes and getSCCSizes return
            // null, and the loops below would fail.
            JOptionPane.showMessageDialog(this,
                                          "Graph has not been analysed yet.",
                                          "Need Analysis",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

        // ok to display the stats
        String display_string = null;

        // display the connected components
        int[][] cc_sizes = this.the_conn.getCCSizes();
        // cc_sizes is stored smallest size first, so this loop runs backwards to list the largest
        // first. For sizes {{1,1},{3,2}} it prints "2 ccs of size 3" and then "1 ccs of size 1".
        display_string = "";
        for (int i = cc_sizes.length - 1; i >= 0; i--) {
            display_string = display_string +
                cc_sizes[i][1] + " ccs of size " + cc_sizes[i][0] + "\n";
        }

        final JTextArea cc_display = new JTextArea(display_string, 15, 20);
        final int[][] scc_sizes = the_conn.getSCCSizes();
        display_string = "";
        for (int i = scc_sizes.length - 1; i >= 0; i--) {
            display_string += scc_sizes[i][1] + " sccs of size " +
                scc_sizes[i][0] + "\n";
        }
        final JTextArea scc_display = new JTextArea(display_string, 15, 20);

        final JSplitPane jsp = new JSplitPane();
        jsp.setLeftComponent(cc_display);
        jsp.setRightComponent(scc_display);

        JPanel pane = new JPanel();
        pane.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        pane.add(jsp);

        JPanel contentPanel = new JPanel();
        RJButton done = new RJButton("done");
        contentPanel.add(done);

        JPanel footpane = new JPanel();
        footpane.setLayout(new BorderLayout());
        footpane.add(pane, BorderLayout.CENTER);
        footpane.add(contentPanel, BorderLayout.SOUTH);

        // set up the display
        final KBIFrame display = new KBIFrame();

        done.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Each click on statistics builds a new frame, and its done button disposes it
                    // instead of hiding it.
                    display.dispose();
                }
            });

        display.setDisposeOnClose(true);
        display.setContentPane(footpane);
        display.pack();
        display.setVisible(true);
    } // end ConnDisplay.show_stats_display()

    protected void show_cc_display() {
        // display the connected components display -- in this case we first
        // check that the graph has been analysed -- if not, we're done (with this call, anyway)

        // see if the graph has been analysed yet
        if (!this.the_conn.isAnalysed()) {
            JOptionPane.showMessageDialog(this,
                                          "Graph has not been analysed yet.",
                                          "Need Analysis",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

        // ok to display the cc list
        if (this.cc_disp == null) {
            // all this display will ever have applied to it is the standard
            // list of display filters at its creation time
            this.cc_disp = new CCDisplay(this.the_conn);

            ListIterator iter = this.dispfilters.listIterator();
            while (iter.hasNext()) {
                this.cc_disp.addDisplayFilter((DisplayFilter) iter.next());
            }

            this.cc_disp.pack();
        }

        // Clicking again only shows the existing frame again; it does not rebuild the list.
        if (!this.cc_disp.isVisible()) {
            this.cc_disp.setVisible(true);
        }
    } // end ConnDisplay.show_cc_display()

    protected void show_scc_display() {
        // see above for explanation of what's going on wrt the
        // connected components

        // see if the graph has been analysed yet
        if (!this.the_conn.isAnalysed()) {
            JOptionPane.showMessageDialog(this,
                                          "Graph has not been analysed yet.",
                                          "Need Analysis",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

        // ok to display the scc list
        if (this.scc_disp == null) {
            // all this display will ever have applied to it is the standard
            // list of display filters at its creation time, plus whatever
            // dgform list display class has ben set
            this.scc_disp = new SCCDisplay(this.the_conn);
            // The form list class must be set before the filters and pack, so the scc display has
            // it from the start.
            this.scc_disp.setDGFormListDisplay(dgfld_class);

            ListIterator iter = this.dispfilters.listIterator();
            while (iter.hasNext()) {
                this.scc_disp.addDisplayFilter((DisplayFilter) iter.next());
            }

            this.scc_disp.pack();
        }

        if (!this.scc_disp.isVisible()) {
            this.scc_disp.setVisible(true);
        }
    } // end ConnDisplay.show_scc_display()

    /**
     * The cc and scc frames are not owned by this frame, so they are disposed here explicitly.
     * Only frames that were actually created are disposed.
     */
    public void dispose() {
        if (this.scc_disp != null) {this.scc_disp.dispose();}
        if (this.cc_disp != null) {this.cc_disp.dispose();}
        super.dispose();
    } // end ConnDisplay.dispose()

    public RJButton getDoneB() {return this.done_b;} // end ConnDisplay.getDoneB()

    public void addDisplayFilter(DisplayFilter df) {
        this.dispfilters.add(df);
    } // end ConnDisplay.addDisplayFilter(DisplayFilter)

    public void removeDisplayFilter(DisplayFilter df) {
        this.dispfilters.remove(df);
    } // end ConnDisplay.removeDisplayFilter(DisplayFilter)

    public void clearDisplayFilters() {
        this.dispfilters.clear();
    } // end ConnDisplay.clearDisplayFilters()

    /** Returns the Class named by name, a convenience function. */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so a static
            // field initializer can call this without a try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    } // end ConnDisplay.classForName(String)
} // end class ConnDisplay
