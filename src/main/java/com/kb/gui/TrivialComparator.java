package com.kb.gui;

import java.util.Comparator;

/**
 * orders any objects by their strings
 */
public class TrivialComparator implements Comparator {

  public static final TrivialComparator instance = new TrivialComparator();

  public int compare(Object a, Object b) {
    return String.valueOf(a).compareTo(String.valueOf(b));
  }
} // TrivialComparator
