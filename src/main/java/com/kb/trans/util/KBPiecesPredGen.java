/*
 * Declares a serializable factory producing a KBPiecesPred from an int and a source predicate.
 */
package com.kb.trans.util;

import com.kb.logic.Predicate;
import com.kb.trans.KBPiecesPred;

import java.io.Serializable;

/**
 * generator for KBPiecesPreds
 */
public interface KBPiecesPredGen extends Serializable
{
 public KBPiecesPred genKBPP( int num,  Predicate src_pred );
}
