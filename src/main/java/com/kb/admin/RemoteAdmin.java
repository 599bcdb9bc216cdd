/*
 * Implements Admin over the stream connection inherited from RemoteKBStub. Each call writes a
 * one-byte command code to out, flushes, then reads a reply of fixed shape from in. The lock
 * listing is the only reply read as serialized objects, through a stream that rejects classes
 * outside a fixed set of packages. Calls share the one stream pair, so each must read its whole
 * reply before the next command is sent.
 */
package com.kb.admin;

import com.kb.client_server.CommunicationsFailure;
import com.kb.client_server.QueryFailed;
import com.kb.client_server.RemoteKBStub;
import com.kb.kbddutil.Database;
import com.kb.server.LockInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class RemoteAdmin extends RemoteKBStub implements Admin {

    public RemoteAdmin(Database db) {
	super(db);
    }

    public void close() throws QueryFailed {
        // Sends the command byte followed by an int of -1 and waits for a one-byte acknowledgement
        // whose value is not checked; any failure, including a closed stream, becomes QueryFailed.
        try {
	    out.writeByte('X');
	    out.writeInt(-1);
	    out.flush();
	    in.readByte();
	} catch (Exception e) {
	    throw new QueryFailed(e.toString());
	}
    }

    public LockInfo[] locks() throws QueryFailed {
	try {
	    out.writeByte('L');
	    out.flush();
	    // A fresh filtering ObjectInputStream is built on the shared input for each call, so the
	    // lock array is the only object read from it.
	    ObjectInputStream oin = lockInfoInputStream(in);
	    LockInfo[] locks = (LockInfo[])oin.readObject();
	    return locks;
	} catch (Exception e) {
	    throw new QueryFailed(e.toString());
	}
    }

    private static ObjectInputStream lockInfoInputStream(InputStream is) throws IOException {
	return new ObjectInputStream(is) {
	    protected Class resolveClass(ObjectStreamClass desc)
		throws IOException, ClassNotFoundException {
		// Every class named in the stream, including the array class and the classes of its
		// elements' fields, must pass isLockInfoClass before it is loaded.
		if (!isLockInfoClass(desc.getName())) {
		    throw new InvalidClassException(desc.getName(), "unexpected class in lock list");
		}
		return super.resolveClass(desc);
	    }
	    protected Class resolveProxyClass(String[] interfaces)
		throws IOException, ClassNotFoundException {
		// Dynamic proxy classes are rejected outright, whatever interfaces they name.
		throw new InvalidClassException("proxy", "unexpected class in lock list");
	    }
	};
    }

    private static boolean isLockInfoClass(String name) {
	int i = 0;
	while (i < name.length() && name.charAt(i) == '[') i++;
	if (i > 0) {
	    if (i == name.length() - 1) return true;
	    if (name.charAt(i) != 'L' || !name.endsWith(";")) return false;
	    name = name.substring(i + 1, name.length() - 1);
	}
	// "java.lang." is ten characters long, so a dot at index 10 or later marks a subpackage;
	// "java.lang.String" is accepted and "java.lang.reflect.Proxy" is not.
	return name.startsWith("com.kb.")
	    || (name.startsWith("java.lang.") && name.indexOf('.', 10) < 0)
	    || name.startsWith("java.util.");
    }

    public long numQueriesAsked() throws QueryFailed {
	try {
	    out.writeByte('N');
	    out.flush();
	    long l = in.readLong();
	    return l;
	} catch (Exception e) {
	    throw new QueryFailed(e.toString());
	}
    }
    public void stop() throws CommunicationsFailure, QueryFailed {
	
	try {
	    out.writeByte('S');
	    out.flush();
	    
	    // The server replies with one byte; 'O' means success, and any other byte is passed to
	    // handleError, which receives the code already read.
	    byte response = in.readByte();
	
	    if (response == 'O') return;
	    handleError (response);
	} catch( IOException e ) {
	    throw new CommunicationsFailure( e.toString() );
	}
    }
}
