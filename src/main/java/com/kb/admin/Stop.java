/*
 * Command-line entry point that connects with a default Database and asks the server to stop,
 * printing any failure.
 */
package com.kb.admin;

import com.kb.kbddutil.Database;

public class Stop {

    public static void main (String[] args) {
	try {
	    Database db = new Database ();
	    RemoteAdmin remoteadmin = new RemoteAdmin (db);
	    remoteadmin.stop ();
	} catch (Exception e) {
	    e.printStackTrace ();
	}
    }
}
