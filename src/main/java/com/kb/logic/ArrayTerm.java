/*
 * Represents a Prolog list as a flat term under a special "." functor, with one argument per
 * element. When the concatenation flag is set, the last argument is the list's tail rather than an
 * element. toPrologString prints either form, and genStruct rebuilds a nested chain of binary
 * cells.
 */
package com.kb.logic;

public class ArrayTerm extends FunctionTerm implements NotStructural{
private boolean spec_ending=false;
public static final Function ATERM_FUNCT=new Function(".", -100);
public static final Function BINF=new Function(".", 2);
public static final Function REST=new Function("|", 2);
public static final Constant EMPTY=new Constant("[]");
public ArrayTerm(){
    this(new Term[0]);
}
public ArrayTerm(Term[] args){
    super(ATERM_FUNCT, args);
}

public boolean isConcatenation(){return spec_ending;}

public void setConcatenation(boolean iffspec_end){
    spec_ending=iffspec_end;
    if (!spec_ending) return;
    Term t;
    // The check runs only when the flag is set. The last argument, which is the tail, must be a
    // Variable or another ArrayTerm; otherwise LogicError is thrown after the flag has already
    // been stored.
    if(!((t=argAt(length())) instanceof Variable ||
        t instanceof ArrayTerm)){
        throw new LogicError("special ending is not a Variable nor another ArrayTerm: "+this);
    }
}
public boolean equals(Object arg){
    if(!(arg instanceof ArrayTerm))return false;
    if(!super.equals(arg)) return false;
    return (spec_ending==((ArrayTerm)arg).isConcatenation());
}
public String toPrologString(){
    int len=length();
    if(len==0) return "[]";
    // Under the flag, a single argument is only a tail, so it prints alone without brackets.
    if(len==1 && spec_ending) return arg(1).toPrologString();
    StringBuffer buf=new StringBuffer(len*15);
    buf.append('[').append(argAt(1).toPrologString());
    int nclosb=1;
    // Under the flag, each middle element opens a nested "|[" that nclosb counts for closing. For
    // example, a, b, T prints as [a|[b|T]], while without the flag a, b, c prints as [a,b,c].
    for(int i=2; i<len; i++){
        if (spec_ending){
            buf.append("|[").append(argAt(i).toPrologString());
            nclosb++;
        }else{
            buf.append(',').append(argAt(i).toPrologString());
        }
    }
    if(len>1){
        buf.append(spec_ending?'|':',');
        buf.append(argAt(len).toPrologString());
    }
    for(int i=1; i<=nclosb; i++){
        buf.append(']');
    }
    return buf.toString();
}

public boolean requiresQuotes(){
    return false;
}

public Struct genStruct(){
    int len=length();
    if(len==0){
        // The empty list and the one-element list are built as REST ("|") cells ending in EMPTY;
        // one element x gives |(x,[]).
        return new Literal(REST, EMPTY, EMPTY);
    }else if(len==1){
        return new Literal(REST, arg(1), EMPTY);
    }else if(spec_ending){
        FunctionTerm aux=new FunctionTerm(REST, arg(len-1), arg(len));
        for(int i=len-2; i>=1; i--){
            aux=new FunctionTerm(REST, arg(i), aux);
        }
        return aux;
    }else{
        // Without the flag, the innermost BINF cell pairs the last two elements directly, so no []
        // end is added. For example, a, b, c gives .(a,.(b,c)).
        FunctionTerm aux=new FunctionTerm(BINF, arg(len-1), arg(len));
        for(int i=len-2; i>=1; i--){
            aux=new FunctionTerm(BINF, arg(i), aux);
        }
        return aux;
    }
}

}
