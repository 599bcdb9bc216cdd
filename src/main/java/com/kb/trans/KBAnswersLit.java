/*
 * Built-in literal over a KBAnswersPred whose arity equals the number of variables given.
 */
package com.kb.trans;

import com.kb.logic.Variable;

public class KBAnswersLit extends BuiltInLit {

  public KBAnswersLit(Variable[] vars) {
    super(new KBAnswersPred(vars.length), vars);
  }
}
