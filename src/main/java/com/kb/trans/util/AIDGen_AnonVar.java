package com.kb.trans.util;

import com.kb.logic.AnonVar;
import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Term;

/** An AID generator that always generates an anon var. */

public class AIDGen_AnonVar implements AIDGenerator {
    public Term genAID(Literal target, Formula trule) {
	// A fresh AnonVar on every call; target and rule are ignored.
	return new AnonVar();
    }
}
