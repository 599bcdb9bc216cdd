/*
 * Translation exception about a formula; the one-argument form supplies the message "No versions
 * generated."
 */
package com.kb.trans;

import com.kb.logic.Formula;

public class NoVersionsException extends TransException
{
    public NoVersionsException(Formula f) {this("No versions generated.", f);}

    public NoVersionsException(String s, Formula e) {super(s,e);}
}
