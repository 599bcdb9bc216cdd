/*
 * Base for storage back ends that keep an in-memory engine and a durable store in step. Each
 * change is paired with its inverse in an undo log keyed by transaction. insert and delete apply
 * the change to the engine, record the inverse, and then call the subclass's DB method. commit and
 * rollback call the subclass first and then update the log, and rollback also replays the recorded
 * inverses against the engine. The query, archive and restore defaults return null or do nothing.
 */
package com.kb.server.sm;

import com.kb.client_server.Answers;
import com.kb.client_server.QueryFailed;
import com.kb.xsb.Variable;

/************************************************************************
///////////////////////////////////////////////////
  Storage Manager:
    Deals with committing to non-volatile memory
  * automatically make changes to memory engine
  * maintains log-level undo for rollback
///////////////////////////////////////////////////
************************************************************************/
public abstract class StorageManager
{
    /**
     * Holds, for each transaction, the inverse operations that rollback replays.
     */
    private Log undoLog = new Log();
    protected Engine engine;
    
    protected StorageManager(Engine e) { engine = e; }

    public Answers runIntegrityConstraints(SMTransaction txn) throws QueryFailed, StorageManagerFault 
    { return null; }

    public abstract void close() throws StorageManagerFault;
    public Answers directQuery(Object query, Variable[] columns) throws QueryFailed { return null; }
    public Answers directQuery(Object query, Variable[] columns, int requestedAnswers)
    throws QueryFailed { return null; }

    public void insert(Object fact, SMTransaction txn) throws StorageManagerFault
    {
	insertMemory(fact);
	// An insert is undone by deleting the same fact, so the inverse Delete is logged. delete logs
	// an Insert for the same reason.
	undoLog.put(txn, new Delete(fact));
	insertDB(fact, txn);
    }

    public abstract void insertDB(Object fact, SMTransaction txn) throws StorageManagerFault;

    public void delete(Object fact, SMTransaction txn) throws StorageManagerFault
    {
	deleteMemory(fact);
        
	undoLog.put(txn, new Insert(fact));
	deleteDB(fact, txn);
    }

    public abstract void deleteDB(Object fact, SMTransaction txn) throws StorageManagerFault;

    public abstract SMTransaction beginTransactionDB(SMTransaction parent) throws StorageManagerFault;


    protected abstract void commitDB(SMTransaction txn) throws StorageManagerFault;

    protected abstract void rollbackDB(SMTransaction txn) throws StorageManagerFault;
    public void archive(String toDirectory) throws StorageManagerFault {}
    public void restore(String fromDirectory) throws StorageManagerFault {}

    public SMTransaction beginTransaction(SMTransaction parent) throws StorageManagerFault
    {
	// The subclass creates the transaction before the log learns of it, so the log keys on the
	// returned object and its parent.
	SMTransaction res = beginTransactionDB(parent);
	undoLog.begin(res, parent);
	return res;
    }

    public void commit(SMTransaction txn) throws StorageManagerFault
    {
	commitDB(txn);
	undoLog.commit(txn);
    }

    public void rollback(SMTransaction txn) throws StorageManagerFault
    {
	rollbackDB(txn);
	// Replays the logged inverses in memory only; the durable undo is left to rollbackDB, which
	// runs first.
	doTransaction(undoLog, txn);
	undoLog.rollback(txn);
    }

    protected void insertMemory(Object fact) { engine.insert(fact); }
    protected void deleteMemory(Object fact) { engine.delete(fact); }


    public void doTransaction(Log log, SMTransaction txn) throws StorageManagerFault
    {
	doOp(log.get(txn));
    }

    /**
     * Insert and Delete are applied to memory, and a LogEntry is walked in order, recursing into
     * each element. Any other object is a fault.
     */
    public void doOp(Operation op) throws StorageManagerFault
    {
	if (op instanceof Insert)
	    insertMemory(op.get());
	else if (op instanceof Delete)
	    deleteMemory(op.get());
	else if (op instanceof LogEntry)
	{
	    LogEntry ent = (LogEntry)op;
	    for (int i = 0; i < ent.length(); i++)
		doOp(ent.elementAt(i));
	}
	else
	    throw new StorageManagerFault("Object " + op + " not Insert or Delete");
    }

}
