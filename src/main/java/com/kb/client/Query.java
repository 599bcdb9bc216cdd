/*
 * Builds queries as trees of predicate calls, runs them on the connection's server and binds their
 * variables to answers. A query holds a predicate index and its arguments. Negative indices name
 * entries of standardPredicates, and -1 marks a query whose single argument is already a finished
 * Structure. makeQueryStruct collects the variables on first use, and force sends the query once;
 * fetch then steps through the answers.
 */
package com.kb.client;

import com.kb.client_server.Answers;
import com.kb.client_server.QueryFailed;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.util.Vector;

public class Query implements Cloneable {

    /**
     * Indexed by the negated pred: -2 gives ",", -3 gives ";" and -4 gives "xfindall".
     */
    static final String standardPredicates[] = { 
	"", "", ",", ";", "xfindall" 
    };

    Connection connection;

    int    pred;
    Object args[];
    Answers answers;
    /**
     * Holds -1 until force() has run the query; afterwards it is the index of the next answer to
     * hand out.
     */
    int current_answer=-1;


    /**
     * Holds the distinct unbound variables of this query and its sub-queries, in first-seen order;
     * it is null until buildArgsList runs.
     */
    KBObject variables[];

    /** for subclasses such as ObjQuery that set up the fields themselves
	**/
    protected Query() {

    }

    Query(int pred, Object args[], Connection c) {
	connection = c;

	// Each KBObject or sub-query argument must use this query's connection; arguments with a null
	// connection are let through.
	for (int i = 0; i < args.length; i++) {
	    if (args[i] instanceof KBObject) {
		useConnection(((KBObject)args[i]).connection);
	    } else if (args[i] instanceof Query) {
		useConnection(((Query)args[i]).connection);
	    }
	}

	this.pred = pred;
	this.args = args;
    }

    /**
     * Rewrites args in place, replacing each KBObject by its oid and each sub-query by its
     * structure, so it may run only once; makeQueryStruct guards this with its null check on
     * variables.
     */
    void buildArgsList() {
	Vector v = new Vector();
	KBObject k;
	Query q;

	for (int i = 0; i < args.length; i++) {
	    if (args[i] instanceof KBObject) {
		k = (KBObject)args[i];

		if (k.isVariable() && (!v.contains(k))) 
		    v.addElement(k);

		args[i] = k.getOid();

	    } else if (args[i] instanceof Query) {
		q = (Query)args[i];

		// sub-queries are replaced by their structures; their
		// variables become variables of this query
		args[i] = q.makeQueryStruct();

		// Reads q.variables only after the q.makeQueryStruct call above has filled it.
		for (int j=0; j < q.variables.length; j++) {
		    if (!v.contains(q.variables[j])) 
			v.addElement(q.variables[j]);
		}
	    }
	}

	variables = new KBObject[v.size()];
	v.copyInto(variables);
    }


    /** Negation: succeeds when this query has no answers,
	i.e. xfindall(1, query, X), X == [].
    **/

    public Query not()  {
	// Because the result has pred -1, makeQueryStruct returns this structure unchanged, and the
	// inner query's variables are not collected as variables of the negation.
	Variable X = new Variable();

	return new Query(-1, new Object[] {
	    new Structure(",", 
			  new Structure("xfindall", 
					new Integer(1), 
					makeQueryStruct(),
					X ),
			  new Structure("==", X, "[]")) }, connection);
    }

    public static Query andNot(Query a, Query b) {
	return a.andNot(b);
    }

    public static Query orNot(Query a, Query b) {
	return a.orNot(b);
    }

    public Query andNot(Query q) {
	return and(q.not());
    }

    public Query orNot(Query q) {
	return or(q.not());
    }

    public Query and(Query q) {
	// The value -2 selects "," and the -3 in or() selects ";"; the constructor checks that both
	// operands share a connection.
	return new Query(-2, new Object[] { this, q }, connection);
    }

    public Query or(Query q) {
	return new Query(-3, new Object[] { this, q }, connection);
    }

    public static Query and(Query q1, Query q2) {
	return q1.and(q2);
    }

    public static Query or(Query q1, Query q2) {
	return q1.or(q2);
    }

    public void insert() 
	throws InvalidTupleException, UpdateFailure, ConnectionFailure 
    {
	try {
	if (pred < 0) {
	    throw new InvalidTupleException("Cannot insert predicate "+
					    standardPredicates[-pred]);
	}
	
	// Building the structure fills variables, so the variable check below must come after this
	// call.
	Structure s = makeQueryStruct();
	
	if (variables.length > 0) 
	    throw new InvalidTupleException("Cannot insert tuple with variables");

	// When the server reports QueryFailed, it is rethrown as UpdateFailure.
	connection.server.insert(s, connection.getAutoCommit(), connection.getIsolation());

	} catch (QueryFailed e) {
	   throw new UpdateFailure(e.getMessage());
	}
    }
    
    public void delete() 
	throws InvalidTupleException, UpdateFailure, ConnectionFailure {
	
	try {
	if (pred < 0 ) {
	    throw new InvalidTupleException(standardPredicates[-pred]);
	} 
	
	Structure s = makeQueryStruct();

	// Unlike insert, this does not reject a tuple that still holds variables.
	connection.server.delete(s, connection.getAutoCommit(), connection.getIsolation());

	} catch (QueryFailed e) {
	   throw new UpdateFailure(e.getMessage());
	}
    }

    Structure makeQueryStruct() {
	if (variables == null) buildArgsList();

	if (connection == null) 
	    throw new UnconnectedException();

	if (pred==-1)
	    return ((Structure) args[0]);

	String p;
	if (pred<0) {
	    p = standardPredicates[-pred];
	} else {
	    p = connection.getPredicate(pred);
	}

	return new Structure(p, args);
    }

    void force() 
	throws QueryFailure, ConnectionFailure 
    {
	try {
	    // Only the first call queries the server; later calls reuse the stored answers.
	    if (current_answer == -1) {
		Structure s = makeQueryStruct();
		Variable vars [] = new Variable[variables.length];

		for (int i=0; i<vars.length; i++)
		    vars[i] = variables[i].var;

		answers = connection.server.query(s, vars, -1, connection.getAutoCommit(), connection.getIsolation());
		current_answer = 0;
	    }
	} catch (QueryFailed e) {
	    throw new QueryFailure(e.getMessage());
	}

    }

    /** more() and hasMoreElements() are variant spellings; both force
	reading in of the answers.
    **/
    public boolean more() throws QueryFailure, ConnectionFailure {
	return hasMoreElements();
    }

    public boolean hasMoreElements() throws QueryFailure, ConnectionFailure {
	force();
	return current_answer < answers.numAnswers();
    }
    
    /** Binds the query variables to the next answer.
	Returns false if there are no more answers.
    **/
    public boolean fetch() throws QueryFailure, ConnectionFailure {
	if (!hasMoreElements()) return false;

	for (int i = 0; i <  variables.length; i++) {
	    // Column i of the current answer belongs to variables[i], the order in which force passed
	    // their vars. For example, with three answers fetch returns true three times and then
	    // false.
	    variables[i].rebind(answers.answer(current_answer,i));
	    variables[i].useConnection(connection);
	}

	current_answer++;

	return true;
    }

    public Tuple nextTuple() {
	return null;
    }

    public String toString() {
	// Before force runs, answers is still null, so only pred can be shown.
	if (current_answer == -1) {
	    return "[Query: "+pred+" unforced]";
	} else {
	    return "[Query: "+pred+" "+current_answer+" of "+
		answers.numAnswers()+"]";
	}
    }

    public void useConnection(Connection c) {

	if (c == null) return;
	
	if (connection == null) {
	    throw new RuntimeException("This query has a null connection; why?");
	}	
	if (!connection.equals(c)) {
	    throw new MixedDatabaseException(connection, c);
	}
    }

}
