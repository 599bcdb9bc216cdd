/*
 * Decides by rule class which rules stay out of reordering, and builds the cost-lookup mode for
 * choosing rules; other rules get no call mode.
 */
package com.kb.trans.util;

import com.kb.logic.Rule;
import com.kb.logic.util.Mode;
import com.kb.trans.BuiltInPred;
import com.kb.trans.ChoosingRule;
import com.kb.trans.EDBRule;
import com.kb.trans.KBEDBRule;
import com.kb.trans.KBPiecesRule;
import com.kb.trans.KBWIRule;
import com.kb.trans.TableRule;
import com.kb.trans.TransRule;

/** Default provisions for possible rules models.*/
public class DefaultCostUtils implements CostUtils {

    public DefaultCostUtils() {
    }

    public boolean noReordering(Rule rule) {
	// A TransRule counts only when it carries a non-null MCL; each other listed class is excluded
	// outright.
	return ((rule instanceof EDBRule)
		|| (rule instanceof KBEDBRule)
		|| (rule instanceof ChoosingRule)
		|| (rule instanceof KBPiecesRule)
		|| (rule instanceof KBWIRule)
		|| (rule instanceof TableRule)
		|| ((rule instanceof TransRule) && 
		    (((TransRule)rule).getMCL() != null)));
    }

    public final Mode getCallMode(Rule rule) {
	/* Returns the mode used for accessing the cost of a
	 * choosing rule; null for other rules. */
	if (rule instanceof ChoosingRule) return ch_rule_bpat((ChoosingRule)rule);
	else return null;
    }

    /**
     * Antecedents are indexed from 1; the first whose functor is identical to FINDALL_PRED selects
     * the mixed bound/free mode.
     */
    private Mode ch_rule_bpat(ChoosingRule ch_rule) {
	int hasud = ch_rule.anteSize();
	for (int i = 1; i <= hasud; i++) {
	    if (ch_rule.anteAt(i).functor() == BuiltInPred.FINDALL_PRED)
		return make_ch_rule_mode(ch_rule);
	}
	// With no findall antecedent, every conclusion argument is free.
	return Mode.allFree(ch_rule.conclusion().length());
    }
    private Mode make_ch_rule_mode(ChoosingRule ch_rule) {
	int ch_rule_con_len = ch_rule.conclusion().length();
	// Actually, this is kind of arbitrary
	String [] modes_str = new String[ch_rule_con_len];
	// Example: a conclusion of length 10 gives b,b,f,f,f,f,f,f,f,f, so the first two are bound and
	// the last eight free.
	for (int i = 0, j = ch_rule_con_len - 8; i < j; i++)
	    modes_str[i] = "b";
	for (int i = ch_rule_con_len - 8; i < ch_rule_con_len; i++)
	    modes_str[i] = "f";
	return new Mode(modes_str);
     }

}
