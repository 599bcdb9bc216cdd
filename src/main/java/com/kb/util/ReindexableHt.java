package com.kb.util;

import java.util.Hashtable;

/** a Hashtable that can put all its entries again after the hash codes
 * of its keys changed (e.g. relabeled vertices).  Hashtable.rehash() does
 * not do this, as it reuses the hash codes stored in its entries.
 */
public class ReindexableHt extends Hashtable implements Reindexable {

  public ReindexableHt() {
    super();
  }

  public synchronized void reindex() {
    Hashtable copy = new Hashtable(this);
    clear();
    putAll(copy);
  }
}
