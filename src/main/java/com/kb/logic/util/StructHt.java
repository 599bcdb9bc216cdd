package com.kb.logic.util;

import com.kb.logic.Struct;
import com.kb.logic.Variable;

import java.util.Hashtable;

/**
 * A Hashtable whose Term keys are hashed and compared under a fixed
 * equality setting (see Struct.setEqualitySetting), whatever the
 * setting at the time of the call.
 */
public class StructHt extends Hashtable {

  protected int eq_setting;

  public StructHt() {
    this(Variable.CONTENT, 11);
  }

  public StructHt(int eq_setting, int capacity) {
    super(capacity);
    this.eq_setting = eq_setting;
  }

  public synchronized Object get(Object key) {
    int old = Struct.setEqualitySetting(eq_setting);
    try {
      return super.get(key);
    } finally {
      Struct.setEqualitySetting(old);
    }
  }

  public synchronized Object put(Object key, Object value) {
    int old = Struct.setEqualitySetting(eq_setting);
    try {
      return super.put(key, value);
    } finally {
      Struct.setEqualitySetting(old);
    }
  }

  public synchronized boolean containsKey(Object key) {
    int old = Struct.setEqualitySetting(eq_setting);
    try {
      return super.containsKey(key);
    } finally {
      Struct.setEqualitySetting(old);
    }
  }

  public synchronized Object remove(Object key) {
    int old = Struct.setEqualitySetting(eq_setting);
    try {
      return super.remove(key);
    } finally {
      Struct.setEqualitySetting(old);
    }
  }

}// end class StructHt
