/*
 * Defines six arity-1 OMS function symbols: svar, ivar, rid, fid, cid and qstr. A static block
 * registers each one under its name in the inherited the_ns map and adds it to the inherited
 * the_bs collection. These entries exist only after this class has been initialized.
 */
package com.kb.trans.oms;

import com.kb.trans.BuiltInFunction;

/** The OMS BuiltInFunction
 */
public class OMSBuiltInFunction extends BuiltInFunction {

  /**
   * Calling this static method by this class's name initializes the class first, so the six
   * functions are registered before the base class's list is read.
   */
  public static BuiltInFunction[] getPreDefined() {
    return BuiltInFunction.getPreDefined();
  }

  ///////////////////////////////////////////////////////////////////////////
  // START: Built-in Functions
  ///////////////////////////////////////////////////////////////////////////

  public static final OMSBuiltInFunction SVAR_FUNCT =
	new OMSBuiltInFunction("svar", 1);
  public static final OMSBuiltInFunction IVAR_FUNCT =
	new OMSBuiltInFunction("ivar", 1);
  public static final OMSBuiltInFunction RID_FUNCT =
    new OMSBuiltInFunction("rid", 1);
  public static final OMSBuiltInFunction FID_FUNCT =
    new OMSBuiltInFunction("fid", 1);
  public static final OMSBuiltInFunction CID_FUNCT =
    new OMSBuiltInFunction("cid", 1);
  public static final OMSBuiltInFunction QSTR_FUNCT =
	new OMSBuiltInFunction("qstr", 1);

  static {
    // Each map key is the same string given to the constructor, so a lookup by name returns the
    // matching constant.
    the_ns.put("svar",SVAR_FUNCT);
    the_ns.put("ivar",IVAR_FUNCT);
    the_ns.put("qstr",QSTR_FUNCT);
    the_ns.put("rid",RID_FUNCT);
    the_ns.put("fid",FID_FUNCT);
    the_ns.put("cid",CID_FUNCT);
    BuiltInFunction.the_bs.add(SVAR_FUNCT);
    BuiltInFunction.the_bs.add(IVAR_FUNCT);
    BuiltInFunction.the_bs.add(QSTR_FUNCT);
    BuiltInFunction.the_bs.add(RID_FUNCT);
    BuiltInFunction.the_bs.add(FID_FUNCT);
    BuiltInFunction.the_bs.add(CID_FUNCT);
  }

  public OMSBuiltInFunction(String name, int arity) {
    super(name, arity);
  }

  ///////////////////////////////////////////////////////////////////////////
  // END: Built-in Functions
  ///////////////////////////////////////////////////////////////////////////
}
