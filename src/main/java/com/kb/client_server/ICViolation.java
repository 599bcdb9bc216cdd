/*
 * Holds one integrity-constraint violation: its message, type, offending id and variable bindings,
 * as read back from a commit.
 */
package com.kb.client_server;

public class ICViolation {
  private final String msg;
  private final String type;
  private final Object id;
  private final Object[] bindings;

  public ICViolation(String msg, String type, Object id, Object[] bindings) {
    this.msg = msg;
    this.type = type;
    this.id = id;
    this.bindings = bindings;
  }

  public String msg() {
    return msg;
  }

  public String type() {
    return type;
  }

  public Object id() {
    return id;
  }

  public Object[] bindings() {
    return bindings;
  }

  /**
   * Formats as "msg: id", followed by the bindings in parentheses when there are any. For example,
   * msg "bad", id 7 and bindings a and b give "bad: 7(a, b)", and with no bindings the result is
   * "bad: 7".
   */
  public String toString() {
    String m = msg + ": " + id;
    if (bindings.length > 0) {
      m += "(";
      for (int i = 0; i < bindings.length; i++) {
        if (i > 0) m += ", ";
        m += bindings[i];
      }
      m += ")";
      return m;
    } else return m;
  }
}
