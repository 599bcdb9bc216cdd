package com.kb.logic.util;

import com.kb.graph.AdjListLGraph;

import java.util.Hashtable;

/**
 * Default labeled graph implementation using an adjacency list representation.
 **/

public class AdjListStructLG
  extends AdjListLGraph
{


  public AdjListStructLG() {
    this(200, 400);
  }

  public AdjListStructLG(int v_init_size,
                         int e_init_size)
  {
    super(v_init_size, e_init_size);
  }


//// Setup methods //////////////////////////////////////////////////////////////

  protected Hashtable make_V_ht(int v_init_size) {
    return new StructHt(-1, v_init_size);
  }

}// end class AdjListStructLG
