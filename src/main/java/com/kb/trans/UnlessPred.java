/*
 * A TransPred that equals only other UnlessPreds, and whose copies made through new_tp stay
 * UnlessPreds.
 */
package com.kb.trans;

public class UnlessPred extends TransPred
{
    public UnlessPred(String s, int i) { super(s, i); }
    
    public boolean equals(Object theObj)
    {
        return super.equals(theObj) && theObj instanceof UnlessPred;
    }

    protected TransPred new_tp(String name, int a)
    {
        return new UnlessPred(name,a);
    }
}
