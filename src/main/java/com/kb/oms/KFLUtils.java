/*
 * Static helpers that classify parsed KFL entries by their functor and pick apart directive
 * arguments. A functor that is a String starting with ':' marks a directive. dirType maps the
 * known directive names to the int codes below, returning NONE for non-directives and SECOND for
 * any other directive, while primaryType and entryType give coarser views built on the same test.
 * getArgsAndRet and getImpliedArity split a signature at its '->' marker.
 */
package com.kb.oms;

import com.kb.xsb.Structure;

import java.io.Serializable;
import java.util.ArrayList;

public class KFLUtils implements Serializable {
  public final static String CR_DIR = ":Copyright";
  /**
   * NONE and SECOND are negative, so they stay distinct from the directive codes 0 to 11.
   */
  public final static int NONE   = -1;
  public final static int SECOND = -2;
  public final static int TYPE   =  0;
  public final static int PRED   =  1;
  public final static int FUN    =  2;
  public final static int CONST  =  3;
  public final static int SENT   =  4;
  public final static int INST   =  5;
  public final static int SIG    =  6;
  public final static int ARGS   =  7;
  public final static int MODE   =  8;
  public final static int IC     =  9;
  public final static int CTX    = 10;
  public final static int CR     = 11;

  /**
   * Expects a non-empty String; charAt(0) on an empty one throws StringIndexOutOfBoundsException.
   */
  public static final boolean isDir(Object arg) {
    if (! (arg instanceof String)) return false;
    return ((String) arg).charAt(0) == ':';
  }

  public static final boolean isDirEntry(Structure the_sent) {
    return isDir(the_sent.functor());
  }

  public static final boolean isSentEntry(Structure the_sent) {
    return !isDirEntry(the_sent);
  }

  public static final int dirType(Structure the_sent) {
    Object functor = the_sent.functor();
    if ((! (functor instanceof String)) || (((String) functor).charAt(0) != ':'))
      return KFLUtils.NONE;
    if (functor.equals(":Type")) return KFLUtils.TYPE; 
    if (functor.equals(":Pred")) return KFLUtils.PRED; 
    if (functor.equals(":Fun")) return KFLUtils.FUN;
    if (functor.equals(":Const")) return KFLUtils.CONST;
    if (functor.equals(":Sent")) return KFLUtils.SENT;
    if (functor.equals(":Inst")) return KFLUtils.INST;
    if (functor.equals(":Sig")) return KFLUtils.SIG;
    if (functor.equals(":Args")) return KFLUtils.ARGS;
    if (functor.equals(":Mode")) return KFLUtils.MODE;
    if (functor.equals(":IC")) return KFLUtils.IC;
    if (functor.equals(":Ctx")) return KFLUtils.CTX;
    if (functor.equals(":Copyright")) return KFLUtils.CR;
    return KFLUtils.SECOND;
  }

  /**
   * Non-directive entries count as SENT, and only the four declaring directives get their own
   * code; every other directive, :Sent included, gives NONE.
   */
  public static final int primaryType(Structure the_sent) {
    if (isSentEntry(the_sent)) return KFLUtils.SENT;
    Object functor = the_sent.functor();
    if (functor.equals(":Type")) return KFLUtils.TYPE; 
    if (functor.equals(":Pred")) return KFLUtils.PRED; 
    if (functor.equals(":Fun")) return KFLUtils.FUN;
    if (functor.equals(":Const")) return KFLUtils.CONST;
    return KFLUtils.NONE;
  }

  /**
   * dirType returns NONE only for a non-directive, which then maps to SENT; directives keep their
   * dirType code.
   */
  public static final int entryType(Structure the_sent) {
    int dtype = dirType(the_sent);
    if (dtype != NONE) return dtype;
    if (isSentEntry(the_sent)) return KFLUtils.SENT;
    return KFLUtils.NONE;
  }
  
  /**
   * Maps a one-letter mode to its code name; any other value gives null.
   */
  public static final String getModeCode(Object mode) {
    if (mode.equals("a")) return "anyMC";
    if (mode.equals("b")) return "boundMC";
    if (mode.equals("f")) return "freeMC";
    if (mode.equals("g")) return "groundMC";
    if (mode.equals("n")) return "nonBindingMC";
    return null;
  }

  /**
   * '->' must be the second-to-last argument, so exactly one return type follows it. For args (a b
   * -> c), n is 4 and '->' sits at 2, giving {[a, b], c}. Without '->', every argument is an
   * argument type and the return type is null. The error uses line -1.
   */
  public static final Object[] getArgsAndRet(Structure the_sent)
       throws DirFormatException {
    Object ret_type = null;
    ArrayList args = new ArrayList();
    boolean has_ret = false;
    for (int i = 0, n = the_sent.arity(); i < n; i++) {
      Object arg = the_sent.arg(i);
      if (arg.equals("->")) {
        if (i != n - 2)
          throw new DirFormatException("'->' not 2nd to last.", the_sent, -1);
        has_ret = true;
      } else {
        if (has_ret)
          ret_type = arg;
        else
          args.add(arg);
      }
    }
    return new Object[] { args.toArray(), ret_type };
  }

  /**
   * Counts the arguments before '->': (a b -> c) gives 2, and with no '->' it is the full arity.
   */
  public static final int getImpliedArity(Structure the_sent) {
    int result = 0;
    for (int i = 0, n = the_sent.arity(); i < n; i++) {
      if (the_sent.arg(i).equals("->")) return result;
      result++;
    }
    return result;
  }

  /**
   * Strips the colon, so :Inst gives Inst; non-directives give null.
   */
  public static final String getDirPred(Structure dir_sent) {
    Object functor = dir_sent.functor();
    if (! (functor instanceof String)) return null;
    if (((String) functor).charAt(0) != ':') return null;
    return ((String) functor).substring(1);
  }
}
