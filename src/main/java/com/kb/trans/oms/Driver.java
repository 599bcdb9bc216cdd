/*
 * Entry point whose main method ignores its arguments and does nothing.
 */
package com.kb.trans.oms;

public class Driver {
  public final static void main(String[] args) {
  }
}
