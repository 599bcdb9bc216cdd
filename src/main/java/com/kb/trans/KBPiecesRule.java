/*
 * Builds the rules for a KBPiecesLit head over an interval (t_s, t_e) and a negated call. genRules
 * makes three rules. The suffix and prefix rules split the interval at the negated literal's start
 * or end timepoint and recurse on a copy of the head. The base rule's body is the KBWILit, with
 * its bounds set to the head's. Each rule records its kind, returned by ruleType, and has
 * importance 75.
 */
package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.Term;
import com.kb.logic.util.LitList;

public class KBPiecesRule extends TransRule {

  /**
   * Rule kinds are compared with ==, so callers must pass these exact objects; any other value
   * throws TransError.
   */
  public static Object PREFIX_TI = "prefix";
  public static Object SUFFIX_TI = "suffix";
  public static Object BASE_TI = "base";

  private Object rtype;

  public KBPiecesRule(KBPiecesLit head, Literal neg_liqlit, Object rtype) {
    // The body starts with the positive form of the negated literal. build_suf or build_pre then
    // appends more literals after it, so this first literal stays first.
    super(head, new LitList(neg_liqlit.makePos()));
    TransPred nlp = (TransPred) neg_liqlit.pred();
    int neg_tpos = -1;
    if (rtype == SUFFIX_TI) {
      // The split point is the argument at the position the predicate tags as its start timepoint;
      // if the tag is missing, a TransError is thrown.
      if ((neg_tpos = nlp.getPos("t st")) == -1)
        throw new TransError("No starting timepoint tag: " + nlp);
      build_suf(head, neg_liqlit.argAt(neg_tpos));
    }
    else if (rtype == PREFIX_TI) {
      if ((neg_tpos = nlp.getPos("t en")) == -1)
        throw new TransError("No ending timepoint tag: " + nlp);
      build_pre(head, neg_liqlit.argAt(neg_tpos));
    }
    else
      throw new TransError
              ("expected SUFFIX_TI/PREFIX_TI argument: " + rtype);
    this.rtype = rtype;
    this.setImportance(75);
  }
  
  public KBPiecesRule(KBPiecesLit head, KBWILit neg_waslit) {
    super(head, new LitList(neg_waslit.makeNeg()));
    Term t_s = head.argAt(1);
    Term t_e = head.argAt(2);

    // Sets head arguments 3 and 4 and the KBWILit's start and end to the head's arguments 1 and 2.
    // This changes both passed literals in place.
    head.replaceArgAt(t_s, 3);
    head.replaceArgAt(t_e, 4);
    neg_waslit.replaceStartArg(t_s);
    neg_waslit.replaceEndArg(t_e);
    
    this.rtype = BASE_TI;
    this.setImportance(75);
  }

  public Object ruleType() {
    return rtype;
  }
  
  /**
   * Appends t_s before pt, pt before t_e, and a copy of the head whose end is pt, so a head over
   * (t_s, t_e) recurses on (t_s, pt).
   */
  private void build_suf(KBPiecesLit head, Term pt) {
    // head args: t_s t_e pred_args
    Term t_s = head.argAt(1);
    Term t_e = head.argAt(2);
    Literal lit1 = new TBeforeLit(t_s, pt);
    Literal lit2 = new TBeforeLit(pt, t_e);
    KBPiecesLit kplit = (KBPiecesLit) head.deepClone();
    kplit.replaceArgAt(pt, 2);
    addAnte(lit1);
    addAnte(lit2);
    addAnte(kplit);
  }

  /**
   * Mirrors build_suf, but the copy's start becomes pt, so the recursion is on (pt, t_e).
   */
  private void build_pre(KBPiecesLit head, Term pt) {
    // head args: t_s t_e pred_args
    Term t_s = head.argAt(1);
    Term t_e = head.argAt(2);
    Literal lit1 = new TBeforeLit(t_s, pt);
    Literal lit2 = new TBeforeLit(pt, t_e);
    KBPiecesLit kplit = (KBPiecesLit) head.deepClone();
    kplit.replaceArgAt(pt, 1);
    addAnte(lit1);
    addAnte(lit2);
    addAnte(kplit);
  }

  // builds the suffix, prefix and base rules, each from its own clones
  public static KBPiecesRule[] genRules
  (KBPiecesLit head, Literal neg_lit, KBWILit neg_wilit) {
    // The constructors add to and rewrite the literals they receive, as the base rule does with
    // replaceArgAt, so shared objects would let one rule's edits appear in another.
    KBPiecesLit kplit0 = (KBPiecesLit) head.deepClone();
    KBPiecesLit kplit1 = (KBPiecesLit) head.deepClone();
    KBPiecesLit kplit2 = (KBPiecesLit) head.deepClone();
    Literal neg_lit0 = (Literal) neg_lit.deepClone();
    Literal neg_lit1 = (Literal) neg_lit.deepClone();
    KBWILit neg_wilit2 = (KBWILit) neg_wilit.deepClone();
    
    KBPiecesRule[] rules = new KBPiecesRule[3];
    rules[0] = new KBPiecesRule(kplit0, neg_lit0, SUFFIX_TI);
    rules[1] = new KBPiecesRule(kplit1, neg_lit1, PREFIX_TI);
    rules[2] = new KBPiecesRule(kplit2, neg_wilit2);
    return rules;
  }
}
