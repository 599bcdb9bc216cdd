/*
 * Builds the main window of a desktop application whose menus open internal frames on a Desktop
 * component, several of them filled with objects loaded through an API instance. The constructor
 * configures the menus and registers one SymAction for most menu items and one SymWindow for the
 * frame. Each listener routes an event to a handler by comparing its source with the item fields.
 * Data handlers show a wait cursor and ask api.extent for all instances of a class, which is
 * looked up by name once and kept in a static field. They then build a frame from the result, add
 * it to desktop and bring it to the front, and a finally block restores the cursor. Closing the
 * window and choosing Exit both end in exitApplication, which exits only after the user confirms.
 */
package com.kb.elsa;

import eml.api.API;
import eml.chemicalCompound;
import eml.chemicalReactionKind;
import eml.genomeFrag;
import eml.peptideKind;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class KBElsa extends JFrame {
	/**
	 * Created in the constructor with a fixed address string, then used by the reaction, genome
	 * fragment and protein peptide handlers to load extents.
	 */
	API api;

	/**
	 * Construct the application
	 */
	public KBElsa() {
		this.api = new API("@localhost");
		this.setResizable(true);
		// The window does not close on its own, so a close request reaches exitApplication through
		// SymWindow and the frame stays open unless the user answers Yes.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setJMenuBar(this.menuBar);
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		// This is the content size; addNotify later grows it by the frame insets and the menu bar
		// height.
		this.setSize(573, 410);
		this.setVisible(false);
		this.saveFileDialog.setMode(FileDialog.SAVE);
		this.saveFileDialog.setTitle("Save");
		this.openFileDialog.setMode(FileDialog.LOAD);
		this.openFileDialog.setTitle("Open");
		this.toolPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		this.getContentPane().add("North", this.toolPanel);
		// With a null layout, internal frames keep the bounds they are given instead of being
		// placed by a layout manager.
		this.desktop.setLayout(null);
		this.getContentPane().add("Center", this.desktop);
		// The menu labelled "Views" is held in fileMenu and keeps "File" as its action command.
		this.fileMenu.setText("Views");
		this.fileMenu.setActionCommand("File");
		this.fileMenu.setMnemonic(KeyEvent.VK_V);
		this.menuBar.add(this.fileMenu);
		this.pathwayItem.setText("Pathway");
		this.pathwayItem.setActionCommand("Pathway");
		this.pathwayItem.setMnemonic(KeyEvent.VK_P);
		this.fileMenu.add(this.pathwayItem);
		// This item is disabled, and no listener is registered for it below.
		this.graphicalPathwayItem.setEnabled(false);
		this.graphicalPathwayItem.setText("Graphical Pathway");
		this.graphicalPathwayItem.setActionCommand("JMenuItem2");
		this.fileMenu.add(this.graphicalPathwayItem);
		this.reactionItem.setText("Reaction");
		this.reactionItem.setActionCommand("JMenuItem3");
		this.reactionItem.setMnemonic(KeyEvent.VK_R);
		this.fileMenu.add(this.reactionItem);
		this.compoundItem.setText("Compound");
		this.compoundItem.setActionCommand("Compound");
		this.compoundItem.setMnemonic(KeyEvent.VK_C);
		this.fileMenu.add(this.compoundItem);
		this.fileMenu.add(this.separator);
		this.exitItem.setText("Exit");
		this.exitItem.setActionCommand("Exit");
		this.exitItem.setMnemonic(KeyEvent.VK_X);
		this.fileMenu.add(this.exitItem);
		this.compoundMenu.setText("Compound");
		this.compoundMenu.setActionCommand("Compound");
		this.compoundMenu.setMnemonic(KeyEvent.VK_C);
		this.menuBar.add(this.compoundMenu);
		this.proteinPeptideMI.setText("Protein Peptide");
		this.proteinPeptideMI.setActionCommand("Protein Peptide");
		this.proteinPeptideMI.setMnemonic(KeyEvent.VK_P);
		this.compoundMenu.add(this.proteinPeptideMI);
		this.genomeFragMI.setText("Genome Fragment");
		this.genomeFragMI.setActionCommand("Genome Fragment");
		this.genomeFragMI.setMnemonic(KeyEvent.VK_G);
		this.compoundMenu.add(this.genomeFragMI);
		this.editMenu.setText("Edit");
		this.editMenu.setActionCommand("Edit");
		this.editMenu.setMnemonic(KeyEvent.VK_E);
		this.menuBar.add(this.editMenu);
		// Cut, Copy and Paste get Ctrl accelerators, but no listener is added to them in this
		// class.
		this.cutItem.setText("Cut");
		this.cutItem.setActionCommand("Cut");
		this.cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK));
		this.cutItem.setMnemonic(KeyEvent.VK_T);
		this.editMenu.add(this.cutItem);
		this.copyItem.setText("Copy");
		this.copyItem.setActionCommand("Copy");
		this.copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK));
		this.copyItem.setMnemonic(KeyEvent.VK_C);
		this.editMenu.add(this.copyItem);
		this.pasteItem.setText("Paste");
		this.pasteItem.setActionCommand("Paste");
		this.pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK));
		this.pasteItem.setMnemonic(KeyEvent.VK_P);
		this.editMenu.add(this.pasteItem);
		this.windowMenu.setText("Window");
		this.windowMenu.setActionCommand("Window");
		this.windowMenu.setMnemonic(KeyEvent.VK_W);
		this.menuBar.add(this.windowMenu);
		this.cascadeItem.setToolTipText("Arranges windows so that they overlap");
		this.cascadeItem.setText("Cascade");
		this.cascadeItem.setActionCommand("Tile");
		this.cascadeItem.setMnemonic(KeyEvent.VK_C);
		this.windowMenu.add(this.cascadeItem);
		this.tileItem.setToolTipText("Arranges the windows as non-overlapping tiles");
		this.tileItem.setText("Tile");
		this.tileItem.setActionCommand("Tile");
		this.tileItem.setMnemonic(KeyEvent.VK_T);
		this.windowMenu.add(this.tileItem);
		this.closeAllItem.setText("Close all");
		this.closeAllItem.setActionCommand("Close all");
		this.closeAllItem.setMnemonic(KeyEvent.VK_L);
		this.windowMenu.add(this.closeAllItem);
		this.iconifyAllItem.setText("Iconfiy all");
		this.iconifyAllItem.setActionCommand("Iconfiy all");
		this.iconifyAllItem.setMnemonic(KeyEvent.VK_I);
		this.windowMenu.add(this.iconifyAllItem);
		this.helpMenu.setText("Help");
		this.helpMenu.setActionCommand("Help");
		this.helpMenu.setMnemonic(KeyEvent.VK_H);
		this.menuBar.add(this.helpMenu);
		this.aboutItem.setText("About...");
		this.aboutItem.setActionCommand("About...");
		this.aboutItem.setMnemonic(KeyEvent.VK_A);
		this.helpMenu.add(this.aboutItem);
		// A single SymWindow and a single SymAction serve the whole frame. A new menu item needs
		// both an addActionListener call here and a branch in SymAction.actionPerformed.
		final SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		final SymAction lSymAction = new KBElsa.SymAction();
		this.exitItem.addActionListener(lSymAction);
		this.aboutItem.addActionListener(lSymAction);
		this.pathwayItem.addActionListener(lSymAction);
		this.reactionItem.addActionListener(lSymAction);
		this.compoundItem.addActionListener(lSymAction);
		this.genomeFragMI.addActionListener(lSymAction);
		this.cascadeItem.addActionListener(lSymAction);
		this.tileItem.addActionListener(lSymAction);
		this.closeAllItem.addActionListener(lSymAction);
		this.iconifyAllItem.addActionListener(lSymAction);
		this.proteinPeptideMI.addActionListener(lSymAction);
		this.setTitle("ELSA - Knowledge Bus, Inc.");
	}

	/**
	 * Construct the frame with the given title
	 * 
	 * @param sTitle
	 */
	public KBElsa(final String sTitle) {
		// Runs the full setup, then replaces the default title set at its end.
		this();
		this.setTitle(sTitle);
	}

	/**
	 * Main method
	 * 
	 * @param args
	 */
	public static void main(final String[] args) {

		// Any Throwable raised while building or showing the frame is printed, and the process
		// ends with status 1.
		try {
			final KBElsa theFrame = new KBElsa();
			theFrame.setVisible(true);
		} catch (final Throwable e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Overridden to grow the frame once by its insets and the menu bar height
	 */
	@Override
	public void addNotify() {
		// The size is read before super.addNotify, so it is still the content size set in the
		// constructor, taken before the native peer reports real insets.
		final Dimension size = this.getSize();

		super.addNotify();
		// The flag lets the growth happen only once, so a later addNotify call does not add the
		// insets again.
		if (this.frameSizeAdjusted) {
			return;
		}
		this.frameSizeAdjusted = true;

		// Adjust size of frame
		final JMenuBar menuBar = this.getRootPane().getJMenuBar();
		int menuBarHeight = 0;
		if (menuBar != null) {
			menuBarHeight = menuBar.getPreferredSize().height;
		}
		// For example, 573x410 with insets of left 8, right 8, top 30 and bottom 8 and a 20-pixel
		// menu bar gives 8+8+573 = 589 by 30+8+410+20 = 468.
		final Insets insets = this.getInsets();
		this.setSize(insets.left + insets.right + size.width, insets.top + insets.bottom
				+ size.height + menuBarHeight);
	}

	// Asks for confirmation, then exits the application
	void exitApplication() {

		try {
			Toolkit.getDefaultToolkit().beep();
			final int reply = JOptionPane.showConfirmDialog(this,
					"Do you really want to exit?", "JFC Application - Exit",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Only Yes ends the program; No or dismissing the dialog leaves everything running.
			if (reply == JOptionPane.YES_OPTION) {
				// The frame is hidden and disposed before the JVM exits with status 0.
				this.setVisible(false);
				this.dispose();
				System.exit(0);
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * SymWindow calls this only for close events whose source is this frame.
	 */
	void KBElsa_windowClosing(final WindowEvent event) {
		this.KBElsa_windowClosing_Interaction1(event);
	}

	void KBElsa_windowClosing_Interaction1(final WindowEvent event) {

		// An exception thrown while asking for confirmation is caught here, and the frame stays
		// open.
		try {
			this.exitApplication();
		} catch (final Exception e) {
		}
	}

	void exitItem_actionPerformed(final ActionEvent event) {
		this.exitItem_actionPerformed_Interaction1(event);
	}

	void exitItem_actionPerformed_Interaction1(final ActionEvent event) {

		try {
			this.exitApplication();
		} catch (final Exception e) {
		}
	}

	void aboutItem_actionPerformed(final ActionEvent event) {
		this.aboutItem_actionPerformed_Interaction1(event);
	}

	void aboutItem_actionPerformed_Interaction1(final ActionEvent event) {

		try {
			// The dialog is modal, so setVisible blocks until the user closes it.
			final AboutKBElsa aboutDialog = new AboutKBElsa(this);
			aboutDialog.setModal(true);
			aboutDialog.setVisible(true);
		} catch (final Exception e) {
		}
	}

	void pathwayItem_actionPerformed(final ActionEvent event) {
		this.pathwayItem_actionPerformed_Interaction1(event);
	}

	void pathwayItem_actionPerformed_Interaction1(final ActionEvent event) {
		try {
			// The cursor changes before the frame is built, and the finally block resets it even
			// if construction throws.
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// This frame is created without any data from api.
			final PathwayFrame f = new PathwayFrame();
			this.desktop.add(f);
			f.moveToFront();
			f.setVisible(true);
		} finally {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	void reactionItem_actionPerformed(final ActionEvent event) {

		try {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			final List<chemicalReactionKind> list = new ArrayList<chemicalReactionKind>();
			
			// The class is looked up by name on first use and cached in the static field, so later
			// calls skip the lookup. extent returns an Object[] of every instance.
			final Object[] ext = this.api.extent(chemicalReactionKindClass == null ? KBElsa.chemicalReactionKindClass = KBElsa
					.class$("eml.chemicalReactionKind") : KBElsa.chemicalReactionKindClass);
			// Each element is cast and copied in order, so an extent of three reactions becomes a
			// list of three for ReactionFrame. An element of another type makes the cast throw,
			// which is handled below.
			for (int i = 0; i < ext.length; i++) {
				final chemicalReactionKind r = (chemicalReactionKind) ext[i];
				list.add(r);
			}

			final ReactionFrame f = new ReactionFrame(list);

			this.desktop.add(f);
			f.moveToFront();
			f.setVisible(true);
		} catch (final Exception e) {
			e.printStackTrace();
			final ExceptionDialog d = new ExceptionDialog(e);
			d.setVisible(true);
		} finally {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	void compoundItem_actionPerformed(final ActionEvent event) {

		try {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The cast on null selects the CompoundFrame constructor that takes a
			// chemicalCompound.
			final CompoundFrame f = new CompoundFrame((chemicalCompound) null);

			this.desktop.add(f);
			f.moveToFront();
			f.setVisible(true);
		} finally {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	void genomeFragMI_actionPerformed(final ActionEvent event) {

		try {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// The extent result is cast straight to genomeFrag[], which succeeds only when the
			// returned array has that runtime type. There is no catch block, so an exception
			// reaches the caller after finally resets the cursor.
			final genomeFrag[] frags = (genomeFrag[]) this.api
					.extent(genomeFragClass == null ? KBElsa.genomeFragClass = KBElsa.class$("eml.genomeFrag")
							: KBElsa.genomeFragClass);

			final GenomeFragmentFrame f = new GenomeFragmentFrame(frags);

			this.desktop.add(f);
			f.moveToFront();
			f.setVisible(true);
		} finally {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	void cascadeItem_actionPerformed(final ActionEvent event) {
		this.cascadeItem_actionPerformed_Interaction1(event);
	}

	void cascadeItem_actionPerformed_Interaction1(final ActionEvent event) {

		try {
			// Arranging the windows is left to Desktop, and any exception it throws is ignored.
			this.desktop.cascade();
		} catch (final Exception e) {
		}
	}

	void tileItem_actionPerformed(final ActionEvent event) {
		this.tileItem_actionPerformed_Interaction1(event);
	}

	void tileItem_actionPerformed_Interaction1(final ActionEvent event) {

		try {
			// Tiling is done by Desktop, and exceptions are ignored here as well.
			this.desktop.tile();
		} catch (final Exception e) {
		}
	}

	void closeAllItem_actionPerformed(final ActionEvent event) {
		this.closeAllItem_actionPerformed_Interaction1(event);
	}

	void closeAllItem_actionPerformed_Interaction1(final ActionEvent event) {

		try {
			// Desktop closes the internal frames, and exceptions are ignored.
			this.desktop.closeAll();
		} catch (final Exception e) {
		}
	}

	void iconifyAllItem_actionPerformed(final ActionEvent event) {
		this.iconifyAllItem_actionPerformed_Interaction1(event);
	}

	void iconifyAllItem_actionPerformed_Interaction1(final ActionEvent event) {

		try {
			// Desktop iconifies the internal frames, and exceptions are ignored.
			this.desktop.iconifyAll();
		} catch (final Exception e) {
		}
	}

	void proteinPeptideMI_actionPerformed(final ActionEvent event) {

		try {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The same direct array cast as the genome fragment handler applies, here requiring a
			// peptideKind[] at runtime.
			final peptideKind[] peptides = (peptideKind[]) this.api
					.extent(peptideKindClass == null ? KBElsa.peptideKindClass = KBElsa
							.class$("eml.peptideKind") : KBElsa.peptideKindClass);

			final ProteinPeptideFrame f = new ProteinPeptideFrame(peptides);

			this.desktop.add(f);
			f.moveToFront();
			f.setVisible(true);
		} finally {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * <p>
	 * A method for converting from a string representing a class to a Class object. If the class can not be found, it
	 * throws a NoClassDefFoundError
	 * </p>
	 * 
	 * @param className
	 *            The name of the class to create a Class object for
	 * @return The Class object
	 */
	static Class class$(final String className) {
		try {
			return Class.forName(className);
		} catch (final ClassNotFoundException e) {
			// NoClassDefFoundError is an Error, not an Exception, so the catch in
			// reactionItem_actionPerformed does not intercept it. The finally block still resets
			// the cursor.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Set by addNotify after its first size adjustment.
	 */
	boolean frameSizeAdjusted = false;
	FileDialog saveFileDialog = new FileDialog(this);
	FileDialog openFileDialog = new FileDialog(this);
	JPanel toolPanel = new JPanel();
	/**
	 * Holds every internal frame opened from the menus, and provides cascade, tile, closeAll and
	 * iconifyAll for the Window menu.
	 */
	Desktop desktop = new Desktop();
	JMenuBar menuBar = new JMenuBar();
	JMenu fileMenu = new JMenu();
	JMenuItem pathwayItem = new JMenuItem();
	JMenuItem graphicalPathwayItem = new JMenuItem();
	JMenuItem reactionItem = new JMenuItem();
	JMenuItem compoundItem = new JMenuItem();
	JSeparator separator = new JSeparator();
	JMenuItem exitItem = new JMenuItem();
	JMenu compoundMenu = new JMenu();
	JMenuItem proteinPeptideMI = new JMenuItem();
	JMenuItem genomeFragMI = new JMenuItem();
	JMenu editMenu = new JMenu();
	JMenuItem cutItem = new JMenuItem();
	JMenuItem copyItem = new JMenuItem();
	JMenuItem pasteItem = new JMenuItem();
	JMenu windowMenu = new JMenu();
	JMenuItem cascadeItem = new JMenuItem();
	JMenuItem tileItem = new JMenuItem();
	JMenuItem closeAllItem = new JMenuItem();
	JMenuItem iconifyAllItem = new JMenuItem();
	JMenu helpMenu = new JMenu();
	JMenuItem aboutItem = new JMenuItem();

	/**
	 * These start as null and are filled the first time a handler needs them, by class$.
	 */
	static Class chemicalReactionKindClass;
	static Class genomeFragClass;
	static Class peptideKindClass;

	/**
	 * The three separate if chains each test the source against one group of items. Because every
	 * item is a distinct object, an event matches at most one branch across all chains.
	 */
	class SymAction implements ActionListener {

		public void actionPerformed(final ActionEvent event) {
			final Object object = event.getSource();
			if (object == KBElsa.this.exitItem) {
				KBElsa.this.exitItem_actionPerformed(event);
			} else if (object == KBElsa.this.aboutItem) {
				KBElsa.this.aboutItem_actionPerformed(event);
			}

			if (object == KBElsa.this.pathwayItem) {
				KBElsa.this.pathwayItem_actionPerformed(event);
			} else if (object == KBElsa.this.reactionItem) {
				KBElsa.this.reactionItem_actionPerformed(event);
			} else if (object == KBElsa.this.compoundItem) {
				KBElsa.this.compoundItem_actionPerformed(event);
			} else if (object == KBElsa.this.genomeFragMI) {
				KBElsa.this.genomeFragMI_actionPerformed(event);
			}

			if (object == KBElsa.this.cascadeItem) {
				KBElsa.this.cascadeItem_actionPerformed(event);
			} else if (object == KBElsa.this.tileItem) {
				KBElsa.this.tileItem_actionPerformed(event);
			} else if (object == KBElsa.this.closeAllItem) {
				KBElsa.this.closeAllItem_actionPerformed(event);
			} else if (object == KBElsa.this.iconifyAllItem) {
				KBElsa.this.iconifyAllItem_actionPerformed(event);
			} else if (object == KBElsa.this.proteinPeptideMI) {
				KBElsa.this.proteinPeptideMI_actionPerformed(event);
			}
		}
	}

	/**
	 * Static, so it keeps its own reference to the frame, and it acts only on close events coming
	 * from that frame.
	 */
	static class SymWindow extends WindowAdapter {
		private final KBElsa kbElsa;

		SymWindow(final KBElsa frame) {
			this.kbElsa = frame;
		}

		@Override
		public void windowClosing(final WindowEvent event) {
			final Object object = event.getSource();
			if (object == this.kbElsa) {
				this.kbElsa.KBElsa_windowClosing(event);
			}
		}
	}
}
