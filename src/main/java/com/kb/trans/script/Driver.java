/*
 * Small test entry point that builds a table directive for a two-argument predicate p and prints
 * its Prolog form.
 */
package com.kb.trans.script;

import com.kb.logic.Formula;
import com.kb.logic.Predicate;
import com.kb.trans.TableDir;

public class Driver {

  public Driver() {
  }

  public static void main(String[] argv) {
    Predicate p = new Predicate("p",2);
    Formula tabled_d = new TableDir(p);
    System.out.println(tabled_d.toPrologString());
  }
}
