package com.kb.trans;

import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.util.ArrayUtils;

/** a rule whose antecedents have the conclusion's args permuted */
public class PermuteRule extends TransRule
{
    /** swaps the first two args */
    public static final int[] perm21 = new int[] {2,1};
    
    /** swaps the first two args */
    public PermuteRule(Rule rule) {this(rule, perm21);}

    /** more general, perm gives for each arg position the 1-based
     * position of the conclusion arg placed there */
    public PermuteRule(Rule rule, int[] perm)
    {
	super(rule);
	//determine the permuted args
	Term[] cvec = conclusion().args();
	// Entries must lie in 1..arity, because they index the conclusion args.
	if (cvec.length != perm.length)
	    throw new TransError("permutation length and arity disagree: "+
				 cvec.length+", "+ArrayUtils.toString(perm));
	Term[] new_vars = new Term[cvec.length];
	// Example: perm {2,1} over conclusion (X,Y) gives (Y,X). Antecedents then map each cvec[i] to
	// new_vars[i].
	for (int i=0; i<cvec.length; i++)
	    new_vars[i]=cvec[perm[i]-1];
	//alter all antes
	int ante_count=anteSize();
	for (int i=1; i<=ante_count; i++)
	    anteAt(i).replaceExprs(cvec, new_vars);

	setImportance(TransRule.getImportance(rule));
    }

    /**determine if rule is a permutation, if so return the permutation,
     * else, null*/
    public static int[] determinePerm(Rule rule) 
    {
        Struct ante=null;
        // Only single-antecedent rules qualify. For a TransRule the original antecedent is
        // checked, not the current one.
        if (rule instanceof TransRule)
        {
            TransRule t_rule=(TransRule)rule;
            if (t_rule.origAnteSize()!=1) return null;
            ante=t_rule.getOrigAnte(1);
        }
        else
        {
            if (rule.anteSize()!=1) return null;
            ante=rule.anteAt(1);
        }
        Struct head=rule.conclusion();

        if (!head.functor().equals(ante.functor())) return null;

	//build permutation
	Term pred=head.functor();
	final Term[] h_args=head.args();
	final int[] perm=new int[h_args.length];
	for (int i=0; i<perm.length; i++) perm[i]=-1;
	// Non-orig positions map to themselves. Orig positions are found by locating the antecedent's
	// arg among the head args. Example: head p(X,Y) with ante p(Y,X) gives {2,1}.
	for (int i=1; i<=h_args.length; i++)
	{
	    if (!TransPred.origPos(pred, i))
	    {
		perm[i-1]=i;
	    }
            else
            {
                int ant_pos=ArrayUtils.indexOf(h_args, ante.argAt(i));
                if (ant_pos==-1) return null;
                perm[ant_pos]=i;
            }
	}
	// A slot left at -1 means no head arg landed there, so this is not a permutation.
	for (int i=0; i<perm.length; i++)
	    if (perm[i]==-1) return null;
	return perm;
    }
}
