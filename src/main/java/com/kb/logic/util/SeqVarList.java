package com.kb.logic.util;

import com.kb.logic.SequenceVar;

/**
 * A List that handles SequenceVar values.
 */
public class SeqVarList extends VarList
{
    public SeqVarList()
    {
        super();
    }

    public void addSeqVar(SequenceVar v)
    {
        addVar(v);
    }

}//SeqVarList
