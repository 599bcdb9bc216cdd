/*
 * Scans KFL entries one at a time, collecting the types, constants, predicates and functions they
 * newly declare, along with each declaration's :Inst arguments and, for predicates and functions,
 * its :Sig types. It also notes symbols that neither the knowledge base nor the scan itself
 * recognizes. nextKFL is called for each entry in input order and routes it by directive kind. A
 * primary directive makes its symbol the current subject, and the :Inst and :Sig directives that
 * follow append to that subject through cur_ivec and cur_sig, which point at the very lists stored
 * in the tables. When the next primary directive arrives, the previous subject is checked for its
 * required directives; initialize resets everything for a new scan, and the get methods turn the
 * tables into arrays afterward.
 */
package com.kb.oms;

import com.kb.xsb.List;
import com.kb.xsb.Structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class KFLScans implements Serializable {
  private final OMSAPI oms;

  /**
   * Type name to its ArrayList of :Inst arguments; the_cs below has the same shape for constants.
   */
  private final Hashtable the_ts  = new Hashtable(500);
  private final Hashtable the_cs  = new Hashtable(500);

  /**
   * Predicate name to a two-element Object[] of {inst list, sig list}; the_fs holds functions the
   * same way.
   */
  private final Hashtable the_ps = new Hashtable(500);
  private final Hashtable the_fs = new Hashtable(500);

  /**
   * Unrecognized symbol to the Integer line it was seen on; recognized_sym counts a symbol already
   * here as recognized, so the first line is kept.
   */
  private final Hashtable the_us = new Hashtable();

  /**
   * Point into the table entry of the current subject, or are null when there is none, and then
   * :Inst and :Sig directives are dropped; cur_sig stays null for types and constants.
   */
  private ArrayList cur_ivec;
  private ArrayList cur_sig;
  /**
   * True only once a primary directive has recorded a new entry, and test_prim checks the subject
   * only then; cur_ptype and cur_plnr give that subject's kind and declaration line for error
   * reports.
   */
  private boolean new_psubj = false;
  private String cur_psubj = "";
  private int cur_ptype = -1;
  private int cur_plnr = -1;
  /**
   * Line of the entry being processed, stamped on unrecognized symbols and errors.
   */
  private int the_lnr = -1;

  private final OMSUtils utils;

  public KFLScans(OMSAPI oms) {
    this.oms = oms;
    utils = new OMSUtils(oms);
  }
  
  public void initialize() {
    the_ts.clear();
    the_ps.clear();
    the_fs.clear();
    the_cs.clear();
    the_us.clear();
    cur_ivec = null;
    cur_sig = null;
    new_psubj = false;
    cur_psubj = "";
    // cur_ptype and cur_plnr are not reset; with new_psubj false, test_prim never reads them.
    the_lnr = -1;
  }

  public Object[][] getNewTypes() {
    return to_array_1(the_ts);
  }

  public Object[][] getNewConsts() {
    return to_array_1(the_cs);
  }

  public Object[][] getNewPreds() {
    return to_array_2(the_ps);
  }

  public Object[][] getNewFuns() {
    return to_array_2(the_fs);
  }

  /**
   * Each row is {symbol, Integer line}; row order follows Hashtable enumeration and is not
   * defined.
   */
  public Object[][] getUnrecSyms() {
    Object[][] result = new Object[the_us.size()][];
    int i = 0;
    for (Enumeration e = the_us.keys(); e.hasMoreElements();) {
      Object key = e.nextElement();
      Object value = (Object) the_us.get(key);
      result[i++] = new Object[] { key, value };
    }
    return result;
  }

  /**
   * Must be called in input order, since :Inst and :Sig apply to whichever primary directive came
   * last. Entries whose functor is not a String, and plain sentences (dirType NONE), are ignored
   * here.
   */
  public void nextKFL(Structure the_sent, int the_lnr)
       throws DirFormatException,
              MissingDirException,
              KFLReservedException {
    this.the_lnr = the_lnr;
    if (! (the_sent.functor() instanceof String))
      return;
    switch(KFLUtils.dirType(the_sent)) {
      // An unlisted directive only has its name and arguments checked for unrecognized symbols.
      case KFLUtils.SECOND: test_for_unrec(the_sent); return;
      case KFLUtils.TYPE: handle_prim(KFLUtils.TYPE, the_sent); return;
      case KFLUtils.PRED: handle_prim(KFLUtils.PRED, the_sent); return;
      case KFLUtils.CONST: handle_prim(KFLUtils.CONST, the_sent); return;
      case KFLUtils.FUN: handle_prim(KFLUtils.FUN, the_sent); return;
      // :Sent is scanned for symbols and then only closes out the previous subject's check; it
      // leaves the current subject in place.
      case KFLUtils.SENT:
        test_for_unrec(the_sent);
        handle_prim(KFLUtils.SENT, the_sent); return;
      case KFLUtils.INST:
        // The argument is scanned before the subject check, so symbols in an :Inst are reported
        // even when no declaration is open.
        tfu_aux(the_sent.arg(0));
        if (cur_ivec == null) return;
        if (the_sent.arity() != 1)
          throw new DirFormatException
            ("Expected only one arg to an :Inst.", the_sent, this.the_lnr);
        cur_ivec.add(the_sent.arg(0));
        return;
      case KFLUtils.SIG:
        handle_sig(the_sent);
        return;
      case KFLUtils.NONE:
      default:
    }
  }

  /**
   * A directive's own name after the colon is checked, except for :rem, :omsRem and :name, which
   * return before their arguments are scanned at all. Any other functor is scanned like an
   * argument.
   */
  private void test_for_unrec(Structure the_sent) {
    Object functor = the_sent.functor();
    if (KFLUtils.isDir(functor)) {
      String tr = ((String) functor).substring(1);
      if (tr.equals("rem") || tr.equals("omsRem") || tr.equals("name"))
        return;
      if (! recognized_sym(tr))
        the_us.put(tr, new Integer(the_lnr));
    } else
      tfu_aux(functor);
    // A schema has only its first argument scanned and an axiom none; every other entry has all of
    // its arguments scanned.
    if (functor.equals("schema"))
      tfu_aux(the_sent.arg(0));
    else if (functor.equals("axiom"))
      return;
    else {
      for (int i = 0, n = the_sent.arity(); i < n; i++)
        tfu_aux(the_sent.arg(i));
    }
  }

  /**
   * Walks a term depth first, checking the functor and arguments of every Structure and the car
   * and cdr of every List, and records each atom that recognized_sym rejects with the current
   * line. Structures headed by qstr, ivar, svar or ',' (the variable-and-type pair built by
   * KflReader.processVarSpec) are skipped whole, so nothing inside them is reported.
   */
  private void tfu_aux(Object arg) {
    if (arg instanceof Structure) {
      Structure arg_struct = (Structure) arg;
      Object functor = arg_struct.functor();
      if (functor.equals("qstr") ||
          functor.equals("ivar") ||
          functor.equals("svar") ||
          functor.equals(","))
        return;
      tfu_aux(functor);
      for (int i = 0, n = arg_struct.arity(); i < n; i++)
        tfu_aux(arg_struct.arg(i));
    } else if (arg instanceof List) {
      List l = (List) arg;
      tfu_aux(l.car);
      // A null cdr at the end of a list is not a String, so recognized_sym accepts it.
      tfu_aux(l.cdr);
    } else if (! recognized_sym(arg))
      the_us.put(arg, new Integer(the_lnr));
  }

  /**
   * Non-String atoms such as numbers count as recognized, as do => and <=, anything declared or
   * already reported in this scan, and anything utils.recognizedSymbol accepts; the local tables
   * are checked before the knowledge base is asked.
   */
  private boolean recognized_sym(Object sym) {
    if (! (sym instanceof String))
      return true;
    if (sym.equals("=>") || sym.equals("<="))
      return true;
    if (the_ts.containsKey(sym) ||
        the_ps.containsKey(sym) ||
        the_fs.containsKey(sym) ||
        the_cs.containsKey(sym) ||
        the_us.containsKey(sym))
      return true;
    return utils.recognizedSymbol((String) sym);
  }

  private void handle_prim(int ptype, Structure the_sent)
       throws DirFormatException,
              MissingDirException,
              KFLReservedException {
    // Runs first, so the previous subject is checked against its required directives before the
    // state below is replaced.
    test_prim();
    if (ptype == KFLUtils.SENT)
      return;
    if (the_sent.arity() != 1)
      throw new DirFormatException
        ("Expected only one arg to primary directive.", the_sent, this.the_lnr);
    Object arg1 = the_sent.arg(0);
    if (! (arg1 instanceof String))
      throw new DirFormatException
        ("Expected a KBL-style constant as arg to primary directive.", the_sent, this.the_lnr);
    // Cleared before the checks below, so when the symbol is reserved, already declared in this
    // scan or already known, later :Inst and :Sig directives find no subject and are dropped.
    this.cur_ivec = null;
    this.cur_sig = null;
    String tr1 = (String) arg1;
    this.cur_psubj = tr1;
    this.cur_ptype = ptype;
    this.cur_plnr = the_lnr;
    this.new_psubj = false;
    switch (ptype) {
      case KFLUtils.PRED:
        if (utils.reservedSymbol(tr1))
          throw new KFLReservedException
            (":Pred declares a reserved symbol: " + tr1, the_sent, this.the_lnr);
        // A predicate is skipped when already declared here, or when utils.isa places it under
        // OMSRefs.predType and bs_sym does not hold; otherwise a fresh {inst, sig} entry becomes
        // the subject.
        if ((the_ps.containsKey(tr1)) || (!bs_sym(tr1) && utils.isa(tr1, OMSRefs.predType.name()))) return;
        set_vecs_2(the_ps, tr1); return;
      case KFLUtils.FUN:
        if (utils.reservedSymbol(tr1))
          throw new KFLReservedException
            (":Fun declares a reserved symbol: " + tr1, the_sent, this.the_lnr);
        // listof is never recorded as a function.
        if (tr1.equals("listof") || (the_fs.containsKey(tr1)) || (!bs_sym(tr1) && utils.isa(tr1, OMSRefs.funType.name())))
          return;
        set_vecs_2(the_fs, tr1); return;
      case KFLUtils.TYPE:
        if (utils.reservedSymbol(tr1))
          throw new KFLReservedException
            (":Type declares a reserved symbol: " + tr1, the_sent, this.the_lnr);
        if ((the_ts.containsKey(tr1)) || (!bs_sym(tr1) && utils.isa(tr1, OMSRefs.type.name()))) return;
        set_vecs_1(the_ts, tr1); return;
      case KFLUtils.CONST:
        if (utils.reservedSymbol(tr1))
          throw new KFLReservedException
            (":Const declares a reserved symbol: " + tr1, the_sent, this.the_lnr);
        // A constant is skipped when utils.recognizedSymbol already accepts it, unless bs_sym
        // holds.
        if ((the_cs.containsKey(tr1)) || (!bs_sym(tr1) && utils.recognizedSymbol(tr1))) return;
        set_vecs_1(the_cs, tr1); return;
    }
    throw new Error("unrec type indicator: " + ptype);
  }

  /**
   * Nothing is checked when no new subject is open or its name is empty, and constants need no
   * further directive. Every failing check throws, so the result is always true.
   */
  private boolean test_prim() throws MissingDirException {
    if (! this.new_psubj) return true;
    if (this.cur_psubj.equals("")) return true;
    if (this.cur_ptype == KFLUtils.PRED) return test_pred_prim();
    if (this.cur_ptype == KFLUtils.FUN) return test_fun_prim();
    if (this.cur_ptype == KFLUtils.TYPE) return test_type_prim();
    return true;
  }
    
  /**
   * A predicate needs at least one :Sig element and one :Inst argument; the error carries the
   * subject name and the line of its declaration, not the current line.
   */
  private boolean test_pred_prim() throws MissingDirException {
    if ((this.cur_sig == null) || this.cur_sig.isEmpty())
      throw new MissingDirException
           ("Missing a :Sig directive on :Pred declaration",
	    this.cur_psubj, this.cur_plnr);
    if ((this.cur_ivec == null) || this.cur_ivec.isEmpty())
      throw new MissingDirException
           ("Missing an :Inst directive on :Pred declaration",
	    this.cur_psubj, this.cur_plnr);
    return true;
  }
    
  private boolean test_fun_prim() throws MissingDirException {
    if ((this.cur_sig == null) || this.cur_sig.isEmpty())
      throw new MissingDirException
           ("Missing a :Sig directive on :Fun declaration",
	    this.cur_psubj, this.cur_plnr);
    if ((this.cur_ivec == null) || this.cur_ivec.isEmpty())
      throw new MissingDirException
           ("Missing an :Inst directive on :Fun declaration",
	    this.cur_psubj, this.cur_plnr);
    return true;
  }
    
  /**
   * A type needs only an :Inst.
   */
  private boolean test_type_prim() throws MissingDirException {
    if ((this.cur_ivec == null) || this.cur_ivec.isEmpty())
      throw new MissingDirException
           ("Missing an :Inst directive on :Type declaration",
	    this.cur_psubj, this.cur_plnr);
    return true;
  }
    
  /**
   * Asks the knowledge base whether bs_sym(pname) holds; a true answer lets an already-known
   * symbol be declared again.
   */
  private boolean bs_sym(String pname) {
    return utils.isTrue(new Structure("bs_sym", pname));
  }

  /**
   * cur_ivec is the very list stored in the table, so later :Inst arguments land in the table
   * entry directly.
   */
  private void set_vecs_1(Hashtable ht, String key) {
    this.new_psubj = true;
    this.cur_ivec = (ArrayList) ht.get(key);
    if (this.cur_ivec == null)
      ht.put(key, this.cur_ivec = new ArrayList());
  }

  /**
   * Both lists are shared with the stored pair (element 0 inst, element 1 sig), so :Inst and :Sig
   * add straight into the table.
   */
  private void set_vecs_2(Hashtable ht, String key) {
    this.new_psubj = true;
    Object[] vecs = (Object []) ht.get(key);
    if (vecs != null) {
      this.cur_ivec = (ArrayList) vecs[0];
      this.cur_sig = (ArrayList) vecs[1];
    } else {
      this.cur_ivec = new ArrayList();
      this.cur_sig = new ArrayList();
      ht.put(key, new Object[] { this.cur_ivec, this.cur_sig });
    }
  }

  /**
   * Dropped when no predicate or function is current. Argument types go in before the return type,
   * each scanned for unrecognized symbols; for (:Sig person number -> boolean), cur_sig gains
   * person, number, boolean. A second :Sig appends to the same list.
   */
  private void handle_sig(Structure the_sent) throws DirFormatException {
    if (this.cur_sig == null) return;
    if (the_sent.arity() < 1)
      throw new DirFormatException
        ("Expected arguments to :Sig directive.", the_sent, the_lnr);
    Object[] prs = KFLUtils.getArgsAndRet(the_sent);
    Object[] arg_ts = (Object[]) prs[0];
    Object ret_type = prs[1];
    for (int i = 0; i < arg_ts.length; i++) {
      tfu_aux(arg_ts[i]);
      this.cur_sig.add(arg_ts[i]);
    }
    if (ret_type != null) {
      tfu_aux(ret_type);
      this.cur_sig.add(ret_type);
    }
  }

  /**
   * Rows are {name, inst array}.
   */
  private Object[][] to_array_1(Hashtable ht) {
    Object[][] result = new Object[ht.size()][];
    int i = 0;
    for (Enumeration e = ht.keys(); e.hasMoreElements();) {
      Object key = e.nextElement();
      Object[] ivecarr = ((ArrayList) ht.get(key)).toArray();
      result[i++] = new Object[] { key, ivecarr };
    }
    return result;
  }

  /**
   * Rows are {name, sig array, inst array}, the reverse of the stored pair's order.
   */
  private Object[][] to_array_2(Hashtable ht) {
    Object[][] result = new Object[ht.size()][];
    int i = 0;
    for (Enumeration e = ht.keys(); e.hasMoreElements();) {
      Object key = e.nextElement();
      Object[] vecs = (Object []) ht.get(key);
      Object[] ivecarr = ((ArrayList) vecs[0]).toArray();
      Object[] sigarr = ((ArrayList) vecs[1]).toArray();
      result[i++] = new Object[] { key, sigarr, ivecarr };
    }
    return result;
  }
}
