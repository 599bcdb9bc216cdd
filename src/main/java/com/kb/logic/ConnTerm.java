/*
 * Base for connective terms whose arguments may only be Literals or Variables. The constructor and
 * the insert and replace overrides each reject anything else with LogicError.
 */
package com.kb.logic;

public abstract class ConnTerm extends Struct{
    public ConnTerm(Term funct, Term[] args){
        super(funct, args);
        for(int i=0; i< args.length; i++){
            if(!(args[i] instanceof Literal) && !(args[i] instanceof Variable)){
                throw new LogicError("a non-literal, non-variable argument");
            }
        }
    }

/**
 * Precondition: the argument at this 1-based index must be a Literal, because a Variable argument
 * fails the cast.
 */
public Literal litAt(int index){return (Literal)argAt(index);}
public Literal[] literals(){
    // Argument positions start at 1, so element i of the result is argAt(i+1). As with litAt,
    // every argument must be a Literal.
    Literal[] lits=new Literal[length()];
    for(int i=0; i< lits.length; i++){
        lits[i]=(Literal)argAt(i+1);
    }
    return lits;
} 

public void insertArgAt(Term term, int index){
    if(!(term instanceof Literal || term instanceof Variable)){
        throw new LogicError("attempted to add non-Literal, non-var: "+term);
    }
    super.insertArgAt(term, index);
}

public void replaceArgAt(Term term, int index){
    if(!(term instanceof Literal || term instanceof Variable)){
        throw new LogicError("attempted to add non-Literal, non-var: "+term);
    }
    super.replaceArgAt(term, index);
}

public String toPrologString(){
    StringBuffer buf=new StringBuffer(100);
    // Prints the prefix form functor(a1,...,an). A Conj prints as ','(...) because the "," name
    // needs quotes.
    buf.append(functor().toPrologString()).append('(');
    int len=length();
    if(len>0) buf.append(argAt(1).toPrologString());
    for(int i=2; i<=len; i++){
        buf.append(',').append(argAt(i).toPrologString());
        
    }
buf.append(')');
return buf.toString();
}

}
