package com.kb.trans.script;

import com.kb.logic.Predicate;
import com.kb.trans.KBPiecesPred;
import com.kb.trans.util.KBPiecesPredGen;

/** Generates numbered KBPiecesPred's and registers them in the
 * ConstSymbolTable of the Translator. */
class NumberedKBPiecesPredGen implements KBPiecesPredGen {
    private int cnt;
    private final StringBuffer sb;
    private final Translator translator;

    NumberedKBPiecesPredGen(Translator translator) {
	this.translator = translator;
	cnt = 0;
	sb = new StringBuffer(50).append("_kbpieces");
    }

    /**
     * Synchronized because the one buffer is cut back and refilled on each call. Successive calls
     * give _kbpieces1, _kbpieces2, and so on.
     */
    public final synchronized KBPiecesPred genKBPP(int arity, Predicate ori_pred) {
	// keep only the "_kbpieces" prefix
	sb.setLength(9);
	sb.append(Integer.toString(++cnt));
	KBPiecesPred newp = new KBPiecesPred(sb.toString(), arity, ori_pred);
	translator.the_cst.add(newp);
	return newp;
    }
}
