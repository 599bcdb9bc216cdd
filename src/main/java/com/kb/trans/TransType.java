/*
 * A type that is also a built-in term, plus the shared constants ANY, ST_TIME, EN_TIME, AID and
 * CTX; ANY pads added argument positions.
 */
package com.kb.trans;

import com.kb.logic.Term;
import com.kb.logic.Type;

public interface TransType extends Type, Term, BuiltIn {

  public static final TransType_Const ANY = new TransType_Const("any");
  public static final TransType_Const ST_TIME = new TransType_Const("st_time");
  public static final TransType_Const EN_TIME = new TransType_Const("en_time");
  public static final TransType_Const AID = new TransType_Const("aid");
  public static final TransType_Const CTX = new TransType_Const("ctx");

}
