package com.kb.trans.oms;

import com.kb.client_server.QueryFailed;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Term;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.Mode;
import com.kb.logic.util.PredEnum;
import com.kb.oms.OMSAPI;
import com.kb.oms.OMSUtils;
import com.kb.trans.EDBPred;
import com.kb.trans.ModeCondLit;
import com.kb.trans.util.CostTable;
import com.kb.util.Enum;
import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.util.Hashtable;

/*
 * A read-only table of query cost info, answered by queries to an OMS.
 */

public class OMSCostTable implements CostTable {

  private final OMSAPI oms;
  private final OMSUtils utils;
  private final Variable X = new Variable("X");
  private final Variable Y = new Variable("Y");
  private final Variable Z = new Variable("Z");
  private final Variable[] fv_X = new Variable[]{X};
  private final Structure size_q = new Structure("kb_cnt_preds",X);
  private final Structure pred_q = new Structure("kb_preds",X);
  /**
   * Sent as the second argument of every oms_pred_cost query.
   */
  private final Integer maxD = new Integer(3);

  private final Hashtable c_ht = new Hashtable();
  private boolean caching = false;
  /**
   * Sentinel for "no known cost". entries() tests it with ==, which works only because get_cost
   * returns this same instance, cached or not. An equal Double built elsewhere would not match.
   */
  private static final Double noneD = new Double(-100.0);

  public OMSCostTable(OMSAPI oms) {
    this.oms = oms;
    this.utils = new OMSUtils(oms);
  }

  ///////////////////////////////////////////////
  // start: CostTable interface implementation //
  ///////////////////////////////////////////////

  /** Does nothing.
   */
  public void initialize() {
  }

  /** Return the number of Predicates in the table.
   */
  public int size() {
    try {
      // The first answer must be an Integer. A null answer or a failed query becomes an Error.
      Object obj = utils.getFirst(size_q, fv_X);
      if (obj == null) {
        throw new Error("Got null from query: "+size_q);
      }
      return ((Integer) obj).intValue();
    }
    catch (QueryFailed qf) {
      qf.printStackTrace();
      throw new Error("Caught QueryFailed: "+qf);
    }
  }

  /** Generate the keys of this table.
   * @return a PredEnum of all the Preds in the table.
   */
  public PredEnum keys() {
    try {
      //////
      // get each answer a Structure '/'(name, arity)
      // convert each into a Predicate
      //////
      List a_list = utils.getList(pred_q, fv_X);
      if (a_list == null) {
        throw new Error("Got null from query: "+pred_q);
      }
      // Compared by identity with the shared empty list. No preds throws rather than giving an
      // empty enum.
      if (a_list == OMSUtils.EMPTY_LIST) {
        throw new Error("No preds from query: "+pred_q);
      }
      Object[] objs = a_list.toArray();
      Predicate[] preds = new Predicate[objs.length];
      Structure str;
      String name;
      int arity;
      for (int i=0; i < objs.length; i++) {
        str = (Structure) objs[i];
        name = (String) str.arg(0);
        // For example '/'(p, 2) gives Predicate p with arity 2.
        arity = ((Integer) str.arg(1)).intValue();
        preds[i] = new Predicate(name,arity);
      }
      return new PredEnum(preds);
    }
    catch (QueryFailed qf) {
      qf.printStackTrace();
      throw new Error("Caught QueryFailed: "+qf);
    }
  }

  /** Check for a Predicate key.
   * @return true if there is an entry for the Predicate -- at least.
   */
  public boolean contains(Predicate pred) {
    String pred_name = pred.name();
    Integer arity = new Integer(pred.arity());

    // Asks kbprop('/'(name, arity), X); true if the predicate has any property at all.
    Structure result = new Structure("kbprop", new Structure("/",
                                          pred_name, arity), X);

    return utils.isTrue(result);
  }

  /** Get the maximum cost of the combination of the Pred and its Mode.
   * @param pred the Pred entry.
   * @param md the Mode entry.
   * @return -100.0 if no such entry.
   */
  public double getMaxCost(Predicate pred, Mode md) {
    try {
      // The mode is ignored, and the cost is looked up by name only. Predicates sharing a name but
      // differing in arity get the same cost.
      Double cost = get_cost(pred.name());
      if (cost == null) return -100.0;
      return cost.doubleValue();
    }
    catch (QueryFailed qf) {
      qf.printStackTrace();
      throw new Error("Caught QueryFailed: "+qf);
    }
  }

  /** Get cost info worth showing to a client.
   * @param pred the Pred entry.
   * @param md the Mode entry for the Pred.
   * @return the number of facts of an EDBPred, -100.0 if there is none.
   */
  public double getChances(Predicate pred, Mode md) {
    // Only EDBPreds have fact counts; other predicates always give -100.0.
    if (!(pred instanceof EDBPred)) return -100.0;
    Structure result = new Structure("oms_num_facts",pred.name(),X);
    try {
      Object ans = utils.getFirst(result,fv_X);
      if (ans == null) return -100.0;
      return to_double(ans);
    }
    catch (QueryFailed qf) {
      qf.printStackTrace();
      throw new Error("Caught QueryFailed: "+qf);
    }
  }

  /** Get an Enum of the cost entries of the Pred in the table.
   * @return an Enum where each element is an Object[] {m, c}, where m is a
   * ModeCondLit and c is a Double cost,
   * null if there is none matching the Pred in the table.
   */
  public Enum entries(Predicate pred) {
    try {
      Double d = get_cost(pred.name());
      // The null test never fires here; get_cost returns noneD, not null, when no cost is known.
      if (d == null || d == noneD) return null;

      // every argument is given mode "any"
      int arty = pred.arity();
      // One entry per predicate: a fresh variable for each argument, all in mode "any". For arity
      // 2 that means two variables and modes any,any.
      Term[] fvs = MiscLogic.newVars(arty);
      Literal lit = new Literal(pred, fvs);
      ModeCondLit mcl = new ModeCondLit(lit, Mode.allAny(arty));

      Object[][] res = new Object[1][];
      res[0] = new Object[]{mcl, d};
      return new Enum(res);
    }
    catch (QueryFailed qf) {
      qf.printStackTrace();
      throw new Error("Caught QueryFailed: "+qf);
    }
  }

  /////////////////////////////////////////////////
  // end: CostTable interface implementation     //
  /////////////////////////////////////////////////

  public boolean setCaching(boolean use_cache) {
    boolean prev = caching;
    caching = use_cache;
    // Turning caching off empties the cache, so turning it back on starts with no stored costs.
    // Returns the previous setting.
    if (!caching) clearCache();
    return prev;
  }

  public boolean isCaching() {
    return caching;
  }

  /** Clear the cache.
   */
  public void clearCache() {
    c_ht.clear();
  }

  public String toString() {
    // Sends a size query, a keys query and one cost query per predicate. Throws Error if the OMS
    // has no preds. The 15 chars per predicate only sizes the buffer.
    StringBuffer sb = new StringBuffer(size()*15);
    sb.append('{');
    PredEnum pe = keys();
    Predicate pred;
    while (pe.more()) {
      pred = pe.nextPred();
      sb.append(pred.descString()).append(" => ").append('[');
      Enum mcls = entries(pred);
      if (mcls != null) {
        while (mcls.more()) {
          //<mode,cost>*
          Object[] mcl = (Object[]) mcls.nextElement();
          sb.append('<').append(((ModeCondLit)mcl[0]).modesString())
            .append(',').append(mcl[1]).append('>');
          if (mcls.more()) sb.append(',');
        }
      }
      sb.append(']');
      if (pe.more()) sb.append(";\n");
    }
    sb.append('}');
    return sb.toString();
  }

  // the table is read-only: changes are ignored
  public void add(Predicate pred, ModeCondLit mcl, Double cost) {
    return;
  }
  public void clear() {
    return;
  }

  ////////////////////////////////////////////////////
  //                                                //
  // NOT-YET implemented CostTable methods: THROW   //
  //                                                //
  ////////////////////////////////////////////////////

  public boolean contains(Predicate p, Mode m) {
    throw new Error("not implemented");
  }

  public boolean containsSubsuming(Predicate p, Mode m) {
    throw new Error("not implemented");
  }

  public Object[][] getSubsuming(Predicate p, Mode m) {
    throw new Error("not implemented");
  }

  public void setChances(Predicate p, Mode m, double chances) {
    throw new Error("not implemented");
  }

  // suck out a double
  private double to_double(Object obj) {
    // Integer and Float answers are widened to double; any other type throws.
    if (obj instanceof Double) return ((Double) obj).doubleValue();
    else if (obj instanceof Integer) return ((Integer) obj).intValue();
    else if (obj instanceof Float) return ((Float) obj).floatValue();
    else throw new Error("unrec obj type for getting a double: "+obj);
  }
  private Double to_Double(Object obj) {
    if (obj instanceof Double) return (Double) obj;
    else if (obj instanceof Integer) return new Double(((Integer) obj).intValue());
    else if (obj instanceof Float) return new Double(((Float) obj).floatValue());
    else throw new Error("unrec obj type for getting a Double: "+obj);
  }

  private Double get_cost(String pred_name) throws QueryFailed {
    //
    // return noneD when no cost is known
    //
    if (caching) {
      // A hit skips the query. Because noneD is cached too, unknown costs are also answered from
      // the cache.
      Object obj = c_ht.get(pred_name);
      if (obj != null) return (Double) obj;
    }

    // The cost is the first answer for X of oms_pred_cost(name, 3, X).
    Structure result = new Structure("oms_pred_cost", pred_name, maxD, X);
    Object cost_obj = utils.getFirst(result, fv_X);
    Double ret = OMSCostTable.noneD;
    if (cost_obj != null) ret = to_Double(cost_obj);
    // Stored even when it is noneD, so unknown predicates are not asked again until the cache is
    // cleared.
    if (caching) c_ht.put(pred_name, ret);
    return ret;
  }
}
