package com.kb.logic;

import com.kb.logic.util.LitList;
import com.kb.logic.util.MiscLogic;

public class CNF extends Formula{
    /**
    The index delimiting negated atoms (antecedents) and positive atoms (consequents).
    Note that 0 means there is a single atom in the antecedent, and -1 that there is none.
    */
    protected int antes_index;
    
    public CNF(){ this(new Literal[0], new Literal[0]); }
    
    public CNF(LitList l){ this(l.toLitArray()); }


    public CNF(Literal[] lits){
        this(MiscLogic.getLitsOfSign(lits, false),
            MiscLogic.getLitsOfSign(lits, true));
    }
    /**
     * Both sides are stored positive: antecedents first, then consequents. antes_index is the
     * antecedent count minus one, so -1 means there are none.
     */
    public CNF(Literal[] ansLits, Literal[]conseqLits){
        super(Disj.OR_CON);
        for(int i=0; i< ansLits.length; i++){
            addArg(ansLits[i].makePos());
        }
        for(int i=0; i< conseqLits.length; i++){
            addArg(conseqLits[i].makePos());
        }
        antes_index=ansLits.length-1;
    }

    /**
     * posLits must already be ordered antecedents then consequents. iff_pivot is the 0-based index
     * of the last antecedent.
     */
    public CNF(LitList posLits, int iff_pivot){
        super(Disj.OR_CON, posLits);
        int s=posLits.size();
        for(int i=0; i<s; i++){
            posLits.litAt(i).makePos();
        }
        antes_index=iff_pivot;
    }

/**
 * Consequents occupy argument positions antes_index+2 up to length().
 */
public Literal[] conclusions(){
    Literal[] concs=new Literal[length()-(antes_index+1)];
    int newi=0;
    for(int oldi=antes_index+1; oldi<length(); oldi++){
        concs[newi++]=(Literal)argAt(oldi+1);
    }
    return concs;
}
public Literal[] antecedents(){
    Literal[] antes=new Literal[antes_index+1];
    for(int i=0; i<=antes_index; i++){
        antes[i]=(Literal)argAt(i+1);
    }
    return antes;
}
public Literal[] posAntes(){return antecedents();}
public Literal[] negAntes(){return new Literal[0];}

public boolean negAnteFunctor(Term funct){return false;}

public void addAnte(Literal lit){
    // A negative antecedent becomes a positive consequent. Position antes_index+2 is past the last
    // antecedent, so the literal is appended.
    if(lit.isNeg()) addConc(lit.makePos());
    else insertAnteAt(lit, antes_index+2);
}

/** Adds to the list of antecedents a Literal at a given position. If <code>index</code>
* is beyond the last antecedent, the Literal is added at the end of the antecedents;
* otherwise, at that position. A negative Literal is added as a consequent instead.
* Note that to insert before index 1 an atom, the position for insertion must be 1.
* 
*/
public void insertAnteAt(Literal lit, int index){
    if(lit.isNeg()){
        addConc(lit.makePos());
        return;
    }
    // With no antecedents the literal goes to the front and becomes the only antecedent.
    if(antes_index==-1){
        insertArgAt(lit, 1);
        antes_index=0;
    }else{
        int closeAnte=antes_index+1;
        
        // Appending past the antecedents does not trigger the counter bump in insertArgAt, so it
        // is done here. Earlier positions are counted there.
        if(index>=closeAnte){
            insertArgAt(lit, closeAnte+1);
            antes_index++;
        }else{
            insertArgAt(lit, index);
        }
    }
}

public void insertConcAt(Literal lit, int index){
    if(lit.isNeg()){
        addAnte(lit.makePos());
    }else if(antes_index==-1){
        insertArgAt(lit, index);
    }else{
        // index 1 is the first consequent position, antes_index+2.
        insertArgAt(lit, antes_index+1+index);
    }
}

    /** Adds a positive consequent */
public void addConc(Literal lit){
    if(lit.isNeg()){
        addAnte(lit.makePos());
    }else{
        addArg(lit);
    }
}
  /** @return the Literal correspoding to the antecedent removed or null if no such literal. */
public Literal removeAnte(Literal lit){
    return removeAnteAt(indexOf(lit)+1);
}

/** Removes the antecedent at the given position, decreasing index of following literals.
 * @return the Literal corresponding to the antecedent removed or null if no such literal.
 */
public Literal removeAnteAt(int index){
    if(index>antes_index+1 || index<=0) return null;
    return (Literal)removeArgAt(index);
}
/** Removes the consequent specified by the argument.
 * @return the literal corresponding to the removed consequent, null if none such exists.
 */
public Literal removeConc(Literal lit){
    int i=indexOf(lit, antes_index+1);
    if(i==-1) return null;
    return removeConcAt(i-antes_index);
}
/** Removes the consequent at position "<code>index</code>".
 * @return the literal corresponding to the removed consequent.
 */
public Literal removeConcAt(int index){
    return (Literal)removeArgAt(index+antes_index+1);
}

public int indexOfAnte(Literal lit){
    int i=indexOf(lit);
    // Gives the 1-based antecedent position, or -1 when the literal is absent or is a consequent.
    return (i==-1 || i> antes_index) ? -1 : i+1;
}
public int indexOfConc(Literal lit){
    int i=indexOf(lit, antes_index+1);
    return (i==-1)? -1 : i-antes_index;
}

/** @param index starts at 1. If index is out of range, null.
 */
public Literal anteAt(int index){
    index--;
    if(index>=0 && index<=antes_index){
        return (Literal)argAt(index+1);
    }else{
        return null;
    }
}

public Literal concAt(int index){
    // Both branches make index 1 the first consequent. For example, with two antecedents concAt(1)
    // reads argument 3.
    if (antes_index>=0) index+=antes_index; else index--;
    if(index<0 || index >= length()){
        return null;
    }else{
        return (Literal)argAt(index+1);
    }
} 

public int anteSize(){return antes_index+1;}
public int posAnteSize(){return antes_index+1;}
public int negAnteSize(){return 0;}
public int concSize(){return length()-(antes_index+1);}

public boolean isAtomic(){
    return anteSize()==0 && concSize()==1;
}
public boolean isGroundAtomic(){
    return isAtomic() && isGround();
}
public boolean isHorn(){
    return concSize()<=1;
}

/** 
Each variant is a Rule made out of this CNF clause.
* @return The Rules corresponding to the different ways of defining
* each consequent of this clause.
*/
public Rule[] ruleVariants(){
    // Builds one rule per conclusion: that conclusion becomes the head and the other conclusions
    // are added negated to the body. For a,b → c∨d this gives c :- a,b,¬d and d :- a,b,¬c.
    if (concSize()==0) return new Rule[0];
    if (isFact()) return new Rule[]{new Rule(getFact())};
    Literal[] ants=antecedents(), concs=conclusions();
   
// generates one clause for each conclusion appearing in the consequents.

    Literal[] antes=new Literal[ants.length+concs.length-1];
    System.arraycopy(ants, 0 , antes, 0, ants.length);
    Literal[][]concPerms=MiscLogic.choseConc(concs);
    int consupp=concs.length-1;  
    Rule[] resp=new Rule[ concs.length ];
    for(int i=0; i< concs.length; i++){
        int ai=ants.length;
        for(int c=0; c<consupp; c++){
            antes[ai]=concPerms[i][c].negatedVersion();
            ai++;
        }
        // antes is reused on every pass, so each rule needs its own copy. Otherwise all rules
        // would share the last pass's body.
        Literal[] b=new Literal[antes.length];
        System.arraycopy(antes, 0, b, 0, antes.length);
        resp[i]=new Rule(concPerms[i][consupp], b);
    }
    return resp;
}

/** Outputs the formula in Prolog syntax: antecedents as not(...) and all
* disjuncts separated by ;.
*/
public StringBuffer toPrologSB(StringBuffer sb, String indent, boolean nice){
    Literal[] ants=antecedents();
    Literal[] concs=conclusions();
    String sep=";";
    // When pretty printing, each disjunct starts on a new line at the given indent.
    if(getPPrint()){
        sep+="\n "+indent;
    }else{
        sep+=" ";
    }
    sb.append('(');
    if(ants.length > 0){
        sb.append("not(").append(ants[0].toString()).append(')');
        for(int i=1;i < ants.length;i++){
            sb.append(sep).append("not(").append(ants[i].toString()).append(')');
        }
    }
    if(concs.length>0){
        if(ants.length>0) sb.append(sep);
        sb.append(concs[0]);
    }
    for(int i=1;i < concs.length; i++){
        sb.append(sep).append(concs[i].toString()); 
    }
    return sb.append(')');
}

/**
 * Inserting at position antes_index or earlier adds an antecedent, so the boundary moves up.
 */
public void insertArgAt(Term term, int index){
    super.insertArgAt(term, index);
    if (index<= antes_index) antes_index++;
}

/**
 * Removing any of positions 1..antes_index+1 removes an antecedent.
 */
public Term removeArgAt(int index){
    Term term=super.removeArgAt(index);
    if(term != null && index<=antes_index+1){
        antes_index--;
    }
    return term;
}

}
