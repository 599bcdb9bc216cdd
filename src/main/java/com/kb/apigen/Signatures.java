/*
 * Answers questions about the ontology by sending Prolog-style goals, built with struct and and,
 * over one Connection. Each method checks argument types and subclass links. Candidate accessors
 * are then built: definesMethods turns each predicate that takes a collection as an argument into
 * Method objects. supportsMethods merges these over the collection's supLTE ancestors, and
 * bestCollectionToExtend uses that merge to choose a superclass and list the methods it lacks.
 * Both method lists are cached per collection in the two Hashtables, so answers reflect the
 * knowledge base as first queried. signatures expands argument collections into variants that use
 * Java value types.
 */
package com.kb.apigen;

import com.kb.client.Connection;
import com.kb.client.KBException;
import com.kb.client_server.Answers;
import com.kb.kbddutil.Misc;
import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.util.Hashtable;
import java.util.Vector;

class Signatures {
    Connection conn;
    
    Signatures( String host, int port ) throws KBException {
        conn = new Connection( host, port );
    }
    
    
    /**
     * Each type test is true when at least one answer shows the collection below or equal to the
     * named root collection.
     */
    boolean isInteger( Object collection ) throws KBException {
        return conn.query( struct("supLTE", collection, "integerNumber") ).numAnswers()>0;
    }
    
    boolean isFloat( Object collection ) throws KBException {
        return conn.query( struct("supLTE", collection, "realNumber") ).numAnswers()>0;
    }
    
    boolean isString( Object collection ) throws KBException {
        return conn.query( struct("supLTE", collection, "string") ).numAnswers()>0;
    }
    
    Object[] predicates() throws KBException {
	Variable X = new Variable( "X" );
	Variable N = new Variable( "N" );
        Object preds[] = (Object[]) conn.query( "kbprop", X, struct("idb",N)
                                          ).as1DArray();
        return preds;
    }
    
    Object[] collections() throws KBException {
	Variable X = new Variable( "X" );
        return (Object[]) conn.query( struct( "type", X ) ).as1DArray();
    }
    
    Object[] functions() throws KBException {
        Variable X = new Variable( "X" );
        return conn.query( "kbprop", X, struct("fun",null) ).as1DArray();
    }
    
    Object[] supers( Object collection ) throws KBException {
        return conn.query( "sup", collection, new Variable("X") ).as1DArray();
    }
    

    
    Object[] results( Object fn ) throws KBException {
	return conn.query( "kbret", fn, new Variable("X") ).as1DArray();
    }
    
    Object[] allPredicates (Object col) throws KBException {
	Variable C = new Variable( "C" );
	Variable P = new Variable( "P" );
	Answers ans = conn.query (",", 
				  struct ("supLTE", col, C),
				  struct (",", 
					  struct ("kbarg", P, null, C),
					  struct( "kbprop", P, struct("idb",null) )
					  )
				  );
	return (Object[])ans.as1DArray(2);
    }
    
    Object[] bestCollectionToExtend (Object col) throws KBException {
        Variable Y = new Variable( "Y" );
        Object[] supers;
        // A Structure is treated as a function term, so its result collections (kbret) stand in
        // for its superclasses. If a plain collection has no superclasses, results is tried as a
        // fallback, and null is returned when both are empty.
        if (col instanceof Structure) {
            supers = results (col);
        } else {
            supers = supers (col);
        }
	
        if (supers.length == 0) {
            supers = this.results (col);
            if (supers.length == 0) return null;
        }
	Method[][] methods = new Method[supers.length][];
	
        // Ties keep the earlier superclass because the comparison is strict.
        int best = 0;
	for (int i=0; i < supers.length; i++) {
	    methods[i] = supportsMethods (supers [i]);
            if (methods[i].length > methods[best].length) {
                best = i;
	    } 
	}
        Object superCollection = supers[best];
        
        // Collects methods supported by the other superclasses but not by the chosen one, then
        // adds those the collection defines itself, each kept once by Method.equals. The result is
        // a two-element array: the chosen superclass and these methods.
        Vector m = new Vector();
        for (int i=0; i < supers.length; i++) {
            if (i==best) continue;
            for (int j=0; j<methods[i].length; j++) {
                boolean add = true;
                for (int k=0; k<methods[best].length; k++) {
                    if (methods [best][k].equals (methods[i][j])) {
                        add = false;
                        break;
                    }
                }
                if (add && !m.contains (methods [i][j])) m.addElement (methods[i][j]);
            }
        }
        Method[] definedMethods = definesMethods (col);
        for (int i=0; i<definedMethods.length; i++) {
            if (!m.contains (definedMethods[i])) m.addElement (definedMethods[i]);
        }
        
        Method[] unsupportedMethods = new Method [m.size ()];
        m.copyInto (unsupportedMethods);
        return new Object[] { superCollection, unsupportedMethods };
    }
    
    boolean isProblemPredicate (Object predicate) throws KBException {
        Variable X = new Variable("X");
        Variable N = new Variable("N");
        Variable N1 = new Variable("N1");
        Variable N2 = new Variable("N2");
        Variable C = new Variable( "C" );
        Variable C1 = new Variable("C1");
        Variable C2 = new Variable("C2");
        // True when the predicate's original form X/N has arity above 2 and two different argument
        // positions whose collections share a common subcollection C. Such a predicate is skipped
        // when methods are derived, since its positions can overlap.
        return conn.query (and (new Object[] {
            struct("kbprop", predicate, struct("idb",struct("/",X,N) )),
            struct (">", N, new Integer (2)),
            struct ("kbarg", predicate, N1, C1),
            struct ("kbarg", predicate, N2, C2),
            struct ("\\=", N1, N2),
            struct (",",
                    struct ("supLTE", C, C1),
                    struct ("supLTE", C, C2)
                    )
        })).numAnswers() > 0;
    }
    
    void addMethods (int me, int arity, Object pred, Vector v) {
        // For each return position other than me, the parameters are the remaining positions in
        // ascending order. For arity 4 and me 2 this gives ret 1 with [3,4], ret 3 with [1,4] and
        // ret 4 with [1,3]. me must lie in 1..arity and arity must be at least 2, or the array of
        // arity-2 slots cannot be filled.
        for (int ret=1; ret<=arity; ret++) {
            if (ret==me) continue;
            int p=0, j=1;
            int[] arg = new int [arity-2];
            while (j<=arity) {
                if (j==ret || j==me) j++;
                else {
                    arg [p++] = j;
                    j++;
                }
            }
            Method m = new Method (pred, me, ret, arg);
            v.addElement (m);
        }
    }
    
    
    Hashtable definesMethods = new Hashtable ();
    Hashtable supportsMethods = new Hashtable ();
    
    Method[] definesMethods (Object collection)  throws KBException {
        Method[] result = (Method []) definesMethods.get (collection);
        if (result == null) {
            Variable Pred = new Variable ("Pred");
	    Variable N = new Variable ("N");
	    Variable OrigPred = new Variable ("OrigPred");
	    Answers ans = conn.query (",",
				      struct ("kbarg", Pred, N, collection),
				      struct ("kbprop", Pred, struct ("idb", OrigPred))
                                      );
            Vector v = new Vector ();
	    for (int i=0; i < ans.numAnswers(); i++) {
		// Answer columns follow the goal's variables: 0 is Pred, 1 is the position N that the
		// collection fills, and 2 is OrigPred.
		int me = ans.id (i, 1);
		Structure pred = (Structure)ans.answer(i, 0);
                if (isProblemPredicate (pred)) continue;
                Object p = ans.answer(i, 2);
                Structure origPred;
                // When OrigPred is bound to a structure, its second argument gives the arity;
                // otherwise the predicate's own second argument does.
                if (p instanceof Structure) origPred = (Structure) p;
                else origPred = pred;
		int arity = ((Integer) origPred.arg (1)).intValue ();
                addMethods (me, arity, pred, v);
	    }
            result = new Method [v.size ()];
            v.copyInto (result);
            // The result is cached even when empty, so later calls for this collection send no
            // queries.
            definesMethods.put (collection, result);
            return result;
        } else {
            return result;
        }
    }
    

    Method[] supportsMethods (Object c) throws KBException {
        Method[] result = (Method[]) supportsMethods.get (c);
        if (result == null) {
            Variable C1 = new Variable ("C1");
            // supLTE includes c itself, so its own defined methods are merged with those of every
            // ancestor.
            Object[] supers = conn.query ("supLTE", c, C1).as1DArray ();
            Vector v = new Vector ();
            for (int i=0; i<supers.length; i++) {
                Method m[] = definesMethods (supers[i]);
                for (int j=0; j<m.length; j++) {
                    if (!v.contains(m[j])) v.addElement (m[j]);
                }
            }
            result = new Method [v.size ()];
            v.copyInto (result);
            supportsMethods.put (c,result);
            return result;
        } else {
            return result;
        }
    }
    
    
    Object[] signature (Object pred) throws KBException {
        Object[] sig = (Object[])
            conn.query (struct("signature", pred, new Variable("X"))).as1DArray();
        if (sig.length==0) 
            throw new OntologyException (pred + " has no signature");
        if (sig.length>1)
            System.err.println ("// Note: " + pred + " is overloaded");
        return List.toArray (sig[0]);
    }
    
    Object[][] signatures (Object pred) throws KBException {
	Variable X = new Variable("X");
        Variable Y = new Variable("Y");
        try {
            Structure props =
                (Structure) conn.query ("kbprop", pred, X).answer(0,0);
            int arity;
            // kbprop's first argument is either the atom "orig", in which case the arity is the
            // predicate's own second argument, or an orig(P, Arity) term.
            if (props.arg (0).equals ("orig")) {
                arity = ((Integer) ((Structure) pred).arg (1)).intValue ();
            } else {
                // assume it is of the form orig(P, Arity)
                Structure orig = (Structure) props.arg (0);
                arity = ((Integer) orig.arg (1)).intValue ();
            }
            // a negative arity is treated as unary
            if (arity < 0) arity = 1;
            Object[] args = new Object[arity];
            for (int i=0; i < arity; i++) {
                Object a = conn.query ("kbarg", pred, new Integer (i+1), X).answer(0,0);
                args[i] = a;
            }
            Object[][] sigs = sigsWithJavaTypes (args);
            return sigs;
        } catch (ArrayIndexOutOfBoundsException e) {
            System.err.println ("Predicate " + pred + " has no arity assertion");
            return new Object[0][];
        }
    }
    
    Object[][] sigsWithJavaTypes (Object[] args) throws KBException {
	Vector v = new Vector ();
	sigsWithJavaTypes (args, new Object[args.length], 0, v);
	Object[][] sigs = new Object [v.size ()][];
	v.copyInto (sigs);
	return sigs;
    }
    
    void sigsWithJavaTypes (Object[] args, Object[] sigSoFar, int n, Vector v) throws KBException {		
	// Every array added is a clone, because sigSoFar is overwritten as the recursion backtracks.
	if (n==args.length)
	    v.addElement (sigSoFar.clone ());
	else  {
		// Each position first keeps its collection. A string collection then adds a variant with
		// "1", an integer collection one with Integer 0, and a float collection one with Float 0.
		// The tests are checked in that order, and at most one variant is added. For args [S, C],
		// where only S is a string collection, the output is [S, C] and then ["1", C].
		sigSoFar[n] = args[n];
		sigsWithJavaTypes (args, sigSoFar, n+1, v);
		if (isString (args[n])) {
		    sigSoFar[n] = "1";
		    sigsWithJavaTypes (args, sigSoFar, n+1, v);
		} else if (isInteger (args[n])) {
		    sigSoFar[n] = new Integer(0);
		    sigsWithJavaTypes (args, sigSoFar, n+1, v);
		} else if (isFloat (args[n])) {
		    sigSoFar[n] = new Float(0);
		    sigsWithJavaTypes (args, sigSoFar, n+1, v);
		} 
	    }
    }

    Object argIsa (Object pred, int n) throws KBException {
	Object[] ans = conn.query ("kbarg", pred, new Integer(n), new Variable("X")).as1DArray ();
	// The first kbarg answer is used; none raises OntologyException, and several only print a
	// note.
	if (ans.length < 1) 
	    throw new OntologyException ("No argument " + n + " for predicate " + pred);
	if (ans.length > 1) 
	    System.err.println ("// Note: " + pred + " is overloaded");
	return ans[0];
    }
    
    Object argName (Object pred, int n) throws KBException {
        try {
            // argNames(F, [Name1, ...]) holds the names of :Args
            Object[] ans = conn.query (struct("argNames",((Structure)pred).arg(0),new Variable("X"))).as1DArray();
            if (ans.length > 1) {
                System.err.println ("// Note: " + pred + " is overloaded");
            }
            // n is 1-based. Any failure, as well as zero or several argNames answers, falls back
            // to a generated name: n 2 gives "arg2".
            if (ans.length==1) return Misc.javaName (List.toArray (ans[0])[n-1]);
        } catch (Exception e) {
            e.printStackTrace ();
        }
        return "arg" + n;
    }
    
    
    public Structure struct(Object functor) {
	return new Structure((String)functor, 0);
    }
    public Structure struct(Object functor, Object arg1) {
	return new Structure((String)functor, arg1);
    }
    public Structure struct(Object functor, Object arg1, Object arg2) {
	return new Structure((String)functor, arg1, arg2);
    }
    public Structure struct(Object functor, Object arg1, Object arg2, Object arg3) {
	return new Structure ((String)functor, arg1, arg2, arg3);
    }
    public Structure struct(Object functor, Object arg1, Object arg2, Object arg3, Object arg4) {
	return new Structure((String)functor, new Object[] {arg1, arg2, arg3, arg4});
    }
    public Structure struct(Object functor, Object arg1, Object arg2, Object arg3,
                            Object arg4, Object arg5) {
        return new Structure((String)functor, new Object[] {arg1, arg2, arg3, arg4, arg5});
    }
    
    public Object and (Object[] terms) {
        // Folds from the right into nested ',' terms: [a, b, c] becomes ','(a, ','(b, c)). A
        // single term is returned unchanged, and an empty array cannot be indexed.
        Object conj = terms[terms.length-1];
        for (int i=(terms.length-2); i>=0; i--) {
            conj = struct (",", terms[i], conj);
        }
        return conj;
    }
}
