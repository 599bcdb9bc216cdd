/*
 * A named symbol without arguments, shared by constants and function symbols. setName stores the
 * name and precomputes both whether it needs quotes and its Prolog spelling. Unification,
 * subsumption, variant checks, content equality and hashing compare only the name. When the other
 * side of unify is a Variable, the call is handed to the Variable to bind.
 */
package com.kb.logic;

import com.kb.logic.util.VarList;

/** A ConstSymbol (Constant or Function), or more precisely, 
* an Atom used as function symbol or constant. It has no arguments.
* @see com.kb.logic.Constant
*/
public abstract class ConstSymbol implements Term, Atom{
    private String the_name;
    private String the_pname;
    private boolean reqs_quotes;
    public ConstSymbol(String name){
        setName(name);
    }

    public String name(){return the_name;}
    public String getName(){return the_name;}
    public void setName(String name){
        the_name=name;
        // Order matters: the quote flag must be set before gen_prolog_name reads it. Both are
        // redone on every rename, so the cached spelling stays current.
        reqs_quotes=requiresQuotes();
        gen_prolog_name();
    } 
    public boolean hasName(String name){
        return the_name.equals(name);
    }
    public boolean isGround(){return true;} 
    public Variable[] freeVars(){return new Variable[0];}
    public void freeVars(VarList vars){}
    public void invalidate(){}
    /**
     * The univ of a symbol is a one-element array holding only the symbol.
     */
    public Term[] univ(){return new Term[]{this};}

    public boolean unify(Expression expr, Subst theta){
        // For a Variable, the call is turned around so that the Variable's unify records the
        // binding in theta. Two symbols unify only when their names are equal, and anything else
        // fails.
        return (expr instanceof Variable) ?
            expr.unify(this, theta) :
            (expr instanceof ConstSymbol) ? 
                (the_name.equals(((ConstSymbol) expr).name())) :
                false;
    }

    public boolean subsumes(Expression expr){
        return (expr instanceof ConstSymbol) ?
             the_name.equals(((ConstSymbol) expr).name())  :
                false;
    }

    public boolean isVariant(Expression expr){
        return (expr instanceof ConstSymbol) ?
               the_name.equals(((ConstSymbol) expr).name()) :
               false;
    }
    public int hashCode(){return the_name.hashCode();}
    
    public String toString(){
        return toPrologString();
    }
    
    public String toPrologString(){
        // setName normally fills the cached spelling; this null check regenerates it only when it
        // is absent.
        if (the_pname == null) gen_prolog_name();
        return the_pname;
    }

    private void gen_prolog_name(){
        StringBuffer buf=new StringBuffer(the_name.length()+10);
        if (reqs_quotes) buf.append('\'');
        for(int i=0; i<the_name.length(); i++){
            char c=the_name.charAt(i);
            // Embedded quotes are doubled. For example, it's becomes 'it''s', which is quoted
            // because of the apostrophe.
            if (c=='\'') buf.append('\'');
            buf.append(c);
        }
        if (reqs_quotes) buf.append('\'');
        the_pname=buf.toString();
    }
    
    public Object clone(){
        Object aux=null;
        try{
          aux=super.clone();
        }catch(CloneNotSupportedException e){e.printStackTrace();}
        return aux;
    }
    
    public boolean requiresQuotes(){
		// ":-" is printed bare as an exception, and the empty name is quoted as ''. Any other name
		// stays unquoted only if it starts with a lowercase letter and continues with letters,
		// digits or underscores, so foo_1 stays bare while Foo and a-b are quoted.
		if(the_name.equals(":-")) return false;
        if(the_name.length()==0) return true;
        char c=the_name.charAt(0);
        if(Character.isLetter(c) && Character.isLowerCase(c)){
                int len=the_name.length();
                for(int i=1; i<len; i++){
                    c=the_name.charAt(i);
                    if(!(Character.isLetterOrDigit(c) || c== '_')) return true;
                }
                return false;           
        }else{
            return true;
        }
    }
    
    /**
     * A symbol holds no arguments, so there is nothing to replace and the count is 0.
     */
    public int replaceCS(ConstSymbol out, ConstSymbol with){return 0;}

    public boolean contentEquals(Object o){
        if (this==o) return true;
        if(!(o instanceof ConstSymbol)) return false;
        return ((ConstSymbol)o).hasName(the_name);
    }
    public int compareTo(Object obj){
        // In the ordering, any Struct sorts after a symbol. Against a symbol or a Variable the
        // names are compared as strings, and any other object raises Error.
        if(obj instanceof  Struct){
            return -1;
        }else if(obj instanceof  ConstSymbol) {
            return the_name.compareTo(((ConstSymbol)obj).name());
        }else if(obj instanceof  Variable){
            return the_name.compareTo( ((Variable)obj).name());
        }else{
            Expression exp=(Expression)obj;
            throw new Error("Unrecognized kind of com.kb.logic object: "+obj+
                ", class: "+obj.getClass());
        }
    }
}
