package com.kb.trans;

import com.kb.logic.util.Mode;

import java.io.ObjectStreamException;

public class ENPred extends TransPred implements Extensional {

  final public static Mode EN_MODE = new Mode("g","a");

  /**
  Creates a ENPred with the appropriate top-level sorts and modes.
  @param name the name of the pred
  */
  public ENPred(String name) {
    // Arity is always 2. Argument 1 is typed AID and argument 2 is typed EN_TIME.
    super(name,2);
    setMode(EN_MODE);
    setType(TransType.AID,1);
    setType(TransType.EN_TIME,2);
  }

  protected TransPred new_tp(String n, int a) {
    // The constructor always builds arity 2, so any other arity is rejected.
    if(a != 2) {
      throw new TransError("invalid arity: "+a);
    }
    return new ENPred(n);
  }

  protected Object readResolve() throws ObjectStreamException {
    // restore the mode after deserialization
    setMode(EN_MODE);
    return this;
  }

} // class ENPred
