/*
 * Lets the user pick a target archive file, then runs the archive call on a background thread
 * while a modal "please wait" dialog is up. The chosen directory is stored in a property and kept
 * in path, so the next chooser opens where the last one did. The dialog is built on first use and
 * reused by later runs.
 */
package com.kb.gui.oms;

import com.kb.gui.Util;
import com.kb.kbddutil.KBProperties;
import com.kb.oms.OMSAPI;
import com.kb.util.gui.FileFilterExt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class ArchiveAction extends AbstractAction {
    OMSAPI    omsapi;
    Component parent;
    String    path;
    JDialog   dialog;
    File      destination;

    ArchiveAction(Component parent, OMSAPI omsapi) {
	// Reads the same property that actionPerformed writes after each approved choice, with an
	// empty string as the default.
	this(parent, omsapi, KBProperties.get("omsgui.load.kbarDirectory", ""));
    }

    ArchiveAction(Component parent, OMSAPI omsapi, String dir) {
	super("Archive world");
	this.omsapi = omsapi;
	this.parent = parent;
	this.path   = dir;
    }

    /**
     * Builds the dialog only once. It is modal and ignores the close button, so it goes away only
     * through the dispose call after archiving returns.
     */
    private void makeNewDialogIfNeeded() {
	if( dialog != null ) return;
	JComponent     pane;
	JFrame         frame;

	// Make the dialog's message Component:
	pane = new JLabel("Please wait while the database is archived.");
	pane.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));
	// find a parent frame:
	if( parent instanceof JFrame ) {
	    frame = (JFrame)parent;
	}
	else {
	    // When parent is not itself a JFrame, the nearest enclosing JFrame is used as the dialog's
	    // owner.
	    frame = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, parent);
    	}
	// Make the dialog w/ the pane:
	dialog = new JDialog(frame, "Archiving world");
	dialog.setModal(true);
	dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	dialog.getContentPane().add("Center", pane);
	dialog.pack();
	Util.center(dialog);
    }

    public void actionPerformed(ActionEvent e) {
	JFileChooser jfc;
	// Get path & filename of target archive file
	jfc = new JFileChooser( path );
	jfc.setDialogTitle("Save");
	jfc.addChoosableFileFilter(new FileFilterExt(new String[] {"kbar"},
						     "KB Archive files"));
	jfc.setApproveButtonText("Ok");
	if ( jfc.showOpenDialog(parent) == jfc.APPROVE_OPTION ) {
	    // get the info:
	    String fc = jfc.getCurrentDirectory().getAbsolutePath().replace('\\', '/');
	    KBProperties.put("omsgui.load.kbarDirectory", fc);
	    KBProperties.save(new String[]{"omsgui.load.kbarDirectory"});
	    path = fc;
	    destination = addExtensionIfNeeded(jfc.getSelectedFile());
	}
	else return; // cancelled
	// we do the archiving in a different thread so user can see a message box telling them
	// to wait while the substrate is archived
	makeNewDialogIfNeeded();
	// Showing a modal dialog blocks, so it is queued with invokeLater while the archive call runs
	// on this worker thread. The dispose call follows once the archive returns.
	new Thread() {
	    public void run() {
		// Display the dialog:
		SwingUtilities.invokeLater(new Thread() {
			public void run() { dialog.show(); }
		    });
		omsapi.archive(destination.getAbsolutePath());
		dialog.dispose();
	    }
	}.start();
    }

    private File addExtensionIfNeeded(File file) {
	// Any dot counts as an extension: "world" becomes "world.kbar", but "my.world" is kept as is.
	if( file.getName().indexOf('.')!=-1 ) return file;
	else return new File(file.getParent(), file.getName()+".kbar");
    }
}
