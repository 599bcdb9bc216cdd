/*
 * Rule at importance 75 with a KBEDBPred head and a single EDBPred body literal. Both functors are
 * checked after construction, and the body literal's position is tagged.
 */
package com.kb.trans;

import com.kb.logic.Literal;

public class KBEDBRule extends TransRule {

  public KBEDBRule(Literal ss_kbedb_head, Literal edb_head) {
    super(ss_kbedb_head, new Literal[]{ edb_head });
    if (!(ss_kbedb_head.functor() instanceof KBEDBPred))
      throw new TransError("head functor is not a KBEDBPred: " + ss_kbedb_head);
    if (!(edb_head.functor() instanceof EDBPred))
      throw new TransError("body functor is not an EDBPred: " + edb_head);
    setTag("edb tag", 1);
    setImportance(75);
  }

  /**
   * Looks up the tagged body position; returns null if the tag is missing.
   */
  public Literal getEDBLit() {
    int edb_pos = getPos("edb tag");
    if (edb_pos == -1)
      return null;
    else
      return anteAt(edb_pos);
  }
}
