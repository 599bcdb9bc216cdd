package com.kb.logic;

/**
 * A named constant symbol with an arity; arity 0 is a plain constant and VAR_ARITY means any
 * count.
 */
public class Function 
  extends ConstSymbol
	implements Functor
{
  /** 
   *  holds the number of arguments for the Function.  0 implies a constant.
   */
  private int the_arity;
  /** the_arity is Functor.VAR_ARITY if arity is unknown in advance. */

  private static boolean relax_var_arity = false;

  /** 
   *  constructor 
   */
  public Function(String name, int arity) {
    super(name);
    the_arity = arity;
  }

  /** return arity of the Function. (0 for a simple constant) */
  public int arity() {
    return the_arity;
  }

  /** override the default equality test. */
  public boolean equals(Object o) {
    int a2;
    if (this == o)
      return true;
    if (!(o instanceof Function))
      return false;
    Function f2 = (Function)o;
    if (!hasName(f2.name()))
      return false;
    if ((a2 = f2.arity()) == the_arity)
      return true;
    // Same names with different arities are equal only when relaxation is on and one side is
    // VAR_ARITY. For example f/2 equals f with VAR_ARITY only after setVarArityEquals(true).
    return relax_var_arity && (the_arity == VAR_ARITY || a2 == Functor.VAR_ARITY);
  }
  
  /** return a description string to uniquely identify the Function */
  public String descString() {
    // Produces "name/arity", such as "f/2"; a var-arity Function shows -100.
    return new StringBuffer(25).
      append(toString()).
      append('/').
      append(the_arity).
      toString();      
  }

  /** set the globals which determine whether var arity should relax equality. */
  public static boolean setVarArityEquals(boolean set) {
    // Static, so it affects equality for every Function; the previous setting is returned.
    boolean tmp = relax_var_arity;
    relax_var_arity = set;
    return tmp;
  }

  /** override the default comparison method, takes arity into account. */
  public int compareTo(Object o) {
    // The ordering from the superclass decides first. Arity only breaks ties, and only against
    // another Functor.
    int tmp = super.compareTo(o);
    if (tmp != 0)
      return tmp;

    if (o instanceof Functor) {
      int other_arity = ((Functor)o).arity();
      if (the_arity == other_arity)
        return 0;
      return (the_arity < other_arity) ? -1 : 1;
    }
    return tmp;
  }
  
}
