/*
 * Answers temporal questions about terms for the translator using the OMS type hierarchy and two
 * fixed OMS predicates: holdsInPred is the only holds-in predicate, and temContPred is the one
 * returned by getTSub. Type tests call OMSUtils isa on the functor name. Holds-in literals keep
 * their time argument at position 1 and their goal at position 2. No HSD predicate is provided, so
 * isHSD is false and getHSD is null.
 */
package com.kb.trans.oms;

import com.kb.logic.FunctionTerm;
import com.kb.logic.Functor;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Term;
import com.kb.oms.OMSAPI;
import com.kb.oms.OMSRefs;
import com.kb.oms.OMSUtils;
import com.kb.trans.BuiltInFunction;
import com.kb.trans.KBTIFTerm;
import com.kb.trans.util.TemporalUtils;

public class OMSTemporalUtils implements TemporalUtils {
  private final OMSAPI oms;
  private final OMSUtils utils;
  private final Predicate the_hip = OMSRefs.holdsInPred;
  private final Predicate the_tsp = OMSRefs.temContPred;


  public OMSTemporalUtils(OMSAPI ts) {
    oms = ts;
    utils = new OMSUtils(oms);
  }

  /**
   * A functor takes temporal arguments unless its name isa the non-temporal type; a term that is
   * not a functor never does.
   */
  public boolean getsTArgs(Term term) {
    if (!(term instanceof Functor))
      return false;
    Functor pred = (Functor) term;
    String pname = pred.name();
    return !utils.isa(pname, OMSRefs.nonTemType.name());
  }

  public boolean isTC(Term term) {
    if (!(term instanceof Functor))
      return false;
    Functor pred = (Functor) term;
    String pname = pred.name();
    return utils.isa(pname, OMSRefs.temModelType.name());
  }

  public boolean isHIType(Term term) {
    return the_hip.equals(term);
  }
  
  public boolean isHSD(Term term) {
    return false;
  }

  public boolean isHI(Term term) {
    return the_hip.equals(term);
  }

  public void setHITO(Literal lit, Term to) { // only for HI
    lit.replaceArgAt(to, 1);
  }

  public Term getHITO(Literal lit) { // only for HI
    return lit.arg(1);
  }

  public Term getHIGoal(Literal lit) { // only for HI
    return lit.arg(2);
  }

  public Predicate getTSub() {
    return the_tsp;
  }

  public Predicate getHI() {
    return the_hip;
  }

  public Predicate getHSD() {
    return null;
  }

  public Predicate[] getHITypePreds() {
    return new Predicate[] { the_hip };
  }
  
  /**
   * Compares by functor name through hasDep, and reports no dependency if either term is not a
   * functor.
   */
  public boolean dependsOn(Term arg1, Term arg2) {
    String n1, n2;
    if (!(arg1 instanceof Functor) || !(arg2 instanceof Functor)) 
      return false;
    else {
      n1 = ((Functor) arg1).name();
      n2 = ((Functor) arg2).name();
      return utils.hasDep(n1, n2);
    }
  }

  /**
   * Accepts a KBTIFTerm or any function term whose functor is KBTI_FUNCT and returns its arguments
   * at positions 1 and 2; anything else gives null.
   */
  public Term[] getSE(Term i) { // should be temporal predicate instance
  
    if(!(i instanceof FunctionTerm)) 
	return null;
    FunctionTerm t=(FunctionTerm)i;
    if(! (t instanceof  KBTIFTerm) && !(t.functor().equals(BuiltInFunction.KBTI_FUNCT)))
	return null;
    
    return new Term[] { t.argAt(1), t.argAt(2) }; 
  }
	

}
