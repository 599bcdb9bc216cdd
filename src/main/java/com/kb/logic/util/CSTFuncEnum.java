/*
 * Chains a ConstSymbolTable's predicates and functions, but not its constants, into one
 * Enumeration, taking both source enumerations when constructed.
 */
package com.kb.logic.util;

import java.util.Enumeration;

public
class CSTFuncEnum
  implements java.util.Enumeration
{

  private ConstSymbolTable  the_cst;

  private Enumeration  epred;
  private Enumeration  efunct;

  CSTFuncEnum(ConstSymbolTable source_cst) {
    super();
    the_cst = source_cst;
    this.epred  = source_cst.predicates();
    this.efunct = source_cst.functions();
  }


//// Enumeration interface methods ////////////////////////////////////////////

  public boolean hasMoreElements() {
    return (epred.hasMoreElements() || efunct.hasMoreElements());
  }

  public Object nextElement() {
    // Predicates are used up first; functions are read only once no predicates remain.
    if(epred.hasMoreElements()) {
      return epred.nextElement();
    } else {
      return efunct.nextElement();
    }
  }


}// end class CSTFuncEnum
