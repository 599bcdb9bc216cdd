package com.kb.gui.oms;

import com.kb.kbddutil.KBProperties;
import com.kb.oms.KFLFile;
import com.kb.util.gui.FileFilterExt;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/** 
 *  Allows a user to open a KFL file.  Brings up a file chooser
 *  dialog to do this and then tries to load the chosen file upon
 *  success.  The last used directory is remembered.
 *
 *  @see LoadWindow
 */

public class OpenKFLAction extends AbstractAction {
    
    /*----------------------------------------------------------------
     * variables & constants
     *--------------------------------------------------------------*/

    /** Current directory of the file chooser */
    static File curDirectory = 
	new File(KBProperties.get("omsgui.load.kflDirectory", ""));

    /** This instance's parent GUI object */
    final LoadWindow loadWindow;

    /** File chooser instance */
    final JFileChooser chooser;

    

    /*----------------------------------------------------------------
     * constructor
     *--------------------------------------------------------------*/

    /** Constructor.  Passes a null loadWindow, which is rejected. */
    public OpenKFLAction() {
	// Always throws, because the three-argument constructor rejects a null LoadWindow.
	this(null);
    }

    /** Constructor.  Uses name of "Open KFL file... */
    public OpenKFLAction(final LoadWindow lw) {
	this(lw, "Open KFL file...");
    }

    /** Constructor. */
    public OpenKFLAction(final LoadWindow lw, final String name) {
	super(name);
	// The check comes after super(name) because the superclass constructor call must be the first
	// statement.
	if (lw == null) {
	    throw new IllegalArgumentException
		("loadWindow must be non-null");
	}
	this.loadWindow = lw;
	
	// create chooser
	chooser = new JFileChooser();
	chooser.addChoosableFileFilter
	    (new FileFilterExt(new String[] { "kfl" }, "KFL files"));
    }


    /*----------------------------------------------------------------
     * static methods
     *--------------------------------------------------------------*/

    /** Sets the current directory of this program's file chooser. */
    public static void setCurrentDirectory(File dir) {
	curDirectory = dir;
    }

    /** Sets the current directory of this program's file chooser. */
    public static void setCurrentDirectory(String dir) {
	curDirectory = new File(dir);
    }


    /*----------------------------------------------------------------
     * methods
     *--------------------------------------------------------------*/

    /** Called when the button is clicked. */
    public void actionPerformed(ActionEvent ev) {
	// The directory is static and shared by all instances, so it is pushed into this chooser
	// before every showing to pick up changes made elsewhere.
	chooser.setCurrentDirectory(curDirectory);
	if (chooser.showOpenDialog(loadWindow) !=
	    JFileChooser.APPROVE_OPTION) return;
	// The directory is remembered only when the user approves a file.
	curDirectory = chooser.getCurrentDirectory();

	// Backslashes become forward slashes before storing, e.g. C:\kfl\x is stored as C:/kfl/x. Only
	// this one key is saved.
	KBProperties.put("omsgui.load.kflDirectory", 
			 curDirectory.getAbsolutePath().replace('\\','/'));
	KBProperties.save(new String[] { "omsgui.load.kflDirectory" });
	loadWindow.openKFLFile(new KFLFile(chooser.getSelectedFile()));
    }
}
