/*
 * A named constant symbol with a fixed arity and a binding mode. Equality, ordering and the
 * printed descriptor all combine name and arity, so p/1 and p/2 are different predicates. An arity
 * of -100 marks a variable-arity predicate, which is treated as one argument wide when its default
 * mode and its generic literal are built.
 */
package com.kb.logic;

import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.Mode;
import com.kb.logic.util.VarList;

import java.io.ObjectStreamException;

public class Predicate extends ConstSymbol implements Functor{

public static final Predicate FALSE_PRED = new Predicate("false", 0);

  public static boolean DESC_STRING = false;
  private int the_arity;
  private Mode the_mode;

  public Predicate(String p_name,int arity){
    super(p_name);
    the_arity = arity;
    // A mode needs a concrete width, so -100 falls back to a one-wide all-any mode.
    the_mode = Mode.allAny((arity != -100 ? arity : 1));
  }

  public int arity(){return the_arity;}

  public boolean equals(Object o){
    if (this == o) return true;
    if (!(o instanceof Predicate)) return false;
    Predicate p = (Predicate) o;
    return hasName(p.name()) && p.arity() == the_arity;
  }
  public String descString(){
    return new StringBuffer(25).append(super.toString()).append('/').append(the_arity).toString();
  }
  

  public String toString() {
    return (DESC_STRING ? descString() : super.toString());
  }

  /** returns the attached binding pattern.
  */
  public Mode getMode(){return the_mode;}
  /** sets the mode and returns a pointer to the old mode.
   */
  public Mode setMode(Mode mode){
    // The new mode must fit this predicate's arity; otherwise a LogicError is thrown and the
    // current mode stays in place.
    if (!mode.matchingArity(this)) 
      throw new LogicError("invalid binding pattern: "+mode);
    Mode temp = the_mode;
    the_mode = mode;
    return temp;
  }
  public int replaceCS(ConstSymbol cs1, ConstSymbol cs2){
    // The count covers replacements in the symbol itself plus those inside its mode.
    return super.replaceCS(cs1, cs2) + the_mode.replaceCS(cs1, cs2);
  }

  public Literal genLit(VarList l){
    int size = (the_arity != -100 ? the_arity : 1);
    Variable vnames[] = MiscLogic.newVars(size, "V", l);
    return new Literal(this, vnames);
  }

  /** ensure that the FALSE_PRED is returned for a FALSE_LIT*/
  protected Object readResolve() throws ObjectStreamException {
    // Deserializing false/0 would otherwise create a second object; returning FALSE_PRED keeps a
    // single instance for it.
    if (the_arity == 0 && hasName("false")) return FALSE_PRED;
    else return this;
  }

  /** sorts predicates by arity if their names are the same */
  public int compareTo(Object o){
    // Name order decides first; only on a tie against another functor does arity break it, so p/1
    // sorts before p/2.
    int i = super.compareTo(o);
    if (i == 0 && (o instanceof Functor)){
      int i2 = ((Functor)o).arity();
      if (this.the_arity == i2) return 0;
      return(the_arity < i2 ? -1 : 1);
    }
    return i;
  }




  
}
