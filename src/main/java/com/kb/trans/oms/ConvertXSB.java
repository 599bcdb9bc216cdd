/*
 * Converts terms between XSB's Java objects (List, Structure, Variable, plus String atoms and
 * Integer or Float numbers) and the com.kb.logic model of terms, literals, rules, CNFs,
 * conjunctions and types, in both directions. Incoming data enters through genCNF(s), genRule(s),
 * toTerm or toType, and genFromStructure dispatches each Structure on its functor to genLiteral,
 * genConj, genDisj, genFormula or genFTerm, which call one another recursively. Every predicate,
 * function and constant name goes through the optional symbol table, so repeated names share one
 * object when a table is supplied. Outgoing conversion runs through toXSB and buildStructure, and
 * StVar wrappers make chosen variables come out as ivar or svar structures. toVarFTerms,
 * fromVarFTerms and addStVars rewrite Structs in place.
 */
package com.kb.trans.oms;

import com.kb.logic.AnonVar;
import com.kb.logic.ArrayTerm;
import com.kb.logic.CNF;
import com.kb.logic.Conj;
import com.kb.logic.ConstSymbol;
import com.kb.logic.Constant;
import com.kb.logic.Disj;
import com.kb.logic.Expression;
import com.kb.logic.Formula;
import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Literal;
import com.kb.logic.NotStructural;
import com.kb.logic.Num;
import com.kb.logic.Predicate;
import com.kb.logic.QString;
import com.kb.logic.Rule;
import com.kb.logic.SequenceVar;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Type;
import com.kb.logic.TypeFTerm;
import com.kb.logic.Type_Predicate;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.logic.util.LitList;
import com.kb.logic.util.VarList;
import com.kb.trans.BuiltInPred;
import com.kb.trans.ConjLit;
import com.kb.trans.DisjLit;
import com.kb.trans.SetofLit;
import com.kb.trans.TransError;
import com.kb.trans.TransType;
import com.kb.trans.TransType_AType;
import com.kb.util.ArrayUtils;
import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.Serializable;
import java.util.ArrayList;

public class ConvertXSB implements Serializable {
    /**
     * Symbol table that predicates, functions and constants are looked up in and added to; when
     * null, each gen method creates a fresh unshared object on every call.
     */
    private final ConstSymbolTable        cst;
    /**
     * When true (the default), genFromStructure and genFTerm decode one-argument ivar, svar, qstr
     * and _elist structures into variables, sequence variables, quoted strings and empty arrays;
     * when false those structures become ordinary function terms.
     */
    private boolean                       conv_ps = true;
    
    /**
     * Builds a converter with no symbol table, so names are never shared between calls.
     */
    public ConvertXSB () { this(null); }    
    public ConvertXSB (ConstSymbolTable cst) {
        this.cst = cst;
    }
    /**
     * Changes how later conversions treat ivar, svar, qstr and _elist wrappers; terms converted
     * earlier are not affected.
     */
    public void convertParseStructures(boolean conv_ps) {
        this.conv_ps = conv_ps;
    }
    
    /*==================================================================
     * Public API for return values from XSB
     *==================================================================*/
    public final CNF[] genCNFs(List l) {
        // Each element of the outer list must itself be an XSB list of literal structures; any
        // other element throws TransError naming both the element and the whole list.
        Object[] arr = List.toArray(l); 
        CNF[] res = new CNF[arr.length]; 
        for (int i=0; i<arr.length; i++) {
            if(!(arr[i] instanceof List))throw new TransError(
                    "A non-List, "+arr[i]+" in a list "+
                    "expected to be all lists: "+l);
            res[i] = genCNF((List)arr[i]);
        }
        return res;
    } 
    /**
     * Sorts each literal by sign while keeping order within each side, and passes negatives first
     * and positives second to the CNF constructor; an element that is not a Structure throws
     * ClassCastException at the cast.
     */
    public final CNF genCNF(List l) {
        Object[] arr = List.toArray(l); 
        LitList p = new LitList();
        LitList n = new LitList();
        for (int i=0; i<arr.length; i++) {
            Literal lit = genLiteral((Structure)arr[i]);
            if (lit.isPos()) p.addLit(lit); else n.addLit(lit);
        }
        return new CNF(n.toLitArray(), p.toLitArray());
    }
    /**
     * Same shape check as genCNFs, but each inner list must form a rule.
     */
    public final Rule[] genRules(List l) {
        Object[] arr = List.toArray(l); 
        Rule[] res = new Rule[arr.length]; 
        for (int i=0; i<arr.length; i++) {
            if(!(arr[i] instanceof List))throw new TransError(
                    "A non-List, "+arr[i]+" in a list "+
                    "expected to be all lists: "+l);
            res[i] = genRule((List)arr[i]);
        }
        return res;
    }
    /**
     * Needs exactly one positive literal, which becomes the head; all others become the body in
     * their original order. The tail has room for length minus one, so for three literals with one
     * positive the tail holds two; a second positive throws, and a list with no positive fills the
     * tail and throws on its last negative, so head is never null on return. An empty list throws
     * NegativeArraySizeException when the tail is allocated.
     */
    public final Rule genRule(List l) {
        Object[] arr = List.toArray(l); 
        Literal head = null;
        Literal[] tail = new Literal[arr.length-1];
        int i_neg = 0;
        for (int i=0; i<arr.length; i++) {
            Literal lit = genLiteral((Structure)arr[i]);
            if (lit.isPos()) {
                if (head != null) throw new TransError(
                    "Expected only 1 pos lit: "+l
                );
                head = lit;
            } else {
                if (i_neg == tail.length) throw new TransError(
                    "Expected all neg lits but 1: "+l
                );
                tail[i_neg++] = lit;
            }
        } 
        return new Rule(head,tail);
    }
    /**
     * Converts each element through toTerm, keeping its position.
     */
    public final Term[] toTerms(Object[] x) {
        Term[] objs = new Term[x.length];
        for (int i=0; i<objs.length; i++) objs[i] = toTerm(x[i]);
        return objs;
    }
    /**
     * Dispatches on the Java class of the XSB object: atoms arrive as String and become symbols,
     * Integer and Float become Num, List becomes ArrayTerm and Variable becomes a logic variable;
     * any other class, for example Long or Double, throws TransError.
     */
    public final Term toTerm(Object x) {
        if      (x instanceof String           ) return genSymbol((String)x);
        else if (x instanceof Structure        ) return genFromStructure((Structure)x);
        else if (x instanceof Integer          ) return genNum((Integer)x);
        else if (x instanceof Float            ) return genNum((Float)x);
        else if (x instanceof List             ) return genArrayTerm((List)x);
        else if (x instanceof Variable         ) return genVariable(x);
        else throw new TransError("Unrecognized object: "+x);
    }
    
    /*==================================================================
     * Types
     *==================================================================*/
    public final Type[] toTypes(Object[] xs) {
        // Converts each element through toType, keeping its position.
        Type[] ts = new Type[xs.length];
        for (int i=0; i<ts.length; i++) ts[i] = toType(xs[i]);
        return ts;
    }
    /**
     * A String names a type symbol; anything else is cast to Structure and throws
     * ClassCastException otherwise. A structure whose functor matches the ATYPE_FUNCT name wraps
     * its first argument's type recursively; any other structure becomes a TypeFTerm, and its
     * functor must be a String.
     */
    public final Type toType(Object x) {
        if(x instanceof String) { return genTypeSymbol((String)x); }
        Structure st = (Structure)x;
        if(st.functor().equals(TransType_AType.ATYPE_FUNCT.name())) {
            Type ct = toType(st.arg(0));
            return new TransType_AType(ct);
        }
        Function ft = genFunction((String)st.functor(),st.arity());
        Term[] terms = new Term[st.arity()];
        for (int i=0; i<terms.length; i++) terms[i] = toTerm(st.arg(i));
        return new TypeFTerm(ft, terms);
    }    
    
    /*==================================================================
     * Helper methods
     *==================================================================*/
    public final ConstSymbol genSymbol(String s) {
        if (cst == null) return new Constant(s);
        ConstSymbol sym = cst.getPred(s);
        if      (sym      == null) sym = cst.getFunct(s);
        if      (sym      == null) sym = cst.getConst(s);
        if      (sym      == null) sym = cst.addConst(s);
        return sym;
    }
    public final Type genTypeSymbol(String s) {
        // The five built-in TransType names are matched first and never reach the symbol table.
        if      (s.equals(TransType.ANY.name())) return TransType.ANY;
        else if (s.equals(TransType.AID.name())) return TransType.AID;
        else if (s.equals(TransType.CTX.name())) return TransType.CTX;
        else if (s.equals(TransType.ST_TIME.name())) return TransType.ST_TIME;
        else if (s.equals(TransType.EN_TIME.name())) return TransType.EN_TIME;
        
        // at present, will use predicates for types
        if (cst == null) return new Type_Predicate(s,1);
        else {
            // A registered predicate is reused only if it also implements Type; otherwise a new
            // one-argument Type_Predicate is built and is not added to the table.
            Predicate sym = cst.getPred(s);
            if (sym == null || !(sym instanceof Type))  {
                return new Type_Predicate(s,1);
            }
            return (Type)sym;
        }
    }    
    
    /*==================================================================
     * Main conversion operations
     *==================================================================*/
    public final Term genFromStructure(Structure st) {
        // Returned as a raw Object because a functor may be a String, a Variable or a nested
        // Structure.
        Object functor = st.functor();
        
        // A one-argument form wrapper is unwrapped through fromForm whatever the value of conv_ps.
        if (isFormSt(st)) return fromForm(st.arg(0));
        else if (conv_ps) {
            if      (isIVarSt(st)) return genVariable(st.arg(0));
            else if (isSVarSt(st)) return genSequenceVar(st.arg(0));
            else if (isQStrSt(st)) return genQString(st.arg(0));
            else if (isEListSt(st)) return new ArrayTerm();
        }

        // Checked in this order: negations, and/or conjunctions, :- rules, then => and <=, which
        // become constructor function terms here and not rules. A Structure-valued functor makes a
        // literal, and everything else a plain function term.
        if      (isNegSt(st)            ) return   genLiteral(st);
        else if (functor.equals("and" ) ) return      genConj(st);
        else if (functor.equals("or"  ) ) return      genDisj(st);
        else if (functor.equals(":-")   ) return   genFormula(st);
        else if (functor.equals("=>")   ) return     genFTerm(st,true);
        else if (functor.equals("<=")   ) return     genFTerm(st,true);
        else if (functor instanceof Structure) 
                                          return   genLiteral(st);
        else                              return     genFTerm(st);
    }    
    /**
     * Default form: nested arguments go through toTerm, so they may become literals, conjunctions
     * or other terms.
     */
    public final Term genFTerm(Structure st) {return genFTerm(st,false);}
    /**
     * With constructors true, ivar and svar wrappers are not decoded, and a Structure functor or
     * argument is converted by genFTerm again, so a nested and(...) stays a function term and does
     * not become a Conj. Other arguments still go through toTerm.
     */
    public final Term genFTerm(Structure st, boolean constructors) {
        if      (isIVarSt(st) && !constructors 
            && conv_ps)return genVariable(st.arg(0));
        else if (isSVarSt(st) && !constructors 
            && conv_ps)return genSequenceVar(st.arg(0));
        
        Object f = st.functor();
        int arity =st.arity();
        Term fn = null;
        Term[] terms = new Term[arity];
        // The functor may be an XSB variable, an atom turned into a function of this arity, or a
        // nested structure; any other kind throws TransError.
        if      (f instanceof Variable) fn = genVariable(f);
        else if (f instanceof String  ) fn = genFunction((String)f, arity);
        else if (f instanceof Structure)
            fn=genFTerm((Structure)f, constructors);
        else throw new TransError("unrec type of functor: "+f);
        
        for (int i=0; i<arity; i++) {
            Object st_i = st.arg(i);
            if (constructors && st_i instanceof Structure) 
                 terms[i] = genFTerm((Structure)st_i,constructors);
            else terms[i] = toTerm(st.arg(i));
        }
        return new FunctionTerm(fn, terms);
    }
    
    /*==================================================================
     * SequenceVar and IVar utility methods
     *==================================================================*/
    public void toVarFTerms(Struct st) { toVarFTerms(st,null); }

    
    /** this function looks for occurrences of SequenceVar and Variables
        in expr and replaces them with SVarFTerms and IVarFTerms respectively.
        <b>side-effect</b> modifies st in-place. */
    public void toVarFTerms(Struct st, com.kb.logic.Variable[] fvars) 
    {
        // Only a Struct functor is searched; a bare variable in functor position is not wrapped.
        Term f = st.functor();
        if (f instanceof Struct) toVarFTerms((Struct)f,fvars);
        int arity = st.length();
        // Arguments are indexed from 1 to length, matching argAt and replaceArgAt.
        for (int i=1; i<=arity; i++) {
            /** some arguments will be replaced, so need to do this check each
                time. */
            Term t_i = st.argAt(i);
            if (t_i instanceof Struct) {
                toVarFTerms((Struct)t_i,fvars);
            } else if (t_i instanceof SequenceVar &&
                      (fvars == null || !ArrayUtils.contains(fvars,t_i))) {
                st.replaceArgAt(new SVarFTerm((SequenceVar)t_i),i);
            } else if (t_i instanceof com.kb.logic.Variable &&
                      (fvars == null || !ArrayUtils.contains(fvars,t_i))) { 
                st.replaceArgAt(new IVarFTerm((com.kb.logic.Variable)t_i),i);
            }
        }
    }
    
    /** looks for occurences of ivar and svar FunctionTerms with
        their names and replaces them with variables that could
        have been found in vl*/
    public void fromVarFTerms(Struct st, VarList vl) {
        // The functor is handled first: an ivar or svar function term there is replaced through
        // setFunctor, and any other Struct functor is searched recursively.
        Term f = st.functor();
        if (is_ivar(f)) {
            com.kb.logic.Variable v = fvft_aux((FunctionTerm)f,vl,0);
            if (v != null) st.setFunctor(v);
        } else if (is_svar(f)) {
            com.kb.logic.Variable v = fvft_aux((FunctionTerm)f,vl,1);
            if (v != null) st.setFunctor(v);
        } else if (f instanceof Struct) {
            fromVarFTerms((Struct)f,vl);
        }
        int arity = st.length();
        for (int i=1; i<=arity; i++) {
            Term t_i = st.argAt(i);
            // Wrappers are tested before the general Struct case, so a matched wrapper is replaced
            // and never searched inside. A wrapper whose name is not found in vl is left
            // unchanged.
            if (is_ivar(t_i)) {
                com.kb.logic.Variable v = fvft_aux((FunctionTerm)t_i,vl,0);
                if (v != null) st.replaceArgAt(v,i);
            } else if (is_svar(t_i)) {
                com.kb.logic.Variable v = fvft_aux((FunctionTerm)t_i,vl,1);
                if (v != null) st.replaceArgAt(v,i);
            } else if (t_i instanceof Struct) {
                fromVarFTerms((Struct)t_i,vl);
            } 
        }
    }
    /**
     * Looks only at the functor's name; the argument count is not checked.
     */
    private boolean is_ivar(Object o) {
        if (!(o instanceof FunctionTerm)) return false;
        Term f = ((FunctionTerm)o).functor();
        return (f instanceof Function &&((Function)f).name().equals("ivar"));
    }
    private boolean is_svar(Object o) {
        if (!(o instanceof FunctionTerm)) return false;
        Term f = ((FunctionTerm)o).functor();
        return (f instanceof Function &&((Function)f).name().equals("svar"));
    }
    /** finds the variable named by x in vl, comparing variables by content;
        null if it is not there */
    private com.kb.logic.Variable fvft_aux(FunctionTerm x, VarList vl, int typ) {
        // The name comes from the first argument (argAt is 1-based) and must be a ConstSymbol,
        // otherwise ClassCastException.
        String s = ((ConstSymbol)x.argAt(1)).name();
        // The setting returned by useContent is restored in the finally block, so the global
        // equality setting is put back whether the lookup returns or throws.
        int eq_setting = com.kb.logic.Variable.useContent();
        try {
            com.kb.logic.Variable v = null;
            // Building the probe through genVariable or genSequenceVar applies the same name
            // mapping the variables in vl received: "x" becomes "_x" and "a" becomes "@a", so
            // indexOf can match.
            if      (typ == 0) v = genVariable(s);
            else if (typ == 1) v = genSequenceVar(s); 
            else    throw new Error("unrec typ: "+typ);
            int i = vl.indexOf(v);
            if (i == -1) {
                return null;
            } else {
                // Returns the instance stored in vl, not the probe, so every replaced occurrence
                // shares that object.
                return vl.varAt(i);
            }
        } finally {
            com.kb.logic.Variable.setEqualitySetting(eq_setting);
        }
    }

    
    /*==================================================================
     * Functions which should be in XSB as well
     *==================================================================*/
     /** true if st or any structure contained in it has a functor that is
         not an atom */
    public final boolean containsSO(Structure st) {
        // Any functor that is not an atom, such as a Variable or a nested Structure, counts; only
        // arguments that are Structure instances are searched further.
        Object f = st.functor();
        if (!(f instanceof String)) return true;
        int arity =st.arity();
        for (int i=0; i<arity; i++) {
            Object st_i = st.arg(i);
            if (st_i instanceof Structure) { 
                if (containsSO((Structure)st_i)) return true; 
            }
        }
        return false;
    }
 
    
    /*==================================================================
     * Methods to convert structs or formulas
     *==================================================================*/
    public final Literal genLiteral(Structure st) {
        // The functor is a plain Object here; String, Structure and Variable functors are handled
        // below.
        Object f = st.functor();

        // A form wrapper is unwrapped without checking its arity.
        if (f.equals("form")) {
            return genLiteral((Structure)st.arg(0));
        }
        if (f.equals("and"  )) return new ConjLit(genConj(st));
        if (f.equals("or"   )) return new DisjLit(genDisj(st));
        
        // Same five negation functors as isNegSt. Here a wrong arity throws instead of falling
        // through, and the inner literal is converted recursively before negate is applied, so
        // nested negations are each applied in turn.
        if (f.equals("not" )||
            f.equals("tnot")||f.equals("\\+")||
            f.equals("xnot")||f.equals("enot")
        ) {
            if (st.arity() != 1) 
                throw new TransError("Expected arity to be 1: "+st);
            return genLiteral((Structure)st.arg(0)).negate();
        }
        // Only a setof whose second argument is an exists(List, Structure), possibly inside form,
        // becomes a SetofLit; any other setof is treated as an ordinary predicate below.
        if (f.equals("setof")) {
            if (is_elit(st.arg(1))) return gen_esetof(st);
        }
        
        if (f.equals("schema")) {
            return gen_schema(st);
        }

        int arity = st.arity();
        Term pred = null;
        // The predicate's arity is taken from the structure, so p(a,b) asks for p with arity 2.
        if      (f instanceof String) pred = genPredicate((String)f, arity);
        else if (f instanceof Structure) pred = genFTerm((Structure)f);
        else if (f instanceof Variable) pred = genVariable(f);
            // leaves the object "hidden" as some sort of pred -- not e-xsb convention
        else throw new Error("unexpected kind of com.kb.xsb obj: "+f);
        
        Term[] terms = new Term[arity];
        for (int i=0; i<terms.length; i++) {
            terms[i] = toTerm(st.arg(i));
        }
        return new Literal(pred, terms);
    }
    private Literal gen_schema(Structure st) {
        // Free variables of the first argument are collected into vl only when it converts to a
        // Struct.
        Term pfunct = toTerm(st.arg(0));
        VarList vl = new VarList();
        if (pfunct instanceof Struct) pfunct.freeVars(vl);
        Term win = toTerm(st.arg(1));
        // In the second argument, ivar and svar function terms naming a variable of vl are
        // replaced in place by that same variable object, linking the two arguments; unmatched
        // wrappers stay as function terms.
        if (win instanceof Struct) fromVarFTerms((Struct)win,vl);
        Predicate schpred = genPredicate("schema",2);
        return new Literal (schpred, pfunct, win);
    }
    private Literal gen_esetof(Structure st) {
        // Unpacks the array in the order get_esetof_parts builds it: predicate, answer pattern,
        // goal, witness pattern, existential variables.
        Object[] o = get_esetof_parts(st);
        Predicate pred   = (Predicate)   o[0];
        Term answerPatt  = (Term)        o[1];
        Literal goal     = (Literal)     o[2];
        Term witnessPatt = (Term)        o[3];
        com.kb.logic.Variable[] z_vars      = (com.kb.logic.Variable[])o[4];
        return new SetofLit(pred,answerPatt,
            goal,witnessPatt,z_vars);
    }
    private boolean is_elit(Object x) {
        if(!(x instanceof Structure))return false;
        Structure f = (Structure)x;
        // Looks through any number of nested form wrappers before testing for exists.
        if(f.functor().equals("form")) return is_elit(f.arg(0));
        return f.functor().equals("exists")
               && f.arity()==2
               && f.arg(0) instanceof List
               && f.arg(1) instanceof Structure;
    }   
    private Object[] get_esetof_parts(Structure st) {
        Predicate pred = null;
        // Uses the table's setof predicate when one is registered, otherwise
        // BuiltInPred.SETOF_PRED.
        if   (cst == null 
            || (pred = cst.getPred("setof")) == null
            ) pred = BuiltInPred.SETOF_PRED;
        
        /** answer_p */
        Term answerPatt = toTerm(st.arg(0));
        /** witness_p */
        Term witnessPatt = toTerm(st.arg(2));
            
        // For setof(X, exists([Y], p(X,Y)), L), X is the answer pattern, L the witness pattern,
        // p(X,Y) the goal and Y the single existential variable. Only one form wrapper is removed
        // here.
        Structure exists = (Structure)st.arg(1);
        if (exists.functor().equals("form")) exists=(Structure)exists.arg(0);
        /** goal */
        Literal goal = genLiteral((Structure)exists.arg(1));
        /** z_vars */
        Object[] xsb_zvars = ((List)exists.arg(0)).toArray();
        com.kb.logic.Variable[] z_vars = new com.kb.logic.Variable[xsb_zvars.length];
        for (int i=0; i<xsb_zvars.length; i++) {
            z_vars[i] = genVariable(xsb_zvars[i]);
        }
        return new Object[]{pred,answerPatt,goal,witnessPatt,z_vars};
    }
       
    /**
     * Lookup is by name only, so if p is registered with arity 2, genPredicate("p", 3) returns
     * that arity-2 predicate; the arity argument is used only when a predicate is created.
     */
    public final Predicate genPredicate(String s, int i) {       
        if (cst == null) return new Predicate(s,i);
        Predicate pred = cst.getPred(s);
        if (pred == null ) pred = cst.addPred(s,i);
        return pred;
    }
    /**
     * Same rules as genPredicate: lookup by name, and the arity is used only when the function is
     * added.
     */
    public final Function genFunction(String s, int i) {
        if (cst == null) return new Function(s,i); 
        Function fnct = cst.getFunct(s);
        if (fnct == null ) fnct = cst.addFunct(s,i);
        return fnct;
    }    
    
    public final ArrayTerm genArrayTerm(List l) {
        // Elements keep their order; each goes through toTerm, so nested lists become nested
        // ArrayTerms.
        Object[] objs = List.toArray(l);
        Term[] terms = new Term[objs.length];
        for (int i=0; i<terms.length; i++) {
            terms[i] = toTerm(objs[i]);
        }
        return new ArrayTerm(terms);        
    }
    
    /**
     * Only one-argument structures count, so not(a,b) is not treated as a negation.
     */
    public static final boolean isNegSt  (Structure st) {
        if (st.arity() != 1) return false;
        Object f = st.functor();
        return (
            f.equals("not" )||
            f.equals("tnot")||f.equals("xnot")||
            f.equals("\\+")||f.equals("enot"));
    }
    public static final boolean isFormSt  (Structure st) {
        return ( st.arity() == 1 && st.functor().equals("form") );
    }
    public static final boolean isEListSt  (Structure st) {
        return ( st.arity() == 1 && st.functor().equals("_elist") );
    }
    public static final boolean isIVarSt  (Structure st) {
        return ( st.arity() == 1 && st.functor().equals("ivar") );
    }
    public static final boolean isSVarSt  (Structure st) {
        return ( st.arity() == 1 && st.functor().equals("svar") );
    }
    public static final boolean isQStrSt  (Structure st) {
        return ( st.arity() == 1 && st.functor().equals("qstr") );
    }
    public final com.kb.logic.Variable genVariable(Object s) {
        Object obj_name = null;
        // Accepts an ivar(Name) structure, a logic Variable (its getName), or any other object,
        // whose toString gives the name. A new Variable is created on every call, so equal names
        // do not share an object.
        if (s instanceof Structure && isIVarSt((Structure)s)) {
            obj_name = ((Structure)s).arg(0);
        } else if (s instanceof com.kb.logic.Variable) {
            obj_name = ((com.kb.logic.Variable)s).getName();
        } else {
            obj_name = s;
        }
        String v_str = mapVarName(obj_name);
        return new com.kb.logic.Variable(v_str);        
    }
    public final SequenceVar genSequenceVar(Object s) {
        Object obj_name = null;
        // Unlike genVariable, a logic Variable argument is not unwrapped by name and goes through
        // toString.
        if (s instanceof Structure && isSVarSt((Structure)s)) {
            obj_name = ((Structure)s).arg(0);
        } else {
            obj_name = s;
        }
        String v_str = mapSeqVarName(obj_name);
        return new SequenceVar(v_str);
    }
    public final String mapVarName(Object o) {
        // "?x" becomes "_x", "x" becomes "_x", and "X" or "_x" stay unchanged.
        StringBuffer s = new StringBuffer(50).append(o.toString());
        if (s.charAt(0) == '?') s.setCharAt(0,'_');
        else if (s.charAt(0) != '_' && !Character.isUpperCase(s.charAt(0))) 
                 s.insert(0,'_');
        return s.toString();
    }
    public final String mapSeqVarName(Object o) {
        StringBuffer s = new StringBuffer(50).append(o.toString());
        // Adds the @ prefix once: "a" becomes "@a" and "@a" stays "@a".
        if (s.charAt(0) != '@') 
                 s.insert(0,'@');
        return s.toString();
    }
    public final String mapVarNameInv(String s) {
        // "_x" becomes "?x", while "_", "_1" and "X" are returned unchanged; because "x" maps to
        // "_x" and back to "?x", this does not always reverse mapVarName.
        if (s.charAt(0) == '_'   && s.length() > 1
                                 && !Character.isDigit(s.charAt(1))) 
            return "?"+s.substring(1);
        return s;
    }

    /**
     * Integer values are widened to long and Float values to double.
     */
    public final Num genNum(Integer i) {return new Num(i.longValue());}
    public final Num genNum(Float f) {return new Num(f.doubleValue());}    

    public final QString genQString(Object s) {
        // A non-String argument throws ClassCastException.
        return new QString((String)s);
    }
    
    public final Struct fromForm(Object xform) {
        if (!(xform instanceof Structure)) 
            throw new TransError("Expected a structure: "+xform);
        Structure st = (Structure)xform;
        // Inside form the Prolog connectives "," and ";" build conjunctions and disjunctions,
        // unlike genFromStructure, which matches and and or.
        Object f = st.functor();
        if (f.equals("<=") || f.equals("=>")) {
            // An implication with a non-atom functor anywhere in its tree is kept as a constructor
            // function term; otherwise it becomes a Rule.
            if (containsSO(st)) return (Struct)genFTerm(st,true);
            else    return genFormula(st);
        } else if(f.equals(",")) {
            return genConj(st);
        } else if(f.equals(";")) {
            return genDisj(st);
        } else if (f.equals(":-")) {
            return genFormula(st);
        } else {
            return genLiteral(st);
        }
    }
    
    /** <= or => in xsb -- essentially, a rule or axiom. could be formula
        to represent a constraint but no way to tell easily. */
    public final Rule genFormula(Structure st) {
        if (st.arity() != 2) 
            throw new TransError("Expected arity to be 2: "+st);

        // For <= and :- the conclusion is the first argument; => swaps them, so =>(p, q) gives
        // head q and body p.
        int conc_i = 0; int body_i = 1;
        if (st.functor().equals("=>")) {
            conc_i = 1; body_i = 0;
        }
        Literal head = genLiteral((Structure)st.arg(conc_i));
        Literal body = genLiteral((Structure)st.arg(body_i));
        Literal[] antes = null;
        // A ConjLit body, built from an and functor, is spread into separate antecedents; any
        // other body becomes a single antecedent.
        if      (body instanceof ConjLit) 
            antes =((ConjLit)body).literals();
        else antes = new Literal[]{body};
        return new Rule(head,antes);
    }
    
    /** functor to be and. child must also only be and */
    public final Conj genConj(Structure st) {
        if (st.arity() < 2) 
            throw new TransError("Expected arity to be >= 2: "+st);
        
        ArrayList lits = new ArrayList();
        /** make sure that all and's are flattened into this */
        flatten(st.functor(),st,lits);            
        Term[] terms = new Term[lits.size()];
        for (int i=0; i<terms.length; i++) {
            // Each flattened part must be a Structure, which becomes a literal, or an XSB
            // Variable; anything else throws TransError.
            Object x = lits.get(i);
            if      (x instanceof Structure) terms[i] = genLiteral((Structure)x);
            else if (x instanceof Variable)  terms[i] = genVariable(x);
            else throw new TransError("unrec arg type: "+x);
        }
        return new Conj (terms);
    }
    
    /** functor to be or. child must also be or. */
    public final Disj genDisj(Structure st) {
        if (st.arity() < 2) 
            throw new TransError("Expected arity to be > 2: "+st);

        ArrayList lits = new ArrayList();
        // Same flattening as genConj, so or(a, or(b, c)) gives three disjuncts.
        flatten(st.functor(),st,lits);
        Term[] terms = new Term[lits.size()];
        for (int i=0; i<terms.length; i++) {
            Object x = lits.get(i);
            if (x instanceof Structure) terms[i] = genLiteral((Structure)x);
            else if (x instanceof Variable) terms[i] = genVariable(x);
            else throw new TransError("unrec arg type: "+x);
        }
        return new Disj (terms);
    }    
    /**
     * Walks depth-first, left to right, so the original order is kept. Only the functor is
     * compared, whatever the arity; anything else is added to lits as it is.
     */
    private final void flatten(Object f, Object x, ArrayList lits) {
        if (x instanceof Structure &&
            f.equals(((Structure)x).functor())) {
            Structure st = (Structure)x;
            int arity = st.arity();
            for (int i=0; i<arity; i++) 
                flatten(f, st.arg(i), lits);
        } else {
            lits.add(x);
        }        
    }
    
    
    
    
    /*==================================================================
     * Conversion of expressions to XSB format
     *==================================================================*/
    public final Object toXSB(Expression t) {
        // Struct is tested first; numbers become Integer or Float, and any ConstSymbol, including
        // predicates and functions, becomes its bare name.
        if      (t instanceof Struct     ) return buildStructure((Struct)t);
        else if (t instanceof com.kb.logic.Variable) return buildVariable((com.kb.logic.Variable)t);
        else if (t instanceof Num        ) return  buildNumber((Num)t);        
        else if (t instanceof ConstSymbol        ) return  buildString((ConstSymbol)t);
        else throw new TransError("unrec type of logic obj: "+t);
    }
    public final Object[] toXSBs(Expression[] t) {
        // Converts each expression through toXSB, keeping its position.
        Object[] s = new Object[t.length];
        for (int i=0; i<t.length; i++) {            
            s[i] = toXSB(t[i]);
        }
        return s;
    }
    public final Number buildNumber(Num n) {
        // Non-long values go through Java's Float constructor, which narrows the double to float
        // precision.
        if(n.isLong())    return new Integer(n.intValue());
        else              return new Float(n.doubleValue());
    }
    public final String buildString(ConstSymbol symb) {
        return symb.name();
    }
    public final Object buildVariable(com.kb.logic.Variable v) {return buildVariable(v,false);}
    public final Object buildVariable(com.kb.logic.Variable v, boolean wrap) {
        // Sequence variables always become svar(name); the StVar case uses the wrapped variable's
        // kind; wrap turns only plain variables into ivar(name). An AnonVar becomes a fresh
        // unnamed XSB variable, and any other variable a named one.
        if (v instanceof SequenceVar) return new Structure("svar",v.name());
        if (v instanceof StVar) {
            com.kb.logic.Variable vv = ((StVar)v).var;
            if (vv instanceof SequenceVar) return new Structure("svar",vv.name());
            else return new Structure("ivar",vv.name());
        }
        if (wrap) return new Structure("ivar",v.name());
        if (v instanceof AnonVar) return new Variable();
        else return new Variable(v.name());
    }
    public final Variable[] buildVariables(com.kb.logic.Variable[] v){
        Variable[] vars = new Variable[v.length];
        for (int i=0; i<vars.length; i++) {
            // The cast needs plain XSB variables; a SequenceVar or StVar produces a Structure and
            // throws ClassCastException here.
            vars[i]=(Variable)buildVariable(v[i]);
        }
        return vars;
    }
    
    public final Object buildList(ArrayTerm t) {
        // An empty array becomes the atom "[]".
        int len = t.length();
        if (len == 0) return "[]";
        Object list = null;
        // The list is built from the last element backwards. For a concatenation such as [a, b |
        // T] the final element is used as the tail itself; otherwise [a, b, c] ends with List(c,
        // "[]").
        if (t.isConcatenation()) {
            list =  toXSB(t.argAt(len));
        } else {
            list = new List(toXSB(t.argAt(len)),"[]");
        }
        for (int i=len-1; i >= 1; i--) {
            list = new List(toXSB(t.arg(i)),list);
        }
        return list;
    }
    
    public final Object buildList(String s) {
        // Produces a list of character codes, one Integer per char, built from the end; an empty
        // string gives "[]".
        if (s.length() == 0) return "[]";
        char[] chars = s.toCharArray();
        List list = new List(new Integer(chars[chars.length-1]),"[]");
        for (int i=chars.length-2; i>=0; i--)
            list = new List(new Integer(chars[i]),list);
        return list;
    }    
    
    public final Object buildStructure(Struct st, com.kb.logic.Variable[] vs) {
        // With no variables the Struct is converted unchanged and not modified.
        if (vs.length == 0) return buildStructure(st);
        StVar[] svs   = new StVar[vs.length];
        for (int i=0; i<vs.length; i++) svs[i] = new StVar(vs[i]);
        // Replaces each listed variable inside st, in place, with its StVar, so buildVariable
        // outputs ivar or svar structures for them and ordinary XSB variables for the rest.
        addStVars(st,vs,svs);
        return buildStructure(st);
    }
    public final Object buildStructure(Struct st) {
        // Special kinds are checked before the generic case: arrays become lists, NotStructural
        // terms are rebuilt from genStruct, and fact formulas are reduced to their fact.
        if (st instanceof ArrayTerm) return buildList((ArrayTerm)st);

        if (st instanceof NotStructural) return buildStructure(((NotStructural)st).genStruct());
        if (st instanceof Formula && ((Formula)st).isFact()) {
            st = ((Formula)st).getFact();
            return buildStructure(st);
        }
        // Conjunctions, disjunctions and rules become right-nested ",", ";" and ":-" structures; a
        // CNF throws TransError.
        if (st instanceof Conj) return make_binary(",",st.args());
        if (st instanceof Disj) return make_binary(";",st.args());
        if (st instanceof Rule) return make_st_rule((Rule)st);
        if (st instanceof CNF)  throw new TransError(
            "can not handle and CNF: "+st
        );
        
        int arity = st.length();
        Object functor = toXSB(st.functor());
        Object[] args = new Object[arity];
        // i indexes the 0-based output array and e the 1-based term argument.
        for (int i=0,e=1; i < arity; i++,e++) args[i] = toXSB(st.arg(e));
        Structure xst = new Structure(functor,args);
        // A negative literal is wrapped in a one-argument structure whose functor is the literal's
        // negString.
        if (st instanceof Literal && ((Literal)st).isNeg()) return 
            new Structure(((Literal)st).negString(),xst);
        else return xst;
    }    
    private Object make_st_rule(Rule r) {
        // For p :- q, r this gives ':-'(p, ','(q, r)); a directive uses the atom false as its
        // head, and empty antecedents become true.
        Object conj = make_binary(",",r.antecedents());
        Object form = null;
        if (!r.isDirective()) form = new Structure(":-",
            new Object[]{toXSB(r.conclusion()),conj});
        else form = new Structure(":-",new Object[]{"false",conj});
        return form;
    }    
    private Object make_binary(Object connective,Term[] t) {
        // Zero terms give the atom true and one term is returned alone; [a, b, c] nests to the
        // right as ','(a, ','(b, c)).
        int t_len = t.length;
        if      (t_len == 0) return "true";
        else if (t_len == 1) return toXSB(t[0]);
        Structure conj = new Structure(
            connective,
            new Object[]{toXSB(t[t_len-2]),toXSB(t[t_len-1])}
        );
        for (int i=t_len-3; i >= 0; i--) {
            conj = new Structure(connective,
               new Object[]{toXSB(t[i]), conj});
        }            
        return conj; 
    }    
    public final void addStVars(Struct st, com.kb.logic.Variable[] vs, StVar[] svs) {
        Term f = st.functor();
        // Matching uses ArrayUtils.indexOf, and a variable at index i is replaced by svs[i], so vs
        // and svs must be parallel arrays of equal length.
        if (f instanceof com.kb.logic.Variable) {
            int i = ArrayUtils.indexOf(vs, f);
            if (i != -1) st.setFunctor(svs[i]);
        }
        int arity = st.length();
        for (int i=1; i<=arity; i++) {
            // A functor that is itself a Struct is not searched, but Struct arguments are searched
            // recursively and changed in place.
            Term t_i = st.argAt(i);
            if (t_i instanceof com.kb.logic.Variable) {
                int ii = -1;
                if ((ii = ArrayUtils.indexOf(vs, t_i)) != -1) {
                    st.replaceArgAt(svs[ii],i);
                }
            } else if (t_i instanceof Struct) {
                addStVars((Struct)t_i,vs,svs);
            } 
        }
    }
    
    /** wrapper class for a variable.  exists so that the variable
        can be distinguished from another of the same name. */
    public class StVar extends com.kb.logic.Variable {
        /**
         * The wrapped variable; buildVariable reads its name and its kind (sequence variable or
         * not).
         */
        public com.kb.logic.Variable var;
        public StVar(com.kb.logic.Variable zv) {
            // Takes the wrapped variable's name, so the output structure keeps the original name.
            super(zv.name());
            this.var = zv;
        }
    }
}
