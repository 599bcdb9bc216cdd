/*
 * Runs a small Swing window for trying queries by hand against an OMSAPI instance. main first
 * builds the OMSAPI and its OMSUtils, then shows a text area with two buttons. One shared listener
 * sends the typed text either to ask, which prints the query answers, or to mats, which prints the
 * matching symbols.
 */
package com.kb.oms;

import com.kb.client.QueryFailure;
import com.kb.util.ArrayUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * A simple test driver.  It creates an oms object, then asks it queries
 * 
 */

public class Driver {

  static OMSAPI oms;
  static OMSUtils utils;

  public static final void main(String args[]) {

    try {
      oms = new OMSAPI();
      utils = new OMSUtils(oms); 
      // Tracing is turned on only when the first command-line argument is exactly the word trace.
      if ( args.length > 0 && args[0].equals("trace") )
	utils.trace();
    } 
    catch (Exception e) {
      e.printStackTrace();
      // The window is never built if the OMSAPI cannot be created, since both buttons depend on
      // it.
      System.exit(-1);
    }

    JTextArea ta = new JTextArea(10,30);
    final JButton b1 = new JButton("query");
    final JButton b2 = new JButton("match");

    ActionListener listener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
	Object source = ae.getSource();
	String text = ta.getText();
	try { 
	  // The buttons are told apart by object identity, so a third button would need its own branch
	  // here.
	  if (source == b1)
	    ask(text);
	  else if (source == b2)
	    mats(text);
	}
	catch (Throwable e) {
	  // Any failure is only printed, which leaves the window open for the next query.
	  e.printStackTrace();
	}
      }
    };

    b1.addActionListener(listener);
    b2.addActionListener(listener);

    Container c2 = new JPanel();
    c2.add(ta);

    Container c3 = new JPanel();
    c3.add(b1);
    c3.add(b2);

    JPanel c1 = new JPanel();
    c1.setLayout(new BorderLayout());
    c1.add(c2, BorderLayout.CENTER);
    c1.add(c3, BorderLayout.SOUTH);

    JFrame jr = new JFrame();
    jr.addComponentListener(new ComponentAdapter() {
      public void componentHidden(ComponentEvent e) {
	// Hiding the frame ends the whole process with status -1.
	System.exit (-1);
      }
    });

    jr.setContentPane(c1);
    jr.pack();
    jr.setVisible(true);
  }



  private static void ask(String q) throws Throwable {

    OMSAnswers answers = null;
    answers = oms.ask(q);
    // A null result means the query had no solutions; an empty one means it succeeded but bound no
    // variables.
    if (answers == null)
      System.out.println("query failed, no sats");
    else if ( 0 == answers.numAnswers() )
      System.out.println("query succeeded, no vars");
    else 
      System.out.println("answers:\n" + answers);
    
  }

  private static void mats(String s) throws QueryFailure {
    
    String[] ars = null;
    ars = oms.matchSymbols(s);
    System.out.println("matches: ");
    System.out.println(ArrayUtils.toString(ars ));
  }
}
