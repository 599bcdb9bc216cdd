/*
 * A clause stored as a formula whose functor is ":-". Argument 1 holds the conclusion and
 * arguments 2 onward hold the antecedents, so antecedent position pos maps to argument pos + 1.
 * Constructors reject a negative conclusion, and a goal-only clause uses FALSE_LITERAL as its
 * conclusion. Counts and filtered arrays of antecedents are derived from literals() by skipping
 * index 0. Conclusion edits other than replacement throw LogicError.
 */
package com.kb.logic;

import com.kb.logic.util.Canonicallize;
import com.kb.logic.util.LitList;
import com.kb.logic.util.MetaCallUtils;
import com.kb.logic.util.TermList;

public class Rule extends Formula{
  
  public static final Constant RULE_FUNCT = new Constant(":-");

  public Rule(Literal conc, LitList ants){
    super(RULE_FUNCT, ants);
    if (!conc.isPos())
      throw new LogicError("given a neg conc: "+conc);
    // The superclass holds only the antecedents at this point; inserting the conclusion at
    // argument 1 shifts them to 2 onward.
    insertArgAt(conc, 1);
  }
  public Rule(Literal conc, Literal ants[]){this(conc, new LitList(ants));}
  /** if conc is true then ant becomes the only antecedent of a rule with a
      false conclusion, otherwise ant is the conclusion of a rule without antecedents
   */
  public Rule(Literal ant, boolean conc){
    // For example, Rule(q, true) builds false :- q, while Rule(q, false) builds the fact q with no
    // antecedents.
    this(conc ? Literal.FALSE_LITERAL : ant,			   
	 conc ? new LitList(ant) : new LitList());
  }
  public Rule(Literal conc, Literal ant){
    this(conc, new LitList(ant));
  }
  public Rule(Literal conc){this(conc, new LitList());}
  
  public Literal[] conclusions(){return new Literal[]{conclusion()};}
  public Literal conclusion(){ return (Literal)firstArg();}
  public Literal conc() { return conclusion();}
  public Term headFunct(){return conclusion().functor();}
  public Predicate headPred(){return conclusion().pred();}
  public Predicate predAt(int a){return anteAt(a).pred();}
  public Literal[] posAntes()
  {
    Literal rv[] = literals();
    // The array is sized for every antecedent, skipping index 0, the conclusion; if some are
    // negative it is trimmed to the i filled slots by copying.
    Literal rv2[] = new Literal[rv.length - 1];
    int i = 0;
    for(int k=1; k< rv.length; k++) if (rv[k].isPos()) rv2[i++] = (rv[k]);
    if (i == rv2.length) return rv2;
    rv = new Literal[i];
    System.arraycopy(rv2, 0, rv, 0, i);
    return rv;
  }
  public Literal[] negAntes()
  {
    Literal rv[] = literals();
    Literal rv2[] = new Literal[rv.length];
    int i = 0;
    // Unlike posAntes, this scan starts at index 0, so the conclusion is checked as well.
    for(int k=0; k< rv.length; k++) if (rv[k].isNeg()) rv2[i++] = (rv[k]);
    Literal rv3[] = new Literal[i]; 
    System.arraycopy(rv2, 0, rv3, 0, i);
    return rv3;
  }
  public Literal[] antecedents(){
    Literal[] rv = literals();
    Literal[] rv2 = new Literal[rv.length-1];
    System.arraycopy(rv, 1, rv2, 0, rv2.length);
    return rv2;
  }
  public int anteSize(){return length() - 1;}
  public int posAnteSize(){
    int i = 0;
    Literal lits[] = literals();
    for(int k=1; k< lits.length; k++) 
      if (lits[k].isPos()) i++;
    return i;
  }
  public int negAnteSize(){
    int i = 0;
    Literal rv[] = literals();
    for(int k=1; k< rv.length; k++) 
      if (rv[k].isNeg()) i++;
    return i;
  }
  /** a meta call conclusion yields the formula's functors, otherwise the conclusion's functor */
  public Term[] concFunctors(MetaCallUtils mcu){
    Literal l = conclusion();
    // For a meta-call conclusion the superclass's conclusion functors are used instead of the
    // literal's own functor.
    if (mcu != null && mcu.isMetaCall(l)) return super.concFunctors();
    Term t = l.functor();
    return new Term[]{t};
  }
  /**
   * A FALSE_LITERAL conclusion counts as no conclusion, so a goal clause reports 0.
   */
  public int concSize(){return (conclusion() != Literal.FALSE_LITERAL ? 1 : 0);}
  public int negSize(){
    int i = 0;
    int len = anteSize();
    for (int a = 1; a <= len; a++)
      if (anteAt(a).isNeg()) i++;
    return i;
  }
  public int posSize(){
    int i = 0;
    int len = anteSize();
    for (int a = 1; a <= len; a++)
      if (anteAt(a).isPos()) i++;
    return i;
  }
  public Literal firstAnte(){return anteAt(1);}
  /**
   * Antecedent positions are 1-based, so position 1 reads argument 2.
   */
  public Literal anteAt(int pos){return (Literal)argAt(pos + 1);}
  public Literal concAt(int pos){return pos == 1 ? conclusion() : null;}
  public void addAnte(Literal ante){addArg(ante);}
  public void addConc(Literal lit){
    // The caller's literal is negated in place and then appended as an antecedent, so a conclusion
    // moves into the body with its sign flipped.
    lit.negate();
    addAnte(lit);
  }
  public void insertAnteAt(Literal lit, int pos){insertArgAt(lit, pos + 1);}
  public void insertConcAt(Literal lit, int pos)
    {throw new LogicError("not valid for rules");}
  public Literal removeAnte(Literal ante){
    int indx = indexOfAnte(ante);
    if (indx == -1) return null;
    return removeAnteAt(indx);
  }
  public Literal removeAnteAt(int pos){
    // Returns null when anteAt yields no literal at pos; otherwise the argument at pos + 1 is
    // removed.
    if (anteAt(pos) == null) return null;
    return (Literal) removeArgAt(pos + 1);
  }
  public Literal removeConc(Literal lit)
    {throw new LogicError("attempted to remove from conc: "+lit+" "+this);}
  public Literal removeConcAt(int pos)
    {throw new LogicError("attempted to remove from conc: "+pos+" "+this);}
  public void replaceAnteAt(Literal lit, int pos){replaceArgAt(lit, pos + 1);}
  public void replaceConcAt(Literal lit, int pos){
    if (pos != 1) throw new LogicError("invalid conclusion position: "+pos);
    replaceConc(lit);
  }
  public void replaceFact(Literal lit){ replaceConc(lit);}
  public void replaceConc(Literal lit){replaceArgAt(lit, 1);}
  
  public int indexOfAnte(Literal lit){
    int indx = indexOfArg(lit, 1);
    if (indx == -1) return -1;
    // The argument index is shifted down by one to give the antecedent position; -1 passes through
    // unchanged.
    return indx - 1;
  }
  public int indexOfConc(Literal lit){ return conclusion().equals(lit) ? 1 : -1;}
  
  public void canonicallize(){
    invalidate();
    // The variable count from the conclusion is passed on, so the antecedents are canonicalized
    // after the conclusion's variables.
    int nvars = Canonicallize.varUsage(conclusion(), 0);
    // now canonicallize the antecedents;
    Literal ants[] = antecedents();
    Canonicallize.canonExprs(ants, nvars);    
    // The canonical list mirrors the argument layout, with the conclusion first and then the
    // antecedents in order; _is_canon_ is set only once it is filled.
    _canon_args_ = new TermList(ants.length + 1);
    _canon_args_.addTerm(conc());
    for(int i=0; i< ants.length; i++)
      _canon_args_.addTerm(ants[i]);
    _is_canon_ = true;
  }
  
  /**
   * Prints the conclusion, then the rule functor and the antecedents separated by commas. With no
   * antecedents only the conclusion appears. If the conclusion prints empty, no space goes before
   * the functor, so a goal appears as ":- q". isN appends the closing period.
   */
  public StringBuffer toPrologSB(StringBuffer sb, String tabAmt, boolean isN){
    int len = anteSize();
    String cstr = conclusion().toPrologString();
    sb.append(tabAmt);
    sb.append(cstr);
    if (len > 0) {
      if (cstr.length() > 0) sb.append(' ');
      sb.append(functor().toPrologString());
      sb.append(' ');
    }
    // Exactly one antecedent stays on the head line without a pretty-print break; zero or several
    // go through the loop, which does nothing for zero.
    if (len != 1) 
      for(int i=1; i<= len; i++){
	if (pprint){
	  sb.append("\n");
	  sb.append(tabAmt);
	  sb.append("\t");
	}
	sb.append(anteAt(i).toPrologString());
	if (i < len) sb.append(",");
      }
    else sb.append(anteAt(1).toPrologString());
    if (isN) return sb.append('.');
    else return sb;
  }

  /** returns the conclusion as the fact of this rule. */
  public Literal getFact(){return conclusion();}  
  
  public boolean hasAnteFunctor(Term funct){
    int len = anteSize();
    for (int i=1; i<= len; i++)
      if (anteAt(i).functor().equals(funct)) return true;
    return false;
  }
}
