/*
 * Constant that prints its name in double quotes, putting a backslash before each quote or
 * backslash; for example, ab"c prints as "ab\"c".
 */
package com.kb.logic;

/** A quoted string: written between double quotes. */
public class QString extends Constant {

  public QString(String s) {
    super(s);
  }

  public boolean requiresQuotes() {
    return false;
  }

  public String toPrologString() {
    String s = name();
    StringBuffer buf = new StringBuffer(s.length() + 10).append('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"' || c == '\\') buf.append('\\');
      buf.append(c);
    }
    return buf.append('"').toString();
  }
}
