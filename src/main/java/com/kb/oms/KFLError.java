/*
 * Wraps a KFLReader failure as an unchecked Error that carries a message, the offending KFL object
 * if known, and a line number. A line number of -1 means unknown, and toString adds the KFL and
 * the line only when they are present.
 */
package com.kb.oms;

import com.kb.util.LineNumberReport;

import java.io.Serializable;

/**
  * Provides a surrogate for errors thrown by KFLReader.
  *
  * 
  */

public class KFLError extends Error implements LineNumberReport, KFLReport, Serializable {

  // constructor
  public KFLError(String s) {
    this(s,null,-1);
  }

  public KFLError(String s, Object kfl) {
    this(s, kfl, -1);
  }

  public KFLError(String s, Object kfl, int lnr) {
    super(s);
    the_kfl = kfl;
    // A line number is kept only together with a KFL object, so (msg, null, 12) stores -1.
    if (kfl != null && lnr >= 0)
      the_lnr = lnr;
    else
      the_lnr = -1;
  }

  // instance issues
  private Object the_kfl;
  private int the_lnr;

  // accessors
  public Object getKFL() {
    return the_kfl;
  }

  public int getLineNumber() {
    return the_lnr;
  }

  public void setKFL(Object kfl) {
    the_kfl = kfl;
  }

  public void setLineNumber(int lnr) {
    // Any negative value becomes -1, but unlike the constructor this setter does not require a KFL
    // object.
    if (lnr < 0)
      the_lnr = -1;
    else
      the_lnr = lnr;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(100); // nominal size
    sb.append(super.toString());
    if (the_kfl != null)
      sb.append( "\nKFL: " ).append(the_kfl.toString());
    if (the_lnr != -1)
      sb.append("\nLine number: ").append( Integer.toString(the_lnr) );
    return sb.toString();
  }
}
