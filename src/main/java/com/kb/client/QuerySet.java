/*
 * Turns the answers of a Query into a set of rows and combines such sets by intersection and
 * union. The public constructors run the query to the end through setify and store each answer as
 * an Entry of bound copies of the chosen variables. Rows with equal oids collapse into one because
 * Entry compares oids. Each QuerySet can be read once, through the iterator made at construction.
 */
package com.kb.client;

import java.util.HashSet;
import java.util.Iterator;

/**
   Performs set operations on the results of a Query.
**/

public class QuerySet {

    HashSet hs;
    Iterator iterator;

    private QuerySet(HashSet hs) {
	this.hs = hs;
	iterator = hs.iterator();
    }

    public QuerySet(Query query, Object var) 
	throws QueryFailure, ConnectionFailure 
    {
	KBObject voids[] = new KBObject[1];
	voids[0] = (KBObject) var;
	
	hs = setify(query, voids);
	iterator = hs.iterator();
    }

    public QuerySet(Query query, Object vars[]) 
	throws QueryFailure, ConnectionFailure 

    {
	// The vars array must be created as a KBObject[]; an Object[] that holds KBObjects fails this
	// cast.
	hs = setify(query, (KBObject[])vars);
	iterator = hs.iterator();
    }

    /** This possibly shouldn't fetch all of them at callTime?  if so
	then we should keep our own implementation of hasNext and next
    **/
    private static HashSet setify(Query query, KBObject v[]) 
	throws QueryFailure, ConnectionFailure 
    {
	if (query == null || !query.hasMoreElements()) 
	    return new HashSet();
	
	HashSet set = new HashSet();
	new Entry(v);

	// fetch rebinds the objects in v in place, so each Entry copies them with bind() before the
	// next answer overwrites them.
	while (query.fetch()) {
	    set.add(new Entry(v));
	}

	return set;
    }
  

    public boolean hasNext() {
	return iterator.hasNext();
    }

    public KBObject[] next() {
	Entry e = (Entry)iterator.next();
	return e.getEntry();
    }

    public boolean equals(QuerySet q) {
	return hs.equals(q.hs);
    }

    public QuerySet and(QuerySet q) {
	HashSet result = new HashSet();
	HashSet smaller;
	HashSet bigger;
	HashSet other = q.hs;

	// Walks the smaller set and probes the larger one: for sets of 3 and 10 rows, this takes 3
	// lookups.
	if (hs.size() > other.size()) {
	    bigger = hs;
	    smaller = other;
	} else {
	    bigger = other;
	    smaller = hs;
	}

	Iterator i = smaller.iterator();
	Object item;

	while (i.hasNext()) {
	    item = i.next();
	    if (bigger.contains(item)) {
		result.add(item);
	    }
	}

	return new QuerySet(result);
    }

    public QuerySet or(QuerySet q) {
	HashSet bigger;
	HashSet other = q.hs;
	
	if (hs.size() > other.size()) {
	    // Clones the larger set and adds the smaller one to it, so both operands stay unchanged.
	    bigger = (HashSet)hs.clone();
	    Iterator i = other.iterator();
	    while (i.hasNext()) {
		bigger.add(i.next());
	    }
	} else {
	    bigger = (HashSet)other.clone();
	    Iterator i = hs.iterator();
	    while (i.hasNext()) {
		bigger.add(i.next());
	    }
	}
	
	return new QuerySet(bigger);
    }

    /** canonical entries for a particular row: bound copies of the
	variables, compared by their oids.
    */
    
    static class Entry {
	KBObject entry[]=null;

	public Entry(KBObject vars[]) {
	    entry = new KBObject[vars.length];
	    
	    for (int i = 0; i < vars.length; i++) {
		entry[i] = vars[i].bind();
	    }
	}

	public boolean equals(Object e1) {
	    if (this == e1) return true;
	    
	    if (e1 instanceof Entry) {
		Entry r = (Entry) e1;
		KBObject e2[] = r.entry;
		
		// Compares oids position by position over the length of this entry.
		for (int i = 0; i < entry.length; i++) {
		    if (!entry[i].getOid().equals(e2[i].getOid())) {
			return false;
		    }
		}
		return true;
	    } else {
		return false;
	    }
	}

	public String toString() {
	    return entry.toString();
	}

	public KBObject[] getEntry() {
	    return entry;
    	}


	public int hashCode() {
	    int i = 0;
	    for (int j = 0; j< entry.length; j++) {
		// Summing the hashes makes the result independent of the order of the columns.
		i += entry[j].getOid().toString().hashCode();
	    }

	    System.out.println("hash "+i);
	    return i;
	}
    }
}
