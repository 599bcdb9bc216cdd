package com.kb.client;

import com.kb.client_server.Metadata;
import com.kb.client_server.QueryFailed;
import com.kb.xsb.Variable;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Query on a predicate with one object argument fixed. The one free argument position is the
 * result, returned as objects of class ret.
 */
public class ObjQuery extends Query {

    Class ret;

    public ObjQuery(KBObject me, int pred, 
		    int binding,
		    int ret_type,
		    Object other1,
		    Object other2) 
    {
	connection = me.connection;

	if (connection == null) 
	    throw new UnconnectedException(me);

	ret = connection.getImplClass(ret_type);

	// low nibble: position of the result, next nibble: 1-based position of me
	int ret_pos = (binding&0xf);
	// me_pos is 1-based and ret_pos is a 0-based index. For example, binding 0x12 with one other
	// gives me at args[0], other1 at args[1] and the result at args[2].
	int me_pos = (binding >> 4) & 0xf;


	this.pred = pred;

	// Two positions are always me and the result; each non-null other adds one.
	int arity = 2;
	
	if (other1 != null) arity++;
	if (other2 != null) arity++;

	args = new Object[arity];

	args[me_pos-1] = me.getOid();

	if (other1 != null) {
	    Object [] other_args = new Object[2];

	    if (other1!=null) other_args[0] = ((KBObject)other1).getOid();
	    if (other2!=null) other_args[1] = ((KBObject)other2).getOid();

	    for (int i=0, next_arg = 0; i < args.length; i++) {
		if (args[i] == null && i!=ret_pos)
		    args[i] = other_args[next_arg++];
	    }
	}

	// Whatever is still null becomes the result variable, and exactly one such position must
	// remain.
	int num_null = 0;
	for (int i=0; i < args.length; i++) {
	    if (args[i] == null) {
		args[i] = new Variable("X");
		num_null++;
	    }
	}

	if (num_null !=1 ) {
	    throw new RuntimeException(num_null+" non-null arguments ");
	}


    }

    void force() 
	throws QueryFailure, ConnectionFailure 
    {

	try {
	    // -1 means the query has not run yet, so the server is asked only once per ObjQuery.
	    if (current_answer==-1) {
		String p = connection.getPredicate(pred);

		answers = connection.server.objectQuery(p, args.length, args, 
							connection.getAutoCommit(),
							connection.getIsolation());


		current_answer = 0;
	    }
	} catch (QueryFailed e) {
	    throw new QueryFailure(e.getMessage());
	}

    }

    public Object nextElement() 
	throws QueryFailure, ConnectionFailure
    {
	force();

	if (current_answer < answers.numAnswers()) {
	    // Only column 0 of each answer is read, because it holds the single free variable.
	    return connection.createObject(ret,
					   answers.answer(current_answer++,0));
	} else {
	    return null;
	}

    }

    /**
     * The Metadata is ignored.
     */
    public Object nextElement(Metadata md) 
	throws QueryFailure, ConnectionFailure
    {
	return nextElement();
    }
  
    public Object [] getAllElements() 
	throws QueryFailure, ConnectionFailure
    {
	force();

	ArrayList l = new ArrayList();

	while (current_answer < answers.numAnswers()) {
	    l.add(nextElement());
	}

	// Builds a typed array of ret, so callers can cast the result to ret's array type.
	Object [] arr = (Object[])Array.newInstance(ret,l.size());

	l.toArray(arr);

	return arr;
    }
}
