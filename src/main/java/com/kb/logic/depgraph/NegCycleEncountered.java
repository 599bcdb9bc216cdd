/*
 * An unchecked exception that carries a cycle's edges out of a graph traversal.
 */
package com.kb.logic.depgraph;

public class NegCycleEncountered extends RuntimeException {

  protected DGEdge[] cycle;

  public NegCycleEncountered(DGEdge[] th_cycle) { this.cycle = th_cycle; }

  public DGEdge[] getCycle() { return cycle; }
}
