/*
 * Persists fact changes as an append-only binary log of one-byte command records. Inserts and
 * deletes carry their fact, encoded through a symbol table kept in a file beside the log.
 * Construction runs readLog, which loads the symbols, replays the log into the engine and then
 * points oos at the end of the file so the *DB methods append new records. During replay,
 * committed top-level transactions are applied through doTransaction, and transactions still open
 * at end of file are rolled back. The XSB constructor replays into a MicroDB, pushes the resulting
 * facts to XSB and then switches engine to an XsbEngine.
 */
package com.kb.server.sm;

import com.kb.server.XsbConnection;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;

/** A Storage Manager that uses flat file logging for persistence.
  */

public class LogStorageManager extends StorageManager {
    /**
     * Every record starts with one of these bytes and a four-byte transaction id; INSERT and
     * DELETE then carry the fact, and BEGIN carries the new child's id after the parent's.
     */
    public static final int INSERT = 'I';
    public static final int DELETE = 'D';
    public static final int BEGIN  = 'B';
    public static final int COMMIT = 'C';
    public static final int ROLLBACK = 'R';
    SymbolTable symbols;
    /**
     * When true, replay only reads the log: the engine is not prepared, nothing is applied, and no
     * rollback is written.
     */
    public boolean justPlaying = false;
    public boolean printLog = false; // true echoes replayed records to the console

    public static final int IGNORE = 'Z';
    /**
     * One past the highest id seen in the log or handed out, so new ids do not reuse a logged one;
     * ids 1, 2 and 5 in the log leave it at 6.
     */
    int nextTransaction = 1;

  /**
   * Replay points this at the log through a RandomAccessFile, and readLog then replaces it with an
   * appending stream.
   */
  DataOutput oos;
  public LogStorageManager (MicroDB engine, String logFile) throws StorageManagerFault {
    super (engine);
    readLog (logFile);
  }

  // Make us faster by using MicroDB to load in
  // the facts to begin with...

  public LogStorageManager (XsbConnection xsb, String logFile, boolean justPlaying) throws StorageManagerFault {
    // Replay applies committed work to this temporary MicroDB, and only the facts left at the end
    // are sent to XSB.
    super (new MicroDB ());
    this.justPlaying = justPlaying;
    printLog = justPlaying;
    readLog (logFile);

    // now send all the facts to XSB
    Enumeration e = ((MicroDB)engine).facts ();
    while (e.hasMoreElements ()) {
      Object x = e.nextElement();
      // XSB command facts are run as commands and all others are asserted.
      if (XsbEngine.isXSBCommand(x))
	xsb.command(x);
      else
	xsb.command("assert",x);
    }

    // The engine is switched only after the facts are sent, so later changes go to XSB directly.
    engine = new XsbEngine (xsb);
    engine.prepare();
  }

  public void close () {
  }

    void readSymbols (String logFile) throws StorageManagerFault {
	// Forward slashes are converted on backslash platforms so getParent can find the directory.
	if (File.separator.equals ("\\")) {
	    logFile = logFile.replace ('/', '\\');
	}
	String parent = new File (logFile).getParent ();
	// A bare file name has no parent, so the symbols file is looked for in the current directory.
	if (parent == null) parent = ".";
	String symbolFile = parent+"/symbols";
	symbols = new SymbolTable (symbolFile);
    }

    void readLog (String logFile) throws StorageManagerFault {
  long forHostSpeed = System.currentTimeMillis();
  
  readSymbols (logFile);

	try {
	    File l = new File (logFile);
	    // An empty log is created first so that replay can open it; replaying it reaches end of
	    // file at once.
	    if (!l.exists ())
		(new FileOutputStream (l)).close ();
	    
	    replay_log (logFile);
	    // Any records written during replay are already in the file, so later records go after
	    // them.
	    oos = new DataOutputStream (new FileOutputStream(logFile, true));
	}
	catch (IOException e) {
	    throw new MissingStorageException (logFile, e.toString());
	}
  
  long forHostSpeed2 = System.currentTimeMillis();
  System.err.println ("Time to load: " + (forHostSpeed2 - forHostSpeed));
  
    }

  public LogStorageManager (XsbConnection xsb, String logFile) throws StorageManagerFault {
    this(xsb, logFile, false);
  }

   public void replay_log (String logFile) throws IOException, StorageManagerFault {
  PositionInputStream pos 
      = new PositionInputStream (new BufferedInputStream(new FileInputStream(logFile)));

  DataInputStream ois = new DataInputStream(pos);
  // Offset just past the last complete record, taken from PositionInputStream after each record.
  long curpos = 0;
  Log log = new Log ();

  try {
      main_loop:
      while (true) {
    int command;
    try {
	command = ois.readByte ();
    } catch (EOFException e) {
	/* Read all */

	// put in current position
	if (!justPlaying) engine.prepare(); // unless handled elsewhere...

	RandomAccessFile ois2 = new RandomAccessFile (logFile, "rw");
	ois2.seek (curpos);
	oos = ois2;


	// Transactions still open at end of file never committed, so a ROLLBACK record is written for
	// each at curpos.
	if (!log.isEmpty()) {
	    System.err.println("### Transactions list is NOT empty  after reading log");
	    for (Enumeration h=log.transactions(); h.hasMoreElements(); ) {
		SMTransaction t = (SMTransaction)h.nextElement();
		System.err.println ("Rolling back "+t);
		if (!justPlaying) rollbackDB (t);
	    }
    
    // set to be "empty"
	    if (!justPlaying) {
		// The bytes from the end of the rollback records to the end of the file are overwritten
		// with IGNORE.
		long toChange = ois2.getFilePointer ();
		long end = ois2.length ();
		while (toChange < end) {
		    ois2.writeByte (IGNORE);
		    toChange++;
		}
	    }
	}
	break main_loop;
    }
    LogTransaction t;
    // An id of -1 means no transaction and becomes a null t.
    int i = ois.readInt ();
    if (i > -1 && i >= nextTransaction) nextTransaction = i+1;
    if (i > -1) t = new LogTransaction (i);
    else t = null;
    
    switch (command) {
  	case INSERT:
        try {
    Object o = symbols.read(ois);
        log.put (t, new Insert (o));
	    if (printLog) System.out.println ("@@@INSERT "+t+" "+o);
    } catch (Exception e) {
      e.printStackTrace();
      throw new CorruptLogFault (logFile, e.toString());
    }
	    break;
  	case DELETE:
        try {
    Object o = symbols.read (ois);
    log.put (t, new Delete (o));
	    if (printLog) System.out.println ("@@@DELETE "+t+" "+o);
        } catch (Exception e) {
      throw new CorruptLogFault (logFile, e.toString());
    }
	    break;
  	case BEGIN:
    try {
    // The second id is the new transaction; its parent is t, which is null at top level.
    i = ois.readInt ();
    if (i > -1 && i >= nextTransaction) nextTransaction = i+1;
        LogTransaction t2 = new LogTransaction (i);
        log.begin (t2, t);
    if (printLog) System.out.println ("@@@BEGIN "+t+" "+t2);
        } catch (IOException e) {
      throw new CorruptLogFault (logFile, e.toString());
    }
	    break;
  	case COMMIT:
        // Only a top-level commit applies the transaction to the engine; a nested commit is passed
        // to the Log alone.
        if (log.isTopLevel (t))
      if (!justPlaying) doTransaction (log, t);
        log.commit (t);
	    if (printLog) System.out.println ("@@@COMMIT "+t);
	    break;
	case ROLLBACK:
	    log.rollback (t);
	    if (printLog) System.out.println ("@@@ROLLBACK "+t);
	    break;
  	default:
            throw new CorruptLogFault (logFile, "Invalid command "+command);
	}
    curpos = pos.getPosition();
      }
  } finally {
      ois.close ();
  }
    }

  /**
   * Writes 'I', the transaction id, then the fact through the symbol table; any Throwable, errors
   * included, becomes a StorageManagerFault.
   */
  public void insertDB (Object fect, SMTransaction t) throws StorageManagerFault {
    if (!(t instanceof LogTransaction)) {
      throw new ImproperTransactionFault (t);
    }
    LogTransaction lt = (LogTransaction)t;
    try {
      oos.writeByte (INSERT);
      oos.writeInt  (lt.id ());
      symbols.write (fect, oos);
    } catch (Throwable e) {
      e.printStackTrace();
      throw new StorageManagerFault (e.toString());
    }
  }
  
  public void deleteDB (Object fect, SMTransaction t) throws StorageManagerFault {
    if (!(t instanceof LogTransaction)) {
      throw new ImproperTransactionFault (t);
    }
    LogTransaction lt = (LogTransaction)t;
    try {
      oos.writeByte (DELETE);
      oos.writeInt  (lt.id ());
      symbols.write (fect, oos);
    } catch (Throwable e) {
      e.printStackTrace();
      throw new StorageManagerFault (e.toString());
    }
  }
  
  /**
   * A null parent is logged as -1, which replay reads back as no parent.
   */
  public SMTransaction beginTransactionDB (SMTransaction t) throws StorageManagerFault {
    if (t == null) {
      t = new LogTransaction (-1);
    }
    if (!(t instanceof LogTransaction)) {
      throw new ImproperTransactionFault (t);
    }
    
    LogTransaction lt = (LogTransaction)t;
    LogTransaction t2 = new LogTransaction (nextTransaction++);
    try {
      oos.writeByte (BEGIN);
      oos.writeInt  (lt.id());
      oos.writeInt  (t2.id());
    } catch (Throwable e) {
      e.printStackTrace();
      throw new StorageManagerFault (e.toString());
    }
    return t2;
  }
  
  public void commitDB (SMTransaction t) throws StorageManagerFault {
    if (!(t instanceof LogTransaction)) {
      throw new ImproperTransactionFault (t);
    }
    LogTransaction lt = (LogTransaction)t;
    try {
      oos.writeByte (COMMIT);
      oos.writeInt  (lt.id ());
      // Commit is where output is flushed; a RandomAccessFile is not an OutputStream, so it is
      // skipped.
      if (oos instanceof OutputStream) {
    ((OutputStream)oos).flush();
      }
    } catch (Throwable e) {
      e.printStackTrace();
      throw new StorageManagerFault (e.toString());
    }
  }
  public void rollbackDB (SMTransaction t) throws StorageManagerFault {
    if (!(t instanceof LogTransaction)) {
      throw new ImproperTransactionFault (t);
    }
    LogTransaction lt = (LogTransaction)t;
    try {
      oos.writeByte (ROLLBACK);
      oos.writeInt  (lt.id ());
    } catch (Throwable e) {
      e.printStackTrace();
      throw new StorageManagerFault (e.toString());
    }
  }


  class LogTransaction extends SMTransaction {
    int id;
    LogTransaction (int id) throws StorageManagerFault {
      this.id = id;
    }
    int id () {return id;}
    /**
     * Equality and hash use only the id, so the separate instances replay creates for one id
     * compare equal.
     */
    public boolean equals (Object o) {
    if (o instanceof LogTransaction) {
        return ((LogTransaction)o).id == id;
      } else return false;
    }
      public int hashCode () {
    return id;
      }
    public String toString () {
    return "[LogTransaction "+id+"]";
    }
  }
}
