/*
 * A typed function used in translated programs, with one string tag per argument position and an
 * optional link to the function it was widened from. Positions tagged ORIG_TAG come from the
 * original; the other positions start with an empty tag. Argument and return types live in a
 * FunctSignature that defaults to TransType.ANY. cloneAndExpand builds a wider copy that carries
 * over the tags and types of the existing positions.
 */
package com.kb.trans;

import com.kb.logic.FunctSignature;
import com.kb.logic.Function;
import com.kb.logic.Functor;
import com.kb.logic.Signature;
import com.kb.logic.Term;
import com.kb.logic.Type;
import com.kb.logic.TypedFunction;

/**
 * TransFunc is a translated function with types.
 */
public class TransFunc extends TypedFunction implements TransFunctor {
    /**
     * Null when built from a name alone. Read by getNewPos, cloneAndExpand and getUnderlying.
     */
    private Function the_orig = null;
    /**
     * Indexed from 0, while every accessor takes a 1-based position.
     */
    private String[] tags;
    
    public TransFunc(String name, int arity) {
	super(name, arity);
	tags = new String[arity];
	for (int i = 0; i < arity; i++) {
	    tags[i] = "";
	}
	Type[] argts = new Type[arity];
	for (int i = 0; i < argts.length; i++) {
	    argts[i] = TransType.ANY;
	}
	setSignature(new FunctSignature(argts, TransType.ANY));
    }
    
    /**
     * If orig is a TypedFunction, its signature is used.
     */ 
    public TransFunc(Function orig, int new_arity) {
	// Positions 1 to the original arity get ORIG_TAG and the rest get empty tags, e.g. an original
	// of arity 2 widened to 4 gives orig, orig, "", "". With the -100 marker only position 1 is
	// tagged. new_arity must be at least the original arity (and at least 1 for -100), or filling
	// the tags overruns the array.
	super(orig.name(), new_arity);
	the_orig = orig;
	tags = new String[new_arity];
	int tpinses = the_orig.arity();
	int cindex = 1;
	// -100 marks a variable arity
	if (tpinses != -100) {
	    for (int i = 0; i < tpinses; i++) {
		tags[i] = ORIG_TAG;
	    }
	    cindex = tpinses;
	} else {
	    tags[0] = ORIG_TAG;
	}
	for (int i = cindex; i < new_arity; i++) {
	    tags[i] = "";
	}
	if (orig instanceof TypedFunction) {
	    build_sig(((TypedFunction) orig).getSignature());
	} else {
	    build_sig(null);
	}
    }
    
    /**
     * Copies the argument types of sign for as many leading positions as both arities allow and
     * fills the rest with ANY. Return types come from sign, or ANY when sign is null. A non-null
     * sign must be a FunctSignature. An existing signature is updated in place; otherwise a new
     * one is set.
     */
    protected void build_sig(Signature sign) {
	int arity = arity();
	Type[][] argts = new Type[arity][];
	int ti = 0;
	int bound = (sign != null) ? sign.arity() : 0;
	for (int i = 0; i < bound && i < arity; i++) {
	    argts[ti++] = (Type[]) sign.argTypes(i + 1).clone();
	}
	for (int i = ti; i < arity; i++) {
	    argts[i] = new Type[]{TransType.ANY};
	}
	Type[] rtypes;
	if (sign == null) {
	    rtypes = new Type[]{TransType.ANY};
	} else {
	    rtypes = ((FunctSignature) sign).retTypes();
	}
	FunctSignature old_sig = (FunctSignature) getSignature();
	if (old_sig != null) {
	    old_sig.setRetType(rtypes);
	    for (int i = 0; i < arity; i++) {
		old_sig.setArgTypes(i + 1, argts[i]);
	    }
	} else {
	    setSignature(new FunctSignature(argts, rtypes));
	}
    }
    
    public String setTag(String tag, int pos) {
	String old_tag = tags[pos - 1];
	tags[pos - 1] = tag;
	return old_tag;
    }
    
    public String getTag(int pos) {
	return tags[pos - 1];
    }
    
    public String[] getTags() {
	// Returns the array itself, so writes through it change this functor's tags.
	return tags;
    }
    
    public int getPos(String tag) {
	for (int i = 0; i < tags.length; i++) {
	    // Returns the 1-based position of the first equal tag, or -1 when no tag matches.
	    if (tags[i] != null && tags[i].equals(tag)) return i + 1;
	}
	return -1;
    }
    
    public void setType(Type ty, int pos) {
	FunctSignature fs = (FunctSignature) getSignature();
	fs.setArgTypes(pos, ty);
    }
    
    public void setType(Type ty) {
	FunctSignature fs = (FunctSignature) getSignature();
	fs.setRetType(ty);
    }
    
    public void setType(Type[] types, int pos) {
	FunctSignature fs = (FunctSignature) getSignature();
	fs.setArgTypes(pos, types);
    }
    
    public void setType(Type[] types) {
	FunctSignature fs = (FunctSignature) getSignature();
	fs.setRetType(types);
    }
    
    public Type getType(int pos) {
	return argType(pos);
    }
    
    public Type getType() {
	return retType();
    }
    
    public Type[] getTypes(int pos) {
	return argTypes(pos);
    }
    
    public Type[] getTypes() {
	return retTypes();
    }
    
    public int[] getNewPos() {
	int nop;
	// Lists the 1-based positions after the original ones: original arity 2 and arity 5 give {3,
	// 4, 5}. With no original, or with the -100 marker, every position from 1 to arity is listed.
	int tfinses = (the_orig != null) ? the_orig.arity() : 0;
	if (tfinses == -100) tfinses = 0;
	nop = arity() - tfinses;
	int[] result = new int[nop];
	for (int i = 0; i < nop; i++) {
	    result[i] = ++tfinses; // i + 1 + original insertions
	}
	return result;
    }
    
    public TransFunc tfExpand(int new_arity) {
	return (TransFunc) cloneAndExpand(new_arity);
    }
    
    public TransFunctor cloneAndExpand(int new_arity) {
	// Builds the wider functor through the matching constructor, then copies each existing
	// position's tag and type over the defaults. New positions keep empty tags and ANY types.
	// new_arity must not be smaller than the current arity.
	TransFunc result = (the_orig != null) ? new TransFunc(the_orig, new_arity)
	    : new TransFunc(name(), new_arity);
	int arity = arity();
	for (int i = 1; i <= arity; i++) {
	    result.setTag(getTag(i), i);
	    result.setType(getType(i), i);
	}
	return result;
    }
    
    public Functor getUnderlying() {
	return the_orig;
    }
    
    public boolean equals(Object obj) {
	return super.equals(obj) && obj instanceof TransFunc;
    }
    
    /**
     * Checks for the orig tag explicitly; returns false if pos is
     * out of range.
     */
    public boolean origPos(int pos) {
	int pos_index = pos - 1;
	// Out-of-range positions, such as 0, return false instead of throwing.
	if (0 <= pos_index && pos_index < tags.length) {
	    return ORIG_TAG.equals(tags[pos_index]);
        }
	return false;
    }
    
    /**
     * Utility method for general use. 
     */
    public static boolean origPos(Term arg, int pos) {
	return TransPred.origPos(arg, pos);
    }
    
    public static int numOfOrig(Functor tp) {
	// For a TransFunc, counts the ORIG_TAG positions; any other functor counts all its positions
	// as original.
	if (tp instanceof TransFunc) {
	    TransFunc tf = (TransFunc) tp;
	    int count = 0;
	    for (int i = 1; i <= tf.getTags().length; i++) {
		if (tf.origPos(i)) count++;
	    }
	    return count;
	} else {
	    return tp.arity();
	}
    }
}
