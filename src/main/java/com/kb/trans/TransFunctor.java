package com.kb.trans;

import com.kb.logic.Functor;
import com.kb.logic.Term;
import com.kb.logic.Type;
import com.kb.logic.TypedFunctor;

/**
 * A functor for a transformed and typed program. 
 */
public interface TransFunctor extends TypedFunctor, Term {
    /**
     * Tag that marks an argument position taken from the untransformed relation.
     */
    String ORIG_TAG = "orig";
    
    /**
     * Positions are 1-based. setTag returns the previous tag.
     */
    String setTag(String tag, int pos);
    String getTag(int pos);
    String[] getTags();
    int getPos(String tag);
    
    void setType(Type ty, int pos);
    void setType(Type[] types, int pos);
    
    Type getType(int pos);
    Type[] getTypes(int pos);
    
    /** 
     * numbers are sorted. 
     */
    int[] getNewPos();
    
    /**
     * Implementations keep the tags and types of the existing positions.
     */
    TransFunctor cloneAndExpand(int new_arity);
    
    Functor getUnderlying();
    
    /**
     * <tt>origPos()</tt> returns if an argument position is
     * 'original' to the given relation.
     */
    boolean origPos(int pos);
}
