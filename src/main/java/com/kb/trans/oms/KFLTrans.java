package com.kb.trans.oms;

import com.kb.oms.DirFormatException;
import com.kb.oms.InvalidTargetException;
import com.kb.oms.KFLArityException;
import com.kb.oms.KFLError;
import com.kb.oms.KFLUtils;
import com.kb.oms.NotInOMSException;
import com.kb.oms.OMSAPI;
import com.kb.oms.OMSRefs;
import com.kb.oms.OMSUtils;
import com.kb.xsb.Structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/** Uses the OMS to translate KFL entries into KBL-style structures...
 */
public class KFLTrans implements Serializable {

  /**
   * Shared empty result returned whenever nothing was produced; callers get the same instance each
   * time.
   */
  private final static Structure[] st_arr_0 = new Structure[0];
  
  private final OMSUtils utils;

  private final OMSAPI oms;
  
  // string set
  private final Hashtable the_ps = new Hashtable(100);

  // -1 indicates "haven't seen yet", 0 means an INCOHERENT directive,
  // 1 means a FUNCTOR constituent, 2 means a FUN constituent, 3 means a PRED
  // constituent and 4 means that we're looking at a a "sentence" constituent...
  private int p_type = -1;

  // stores the known (or inferred) number of arguments for the primary
  // predicate in this directive...
  // -100 is the "no arg has been added" sentinel value...
  private int p_arity;

  // the current line number
  private int the_lnr = -1;
  
  /**
   * The primary that later secondary directives target: a String for directive primaries, the
   * Structure itself for a sentence.
   */
  private Object the_pri;

  /**
   * Starts as the base context name; a :Ctx directive changes it and only initialize resets it.
   */
  private Object the_ctx;
  
  private Object the_cr;

  // structure store
  private final ArrayList the_sts = new ArrayList(50);

  // default assignments
  private final ArrayList the_defs = new ArrayList(100);
 
  public KFLTrans(final OMSAPI oms) {
    this.oms = oms;
    utils = new OMSUtils(oms);
    initialize();
  }

  public void initialize() {
    the_pri = null;
    p_type = -1;
    p_arity = -100;
    the_sts.clear();
    the_defs.clear();
    the_cr = null;
    the_ctx = OMSRefs.baseCtx.name();
    the_ps.clear();
    the_lnr = -1;
  }
  
  /** Returns a ctx-mode defaults that SHOULD accompany the
   * structures...
   */
  public Structure[] getDefaults() {
	if (the_defs.isEmpty())
	  return st_arr_0;
	final Structure[] defs = new Structure[the_defs.size()];
	the_defs.toArray(defs);
    return defs;
  }
  
  /** Returns the ctx of the last directive parsed...
   */
  public Object getCtx() {
    return the_ctx;
  }
  
  /** Returns the current copyright object.  May be null. */
  public Object getCopyright() {
	return the_cr;
  }
  
  /** Returns the known (or inferred) arity of the current primary.
   */
  public int getArity() {
    return p_arity;
  }

  /** Returns the current primary directive object parsed
   * by this translator.
   */
  public Object getPrimary() {
    return the_pri;
	}

  /** Returns the type of the current primary.
   */
  public int getPrimaryType() {
    return p_type;
	}
  
  /** Returns true iff the current primary object pointed
   * to is an isolated KIF-style sentence(s).
   */
  public boolean isSentPrimary() {
    return p_type == 4;
	}

  /** Returns true iff the current primary type is one of the
   * non-sentence primary directive types.
   */
  public boolean isDirectivePrimary() {
	return p_type == 0 || p_type == 1 || p_type == 2 || p_type == 3;
	}

  /** Returns an array of KBL-style structures whose meaning is a sub-
    * set of the KFL entry given...
    * Returns an empty array iff the entry produced no structures.
    */
  public Structure[] nextKFL(final Structure st, final int lnr)
  	throws NotInOMSException, DirFormatException, InvalidTargetException, KFLArityException {
	the_lnr = lnr;
    the_sts.clear();
	the_defs.clear();
	  final Object o = st.functor();
	  if (KFLUtils.isDir(o))
	    handle_directive((String) o, st);
	  else
	   handle_sentence(st);
	  // If I didn't hit a target directive, I return an array of size zero...
	  if (the_sts.isEmpty())
	    return st_arr_0;

	  // Do some simple type checking to see if I'm satisfied with the given
	  // arity of structures representing this directive...
	  check_sts();
	  final Structure[] out = new Structure[the_sts.size()];
	  the_sts.toArray(out);
	  return out;
  }

  /** Checks to make sure that arity checks are met... */
  private void check_sts() throws KFLArityException {
    for(int i = 0, s_size = the_sts.size(); i < s_size; i++) {
	Structure st = (Structure) the_sts.get(i);
	// The top structure is passed as parent so an error reports the whole entry even when a nested
	// term fails.
	check_arity(st,st);
      }
    }
  
  private void check_arity(final Structure st, 
			   final Structure parent)  
    	    throws KFLArityException {
	final int asize = st.arity();
	final Object f = st.functor();
	// svar, ivar and qstr structures are exempt, and their arguments are not checked.
	if (f.equals("svar") || f.equals("ivar") ||
	    f.equals("qstr"))
	  return;
	// A structure with a direct svar argument skips its own check, but its nested structures are
	// still checked.
	if (f instanceof String &&
	    !has_svar(st)) {
	  // a known arity of the functor must match the length of this expression...
	  final int prop_arity = utils.getKBPropArity((String) f);
	  // A negative OMS arity means unknown and is not enforced; e.g. known arity 2 on a
	  // three-argument structure throws.
	  if (prop_arity >= 0 && prop_arity != asize) 
	    throw new KFLArityException("Arity of " + f + "/" +
					prop_arity + " is inconsisent " +
					"with the length of the " + 
					"structure " + st,parent,the_lnr);
	}
	for(int i = 0; i < asize; i++) {
	  Object x = st.arg(i);
	  if (x instanceof Structure)
	    check_arity((Structure) x,parent);
	}
	
      }
  
  /**
   * Looks only at direct arguments, not deeper nesting.
   */
  private boolean has_svar(final Structure st) {
    for(int i = 0, asize = st.arity(); i < asize; i++) {
      Object x = st.arg(i);
      if (x instanceof Structure && ((Structure) x).functor().equals("svar"))
	return true;
    }
    return false;
    }
  
  private void gen_defs(final Structure st) {
	// Every generated structure gets an inCtx1 default with the current ctx.
	the_defs.add(new Structure("inCtx1",st,the_ctx));
	if (the_cr != null)
	  the_defs.add(new Structure("copyright",st,the_cr));
  }

  private void handle_sentence(Structure st) {
	// A sentence becomes the primary, so a following :IC can target it.
	the_pri = st;
	p_type = 4;
    the_sts.add(st);
    gen_defs(st);
  }

  private void handle_directive(String type, Structure st) 
  	throws DirFormatException, NotInOMSException, InvalidTargetException {
	// Checked before dirType so every directive is known to have an argument 0.
	if (st.arity() < 1)
	  throw new DirFormatException("All directives need at " +
	    "least one argument.",st,the_lnr);
	final int dir_type = KFLUtils.dirType(st);
	// Codes 0 to 4 are primary kinds and become p_type.
	switch(dir_type) {
	case 0:
	case 1:
	case 2:
	case 3:
	case 4:
	  handle_primary(dir_type,st);
	  return;
	case 5:
	  handle_Inst(st);
	  return;
	case 6:
	  handle_Sig(st);
	  return;
	case 7:
	  handle_Args(st);
	  return;
	case 8:
	  handle_Mode(st);
	  return;
	case 9:
	  handle_IC(st);
	  return;
	case 10:
	  handle_Ctx(st);
	  return;
	case 11:
	  handle_Copyright(st);
	  return;
	default:
	  // Otherwise, the directive must name a known predicate type
	  // or a previously given functor primary...
	  final String dirPred = KFLUtils.getDirPred(st);
	  // Other directives must name an OMS predicate type or an earlier functor primary; only type
	  // 1 primaries are recorded in the_ps.
	  if (dirPred == null || (!utils.isa(dirPred, OMSRefs.predType.name()) &&
	    !the_ps.containsKey(dirPred)))
	    throw new DirFormatException("unrecognized directive",st,the_lnr);
	  handle_secondary(dirPred,st);
	  return;
	}
  }

  private void handle_secondary(String dirP, final Structure st) {
    final int arity = st.arity();
	// The primary is prepended, so n directive arguments yield an (n+1)-ary structure, e.g. P(a,b)
	// on primary q becomes P(q,a,b).
	final Object[] args = new Object[arity + 1];
	int j = 0;
    args[j++] = the_pri;
    for(int i = 0; i < arity; i++)
	  args[j++] = st.arg(i);
    final Structure st2 = new Structure(dirP,args);
    the_sts.add(st2);
    gen_defs(st2);
  }
  
  /** Sets the copyright.  Requires arity=1 and
   * the argument to be a symbol recognized by the current OMS.
   */
  private void handle_Copyright(Structure st) 
	throws DirFormatException, NotInOMSException {
	dir_arity_test(st,1);
	final Object x = st.arg(0);
	// A non-string argument fails with the same NotInOMSException as an unknown symbol.
	if (x instanceof String && utils.recognizedSymbol((String) x)) {
	  the_cr = x;
	  return;
	}
	throw new NotInOMSException("Copyright arg not a constant in OMS",
	                            st,the_lnr);
  }
  
  /** Sets the ctx.  Requires arity=1 and
   * the argument to be a symbol recognized by the current OMS.
   */
  private void handle_Ctx(Structure st) 
	throws DirFormatException, NotInOMSException {
	dir_arity_test(st,1);
	final Object x = st.arg(0);
	if (x instanceof String && utils.recognizedSymbol((String) x)) {
	  the_ctx = x;
	  return;
	}
	throw new NotInOMSException("Ctx arg not a constant in OMS",
	                            st,the_lnr);
  }
  
  private void handle_primary(int type, Structure st) throws DirFormatException {
    dir_arity_test(st,1);
    final Object x = st.arg(0);
    if (!(x instanceof String)) 
      throw new DirFormatException("Expected a KBL-style" +
				   " constant as arg to primary directive.",
				   st,the_lnr);
	the_pri = (String) x;
	p_type = type;
	// Each new primary resets arity to the sentinel so an earlier primary's arity never carries
	// over.
	p_arity = -100;
	// functor and fun primaries take their known arity from the OMS...
	if (p_type == 1) {
      p_arity = utils.getKBPropArity((String) the_pri);
	  // Functor primaries are remembered so later directives named after them are accepted.
	  the_ps.put(the_pri,the_pri);
    } else if (p_type == 2) {
      p_arity = utils.getKBPropArity((String) the_pri);
    }
}
  
  private void handle_Inst(Structure st) throws DirFormatException {
    dir_arity_test(st,1);
	Object x = st.arg(0);
	// Only String types are checked against the OMS; a non-string argument is stated with isa
	// instead of a unary structure.
	if (x instanceof String && !utils.isa((String)x, OMSRefs.type.name()))
	  throw new KFLError("Currently requiring that all :Inst args " +
			     "have a type already in the OMS.",st,the_lnr);
    Structure st1 = null;
    if (x instanceof String) // KBL-style...
      st1 = new Structure((String) x,the_pri);
    else
      st1 = new Structure("isa",the_pri,x);
	// infer the arity of a functor or fun primary from its :Inst type...
	if ((p_type == 1 || 
		 p_type == 2) && p_arity < 0) {
		if (utils.supTC(x,"unaryFunctor"))
			p_arity = 1;
		else if (utils.supTC(x,"binaryFunctor"))
			p_arity = 2;
		else if (utils.supTC(x,"ternaryFunctor"))
			p_arity = 3;
		else if (utils.supTC(x,"quadFunctor"))
			p_arity = 4;
	}
	the_sts.add(st1);
    gen_defs(st1);
  }
  
private void handle_Sig(final Structure st) throws DirFormatException, InvalidTargetException {
  final Object[] args_ret = KFLUtils.getArgsAndRet(st);
  Object[] args = (Object[]) args_ret[0];
  Object ret = args_ret[1];
  // The argument count must agree with any known or inferred arity; the first :Sig, :Args or :Mode
  // on a new primary sets it.
  handle_p_arity(args.length,st);
  Structure st1;
  Object x = null;
  for(int i = 0; i < args.length; i++) {
	x = args[i];
    // Argument positions are 1-based, e.g. the second type yields argType(pri,2,T).
    st1 = new Structure("argType",the_pri,new Integer(i + 1),x); 
  	the_sts.add(st1);
    gen_defs(st1);
  }
  if (ret != null) {
    // The argType structures are already added when this throws; the exception means nextKFL
    // returns nothing for the entry.
    if (p_type != 2) 
      throw new InvalidTargetException("Expected a :Fun target for a " +
		":Args with '->'.",st,the_lnr);
	st1 = new Structure("returnType",the_pri,ret);
    the_sts.add(st1);
    gen_defs(st1);
  }
}

private void handle_Args(final Structure st) throws DirFormatException, InvalidTargetException {
  final Object[] args_ret = KFLUtils.getArgsAndRet(st);
  Object[] args  = (Object[]) args_ret[0];
  Object   ret   = args_ret[1];
  
  // check to ensure that the args and ret are quoted strings...
  for (int i = 0; i < args.length; i++)
	  if (!is_qstr_st(args[i]))
		  throw new DirFormatException("Expected quoted-string args.", st, the_lnr);
  // All quoted-string checks run before arity is checked or any structure is added.
  if (ret != null && !is_qstr_st(ret))
	  throw new DirFormatException("Expected quoted-string args.", st, the_lnr);
  
  handle_p_arity(args.length,st);

  Structure st2 = new Structure("listof",args);
  Structure st1 = new Structure("argNames",the_pri,st2); 
  the_sts.add(st1);
  gen_defs(st1);
  if (ret != null) {
	// argNames has already been added when this throws.
	if (p_type != 2)
	  throw new InvalidTargetException(":Args with a '->' required " +
		"a :Fun target.",st,the_lnr);
    st2 = new Structure("returnName",the_pri,ret);
    the_sts.add(st2);
	gen_defs(st2);
  }
}
  
  private void handle_Mode(Structure st) 
    throws DirFormatException {
    // Each :Mode argument is one mode code, so its arity is the primary's arity.
    this.handle_p_arity(st.arity(),st);
    final int asize = st.arity();
    final Object[] args = new Object[asize];
    for(int i = 0; i < asize; i++) {
      // A null code means unrecognized; the first bad code throws.
      if ((args[i] = KFLUtils.getModeCode(st.arg(i))) == null)
	throw new DirFormatException("Not a recognized KFL " +
	  "mode code: " + st.arg(i),st,the_lnr);
	}
	final Structure st2 = new Structure("listof",args);
	final Structure st1 = new Structure("argMode",the_pri,st2); 
    the_sts.add(st1);
    gen_defs(st1);
  }

private void handle_IC(final Structure st) throws DirFormatException,
		InvalidTargetException {
	// :IC is valid only while the current primary is a sentence entry.
	if (p_type != 4)
		throw new InvalidTargetException("Expected :IC to target a sentence entry.", st, the_lnr);
	dir_arity_test(st, 1);
	Object x = st.arg(0);
	if (!is_qstr_st(x))
		throw new DirFormatException("Expected a qstr/1 arg.", st, the_lnr);
	Structure st1 = new Structure("constraint", the_pri, x);
	the_sts.add(st1);
	gen_defs(st1);
}

private boolean is_qstr_st(Object x) {
return x instanceof Structure && ConvertXSB.isQStrSt((Structure) x);
}
  
  private void handle_p_arity(int arity, Structure st)
  	throws DirFormatException {
  // -100 means no arity yet and the first count sets it; a negative arity from the OMS is not the
  // sentinel, so it fails every comparison.
  if (p_arity == -100)
      p_arity = arity;
  else if (p_arity != arity)
      throw new DirFormatException("Arity inferred from given " +
	  "KFL does not agree  infered/known arity of " + the_pri + 
	  " (" + p_arity + ")",st,the_lnr);
  }
  
  private void dir_arity_test(Structure st, int target) 
  		throws DirFormatException {
	if (st.arity() != target)
	  throw new DirFormatException("Arity should have been " + target,st,the_lnr);
  	}

	
}
