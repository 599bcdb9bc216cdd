/*
 * Raised when a log cannot be opened; the message names the file and the problem.
 */
package com.kb.server.sm;

public class MissingStorageException extends StorageManagerFault {
    MissingStorageException (String logFile, String problem) {
	super ("Could not open "+logFile+"; "+problem);
    }
}
