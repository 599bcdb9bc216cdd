/*
 * Shows a chemical compound from a knowledge base in an internal frame: a combo box of compounds,
 * that compound's synonyms and CAS number, and a menu that opens lists of reactions. The
 * one-argument constructor fills the combo box with NamedKBObject wrappers sorted by display name.
 * Selecting a wrapper fires SymItem, which refreshes the synonym list and the CAS field from the
 * wrapped chemicalCompound. Menu items go through SymAction to handlers that read the current
 * selection, query the compound's connection for reactions in one role and open a ReactionFrame.
 * The api field is shared: it starts as its own connection, and each role handler replaces it with
 * the selected compound's connection.
 */
package com.kb.elsa;

import com.kb.client.KBException;
import com.kb.client.KBObject;
import com.kb.client.Query;
import com.symantec.itools.awt.GridBagConstraintsD;

import eml.api.API;
import eml.api.Variable;
import eml.chemicalCompound;
import eml.chemicalReactionKind;
import eml.enum_.chemicalReactionKindEnum;
import eml.enum_.stringEnum;
import eml.posInt;
import eml.string;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CompoundFrame extends JInternalFrame
{

    /**
     * Makes addNotify correct the size only once, even if the frame is added to a container again.
     */
    boolean frameSizeAdjusted = false;

    public CompoundFrame()
    {
        // Stacks the form panel above the button panel, in the order they are added below.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        // The flags and blank title set here are overridden near the end of the constructor; only
        // the 503x290 size survives, and addNotify later grows it.
        setTitle("");
        setResizable(false);
        setMaximizable(false);
        setJMenuBar(JMenuBar1);
        setClosable(false);
        setIconifiable(false);
        setSize(503, 290);
        // The Subcompound and Help menus start disabled, so only Reactions can be used.
        JMenu1.setEnabled(false);
        JMenu1.setText("Subcompound");
        JMenu1.setActionCommand("Subcompound");
        JMenuBar1.add(JMenu1);
        JMenu2.setText("Reactions");
        JMenu2.setActionCommand("Reactions");
        JMenuBar1.add(JMenu2);
        JMenu4.setText("Compound as");
        JMenu4.setActionCommand("Compound as");
        JMenu2.add(JMenu4);
        chemAsReactant.setText("Reactant");
        chemAsReactant.setActionCommand("Substrate");
        JMenu4.add(chemAsReactant);
        chemAsProduct.setText("Product");
        chemAsProduct.setActionCommand("Product");
        JMenu4.add(chemAsProduct);
        chemAsCatalyst.setText("Catalyst");
        chemAsCatalyst.setActionCommand("Catalyst");
        JMenu4.add(chemAsCatalyst);
        chemAsActivatingFactor.setText("Activating Factor");
        chemAsActivatingFactor.setActionCommand("Activating Factor");
        JMenu4.add(chemAsActivatingFactor);
        chemAsInhibitingFactor.setText("Inhibiting Factor");
        chemAsInhibitingFactor.setActionCommand("Inhibiting Factor");
        JMenu4.add(chemAsInhibitingFactor);
        JMenuItem2.setText("All reactions");
        JMenuItem2.setActionCommand("All reactions");
        JMenu2.add(JMenuItem2);
        JMenu3.setEnabled(false);
        JMenu3.setText("Help");
        JMenu3.setActionCommand("Help");
        JMenuBar1.add(JMenu3);
        JPanel1.setLayout(new GridBagLayout());
        getContentPane().add(JPanel1);
        compoundNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        compoundNameLabel.setText("Compound Name");
        JPanel1.add(compoundNameLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
        JPanel1.add(compoundName, new GridBagConstraintsD(-1, -1, 0, 1, 0.0D, 0.0D, 17, 0, new Insets(5, 5, 0, 0), 0, 0));
        synonymsLabel.setText("Synonyms");
        JPanel1.add(synonymsLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 0, 0), 0, 0));
        synonyms.setOpaque(true);
        JPanel1.add(synonyms, new GridBagConstraintsD(-1, -1, 0, 1, 1.0D, 1.0D, 10, 1, new Insets(5, 5, 0, 0), 0, 0));
        // synonymsList shows synonymsListModel, which the selection handler clears and refills for
        // each chosen compound.
        synonymsList.setModel(synonymsListModel);
        synonyms.getViewport().add(synonymsList);
        synonymsList.setBounds(0, 0, 398, 167);
        casNumberLabel.setHorizontalAlignment(SwingConstants.CENTER);
        casNumberLabel.setText("CAS Number");
        JPanel1.add(casNumberLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 0, 0), 0, 0));
        // The CAS number and source fields are read-only displays.
        casNumber.setEditable(false);
        JPanel1.add(casNumber, new GridBagConstraintsD(-1, -1, 0, 1, 1.0D, 0.0D, 17, 0, new Insets(5, 5, 0, 0), 200, 0));
        sourceLabel.setText("Source");
        sourceLabel.setLabelFor(source);
        JPanel1.add(sourceLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(5, 5, 0, 0), 0, 0));
        source.setEditable(false);
        JPanel1.add(source, new GridBagConstraintsD(-1, -1, 0, 1, 1.0D, 0.0D, 17, 0, new Insets(5, 5, 0, 0), 200, 0));
        JPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        getContentPane().add(JPanel2);
        // All three buttons are created disabled.
        moleculeButton.setText("Molecule");
        moleculeButton.setActionCommand("Molecule");
        moleculeButton.setEnabled(false);
        JPanel2.add(moleculeButton);
        measuredValuesButton.setText("Measured Values");
        measuredValuesButton.setActionCommand("Measured Values");
        measuredValuesButton.setEnabled(false);
        JPanel2.add(measuredValuesButton);
        referenceButton.setText("Reference");
        referenceButton.setActionCommand("Reference");
        referenceButton.setEnabled(false);
        JPanel2.add(referenceButton);
        // These calls override the false flags and the blank title set at the start, so the frame
        // ends up closable, iconifiable, resizable, maximizable and titled "Compound".
        setIconifiable(true);
        setClosable(true);
        setResizable(true);
        setMaximizable(true);
        setTitle("Compound");
        // Listeners are registered here, so they already exist when the one-argument constructor
        // adds items; adding the first item selects it and fires an item event.
        SymItem lSymItem = new SymItem();
        ListSelectionListener lSymListSelection = new SymListSelection();
        compoundName.addItemListener(lSymItem);
        // One SymAction serves all six reaction items and picks a handler by event source, so the
        // action command strings do not affect routing.
        SymAction lSymAction = new SymAction();
        chemAsReactant.addActionListener(lSymAction);
        chemAsProduct.addActionListener(lSymAction);
        chemAsCatalyst.addActionListener(lSymAction);
        chemAsActivatingFactor.addActionListener(lSymAction);
        chemAsInhibitingFactor.addActionListener(lSymAction);
        JMenuItem2.addActionListener(lSymAction);
    }

    /**
     * Fills the combo box with either every compound in the knowledge base or only the given one,
     * each wrapped with a display name.
     */
    public CompoundFrame(chemicalCompound chem)
    {
        this();

        try
        {
            chemicalCompound chems[];
            // A null argument loads every compound through the extent query; otherwise the array
            // holds just chem.
            if (chem == null)
                chems = getAllCompounds();
            else
                chems = (new chemicalCompound[]
                {
                    chem
                });
            java.util.List l = new ArrayList();
            for (int i = 0; i < chems.length; i++)
            {
                // The display name is the compound's toString unless the first recommended name
                // from next() is non-null, in which case that name is used.
                String n = chems[i].toString();
                string name = chems[i].recommendedChemName().next();
                if (name != null)
                    n = name.toString();
                Object o = new NamedKBObject(chems[i], n);
                l.add(o);
            }

            // Sorting needs the wrappers to be mutually Comparable. Items are added only after
            // every name is resolved, so an exception while naming leaves the combo box empty and
            // the catch shows it in a dialog.
            Collections.sort(l);
            // Adding the first item selects it, and through SymItem that fills in the synonyms and
            // CAS number for that compound.
            for (int i = 0; i < l.size(); i++)
                compoundName.addItem(l.get(i));

        }
        catch (Exception e)
        {
            (new ExceptionDialog(e)).setVisible(true);
        }
    }

    public CompoundFrame(String sTitle)
    {
        this();
        setTitle(sTitle);
    }

    /**
     * Each time the frame is shown it moves to (50, 50) and loses any earlier position; hiding it
     * does not move it.
     */
    public void setVisible(boolean b)
    {
        if (b)
            setLocation(50, 50);
        super.setVisible(b);
    }

    /**
     * Stand-alone entry point that opens a frame built by the no-argument constructor, so the
     * combo box has no compounds.
     */
    public static void main(String args[])
    {
        ReactionInfo.addInternalFrame(null, new CompoundFrame());
    }

    /**
     * Reads the size before super.addNotify so the designed content size is kept. It then grows
     * the frame by its insets, the menu bar's preferred height and the preferred heights of any
     * children other than the root pane. For example, insets of 4 on each side, a 21-pixel menu
     * bar and no other children turn 503x290 into 511x319.
     */
    public void addNotify()
    {
        Dimension size = getSize();
        super.addNotify();
        if (frameSizeAdjusted)
            return;
        frameSizeAdjusted = true;
        Insets insets = getInsets();
        javax.swing.JMenuBar menuBar = getRootPane().getJMenuBar();
        int menuBarHeight = 0;
        if (menuBar != null)
            menuBarHeight = menuBar.getPreferredSize().height;
        int offset = 0;
        Component comp[] = getComponents();
        for (int i = 0; i < comp.length; i++)
            if (!(comp[i] instanceof JRootPane))
                offset += comp[i].getPreferredSize().height;

        setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height + menuBarHeight + offset);
    }

    /**
     * Returns every chemicalCompound through the extent query on the current api. The Class object
     * is looked up once and then cached in the static field.
     */
    chemicalCompound[] getAllCompounds()
        throws KBException
    {
        return (chemicalCompound[])api.extent(class$eml$chemicalCompound == null ? (class$eml$chemicalCompound = CompoundFrame.class$("eml.chemicalCompound")) : class$eml$chemicalCompound);
    }

    /**
     * Runs the synonym refresh before the CAS refresh; each catches its own exceptions, so a
     * failure in one does not stop the other.
     */
    void compoundName_itemStateChanged(ItemEvent event)
    {
        compoundName_itemStateChanged_Interaction1(event);
        compoundName_itemStateChanged_Interaction2(event);
    }

    void compoundName_itemStateChanged_Interaction1(ItemEvent event)
    {
        try
        {
            // Only SELECTED events are handled, and the DESELECTED event for the previous item is
            // ignored, so each change refreshes once.
            if (event.getStateChange() == ItemEvent.SELECTED)
            {
                NamedKBObject o = (NamedKBObject)event.getItem();
                chemicalCompound c;
                c = (chemicalCompound)o.getObject();
                stringEnum en = c.alternateChemName();
                // Clearing first stops the previous compound's synonyms from lingering; the loop
                // appends one alternate name each time more() reports another.
                synonymsListModel.clear();
                for (; ((Query)en).more(); synonymsListModel.addElement(en.next()));
            }
        }
        catch (Exception e)
        {
            (new ExceptionDialog(e)).setVisible(true);
        }
    }

    void compoundName_itemStateChanged_Interaction2(ItemEvent event)
    {
        try
        {
            if (event.getStateChange() == ItemEvent.SELECTED)
            {
                NamedKBObject o = (NamedKBObject)event.getItem();
                chemicalCompound c;
                c = (chemicalCompound)o.getObject();
                stringEnum en = c.chemicalCASNumber();
                // Shows only the first CAS number. A compound without one blanks the field instead
                // of keeping the previous compound's value.
                if (((Query)en).more())
                    casNumber.setText(en.next().toString());
                else
                    casNumber.setText("");
            }
        }
        catch (Exception e)
        {
            (new ExceptionDialog(e)).setVisible(true);
        }
    }

    /**
     * Lists reactions in which the selected compound is a reactant. With no selection the cast
     * gives null and getObject throws, and the catch reports this in a dialog.
     */
    void chemAsReactant_actionPerformed(ActionEvent event)
    {
        try
        {
            Object chemName = compoundName.getSelectedItem();
            chemicalCompound chem;
            chem = (chemicalCompound)((NamedKBObject)chemName).getObject();
            // rxn and coefficient are passed to the query as variables. The loop collects one
            // rxn.bind() result for each successful fetch(), and the coefficient is not kept.
            chemicalReactionKind rxn = Variable.chemicalReactionKind();
            posInt coefficient = Variable.posInt();
            // Replaces the shared api with the compound's own connection, so any later call
            // through api uses that connection.
            api = (API)((KBObject)chem).getConnection();
            Query q = api.reactionKindReactant(rxn, chem, coefficient);
            java.util.List l = new ArrayList();
            while (q.fetch())
                l.add(((KBObject)rxn).bind());
            ReactionFrame f = new ReactionFrame(l);
            // The new frame joins this frame's parent container. If this frame has no parent,
            // getParent() is null, and the resulting exception is reported in the dialog.
            getParent().add(f);
            // The title is built from the selected wrapper's toString.
            f.setTitle((new StringBuffer()).append("Reactions: ").append(chemName).append(" as reactant").toString());
            f.moveToFront();
            f.setVisible(true);
        }
        catch (Exception e)
        {
            (new ExceptionDialog(e)).setVisible(true);
        }
    }

    /**
     * Same flow as the reactant handler, but it queries reactions in which the compound is a
     * product.
     */
    void chemAsProduct_actionPerformed(ActionEvent event)
    {
        try
        {
            Object chemName = compoundName.getSelectedItem();
            chemicalCompound chem;
            chem = (chemicalCompound)((NamedKBObject)chemName).getObject();
            chemicalReactionKind rxn = Variable.chemicalReactionKind();
            posInt coefficient = Variable.posInt();
            api = (API)((KBObject)chem).getConnection();
            Query q = api.reactionKindProduct(rxn, chem, coefficient);
            java.util.List l = new ArrayList();
            while (q.fetch())
                l.add(((KBObject)rxn).bind());
            ReactionFrame f = new ReactionFrame(l);
            getParent().add(f);
            f.setTitle((new StringBuffer()).append("Reactions: ").append(chemName).append(" as product").toString());
            f.moveToFront();
            f.setVisible(true);
        }
        catch (Exception e)
        {
            (new ExceptionDialog(e)).setVisible(true);
        }
    }

    /**
     * The catalyst, activator and inhibitor queries take no coefficient variable; otherwise the
     * flow matches the reactant handler.
     */
    void chemAsCatalyst_actionPerformed(ActionEvent event)
    {
        try
        {
            Object chemName = compoundName.getSelectedItem();
            chemicalCompound chem;
            chem = (chemicalCompound)((NamedKBObject)chemName).getObject();
            chemicalReactionKind rxn = Variable.chemicalReactionKind();
            api = (API)((KBObject)chem).getConnection();
            Query q = api.reactionKindCatalyst(rxn, chem);
            java.util.List l = new ArrayList();
            while (q.fetch())
                l.add(((KBObject)rxn).bind());
            ReactionFrame f = new ReactionFrame(l);
            getParent().add(f);
            f.setTitle((new StringBuffer()).append("Reactions: ").append(chemName).append(" as catalyst").toString());
            f.moveToFront();
            f.setVisible(true);
        }
        catch (Exception e)
        {
            (new ExceptionDialog(e)).setVisible(true);
        }
    }

    /**
     * Same flow as the catalyst handler, using reactionKindActivator.
     */
    void chemAsActivatingFactor_actionPerformed(ActionEvent event)
    {
        try
        {
            Object chemName = compoundName.getSelectedItem();
            chemicalCompound chem;
            chem = (chemicalCompound)((NamedKBObject)chemName).getObject();
            chemicalReactionKind rxn = Variable.chemicalReactionKind();
            api = (API)((KBObject)chem).getConnection();
            Query q = api.reactionKindActivator(rxn, chem);
            java.util.List l = new ArrayList();
            while (q.fetch())
                l.add(((KBObject)rxn).bind());
            ReactionFrame f = new ReactionFrame(l);
            getParent().add(f);
            f.setTitle((new StringBuffer()).append("Reactions: ").append(chemName).append(" as activating factor").toString());
            f.moveToFront();
            f.setVisible(true);
        }
        catch (Exception e)
        {
            (new ExceptionDialog(e)).setVisible(true);
        }
    }

    /**
     * Same flow as the catalyst handler, using reactionKindInhibitor.
     */
    void chemAsInhibitingFactor_actionPerformed(ActionEvent event)
    {
        try
        {
            Object chemName = compoundName.getSelectedItem();
            chemicalCompound chem;
            chem = (chemicalCompound)((NamedKBObject)chemName).getObject();
            chemicalReactionKind rxn = Variable.chemicalReactionKind();
            api = (API)((KBObject)chem).getConnection();
            Query q = api.reactionKindInhibitor(rxn, chem);
            java.util.List l = new ArrayList();
            while (q.fetch())
                l.add(((KBObject)rxn).bind());
            ReactionFrame f = new ReactionFrame(l);
            getParent().add(f);
            f.setTitle((new StringBuffer()).append("Reactions: ").append(chemName).append(" as inhibiting factor").toString());
            f.moveToFront();
            f.setVisible(true);
        }
        catch (Exception e)
        {
            (new ExceptionDialog(e)).setVisible(true);
        }
    }

    /**
     * Lists every reaction kind the compound takes part in by walking reactionKindParticipant_inv
     * instead of running a query.
     */
    void JMenuItem2_actionPerformed(ActionEvent event)
    {
        try
        {
            Object chemName = compoundName.getSelectedItem();
            chemicalCompound chem;
            chem = (chemicalCompound)((NamedKBObject)chemName).getObject();
            chemicalReactionKindEnum en = chem.reactionKindParticipant_inv();
            // The HashSet drops repeats, so a reaction reached twice appears once, and the copied
            // list has no defined order.
            Set l = new HashSet();
            while (((Query)en).more())
                l.add(en.next());

            // Unlike the role handlers, this passes the new frame to ReactionInfo.addInternalFrame
            // with this frame as the first argument and sets no title.
            ReactionInfo.addInternalFrame(this, new ReactionFrame(new ArrayList(l)));
        }
        catch (Exception e)
        {
            (new ExceptionDialog(e)).setVisible(true);
        }
    }

    /**
     * Loads a class by name and turns a ClassNotFoundException into a NoClassDefFoundError, so
     * callers need not declare a checked exception.
     */
    static Class class$(String x0)
    {
        try
        {
            return Class.forName(x0);
        }
        catch (ClassNotFoundException x1)
        {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }

    JMenuBar JMenuBar1 = new JMenuBar();
    JMenu JMenu1 = new JMenu();
    JMenu JMenu2 = new JMenu();
    JMenu JMenu4 = new JMenu();
    JMenuItem chemAsReactant = new JMenuItem();
    JMenuItem chemAsProduct = new JMenuItem();
    JMenuItem chemAsCatalyst = new JMenuItem();
    JMenuItem chemAsActivatingFactor = new JMenuItem();
    JMenuItem chemAsInhibitingFactor = new JMenuItem();
    JMenuItem JMenuItem2 = new JMenuItem();
    JMenu JMenu3 = new JMenu();
    JPanel JPanel1 = new JPanel();
    JLabel compoundNameLabel = new JLabel();
    JLabel casNumberLabel = new JLabel();
    JLabel sourceLabel = new JLabel();
    /**
     * Holds NamedKBObject wrappers; the selected one feeds the synonym and CAS refresh and every
     * reaction handler.
     */
    JComboBox compoundName = new JComboBox();
    JTextField source = new JTextField();
    JPanel JPanel2 = new JPanel();
    JLabel synonymsLabel = new JLabel();
    JScrollPane synonyms = new JScrollPane();
    JList synonymsList = new JList();
    /**
     * Cleared and refilled on each selection, so it only ever holds the current compound's
     * alternate names.
     */
    BasicListModel synonymsListModel = new BasicListModel();
    JTextField casNumber = new JTextField();
    JButton moleculeButton = new JButton();
    JButton measuredValuesButton = new JButton();
    JButton referenceButton = new JButton();
    /**
     * Shared connection: getAllCompounds uses it, and each role handler overwrites it with the
     * selected compound's connection.
     */
    API api = new API("@localhost");
    /**
     * Filled by getAllCompounds on first use and reused after that.
     */
    static Class class$eml$chemicalCompound; /* synthetic field */


    /**
     * Passes item events from the compound combo box to compoundName_itemStateChanged and ignores
     * events from any other source.
     */
    class SymItem
        implements ItemListener
    {

        public void itemStateChanged(ItemEvent event)
        {
            Object object = event.getSource();
            if (object == compoundName)
                compoundName_itemStateChanged(event);
        }
    }


    class SymListSelection
        implements ListSelectionListener
    {

        public void valueChanged(ListSelectionEvent event)
        {
        }
    }


    /**
     * Sends each menu item's action to its handler by comparing the event source by identity; any
     * other source does nothing.
     */
    class SymAction
        implements ActionListener
    {

        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            if (object == chemAsReactant)
                chemAsReactant_actionPerformed(event);
            else
            if (object == chemAsProduct)
                chemAsProduct_actionPerformed(event);
            else
            if (object == chemAsCatalyst)
                chemAsCatalyst_actionPerformed(event);
            else
            if (object == chemAsActivatingFactor)
                chemAsActivatingFactor_actionPerformed(event);
            else
            if (object == chemAsInhibitingFactor)
                chemAsInhibitingFactor_actionPerformed(event);
            else
            if (object == JMenuItem2)
                JMenuItem2_actionPerformed(event);
        }
    }

}
