/*
 * Holds public static final names and prebuilt logic objects that several classes share, so that
 * they all use the same spellings. The strings name types, predicates and tags for synthesized
 * terms, and the Function, TypeConstant, Predicate and Constant fields below are built once during
 * class initialization, many of them from those strings. The class has no instance state and no
 * methods and is only read through its static fields. Where an object is built from a string field
 * instead of a repeated literal, changing the string changes both.
 */
package com.kb.oms;

import com.kb.logic.Constant;
import com.kb.logic.Function;
import com.kb.logic.Predicate;
import com.kb.logic.TypeConstant;
import com.kb.trans.BuiltInPred;

import java.io.Serializable;

/**
 * References for other classes built on oms.
 * These could be defined locally in the class, but
 * keep here since they're shared by others.
 */

public class OMSRefs
  implements Serializable {
  public static final String          omsConfigTermName = "omsConfigTerm";
  public static final String          omsConfigPredName = "omsConfigPred";
  public static final String          poeName= "poExtension";
  public static final String        idbTypeStr= "intensionalPred";
  public static final String        edbTypeStr= "extensionalPred";
  public static final String      sdpTypeName = "systemDefinedPred";
  public static final String      isaName = "isa";
  public static final String      isa1Name = "isa1";
  /**
   * inCtxPred and inCtx1Pred below are built from these two strings, each with arity 2.
   */
  public static final String          inCtxPredStr = "inCtx";
  public static final String          inCtx1PredStr= "inCtx1";
  public static final String          crPredStr = "copyright";
  public static final String          supName = "sup";
  public static final String          supTCName = "supTC";
  public static final String          supLTEName= "supLTE";
  public static final String      holdsInName   = "holdsIn";
  public static final String      temContName   = "temporallyContains";
  public static final String      temCompName   = "temporalCompPred";
  public static final String      edbFormName  = "edbForm";
  /**
   * Taken from BuiltInPred.UNIFY_PRED instead of written out, so this name always matches the
   * unify predicate that eqPred refers to.
   */
  public static final String       eqName      = BuiltInPred.UNIFY_PRED.name();
  /**
   * The same literal is written again in neqPred below, so the two must be edited together to stay
   * equal.
   */
  public static final String       neqName     = "/=";
  public static final String       eqNumName   = "eqNum";
  public static final String       funArgName  = "functionalArg";
  public static final String       transBPName = "transitiveBP";
  public static final String       tcName      = "transitiveClosure";
  public static final String       symBPName   = "symmetricBP";

  /**
   * The deletion code builds one-argument fid(...) and rid(...) terms with these same spellings,
   * which matches the arity 1 of fidFunc and ridFunc below.
   */
  public static final String       fidName  = "fid";
  public static final String       cidName  = "cid";
  public static final String       ridName  = "rid";
  public static final String       topName  = "top";
  public static final String       remName  = "rem";
  public static final String       omsRemName      = "omsRem";
  public static final String       sharedRemName   = "sharedRem";
  public static final String       skTermName      = "skTerm";
  /**
   * This is the same spelling as the type that OMSDeleter.deleteSymbol tests to decide whether a
   * _kben_ fact is removed, and as nonTemType below.
   */
  public static final String       nonTemName      = "nonTemporalPred";
  public static final String       listofName      = "listof";
  public static final String       listName        = "list";
  public static final String       generalListName = "generalList";
  public static final String       bipName         = "builtInPred";
  public static final String       evpName         = "evaluatablePred";

 // Some tags for synthesized terms used in translation or KB functions
  public static final String       defName         = "def";
  public static final String       constraintName  = "constraint";
  public static final String       axiomName       = "axiom";
  public static final String       schemaName      = "schema";
  public static final String       supCtxName      = "supCtx";
  public static final String       supCtxTCName    = "supCtxTC";
  public static final String       gteCtxName      = "gteCtx";
  /**
   * This matches the type that OMSDeleter.deleteSymbol checks before it clears a symbol's KB
   * configs.
   */
  public static final String       functorName     = "functorSym";
  public static final String       fixedPredName   = "fixedPred";
  // These names are for CL terms
  public static final String       setofName       = "setof";
  public static final String       bagofName       = "bagof";
  public static final String       findallName     = "findall";


  public static final Function listofFun= 
    new Function(listofName, -100);
  public static final Function ridFunc= 
    new Function(ridName, 1);
  public static final Function fidFunc= 
    new Function(fidName, 1);

  public static final    TypeConstant   topType = new TypeConstant(topName);
  public static final    TypeConstant   type = new TypeConstant("type");
  public static final    TypeConstant   funType = new TypeConstant("funSym");
  public static final    TypeConstant   predType = 
                                          new TypeConstant("predicate");
  // various types needed for synthesized preds
  public static final    TypeConstant   idbType= 
                                 new TypeConstant(OMSRefs.idbTypeStr);
  public static final    TypeConstant   edbType= new TypeConstant(edbTypeStr);
  public static final    TypeConstant   sdpType= 
                                new TypeConstant("systemDefinedPred");

  public static final    TypeConstant   temCompPred= 
                               new TypeConstant("temporalCompPred");
  public static final    TypeConstant   temModelType=
                               new TypeConstant("temporalModelPred");
  public static final    TypeConstant   nonTemType= 
                               new TypeConstant("nonTemporalPred");
  public static final    TypeConstant   nonCtxType= 
                               new TypeConstant("nonContextPred");

  public static final    TypeConstant   bipType= 
                               new TypeConstant("builtInPred");
  public static final    TypeConstant   evpType= 
                               new TypeConstant("evaluatablePred");

  /**
   * OMSDeleter looks up and deletes the two-argument terms edbrule_for(symbol, X) and
   * isa1_rule_for(symbol, X) when it clears a predicate's configs, and the arity 2 here matches
   * those terms.
   */
  public static final    Predicate      erfPred= 
                                  new Predicate("edbrule_for",2);
  public static final    Predicate      irfPred= 
                                  new Predicate("isa1_rule_for",2);
  public static final    Predicate      isaPred = new Predicate(isaName,2);
  public static final    Predicate      isa1Pred= new Predicate(isa1Name,2);
  /**
   * This is the same object as BuiltInPred.UNIFY_PRED, not a new Predicate, so a reference
   * comparison against either field gives the same result.
   */
  public static final    Predicate      eqPred  = BuiltInPred.UNIFY_PRED;
  public static final    Predicate      neqPred = new Predicate("/=",2);
  public static final    Predicate      eqNumPred = new Predicate("eqNum",2);
  public static final    Predicate      inCtxPred = new Predicate(inCtxPredStr,2);
  public static final    Predicate      inCtx1Pred=new Predicate(inCtx1PredStr,2);
  public static final    Predicate  crPred=new Predicate(crPredStr,2);
  public static final    Predicate      gteCtxPred= 
                                  new Predicate(gteCtxName,2);
  public static final    Predicate      holdsInPred= 
                                  new Predicate(holdsInName,2);
  public static final    Predicate      temContPred= 
                                  new Predicate(temContName,2);
  public static final    Predicate   schemaPred= 
                                  new Predicate(schemaName,2);
  public static final    Predicate   axiomPred= 
                                  new Predicate(axiomName,2);
  public static final    Predicate   edbFormPred= 
                                  new Predicate(edbFormName,1);
  public static final    Predicate   minBuiltinPred=
                                  new Predicate("oms_min_builtin",1);
  public static final    Predicate   skTermPred=
                                  new Predicate(OMSRefs.skTermName,2);
  public static final    Constant       baseCtx = 
                                  new Constant("baseCtx");
  /**
   * This is a second TypeConstant named "type", separate from the type field above, so code that
   * compares by reference sees two distinct objects.
   */
  public static final TypeConstant typeType = new TypeConstant("type");
} // end class OMSRefs
