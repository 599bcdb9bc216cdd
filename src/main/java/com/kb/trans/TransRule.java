/*
 * Rule whose antecedents each carry a string tag, held in a list kept in step with them:
 * antecedent i has list index i-1. An optional rule-id literal sits at antecedent 1 and an
 * optional mode-condition literal right after it, and insertAnteAt keeps ordinary literals behind
 * both. A rule built from another rule deep-clones it and keeps it as the underlying rule. rectify
 * moves non-variable conclusion arguments into tagged antecedents, and each rule carries an
 * importance from 0 to 100.
 */
package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.LitList;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.VarList;
import com.kb.util.ArrayUtils;

import java.util.ArrayList;

public class TransRule extends Rule {

  public static final String ORIG_SG  = "orig";
  public static final String RECT_SG = "rect";
  public static final String MCL_SG   = "mcl";
  public static final String RID_SG   = "rid";
  public static final String GTECTX_SG = "gtectx";
  public static final String INCTX_SG  = "inctx";

  /**
   * Importance scale; setImportance accepts 0 up to Very.
   */
  public static final int Very = 100;
  public static final int Somewhat = 75;
  public static final int Average = 50;
  public static final int Little = 0;

  protected Rule the_orig;
  private ArrayList tags; 
  private ModeCondLit the_mcl;
  private RuleIDLit the_ril;
  private int the_imp = Average;

  public TransRule(Literal conc, Literal[] ante) {
    this(conc,new LitList(ante));
  }

  public TransRule(Literal conc, LitList ant) {
    super(conc, ant);
    the_orig = null;
    int size = anteSize();
    tags = new ArrayList(size+5);
    for (int i=0; i<size; i++)  
      tags.add(ORIG_SG);
  }

  /**
   * Because of the deep clones, the rule-id and mode-condition fields must be re-pointed at the
   * cloned literals: position 1, and 2 for the mode condition only when a rule id is also present.
   */
  public TransRule(Rule orig) {
    super((Literal)orig.conclusion().deepClone(), 
	  (Literal[])MiscLogic.deepClone(orig.antecedents()));
    the_orig = orig;
    int size = orig.anteSize();
    tags = new ArrayList(size+4);
    if (orig instanceof TransRule) {
      TransRule torig = (TransRule)orig;
      for (int i=1; i<=size; i++) 
	tags.add(torig.getTag(i));
      if (torig.the_ril!=null)
        the_ril = (RuleIDLit)anteAt(1);
      if (torig.the_mcl!=null)
        the_mcl = (ModeCondLit)anteAt((the_ril==null)? 1 : 2);
      the_imp = torig.the_imp;
    }
    else {
      for (int i=0; i<size; i++)  
        tags.add(ORIG_SG);
    }
  }

  public TransRule(Literal c, boolean pad) {
    super(c, pad);
    the_orig = null;
    int size = anteSize();
    tags = new ArrayList(size);
    for (int i=0; i<size; i++)  
      tags.add(ORIG_SG);
  }

  /**
   * the_ril is set before inserting so insertAnteAt recognises it and does not push it behind
   * existing special literals.
   */
  public void setRIDSG(RuleIDLit ril) {
    if (the_ril!=null) { //remove old
      removeAnteAt(1);
    }
    the_ril = ril;
    insertAnteAt(ril, 1, RID_SG);    
  }
      
  public void removeRIDSG() {
    if (the_ril==null) return;
    removeAnteAt(1);
    the_ril = null;
  }

  public RuleIDLit getRIDSG() {
    return the_ril;
  }

  /**
   * Goes right after the rule id when there is one; the field is set before inserting for the same
   * reason as in setRIDSG.
   */
  public void setMCL(ModeCondLit mcl) {
    int pos = (the_ril==null)? 1 : 2;
    if (the_mcl!=null) {//remove old
      removeAnteAt(pos);
    }
    the_mcl = mcl;
    insertAnteAt(mcl, pos, MCL_SG);
  }
  public void removeMCL() { //rid will still be there
    if (the_mcl==null) return;
    int pos = (the_ril==null)? 1 : 2;
    removeAnteAt(pos);
    the_mcl = null;
  }
  public ModeCondLit getMCL() {
    return the_mcl;
  }
  
  //change old
  public String setTag(String tag, int pos) {
    // Positions past the end are first padded with null tags.
    if (tags.size()<pos) 
      expand_tags(pos);
    int mypos = pos-1;
    Object old = tags.get(mypos);
    tags.set(mypos, tag);
    return (String)old;
  }

  /**
   * Tags the last antecedent.
   */
  public String setTag(String tag) {
    return setTag(tag, anteSize());
  }

  public String getTag(int pos) {
    if (pos > tags.size())
      return null;
    else 
      return (String)tags.get(pos - 1);
  }

  /**
   * First matching antecedent, 1-based, or -1.
   */
  public int getPos(String tag) {
    int pos = tags.indexOf(tag);
    return (pos==-1)? -1 : pos+1;
  }

  /**
   * Returns the pos-th antecedent tagged orig; tags [rid, mcl, orig, rect, orig] with pos 2 give
   * antecedent 5. Returns null when pos is not positive or too large.
   */
  public Literal getOrigAnte(int pos) {
    if (pos <= 0) return null;
    int size = tags.size();
    int kpos = 0;
    for (int i=0; i<size; i++)
      if (isOrigTag((String)tags.get(i)))
	if ((++kpos) == pos) 
	  return anteAt(i+1);
    return null;
  }
  
  public boolean isOrigTag(String tag) {
    return ORIG_SG.equals(tag);
  }
  
  public boolean isOrigAnte(int pos) {
    return isOrigTag((String)tags.get(pos-1));
  }

  public static boolean isOrigAnte(Rule r, int pos) {
    if (r instanceof TransRule) 
      return ((TransRule)r).isOrigAnte(pos);
    else
      return true;
  }

  public int origAnteSize() {
    int size = 0;
    for (int i=0, asize=tags.size(), DUMMY=0; i<asize; i++) 
      if (isOrigTag((String)tags.get(i))) 
        size++;
    return size;
  }

  /**
   * Plain rules count and index all antecedents as original.
   */
  public static int origAnteSize(Rule r) {
    if (r instanceof TransRule)
      return ((TransRule)r).origAnteSize();
    else 
      return r.anteSize();
  }

  public static Literal getOrigAnte(Rule r, int pos) {
    if (r instanceof TransRule)
      return ((TransRule)r).getOrigAnte(pos);
    else
      return r.anteAt(pos);
  }

  public Rule getUnderlying() {
    return the_orig;
  }

  private void expand_tags(int pos) {
    tags.ensureCapacity(pos);    
    int size = pos - tags.size();
    for (int i=1; i<=size;i++) 
      tags.add(null);
  }


  public void insertAnteAt(Literal ante, int pos, String tag) {

    // An ordinary literal asked for position 1 or 2 is moved behind the special ones: to 3 when
    // both are present, to 2 when one is. With only a rule id, position 1 becomes 2.
    if (pos<=2 && ante!=the_ril && ante!=the_mcl) { //check to right pos
      if (the_ril!=null && the_mcl!= null) 
	pos = 3;
      else if (the_ril!=null || the_mcl!=null)
	pos = 2;
    }

    super.insertAnteAt(ante, pos);

    int mypos = pos-1;
    // An existing slot at that index is overwritten; otherwise the tag is appended.
    if (mypos < tags.size())
      tags.set(mypos, tag);
    else
      tags.add(tag);
  }

  public void addAnte(Literal ante, String tag) {
    int pos = anteSize() + 1;
    insertAnteAt(ante, pos, tag);
  }

  public void addAnte(Literal ante) {
    addAnte(ante, ORIG_SG);
  }

  public void insertAnteAt(Literal ante, int pos) {
    insertAnteAt(ante, pos, ORIG_SG);
  }

  public String tagsToString() {
    return tags.toString();
  } 

  /**
   * liter must hold the current antecedents in their new order. Each one is looked up in a
   * snapshot of the current antecedents, and its tag follows it to the new index. The found slot
   * is marked FALSE_LITERAL, so equal literals match distinct slots and any slot left unmarked
   * raises an error. The mode-condition slot is not looked up: the literal given there replaces
   * the_mcl and keeps tag mcl.
   */
  public void reorder(Literal[] liter) { 
    if (liter.length != anteSize())
      throw new TransError("number of antes provided is not the same" +
                           " as the number of antes: "+ArrayUtils.toString(liter)
                           +", "+this);
    ArrayList newtags = new ArrayList(tags.size());
    Literal[] current_ante = antecedents();  
    int diff = 0;
    int mpos = (the_ril==null)? 1 : 2;
    if (the_mcl!=null) {
      if (!(liter[mpos-1] instanceof ModeCondLit))
        throw new TransError("first in reorder is not a replacing ModeCondLit.");
      the_mcl = (ModeCondLit)liter[mpos-1];
      replaceAnteAt(liter[mpos-1], mpos);
      current_ante[mpos-1] = Literal.FALSE_LITERAL; //marked already
      diff = 1;
    }

    for (int i=0; i<liter.length; i++) {
      if (diff==1 && i==mpos-1) {
        newtags.add(MCL_SG);
        continue;
      }
      //find in current ante
      int p = ArrayUtils.indexOf(current_ante, liter[i]);
      if (p== -1) {
        throw new TransError("ante "+liter[i]+" not found");
      }
      //put in i(new) position
      replaceAnteAt(liter[i], i+1);
      //tag
      newtags.add(tags.get(p));
      //mark
      current_ante[p] = Literal.FALSE_LITERAL;
    }
    //check if all got replaced
    for (int i=0; i<current_ante.length; i++) {
      if (current_ante[i] != Literal.FALSE_LITERAL)
	throw new TransError("unreplaced lit from reorder: "+current_ante[i]);
    }
    tags = newtags;
  }

  /**
   * Returns false, changing nothing, when the conclusion's arguments are all variables. Each other
   * argument t is replaced by a fresh variable V that does not clash with the rule's free
   * variables, plus an antecedent UnifyLit(V, t) tagged rect. Walking right to left while
   * inserting at the front leaves these antecedents in argument order, after any rule id or mode
   * condition. For example, p(X, a, f(Y)) becomes p(X, V1, V2) with V1/a and then V2/f(Y).
   */
  public boolean rectify() {
    Struct c = conclusion();
    if (c.allVars())
      return false;
    
    //set for new vars
    VarList vars = new VarList(50);
    
    freeVars(vars);
    
    //walk down in concl, instantiate any to a new var (rectify)
    for (int i=c.length(); i >= 1; i--) {
      Term t = c.argAt(i);
      if (!(t instanceof Variable)) {
        Variable v = MiscLogic.newVar("R", vars);
        // Adding the variable to the set keeps the next fresh variable distinct from it.
        vars.addVar(v); //must put in set
        insertAnteAt(new UnifyLit(v,t), 1, RECT_SG);
        c.replaceArgAt(v,i);
      }
    }
    return true;
  }

  /**
   * A TransRule is rectified in place; any other rule is first copied into a new TransRule.
   */
  public static TransRule rectifyRule(Rule rule) {
    TransRule trule = null;
    if (rule instanceof TransRule) 
      trule = (TransRule)rule;
    else
      trule = new TransRule(rule);
    trule.rectify();
    return trule;
  }
  
  /**
   * Finds a rect antecedent whose first argument equals arg and returns its second argument, the
   * conclusion term it replaced. Returns arg itself when none matches.
   */
  public Term resolveRect(Variable arg) {
    int len = anteSize();
    for (int i=1; i<=len; i++) {
      if (RECT_SG.equals(getTag(i))) {
        Struct s = anteAt(i); //rect pred
        if (s.argAt(1).equals(arg) ) 
	  return s.argAt(2);
      }
    }
    return arg; //not-found
  }
  
  /**
   * Accepts 0 to 100 and returns the previous value.
   */
  public int setImportance(int imp) {
    if (imp > Very || imp < 0)
        throw new TransError("invalid importance value: "+imp);
    else {
      int r = the_imp;
      the_imp = imp;
      return r;
    }
  }
  
  public int getImportance() {
    return the_imp;
  }

  /**
   * Rules without an importance count as Average.
   */
  public static int getImportance(Rule r) {
    return (r instanceof TransRule)?
      ((TransRule)r).getImportance()
      :
      Average;
  }
  /**
   * Argument 1 is the conclusion, so argument pos corresponds to tag index pos-2. A null tag is
   * inserted there to keep the tags aligned, unless that index falls past the end.
   */
  public void insertArgAt(Term arg, int pos) {
    super.insertArgAt(arg, pos);
    
    //now overriding conclusion
    if (pos==1) return; 

    int mypos = pos-2;
    if (mypos < tags.size())
      tags.add(mypos, null);
  }
  /**
   * Mirrors insertArgAt: removing argument pos drops tag pos-2, and the_mcl is cleared when it is
   * the literal removed.
   */
  public Term removeArgAt(int pos) {
    Term c = super.removeArgAt(pos);

    if (pos==1) return null;  //conc

    if (c==the_mcl) {
      the_mcl = null; //data-loss?
    }
    
    int mypos = pos-2;
    if (mypos < tags.size())
      tags.remove(mypos);    
    return c;
  }
  //if falseterm then conc size 0 
  
  public int concSize() {
    // A conclusion whose functor is either false predicate counts as empty.
    Term head = conclusion().functor();
    return (head == BuiltInPred.FALSE_PRED) ||
           (head == Predicate.FALSE_PRED)   ? 0 : 1;
  }

}
