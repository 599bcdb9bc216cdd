/*
 * Standalone window for trying out the KFL reader without connecting to an OMS. Text typed on the
 * left is parsed expression by expression, and the translated forms are listed on the right. The
 * read button runs read_kfl, which reuses one StringBuffer between runs. The clear button empties
 * both text areas.
 */
package com.kb.gui.oms;

import com.kb.gui.KBIFrame;
import com.kb.oms.KflReader;
import com.kb.oms.KifReader;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.StringReader;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/** 
 *  Convenience GUI for reading in KFL and printing out the translation.
 *
 *  @sect Notes
 *   Does not use an OMS.
 */

public class ReaderGUI extends KBIFrame {


    /*----------------------------------------------------------------
     * main
     *--------------------------------------------------------------*/

    /** MAIN PROGRAM */
    public static void main (final String[] args) {
	ReaderGUI g = new ReaderGUI();
	g.addComponentListener 
	    (new ComponentAdapter() {
		public void componentHidden(ComponentEvent ev) { 
		    // Hiding the frame ends the program with status -1.
		    System.exit(-1);
		}
	    });
	g.pack();
	g.setVisible(true);
    }


    /*----------------------------------------------------------------
     * variables
     *--------------------------------------------------------------*/
    
    // -- text areas and buttons
    final private JTextArea ta1 = new JTextArea(4,30);
    final private JTextArea ta2 = new JTextArea(4,30);
    final private JButton b1 = new JButton("read");
    final private JButton b2 = new JButton("clear");

    // -- other
    final private StringBuffer sb = new StringBuffer(200);
    

    /*----------------------------------------------------------------
     * constructor & construction methods
     *--------------------------------------------------------------*/

    /** Constructor.*/
    public ReaderGUI() {
	super("KFL Reader Examples");
	// Components are built before add_behavior attaches listeners to b1 and b2.
	build_components();
	add_behavior();
    }

    private void build_components() {
	final JScrollPane s1 = new JScrollPane(ta1);
	final JScrollPane s2 = new JScrollPane(ta2);
	final Container bix = new JPanel();
	// Input area s1 sits on the left and output area s2 on the right.
	final JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
					     s1, s2);
	final Container content = new JPanel();

	// buttons
	bix.add(b1);
	bix.add(b2);

	// set up content
	content.setLayout(new BorderLayout(2,2));
	content.add(sp, "Center");
	content.add(bix, "South");
	// Empty panels fill the unused border regions, leaving a margin around the split pane on three
	// sides.
	content.add(new JPanel(), "North");
	content.add(new JPanel(), "West");
	content.add(new JPanel(), "East");
	setContentPane(content);
    }

    private void add_behavior() {
	// read kfl
	b1.addActionListener
	    (new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
		    read_kfl();
		}
	    });

	// clear
	b2.addActionListener
	    (new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
		    ta1.setText("");
		    ta2.setText("");
		}
	    });

    }


    /*----------------------------------------------------------------
     * various gui methods 
     *--------------------------------------------------------------*/

    /** Reads the KFL expressions in the left area and shows them in the right one. */
    private void read_kfl() {

	ta2.setText("");
	// sb is a field shared across calls, so output from the previous run must be dropped first.
	sb.setLength(0);

	String s = ta1.getText();
	// Empty input leaves the output area blank without creating a reader.
	if (s.length() > 0) {

	    KflReader r = new KflReader(new StringReader(s));
	    Object obj;

	    try {
		// The end-of-input marker is compared by identity, so reading stops only when readKflExpr
		// returns that exact object.
		while ((obj = r.readKflExpr()) != KifReader.eof) {
		    // Each expression is rewritten by makeBooleansBinary before printing, one per line;
		    // two input expressions yield two output lines.
		    obj = KflReader.makeBooleansBinary(obj);
		    sb.append(obj.toString()).append('\n');
		}
		// Output appears only after the whole input has been read.
		ta2.setText(sb.toString());
	    }
	    catch (Exception e) {
		// On any exception the output shows just the exception text; lines already collected in sb
		// are not displayed.
		ta2.setText(e.toString());
	    }
	}

    }
}
