/*
 * Creates one shared BuiltInPred constant per built-in name/arity pair when the class loads, then
 * gives many of them argument modes. It registers them in two static collections: the_bs, an
 * ordered list that getPreDefined copies out, and the_ns, a name-keyed table that readResolve
 * consults. On deserialization, readResolve swaps an incoming predicate for the matching shared
 * constant so that reference comparisons still hit it. Static initializers run in textual order:
 * the constants are built first, then the mode block runs, then the_ns and the_bs are created and
 * filled.
 */
package com.kb.trans;

import com.kb.logic.Predicate;
import com.kb.logic.util.Mode;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Hashtable;

public class BuiltInPred extends TransPred implements BuiltIn {

  /**
   * Names are not unique across these constants: kbperm, kbchoose and tInter each appear with more
   * than one arity, and readResolve tells those apart by arity instead of through the_ns.
   */
  final public static BuiltInPred MCL_PRED = 
    new BuiltInPred("kbmcl",1);
  final public static BuiltInPred KBP4_PRED = 
    new BuiltInPred("kbperm",4);
  final public static BuiltInPred KBP6_PRED = 
    new BuiltInPred("kbperm",6);
  final public static BuiltInPred KBC2_PRED = 
    new BuiltInPred("kbchoose",2);
  final public static BuiltInPred KBC3_PRED = 
    new BuiltInPred("kbchoose",3);
  final public static BuiltInPred KBCD_PRED = 
    new BuiltInPred("kbchoose_dup",3);
  final public static BuiltInPred VAR_PRED = 
    new BuiltInPred("var",1);
  final public static BuiltInPred GND_PRED = 
    new BuiltInPred("ground",1);
  final public static BuiltInPred ITE_PRED = 
    new BuiltInPred("ite",3);
  final public static BuiltInPred NONVAR_PRED = 
    new BuiltInPred("nonvar",1);
  final public static BuiltInPred SD_PRED = 
    new BuiltInPred("structDepth",2);
  final public static BuiltInPred TAM_PRED = 
    new BuiltInPred("tAtMost",2);
  final public static BuiltInPred TCONT2_PRED = 
    new BuiltInPred("tCont2",4);
  final public static BuiltInPred TCONT_PRED = 
    new BuiltInPred("tContains",4);
  final public static BuiltInPred TDIFF_PRED = 
    new BuiltInPred("tDiff",4);
  final public static BuiltInPred TIN_PRED = 
    new BuiltInPred("tiName",3);
  final public static BuiltInPred TIS_PRED = 
    new BuiltInPred("tis",4);

  /**
   * The four tInter variants differ only by arity, and none is put in the_ns, so readResolve picks
   * among them with its own switch.
   */
  final public static BuiltInPred TINTER_3 = 
    new BuiltInPred("tInter",3);
  final public static BuiltInPred TINTER_6 = 
    new BuiltInPred("tInter",6);
  final public static BuiltInPred TINTER_8 = 
    new BuiltInPred("tInter",8);
  final public static BuiltInPred TINTER_10 = 
    new BuiltInPred("tInter",10);

  final public static BuiltInPred TMEM_PRED =
    new BuiltInPred("tMember",3);
  final public static BuiltInPred TABLE_PRED = 
    new BuiltInPred("table",1);
  final public static BuiltInPred DYN_PRED = 
    new BuiltInPred("dynamic",1);
  final public static BuiltInPred UNIFY_PRED = 
    new BuiltInPred("=", 2);
  final public static BuiltInPred NEG_UNIFY_PRED =
    new BuiltInPred("\\=",2);
  final public static BuiltInPred FAIL_PRED = 
    new BuiltInPred("fail", 0);
  final public static BuiltInPred FALSE_PRED = 
    new BuiltInPred("false", 0);
  final public static BuiltInPred TRUE_PRED = 
    new BuiltInPred("true", 0);
  final public static BuiltInPred CUT_PRED = 
    new BuiltInPred("!", 0);
  final public static BuiltInPred EQSYM_PRED =
    new BuiltInPred("==", 2);
  final public static BuiltInPred DIFFSYM_PRED =
    new BuiltInPred("\\==", 2);
  final public static BuiltInPred TBEF_PRED =
    new BuiltInPred("tBefore",2);
  final public static BuiltInPred LCHK_PRED =
    new BuiltInPred("is_list", 1);
  final public static BuiltInPred FINDALL_PRED =
    new BuiltInPred("findall",3);
  final public static BuiltInPred BAGOF_PRED =
    new BuiltInPred("bagof",3);
  final public static BuiltInPred SETOF_PRED =
    new BuiltInPred("setof",3);
  final public static BuiltInPred TSET_PRED =
    new BuiltInPred("tsetof",3);
  final public static BuiltInPred XSET_PRED =
    new BuiltInPred("xsetof",3);
  final public static BuiltInPred TBAG_PRED =
    new BuiltInPred("tbagof",3);
  final public static BuiltInPred TFIND_PRED =
    new BuiltInPred("tfindall",3);
  final public static BuiltInPred KBPROP_PRED =
    new BuiltInPred("kbprop",2);
  final public static BuiltInPred KBARG_PRED =
    new BuiltInPred("kbarg",3);
  final public static BuiltInPred KBRET_PRED =
    new BuiltInPred("kbret",2);
  final public static BuiltInPred THEN_PRED =
    new BuiltInPred("->",2);
  final public static BuiltInPred OR_PRED =
    new BuiltInPred(";",2);
  final public static BuiltInPred AND_PRED =
    new BuiltInPred(",",2);

  final public static BuiltInPred NOT_PRED =
    new BuiltInPred("not",1); 
    
  final static public BuiltInPred DISJ_PRED = 
    new BuiltInPred("or",2);
  final static public BuiltInPred CONJ_PRED = 
    new BuiltInPred("and",2);

  final static public BuiltInPred RIDSG_PRED = 
    new BuiltInPred("_kb_rid",1);

  static {
    // Mode letters are passed as given, one per argument, so each Mode's length matches its
    // predicate's arity: four letters for kbperm/4 and six for kbperm/6.
    KBP4_PRED.setMode(new Mode("b","b","a","a"));
    KBP6_PRED.setMode(new Mode("b","b","b","a","a","a"));

    KBCD_PRED.setMode(new Mode("n","n","a"));
    KBC3_PRED.setMode(new Mode("n","n","a"));
    KBC2_PRED.setMode(new Mode("g","a"));

    SD_PRED.setMode(Mode.BF);
    TAM_PRED.setMode(Mode.GG);
    TCONT2_PRED.setMode(new Mode("g","g","a","a"));
    TCONT_PRED.setMode(new Mode("g","g","g","g"));
    TDIFF_PRED.setMode(new Mode("g","g","g","f"));
    TIN_PRED.setMode(new Mode("g","f","f"));
    TIS_PRED.setMode(new Mode("n","n","n","f"));
    TINTER_3.setMode(new Mode("g","f","f"));
    // Arities 6, 8 and 10 pass their letters as an Object[]; in each, every position but the last
    // two is "g".
    TINTER_6.setMode(new Mode(new Object[]{"g","g","g","g","f","f"}));
    TINTER_8.setMode(new Mode(new Object[]{"g","g","g","g","g","g","f","f"}));
    TINTER_10.setMode(new Mode(new Object[]{"g","g","g","g","g","g","g","g","f","f"}));

    TMEM_PRED.setMode(new Mode("a","a","g"));
    EQSYM_PRED.setMode(Mode.GG);
    DIFFSYM_PRED.setMode(Mode.GG);
    TBEF_PRED.setMode(Mode.GG);
    // allGround(1) builds the mode for the one argument of is_list.
    LCHK_PRED.setMode(Mode.allGround(1));
    FINDALL_PRED.setMode(new Mode("n","n","f"));
    BAGOF_PRED.setMode(new Mode("n","n","f"));
    SETOF_PRED.setMode(new Mode("n","n","f"));
    TFIND_PRED.setMode(new Mode("n","n","f"));
    TBAG_PRED.setMode(new Mode("n","n","f"));
    TSET_PRED.setMode(new Mode("n","n","f"));
    XSET_PRED.setMode(new Mode("n","n","f"));
  } // static{}

  /**
   * Copies the_bs into a new array in registration order, so a caller may reorder or overwrite the
   * array without changing the list; the elements are still the shared constants.
   */
  public static BuiltInPred[] getPreDefined() {
    BuiltInPred[] res = new BuiltInPred[the_bs.size()];
    the_bs.toArray(res);
    return res;
  }

  public BuiltInPred(String name, int arity) {
    super(name, arity);
  }

  // maps deserialized predicates back onto the predefined instances
  protected Object readResolve() throws ObjectStreamException {
    String name = name();

    // tInter is resolved by arity alone: a deserialized tInter/6 returns TINTER_6, and any arity
    // other than 3, 6, 8 or 10 throws TransError.
    if(name.equals("tInter")) {
      int arity = arity();
      switch(arity) {
      case 3:
        return TINTER_3;
      case 6:
        return TINTER_6;
      case 8:
        return TINTER_8;
      case 10:
        return TINTER_10;
      default:
	throw new TransError("unrec tInter pred: "+
			    descString());
      }
    } // if tInter

    // The lookup uses the name only and ignores arity, so a deserialized "not" of any arity comes
    // back as NOT_PRED.
    Predicate pred = (Predicate)the_ns.get(name);
    if(pred != null) {
      return pred;
    }

    int arity = arity();

    // kbchoose and kbperm are absent from the_ns, so they reach these branches: kbchoose/3 returns
    // KBC3_PRED, while kbchoose/5 throws TransError.
    if(name.equals("kbchoose")) {
      if(arity == 2) {
        return KBC2_PRED;
      } else if(arity == 3) {
        return KBC3_PRED;
      }
      throw new TransError("unrec kbchoose pred: "+
			   descString());

    } else if(name.equals("kbperm")) {
      if(arity == 4) {
        return KBP4_PRED;
      } else if(arity == 6) {
        return KBP6_PRED;
      }
      throw new TransError("unrec kbperm pred: "+
			   descString());

    } 

    // Names found nowhere above, for example "true", "false" or "\\=", which are not keys of
    // the_ns, keep the deserialized instance itself instead of the shared constant.
    return this;

  } // readResolve()

  /**
   * Returns a fresh BuiltInPred with the given name and arity; it is not looked up in or added to
   * the_ns or the_bs.
   */
  protected TransPred new_tp(String n, int a) {
    return new BuiltInPred(n,a);
  }

  /**
   * Raw table from name to predicate, with one entry per key; a second put under the same key, as
   * with "not", just replaces the value.
   */
  final protected static Hashtable the_ns = new Hashtable(100);
  /**
   * Ordered list of constants whose contents getPreDefined returns; it is created only after every
   * constant above exists, so the constructor cannot add to it.
   */
  final protected static ArrayList the_bs = new ArrayList(100);
  static {
    // The order of these adds is the order getPreDefined reports.
    the_bs.add(MCL_PRED);
    the_bs.add(KBP4_PRED);
    the_bs.add(KBP6_PRED);
    the_bs.add(KBC2_PRED);
    the_bs.add(KBC3_PRED);
    the_bs.add(KBCD_PRED);
    the_bs.add(VAR_PRED);
    the_bs.add(GND_PRED);
    the_bs.add(ITE_PRED);
    the_bs.add(NONVAR_PRED);
    the_bs.add(SD_PRED);
    the_bs.add(TAM_PRED);
    the_bs.add(TCONT2_PRED);
    the_bs.add(TCONT_PRED);
    the_bs.add(TDIFF_PRED);
    the_bs.add(TIN_PRED);
    the_bs.add(TIS_PRED);
    the_bs.add(TINTER_3);
    the_bs.add(TINTER_6);
    the_bs.add(TINTER_8);
    the_bs.add(TINTER_10);
    the_bs.add(TMEM_PRED);
    the_bs.add(TABLE_PRED);
    the_bs.add(DYN_PRED);
    the_bs.add(UNIFY_PRED);
    the_bs.add(NEG_UNIFY_PRED);
    the_bs.add(FAIL_PRED);
    the_bs.add(FALSE_PRED);
    the_bs.add(TRUE_PRED);
    the_bs.add(CUT_PRED);
    the_bs.add(EQSYM_PRED);
    the_bs.add(DIFFSYM_PRED);
    the_bs.add(TBEF_PRED);
    the_bs.add(FINDALL_PRED);
    the_bs.add(LCHK_PRED);
    the_bs.add(BAGOF_PRED);
    the_bs.add(SETOF_PRED);
    the_bs.add(TSET_PRED);
    the_bs.add(TBAG_PRED);
    the_bs.add(TFIND_PRED);
    the_bs.add(KBPROP_PRED);
    the_bs.add(KBARG_PRED);
    the_bs.add(KBRET_PRED);
    the_bs.add(THEN_PRED);
    the_bs.add(OR_PRED);
    the_bs.add(DISJ_PRED);
    the_bs.add(CONJ_PRED);
    the_bs.add(RIDSG_PRED);
    the_bs.add(XSET_PRED);
    the_bs.add(NOT_PRED);

    // Keys are the exact name strings given to the constructors, so a renamed constant must be
    // re-keyed here for readResolve to find it.
    the_ns.put("_kb_rid", RIDSG_PRED);
    the_ns.put("kbmcl", MCL_PRED);
    the_ns.put("fail", FAIL_PRED);
    the_ns.put("structDepth", SD_PRED);
    the_ns.put("==", EQSYM_PRED);
    the_ns.put("\\==", DIFFSYM_PRED);
    the_ns.put("var", VAR_PRED);
    the_ns.put("ground", GND_PRED);
    the_ns.put("ite", ITE_PRED);
    the_ns.put("nonvar", NONVAR_PRED);
    the_ns.put("!", CUT_PRED);
    the_ns.put("tAtMost", TAM_PRED);
    the_ns.put("tCont2", TCONT2_PRED);
    the_ns.put("tContains", TCONT_PRED);
    the_ns.put("tDiff", TDIFF_PRED);
    the_ns.put("tiName", TIN_PRED);
    the_ns.put("tis", TIS_PRED);
    the_ns.put("tMember", TMEM_PRED);
    the_ns.put("table", TABLE_PRED);
    the_ns.put("dynamic", DYN_PRED);
    the_ns.put("=", UNIFY_PRED);
    the_ns.put("tBefore", TBEF_PRED);
    the_ns.put("is_list", LCHK_PRED);
    the_ns.put("findall", FINDALL_PRED);
    the_ns.put("bagof", BAGOF_PRED);
    the_ns.put("setof", SETOF_PRED);
    the_ns.put(";", OR_PRED);
    the_ns.put("tfindall", TFIND_PRED);
    the_ns.put("->", THEN_PRED); // if then
    the_ns.put("tbagof", TBAG_PRED);
    the_ns.put("tsetof", TSET_PRED);
    the_ns.put("kbprop", KBPROP_PRED);
    the_ns.put("kbarg", KBARG_PRED);
    the_ns.put("kbret", KBRET_PRED);
    the_ns.put("or", DISJ_PRED);
    the_ns.put("and", CONJ_PRED);
    the_ns.put(",", AND_PRED);
    the_ns.put("kbchoose_dup", KBCD_PRED);
    the_ns.put("not", NOT_PRED);
    the_ns.put("not", NOT_PRED);
    the_ns.put("xsetof", XSET_PRED);

  } // static

} // class BuiltInPred
