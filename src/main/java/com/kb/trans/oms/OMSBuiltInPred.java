/*
 * Registers three predicate symbols, oms_dep/7, oms_vmap/3 and ddb_ic_msg/4, in the inherited
 * the_ns map and the_bs collection when the class is initialized. The constants are plain
 * BuiltInPred instances. getPreDefined forwards to the base class.
 */
package com.kb.trans.oms;

import com.kb.trans.BuiltInPred;

/** The OMS BuiltInPred
 */
public class OMSBuiltInPred extends BuiltInPred {

  public static BuiltInPred[] getPreDefined() {
    return BuiltInPred.getPreDefined();
  }

  ///////////////////////////////////////////////////////////////////////////
  // START: Built-in Predicates
  ///////////////////////////////////////////////////////////////////////////

  public static final BuiltInPred DEP7_PRED =
    new BuiltInPred("oms_dep", 7);
  public static final BuiltInPred VMAP_PRED =
    new BuiltInPred("oms_vmap", 3);
  public static final BuiltInPred DDB_IMSG =
    new BuiltInPred("ddb_ic_msg", 4);

  static {
    the_ns.put("oms_dep",DEP7_PRED);
    the_ns.put("oms_vmap",VMAP_PRED);
    the_ns.put("ddb_ic_msg", DDB_IMSG);
    BuiltInPred.the_bs.add(DEP7_PRED);
    BuiltInPred.the_bs.add(VMAP_PRED);
    BuiltInPred.the_bs.add(DDB_IMSG);
  }

  public OMSBuiltInPred(String name, int arity) {
    super(name, arity);
  }

  ///////////////////////////////////////////////////////////////////////////
  // END: Built-in Predicates
  ///////////////////////////////////////////////////////////////////////////
}
