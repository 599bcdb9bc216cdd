package com.kb.logic.depgraph;

import com.kb.graph.Edge;
import com.kb.graph.LEdge;
import com.kb.logic.Formula;
import com.kb.logic.LogicError;

/** The edges of the dependency graph are classified as POSitive and NEGative. */
public class DGEdge extends LEdge {
  /**
   * The sign is stored as the LEdge label, and getSign reads it back.
   */
  public static final String POS = "POS";
  public static final String NEG = "NEG";

  /** The formula that this edge is from. */
  private final Formula the_f;

  // --------------- Constructors ----------------------
  public DGEdge(DGVertex s, DGVertex d, Formula f) {
    this(s, d, f, POS);
  }

  public DGEdge(DGVertex s, DGVertex d, Formula f, String sign) {
    super(s, d, sign);
    // Only POS or NEG is accepted, and any other string throws LogicError. A null sign fails on
    // the equals call.
    if (!sign.equals(POS) && !sign.equals(NEG)) {
      throw new LogicError("sign is not DGEdge.POS nor NEG: " + sign);
    }
    the_f = f;
  }

  // -------------- Selectors ----------------
  public final String getSign() {
    return (String) getLabel();
  }

  public final Formula getFormula() {
    return the_f;
  }

  public final boolean isNeg() {
    return getSign().equals(NEG);
  }
  // ----------- Transposing, equality and toString  ---

  public Edge transpose() {
    // Swaps the ends but keeps the same formula instance and sign.
    return new DGEdge((DGVertex) dst(), (DGVertex) src(), getFormula(), getSign());
  }

  // Besides the base equality, the edges must come from the same formula instance.
  @Override
  public boolean equals(Object o) {
    // The formula is compared by reference, so edges from two separate but equal-looking formula
    // instances are unequal.
    return super.equals(o) && (o instanceof DGEdge) && (the_f == ((DGEdge) o).getFormula());
  }

  @Override
  public String toString() {
    String s = super.toString();
    return s + " form: " + getFormula();
  }

  /** This is used when you want the formula to be left out of the equation. */
  public String toStringNoForm() {
    return super.toString();
  }
} // DGEdge
