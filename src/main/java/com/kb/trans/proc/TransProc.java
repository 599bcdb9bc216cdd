/*
 * Base for translation steps: translate() runs initialize() then trans() and returns true on
 * success. Any Throwable, including errors, is caught and kept for getThrown() instead of
 * propagating. Subclasses that override initialize must call super so that an earlier failure is
 * cleared. buildTransRule deep-clones TransRule input only while cloning is on, and wraps other
 * rules.
 */
package com.kb.trans.proc;

import com.kb.logic.Rule;
import com.kb.trans.TransRule;

import java.io.Serializable;

public abstract class TransProc implements Serializable {
  private Throwable the_thrown;
  private boolean clone_input = true;

  public TransProc() {
  }

  public boolean translate() {
    try {
      initialize();
      trans();
      return true;

    } catch (Throwable t) {
      the_thrown = t;
      return false;
    }
  }

  protected abstract void trans() throws Exception;

  protected void initialize() {
    the_thrown = null;
  }

  public Throwable getThrown() {
    return the_thrown;
  }

  public boolean setCloneInput(boolean clone_input) {
    boolean old = this.clone_input;
    this.clone_input = clone_input;
    return old;
  }

  public final boolean cloningInput() {
    return clone_input;
  }

  public TransRule buildTransRule(Rule r) {
    if (r instanceof TransRule) {
      if (cloningInput()) {
        return (TransRule)r.deepClone();
      } else {
        return (TransRule)r;
      }
    }
    return new TransRule(r);
  }
}
