/*
 * Extends the formula bank panel with three buttons: dependency graph, stratification and
 * connected components. It also adds vertex and edge counts to the statistics text. The Connected
 * and Stratify models are built in the constructor from the bank, which must be an FBDG because
 * every use casts getTheBank(). They are transient, so readObject rebuilds them. Each display is
 * created on the first button press and reused after that.
 */
package com.kb.logic.depgraph;

import com.kb.logic.gui.FBPanel;
import com.kb.util.gui.RJButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

public class FBDGPanel extends FBPanel {
  
  /**
   * Transient, so init_transients rebuilds this and the_strat after deserialization.
   */
  private transient Connected the_conn;
  private transient Stratify  the_strat;

  /**
   * Created on the first press and kept afterwards. Being transient, these are null after
   * deserialization and are rebuilt on the next press.
   */
  private transient DepGraphListPanel depgraph_p; 
  private transient ConnDisplay conn_disp;
  private transient StratDisplay strat_disp;

  private RJButton depgraph_b;  
  private RJButton conn_b;   
  private RJButton strat_b;   

  /**
   * Final, and restored with the object, so every Stratify made here shares this one StratUpdate,
   * including those rebuilt after deserialization.
   */
  private final StratUpdate the_su;

  // whether or not the stratification button is shown
  private boolean show_strat = true;

  public FBDGPanel(FBDG the_fbdg) {
    this(the_fbdg, new StratUpdate(the_fbdg));
  }

  public FBDGPanel(FBDG the_fbdg, StratUpdate the_su) {
    super(the_fbdg);
    this.the_su = the_su;
    the_conn = new Connected((FBDG)getTheBank());
    the_strat = new Stratify((FBDG)getTheBank(), the_su);
  }

  public void addStratAction(StratAction the_action) { 
    // Recreates the stratification if it is missing, so an action is never registered on a null
    // model.
    if (the_strat == null) 
      the_strat = new Stratify((FBDG)getTheBank(), the_su); 
    the_strat.addStratAction(the_action);
  }

  protected void build_components() {
    super.build_components();
    depgraph_b = new RJButton("dep graph"); 
    strat_b = new RJButton("stratification"); 
    conn_b = new RJButton("connected components");

    // set panel layout 
    GridBagConstraints gbc_panel = new GridBagConstraints();
    gbc_panel.weightx = 1.0;
    gbc_panel.weighty = 1.0;
    gbc_panel.fill = GridBagConstraints.BOTH;
    // REMAINDER ends the row after each component, so the three buttons stack in one column. The
    // differing insets give a 3-pixel margin at the top of the first button and the bottom of the
    // last, with no doubled gaps between them.
    gbc_panel.gridwidth = GridBagConstraints.REMAINDER;
    JPanel inner_p = new JPanel();
    inner_p.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
    GridBagLayout panel_gbl = new GridBagLayout();
    inner_p.setLayout(panel_gbl);
    // place buttons
    gbc_panel.insets = new Insets(3, 3, 0, 3);
    inner_p.add(depgraph_b, gbc_panel); 
    gbc_panel.insets = new Insets(0, 3, 0, 3);
    inner_p.add(strat_b, gbc_panel); 
    gbc_panel.insets = new Insets(0, 3, 3, 3);
    inner_p.add(conn_b, gbc_panel); 
    addButtonGroup(inner_p);
  }

  /**
    Sets up the behavior of the extra buttons.
    */
  protected void add_behavior() {
    // The inherited behavior is kept. The three buttons used below are created in
    // build_components, which must have run first.
    super.add_behavior();
    // add the behaviors for other buttons.
    depgraph_b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          FBDGPanel.this.show_depgraph_panel();
        }});
    strat_b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          FBDGPanel.this.show_strat_display();
        }});
    conn_b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          FBDGPanel.this.show_conn_display();
        }});
  }

  /**
    The actions listeners for the first 3 buttons.
    */
  protected void show_depgraph_panel() {
    // The list panel is built once and reused. Each press makes a new JFrame holding that same
    // panel, and DISPOSE_ON_CLOSE frees only the frame.
    if (depgraph_p == null) {
      DepGraphList the_dglist = 
	new DepGraphList((FBDG)getTheBank());
      depgraph_p = new DepGraphListPanel(the_dglist);
    }
    JFrame the_f = new JFrame();
    the_f.setContentPane(depgraph_p);
    the_f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    the_f.pack();
    the_f.setVisible(true);
  }

  /**
    Adds the dependency graph statistics to the stats text.
    */
  protected String build_stats_text() {
    String stats_string = super.build_stats_text();
    FBDG the_fbdg = (FBDG)getTheBank();
    int sizeOfV    = the_fbdg.sizeOfV();
    int sizeOfE    = the_fbdg.sizeOfE();
    int sizeOfNegE = the_fbdg.sizeOfNegE();
    // Positive edges are derived as total minus negative. For example, 10 edges with 3 negative
    // gives 7 positive.
    int sizeOfPosE = sizeOfE - sizeOfNegE;
    stats_string =  stats_string + "\n";
    stats_string += "Number of vertices: " + sizeOfV + "\n";
    stats_string += "Number of edges: " + sizeOfE + "\n";
    stats_string += "      pos edges: " + sizeOfPosE + "\n";
    stats_string += "      neg edges: " + sizeOfNegE + "\n";
    return stats_string;
  }

  /**
   The actions listeners for the first 3 buttons.
   */
  protected void show_conn_display() {
    // Packed only when first created. Later presses just make the existing window visible again if
    // it was hidden.
    if (conn_disp == null) {
      conn_disp = new ConnDisplay(the_conn);
      conn_disp.pack();
    }
    if (!conn_disp.isVisible())
      conn_disp.setVisible(true);
  }
  
  /**
    The actions listeners for the first 3 buttons.
    */
  protected void show_strat_display() {
    if (strat_disp == null) {
      strat_disp = new StratDisplay(the_strat);
      strat_disp.pack();
    }
    if (!strat_disp.isVisible())
      strat_disp.setVisible(true);
  }

  public RJButton getDepGraphB() { return depgraph_b; }

  /**
    @return the stratification.
    */
  public Stratify getTheStratify() { return the_strat; }

  /**
    @return the connected components.
    */
  public Connected getTheConnected() { return the_conn; }

  /**
    @return the strata button
    */
  public RJButton getStratifyB(){ return strat_b; }

  /**
    @return  button that views connected components
    */
  public RJButton getConnectedB(){ return conn_b; }

  /**
    @param tmp_strat true to show the stratification button, false otherwise.
    @return true if the stratification button was shown before, false otherwise
    */
  public boolean showStrat(boolean tmp_strat) {
    // Returns the previous setting. On a new panel, showStrat(false) returns true and hides the
    // button. strat_b must already be built.
    boolean is_showing = show_strat;
    show_strat = tmp_strat;
    if (show_strat) strat_b.setVisible(true);
    else strat_b.setVisible(false);
    return is_showing;
  }

  private void readObject(ObjectInputStream ois) 
      throws IOException, ClassNotFoundException {
    // Restores the non-transient fields, including the_su, before init_transients uses them.
    ois.defaultReadObject();
    init_transients();
  }

  protected void init_transients() { 
    the_conn = new Connected((FBDG)getTheBank());
    the_strat = new Stratify((FBDG)getTheBank(), the_su);
  }

}
