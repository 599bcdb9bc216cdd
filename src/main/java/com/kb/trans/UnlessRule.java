/*
 * A TransRule whose head functor must be an UnlessPred, or TransError is thrown; its importance is
 * set to 75.
 */
package com.kb.trans;

import com.kb.logic.Literal;

public class UnlessRule extends TransRule
{

    public UnlessRule(Literal head, Literal[] body)
    {
        super(head, body);
        if (!(head.functor() instanceof UnlessPred))
            throw new TransError("head functor is not an UnlessPred: "+head);
        setImportance(75);
    }
}
