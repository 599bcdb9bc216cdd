/*
 * Fault whose message names a corrupt log file and its problem.
 */
package com.kb.server.sm;

public class CorruptLogFault extends StorageManagerFault {
    CorruptLogFault (String file, String problem) {
	super ("Corrupt log "+file+"; "+problem);
    }
}
