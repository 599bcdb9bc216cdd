/*
 * Copies each regular file of one folder into another and creates the target folder if needed.
 * Archive and restore differ only in the direction of the copy, and subfolders are skipped.
 */
package com.kb.server.sm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies the files of a database folder to a backup folder and back.
  */

public class DbArchive {
    public static void archive(String dbDir, String backup) throws IOException {
	copy(new File(dbDir), new File(backup));
    }

    /** Run while the store is closed. */
    public static void restore(String dbDir, String backup) throws IOException {
	copy(new File(backup), new File(dbDir));
    }

    static void copy(File from, File to) throws IOException {
	// list() returns null when from is not a readable folder, so that case becomes an IOException.
	String[] files = from.list();
	if (files == null)
	    throw new IOException("No folder " + from);
	to.mkdirs();
	for (int i = 0; i < files.length; i++) {
	    File f = new File(from, files[i]);
	    if (!f.isFile())
		continue;
	    InputStream in = new FileInputStream(f);
	    OutputStream out = new FileOutputStream(new File(to, files[i]));
	    byte[] buf = new byte[8192];
	    // read returns -1 at end of stream, which ends the loop; each file is copied in chunks of
	    // up to 8192 bytes.
	    for (int n; (n = in.read(buf)) > 0; )
		out.write(buf, 0, n);
	    in.close();
	    out.close();
	}
    }
}
