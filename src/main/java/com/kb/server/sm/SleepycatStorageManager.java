/*
 * Stores facts in a Sleepycat database that is driven through an XSB Prolog connection, and runs
 * Prolog queries against it. Construction resolves the directory and opens the database with the
 * open goal. Insert, delete, commit and rollback each send one goal tagged with the integer
 * transaction id that SleepycatTransaction gets from the begin goal. Each commit is followed by a
 * log-archive cleanup that deletes the files that goal reports. directQuery and fetchAnswers turn
 * a query's answers into an Answers table of ints plus a side list of other values, and the closed
 * flag under this object's lock is shared by close and rollbackDB.
 */
package com.kb.server.sm;

import com.kb.client_server.Answers;
import com.kb.client_server.QueryFailed;
import com.kb.kbddutil.FileNamer;
import com.kb.kbddutil.KBProperties;
import com.kb.server.XsbConnection;
import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.File;
import java.io.PrintStream;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

public class SleepycatStorageManager extends StorageManager 
{
    /**
     * Set once close has sent its goal. It is read and written only under this object's lock, so
     * rollbackDB cannot issue a rollback after close.
     */
    boolean closed = false;
    boolean printLog = false;
    
    /**
     * Assigned only by the XsbConnection constructor. close, commitDB, rollbackDB, restore,
     * directQuery and the transaction class use this field, while readLog, insertDB and deleteDB
     * take the connection from the engine.
     */
    XsbConnection xsb;
    /**
     * When true, insertDB and fetchAnswers print each goal and answer to standard output.
     */
    public boolean heartbeat = KBProperties.getBoolean("com.kb.heartbeat");    
    
    String dir;

    public SleepycatStorageManager(XsbConnection xsb, String dbdir) throws StorageManagerFault
    {
        // Delegates to the Engine constructor, which opens the database through the engine's
        // connection before this field is set.
        this(new XsbEngine(xsb), dbdir);
	this.xsb = xsb;
    }

    public SleepycatStorageManager(Engine engine, String dbdir) throws StorageManagerFault
    {
	//Prepare the engine so we can use it during the constructor
	super(engine);
        engine.prepare();
        try
        { 
            // Stored as an absolute path, which is the path passed to the open goal and to
            // DbArchive.
            dir = new File(dbdir).getAbsolutePath();

	    long start = System.currentTimeMillis();
            System.out.println("Database directory: " + dir);
            readLog();
	    engine.prepare();

	    long end = System.currentTimeMillis();
	    System.err.println("Log load time: " + (end - start));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure during the open, including a StorageManagerFault from readLog, is
            // rewrapped with only its toString text.
            throw new StorageManagerFault (e.toString());
        }
    }
    
    public void close() throws StorageManagerFault
    {
        try{
            synchronized(this) {
                // The check and the set happen under the same lock that rollbackDB uses, so a
                // second close sends nothing.
                if(!closed) xsb.command("close");
                closed = true;
            }
        }catch(Exception e){ throw new StorageManagerFault(e.getMessage()); }
	System.out.println("Done closing");
    }

    public void readLog() throws StorageManagerFault
    {
	// The open goal binds Error to an integer status. Only a single answer that is an Integer
	// equal to 0 counts as success, and any other shape raises a fault.
	Object[] answers = ((XsbEngine) engine).xsb.query(new Structure("open", dir, new Variable("Error")));
	if (answers.length != 1)
	    throw new StorageManagerFault("Database opened funny; returned " + answers.length + " times");
	if (!(answers[0] instanceof Integer))
	    throw new StorageManagerFault("Database opened funny; got a " + answers[0].getClass().getName());
	int errcode = ((Integer)answers[0]).intValue();
	if (errcode != 0)
	    throw new StorageManagerFault("Database open failed with code " + errcode);
	System.out.println("Database open succeeded");
    }

    /**
     * Unlike the base class, neither insert nor delete changes the in-memory engine or records an
     * undo entry. The change goes only to the database, under the transaction's id.
     */
    public void insert(Object fact, SMTransaction txn) throws StorageManagerFault
    {
	//We don't use the undo log since we do this stuff in Sleepycat
	insertDB(fact, txn);
    }

    public void delete(Object fact, SMTransaction txn) throws StorageManagerFault
    {
	//We don't use the undo log since we do this stuff in Sleepycat
	deleteDB(fact, txn);
    }

    public void insertDB(Object fact, SMTransaction txn) throws StorageManagerFault
    {
        XsbConnection xsb = ((XsbEngine) engine).xsb;
        // The cast throws ClassCastException for a transaction that was not made by this class.
        SleepycatTransaction stxn = (SleepycatTransaction) txn;
	if (heartbeat)
	    System.out.println("Inserting " + fact + " via " + stxn.txn());
	// The transaction id travels as an Integer argument of the insert goal.
	xsb.command("insert", fact, new Integer(stxn.txn()));
    }

    public void deleteDB(Object fact, SMTransaction txn) throws StorageManagerFault
    {
        XsbConnection xsb = ((XsbEngine) engine).xsb;
        SleepycatTransaction stxn = (SleepycatTransaction) txn;
	xsb.command("delete", fact, new Integer(stxn.txn()));
    }

    /**
     * Wraps the integer id returned by the Prolog begin goal. Two wrappers are equal, and hash
     * alike, exactly when their ids match.
     */
    class SleepycatTransaction extends SMTransaction
    {
	private int txn = 0;
	SleepycatTransaction(SleepycatTransaction parent) throws StorageManagerFault
	{
	    // Builds begin(X) in register 1 and runs it, then reads X as an int from argument 1 of
	    // that term and closes the query. Only the first answer is used.
	    xsb.jtop_term(new Structure("begin", new Variable("X")), 1);
	    xsb.xsb_query();
	    txn = xsb.p2j_int(xsb.p2p_arg(xsb.reg_term(1), 1));
	    xsb.xsb_close_query();
	}

	public int txn()
	{ return txn; }

	public boolean equals(Object o)
        {
            if(o instanceof SleepycatTransaction)
                return ((SleepycatTransaction) o).txn() == this.txn();
            else return false;
        }

        public int hashCode() { return txn(); }

        public String toString()
        {
	    if (txn() == 0)
		return "[SleepycatTransaction none]";
	    else
		return "[SleepycatTransaction " + txn() + "]";
	}
    }

    public SMTransaction beginTransactionDB(SMTransaction parent) throws StorageManagerFault
    {
        // A null parent is accepted, but a parent of any other SMTransaction kind raises
        // ImproperTransactionFault.
        if(parent != null && !(parent instanceof SleepycatTransaction))
            throw new ImproperTransactionFault(parent); 
        SleepycatTransaction mttp = (SleepycatTransaction) parent;
	try{
	    return new SleepycatTransaction(mttp);
	}catch(Throwable e){ e.printStackTrace(); throw new StorageManagerFault (e.toString()); }
    }

    public void cleanUpDatabase() throws StorageManagerFault
    {
	Variable X = new Variable("X");
	Variable Err = new Variable("Err");
	// The single answer must be an array whose first element is the Prolog list of log file names
	// and whose second is the integer error code.
	Object results[] = xsb.query(new Structure("sleepycatLogArchive", "unused", X, Err));
	if (results.length != 1)
	    throw new StorageManagerFault("Database cleanup failed for an unknown reason");
	try {
	    Object files = ((Object[])results[0])[0];
	    int errcode = ((Integer)((Object[])results[0])[1]).intValue();
	    if (errcode != 0)
		throw new StorageManagerFault("log_archive returned " + errcode);
	    // The Prolog list is converted to an array, and each file named in it is deleted.
	    Object[] fileArray = List.toArray(files);
	    for (int i = 0; i < fileArray.length; i++)
		new File((String)fileArray[i]).delete();
	    return;
	} 
	catch (ClassCastException e) {
	    System.out.println("Sleepycat returns invalid:");
	    printAnswers(results, System.out);
	    throw new StorageManagerFault("Invalid returns from sleepycatLogArchive");
	}
    }

    public void commitDB(SMTransaction txn) throws StorageManagerFault 
    {
        if(!(txn instanceof SleepycatTransaction))
            throw new ImproperTransactionFault(txn);
        SleepycatTransaction mtt = (SleepycatTransaction) txn;
	try{
	    System.out.println("Committing " + mtt.txn());
	    long start = System.currentTimeMillis();
	    // The commit goal runs first, then cleanUpDatabase. A failure in either prints its trace
	    // and is wrapped as a fault, and the timings are printed only when both succeed.
	    xsb.command("commit", new Integer(mtt.txn()));
	    long end_commit = System.currentTimeMillis();
	    cleanUpDatabase();
	    long end_cleanup = System.currentTimeMillis();

	    System.out.println("Time to commit: " + (end_commit - start));
	    System.out.println("Time to clean up: " + (end_cleanup - end_commit));

	    System.out.println("Done committing " + mtt.txn());
	} catch (Throwable e) { e.printStackTrace(); throw new StorageManagerFault (e.toString());  }
    }

    public void rollbackDB(SMTransaction txn) throws StorageManagerFault
    {
        if(!(txn instanceof SleepycatTransaction)) 
            throw new ImproperTransactionFault(txn); 
        SleepycatTransaction mtt = (SleepycatTransaction) txn;
        try {
	    // Uses the same lock as close. Once the database is closed, the rollback goal is skipped
	    // and only a message is printed, with no fault.
	    synchronized (this) {
		if (!closed)
		    xsb.command("rollback", new Integer(mtt.txn()));
		else
		    System.err.println("Cannot abort transaction; DB closed\n");
	    }
        } catch (Throwable e) {
            e.printStackTrace(); throw new StorageManagerFault(e.toString());
        }
    }

    public void archive(String backup) throws StorageManagerFault
    {
        try{
            DbArchive.archive(dir, backup);
        }catch(Exception e){ throw new StorageManagerFault(e.toString()); }
    }

    public void restore(String backup) throws StorageManagerFault 
    {
        try{
	    // The database is closed before DbArchive replaces its files, and it is reopened by
	    // readLog afterwards. A failure in any step is wrapped as a fault.
	    xsb.command("close");
            DbArchive.restore(dir, backup);
	    readLog();
        }catch(Exception e){ throw new StorageManagerFault(e.toString()); }
    }
    
    public Answers runIntegrityConstraints(SMTransaction txn) 
            throws QueryFailed, StorageManagerFault {
	// With kb.skipIntegrityConstraints set, an empty Answers with no rows is returned without
	// running a query.
	if(KBProperties.getBoolean("kb.skipIntegrityConstraints"))
            return new Answers(0, new int[0][], new Vector());
        Variable violations = new Variable("Violations");
        SleepycatTransaction smtxn = (SleepycatTransaction) txn;
        System.out.println("Executing transaction ICs");
        // Asks oms_exec_ics for at most one answer for this transaction id, returning the
        // Violations binding as the only column.
        return directQuery(
                new Structure("oms_exec_ics", new Integer(smtxn.txn()), 
                violations), new Variable[]{violations}, 1);
    }

    public Answers directQuery(Object query, Variable[] columns)
    throws QueryFailed
    { return directQuery(query, columns, Integer.MAX_VALUE); }

    public Answers directQuery(Object query, Variable[] columns, int requestedAnswers)
    throws QueryFailed
    {
	// The whole build, run, read and close sequence holds the connection's lock, because the goal
	// is built in the connection's register 1.
	synchronized (xsb) {
	    try
	    {
		Hashtable dict = new Hashtable();
		int goal = xsb.reg_term(1);
		// j2p_term fills dict, mapping each query Variable to the term index that fetchAnswers
		// later dereferences for that column.
		xsb.j2p_term(query, goal, dict, null);
		return fetchAnswers(dict, columns, requestedAnswers);
	    } finally { xsb.xsb_close_query(); }
	}
    }

    /**
     * Reads the answers of the goal already in register 1 into an int table with one row per
     * answer. A non-negative integer binding is stored as is. Any other binding, including a
     * negative integer, is appended to specialValues and stored as its negated 1-based index. For
     * example, bindings 5, "abc", -3 in one row become 5, -1, -2, with specialValues holding "abc"
     * and -3.
     */
    Answers fetchAnswers(Dictionary columns, Variable[] varlist, int requestedAnswers)
    {
	if (heartbeat)
	    System.out.println(">>Asking: " + xsb.ptoj_term(1));
	// xsb_query/xsb_next: 0 = success, 1 = failure, anything else is an error
	int ret = xsb.xsb_query();
	// A status of 1 on the first call means there are no answers, and the result is empty with a
	// null specials list.
	if (ret == 1) 
        { 
            if (heartbeat)
                System.out.println(">> No answers"); 
            return new Answers(0, new int[0][], null); 
        }
	if (ret != 0 && ret != 1)
	    throw new RuntimeException("xsb_query returned " + ret);
	
	int answerCount = 0;
	Vector specialValues = null;
	xsb.reg_term(2);
	// Starts with room for 100 rows and doubles the table whenever it fills, so the 101st answer
	// grows it to 200 rows.
	int values[][] = new int[100][varlist.length];
	int varIndices[] = new int[varlist.length];

	// Each requested Variable must have been recorded by j2p_term; otherwise the get returns null
	// and unboxing it throws.
	for (int i = 0; i < varlist.length; i++)
	    varIndices[i] = ((Integer)columns.get(varlist[i])).intValue();

        boolean runToCompletion = KBProperties.getBoolean("kb.runToCompletion");
	// With kb.runToCompletion set, the requestedAnswers cap is ignored and every answer is read.
	while (ret == 0 && (runToCompletion || 
                answerCount < requestedAnswers))
        {
	    if (answerCount >= values.length)
	    {
		//Grow the answer table
		int newval[][] = new int[answerCount*2][varlist.length];
		// Only the filled rows are copied, and the row arrays themselves are shared rather than
		// cloned.
		System.arraycopy(values, 0, newval, 0, answerCount);
		values = newval;
	    }
	    
	    if (heartbeat)
		System.out.println(">>Answer: " + xsb.p2j_term(xsb.reg_term(2)));

	    for (int j = 0; j < varlist.length; j++)
	    {
		int heapTerm = xsb.p2p_deref(varIndices[j]);
		if (xsb.is_int(heapTerm)
		    && (values[answerCount][j] = xsb.p2j_int(heapTerm)) >= 0)
		    ; //Do nothing
		else
		{
		    if (specialValues == null)
			specialValues = new Vector();
		    Object convertedValue = xsb.p2j_term(heapTerm);
		    specialValues.addElement(convertedValue);
		    values[answerCount][j] = -specialValues.size();
		}
	    }

	    // The next answer is fetched before the current one is counted, so the loop ends as soon
	    // as xsb_next stops returning 0. Any answers left over after the cap are dropped when
	    // directQuery closes the query.
	    ret = xsb.xsb_next();
	    answerCount++;
	}
	
	if (ret != 0 && ret != 1)
	    throw new RuntimeException("xsb_next returned " + ret);

	// values may have more rows than answerCount, but only the first answerCount rows are filled.
	return new Answers(answerCount, values, specialValues);
    }

    /**
     * Loads kbload from the configured XSB home and opens test.db in the working directory. It
     * then starts a transaction and inserts the atom foo without committing it.
     */
    public static void main(String[] args)
    {
	try{
	    String home = FileNamer.name(KBProperties.get("com.kb.xsb.home"));
	    XsbConnection xsb = new XsbConnection(home);
	    xsb.command("asserta", xsb.struct("library_directory", home + "/kb"));
	    xsb.command("reconsult", "kbload");
	    StorageManager mm = new SleepycatStorageManager(xsb, "test.db");
	    SMTransaction mtt = mm.beginTransaction(null);
	    mm.insertDB("foo", mtt);
	} catch (Throwable t) { t.printStackTrace(); }
    }

    /**
     * Prints each answer as "i. value" and, for array answers, prints each element as "i.j.
     * value".
     */
    public static void printAnswers(Object[] set, PrintStream to)
    {
	for (int i = 0; i < set.length; i++)
	{
	    to.println(i + ". " + set[i]);

	    if (set[i] instanceof Object[]) {
		Object[] tup = (Object[])set[i];
		for (int j = 0; j < tup.length; j++)
		    to.println(i + "." + j + ". " + tup[j]);
	    }
	}
    }
	    
}
