package com.kb.util.gui;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

/** A frame that closes itself on a window closing event and hides or
 * disposes its dependent windows when it is closed.
 */
public class ClosingFrame extends Frame 
	implements WindowListener
{
	protected boolean associate_children;
	private ArrayList dependents;	/* windows that are destroyed when this 
					 * window is
					 */
	/* values for windowClosed
	 */
	private boolean exiting, disposing;

	/**
	 * Defaults to disposing on close without exiting the VM.
	 */
	public ClosingFrame() { this(true, false); }
	public ClosingFrame(boolean disp) { this(disp, false); }
	
	public ClosingFrame(boolean disp, boolean exit) {
		super();
		associate_children = false;
		dependents = new ArrayList();
		addWindowListener(this);
		exiting = exit;
		disposing = disp;
	}

	/** override this function to have a method that when this 
	 * closingTest() method is true,
	 * then a windowClosing event will close this frame.
	 * @return returns true
	 */
	public boolean closingTest() { return true; }
	

	
	public void disposeOnClose() { disposeOnClose((Button[])null); }
	
	/**
	 * closeB must not be null, or adding the listener throws.
	 */
	public void disposeOnClose(Button closeB) { disposeOnClose(new Button[] { closeB }); }

	public void disposeOnClose(Button[] buttons) {
		// This adds to the built-in windowClosing handling. Repeated calls stack duplicate
		// listeners.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { 
				if (closingTest()) { dispose(); }
			}
		});

		this.addComponentListener(new ComponentAdapter() {
			// Any hide, including from windowClosing, disposes the frame.
			public void componentHidden(ComponentEvent e) { dispose(); }
		});

		if(buttons != null) {
			ActionListener closingList = new ActionListener() { 
				public void actionPerformed(ActionEvent e) { 
					if (closingTest()) { dispose(); }
				} 
			};

			for(int i = 0; i < buttons.length; i++) {
				buttons[i].addActionListener(closingList);
			}
		}
	}
	
	/** windows dependents of this window should also be disposed when this
	 *  window is destroyed.  this keeps track of that.
	 */
	public void setAssociateChildren(boolean setting) { associate_children = setting; }
	public boolean associateChildren() { return associate_children; }
	
	/** get a list of all the windows that should be destroyed when this window
	 * is.
	 */
	public Window[] getDepends() {
		// dependents is null after windowClosed. An empty array is returned and addDependent
		// starts over.
		if(dependents == null) { return new Window[0]; }
		Window[] ret = new Window[dependents.size()];
		dependents.toArray(ret);
		return ret;
	}

	/** add a window that should be destroyed when this window is
	 */
	public void addDependent(final Window win) {
		if(dependents == null) { dependents = new ArrayList(); }
		// Only the first add of a window attaches the closed-listener.
		if(!dependents.contains(win)) { 
			dependents.add(win); 
			/* if the dependent is destroyed, remove it from the set
			 * of dependents
			 */
			win.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) { removeDependent(win); }
			});
		}
	}

	/** remove a dependent window so that when this window is destroyed, it is not
	 * as well
	 * Warning: If this window is about to be destroyed and dependents
	 * are removed while destroying them, an exception may happen.
	 */
	public void removeDependent(Window win) {
		if(dependents != null) { dependents.remove(win); }
	}

	/** this function returns true if the window should be disposed
	 * when destroyed, otherwise false.  The default value of this
	 * is true, but may be set at any time.
	 */
	public boolean getDisposing() { return disposing; }
	public void setDisposing(boolean nd) { disposing = nd; }

	/** if exiting, when the window is destroyed, the VM will exit as well
	 */
	public boolean getExiting() { return exiting; }
	public void setExiting(boolean nd) { exiting = nd; }
	

	public void windowClosed(WindowEvent e) { 
		// The VM exits with -1 before dependents are handled.
		if(exiting) { System.exit(-1); }
		else if (dependents == null) { return; }	// avoid reentrance

		// The list is taken and the field nulled first, so closed-listeners calling
		// removeDependent during the loop see null and do nothing, and reentry returns early.
		ArrayList l = dependents;
		dependents = null;
		int size = l.size();
		for(int i = 0; i < size; i++) {
			Window win = (Window)l.get(i);
			win.setVisible(false);
			if(disposing) { win.dispose(); }
		}
	}
	
	public void windowClosing(WindowEvent e) { 
		if(e.getWindow() == this && closingTest()) { 
			// Exits before hiding when the frame is set to exit.
			if(exiting) { System.exit(-1); }
			setVisible(false);
			if(disposing) { dispose(); }
		}
	}
	
	public void windowActivated(WindowEvent e) {	}
	
	public void windowDeactivated(WindowEvent e) {	}
	public void windowDeiconified(WindowEvent e) {	}
	public void windowIconified(WindowEvent e) {	}
	public void windowOpened(WindowEvent e) {	}
	
}
