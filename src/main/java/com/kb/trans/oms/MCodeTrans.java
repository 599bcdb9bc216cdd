/*
 * Turns an array of MCode structures into OMSCNF objects, one for each scls/3 entry. toCNF clears
 * the previous result, stores the input and calls build_cnfs. build_cnfs finds each scls and
 * collects the cltl/5 entries whose first argument equals the scls's second argument. build_cnf
 * turns each of those cltl entries into a literal. The fid/1 term made from the first scls's first
 * argument is shared by every OMSCNF built in that call. All state lives in fields that each toCNF
 * call overwrites, and any failure throws an Error that prints the whole input.
 */
package com.kb.trans.oms;

import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Literal;
import com.kb.logic.Term;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.logic.util.LitList;
import com.kb.oms.OMSCNF;
import com.kb.util.ArrayUtils;
import com.kb.xsb.List;
import com.kb.xsb.Structure;

import java.io.Serializable;
import java.util.ArrayList;

/** Translates MCode structures (scls/3 and cltl/5 entries) into OMSCNFs.
 */

public class MCodeTrans implements Serializable {

  private final ConstSymbolTable the_cst;
  private final ConvertXSB cxsb;
  private final Function fid_fun;
  private final Function cid_fun;

  /**
   * Results of the current toCNF call, in the order the scls entries appear; initialize clears it.
   */
  private final ArrayList cnfs = new ArrayList();
  private Structure[] the_mc;
  /**
   * Null until the first scls of the current call is seen; it is then reused for every later scls.
   */
  private FunctionTerm fidterm;

  /**
   * Fails with an Error unless the table already defines fid/1 and cid/1, because every CNF needs
   * both wrappers.
   */
  public MCodeTrans(ConstSymbolTable the_cst) {
    if (the_cst == null) {
      throw new Error("requires a ConstSymbolTable");
    }
    this.the_cst = the_cst;
    this.fid_fun = (Function) the_cst.getFunct("fid", 1);
    if (fid_fun == null) {
      throw new Error("cst needs to have a fid/1 entry.");
    }
    this.cid_fun = (Function) the_cst.getFunct("cid", 1);
    if (cid_fun == null) {
      throw new Error("cst needs to have a cid/1 entry.");
    }
    this.cxsb = new ConvertXSB(this.the_cst);
  }

  /**
   * Returns null for null or empty input. For example, [scls(a,b,_), cltl(b,p,[x],pos,_),
   * cltl(b,q,[],neg,_)] yields one OMSCNF with literals p(x) and not q(), fid(a) and cid(b).
   */
  public OMSCNF[] toCNF(Structure[] the_mc) {
    if (the_mc == null || the_mc.length == 0) return null;

    // Clearing before the new input is stored drops both the CNFs and the fid term left over from
    // an earlier call.
    initialize();
    this.the_mc = the_mc;

    build_cnfs();
    OMSCNF[] omscnfs = new OMSCNF[cnfs.size()];
    cnfs.toArray(omscnfs);
    return omscnfs;
  }

  private void build_cnfs() {
    for (int i=0; i < the_mc.length; i++) {
      if (is_scls(the_mc[i])) {
        if (fidterm == null) {
          set_fid(the_mc[i]);
        }
        // collect the cltl entries belonging to this scls
        Object fidarg = the_mc[i].arg(1);
        // get_cltl scans the whole array, so a cltl may come before or after its scls; matching
        // uses equals on the first argument.
        Structure[] cltls = get_cltl(fidarg);
        OMSCNF omscnf = build_cnf(fidarg, cltls);
        cnfs.add(omscnf);
      }
    }
  }

  private OMSCNF build_cnf(Object fidarg, Structure[] cltls) {
    // The scls's second argument becomes the cid/1 term that identifies this CNF.
    Term cid_ft = cxsb.toTerm(fidarg);
    if (cid_ft == null) {
      th_err("failed to gen Term from "+fidarg);
    }

    cid_ft = new FunctionTerm(cid_fun, cid_ft);

    LitList consq = new LitList();
    for (int i=0; i < cltls.length; i++) {
      // arg 1 is the functor, arg 2 the argument list, arg 3 the sign
      Object term = cltls[i].arg(1);
      Object[] targs = get_args(cltls[i].arg(2));
      Structure str = new Structure(term, targs);
      // Only the exact string "neg" negates the literal; any other sign leaves it positive.
      String abs_sign = (String) cltls[i].arg(3);

      Literal lit = cxsb.genLiteral(str);
      if (abs_sign.equals("neg")) {
        lit.makeNeg();
      }
      consq.addLiteral(lit);
    }

    OMSCNF oc = new OMSCNF(consq, fidterm, (FunctionTerm) cid_ft);
    oc.standardizeVars();
    return oc;
  }

  /**
   * Keeps array order and returns an empty array when nothing matches, giving a CNF with no
   * literals.
   */
  private Structure[] get_cltl(Object cid) {
    ArrayList als = new ArrayList();
    for (int i=0; i < the_mc.length; i++) {
      if (is_cltl(the_mc[i], cid)) {
        als.add(the_mc[i]);
      }
    }
    Structure[] ss = new Structure[als.size()];
    als.toArray(ss);
    return ss;
  }

  private boolean is_scls(Structure s) {
    return s.functor().equals("scls") && s.arity() == 3;
  }

  private boolean is_cltl(Structure s, Object cid) {
    return (s.functor().equals("cltl") && s.arity() == 5 && s.arg(0).equals(cid));
  }

  private void set_fid(Structure s) {
    Object cid = s.arg(0);
    Term ft = cxsb.toTerm(cid);
    if (ft == null) {
      th_err("Unable to generate Term from "+cid);
    }
    ft = new FunctionTerm(fid_fun, ft);
    this.fidterm = (FunctionTerm) ft;
  }

  /**
   * A List gives its elements, a Structure gives its functor followed by its arguments (f(x,y)
   * becomes [f,x,y]), and the atom "[]" gives no arguments; anything else throws.
   */
  private Object[] get_args(Object a) {
    // list or symbol
    if (a instanceof List) {
      return ((List) a).toArray();
    }
    if (a instanceof Structure) {
      // a KIF list (x y ...), as MCodeReader reads it
      Structure s = (Structure) a;
      Object[] args = new Object[s.arity()+1];
      args[0] = s.functor();
      for (int i=0; i < s.arity(); i++) {
        args[i+1] = s.arg(i);
      }
      return args;
    }
    if (!a.equals("[]")) {
      th_err("unrec arg: "+a);
    }
    return new Object[0];
  }

  protected void initialize() {
    cnfs.clear();
    fidterm = null;
  }

  /**
   * Always throws, so callers never continue past a failed conversion.
   */
  private void th_err(String msg) {
    throw new Error(msg+": "+ArrayUtils.toString(the_mc));
  }
}
