/*
 * A symbol table filled from an OMS. loadFromOMS first installs the fid function. It then installs
 * every type as a Type_Predicate and every predicate not already added as a type. Last it installs
 * every function symbol. Each name comes from a query whose first answer column is the name, and a
 * failed lookup throws an Error. main loads a table from a new OMSAPI and prints it.
 */
package com.kb.trans.oms;

import com.kb.client_server.Answers;
import com.kb.client_server.QueryFailed;
import com.kb.logic.Type_Predicate;
import com.kb.logic.TypedFunction;
import com.kb.logic.TypedPredicate;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.oms.OMSAPI;
import com.kb.oms.OMSRefs;
import com.kb.oms.OMSUtils;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.util.Hashtable;

/**
 * ConstSymbolTable filled from the types, predicates and functions of an OMS.
 */

public class OMSCST extends ConstSymbolTable {

  public static final void main(String[] args) {
    try {
      String namefile = null;

      OMSAPI oms = new OMSAPI();

      OMSCST cst = new OMSCST();
      cst.loadFromOMS(oms);
      System.out.println("The OMSCST:");
      System.out.println(cst.toString());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public OMSCST() {
    super(2000, 2000, 2000);
  }

  public void loadFromOMS(OMSAPI oms) throws QueryFailed {
    // functors:
    //   fids
    replaceFunct(OMSRefs.fidFunc);

    // preds:
    //   types
    //   preds
    //   funs

    // predicates first
    Hashtable named = new Hashtable();
    OMSUtils utils = new OMSUtils(oms);
    // Only protoVar is an output variable, so answer(i,0) is the symbol's name and x is left
    // unreported.
    Variable x = new Variable();
    Variable protoVar = new Variable("X");
    Variable[] fvs = new Variable[] {protoVar};
    Structure query_t = new Structure("type", protoVar, x);
    Answers answers = utils.getAnswers(query_t, fvs);

    int i = 0;
    String name;
    TypedPredicate pred;
    int numAnswers = answers.numAnswers();
    for (; i < numAnswers; i++) {
      name = (String) answers.answer(i,0);
      pred = utils.getPredicate(name);
      if (pred == null) {
        throw new Error("OMSUtils.getPredicate(\""+name+"\") failed");
      }
      // Types are wrapped as Type_Predicate; the named map makes this wrapping win over the later
      // predicate pass.
      replacePred(new Type_Predicate(pred));
      named.put(name, name);
    }

    Structure query_p = new Structure("predicate", protoVar, x);
    answers = utils.getAnswers(query_p, fvs);
    numAnswers = answers.numAnswers();
    i=0;
    for (; i < numAnswers; i++) {
      name = (String) answers.answer(i,0);
      // A name that is both a type and a predicate is skipped here, so it keeps its Type_Predicate
      // entry.
      if (!named.containsKey(name)) {
        pred = utils.getPredicate(name);
        if (pred == null) {
          throw new Error("OMSUtils.getPredicate(\""+name+"\") failed");
        }
        replacePred(pred);
        named.put(name, name);
      }
    }

    // functors second
    TypedFunction funct;
    Structure query_f  = new Structure("funSym", protoVar, x);
    answers = utils.getAnswers(query_f, fvs);
    numAnswers = answers.numAnswers();
    // Function names are not checked against named, so replaceFunct installs every answer.
    for (i=0; i < numAnswers; i++) {
      name = (String) answers.answer(i,0);
      funct = utils.getFunction(name);
      if (funct == null) {
        throw new Error("OMSUtils.getFunction(\""+name+"\") failed");
      }
      replaceFunct(funct);
      named.put(name, name);
    }
  }
}
