package com.kb.util;

import java.util.ArrayList;
import java.util.Hashtable;

/** merges groups of objects that share members */
public class MergeRelated {

  /** @param groups a list of lists
   * @return a list of lists: the groups merged wherever they share a
   * member, directly or through other groups.  Each member is in
   * exactly one of them; empty groups are dropped.
   */
  public static ArrayList merge(ArrayList groups) {
    ArrayList result = new ArrayList(groups.size());
    Hashtable owner = new Hashtable(); // member -> its merged group

    for (int i = 0; i < groups.size(); i++) {
      ArrayList grp = (ArrayList)groups.get(i);
      ArrayList into = null;
      for (int j = 0; j < grp.size(); j++) {
        Object o = grp.get(j);
        ArrayList other = (ArrayList)owner.get(o);
        if (other == null) {
          if (into == null) { into = new ArrayList(); result.add(into); }
          into.add(o);
          owner.put(o, into);
        }
        else if (into == null) { into = other; }
        else if (other != into) {
          for (int k = 0; k < other.size(); k++) {
            into.add(other.get(k));
            owner.put(other.get(k), into);
          }
          for (int k = 0; k < result.size(); k++) {
            if (result.get(k) == other) { result.remove(k); break; }
          }
        }
      }
    }
    return result;
  }
}
