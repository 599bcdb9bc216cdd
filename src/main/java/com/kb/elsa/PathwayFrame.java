/*
 * Shows one biochemical pathway from the knowledge base in an internal frame: a combo box lists
 * every pathway, and picking one fills the general equation and the list of sub-reactions. The
 * constructor queries all pathways through the API, builds the widgets, registers the listeners
 * and then selects the first entry. Selection runs through the action listener, which calls two
 * interaction methods in a fixed order: first the overall equation, then the sub-reaction list.
 * Double-clicking or pressing Enter on a sub-reaction opens a ReactionFrame for it through the
 * shared static showReaction, and getReactionEquation is public and static so other frames can
 * format equations too.
 */
package com.kb.elsa;

import com.kb.client.KBException;
import com.kb.client.Query;
import com.symantec.itools.awt.GridBagConstraintsD;

import eml.api.API;
import eml.api.Variable;
import eml.biochemPathway;
import eml.chemicalCompound;
import eml.chemicalReactionKind;
import eml.enum_.chemicalReactionKindEnum;
import eml.integerNumber;
import eml.posInt;
import eml.string;
import eml.top;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * Displays information about a single pathway defined in the knowledge base.
 */
public class PathwayFrame extends JInternalFrame {
    /**
     * Created in the constructor and reused by both interaction methods for their reactant,
     * product and sub-reaction queries.
     */
    API    api;

    /**
     * Makes addNotify grow the frame only once, even if the frame gets a new peer later.
     */
    boolean   frameSizeAdjusted = false;
    JMenuBar frameMenuBar = new JMenuBar();
    JMenu connectedPathwaysMenu = new JMenu();
    JMenu connectedReactionsMenu = new JMenu();
    JMenu alternativePathwaysMenu = new JMenu();
    JMenu helpMenu = new JMenu();
    JPanel mainPanel = new JPanel();
    JLabel nameLabel = new JLabel();
    JComboBox pathway = new JComboBox();
    JLabel synonymsLabel = new JLabel();
    JScrollPane synonyms = new JScrollPane();
    JList synonymsList = new JList();
    JLabel generalEquationLabel = new JLabel();
    JScrollPane generalEquationScroll = new JScrollPane();
    JTextPane generalEquation = new JTextPane();
    JLabel energyBalanceLabel = new JLabel();
    JTextField energyBalance = new JTextField();
    JLabel reactionsLabel = new JLabel();
    JScrollPane reactions = new JScrollPane();
    JList reactionsList = new JList();
    JPanel buttonPanel = new JPanel();
    JButton pathwayClassificationButton = new JButton();
    JButton pathwayTypeButton = new JButton();
    JButton historyButtio = new JButton();
    JButton referenceButton = new JButton();
    /**
     * Holds the sub-reactions of the current pathway; it is cleared and refilled on each
     * selection.
     */
    BasicListModel reactionsListModel = new BasicListModel();

    public PathwayFrame()
    {
        try {

	    // If creating the API or the extent query throws, the dialog is shown and the constructor
	    // still builds the UI, leaving the combo box empty or only partly filled.
	    api = new API("@localhost");

	    Object[] paths = api.extent (biochemPathway.class);
	    for (int i = 0; i < paths.length; i++) {
		biochemPathway p = (biochemPathway) paths[i];
		// The pathway is read as a chemicalReactionKind to get its reaction name; when next()
		// gives null, the label falls back to the pathway's toString.
		string rn = ((chemicalReactionKind)p).reactionName().next();
		String name = (rn != null) ? rn.toString() : p.toString();

		// The combo box holds NamedKBObject wrappers, and the action handlers unwrap them with
		// getObject.
		NamedKBObject o = new NamedKBObject (p, name);
		pathway.addItem (o);
	    }
        } catch (Exception e) {
	    new ExceptionDialog (e).setVisible(true);
        }

	//{{INIT_CONTROLS
	setTitle("");
	// These flags are set to false here and then set to true in the listener block below, so the
	// frame ends up resizable, maximizable, closable and iconifiable.
	setResizable(false);
	setMaximizable(false);
	setJMenuBar(frameMenuBar);
	setClosable(false);
	setIconifiable(false);
	getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
	setSize(493,318);
	// All four menus and all four buttons are disabled, and none of them gets a listener.
	connectedPathwaysMenu.setEnabled(false);
	connectedPathwaysMenu.setText("Connected Pathways");
	connectedPathwaysMenu.setActionCommand("Connected Pathways");
	frameMenuBar.add(connectedPathwaysMenu);
	connectedReactionsMenu.setEnabled(false);
	connectedReactionsMenu.setText("Connected Reactions");
	connectedReactionsMenu.setActionCommand("Connected Reactions");
	frameMenuBar.add(connectedReactionsMenu);
	alternativePathwaysMenu.setEnabled(false);
	alternativePathwaysMenu.setText("Alternative Pathways");
	alternativePathwaysMenu.setActionCommand("Alternative Pathways");
	frameMenuBar.add(alternativePathwaysMenu);
	helpMenu.setEnabled(false);
	helpMenu.setText("Help");
	helpMenu.setActionCommand("Help");
	frameMenuBar.add(helpMenu);
	mainPanel.setLayout(new GridBagLayout());
	getContentPane().add(mainPanel);
	nameLabel.setText("Name");
	mainPanel.add(nameLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
	mainPanel.add(pathway, new GridBagConstraintsD(-1, -1, 0, 1, 0.0, 0.0, 17, 1, new Insets(5, 5, 0, 0), 0, 0));
	synonymsLabel.setText("Synonyms");
	mainPanel.add(synonymsLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
	synonyms.setOpaque(true);
	mainPanel.add(synonyms, new GridBagConstraintsD(-1, -1, 0, 1, 1.0, 1.0, 17, 1, new Insets(5, 5, 0, 0), 0, 0));
	synonymsList.setToolTipText("Other names for the pathway");
	synonyms.getViewport().add(synonymsList);
	synonymsList.setBounds(0,0,389,64);
	generalEquationLabel.setText("General Equation");
	mainPanel.add(generalEquationLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
	generalEquationScroll.setOpaque(true);
	generalEquation.setBounds(0,0,389,64);
	mainPanel.add(generalEquationScroll, new GridBagConstraintsD(-1, -1, 0, 1, 1.0, 1.0, 10, 1, new Insets(5, 5, 0, 0), 0, 0));
	generalEquation.setEditable(false);
	generalEquationScroll.getViewport().add(generalEquation);
	energyBalanceLabel.setText("Energy Balance");
	mainPanel.add(energyBalanceLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
	energyBalance.setEditable(false);
	mainPanel.add(energyBalance, new GridBagConstraintsD(-1, -1, 0, 1, 0.0, 0.0, 10, 2, new Insets(5, 5, 0, 0), 0, 0));
	reactionsLabel.setText("Reactions");
	reactionsLabel.setLabelFor(reactionsList);
	mainPanel.add(reactionsLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 17, 0, new Insets(0, 0, 0, 0), 0, 0));
	reactions.setOpaque(true);
	mainPanel.add(reactions, new GridBagConstraintsD(0, -1, 0, 1, 1.0, 1.0, 10, 1, new Insets(0, 0, 0, 0), 0, 0));
	reactionsList.setModel(reactionsListModel);
	reactionsList.setToolTipText("Double-click to see the reaction");
	reactions.getViewport().add(reactionsList);
	reactionsList.setBounds(0,0,490,64);
	buttonPanel.setLayout(new FlowLayout(1, 5, 5));
	getContentPane().add(buttonPanel);
	pathwayClassificationButton.setText("Pathway Classification");
	pathwayClassificationButton.setActionCommand("Pathway Classification");
	pathwayClassificationButton.setEnabled(false);
	buttonPanel.add(pathwayClassificationButton);
	pathwayTypeButton.setText("Pathway Type");
	pathwayTypeButton.setActionCommand("Pathway Type");
	pathwayTypeButton.setEnabled(false);
	buttonPanel.add(pathwayTypeButton);
	historyButtio.setText("History");
	historyButtio.setActionCommand("History");
	historyButtio.setEnabled(false);
	buttonPanel.add(historyButtio);
	referenceButton.setText("Reference");
	referenceButton.setActionCommand("Reference");
	referenceButton.setEnabled(false);
	buttonPanel.add(referenceButton);
	//}}

	//{{REGISTER_LISTENERS
	setIconifiable(true);
	// These calls override the false values set at the start of the control setup.
	setClosable(true);
	setResizable(true);
	setMaximizable(true);
	setTitle("Pathway");
	SymItem lSymItem = new SymItem();
	pathway.addItemListener(lSymItem);
	SymAction lSymAction = new SymAction();
	// Selection changes are handled here, through the action listener; the item listener above
	// leads to an empty handler.
	pathway.addActionListener(lSymAction);
	SymMouse aSymMouse = new SymMouse(this);
	reactionsList.addMouseListener(aSymMouse);
	SymKey aSymKey = new SymKey(this);
	reactionsList.addKeyListener(aSymKey);
	//}}

	if (pathway.getItemCount () > 0)
	    pathway.setSelectedIndex (0);

    }

    /**
     * Builds the full frame through the no-argument constructor, then replaces the "Pathway" title
     * with the given name.
     */
    public PathwayFrame(String sName)
    {
        this();
        setTitle(sName);
    }


    public void setVisible(boolean b)
    {
        if(b)
	    {
            // The frame is moved back to (50, 50) every time it is shown, not only the first time.
            setLocation(50, 50);
	    }
        super.setVisible(b);
    }

    static public void main(String args[])
    {
        // Passes null as the first argument of ReactionInfo.addInternalFrame, where showReaction
        // passes the list that was clicked.
        ReactionInfo.addInternalFrame(null, new PathwayFrame());
    }

    public void addNotify()
    {
        // Record the size of the window prior to calling parents addNotify.
        Dimension size = getSize();

	// Insets and the menu bar height are read only after the parent's addNotify has run.
	super.addNotify();

	if (frameSizeAdjusted)
	    return;
	frameSizeAdjusted = true;

	// Adjust size of frame according to the insets and menu bar
	Insets insets = getInsets();
	JMenuBar menuBar = getRootPane().getJMenuBar();
	int menuBarHeight = 0;
	if(menuBar != null)
	    menuBarHeight = menuBar.getPreferredSize().height;
	int offset = 0;
	Component[] comp = getComponents ();
	for (int i = 0; i < comp.length; i++) {
	    if (!(comp[i] instanceof JRootPane))
		offset += comp[i].getPreferredSize().height;
	}

	// The recorded size is widened by the insets and heightened by the menu bar and the summed
	// child heights; for example 493x318 with insets of 4 on each side, a 20-pixel menu bar and an
	// offset of 0 gives 501x346.
	setSize(insets.left + insets.right + size.width,
                insets.top + insets.bottom + size.height + menuBarHeight + offset);
    }


    /**
     * Forwards item events from the combo box to pathway_itemStateChanged, which does nothing.
     */
    class SymItem implements ItemListener {
	public void itemStateChanged(ItemEvent event) {
	    Object object = event.getSource();
	    if (object == PathwayFrame.this.pathway)
		pathway_itemStateChanged(event);
	}
    }

    void pathway_itemStateChanged(ItemEvent event) {
	// Selection changes are handled by the action listener.
    }


    /**
     * Builds a text equation by running two queries, reactants then products, joining the terms
     * with " + " and the two sides with " -> ". Compound and Coefficient are query variables that
     * each fetch fills in. For example, reactants 2 A and 1 B with product 1 C give "2 A + B ->
     * C". KBException from a query goes to the caller.
     */
    public static String getReactionEquation (API api, chemicalReactionKind r,
				       biochemPathway path)
        throws KBException
    {
	String s = "";

	// print out input compounds
	chemicalCompound Compound = Variable.chemicalCompound();
	posInt Coefficient = Variable.posInt();
	Query q = api.reactionKindReactant (r, Compound, Coefficient);
	int numInputs = 0;
	while (q.fetch()) {
	    if (numInputs > 0)		// If this is not the first input
		s = s + " + ";

	    int n = ((integerNumber) Coefficient).intValue();
	    // A coefficient of 1 is left out, so only counts above one are printed.
	    if (n > 1)
		s = s + Coefficient.toString() + " ";

	    s = s + Compound.recommendedChemName().next();
	    numInputs++;
	}

	// The arrow is always added, so a reaction with products but no reactants reads like " -> C";
	// the string is replaced below only when both sides are empty.
	s = s + " -> ";

	// print out output compounds
	Compound = Variable.chemicalCompound();
	Coefficient = Variable.posInt();
	q = api.reactionKindProduct (r, Compound, Coefficient);
	int numOutputs = 0;
	while (q.fetch()) {
	    if (numOutputs > 0)		// If this is not the first output
		s = s + " + ";

	    int n = ((integerNumber) Coefficient).intValue();
	    if (n > 1)
		s = s + Coefficient.toString() + " ";

	    s = s + Compound.recommendedChemName().next();
	    numOutputs++;
	}

	// With no reactants and no products, the equation is replaced by the reaction's nameString, or
	// by its toString when there is no name.
	if (numInputs == 0 && numOutputs == 0) {
	    // If this is not a real reaction with reactants and products
	    // then show its name instead.
	    string ss = ((top) r).nameString().next();

	    // Still could not find name, use brute force
	    if (ss == null)
		s = r.toString();
	    else
		s = ss.toString();
	}

	return s;
    }

    class SymAction implements java.awt.event.ActionListener {
	public void actionPerformed(java.awt.event.ActionEvent event) {
	    Object object = event.getSource();
	    if (object == PathwayFrame.this.pathway)
		pathway_actionPerformed(event);
	}
    }

    void pathway_actionPerformed(java.awt.event.ActionEvent event) {
	// Each interaction catches its own exceptions, so a failed equation query does not stop the
	// reaction list from being rebuilt.
	pathway_actionPerformed_Interaction1(event);

	pathway_actionPerformed_Interaction2(event);
    }

    void pathway_actionPerformed_Interaction1(java.awt.event.ActionEvent event) {
	try {
	    biochemPathway  r = (biochemPathway )
		((NamedKBObject) pathway.getSelectedItem ()).getObject ();

	    // The pathway is passed as both the reaction and the path, so the general equation is the
	    // pathway's own reactant and product list.
	    String s = getReactionEquation (api, r, r);
	    generalEquation.setText (s);
	}
	catch (Exception e) {
	    ExceptionDialog d = new ExceptionDialog ();
	    d.setException (e);
	    d.setVisible (true);
	}
    }

    void pathway_actionPerformed_Interaction2(java.awt.event.ActionEvent event) {
	try {
	    // Clear out reactions list model
	    reactionsListModel.removeAllElements ();

	    biochemPathway  r = (biochemPathway )
		((NamedKBObject) pathway.getSelectedItem ()).getObject ();

	    // The sub-reactions are walked with more() and next() until the enumeration is used up.
	    chemicalReactionKindEnum subs
		= ((chemicalReactionKind) r).subReaction ();
	    while (subs.more()) {
		chemicalReactionKind sub = subs.next();
		String subRxnName = sub.toString();
		// As with the combo box labels, the reaction name is preferred and toString is the
		// fallback when next() gives null.
		string preferredsubRxnName = sub.reactionName().next();
		if (preferredsubRxnName != null)
			subRxnName = preferredsubRxnName.toString();

		// Each entry is labelled "name: equation" and keeps the sub-reaction object, which
		// showReaction later passes on.
		NamedKBObject ob
		    = new NamedKBObject (sub,
					 subRxnName + ": " +
					 getReactionEquation (api, sub, r));
		reactionsListModel.addElement (ob);
	    }
	}
	catch (Exception e) {
	    ExceptionDialog d = new ExceptionDialog ();
	    d.setException (e);
	    d.setVisible (true);
	}
    }


    class SymMouse extends java.awt.event.MouseAdapter {
	SymMouse(PathwayFrame adaptee) {
	    // Holds the frame whose reactionsList_mouseClicked receives the forwarded clicks.
	    this.adaptee = adaptee;
	}
	public void mouseClicked(java.awt.event.MouseEvent event) {
	    Object object = event.getSource();
	    if (object == adaptee.reactionsList)
		adaptee.reactionsList_mouseClicked(event);
	}
	PathwayFrame adaptee;
    }

    void reactionsList_mouseClicked(java.awt.event.MouseEvent event) {
	// Check for double click event
	if (event.getClickCount() == 2) {
	    JList source = (JList) event.getSource();
	    // locationToIndex gives -1 for an empty list, which the check below rejects; otherwise it
	    // gives the nearest cell, even when the click is below the last row.
	    int index = source.locationToIndex (event.getPoint());
	    if (index < 0)
		return;

	    showReaction (source, index);
	}
    }

    /**
     * Static and shared by the mouse and key handlers. It wraps the single chosen object in a list
     * for the ReactionFrame constructor and shows any failure in an ExceptionDialog.
     */
    static void showReaction (JList source, int index)
    {
        try {
	    // Get the object at the given index
	    NamedKBObject obj
	        = (NamedKBObject) source.getModel().getElementAt(index);

	    // Open a reaction frame for the object
	    List l = new ArrayList ();
	    l.add (obj.getObject ());
	    ReactionInfo.addInternalFrame
		(source, new ReactionFrame (l));
        }
        catch (Exception e) {
	    new ExceptionDialog (e).setVisible (true);
        }
    }


    class SymKey extends java.awt.event.KeyAdapter {
	SymKey(PathwayFrame adaptee) {
	    // Holds the frame whose reactionsList_keyPressed receives the forwarded key presses.
	    this.adaptee = adaptee;
	}
	public void keyPressed(java.awt.event.KeyEvent event) {
	    Object object = event.getSource();
	    if (object == adaptee.reactionsList)
		adaptee.reactionsList_keyPressed(event);
	}
	PathwayFrame adaptee;
    }

    void reactionsList_keyPressed(java.awt.event.KeyEvent event) {
	reactionsList_keyPressed_Interaction1(event);
    }

    void reactionsList_keyPressed_Interaction1(java.awt.event.KeyEvent event) {
	try {
	    int index = reactionsList.getSelectedIndex ();
	    // Only Enter acts, and only when a row is selected; getSelectedIndex gives -1 when nothing
	    // is selected.
	    if (event.getKeyCode() != java.awt.event.KeyEvent.VK_ENTER || index < 0)
		return;
	    // Any exception from this handler is ignored; failures inside showReaction are already
	    // shown by its own dialog.
	    showReaction (reactionsList, index);
	}
	catch (Exception e) {
	}
    }

}
