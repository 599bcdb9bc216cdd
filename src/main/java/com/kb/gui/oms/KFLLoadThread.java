package com.kb.gui.oms;

import com.kb.client.HardICViolation;
import com.kb.client.Violation;
import com.kb.gui.TaskMonitor;
import com.kb.oms.KFLCancelException;
import com.kb.oms.KFLFile;
import com.kb.oms.OMSUtils;

/** 
 *  An invocation of this class loads a KFL file into an OMS.  It must
 *  be spawned in a different thread than the GUI.
 */

class KFLLoadThread extends Thread {

    public void run() {
	// Starts empty rather than null so the finally block can test v.length even when loadFile
	// throws before returning.
	Violation[] v = new Violation[0];
	
	try {
	    // set loading
	    window.setLoading(true);

	    // load the file and display result on window
	    v = window.kloader.loadFile(f, true, tm.getPrintWriter());
	    window.displayFinalResult(true);

	    // report message
	    String msg = window.displayViolations(v);
	    window.rep_ta.append(msg);
	}
	catch (HardICViolation e) {
	    // report message
	    String msg = window.displayViolations(e);
	    window.rep_ta.append(msg);

	    // display result on window
	    window.displayFinalResult(false);
	}
	catch (KFLCancelException e) {
	    // Cancelling reports only the cancel; no final result is displayed.
	    window.rep_cancelled();
	}
	catch (Throwable e) {
	    // Catching every Throwable keeps the thread alive to the end, so tm.close() below always
	    // runs.
	    window.display_thrown(e);
	}
	finally {
	    // enable the file actions
	    window.loadKFLAction.setEnabled(false);
	    window.openKFLAction.setEnabled(true);
	    // Reread is enabled only while v is still empty: the load threw before returning, or
	    // returned no violations.
	    if (v.length == 0) window.rereadKFLAction.setEnabled(true);
	    window.setLoading(false);

	    // if necessary, disable tracing
	    try {
		// A failure to stop tracing is swallowed so it cannot skip closing the task monitor.
		if (window.tracing) (new OMSUtils(window.omsapi)).notrace();
	    }
	    catch (Exception _e) {
		// ignore
	    }
	}

	// close the task monitor
	tm.close();
    }

    // Window that started the load.
    private final LoadWindow window;

    // Reference to file to load.
    private final KFLFile f;

    // Task monitor
    private final TaskMonitor tm;

    /** Constructor. */
    KFLLoadThread(final LoadWindow load_window, final KFLFile f,
		  final TaskMonitor tm) {
	this.window = load_window;
	this.f = f;
	this.tm = tm;
    }

}
