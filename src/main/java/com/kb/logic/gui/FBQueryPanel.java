package com.kb.logic.gui;

import com.kb.logic.Formula;
import com.kb.logic.Term;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.FormulaEnum;
import com.kb.logic.util.FormulaList;
import com.kb.logic.util.TermEnum;
import com.kb.util.AWT;
import com.kb.util.gui.JObjList;
import com.kb.util.gui.RJButton;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * Panel for querying a FormulaBank by up to three functors: positive subgoal, negative subgoal and
 * conclusion. The result holds only formulas that match every functor chosen.
 */
public class FBQueryPanel extends JPanel  {

  //  progress monitoring 
  private ProgressMonitor monitor;
  private Timer            timer;
  /**
   * Count of formulas gathered so far by list_all_formulas. The progress timer reads it.
   */
  private int              laf_cnt;

  //  the bank 
  private FormulaBank the_bank;

  //  panels 
  private JPanel query_p;
  private JPanel button_p;

  //  buttons 
  private RJButton close_b;
  private RJButton query_b;
  private RJButton all_b;
  private RJButton clear_b;

  //  expression display areas 
  private ExprTextField psg_tf;
  private ExprTextField nsg_tf;
  private ExprTextField con_tf;

  //  browse buttons 
  private RJButton psg_browse_b;
  private RJButton nsg_browse_b;
  private RJButton con_browse_b;

  //  expr browsers 
  private ExprBrowserTC psg_browser;
  private ExprBrowserTC nsg_browser;
  private ExprBrowserTC con_browser;

  private boolean contin = true;

  /**
   *  <CODE>FBQueryPanel</CODE>s provide a graphical way to query 
   *  instances of <CODE>FormulaBank</CODE>s
   *  
   *  @param  the_bnk  the bank to query and display results for
   */
  public FBQueryPanel (FormulaBank the_bnk) {
    //  remember the bank 
    the_bank = the_bnk;
    //  build panels 
    build_button_panel(); 
    build_query_panel();
    //  add them to myself 
    this.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    // The query panel takes all spare space. The button panel below gets zero weight, so it keeps
    // its preferred height. REMAINDER puts each panel on its own row.
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    this.add(query_p,c);
    c.weightx = 0.0;
    c.weighty = 0.0;
    this.add(button_p,c);
  } // FBQueryPanel 

  /**
   *  return a FormulaList which represents the result of querying the bank
   */
  protected FormulaList query_the_bank () {
    Hashtable match_psg  = null;
    Hashtable match_nsg  = null;
    Hashtable match_cons = null;
    Hashtable scan;
    Hashtable use        = null;
    Hashtable also       = null;
    Term      psg;
    Term      nsg;
    Term      con;
    Boolean   dummy;
    FormulaEnum flst;
    FormulaList rlst;
    Enumeration  elst;
    Formula      form;

    //  get available information 
    psg = (Term)psg_tf.getExpr();
    nsg = (Term)nsg_tf.getExpr();
    con = (Term)con_tf.getExpr();

    //  if query is empty 
    if ((psg == null) && (nsg == null) && (con == null))
      return new FormulaList(0);

    //  placeholder value for the hashtables 
    dummy = Boolean.TRUE;

    //  obtain hashtables of matching formulas 
    if (psg != null) {
      flst       = the_bank.formsWithPAF(psg);
      // The tables are used as sets, and dummy is never read. Capacity n with load factor 1.0
      // holds all n matches without a rehash. A formula returned twice collapses to one key.
      match_psg  = new Hashtable(flst.size(),1.0f);
      while (flst.hasMoreElements())
        match_psg.put(flst.nextFormula(),dummy);
    }
    if (nsg != null) {
      flst       = the_bank.formsWithNAF(nsg);
      match_nsg  = new Hashtable(flst.size(),1.0f);
      while (flst.hasMoreElements())
        match_nsg.put(flst.nextFormula(),dummy);
    }
    if (con != null) {
      flst       = the_bank.formsWithCF(con);
      match_cons = new Hashtable(flst.size(),1.0f);
      while (flst.hasMoreElements())
        match_cons.put(flst.nextFormula(),dummy);
    }

    //  choose the table to walk through and the tables to check against 
    if (match_nsg != null) {
      scan = match_nsg;
      use  = match_cons;
      also = match_psg;
    } else if (match_cons != null) {
      scan = match_cons;
      use  = match_psg;
    } else {  // it's just a psg match 
      // match_psg cannot be null here, because the early return guarantees at least one criterion
      // is set.
      rlst = new FormulaList(match_psg.size());
      for (elst = match_psg.keys(); elst.hasMoreElements();)
        rlst.addFormula((Formula)elst.nextElement());
      return rlst;
    } // if 

    //  calculate the elts of the result list 
    rlst = new FormulaList(scan.size());
    // The result follows the Hashtable key order, not the order in the bank.
    for (elst = scan.keys(); elst.hasMoreElements();) {
      form = (Formula)elst.nextElement();
      if (((use == null) || use.containsKey(form)) &&
            ((also == null) || also.containsKey(form)))
        rlst.addFormula(form);
    } // while 

    //  trim to size and exit 
    rlst.trimToSize();
    return rlst;
  } // query_the_bank 

  /**
   *  list all the formulas in the bank
   */
  protected void list_all_formulas () {
    StructDList forms;
    Cursor      cursor;
    FormulaEnum elst;
    final FBListDisplay fbld;

    //  gather all formulas 
    forms = new StructDList();
    laf_cnt = 0;

    //  monitor what's going on 
    monitor = new ProgressMonitor(null,"Listing formulas ","",0,the_bank.size());
    // Copies laf_cnt into the monitor every 1000 ms.
    timer  = new Timer(1000,new ActionListener() {
                              public void actionPerformed(ActionEvent ae) {
                                monitor.setProgress(laf_cnt);
                              } // actionPerformed
                            } // anon
                            );
    timer.start();
    // The cursor returned here is put back in the finally block.
    cursor = AWT.setToWait(this);

    //  get it 
    try {
      elst = the_bank.formulas();
      for (; elst.hasMoreElements(); ) {
        // On cancel, no display is built. The finally block still stops the timer, closes the
        // monitor and restores the cursor.
        if (monitor.isCanceled())
          return; 
        else {
          forms.add(elst.nextFormula());
          laf_cnt++;
        } // if - else 
      } // for 

      //  build a display and bring it forward 
      fbld = build_list_display(forms);
      // Keeps the display in step with the bank. An update replaces the formula in place, an
      // addition appends, and a removal deletes by index. Formulas not shown (index -1) are
      // ignored.
      the_bank.addBankListener(new BankListener() {
                                   public void bankActionPerformed(BankAction ba) {
                                     StructDList sl;
                                     int         index;

                                     if (ba.isUpdateAction()) {
                                       sl = fbld.getStructSelector().getSList();
                                       // The cast relies on the selector's list also being a
                                       // JObjList.
                                       if ((index = ((JObjList)sl).indexOf(ba.getFormula())) >= 0)
                                         sl.replaceStruct(ba.getNewFormula(),index);
                                     } else if (ba.isAdditionAction()) {
                                       fbld.getStructSelector().getSList().add(ba.getFormula());
                                     } else if (ba.isRemoveAction()) {
                                       sl = fbld.getStructSelector().getSList();
                                       if ((index = ((JObjList)sl).indexOf(ba.getFormula())) != -1)
                                         ((JObjList)sl).delete(index);
                                     } // if else if etc.
                                   } // bankActionPerformed                                 
                                 } // anon 
                                 ); // addBankListener 
      // Each listing is a new window, so it is disposed on close rather than hidden.
      fbld.disposeOnClose(true);
      fbld.pack();
      fbld.setVisible(true);
    } finally {
      timer.stop();
      monitor.close();
      this.setCursor(cursor);
    } // finally 
  } // list_all_formulas 

  /**
   *  clear out the fields
   */
  protected void clear_query_fields () {
    psg_tf.clear();
    nsg_tf.clear();
    con_tf.clear();
  } // clear_query_fields 

  /**
   *  build the query panel
   */
  protected void build_query_panel () {
    query_p = new JPanel();
    query_p.setBorder(new SoftBevelBorder(BevelBorder.RAISED));

    //  expr display fields 
    psg_tf = new ExprTextField(20);
    nsg_tf = new ExprTextField(20);
    con_tf = new ExprTextField(20);

    psg_tf.setEditable(false);
    nsg_tf.setEditable(false);
    con_tf.setEditable(false);

    //  browse buttons 
    psg_browse_b = new RJButton("pos subgoal functor: ");
    nsg_browse_b = new RJButton("neg subgoal functor: ");
    con_browse_b = new RJButton("conclusion  functor: ");

    psg_browse_b.addActionListener(new ActionListener() {
                                    public void actionPerformed(ActionEvent ae) {
                                      browse_psg_functs();
                                    }});
    nsg_browse_b.addActionListener(new ActionListener() {
                                    public void actionPerformed(ActionEvent ae) {
                                      browse_nsg_functs();
                                    }});
    con_browse_b.addActionListener(new ActionListener() {
                                    public void actionPerformed(ActionEvent ae) {
                                      browse_con_functs();
                                    }});

    //  add the buttons and text fields to the panel 
    query_p.setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.insets = new Insets(3,3,0,0);
    // RELATIVE places the button in the next-to-last cell, and REMAINDER ends the row with its
    // field. This gives a button|field pair per row.
    c.gridwidth = GridBagConstraints.RELATIVE;
    c.fill = GridBagConstraints.HORIZONTAL;
    query_p.add(psg_browse_b,c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.BOTH;
    query_p.add(psg_tf,c); 

    c.gridwidth = GridBagConstraints.RELATIVE;
    c.fill = GridBagConstraints.HORIZONTAL;
    query_p.add(nsg_browse_b,c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.BOTH;
    query_p.add(nsg_tf,c); 

    c.gridwidth = GridBagConstraints.RELATIVE;
    c.fill = GridBagConstraints.HORIZONTAL;
    query_p.add(con_browse_b,c);
    c.gridx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.BOTH;
    query_p.add(con_tf,c); 
  } // build_query_panel 

  /**
   *  build the button panel
   */
  protected void build_button_panel () {
    button_p = new JPanel();
    //  initialise buttons 
    close_b = new RJButton("close");
    all_b   = new RJButton("list all");
    query_b = new RJButton("query");
    clear_b = new RJButton("clear");

    clear_b.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                  clear_query_fields();
                                }});
    query_b.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent ae) {
                                  query_and_display();
                                }});
    all_b.addActionListener(new ActionListener() {
                              public void actionPerformed(ActionEvent ae) {
                                list_all_formulas();
                              }});
    // Close only hides the browsers that have been opened. Whatever holds this panel can attach
    // its own listener through getCloseB.
    getCloseB().addActionListener(new ActionListener() {
                              public void actionPerformed(ActionEvent ae) {
                                if (psg_browser != null)
                                  psg_browser.setVisible(false);
                                if (nsg_browser != null)
                                  nsg_browser.setVisible(false);
                                if (con_browser != null)
                                  con_browser.setVisible(false);
                                  
                              }});

    button_p.add(query_b);
    button_p.add(clear_b);
    button_p.add(all_b);
    button_p.add(close_b);
  } // build_button_panel 

  /**
   *  query the bank and display results
   */
  protected void query_and_display () {
    // The cursor is restored even if the query or display throws.
    Cursor cursor = getCursor();
    try {
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      display_results(query_the_bank());
    } finally {
      this.setCursor(cursor);
    } // finally 
  } // query_and_display 

  /**
   *  Displays a list of formulas which result from querying the bank.
   *  @param  lst  the list to display
   */
  protected void display_results (FormulaList lst) {
    StructDList  sdl;
    FBListDisplay dis;
    FormulaEnum  elts;

    elts = lst.formulas();
    sdl  = new StructDList();
    for (; elts.hasMoreElements();)
      sdl.addStruct(elts.nextFormula());

    dis  = build_list_display(sdl);
    dis.disposeOnClose(true);
    dis.pack();
    dis.setVisible(true);
  } // display_results 

  /**
   *  Build a list display with the supplied list and return it
   *  @param  lst  list  to display
   */
  protected FBListDisplay build_list_display (StructDList lst) {
    return new FBListDisplay(lst,the_bank);
  } // build_list_display 

  /**
   *  Browse for the positive subgoal
   */
  protected void browse_psg_functs () {
    ExprDList dummy;
    TermEnum  elts;
    
    // The browser is built on first use only. Its functor list is that snapshot, and later opens
    // reuse the same browser. It is bound to psg_tf.
    if (psg_browser == null) {
      //  get the functors which might occur 
      elts = the_bank.posAnteFunctors();
      dummy = new ExprDList(elts.size());
      for (; elts.hasMoreElements();)
        ((JObjList)dummy).add(elts.nextTerm());

      //  present dummy to user for selection 
      psg_browser = new ExprBrowserTC(dummy,psg_tf);
      psg_browser.pack();
    } // if 
    psg_browser.setVisible(true);
  } // browse_psg_functs 

  /**
   *  Browse for the negative subgoal
   */
  protected void browse_nsg_functs () {
    ExprDList dummy;
    TermEnum  elts;

    // Built once, like the positive subgoal browser, and bound to nsg_tf.
    if (nsg_browser == null) {
      //  get the functors which might occur 
      elts = the_bank.negAnteFunctors();
      dummy = new ExprDList(elts.size());
      for (; elts.hasMoreElements();)
        ((JObjList)dummy).add(elts.nextTerm());

      //  present dummy to user for selection 
      nsg_browser = new ExprBrowserTC(dummy,nsg_tf);
      nsg_browser.pack();
    } // if 
    nsg_browser.setVisible(true);
  } // browse_nsg_functs 

  /**      
   *  Browse for the conclusion operator
   */
  protected void browse_con_functs () {
    ExprDList dummy;
    TermEnum  elts;

    // Built once, like the other browsers, and bound to con_tf.
    if (con_browser == null) {
      dummy = new ExprDList();
      //  get the functors which might occur  
      elts = the_bank.conclusionFunctors();
      for (; elts.hasMoreElements();)
        ((JObjList)dummy).add(elts.nextTerm());
      //  present dummy to user for selection 
      con_browser = new ExprBrowserTC(dummy,con_tf);
      con_browser.pack();
    } // if 
    con_browser.setVisible(true);
  } // browse_con_functs 

  /**
   *  Get the close button
   */
  public RJButton getCloseB () {
    return close_b;
  } // getCloseB 

} // FBQueryPanel
