/*
 * Exercises unification with substitutions, the switchable equality modes and cloning of terms,
 * using p/2 literals built from f/1 and the constants a and b.
 */
package com.kb.logic;

import com.kb.logic.util.StructHt;

import org.junit.Test;
import static org.junit.Assert.*;

public class StructTest {

  private static final Predicate P = new Predicate("p", 2);
  private static final Function F = new Function("f", 1);
  private static final Constant A = new Constant("a");
  private static final Constant B = new Constant("b");

  @Test
  public void unifyThenApplySubstitution() {
    Variable x = new Variable("X"), y = new Variable("Y"), z = new Variable("Z");
    Literal l1 = new Literal(P, x, new FunctionTerm(F, y));
    Subst s = new Subst();
    // This binds X to a and Y to Z; binding Z to b next makes Y resolve through Z, so applying s
    // gives p(a,f(b)).
    assertTrue(l1.unify(new Literal(P, A, new FunctionTerm(F, z)), s));
    assertTrue(z.unify(B, s));                       // Y -> Z -> b
    l1.applySubst(s);
    assertEquals("p(a,f(b))", l1.toString());
    // Once substituted, l1 is ground, so it clashes with b, fails on a wrong arity and fails
    // against a non-literal.
    assertFalse(l1.unify(new Literal(P, B, new FunctionTerm(F, B)), new Subst()));
    assertFalse(l1.unify(new Literal(P, new Term[]{A}), new Subst()));
    assertFalse(l1.unify(A, new Subst()));
  }

  @Test
  public void equalityModes() {
    Literal l1 = new Literal(P, new Variable("X"), A);
    Literal l2 = new Literal(P, new Variable("X"), A);
    assertEquals(l1, l2);
    assertEquals(l1.hashCode(), l2.hashCode());
    assertFalse(l1.equals(new Literal(P, new Variable("X"), A).makeNeg()));
    assertFalse(l1.equals(new FunctionTerm(P, new Variable("X"), A)));

    StructHt ht = new StructHt();
    ht.put(l1, "one");
    // useStrict returns the previous mode, which finally restores; in strict mode two separate X
    // variables no longer match.
    int old = Struct.useStrict();
    try {
      assertFalse(l1.equals(l2));
      assertTrue(l1.contentEquals(l2));
      // The table was filled under the default mode and still finds l2.
      assertEquals("one", ht.get(l2));               // the table keeps its own setting
      assertEquals(Variable.STRICT, Variable.getEqualitySetting());
    } finally {
      Struct.setEqualitySetting(old);
    }

    Literal l3 = new Literal(P, new Variable("Y"), A);
    assertFalse(l1.equals(l3));
    ((Variable)l1.argAt(1)).setCanonicalName("V0");
    ((Variable)l3.argAt(1)).setCanonicalName("V0");
    // Canonical mode compares canonical names, so X and Y both named V0 match.
    old = Struct.useCanonical();
    try {
      assertEquals(l1, l3);
      assertEquals(l1.hashCode(), l3.hashCode());
    } finally {
      Struct.setEqualitySetting(old);
    }
  }

  @Test
  public void deepCloneAndFreshVariables() {
    Variable x = new Variable("X");
    Literal l = new Literal(P, x, new FunctionTerm(F, x));
    Literal c = (Literal)l.deepClone();
    // cloneVars gives the clone its own variables, one per distinct variable, so renaming them
    // leaves l untouched.
    c.cloneVars();
    assertEquals(l, c);
    Variable cx = (Variable)c.argAt(1);
    assertNotSame(x, cx);
    assertSame(cx, ((Struct)c.argAt(2)).argAt(1));   // one clone per variable
    cx.rename("W");
    assertEquals("p(W,f(W))", c.toString());
    assertEquals("p(X,f(X))", l.toString());
    assertEquals("X1", l.newVar("X").name());
  }
}
