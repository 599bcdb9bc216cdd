package com.kb.trans;

import com.kb.logic.Variable;

/** logic variables made from in skolemization */
public class SKFVar extends Variable
{
    /** standard prefix used for automatically generated variables */
    public static String SKF_VAR_PRE="SKF";

    /**
     * Takes the full name; SKF_VAR_PRE is not added here.
     */
    public SKFVar(String s)
    {
	super(s);
    }
}
