/*
 * Implements KBServer as a client over a TCP socket. The constructor opens the socket and buffers
 * the magic number, and connect obtains a connection number. Every later request writes a one-byte
 * command, that number, its arguments and usually a flag word, then flushes and reads a one-byte
 * response. OK is followed by the result, such as an Answers table, an object or commit
 * violations. Most other codes go to handleError, which reads a message and throws. Archive and
 * restore are refused for remote access.
 */
package com.kb.client_server;

import com.kb.kbddutil.Database;
import com.kb.kbddutil.SerialForm;
import com.kb.xsb.Variable;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/** Client interface to a KB Server over a socket */
public class RemoteKBStub extends AbstractKBServer implements KBServer, WireProtocol {
    /**
     * Read side of the socket; every reply is parsed from here in the order the server writes it.
     */
    protected DataInputStream in;
    /**
     * This stream is buffered, so each request must end with flush() before the reply is read.
     * Otherwise the request bytes stay in the buffer while the client waits.
     */
    protected DataOutputStream out;
    /**
     * Null after disconnect; ensureConnected treats null as not connected.
     */
    Socket socket;
    /**
     * Null until connect receives OK. connect must come first, because every data method sends
     * this id's index.
     */
    ConnectionID connection_id;

    /** Connect to the host and port configured in the given database. */
    public RemoteKBStub(Database db) throws CommunicationsFailure {
        // Host and port come from the database's configuration.
        String host = db.getHost();
        int port = db.getPort();
        init(host, port);
    }

    /** Connect to the desired host and port */
    public RemoteKBStub(String host, int port) throws CommunicationsFailure {
        init(host, port);
    }

    /**
     * The magic number is written right after the socket opens. It stays in the buffer until the
     * first flush, which connect performs.
     */
    private void init(String host, int port) throws CommunicationsFailure {
        try {
            socket = new Socket(host, port);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            out.writeInt(magicNumber);
        } catch (IOException e) {
            // Any socket error is reported as the unchecked CommunicationsFailure, carrying the
            // I/O message.
            throw new CommunicationsFailure(e.toString());
        }
    }

    /**
     * Always throws. It first reads the UTF message that follows a non-OK code. TERMINATE then
     * becomes DatabaseFailure and EXCEPTION becomes QueryFailed. TERMINATE and unknown codes also
     * close the socket, while EXCEPTION leaves it open.
     */
    public void handleError(int code) throws CommunicationsFailure, QueryFailed {
        String msg;
        try {
            // If the message itself cannot be read, a CommunicationsFailure is thrown before the
            // code is examined.
            msg = in.readUTF();
        } catch (IOException e) {
            throw new CommunicationsFailure(e.toString());
        }
        if (code == TERMINATE) {
            disconnect();
            throw new DatabaseFailure("Database threw " + msg);
        } else if (code == EXCEPTION) {
            throw new QueryFailed(msg);
        } else {
            disconnect();
            throw new DatabaseFailure("Invalid response from database: " + code);
        }
    }

    /**
     * Setting socket to null makes ensureConnected throw on later calls. If close itself fails,
     * the field keeps its old value.
     */
    void disconnect() {
        try {
            socket.close();
            socket = null;
        } catch (IOException e) {
        }
    }

    void ensureConnected() {
        if (socket == null) {
            throw new DatabaseFailure("Not connected");
        }
    }

    /**
     * Requires an open socket. An OK reply carries the connection number that is stored in
     * connection_id.
     */
    public void connect() throws CommunicationsFailure, QueryFailed {
        try {
            ensureConnected();
            out.writeByte(CONNECT);
            // This flush also sends the magic number that init buffered.
            out.flush();
            byte response = in.readByte();
            if (response == OK) {
                int connection_number = in.readInt();
                connection_id = new ConnectionID(connection_number);
            } else {
                handleError(response);
            }
        } catch (IOException e) {
            throw new CommunicationsFailure(e.toString());
        }
    }

    /**
     * If connect never obtained a number, -1 is sent in its place. On OK the socket is closed too.
     */
    public void close() throws CommunicationsFailure, QueryFailed {
        try {
            ensureConnected();
            out.writeByte(CLOSE);
            if (connection_id != null) {
                out.writeInt(connection_id.index());
            } else {
                out.writeInt(-1);
            }
            out.flush();
            byte response = in.readByte();
            if (response == OK) {
                disconnect();
            } else {
                handleError(response);
            }
        } catch (IOException e) {
            throw new CommunicationsFailure(e.toString());
        }
    }

    public Answers objectQuery(
            String predicate, int arity, Object[] vars, boolean autocommit, Isolation level)
            throws CommunicationsFailure, QueryFailed {
        try {
            // Object queries carry no answer limit, so 0 fills the limit bits.
            int flags = encodeFlags(autocommit, level, 0);

            ensureConnected();
            out.writeByte(OBJECT_QUERY);
            out.writeInt(connection_id.index());
            out.writeUTF(predicate);
            // writeByte sends only the low eight bits of arity.
            out.writeByte(arity);
            // The values follow with no count in front of them, each in SerialForm encoding.
            for (int i = 0; i < vars.length; i += 1) {
                SerialForm.write(vars[i], out);
            }
            out.writeInt(flags);
            out.flush();
            int response = in.readByte();
            if (response == OK) {
                return readAnswers();
            } else {
                // handleError always throws; the null return after it is there only to satisfy the
                // compiler. The same applies in the methods below.
                handleError(response);
                return null;
            }
        } catch (IOException e) {
            throw new CommunicationsFailure(e.toString());
        }
    }

    /**
     * A negative count from the server becomes a CommunicationsFailure, so it never reaches an
     * array allocation.
     */
    private int readCount() throws IOException {
        int n = in.readInt();
        if (n < 0) {
            throw new CommunicationsFailure("Invalid count from server: " + n);
        }
        return n;
    }

    /**
     * Starts with at most 1024 slots and doubles as ints arrive, so a huge width sent by the
     * server costs memory only as the data actually comes in. The result always has exactly width
     * entries. For width 3000, the array grows from 1024 to 2048 at j 1024, then to 3000 at j
     * 2048.
     */
    private int[] readRow(int width) throws IOException {
        int[] row = new int[Math.min(width, 1024)];
        for (int j = 0; j < width; j++) {
            if (j == row.length) {
                // The long arithmetic keeps the doubling from overflowing before it is capped at
                // width.
                int[] grown = new int[(int) Math.min((long) width, row.length * 2L)];
                System.arraycopy(row, 0, grown, 0, row.length);
                row = grown;
            }
            row[j] = in.readInt();
        }
        return row;
    }

    /**
     * Reads the Answers layout: the answer count, the width, that many rows of width ints, then
     * the extended count and that many SerialForm objects, which negative ids refer to.
     */
    Answers readAnswers() throws CommunicationsFailure {
        try {
            int numAnswers = readCount();
            int width = readCount();
            Vector rows = new Vector();
            for (int i = 0; i < numAnswers; i++) {
                rows.addElement(readRow(width));
            }
            // The Vector holds int arrays, so copyInto fills the table one row at a time.
            int[][] ids = new int[rows.size()][];
            rows.copyInto(ids);
            // This count does not go through readCount. A value of zero or less leaves extended
            // null, which Answers treats as having no extended values.
            int numExtended = in.readInt();
            Vector extended = null;
            if (numExtended > 0) {
                extended = new Vector();
                for (int i = 0; i < numExtended; i++) {
                    Object o = SerialForm.read(in);
                    extended.addElement(o);
                }
            }
            return new Answers(numAnswers, ids, extended);
        } catch (IOException e) {
            throw new CommunicationsFailure(e.toString());
        }
    }

    /**
     * Wire order is QUERY, the connection index, the serialized query, the export count, each
     * export, then a flag word with maxNumAnswers in the limit bits. exports must be non-null
     * because its length is sent.
     */
    public Answers query(
            Object query, Variable[] exports, int maxNumAnswers, boolean autocommit, Isolation level)
            throws CommunicationsFailure, QueryFailed {
        try {
            out.writeByte(QUERY);
            out.writeInt(connection_id.index());
            SerialForm.write(query, out);
            out.writeInt(exports.length);
            for (int i = 0; i < exports.length; i += 1) {
                SerialForm.write(exports[i], out);
            }
            out.writeInt(encodeFlags(autocommit, level, maxNumAnswers));
            out.flush();

            int response = in.readByte();
            if (response == OK) {
                return readAnswers();
            } else {
                handleError(response);
                return null;
            }
        } catch (IOException e) {
            throw new CommunicationsFailure(e.toString());
        }
    }

    /**
     * Sends the command, the connection index, the serialized collection and a flag word with -1
     * as the limit. The reply is an Answers table.
     */
    public Answers extent(Object collection, boolean autocommit, Isolation level)
            throws CommunicationsFailure, QueryFailed {
        try {
            out.writeByte(EXTENT);
            out.writeInt(connection_id.index());
            SerialForm.write(collection, out);
            out.writeInt(encodeFlags(autocommit, level, -1));
            out.flush();
            int response = in.readByte();
            if (response == OK) {
                return readAnswers();
            } else {
                handleError(response);
                return null;
            }
        } catch (IOException e) {
            throw new CommunicationsFailure(e.toString());
        }
    }

    /**
     * Same request layout as extent, but on OK the reply is a single SerialForm object, the
     * created value.
     */
    public Object create(Object collection, boolean autocommit, Isolation level)
            throws CommunicationsFailure, QueryFailed {
        try {
            out.writeByte(CREATE);
            out.writeInt(connection_id.index());
            SerialForm.write(collection, out);
            out.writeInt(encodeFlags(autocommit, level, -1));
            out.flush();
            int response = in.readByte();
            if (response == OK) {
                return SerialForm.read(in);
            } else {
                handleError(response);
                return null;
            }
        } catch (IOException e) {
            throw new CommunicationsFailure(e.toString());
        }
    }

    /**
     * An OK reply is followed by the violation count and the committed flag. Each violation then
     * has its message, type, serialized id, binding count and bindings.
     */
    public ICViolation[] commit() throws CommunicationsFailure, DatabaseFailure, HardConstraintViolation {
        try {
            out.writeByte(COMMIT);
            out.writeInt(connection_id.index());
            out.flush();
            int response = in.readByte();
            if (response == OK) {
                int n = readCount();
                boolean committed = in.readBoolean();
                Vector read = new Vector();
                for (int i = 0; i < n; i++) {
                    String msg = in.readUTF();
                    String type = in.readUTF();
                    Object id = SerialForm.read(in);
                    int nvars = readCount();
                    Vector values = new Vector();
                    for (int j = 0; j < nvars; j++) values.addElement(SerialForm.read(in));
                    Object[] bindings = new Object[values.size()];
                    values.copyInto(bindings);
                    read.addElement(new ICViolation(msg, type, id, bindings));
                }
                ICViolation[] violations = new ICViolation[read.size()];
                read.copyInto(violations);
                ICStatus status = new ICStatus(committed, violations);
                // The throw comes only after the whole reply has been read, so the stream stays
                // aligned for the next request.
                if (status.committed()) return status.violations();
                else throw new HardConstraintViolation(status.violations());
            } else {
                // Unlike handleError, a non-OK reply here never closes the socket and always
                // surfaces as CommunicationsFailure. The message is read only for TERMINATE and
                // EXCEPTION, since only those carry one.
                if (response == TERMINATE || response == EXCEPTION) {
                    throw new CommunicationsFailure("Unexpected response from server: " + in.readUTF());
                }
                throw new CommunicationsFailure("Unexpected response from server");
            }
        } catch (IOException e) {
            throw new CommunicationsFailure(e.toString());
        }
    }

    /**
     * Rollback, insert and delete get nothing back beyond the response code.
     */
    public void rollback() throws CommunicationsFailure, DatabaseFailure, QueryFailed {
        try {
            out.writeByte(ROLLBACK);
            out.writeInt(connection_id.index());
            out.flush();
            int response = in.readByte();
            if (response == OK) {
            } else {
                handleError(response);
            }
        } catch (IOException e) {
            throw new CommunicationsFailure(e.toString());
        }
    }

    public void insert(Object fact, boolean autocommit, Isolation level)
            throws CommunicationsFailure, QueryFailed, DatabaseFailure {
        try {
            // Insert and delete share a layout: the command, the connection index, the serialized
            // fact and a flag word whose limit is 0.
            out.writeByte(INSERT);
            out.writeInt(connection_id.index());
            SerialForm.write(fact, out);
            out.writeInt(encodeFlags(autocommit, level, 0));
            out.flush();
            int response = in.readByte();
            if (response == OK) {
            } else {
                handleError(response);
            }
        } catch (IOException e) {
            throw new CommunicationsFailure(e.toString());
        }
    }

    public void delete(Object fact, boolean autocommit, Isolation level)
            throws CommunicationsFailure, QueryFailed, DatabaseFailure {
        try {
            out.writeByte(DELETE);
            out.writeInt(connection_id.index());
            SerialForm.write(fact, out);
            out.writeInt(encodeFlags(autocommit, level, 0));
            out.flush();
            int response = in.readByte();
            if (response == OK) {
            } else {
                handleError(response);
            }
        } catch (IOException e) {
            throw new CommunicationsFailure(e.toString());
        }
    }

    /**
     * Packs the flag word described in WireProtocol. The level is compared by reference to give an
     * isolation code from 0 to 3, and any other value, including null, is taken as 3. autocommit
     * sets bit 0, and the limit is shifted in from bit 3 upward. For example, autocommit true,
     * READ_COMMITTED and limit 10 give 1 | 2 | 80 = 83.
     */
    int encodeFlags(boolean autocommit, Isolation level, int i) {
        int flags = 0;
        if (level == Isolation.READ_UNCOMMITTED) {
            flags = 0;
        } else if (level == Isolation.READ_COMMITTED) {
            flags = 1 << flagsIsolationOffset;
        } else if (level == Isolation.REPEATABLE_READ) {
            flags = 2 << flagsIsolationOffset;
        } else {
            flags = 3 << flagsIsolationOffset;
        }
        if (autocommit) flags |= 1 << flagsCommitOffset;
        flags |= i << flagsLimitOffset;
        return flags;
    }

    /**
     * Remote archive and restore always fail with DatabaseFailure, whatever the argument.
     */
    public void archive(String arg) throws DatabaseFailure {
        throw new DatabaseFailure("Archive not implemented for remote access");
    }

    public void restore(String arg) throws DatabaseFailure {
        throw new DatabaseFailure("Restore not implemented for remote access");
    }
}
