/*
 * Opens or creates a Berkeley DB environment with logging and transactions, and a record-number
 * database named test.db. It prints every stored record with a cursor, then appends one record
 * holding the current date and time inside a transaction. The scan runs before the transaction
 * begins. The append is committed only when a command-line argument is given. Any error is printed
 * and ends the run.
 */
import com.sleepycat.db.Db;
import com.sleepycat.db.DbEnv;
import com.sleepycat.db.DbInfo;
import com.sleepycat.db.DbTxn;
import com.sleepycat.db.DbTxnMgr;
import com.sleepycat.db.Dbc;
import com.sleepycat.db.Dbt;

import java.util.Date;

/*
 * Sleepy Cat Software Test Code
 */

public class SCT
{
        public static void main (String [] args)
        {
                try {
                        System.out.println("Starting");

                                DbEnv env = new DbEnv(null, null,
                                        Db.DB_CREATE
                                        | Db.DB_INIT_MPOOL
                                        | Db.DB_INIT_LOG
                                        | Db.DB_INIT_TXN
                                );

                        DbInfo info = new DbInfo();

                        Db db = Db.open("test.db",
                                        Db.DB_RECNO,
                                        Db.DB_CREATE,
                                        0644, env, null);

                        // The cursor is opened outside any transaction.
                        Dbc cur = db.cursor(null, 0);

                        Dbt datav = new Dbt(null);
                        // With MALLOC the library allocates a fresh buffer for each data item it
                        // returns.
                        datav.set_flags(Db.DB_DBT_MALLOC);

                        Dbt keyv = new Dbt(new byte[4]); // recno is always int
                        keyv.set_ulen(4);
                        // With USERMEM the record number is written into the supplied 4-byte
                        // array, and ulen gives its capacity.
                        keyv.set_flags(Db.DB_DBT_USERMEM);

                        try {
                                // DB_NEXT advances one record per call until DB_NOTFOUND signals
                                // the end of the database.
                                while (cur.get(keyv, datav, Db.DB_NEXT)
                                       != Db.DB_NOTFOUND) {
                                        String data =
                                                new String(datav.get_data());

                                        String v;
                                        v = "@@@ " + datav.get_size()
                                                + " " + data;
                                        System.out.println(v);
                                }
                        }
                        finally {
                                // The cursor is closed even if a read throws.
                                cur.close();
                        }
                        
                        DbTxnMgr txm = env.get_tx_info();
                        DbTxn tx = txm.begin(null);

                        keyv = new Dbt();
                        byte [] keyb = new byte[4];
                        keyv.set_data(keyb);
                        keyv.set_size(4);

                        String id = new Date().toString();
                        byte [] idv_data = id.getBytes();
                        datav = new Dbt(idv_data);
                        datav.set_size(idv_data.length);
                        
                        System.out.println("Inserting");
                        // DB_APPEND lets the database pick the next record number and write it
                        // back into keyv, which the next line reads.
                        db.put(tx, keyv, datav, Db.DB_APPEND);
                        int recno = keyv.get_recno_key_data();
                        System.out.println("Record ID: " + recno);

                        // With no arguments the transaction is never committed.
                        if (args.length > 0) {
                            System.out.println("Committing");
                            tx.commit();
                        }
                }
                catch (Throwable t) {
                        t.printStackTrace();
                }
        }
}
