/*
 * Translates OMS predicates into translated predicates and, when built with the direction flag
 * false, maps translated predicates back to OMS predicates by name. The map type picks which
 * translated form is produced: the implementation version itself, only versions carrying an AID,
 * temporal or context position, an EDB predicate built from the underlying predicate, or an EN
 * predicate. Results are computed through OMSUtils on each get call rather than stored. reverse
 * builds a new map over the same OMS with the opposite direction, and the Map update methods throw
 * TransError.
 */
package com.kb.trans.oms;

import com.kb.logic.Predicate;
import com.kb.logic.TypedPredicate;
import com.kb.oms.OMSAPI;
import com.kb.oms.OMSUtils;
import com.kb.trans.BuiltInPred;
import com.kb.trans.ConjPred;
import com.kb.trans.DisjPred;
import com.kb.trans.EDBPred;
import com.kb.trans.ENPred;
import com.kb.trans.ICPred;
import com.kb.trans.NegPred;
import com.kb.trans.TransError;
import com.kb.trans.TransPred;
import com.kb.trans.TransType;
import com.kb.trans.util.TransMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Maps OMS predicates to their translated versions, or back when reversed.
 */
public class OMSPredMap implements TransMap, Cloneable {
 
  /**
   * Map type codes are negative values, and only those listed in validMapType are accepted by the
   * constructor.
   */
  public static final int IMPL_VER = -100;
  
  public static final int TEMPORAL = -101;

  public static final int CONTEXT = -102;

  public static final int EDB_VER = -103;

  public static final int EN_VER = -104;

  public static final int AID_VER = -105;

  private final OMSAPI oms;
  private final OMSUtils utils;
  private final int map_type;
  /**
   * True maps OMS predicates to translated ones; false maps translated predicates back to OMS.
   */
  private final boolean o2t_dir;

  /**
   * Defaults to the OMS-to-translated direction with the implementation-version map type.
   */
  public OMSPredMap(OMSAPI oms) {
    this(oms, true, IMPL_VER);
  }

  public OMSPredMap(OMSAPI ts, boolean o2t_dir, int map_type) {
    oms = ts;
    utils = new OMSUtils(ts);
    this.o2t_dir = o2t_dir;
    this.map_type = map_type;
    // Validation follows field assignment, so an invalid type throws TransError before the new
    // object can be used.
    if (!validMapType(map_type))
      throw new TransError("invalid mapping type: " + map_type);
  }

  public boolean validMapType(int mt) {
    switch (mt) {
      case IMPL_VER:
      case TEMPORAL:
      case EDB_VER:
      case EN_VER:
      case AID_VER:
      case CONTEXT:
        return true;
      default:
        return false;
    }
  }

  /**
   * Returns null for anything that is not a Predicate, and in the reverse direction for anything
   * that is not a TransPred; the built-in false predicate maps to the OMS false predicate.
   */
  public Object get(Object pred) {
    if (!(pred instanceof Predicate))
      return null;
    if (o2t_dir)
      // oms to trans
      return build_exp_ver((Predicate) pred);
    else {
      // trans to oms
      if (!(pred instanceof TransPred))
        return null;
      if (pred == BuiltInPred.FALSE_PRED)
        return Predicate.FALSE_PRED;
      return get_oms_pred((TransPred) pred);
    }
  }

  private TransPred build_exp_ver(Predicate op) {
    // The OMS false predicate has no translated form and yields null, and predicates that are
    // already translated are checked by handle_tp instead of being looked up.
    if (op == Predicate.FALSE_PRED)
      return null;
    if (op instanceof TransPred)
      return handle_tp((TransPred) op);
    // EN_VER needs no implementation version: a predicate that isa intensionalPred yields null,
    // and any other predicate named p becomes ENPred _kben_p.
    if (map_type == EN_VER) {
      String pn = op.name();
      if (!utils.isa(pn, "intensionalPred"))
        return new ENPred("_kben_" + pn);
      else
        return null;
    }

    // Every other map type starts from the implementation version and throws TransError if there
    // is none.
    TransPred vers = utils.getImplVers(op);
    if (vers == null)
      throw new TransError("No impl vers for: " + op);
    switch (map_type) {
      case IMPL_VER:
        return vers;
      case AID_VER:
        // These types filter the version by a tagged position; getPos returns -1 when the tag is
        // absent, which gives null here.
        return (vers.getPos("AID") != -1 ? vers : null);
      case EDB_VER: {
        // The EDB version is rebuilt from the underlying predicate and keeps a start-time position
        // only if the implementation version had one; intensional underlying predicates get none.
        TypedPredicate upreds = (TypedPredicate) vers.getUnderlying();
        String pname = upreds.name();
        if (utils.isa(pname, "intensionalPred"))
          return null;
        return edb_pred(upreds, vers.getPos("t st") != -1);
      }
      case TEMPORAL:
        return (vers.getPos("t st") != -1 ? vers : null);
      case CONTEXT:
        return (vers.getPos("CTX") != -1 ? vers : null);
      default:
        throw new TransError("unrec type of map: " + map_type);
    }
  }

  /**
   * An already-translated predicate is returned unchanged when it already has the form the map
   * type asks for; otherwise only compound predicates go on to add_sec, and any other kind yields
   * null.
   */
  private TransPred handle_tp(TransPred op) {
    switch (map_type) {
      case IMPL_VER:
      // IMPL_VER and AID_VER both accept any predicate tagged with AID.
      case AID_VER:
          if (op.getPos("AID") != -1)
            return op;
          break;
      case TEMPORAL:
          if (op.getPos("t st") != -1)
            return op;
          break;
      case CONTEXT:
          if (op.getPos("CTX") != -1)
            return op;
          break;
      case EDB_VER:
          if (op instanceof EDBPred)
            return op;
          break;
      case EN_VER:
          if (op instanceof ENPred)
            return op;
          break;
      default:
          break;
    }
    // compound predicates get the temporal and context positions added
    if (!(op instanceof ICPred) && !(op instanceof ConjPred)
        && !(op instanceof DisjPred) && !(op instanceof NegPred))
      return null;
    return add_sec(op);
  }

  public static final EDBPred makeEDBPred(Predicate norm_pred,
      boolean is_temporal) {
    return (EDBPred) edb_pred(norm_pred, is_temporal);
  }

  /**
   * Appends one AID position, then a start-time position if temporal, after the original
   * arguments. Example: arity 2 and temporal gives AID at 3, t st at 4 and an EDBPred of arity 4
   * named name_EDB; non-temporal gives arity 3.
   */
  private static TransPred edb_pred(Predicate norm_pred, boolean is_temporal) {
    int cur = norm_pred.arity();
    int aid_pos = ++cur;
    int t_st_pos = is_temporal ? ++cur : -1;
    EDBPred edb = new EDBPred(norm_pred.name() + "_EDB", cur, norm_pred);
    edb.setTag("AID", aid_pos);
    edb.setType(TransType.AID, aid_pos);
    if (is_temporal) {
      edb.setTag("t st", t_st_pos);
      edb.setType(TransType.ST_TIME, t_st_pos);
    }
    return edb;
  }

  /**
   * Strips the suffix or prefix added by edb_pred or the EN_VER branch, then looks the OMS
   * predicate up by name: p_EDB loses four characters to give p, and _kben_p loses six to give p.
   */
  private Object get_oms_pred(TransPred op) {
    Object res = null;
    String ps;
    if (op instanceof EDBPred) {
      String pname = op.name();
      ps = pname.substring(0, pname.length() - 4); // drop _EDB
    } else if (op instanceof ENPred) {
      String pname = op.name();
      ps = pname.substring(6); // drop _kben_
    } else
      ps = op.name();
    return utils.getPredicate(ps);
  }

  /**
   * The EDB, EN and AID map types get no added positions, and a predicate already tagged t st is
   * returned as it is.
   */
  private TransPred add_sec(TransPred op) {
    if (map_type == EDB_VER || map_type == EN_VER || map_type == AID_VER)
      return null;
    // new positions are appended after the existing arguments
    int cur = op.arity();
    if (op.getPos("t st") != -1)
      return op;
    // Three positions are appended in the order start time, end time, context. Example: arity 2
    // expands to arity 5 with t st at 3, t en at 4 and CTX at 5.
    int t_st_pos = ++cur;
    int t_en_pos = ++cur;
    int ctx_pos = ++cur;
    TransPred ret = op.tpExpand(cur);
    ret.setTag("t st", t_st_pos);
    ret.setTag("t en", t_en_pos);
    ret.setType(TransType.ST_TIME, t_st_pos);
    ret.setType(TransType.EN_TIME, t_en_pos);
    ret.setTag("CTX", ctx_pos);
    ret.setType(TransType.CTX, ctx_pos);
    return ret;
  }

  /**
   * Shares the OMS handle and the map type, so reversing twice gives a map with the original
   * direction.
   */
  public TransMap reverse() {
    return new OMSPredMap(oms, !o2t_dir, map_type);
  }

  // ********************************************************************
  // ********************************************************************
  // TransMap signatures
  // ********************************************************************
  // ********************************************************************

  public boolean containsKey(Object arg0) {
    throw new TransError("Not implemented yet.");
  }

  public boolean containsValue(Object arg0) {
    throw new TransError("Not implemented yet.");
  }

  public Set keySet() {
    throw new TransError("Not implemented yet.");
  }

  public Set entrySet() {
    throw new TransError("Not implemented yet.");
  }

  public boolean isEmpty() {
    return false;
  }

  public int size() {
    throw new TransError("Not implemented yet.");
  }

  public Collection values() {
    throw new TransError("Not implemented yet.");
  }

  public com.kb.util.Enum keyEnum() {
    throw new TransError("Not implemented yet.");
  }

  public Object keyFor(Object arg0) {
    throw new TransError("Not implemented yet.");
  }

  //
  // Unsupported methods
  //

  public Object put(Object arg0, Object arg1) {
    throw new TransError("not allowed");
  }

  public void putAll(Map arg0) {
    throw new TransError("not allowed");
  }

  public Object remove(Object arg0) {
    throw new TransError("not allowed");
  }

  public void clear() {
    throw new TransError("not allowed");
  }

}
