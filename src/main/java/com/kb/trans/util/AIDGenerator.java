/*
 * Declares how an AID term is chosen for a target literal within a rule.
 */
package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Term;

public interface AIDGenerator extends java.io.Serializable {
    public Term genAID(Literal target, Formula kb_rule);
}
