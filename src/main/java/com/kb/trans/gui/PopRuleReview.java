/*
 * Adds a "make ic" button to the formula-deletion display that turns each selected formula into an
 * ICRule built with the shared ICPredGenerator, removes the formula from the list and from the_fb,
 * and adds the rule to a second bank. The button is created and wired by extending the
 * superclass's build_components and add_behavior hooks.
 */
package com.kb.trans.gui;

import SwingEx.JListEx;

import com.kb.logic.Formula;
import com.kb.logic.gui.FormulaDList;
import com.kb.logic.util.FormulaBank;
import com.kb.trans.ICRule;
import com.kb.trans.util.ICPredGenerator;
import com.kb.util.AWT;
import com.kb.util.gui.JObjList;
import com.kb.util.gui.RJButton;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Show formulas for possible deletion, with a "repeal in favor of object
 *  re-axiomatization" option.
 *
 *  <p> Unregisters re-axiomatized rules.
 */
public class PopRuleReview extends DeleteFormulasDisplay {
  private ICPredGenerator the_icpg;
  private FormulaBank the_icfb;
  private RJButton ic_b;

  //--------
  public PopRuleReview(FormulaDList the_rdl, FormulaBank the_fb,
                       FormulaBank the_icfb, ICPredGenerator the_icpg) {
    super(the_rdl, the_fb);

    this.setTitle("Population Rules Review");
    this.the_icpg = the_icpg;
    this.the_icfb = the_icfb;
  }

  protected void build_components() {
    // Runs first so the inherited button panel exists before the extra button is added to it.
    super.build_components();

    ic_b = new RJButton("make ic");
    buttons_p.add(ic_b);
  }

  protected void add_behavior() {
    super.add_behavior();

    ic_b.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent ae) { convert_selected(); }
      } );
  }

  protected void convert_selected() {
    // The wait cursor is restored in finally even if building a rule throws.
    Cursor old_cursor = AWT.setToWait(this);
    try {
      // Walks indices downward so deleting entry i leaves the lower indices still to be visited
      // unchanged.
      for(int i = ((JObjList) the_rdl).getItemCount(); i >= 0; i--)
        if (((JListEx) the_rdl).isSelectedIndex(i)) {
          Formula f = the_rdl.getFormula(i);
          ICRule icr = new ICRule(the_icpg, f);
          ((JObjList) the_rdl).delete(i);
          the_fb.delete(f);
          the_icfb.add(icr);
        }
    }

    finally { setCursor(old_cursor); }
  }

  //--------
  public RJButton getMakeICB() { return ic_b; }

} // end of class PopRuleReview
