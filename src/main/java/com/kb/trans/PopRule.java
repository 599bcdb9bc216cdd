/*
 * Translation rule copied from an existing rule that keeps that rule's importance.
 */
package com.kb.trans;

import com.kb.logic.Rule;

public class PopRule extends TransRule
{
    public PopRule(Rule rule)
    {
	super(rule);
	setImportance(TransRule.getImportance(rule));
    }
}
