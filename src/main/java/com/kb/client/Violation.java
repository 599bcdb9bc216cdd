/*
 * Holds a violation's message, type, id and bindings in final fields. toString writes "type id:
 * msg - " followed by all the bindings joined with no separator.
 */
package com.kb.client;

public class Violation {

  private final String msg;
  private final String type;
  private final Object id;
  private final Object bindings[];

  public Violation(String msg, String type, Object id, Object bindings[]) {
    this.msg = msg;
    this.type = type;
    this.id = id;
    this.bindings = bindings;
  }

  public String msg() { return msg; }
  public String type() { return type; }
  public Object id() { return id; }
  public Object[] bindings() { return bindings; }

  public String toString() {
    String out = type+" "+id+": "+msg+" - ";
    for (int i=0; i < bindings.length; i++) {
      out += bindings[i];
    }
    return out;
  }
}
