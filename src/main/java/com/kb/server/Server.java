/*
 * Runs a knowledge-base server in front of an XSB process and a storage manager. The constructor
 * sets XSB library paths, loads kbload, opens a trace file, builds the storage manager and
 * registers the server's own connection. Clients get a ConnectionID from connect. Insert, delete
 * and query look up that connection's ConnectionProperties, start a Transaction if none is open,
 * lock tables by functor name through the LockManager, rewrite terms through the edb or idb
 * signature maps, and pass them to the storage manager. Commit runs integrity constraints and then
 * commits, rollback undoes the work, and both release the transaction's locks.
 */
package com.kb.server;

import com.kb.client_server.Answers;
import com.kb.client_server.ConnectionID;
import com.kb.client_server.DatabaseFailure;
import com.kb.client_server.ICStatus;
import com.kb.client_server.ICViolation;
import com.kb.client_server.InvalidQuery;
import com.kb.client_server.Isolation;
import com.kb.client_server.Metadata;
import com.kb.client_server.QueryFailed;
import com.kb.kbddutil.Database;
import com.kb.kbddutil.FileNamer;
import com.kb.kbddutil.KBProperties;
import com.kb.server.sm.SleepycatStorageManager;
import com.kb.server.sm.StorageManager;
import com.kb.server.sm.StorageManagerFault;
import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * KB server backed by an XSB connection and a storage manager.
 */
public class Server {

	/**
	 * Divisor formatTime uses to split a millisecond timestamp into two ints; for example,
	 * 1,234,567,890,123 ms becomes tp(12345, 67890123).
	 */
	public static final int XSB_MAX = 100_000_000;

	/**
	 * Incremented once per call to query and returned by numQueriesAsked().
	 */
	public long numQueriesAsked = 0;

	/**
	 * Set only at the very end of the constructor, after XSB, the storage manager and the
	 * bootstrap load are in place.
	 */
	boolean ready = false;

	/**
	 * Supplies the new object id in create and a fresh aid for every fact inserted.
	 */
	OIDPool oidpool = new OIDPool();

	String xsbHome = FileNamer
			.name(KBProperties.get("com.kb.xsb.home"));

	/**
	 * Besides carrying commands, this object is the monitor the constructor and delete hold while
	 * they talk to XSB.
	 */
	XsbConnection xsb;

	/**
	 * Records which transaction holds which lock on which target; the free methods release through
	 * it.
	 */
	LockManager lm = new LockManager();

	StorageManager sm;

	ConnectionID myConnectionID;

	/**
	 * The idb map rewrites query terms; the edb map rewrites the terms written by insert and
	 * delete.
	 */
	SigMap idb_signatures = new SigMap(this, "idb");
	SigMap edb_signatures = new SigMap(this, "edb");

	/**
	 * When set, each operation stores a description in its connection's currentOperation and
	 * resets it to "none" when done.
	 */
	public boolean monitor = KBProperties.getBoolean("com.kb.monitor");

	/**
	 * When set, operations print progress lines to standard output.
	 */
	public boolean heartbeat = KBProperties.getBoolean("com.kb.heartbeat");

	public Database database;

	/**
	 * Opened in append mode, or standard error if the file cannot be opened; trace and log write
	 * to it.
	 */
	PrintWriter trace;

	/**
	 * Create the KB server.
	 */

	public Server(Database database) throws StorageManagerFault {
		// The XSB argument list comes from the space-separated com.kb.xsb.args property; if the
		// property is absent, no arguments are passed.
		this.database = database;

		// --- Read system settings from KBProperties
		String argstring = KBProperties.get("com.kb.xsb.args");
		String[] args;
		if (argstring != null) {
			StringTokenizer st = new StringTokenizer(argstring);
			args = new String[st.countTokens()];
			for (int i = 0; i < args.length; i++) {
				args[i] = st.nextToken();
			}
		} else {
			args = new String[0]; // default
		}

		// --- Create connection to XSB process
		xsb = new XsbConnection(xsbHome, args);
		// Setup runs while holding the xsb monitor, so other code that synchronizes on xsb, such
		// as delete, cannot interleave with it.
		synchronized (xsb) {
			String dir = database.getDir();

			// --- Set up library paths for xsb
			xsb.command(xsb.struct("asserta", xsb.struct("library_directory",
					xsbHome + "/kb")));
			// asserta puts each entry first, so the database directory, asserted last, is searched
			// before the kb directory.
			xsb.command(xsb.struct("asserta", xsb.struct("library_directory",
					dir)));

			// --- Load the kbload file
			xsb.command(xsb.struct("reconsult", "kbload"));

			// --- Set up trace file
			String filename = FileNamer.name(KBProperties.get("trace"));
			// The second argument makes the stream append to an existing trace file instead of
			// truncating it.
			try {
				trace = new PrintWriter(new FileOutputStream(filename, true));
			} catch (IOException ioe) {
				System.err.println("Could not open trace file " + filename);
				trace = new PrintWriter(System.err);
			}
			
			// --- Set up storage manager
			String smType = database.getProperty("storageManagerType", "sleepycat");
			System.out.println("Storage manager: " + smType);
			// Only "sleepycat" is accepted; any other value throws before ready is set.
			if (smType.equals("sleepycat"))
			    sm = new SleepycatStorageManager(xsb, dir);
			else
			    throw new StorageManagerFault("Unknown database type: " + smType);
			// The server registers a connection for itself, which needs the connections table
			// already built.
			myConnectionID = connect();

			// --- Load any clauses we want to issue by hand
			if (KBProperties.getBoolean("kb.bootstrap")) {
				// Loaded last, once the storage manager exists, so its clauses can rely on it.
				xsb.command(xsb.struct("reconsult", "bootstrap"));
			}
		}
		ready = true;
		if (heartbeat)
			System.out.println("Server initialized");
	}

	/**
	 * Stop the server.
	 */
	public void stop() {
		// Errors from closing the storage manager are printed and swallowed, so stop always
		// returns normally.
		if (heartbeat)
			System.out.println("Shutting down server");
		try {
			sm.close();
		} catch (Exception se) {
			se.printStackTrace();
		}
	}


	/**
	 * Storage faults are logged to the trace by fail and rethrown as DatabaseFailure.
	 */
	public void archive(String filename) {
	    try {
	        sm.archive(filename);
	    } catch (StorageManagerFault sme) {
	        throw fail(sme);
	    }
	}

	public void restore(String filename) {
	    try {
	        sm.restore(filename);
	    } catch (StorageManagerFault sme) {
	        throw fail(sme);
	    }
	}


	/*
	 * The three main operations: create/insert, delete, and query
	 */

	public Object create(ConnectionID cid, Object object, boolean autocommit,
			Isolation isolationLevel) throws QueryFailed {
		// The object becomes the type in a new isa(OID, object) fact, written through insert, and
		// the fresh OID is returned.
		if (heartbeat)
			System.out.println(">> Create " + cid + " " + object
					+ (autocommit ? " autocommit" : " no commit"));
		Object newOID = oidpool.next();
		insert(cid, xsb.struct("isa", newOID, object), autocommit,
				isolationLevel);
		return newOID;
	}

	public void insert(ConnectionID cid, Object object, boolean autocommit,
			Isolation isolationLevel) throws QueryFailed {
		// Throws DatabaseFailure if the connection ID is not registered.
		ConnectionProperties connection = getConnection(cid);
		if (monitor)
			connection.currentOperation = "Insert " + object;
		try {
			if (heartbeat)
				System.out.println(">> Insert " + cid + " " + object
						+ (autocommit ? " autocommit" : " no commit"));
			Transaction transaction = getTransaction(cid);
			// Takes an exclusive lock on every table the term touches before anything is written.
			obtainLocks(object, connection, true, isolationLevel);
			Object[] queries;
			// For a Metadata argument, only a fresh aid is assigned; the wrapped query is
			// formatted with no metadata record.
			if (object instanceof Metadata) {
				Metadata md = (Metadata) object;
				md.aid = oidpool.next();
				queries = formatQuery(object, null, edb_signatures);
			} else {
				// A plain fact gets a record valid from Metadata.start to Metadata.now and a fresh
				// aid, which fill a signature's st_time, en_time and aid slots.
				Metadata md = new Metadata();
				md.startTime = Metadata.start;
				md.endTime = Metadata.now;
				md.aid = oidpool.next();
				queries = formatQuery(object, md, edb_signatures);
			}
			// One stored fact is written for each edb signature the term matches.
			for (int i = 0; i < queries.length; i++) {
				transaction.insert(queries[i]);
			}
			if (autocommit)
				commit(cid);
			if (heartbeat)
				if (queries.length > 0)
					System.out.println(">> Insert successful");
				else
					System.out
							.println(">> Insert failed due to incorrect signature information");
		} catch (LockUnavailable lu) {
			// A lock failure rolls back the whole transaction, releasing its locks, before the
			// error is passed on.
			rollback(cid);
			throw lu;
		} catch (StorageManagerFault e) {
			if (heartbeat)
				System.out.println(">> Insert failed");
			throw fail(e);
		}
	}

	public void delete(ConnectionID cid, Object object, boolean autocommit,
			Isolation isolationLevel) throws QueryFailed {
		ConnectionProperties connection = getConnection(cid);
		if (monitor)
			connection.currentOperation = "Delete " + object;
		try {
			if (heartbeat)
				System.out.println(">> Delete " + cid + " " + object
						+ (autocommit ? " autocommit" : " no commit"));
			Transaction transaction = getTransaction(cid);
			obtainLocks(object, connection, true, isolationLevel);
			// Matching signatures turn one client term into one deletion for each stored form.
			Object[] queries = formatQuery(object, null, edb_signatures);
			synchronized (xsb) {
				for (int i = 0; i < queries.length; i++) {
					Object deletion = queries[i];
					transaction.delete(deletion);
					// --- Verify that the facts were deleted
					if (KBProperties.getBoolean("kb.testDeletion")) {
						Answers a = sm.directQuery(deletion, new Variable[0],
								-1);
						if (a.numAnswers() > 0) {
							System.out.println("ERROR: Failed delete: "
									+ deletion);
						}
					}
				}
			}
			if (autocommit)
				commit(cid);
			if (heartbeat)
				System.out.println(">> Delete successful");
		} catch (LockUnavailable lu) {
			rollback(cid);
			throw lu;
		} catch (StorageManagerFault e) {
			if (heartbeat)
				System.out.println(">> Delete failed");
			throw fail(e);
		} finally {
			if (monitor)
				connection.currentOperation = "none";
		}
	}

	/**
	 * Commit any outstanding changes and report integrity constraint
	 * violations.
	 */
	public ICStatus commit(ConnectionID cid) throws DatabaseFailure {
	    ConnectionProperties connection = getConnection(cid);
	    if (monitor)
	        connection.currentOperation = "Commit";
        try {
            if (heartbeat)
                System.out.println(">> Commit " + cid);
            // Constraints are checked against the storage manager's view of this connection's
            // uncommitted transaction.
            Answers as = sm.runIntegrityConstraints(getTransaction(cid)
                    .getSMTransaction());
            // success is fixed at true, so the transaction commits and its locks are freed
            // whatever the constraint answers are; violations are only reported in the returned
            // ICStatus.
            boolean success = true;
            if (success) {
                getTransaction(cid).commit();
                endTransaction(connection);
            }
            ICViolation[] v = new ICViolation[0];
            // The first binding of the first answer is expected to be a list of
            // violation(TableName, IC, CurrentFacts, Message) terms; for example, a two-element
            // list yields two ICViolation entries.
            if (as.numAnswers() > 0) {
                Object answer = as.answer(0, 0);
                if (answer instanceof List) {
                    List list = (List) answer;
                    v = new ICViolation[list.length()];
                    for (int i = 0; i < v.length; i++) {
                        // --- list.car is a violation
                        Structure violation = (Structure) list.car;
                        // violation is of the form: violation(TableName, IC,
                        // CurrentFacts, Message)
                        v[i] = new ICViolation(
                                (String) violation.arg(3), // Message
                                (String) violation.arg(0), // TableName
                                violation.arg(1), // IC
                                new Object[] { violation.arg(2) }); // CurrentFacts
                        // The loop walks car/cdr; a tail that is neither a List nor "[]" stops it
                        // early, leaving later array slots null.
                        if (list.cdr instanceof List)
                            list = (List) list.cdr;
                        else if (!list.cdr.equals("[]")) {
                            System.out.println("Found " + list.cdr
                                    + " in list at " + i);
                            break;
                        }
                    }
                }
            }
            if (heartbeat)
                System.out.println("<< Commit successful");
            return new ICStatus(success, v);
        } catch (QueryFailed qf) {
            if (heartbeat)
                System.out.println("<< Commit failed");
            throw fail(qf);
        } catch (StorageManagerFault e) {
            if (heartbeat)
                System.out.println("<< Commit failed");
            throw fail(e);
        } finally {
            // Reset here whether or not monitoring is on.
            connection.currentOperation = "none";
        }
	}

	/**
	 * Roll back any outstanding changes.
	 */
	public void rollback(ConnectionID cid) throws DatabaseFailure {
		ConnectionProperties connection = getConnection(cid);
		if (monitor)
			connection.currentOperation = "Rollback";
		try {
			if (heartbeat)
				System.out.println(">> Rollback " + cid);
			// getTransaction creates a transaction if none exists, so rolling back an idle
			// connection creates and discards an empty one.
			getTransaction(cid).rollback();
			endTransaction(connection);
            if (heartbeat)
                System.out.println("<< Rollback successful");
		} catch (StorageManagerFault e) {
		    if (heartbeat)
		        System.out.println("<< Rollback failed");
			throw fail(e);
		} finally {
			if (monitor)
				connection.currentOperation = "none";
		}
	}

	/**
	 * Return the objects that are instances of the given type.
	 */

	public Answers extent(ConnectionID cid, Object type, boolean readOnly,
			Isolation isolationLevel) throws QueryFailed {
		// Queries isa(X, type), so X is the only variable and becomes the answer column.
		return objectQuery(cid, "isa", 2, new Object[] { new Variable("X"),
				type }, readOnly, isolationLevel);
	}

	/**
	 * Return the answers to an object query of the form <code>f(A1, ..., X,
	 * ..., An)</code>.
	 * 
	 * @param cid
	 *            the connection ID
	 * @param functor
	 *            the name of the predicate (<code>f</code> in the example
	 *            above)
	 * @param arity
	 *            the arity of the predicate (<code>n</code> in the example
	 *            above)
	 * @param args
	 *            the arguments to the query (<code>A1, ..., An</code> in the
	 *            example above)
	 * @param readOnly
	 *            true if all locks may be released after the query
	 * @param isolationLevel
	 *            the isolation level
	 */

	public Answers objectQuery(ConnectionID cid, String functor,
			int arity, Object[] args, boolean readOnly,
			Isolation isolationLevel) throws QueryFailed {
		if (heartbeat)
			System.out.println(">> Object query " + cid + " " + functor);
		// If the client doesn't provide the OID, then ask for it.
		// But XSB doesn't return the variable's name with the
		// answer, so we need to record that fact here.
		Variable[] vars = new Variable[1]; // OID
		// At most one argument may be a Variable; a second one throws QueryFailed, and with none
		// vars[0] stays null.
		for (int i = 0; i < args.length; i++)
			if (args[i] instanceof Variable)
				if (vars[0] != null)
					throw new QueryFailed("Improperly formed object query: "
							+ "too many variables");
				else
					vars[0] = (Variable) args[i];
		return query(cid, new Structure(functor, args), vars, -1,
				readOnly, isolationLevel);
	}

	/**
	 * Convert a time value to the form used in XSB.
	 */

	Object formatTime(Object time) throws InvalidQuery {
		// Variables pass through unchanged, the start and now sentinels become atoms, other Dates
		// become tp(high, low), and anything else is rejected.
		if (time instanceof Variable)
			return time;
		else if (time instanceof Date) {
			if (time.equals(Metadata.start))
				return "start";
			else if (time.equals(Metadata.now))
				return "now";
			else {
				// cvt Date to time point
				long ms = ((Date) time).getTime();
				// Both parts are cast to int.
				return new Structure("tp", new Integer((int) (ms / XSB_MAX)),
						new Integer((int) (ms % XSB_MAX)));
			}
		} else
			throw new InvalidQuery("Invalid time object " + time);
	}

	/**
	 * Terms wrapped in _$kbquote are returned unformatted. Terms with no signature are rebuilt
	 * from their recursively formatted arguments. Terms with signatures produce one structure per
	 * signature: the query's arguments fill the leading slots and, when md is given, the slots
	 * named st_time, en_time and aid are filled from it; for example, a signature q(x, st_time,
	 * en_time, aid) turns p(a) into q(a, start, now, aid). Any other slot stays null.
	 */
	Object[] formatQuery(Object query, Metadata md, SigMap signatures)
			throws InvalidQuery, QueryFailed {
		if (query instanceof Metadata)
			return formatQuery(((Metadata) query).query, md, signatures);
		else if (query instanceof Structure) {
			Structure struct = (Structure) query;
			if (struct.functor().equals("_$kbquote"))
				return new Object[] { struct.arg(0) };
			else {
				// --- Get all signatures for the functor/arity pair
				Structure[] kb_args = signatures.signature(new Structure("/",
						struct.functor(), new Integer(struct.arity())));
				if (kb_args.length == 0) {
					Object[] query_args = new Object[struct.arity()];
					for (int i = 0; i < struct.arity(); i++) {
						Object[] res = formatQuery(struct.arg(i), md,
								signatures);
						if (res.length == 0)
							query_args[i] = struct.arg(i);
						else {
							query_args[i] = res[0];
							if (res.length > 1)
								System.err
										.println("Found multiple signatures for arg "
												+ i
												+ " of "
												+ struct);
						}
					}
					return new Object[] { new Structure(struct.functor(),
							query_args) };
				} else {
					Object[] res = new Object[kb_args.length];
					for (int i = 0; i < kb_args.length; i++) {
						Object[] query_args = new Object[kb_args[i].arity()];
						for (int j = 0; j < struct.arity(); j++)
							query_args[j] = struct.arg(j);
						if (md != null) {
							for (int j = struct.arity(); j < kb_args[i].arity(); j++) {
								if (kb_args[i] == null)
									System.err.println("kb_args[" + i
											+ "] is null");
								else if (kb_args[i].arg(j) == null)
									System.err.println("kb_args[" + i
											+ "].arg(" + j + ") is null");
								if ("st_time".equals(kb_args[i].arg(j)))
									query_args[j] = formatTime(md.startTime);
								else if ("en_time".equals(kb_args[i].arg(j)))
									query_args[j] = formatTime(md.endTime);
								else if ("aid".equals(kb_args[i].arg(j)))
									query_args[j] = md.aid;
							}
						}
						res[i] = new Structure(kb_args[i].functor(),
								query_args);
					}
					return res;
				}
			}
		} else {
			// Atoms, numbers and other non-structures come back unchanged in a one-element array.
			return new Object[] { query };
		}
	}

	/**
	 * Query the knowledge base engine.
	 */
	public Answers query(ConnectionID cid, Object query, Variable vars[],
			int limit, boolean readOnly, Isolation isolationLevel)
			throws QueryFailed {
		numQueriesAsked++;
		if (heartbeat)
			System.out.println("Asking: " + query);
		ConnectionProperties connection = getConnection(cid);
		if (monitor)
			connection.currentOperation = query;
		// Only the first rewritten form is queried, even if several idb signatures match.
		query = formatQuery(query, null, idb_signatures)[0];
		try {
			// Reads take shared locks, and a lock failure rolls back the connection's transaction.
			obtainLocks(query, connection, false, isolationLevel);
		} catch (LockUnavailable lu) {
			rollback(cid);
			throw lu;
		}
		// A negative limit means no limit.
		if (limit < 0)
			limit = Integer.MAX_VALUE;
		try {
			return sm.directQuery(query, vars, limit);
		} finally {
			// A read-only query releases every lock the transaction holds; otherwise only
			// short-duration locks go, and the rest are kept until commit or rollback.
			if (readOnly) {
				freeLocks(connection);
			} else {
				freeShortLocks(connection);
			}
			if (monitor)
				connection.currentOperation = "none";
		}
	}

	void trace(Throwable e) {
		// Synchronized so that concurrent failures do not interleave their stack traces in the
		// file.
		synchronized (trace) {
			trace.println(new Date() + ": " + e.getMessage());
			e.printStackTrace(trace);
			trace.flush();
		}
	}

	/**
	 * Returns the exception rather than throwing it, so callers write "throw fail(...)".
	 */
	DatabaseFailure fail(String msg) {
		trace(new Exception(msg));
		return new DatabaseFailure(msg);
	}

	DatabaseFailure fail(Exception e) {
		trace(e);
		return new DatabaseFailure(e.toString());
	}

	/**
	 * Copies target and mode for each lock the lock manager reports.
	 */
	public LockInfo[] locks() {
		Lock[] xsbLocks = lm.locks();
		LockInfo[] result = new LockInfo[xsbLocks.length];
		for (int i = 0; i < xsbLocks.length; i++) {
			result[i] = new LockInfo(xsbLocks[i].target, xsbLocks[i].mode);
		}
		return result;
	}

	public long numQueriesAsked() {
	    return numQueriesAsked;
	}
	
	/*
	 * ---- Lock control stuff ----
	 */

	public void lock(LockRequest[] locks) throws Timeout, Deadlock {
		// Each request is passed to the lock manager with 0 as the second argument.
		for (int i = 0; i < locks.length; i++)
			lm.lock(locks[i], 0);
	}

	/**
	 * Maps ConnectionID to ConnectionProperties; connect and getConnection synchronize on this
	 * table.
	 */
	public Hashtable connections = new Hashtable();

	/**
	 * Passed to the lock manager as the wait limit for every lock taken in obtainLock.
	 */
	public static final int timeout = 10000;

	/**
	 * Get the current transaction.
	 */
	public Transaction getTransaction(ConnectionID cid) {
		// A transaction is created on first use, so every operation implicitly opens one.
		ConnectionProperties p = getConnection(cid);
		Transaction ct = p.getTransaction();
		if (ct == null) {
			p.setTransaction(new Transaction(this));
			ct = p.getTransaction();
		}
		return ct;
	}

	/**
	 * Quit a transaction.
	 */
	public void endTransaction(ConnectionProperties connection) {
		// Locks must be freed first, because freeLocks finds the transaction through the
		// connection, and clearing it first would skip the unlocks.
		freeLocks(connection);
		connection.setTransaction(null);
	}

	/**
	 * Free all locks held by the connection's transaction.
	 */
	void freeLocks(ConnectionProperties connection) {
		if (heartbeat)
			System.out.println(">> Freeing all locks for " + connection);
		Transaction transaction = connection.getTransaction();
		if (transaction != null) {
			// Locks are released in the reverse of the order they were requested.
			for (int i = transaction.numLockRequests() - 1; i >= 0; i--) {
				LockRequest lr = transaction.lockRequest(i);
				if (heartbeat)
					System.out.println(">> Unlock " + connection + " losing "
							+ lr);
				lm.unlock(lr.target, transaction);
			}
		}
	}

	void freeShortLocks(ConnectionProperties connection) {
		if (heartbeat)
			System.out.println(">> Freeing short locks for " + connection);
		if (connection == null)
			throw fail("Null connection!");
		Transaction transaction = connection.getTransaction();
		if (transaction != null) {
			for (int i = transaction.numLockRequests() - 1; i >= 0; i--) {
				LockRequest lr = transaction.lockRequest(i);
				if (lr == null)
					throw fail("Null lock request " + i + " for "
							+ transaction);
				// Only locks whose duration is SHORT or less are released here.
				if (lr.duration().lessOrEqual(LockDuration.SHORT)) {
					if (heartbeat)
						System.out.println(">> Unlock " + connection
								+ " losing " + lr);
					lm.unlock(lr.target, transaction);
				}
			}
		}
	}

	void obtainLocks(Object target, ConnectionProperties connection,
			boolean exclusive, Isolation isolationLevel) throws Deadlock,
			Timeout {
		// A conjunction (',') locks each conjunct; any other structure locks its functor name, so
		// p(a, b) locks "p"; a non-structure is locked as it is.
		if (target instanceof Structure)
			// --- Lock all facts in a conjunction
			if (",".equals(((Structure) target).functor())) {
				Structure s = (Structure) target;
				for (int i = 0; i < s.arity(); i++) {
					obtainLocks(s.arg(i), connection, exclusive, isolationLevel);
				}
			} else {
				// --- Lock the table named by the functor
				obtainLocks(((Structure) target).functor(), connection,
						exclusive, isolationLevel);
			}
		else
			obtainLock(target, connection, exclusive, isolationLevel);
	}

	void obtainLock(Object target, ConnectionProperties connection,
			boolean exclusive, Isolation isolationLevel) throws Deadlock,
			Timeout {
	    // --- If lock uncommitted or committed reads for read-only queries, ignore lock requests
	    if (!exclusive &&
	            (isolationLevel == Isolation.READ_UNCOMMITTED || 
	                    isolationLevel == Isolation.READ_COMMITTED))
	        return;
		LockDuration l;
		if (isolationLevel.equals(Isolation.READ_UNCOMMITTED))
			l = LockDuration.SHORT;
		else if (isolationLevel.equals(Isolation.READ_COMMITTED))
			l = LockDuration.MEDIUM;
		else if (isolationLevel.equals(Isolation.REPEATABLE_READ))
			l = LockDuration.MEDIUM;
		else if (isolationLevel.equals(Isolation.SERIALIZABLE))
			l = LockDuration.MEDIUM;
		else
			throw fail("Invalid lock level " + isolationLevel);
		LockMode mode;
		if (exclusive)
			mode = LockMode.X;
		else
			mode = LockMode.S;
		// Uses the connection's transaction, creating one if needed, as the lock owner.
		Transaction transaction = getTransaction(connection.cid);
		if (heartbeat)
			System.out.println(">> Lock " + connection + " gets " + target
					+ " at " + isolationLevel);
		lm.lock(target, transaction, mode, l, timeout);
	}

	/**
	 * Create a new connection ID
	 */
	public ConnectionID connect() {
		// Creation and registration happen under the table's monitor, so getConnection never sees
		// a half-registered ID.
		synchronized (connections) {
			ConnectionID cid = new ConnectionID();
			ConnectionProperties p = new ConnectionProperties(cid);
			connections.put(cid, p);
			if (heartbeat)
				System.out.println("New connection " + cid);
			return cid;
		}
	}

	public void close() {
	    System.out.println("Close called on server");
		stop();
	}

	public void close(ConnectionID id) {
		// Any open transaction is rolled back, which frees its locks, before the connection is
		// dropped.
		if (getConnection(id).getTransaction() != null)
			rollback(id);
		removeConnection(id);
	}

	ConnectionProperties getConnection(ConnectionID cid) {
		synchronized (connections) {
			// An unknown ID is printed with the whole table and then raised as DatabaseFailure.
			ConnectionProperties p = (ConnectionProperties) connections.get(cid);
			if (p != null)
				return p;
			else {
				System.out.println("Can't find cid " + cid + " in "
						+ connections);
				throw fail("Lost connection ID " + cid);
			}
		}
	}

	void removeConnection(ConnectionID cid) {
		connections.remove(cid);
	}

	/**
	 * Writes the full stack trace to standard error but only the exception's string form to the
	 * trace file.
	 */
	void log(Throwable e) {
		e.printStackTrace();
		trace.println(e);
		trace.flush();
	}

}
