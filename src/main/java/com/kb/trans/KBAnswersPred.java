/*
 * Built-in predicate named by appending the arity to a fixed base, so arity 3 gives _kbans_3, with
 * every argument in free mode.
 */
package com.kb.trans;

import com.kb.logic.util.Mode;

public class KBAnswersPred extends BuiltInPred {

  public static final String KBANS_BASE = "_kbans_";

  public KBAnswersPred(int arity) {
    super(KBANS_BASE + arity, arity);
    setMode(Mode.allFree(arity));
  }

  protected TransPred new_tp(String name, int arity) {
    return new KBAnswersPred(arity);
  }
}
