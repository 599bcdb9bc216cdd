package com.kb.kbddutil;

import java.io.IOException;

/** Signals that a parse error has occurred */
public class PrologSyntaxError extends   IOException {

public  PrologSyntaxError (PrologLexer lex,String msg) {
   // The message starts with the lexer's current line, as in "12: List must end with ], found x".
   super(    lex.lineno() + ": " +msg);
}
}
