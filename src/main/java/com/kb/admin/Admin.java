/*
 * Declares the administrative calls a client makes on the server: a lock listing, a query count,
 * stop and close, each of which can fail with RemoteException or QueryFailed.
 */
package com.kb.admin;

import com.kb.client_server.QueryFailed;
import com.kb.server.LockInfo;

import java.rmi.RemoteException;

public interface Admin {
    public LockInfo[] locks () throws RemoteException, QueryFailed;
    public long numQueriesAsked() throws RemoteException, QueryFailed;
    public void stop() throws RemoteException, QueryFailed;
    public void close () throws RemoteException, QueryFailed;
}
