/*
 * An AdjListGraph whose make_V_ht returns a StructHt built from -1 and the initial vertex size;
 * the defaults are 200 vertices and 400 edges.
 */
package com.kb.logic.util;

import com.kb.graph.AdjListGraph;

import java.util.Hashtable;

public class AdjListStructG
  extends AdjListGraph
{


  public AdjListStructG() {
    this(200, 400);
  }

  public AdjListStructG(int v_init_size,
                        int e_init_size)
  {
    super(v_init_size, e_init_size);
  }


//// Setup methods //////////////////////////////////////////////////////////////

  protected Hashtable make_V_ht(int v_init_size) {
    return new StructHt(-1, v_init_size);
  }

}// end class AdjListStructG
