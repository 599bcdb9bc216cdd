package com.kb.client;

import com.kb.xsb.List;
import com.kb.xsb.Variable;

/**
 * Wraps one knowledge-base value, the oid. While the object is unbound, the oid is the same
 * Variable as var.
 */
public class KBObject implements Cloneable
{
    Connection connection;


    /**
       The prolog variable that stands for this object in a query
       until it is bound to a value.  Copies made by bind() drop it.
    **/
    Variable var;
    /**
     * Starts as the same Variable object as var. rebind() replaces it with an answer value, after
     * which isVariable() is false.
     */
    protected Object oid;

    {  oid = var = new Variable();  }

    /** print the prolog/java value of this object.
	
	toString() *IS NOT* guaranteed to be unique; don't use it
	to perform tests or as a hashing function.
    **/

    public String toString() {
	if (oid instanceof Variable) {
	    return "["+getClass().getName()+" "+oid+"]";
	} else {
	    return oid.toString();
	}
    }

    public Object getOid() { return oid;}

    /**
       Consistent with equals(): both are based on the oid.
    **/
    public int hashCode() {
	return oid.hashCode();
    }

    /**
       Two KBObjects are equivalent iff they have equal oids,
       whatever their classes.
    **/

    public boolean equals(Object o) {
	if (this == o) 
	    return true;
	
	if(o instanceof KBObject) {
	    KBObject k = (KBObject)o;
	    
	    // Two null oids count as equal, and equals is never called on a null oid.
	    if (oid == null) return k.oid == null;
	    
	    return (oid.equals(k.oid));
	} else {
	    return false;
	}
    }


    /** 
	Returns true while this object is still an unbound variable.
    **/
    public boolean isVariable() {
	return oid instanceof Variable;
    }

    /**
       Replaces the oid of this object with a new value.
    **/
    
    protected void rebind(Object newOid) {
	oid = newOid;
    }

    void useConnection(Connection c) {
	connection = c;
    }

    /**
     * The conversion is done by the connection set through useConnection().
     */
    public Object cast(Class cls) throws ClassCastException {
	return connection.cast(cls, this);
    }


    /** Creates an object of the named class for the given oid through
	the connection; returns null if the class can't be found.
    **/
    protected Object createObject(String cls, Object oid) 
    {
	Object retval = null;

	try {
	    Class myClass = Class.forName(cls);
	    retval = connection.createObject(myClass, oid);
	} catch (ClassNotFoundException ex) {
	    System.err.println("Error: KBObject.createObject() called with class name "+cls);
	    retval = null;
	}

	return retval;
    }
	

    /** Coerce this object to an integer.  Should throw a ClassCastException
	if this isn't an integer.

    */
    public int intValue() {
	// Throws ClassCastException when the oid is not an Integer, including while it is still a
	// Variable.
	return ((Integer)oid).intValue();
    }

    public float floatValue() {
	return ((Float)oid).floatValue();
    }

    public List listValue() {
	return ((List)oid);
    }

    public Connection getConnection() {
	return connection;
    }

    /**
     * Returns a shallow copy with the same oid and connection but no var. Later rebind() calls on
     * this object leave the copy's oid as it was.
     */
    public KBObject bind() {
	 KBObject clone;
	 try {
	     clone = (KBObject) clone();
	 } catch (CloneNotSupportedException ex) {
	     // KBObject implements Cloneable, so clone() cannot throw here.
	     throw new Error("Unexpected CloneNotSupportedException");
	 }

	 clone.var=null;
	 return clone;
    }

}
