package com.kb.trans.oms;

import com.kb.client_server.QueryFailed;
import com.kb.logic.ConstSymbol;
import com.kb.logic.Formula;
import com.kb.logic.Rule;
import com.kb.oms.OMSAPI;
import com.kb.oms.OMSUtils;
import com.kb.trans.ConjPred;
import com.kb.trans.ConjRule;
import com.kb.trans.DisjPred;
import com.kb.trans.DisjRule;
import com.kb.trans.ExistsPred;
import com.kb.trans.ExistsRule;
import com.kb.trans.NegPred;
import com.kb.trans.NegRule;
import com.kb.trans.SkipTransException;
import com.kb.trans.UnlessPred;
import com.kb.trans.UnlessRule;
import com.kb.trans.util.FormulaFilter;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

/** This filter accepts rules whose head is a special predicate
 * without the matching rule kind, a KB built-in, an extensional or
 * system-defined predicate, or a predicate other than the one
 * defined for the current fid (or its _EDB variant).
 */
public class FilterOMSRules implements FormulaFilter {

  private final IRGTrans irg;
  private final OMSAPI oms;
  private final OMSUtils utils;
  private final ConvertXSB cxsb = new ConvertXSB();
  /**
   * Only X is asked for through fv_X; av1 fills the third def argument.
   */
  private final Variable av1 = new Variable();
  private final Variable X = new Variable("X");
  private final Variable[] fv_X = { X };
  
  public FilterOMSRules(final OMSAPI oms, final IRGTrans irg) {
	this.oms = oms;
	this.irg = irg;
	utils = new OMSUtils(oms);
  }
  
public final int judge(final Formula f, final Formula parent)
    throws SkipTransException {
  if (!(f instanceof Rule))
    return 2;
  final ConstSymbol p = ((Rule) f).headPred();
  // A head with a special predicate kind must come from the matching rule class; a mismatch is
  // accepted with 1.
  if (p instanceof NegPred && !(f instanceof NegRule)  ||
      p instanceof ConjPred && !(f instanceof ConjRule)  ||
      p instanceof DisjPred && !(f instanceof DisjRule)  ||
      p instanceof ExistsPred && !(f instanceof ExistsRule)  ||
      p instanceof UnlessPred && !(f instanceof UnlessRule)) {
    return 1;
  }
  final String p_ = p.name();
  if (utils.hasKBPropBI(p_)) {
    return 1;
  }
  if (utils.isa(p_,"extensionalPred")) {
    return 1;
  }
  if (utils.isa(p_,"systemDefinedPred")) {
    return 1;
  }
  // Without an IRGTrans or a current fid there is no defined predicate to compare, so the rule
  // stays undecided with 2.
  if (irg == null)
	return 2;
  final Structure st_fid = irg.getStFID();
  if (st_fid == null)
	return 2;
  // Queries def(fid, X, _) and takes the first binding of X as the predicate defined for this fid.
  final Structure st1 = new Structure("def",st_fid,X,av1);
  Object p__ = null;
  try {
  p__ = utils.getFirst(st1,fv_X);
  } catch (QueryFailed qf) {
	qf.printStackTrace();
	return 2;
  }
  
  if (p__ != null) {
  	final Object x__ = p__;

  	// (1) if the primary predicate matches the support
  	// predicate, delay...
  	if (p_.equals(x__)) {
  	  return 2;
  	}
  	// (2) if the primary predicate is the _EDB variant of the
  	// support predicate, delay as well...
  	final String edb = x__ + "_EDB";
  	// Example: with support foo, the head foo_EDB delays, while foo_EDB2 falls through to 1.
  	if (p_.endsWith("_EDB") && p_.equals(edb)) {
  	  return 2;
  	}
  	// Any other head under a fid with a defined predicate is accepted.
  	return 1;
  }
  // No def binding for the fid leaves the rule undecided.
  return 2;
}

}
