/*
 * Runs a TCP front end for a knowledge-base Server: go() accepts sockets and hands each to its own
 * RequestThread, which checks a leading magic int and then loops reading one-byte request codes
 * and dispatching them to the shared Server. Each handler reads its arguments from the stream,
 * calls the matching Server method, and writes the status byte 79 followed by any result; the loop
 * flushes after every request. Many handlers take an int of packed flags that the flags* helpers
 * split into commit, isolation and limit. All threads share the dispatcher's heartbeat, which sets
 * how much is logged, and its cont flag, which stops the accept loop.
 */
package com.kb.server;

import com.kb.client_server.Answers;
import com.kb.client_server.ConnectionID;
import com.kb.client_server.DatabaseFailure;
import com.kb.client_server.ICStatus;
import com.kb.client_server.ICViolation;
import com.kb.client_server.Isolation;
import com.kb.client_server.QueryFailed;
import com.kb.client_server.WireProtocol;
import com.kb.kbddutil.Database;
import com.kb.kbddutil.SerialForm;
import com.kb.server.sm.StorageManagerFault;
import com.kb.xsb.Variable;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Server for knowledge base.
 */
public class RemoteKBServer
  implements WireProtocol {
  Server server;

  /**
   * Logging level read from a system property, default 5; values above 5 print per-request traces
   * and values above 9 also print arguments and every answer cell.
   */
  int heartbeat = Integer.getInteger("com.kb.network.heartbeat", 5);

  /**
   * Cleared by stopServer on a request thread; go() polls it between accepts, so it is read across
   * threads.
   */
  boolean cont = true;

  public RemoteKBServer(Database db) throws StorageManagerFault {
    server = new Server(db);
  }

  public static void main(String args[]) {
    try {
      Database db;
      if (args.length > 0) {
	db = new Database(args[0]);
      } else {
	db = new Database();
      }
      new RemoteKBServer(db).go();
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Main loop for server.
   */
  void go() {
    try {
      int port = 44061;
      // The database's "port" property overrides the default port only when it is non-empty; a
      // non-numeric value makes parseInt throw, which is logged before the server stops.
      String port_prop = server.database.getProperty("port", "");
      if (port_prop.length() > 0) {
	port = Integer.parseInt(port_prop);
      }
      ServerSocket ss = new ServerSocket(port);
      // The 5-second accept timeout makes accept() throw a SocketTimeoutException, an
      // InterruptedIOException, so the loop re-checks cont at least that often; without it a stop
      // request would not take effect until another client connected.
      ss.setSoTimeout(5000);
      System.out.println(new StringBuffer().append("Ready on port ")
                                           .append(ss.getLocalPort())
                                           .toString());
      while (cont) {
	try {
          Socket s = ss.accept();
          new RequestThread(this, s).start();
	} catch (InterruptedIOException e) {
	}
      }
      ss.close();
    } catch (Throwable t) {
      server.log(t);
    }
    // Reached on both normal shutdown and any failure in setup or the loop, so the Server is
    // stopped either way.
    server.stop();
  }

  static class RequestThread
    extends Thread
    implements WireProtocol {

    boolean cont;

    DataInputStream in;
    
    DataOutputStream out;

    Socket socket;

    RemoteKBServer dispatcher;

    /**
     * Connection registered by connect() on this socket; run() closes it on exit if the client has
     * not closed it explicitly.
     */
    ConnectionID cid;

    RequestThread(RemoteKBServer dispatcher, Socket socket)
      throws IOException {
      cont = true;
      cid = null;
      this.socket = socket;
      this.dispatcher = dispatcher;
      in = new DataInputStream(socket.getInputStream());
      // Output is buffered, so replies reach the client only at the flush in process() or in the
      // handlers that flush themselves.
      out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }
    
    public void run() {
      try {
	process();
	socket.close();
      } catch (Throwable e) {
	dispatcher.server.log(e);
      } finally {
	// Releases a connection left open when the client drops or processing fails, so abandoned
	// sockets do not keep server connections alive.
	if (cid != null) {
	  dispatcher.server.close(cid);
	}
      }
    }

    public void process() {
      {
	// verify magic number
	try {
	  int magic = in.readInt();
	  // A client must send this exact int first; otherwise it gets a plain-text reply and the
	  // thread ends without reading any requests.
	  if (magic != -17883392) {
	    out.write("Z Invalid magic number".getBytes());
	    out.flush();
	    return;
	  }
	} catch (IOException e) {
	  dispatcher.server.log(e);
	  return;
	}
      }

      while (cont) {
	byte request;
	try {
          try {
            request = in.readByte();
          } catch (SocketException e) { // closed by client
            // A socket reset by the client is treated like an explicit close request, so close()
            // still runs its normal path.
            request = 88;
          }

	  switch (request) {
	  case 88: // close
	    close();
	    cont = false;
	    break;
	    
	  case 65: // connect; returns OK conn-id
	    connect();
	    break;

	  case 83: // stop server, over loopback only; returns OK
	    stopServer();
	    cont = false;
	    break;

	  case 81: // query; returns OK answers
	    query();
	    break;
	    
	  case 79: // object query; returns OK answers
	    objQuery();
	    break;
	    
	  case 78: // number of queries asked; returns number
	    numQueriesAsked();
	    break;
	    
	  case 69: // extent; returns OK answers
	    extent();
	    break;

	  case 67: // create
	    create();
	    break;

	  case 68: // delete
	    delete();
	    break;

	  case 73: // insert; returns OK
	    insert();
	    break;

	  case 84: // commit; returns OK ic-status
	    commit();
	    break;

	  case 82: // rollback; returns OK
	    rollback();
	    break;

	  case 76: // locks
	    locks();
	    break;
	    
	  // An unknown code ends the session, since the rest of the stream can no longer be parsed.
	  default:
	    out.writeByte(90);
	    out.writeUTF(new StringBuffer().append(" Invalid request ")
                                           .append(request).toString());
	    cont = false;
	    break;
	  }
	  out.flush();
        } catch (QueryFailed e) {
          try {
            dispatcher.server.log(e);
            out.writeByte(88);
	    out.writeUTF(e.toString());
	    out.flush();
          } catch (IOException e2) {
            cont = false;
          }
	} catch (java.io.IOException e) {
	  dispatcher.server.log(e);
          e.printStackTrace();
	  cont = false;
        } catch (Throwable t) {
          try {
            t.printStackTrace();
            dispatcher.server.log(t);
            out.writeByte(90);
            out.writeUTF(new StringBuffer().append(" ").append(t.toString())
                                           .toString());
            cont = false;
            out.flush();
          } catch (Throwable t2) {
            dispatcher.server.log(t2);
          }
        }
      }
    }

    /**
     * Bits 3 to 18 of flags hold the answer limit; for flags 43 (binary 101011) this gives 43 >> 3
     * = 5.
     */
    int flagsLimit(int flags) {
      return 0xFFFF & (flags >> 3);
    }

    /**
     * Bits 1 and 2 select the isolation level; for flags 43, (43 >> 1) & 3 = 1 gives
     * READ_COMMITTED. The mask keeps the value in 0..3, so the default branch is not reached.
     */
    Isolation flagsIsolation(int flags) {
      switch (0x03 & (flags >> 1)) {
      case 0: return Isolation.READ_UNCOMMITTED;
      case 1: return Isolation.READ_COMMITTED;
      case 2: return Isolation.REPEATABLE_READ;
      case 3: return Isolation.SERIALIZABLE;
      default:
	return null;
      }
    }

    /**
     * Bit 0 is the commit flag; flags 43 has it set, so this returns true.
     */
    boolean flagscommit(int flags) {
      if ((1 == (0x01 & (flags >> 0)))) {
	return true;
      } else {
	return false;
      }
    }

    void connect() throws java.io.IOException, DatabaseFailure {
      if (dispatcher.heartbeat > 5) {
	System.out.println(">Connect request from " + socket.getInetAddress());
      }
      // Stores the id on the thread so run() can release it if the session ends without a matching
      // close.
      cid = dispatcher.server.connect();
      out.writeByte(79);
      out.writeInt(cid.index());
      if (dispatcher.heartbeat > 5) {
	System.out.println(new StringBuffer()
                           .append("<Connect request from ")
                           .append(socket.getInetAddress())
			   .append(" yields ")
                           .append(cid).toString());
      }
    }

    void close() throws java.io.IOException, DatabaseFailure {
      if (dispatcher.heartbeat > 5) {
	System.out.println(new StringBuffer()
                           .append("<Disconnect request from ")
                           .append(socket.getInetAddress()).toString());
      }
      int cid_ix = in.readInt();
      // The connection is closed here only when the index sent matches this socket's own
      // connection and is positive; otherwise only the status byte is sent, and any connection
      // this thread holds is left for run() to release.
      if (cid_ix > 0 && cid != null && cid.index() == cid_ix) {
	dispatcher.server.close(cid);
	cid = null;
      }
      out.writeByte(79);
    }

    void stopServer() throws java.io.IOException, DatabaseFailure, QueryFailed {
      // Only loopback clients may stop the server; others get a QueryFailed, which keeps their
      // session open.
      if (!socket.getInetAddress().isLoopbackAddress()) {
	throw new QueryFailed("Stop refused: only a client on the loopback address may stop the server");
      }
      out.writeByte(79);
      System.out.println("Shutting down");
      // Only clears the accept-loop flag; go() notices within the accept timeout, and threads
      // already serving clients keep running.
      dispatcher.cont = false;
    }

    void objQuery()
      throws java.io.IOException, QueryFailed, DatabaseFailure {
      int cid_ix = in.readInt();
      // Handlers build the ConnectionID from the index the client sends rather than using this
      // thread's cid.
      ConnectionID cid = new ConnectionID(cid_ix);
      String pred = in.readUTF();
      byte arity = (byte)in.readByte();
      Object[] args = new Object[arity];
      if (dispatcher.heartbeat > 5) {
	System.out.print(new StringBuffer()
                         .append("OBJECT-QUERY ").append(cid_ix).append(" ")
			 .append(pred).append(" ").append(arity).toString());
      }
      for (int i=0; i < arity; i++) {
	args[i] = SerialForm.read(in);
      }
      if (dispatcher.heartbeat > 9) {
	System.out.print("("); 
	for (int i=0; i < args.length; i++) {
	  if (i > 0) System.out.print(",");
	  System.out.print(" ");
	  System.out.print(args[i]);
	}
	System.out.print(")");
      }
      if (dispatcher.heartbeat > 5) {
	System.out.println();
      }
      // Only the isolation and commit bits are decoded here; the limit bits are not read for
      // object queries.
      int flags = in.readInt();
      Isolation level = flagsIsolation(flags);
      boolean commit = flagscommit(flags);
      Answers ans =
	dispatcher.server.objectQuery(cid, pred, arity, args, commit, level);
      out.writeByte(79);
      writeAnswers(ans);
    }

    void query() 
      throws java.io.IOException, QueryFailed, DatabaseFailure {
      if (dispatcher.heartbeat > 5) System.out.print("QUERY");
      int cid_ix = in.readInt();
      ConnectionID cid = new ConnectionID(cid_ix);
      if (dispatcher.heartbeat > 5) {
	System.out.print(new StringBuffer().append(" ").append(cid_ix)
                                           .toString());
	System.out.flush();
      }
      Object query = SerialForm.read(in);
      if (dispatcher.heartbeat > 5) {
	System.out.print(new StringBuffer().append(" ").append(query)
                                           .toString());
	System.out.flush();
      }
      int numVars = in.readInt();
      Variable[] vars = new Variable[numVars];
      for (int i=0; i < numVars; i++) {
	// Each query variable is read as a serialized Variable; any other type fails this cast and is
	// reported as an error that ends the session.
	vars[i] = (Variable)SerialForm.read(in);
      }
      int flags = in.readInt();
      
      if (dispatcher.heartbeat > 5) {
	System.out.println(new StringBuffer().append(" ").append(flags)
                           .toString());
	System.out.flush();
      }

      Isolation level = flagsIsolation(flags);
      boolean commit = flagscommit(flags);
      int limit = flagsLimit(flags);
      Answers ans =
	dispatcher.server.query(cid, query, vars, limit, commit, level);
      
      if (dispatcher.heartbeat > 5) {
	System.out.println(new StringBuffer()
                           .append("Returning ").append(ans.numAnswers())
                           .append(" answers").toString());
      }
      if (dispatcher.heartbeat > 9) {
	for (int i=0; i < ans.numAnswers(); i++) {
	  for (int j=0; j < ans.width(); j++) {
	    System.out.println(i + " " + j + ". " + ans.answer(i,j));
	  }
	}
      }
      out.writeByte(79);
      writeAnswers(ans);
    }

    void extent()
      throws QueryFailed, java.io.IOException {
      int cid_ix = in.readInt();
      ConnectionID cid = new ConnectionID(cid_ix);
      Object collection = SerialForm.read(in);
      int flags = in.readInt();
      Isolation level = flagsIsolation(flags);
      boolean commit = flagscommit(flags);
      Answers ans =
	dispatcher.server.extent(cid, collection, commit, level);
      out.writeByte(79);
      writeAnswers(ans);
    }

    void create()
      throws QueryFailed, java.io.IOException {
      int cid_ix = in.readInt();
      ConnectionID cid = new ConnectionID(cid_ix);
      Object collection = SerialForm.read(in);
      int flags = in.readInt();
      Isolation level = flagsIsolation(flags);
      boolean commit = flagscommit(flags);
      Object obj =
	dispatcher.server.create(cid, collection, commit, level);
      out.writeByte(79);
      // The created object follows the status byte in SerialForm encoding.
      SerialForm.write(obj, out);
    }

    void commit()
      throws DatabaseFailure, java.io.IOException {
      int cid_ix = in.readInt();
      ConnectionID cid = new ConnectionID(cid_ix);
      ICStatus status = dispatcher.server.commit(cid);
      out.writeByte(79);
      // Reply layout: violation count, committed flag, then for each violation its message, type,
      // serialized id, binding count and serialized bindings.
      ICViolation[] violations = status.violations();
      out.writeInt(violations.length);
      out.writeBoolean(status.committed());
      for (int i=0; i < violations.length; i++) {
	out.writeUTF(violations[i].msg());
	out.writeUTF(violations[i].type());
	SerialForm.write(violations[i].id(), out);
	out.writeInt(violations[i].bindings().length);
	for (int j=0; j < violations[i].bindings().length; j++) {
	  SerialForm.write(violations[i].bindings()[j], out);
	}
      }
    }

    void rollback()
      throws DatabaseFailure, java.io.IOException {
      int cid_ix = in.readInt();
      ConnectionID cid = new ConnectionID(cid_ix);
      dispatcher.server.rollback(cid);
      out.writeByte(79);
    }

    void insert() 
      throws DatabaseFailure, QueryFailed, java.io.IOException {
      int cid_ix = in.readInt();
      ConnectionID cid = new ConnectionID(cid_ix);
      Object fact = SerialForm.read(in);
      int flags = in.readInt();
      Isolation level = flagsIsolation(flags);
      boolean commit = flagscommit(flags);
      dispatcher.server.insert(cid, fact, commit, level);
      out.writeByte(79);
    }

    void delete() 
      throws DatabaseFailure, QueryFailed, java.io.IOException {
      int cid_ix = in.readInt();
      ConnectionID cid = new ConnectionID(cid_ix);
      Object fact = SerialForm.read(in);
      int flags = in.readInt();
      Isolation level = flagsIsolation(flags);
      boolean commit = flagscommit(flags);
      dispatcher.server.delete(cid, fact, commit, level);
      out.writeByte(79);
    }

    void locks()
      throws DatabaseFailure, QueryFailed, java.io.IOException {
      // Unlike other replies, the lock table is sent with Java object serialization and without a
      // leading status byte.
      LockInfo[] locks = dispatcher.server.locks();
      ObjectOutputStream oos = new ObjectOutputStream(out);
      oos.writeObject(locks);
      oos.flush();
    }

    void numQueriesAsked()
      throws java.io.IOException {
      // Writes only the count, with no status byte, and flushes itself.
      long l = dispatcher.server.numQueriesAsked();
      out.writeLong(l);
      out.flush();
    }

    /**
     * Sends the row count and width, then the id of each cell row by row, then the count of
     * extended values followed by each in SerialForm; a result with 2 rows of width 3 sends 6 ids
     * after its header.
     */
    void writeAnswers(Answers ans) throws java.io.IOException {
      out.writeInt(ans.numAnswers());
      out.writeInt(ans.width());
      for (int i=0; i < ans.numAnswers(); i++) {
	for (int j=0; j < ans.width(); j++) {
	  out.writeInt(ans.id(i,j));
	}
      }
      ans.numExtended();
      out.writeInt(ans.numExtended());
      for (int i=0; i < ans.numExtended(); i++) {
	SerialForm.write(ans.extended(i), out);
      }
    }
  }
}
