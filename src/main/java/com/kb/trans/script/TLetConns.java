/*
 * Runs ConnTrans over each formula in the bank. Each rewrite replaces its formula, and the
 * generated rules are added with the tag "conn" under the original formula's id. A failure caused
 * by a VarArgException or NestedConnException deletes the formula and logs it; any other thrown
 * exception propagates.
 */
package com.kb.trans.script;

import com.kb.logic.Formula;
import com.kb.logic.util.FormulaEnum;
import com.kb.trans.TransError;
import com.kb.trans.TransRule;
import com.kb.trans.VarArgException;
import com.kb.trans.proc.ConnTrans;
import com.kb.trans.proc.NestedConnException;
import com.kb.trans.proc.TransProc;
import com.kb.trans.util.TransPredGenerator;

import java.io.Serializable;

public class TLetConns extends Translet {
  // Class variables

  private TransPredGenerator the_cpg;

  // Constructor

  public TLetConns(Translator tr, TransPredGenerator cpg) {
    super(tr);
    the_cpg = cpg;
  }

  // Translet implementation

  public void trans() throws Throwable {

    // One ConnTrans serves every formula; setInput points it at the next one each time round the
    // loop.
    ConnTrans ctr = new ConnTrans(the_cpg);

    FormulaEnum fe = formulas();
    while (fe.more()) {
      Formula form = fe.nextFormula();
      ctr.setInput(form);

      // When do_trans returns false, the formula gets no rewrite and the loop goes on to the next
      // one.
      if (!do_trans(ctr)) continue;

      Formula new_form = ctr.getNewFormula();
      // A null result means no rewrite, and then the generated rules are not added either.
      if (new_form != null) {
	fb_update(form,new_form);

	TransRule[] new_rules  = ctr.getNewRules();
	Serializable form_id   = getFB().getId(form);
	for (int i = 0; i < new_rules.length; i++) 
	  fb_add(new_rules[i],form_id,"conn");
      }
    }
  }

  protected void handle_failed(TransProc p) throws Throwable{
    ConnTrans ctr     = (ConnTrans) p;
    Throwable ex      = ctr.getThrown();
    // A failed translation that recorded no exception is itself treated as an error.
    if (ex == null)   throw new TransError("failed, nothing thrown.");
    if (ex instanceof VarArgException) {
      pw_println("deleting (VarArgException): "+ctr.getInput());
      fb_del(ctr.getInput(),"conns: VarArgException");
    } else if (ex instanceof NestedConnException) {
      pw_println("deleting (NestedConnException): "+ctr.getInput());
      fb_del(ctr.getInput(),"conns: NestedConnException");
    } else {
      throw ex;
    }
  }
}
