/*
 * Small standalone window with two buttons that write diagnostic dumps of a running OMS to a
 * user-chosen file: one for the XSB clauses, one for the database. Both buttons share one file
 * chooser and one OMSUtils built from the OMSAPI given to the constructor. Each handler retitles
 * the chooser, asks for a file and hands it to OMSUtils. Results and failures go only to standard
 * output or standard error, never to the window.
 */
package com.kb.gui.oms;

import com.kb.gui.KBIFrame;
import com.kb.oms.OMSAPI;
import com.kb.oms.OMSUtils;
import com.kb.util.AWT;
import com.kb.util.gui.FileFilterExt;
import com.kb.util.gui.RaisedJPanel;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JFileChooser;

/** 
 *
 *  GUI for dumping the XSB clauses or the DB of a running OMS to a file.
 *  Mainly for diagnostic purposes.
 */

public class OMSDumper extends KBIFrame {


    /*----------------------------------------------------------------
     * main
     *--------------------------------------------------------------*/

    /** MAIN PROGRAM */
    public static final void main(String[] args) {
	try {
	    // Connects with a fresh OMSAPI; any failure here or while building the window prints the
	    // stack trace and exits with status -1.
	    OMSDumper d = new OMSDumper(new OMSAPI());
	    d.addComponentListener 
		(new ComponentAdapter() {
			public void componentHidden(ComponentEvent ev) {
			    // Hiding the frame is treated as quitting the program.
			    System.exit(-1);
			}
		    });
	    d.pack();
	    d.setVisible(true);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    System.exit(-1);
	}
    }

    /*----------------------------------------------------------------
     * variables & constants
     *--------------------------------------------------------------*/

    
    /** OMS API */
    private final OMSAPI oms;

    /** OMS Utilities */
    private final OMSUtils utils;

    /** File chooser */
    private final JFileChooser fchr = new JFileChooser();

    // GUI objects
    private final JButton xsb_b = new JButton ("dump XSB");
    private final JButton db_b = new JButton ("dump DB");



    /*----------------------------------------------------------------
     * constructor
     *--------------------------------------------------------------*/

    /** Constructor. */
    public OMSDumper(OMSAPI api) {
	super();
	this.oms = api;
	// Built once here and shared by both dump handlers, so both talk to the same OMS as oms.
	this.utils = new OMSUtils(api);
	// Components must exist before add_behavior attaches listeners to the buttons.
	build_components();
	add_behavior();
    }

    protected void build_components() {
	Container panel;

	fchr.addChoosableFileFilter(new FileFilterExt("P", "XSB files"));
	// Directories can be chosen too, so the path handed to OMSUtils may name a directory.
	fchr.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	
	panel = new RaisedJPanel();
	panel.setLayout(new GridLayout(2,1,3,2));
	panel.add(xsb_b);
	panel.add(db_b);
	setContentPane(panel);
    }

    protected void add_behavior() {
	xsb_b.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
		    dump_xsb();
		}
	    });
	db_b.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
		    dump_db();
		}
	    });
    }


    /*----------------------------------------------------------------
     * methods
     *--------------------------------------------------------------*/

    /** Method invoked when user presses the "dump XSB" button. */
    private void dump_xsb() {
	boolean b;

	// The chooser is shared with dump_db, so its title is reset on each use.
	fchr.setDialogTitle("XSB dump");
	if (fchr.showOpenDialog(this) == JFileChooser.CANCEL_OPTION) {
	    return;
	}

	b = false;
	try {
	    b = utils.dumpXSB(fchr.getSelectedFile());
	}
	catch (Exception e) {
	    // If dumpXSB throws, the method returns here and neither status line below is printed.
	    e.printStackTrace();
	    return;
	}
	// A true result from dumpXSB prints the success line, a false one the warning.
	if (b) System.out.println("Done writing dynamic clauses.");
	else System.out.println("WARNING: failed to dump XSB correctly.");
    }


    /** Method invoked when user presses the "dump DB" button. */
    private void dump_db() {
	Cursor curs = null;

	fchr.setDialogTitle("DB dump");
	if (fchr.showOpenDialog(this) == JFileChooser.CANCEL_OPTION) {
	    return;
	}

	try {
	    // setToWait returns a cursor that the finally step puts back; if it throws, curs stays
	    // null and nothing is restored.
	    curs = AWT.setToWait(this);
	    utils.dumpDB(fchr.getSelectedFile());
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return;
	}
	finally {
	    // Runs on success and on the early return from the catch, so the cursor is restored either
	    // way.
	    if (curs != null) this.setCursor(curs);
	}
    }

}
