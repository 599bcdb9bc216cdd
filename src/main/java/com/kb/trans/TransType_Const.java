/*
 * Named type constant for transformed predicates.
 */
package com.kb.trans;

import com.kb.logic.TypeConstant;

import java.io.ObjectStreamException;

public class TransType_Const extends TypeConstant implements TransType {

  public TransType_Const(String name) {
    super(name);
  }

  /**
   * A deserialized constant equal to one of the shared instances in TransType is replaced by that
   * instance, so identity comparisons still hold; any other name comes back as itself.
   */
  protected Object readResolve() throws ObjectStreamException {
    if (equals(TransType.ANY))
      return TransType.ANY;
    else if (equals(TransType.AID))
      return TransType.AID;
    else if (equals(TransType.ST_TIME))
      return TransType.ST_TIME;
    else if (equals(TransType.EN_TIME))
      return TransType.EN_TIME;
    else if (equals(TransType.CTX))
      return TransType.CTX;
    else
      return this;
  }
}
