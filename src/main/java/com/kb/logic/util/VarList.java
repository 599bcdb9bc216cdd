package com.kb.logic.util;

import com.kb.logic.Variable;

/**
 * A List that handles Variable values.
 */
public class VarList extends TermList
{
    public VarList()
    {
        super();
    }

    public VarList(int capacity)
    {
        super(capacity);
    }

    public VarList(Variable[] vars)
    {
        super(vars);
    }

    public Variable varAt(int i)
    {
        return (Variable)(termAt(i));
    }

    public void addVar(Variable v)
    {
        addTerm(v);
    }

    public void addVars(Variable[] vars)
    {
        addAll(vars);
    }

    /**
     * True if a Variable of the same name is in this List,
     * whatever the equality setting.
     */
    public boolean containsCont(Variable v)
    {
        for(int i=0; i < size(); i++)
        {
            if (varAt(i).contentEquals(v)) return true;
        }
        return false;
    }

    public Variable[] toVarArray()
    {
        return (Variable[])(toArray(new Variable[size()]));
    }

}//VarList
