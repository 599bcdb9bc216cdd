package com.kb.trans.script;

import com.kb.logic.Predicate;
import com.kb.trans.KBWIPred;
import com.kb.trans.util.KBWIPredGen;

/** Generates numbered KBWIPred's and registers them in the
 * ConstSymbolTable of the Translator. */
class NumberedKBWIPredGen implements KBWIPredGen {
    private int cnt;
    private final StringBuffer sb;
    private final Translator translator;

    NumberedKBWIPredGen(Translator translator) {
	this.translator = translator;
	cnt = 0;
	sb = new StringBuffer(50).append("_kbwi");
    }

    /**
     * Synchronized because the one buffer is cut back and refilled on each call. Successive calls
     * give _kbwi1, _kbwi2, and so on.
     */
    public final synchronized KBWIPred genKBWP(int arity, Predicate ori_pred) {
	// keep only the "_kbwi" prefix
	sb.setLength(5);
	sb.append(Integer.toString(++cnt));
	KBWIPred newp = new KBWIPred(sb.toString(), arity, ori_pred);
	translator.the_cst.add(newp);
	return newp;
    }
}
