/*
 * Runs KBServer operations in-process. connect builds a Server over the given Database by
 * reflection and registers a connection, and each operation then forwards to that Server with the
 * stored connection id. connect must run first, because most methods check for a server and throw
 * DatabaseFailure when there is none. commit turns the server's ICStatus into either a return
 * value or a HardConstraintViolation.
 */
package com.kb.client_server;

import com.kb.kbddutil.Database;
import com.kb.server.Server;
import com.kb.xsb.Variable;

import java.lang.reflect.InvocationTargetException;

/** A KBServer that uses the database directly */
public class LocalKBStub extends AbstractKBServer implements KBServer, WireProtocol {
    /**
     * Assigned by server.connect() and passed along with every forwarded request.
     */
    ConnectionID connection_id;
    /**
     * Null until connect succeeds and again after disconnect; ensureConnected tests this field.
     */
    Server server;
    Database db;

    /** Use the given database. */
    public LocalKBStub(Database db) {
        this.db = db;
    }

    /**
     * Only drops the server reference; the server is neither closed nor stopped here.
     */
    void disconnect() {
        server = null;
    }

    public void connect() throws QueryFailed {
        try {
            // Looks up Server by name and calls the first entry of getConstructors() with the
            // database as its only argument. That constructor must therefore accept a single
            // Database.
            server = (Server) Class.forName("com.kb.server.Server").getConstructors()[0].newInstance(new Object[] {db});
            connection_id = server.connect();
        } catch (InvocationTargetException e1) {
            // Unwraps the exception thrown inside the Server constructor, so the failure message
            // names the real cause rather than the reflection wrapper.
            e1.getTargetException().printStackTrace();
            throw new CommunicationsFailure(e1.getTargetException().toString());
        } catch (Exception e) {
            throw new CommunicationsFailure(e.toString());
        }
    }

    void ensureConnected() {
        if (server == null) {
            throw new DatabaseFailure("Not connected");
        }
    }

    /**
     * Closes this connection on the server, then stops the Server instance that connect created.
     */
    public void close() throws QueryFailed {
        ensureConnected();
        server.close(connection_id);
        server.stop();
    }

    public Answers objectQuery(String predicate, int arity, Object[] vars, boolean autocommit, Isolation level)
            throws QueryFailed {
        ensureConnected();
        return server.objectQuery(connection_id, predicate, arity, vars, autocommit, level);
    }

    public Answers query(
            Object query, Variable[] exports, int maxNumAnswers, boolean autocommit, Isolation level)
            throws QueryFailed {
        ensureConnected();
        return server.query(connection_id, query, exports, maxNumAnswers, autocommit, level);
    }

    public Answers extent(Object collection, boolean autocommit, Isolation level) throws QueryFailed {
        ensureConnected();
        return server.extent(connection_id, collection, autocommit, level);
    }

    public Object create(Object collection, boolean autocommit, Isolation level) throws QueryFailed {
        ensureConnected();
        return server.create(connection_id, collection, autocommit, level);
    }

    /**
     * A refused commit becomes a HardConstraintViolation carrying the server's violations, and an
     * accepted commit returns them.
     */
    public ICViolation[] commit() throws DatabaseFailure, HardConstraintViolation {
        ICStatus status = server.commit(connection_id);
        if (status.committed()) return status.violations();
        else throw new HardConstraintViolation(status.violations());
    }

    public void rollback() throws DatabaseFailure, QueryFailed {
        server.rollback(connection_id);
    }

    public void insert(Object fact, boolean autocommit, Isolation level) throws QueryFailed, DatabaseFailure {
        ensureConnected();
        server.insert(connection_id, fact, autocommit, level);
    }

    public void delete(Object fact, boolean autocommit, Isolation level) throws QueryFailed, DatabaseFailure {
        ensureConnected();
        server.delete(connection_id, fact, autocommit, level);
    }

    /**
     * Archive and restore go straight to the server by file name, without a connection id.
     */
    public void archive(String filename) throws DatabaseFailure {
        server.archive(filename);
    }

    public void restore(String filename) throws DatabaseFailure {
        server.restore(filename);
    }
}
