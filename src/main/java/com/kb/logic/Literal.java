package com.kb.logic;

import com.kb.logic.util.NegStringGenerator;
import com.kb.logic.util.TermList;

import java.io.ObjectStreamException;

public class Literal 
	extends Struct
{

  /** a special literal representing false */
  public static final Literal FALSE_LITERAL = new Literal(Predicate.FALSE_PRED, new Term[0]);

	/**
	 * Global for all Literals; when null, negation prints as "not".
	 */
	public static NegStringGenerator the_nsg = null;

  protected boolean negated;
  
  /** constructors */
  public Literal(Term p, Term[] args) {
    // Constructors without a pos flag make positive literals.
    this(p,args,true);
  }
  public Literal(Term p, TermList args) {
    this(p,args,true);
  }
  public Literal(Term pred, Term arg1) {
    this(pred,new Term[]{arg1}, true);
  }
  public Literal(Term pred, Term arg1, Term arg2) {
    this(pred,new Term[]{arg1,arg2},true);
  }
  public Literal(Term pred, Term arg1, Term arg2, Term arg3) {
    this(pred,new Term[]{arg1,arg2,arg3},true);
  }
  public Literal(Term pred, Term arg1, Term arg2, Term arg3, Term arg4) {
    this(pred,new Term[]{arg1,arg2,arg3,arg4},true);
  }
  public Literal(Term p, Term[] args, boolean pos) {
    this(p,new TermList(args),pos);
  }
  public Literal(Term p, TermList args, boolean pos) {
    super((Term)p,args);
    negated = !pos;
  }
  public Predicate pred() {
    return (Predicate)functor();
  }
  
  /** 
   *  negate (a previously non-null) Literal.  If it is positive, it will
   *  be negative after the call, and vice versa.
   */
  public Literal negate() {
    // Flips this literal in place and returns it for chaining; use negatedVersion() to keep the
    // original unchanged.
    negated = !negated;
    return this;
  }
  /** 
   *  return a deep clone of this Literal that has been negated.
   *  If it is positive, the clone will be negative, and vice versa.
   */
  public Literal negatedVersion() {
    // Cloning first leaves the original's sign untouched.
    Literal retval = (Literal)((Literal)deepClone());
    return retval.negate();
  }
  public Literal makePos() {
    negated = false;
    return this;
  }
  public Literal makeNeg() {
    negated = true;
    return this;
  }
  public boolean isPos() {
    return !negated;
  }
  public boolean isNeg() {
    return negated;
  }
  public String toPrologString(boolean literalize) {
    return toPrologSB(new StringBuffer(), literalize).toString();
  }
	public String negString() {
		return the_nsg != null ? the_nsg.gen(this) : "not";
	}
  public StringBuffer toPrologSB(StringBuffer sb, boolean literalize) {
    // Identity check: the shared FALSE_LITERAL prints as nothing.
    if (this == Literal.FALSE_LITERAL)
      return sb;
    // A negative literal is wrapped, for example not(p(a)).
    if (negated)
			sb.append(negString()).append('(');
    super.toPrologSB(sb,literalize);
    if (negated)
      return sb.append(')');
    return sb;
  }
	
	public static void setNegStringGenerator(NegStringGenerator nsg) {
		the_nsg = nsg;
	}
	
	public static NegStringGenerator getNegStringGenerator() {
		return the_nsg;
	}
  /** 
   *  Return a clone with type Literal.  Also useful for subclasses
   *  of Literal.
   */
  public Literal cloneLit() {
    return (Literal)clone();
  }

  protected Object readResolve()
    throws ObjectStreamException
  {
    // A deserialized zero-argument FALSE_PRED literal is replaced by the shared FALSE_LITERAL, so
    // identity checks such as the one in toPrologSB still hold.
    if (functor() == Predicate.FALSE_PRED && length() == 0)
      return Literal.FALSE_LITERAL;
    return this;
  }

}
