package com.kb.trans.util;

import com.kb.logic.Rule;
import com.kb.logic.util.Mode;

/** Utilities for handling certain types of formulas, keeping
 * details of compiling a KB rule apart.
 * The utilities implemented by this class are mainly concerned with 
 * the preference and comfigural details of compiling a rule. */
public interface CostUtils extends java.io.Serializable {
    /** @return true if rule is not to be considered for reordering 
     * relative to other rules. */
    public boolean noReordering(Rule rule);

    /** @return The CostTable mode to use when rule is being used (as a call). */
    public Mode getCallMode(Rule rule);
 }
