/*
 * Builds a Swing internal frame that shows one peptide chosen from a combo box, with its alternate
 * names, organisms, protein families, amino acid counts and complex composition. The constructor
 * that takes peptides fills the combo box, and each selection change runs a chain of loaders that
 * query the knowledge base through the peptide's API and refill the widgets. Each loader re-reads
 * the current selection rather than taking it as an argument. Failures in the loaders are shown in
 * an ExceptionDialog rather than thrown. A View menu item opens the selected peptide in a separate
 * compound frame.
 */
package com.kb.elsa;

import com.kb.client.KBObject;
import com.kb.client.Query;
import com.symantec.itools.awt.GridBagConstraintsD;
import com.symantec.itools.javax.swing.borders.TitledBorder;

import eml.api.Variable;
import eml.biomonomerResidueKind;
import eml.chemicalCompound;
import eml.enum_.organismKindEnum;
import eml.enum_.stringEnum;
import eml.integerNumber;
import eml.organismKind;
import eml.peptideKind;
import eml.posInt;
import eml.proteinComplex;
import eml.proteinKind;
import eml.string;
import eml.top;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;

public class ProteinPeptideFrame extends javax.swing.JInternalFrame
{
	public ProteinPeptideFrame()
	{
		setTitle("");
		setResizable(false);
		setMaximizable(false);
		setJMenuBar(JMenuBar1);
		setClosable(false);
		setIconifiable(false);
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		setSize(531,322);
		JPanel1.setLayout(new java.awt.GridBagLayout());
		getContentPane().add(JPanel1);
		nameLabel.setText("Name");
		// Each label is added with grid width 1 and its field with width 0, which
		// GridBagConstraints reads as REMAINDER, so every label and field pair forms one row.
		JPanel1.add(nameLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
		JPanel1.add(name, new GridBagConstraintsD(-1, -1, 0, 1, 0.0D, 0.0D, 17, 0, new Insets(0, 0, 0, 0), 0, 0));
		JScrollPane1.setBorder(titledBorder1);
		JScrollPane1.setOpaque(true);
		JPanel1.add(JScrollPane1, new GridBagConstraintsD(-1, -1, 0, 1, 1.0D, 1.0D, 10, 1, new Insets(0, 0, 0, 0), 0, 0));
		JScrollPane1.getViewport().add(alternateNamesList);
		alternateNamesList.setBounds(0, 0, 521, 62);
		organismLabel1.setText("Organism");
		JPanel1.add(organismLabel1, new GridBagConstraintsD(-1, -1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
		JScrollPane3.setOpaque(true);
		JPanel1.add(JScrollPane3, new GridBagConstraintsD(-1, -1, 0, 1, 1.0D, 0.0D, 10, 1, new Insets(0, 0, 0, 0), 0, 0));
		organismList.setModel(organismListModel);
		JScrollPane3.getViewport().add(organismList);
		organismList.setBounds(0, 0, 395, 19);
		proteinFamilyLabel.setText("Protein Family");
		JPanel1.add(proteinFamilyLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
		JScrollPane2.setOpaque(true);
		JPanel1.add(JScrollPane2, new GridBagConstraintsD(-1, -1, 0, 1, 1.0D, 0.0D, 10, 1, new Insets(0, 0, 0, 0), 0, 0));
		proteinList.setModel(proteinFamilyModel);
		JScrollPane2.getViewport().add(proteinList);
		proteinList.setBounds(0, 0, 395, 19);
		numberOfAminoAcidsLabel.setText("Number of Amino Acids");
		JPanel1.add(numberOfAminoAcidsLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
		JPanel1.add(numberOfAminoAcids, new GridBagConstraintsD(-1, -1, 0, 1, 0.0D, 0.0D, 17, 0, new Insets(0, 0, 0, 0), 50, 0));
		distributionOfAminoAcids.setBorder(distributionBorder);
		distributionOfAminoAcids.setOpaque(true);
		JPanel1.add(distributionOfAminoAcids, new GridBagConstraintsD(-1, -1, 0, 1, 1.0D, 1.0D, 10, 1, new Insets(0, 0, 0, 0), 0, 0));
		aminoAcidDistribution.setModel(aminoAcidDistributionTableModel1);
		aminoAcidDistribution.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
		distributionOfAminoAcids.getViewport().add(aminoAcidDistribution);
		aminoAcidDistribution.setBounds(0, 0, 521, 0);
		compositionLabel.setText("Composition");
		JPanel1.add(compositionLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 0, 0), 0, 0));
		composition.setEditable(false);
		JPanel1.add(composition, new GridBagConstraintsD(-1, -1, 0, 1, 0.0D, 0.0D, 10, 1, new Insets(0, 0, 0, 0), 0, 0));
		JMenu6.setText("View");
		JMenuBar1.add(JMenu6);
		JMenuItem1.setToolTipText("Bring up a Compound screen for this peptide");
		JMenuItem1.setText("as Compound");
		// Key code 67 is the letter C, matching "as Compound".
		JMenuItem1.setMnemonic(67);
		JMenu6.add(JMenuItem1);
		JMenu1.setEnabled(false);
		JMenu1.setText("Organism");
		JMenu1.setActionCommand("Organism");
		JMenuBar1.add(JMenu1);
		JMenu2.setEnabled(false);
		JMenu2.setText("Gene");
		JMenu2.setActionCommand("Gene");
		JMenuBar1.add(JMenu2);
		JMenu3.setEnabled(false);
		JMenu3.setText("RNA");
		JMenu3.setActionCommand("RNA");
		JMenuBar1.add(JMenu3);
		JMenu4.setEnabled(false);
		JMenu4.setText("Function");
		JMenu4.setActionCommand("Function");
		JMenuBar1.add(JMenu4);
		JMenu5.setEnabled(false);
		JMenu5.setText("Help");
		JMenu5.setActionCommand("Help");
		JMenuBar1.add(JMenu5);
		JMenu6.setActionCommand("View");
		JMenuItem1.setActionCommand("as Compound");
		JPanel2.setLayout(new java.awt.FlowLayout(1, 5, 5));
		getContentPane().add(JPanel2);
		referencesButton.setText("References");
		referencesButton.setActionCommand("References");
		referencesButton.setEnabled(false);
		JPanel2.add(referencesButton);
		sequenceButton.setText("Sequence");
		sequenceButton.setActionCommand("Sequence");
		sequenceButton.setEnabled(false);
		JPanel2.add(sequenceButton);
		orthologsButton.setText("Orthologs/Paralogs");
		orthologsButton.setActionCommand("Orthologs/Paralogs");
		orthologsButton.setEnabled(false);
		JPanel2.add(orthologsButton);
		distributionBorder.setTitle("Distribution");
		titledBorder1.setTitle("Alternate Names and Abbreviations");
		setIconifiable(true);
		setClosable(true);
		setResizable(true);
		setMaximizable(true);
		setTitle("Protein Peptide");
		// The listeners are registered last, so building the widgets above fires no selection
		// handlers.
		SymItem lSymItem = new SymItem();
		name.addItemListener(lSymItem);
		
		SymAction lSymAction = new SymAction();
		JMenuItem1.addActionListener(lSymAction);
	}
	
	/**
	 * Wraps each peptide with its display name and sorts the wrappers, so the combo box lists them
	 * in the order NamedKBObject defines.
	 */
	public ProteinPeptideFrame(peptideKind[] kbos)
	{
		this();
		
		NamedKBObject[] array = new NamedKBObject[kbos.length];
		for (int i=0; i<kbos.length; i++)
		{
			String name = getChemName(kbos[i]);
			array[i] = new NamedKBObject(kbos[i], name);
		}
		Arrays.sort(array);
		
		for (int i=0; i<array.length; i++)
		{
			// Adding the first item to the empty combo box selects it, which fires the item
			// listener registered in this(), so the first peptide's details load here.
			name.addItem(array[i]);
		}
	}

	public ProteinPeptideFrame(String sTitle)
	{
		this();
		setTitle(sTitle);
	}

	public void setVisible(boolean b)
	{
		if (b)
		{
			// Each time the frame is shown it is moved back to (50, 50).
			setLocation(50, 50);
		}
		super.setVisible(b);
	}

	static public void main(String args[])
	{
		// Opens an empty frame with no parent, for trying the layout on its own.
		ReactionInfo.addInternalFrame(null, new ProteinPeptideFrame());
	}

	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		// The size is read before super.addNotify() because the insets used below are only known
		// once the peer exists.
		super.addNotify();

		// The flag keeps the growth to one time, so removing and re-adding the frame does not
		// enlarge it again.
		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets and menu bar
		Insets insets = getInsets();
		javax.swing.JMenuBar menuBar = getRootPane().getJMenuBar();
		int menuBarHeight = 0;
		if (menuBar != null)
			menuBarHeight = menuBar.getPreferredSize().height;
		// Add the height of every component that is not the root pane
		int offset = 0;
		java.awt.Component[] comp = getComponents();
		for (int i = 0; i < comp.length; i++)
		{
			if (!(comp[i] instanceof javax.swing.JRootPane))
				offset += comp[i].getPreferredSize().height;
		}
		// Grows the designed size by the borders, the menu bar and the other components. For
		// example, 531x322 with 4-pixel insets on each side and a 20-pixel menu bar becomes
		// 539x350 plus the offset.
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height + menuBarHeight + offset);
	}

	boolean frameSizeAdjusted = false;

	javax.swing.JPanel JPanel1 = new javax.swing.JPanel();

	javax.swing.JLabel nameLabel = new javax.swing.JLabel();

	/**
	 * Holds NamedKBObject entries, and every handler casts the selected item to that type.
	 */
	javax.swing.JComboBox name = new javax.swing.JComboBox();

	javax.swing.JScrollPane JScrollPane1 = new javax.swing.JScrollPane();

	javax.swing.JList alternateNamesList = new javax.swing.JList();

	javax.swing.JLabel organismLabel1 = new javax.swing.JLabel();

	javax.swing.JScrollPane JScrollPane3 = new javax.swing.JScrollPane();

	javax.swing.JList organismList = new javax.swing.JList();

	javax.swing.JLabel proteinFamilyLabel = new javax.swing.JLabel();

	javax.swing.JScrollPane JScrollPane2 = new javax.swing.JScrollPane();

	javax.swing.JList proteinList = new javax.swing.JList();

	javax.swing.JLabel numberOfAminoAcidsLabel = new javax.swing.JLabel();

	javax.swing.JTextField numberOfAminoAcids = new javax.swing.JTextField();

	javax.swing.JScrollPane distributionOfAminoAcids = new javax.swing.JScrollPane();

	javax.swing.JTable aminoAcidDistribution = new javax.swing.JTable();

	javax.swing.JLabel compositionLabel = new javax.swing.JLabel();

	javax.swing.JTextField composition = new javax.swing.JTextField();

	javax.swing.JMenuBar JMenuBar1 = new javax.swing.JMenuBar();

	javax.swing.JMenu JMenu6 = new javax.swing.JMenu();

	javax.swing.JMenuItem JMenuItem1 = new javax.swing.JMenuItem();

	javax.swing.JMenu JMenu1 = new javax.swing.JMenu();

	javax.swing.JMenu JMenu2 = new javax.swing.JMenu();

	javax.swing.JMenu JMenu3 = new javax.swing.JMenu();

	javax.swing.JMenu JMenu4 = new javax.swing.JMenu();

	javax.swing.JMenu JMenu5 = new javax.swing.JMenu();

	javax.swing.JPanel JPanel2 = new javax.swing.JPanel();

	javax.swing.JButton referencesButton = new javax.swing.JButton();

	javax.swing.JButton sequenceButton = new javax.swing.JButton();

	javax.swing.JButton orthologsButton = new javax.swing.JButton();

	/**
	 * Rows are arrays of residue label, count and fraction, filled by the amino acid loader.
	 */
	AminoAcidDistributionTableModel aminoAcidDistributionTableModel1 = new AminoAcidDistributionTableModel();

	TitledBorder distributionBorder = new TitledBorder();

	TitledBorder titledBorder1 = new TitledBorder();

	BasicListModel organismListModel = new BasicListModel();

	class SymItem implements java.awt.event.ItemListener
	{
		/**
		 * Only events from the name combo box are forwarded.
		 */
		public void itemStateChanged(java.awt.event.ItemEvent event)
		{
			Object object = event.getSource();
			if (object == name)
				name_itemStateChanged(event);
		}
	}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == JMenuItem1)
				JMenuItem1_actionPerformed(event);
		}
	}

	BasicListModel proteinFamilyModel = new BasicListModel();

	/**
	 * Fills the alternate names list directly, then runs the four loaders. Each loader catches its
	 * own exceptions, so one failing does not stop the others.
	 */
	void name_itemStateChanged(java.awt.event.ItemEvent event)
	{
		NamedKBObject nbo = (NamedKBObject)name.getSelectedItem();
		peptideKind p = (peptideKind)nbo.getObject();
		Object[] namesLiterals = ((chemicalCompound)p).chemicalName().getAll();
		alternateNamesList.setListData(namesLiterals);
		
		name_itemStateChanged_Interaction1(event);
		name_itemStateChanged_Interaction2(event);
		name_itemStateChanged_Interaction4(event);
		name_itemStateChanged_Interaction5(event);
	}

	void name_itemStateChanged_Interaction1(java.awt.event.ItemEvent event)
	{
		try
		{
			NamedKBObject nbo = (NamedKBObject)name.getSelectedItem();
			peptideKind p = (peptideKind)nbo.getObject();
			
			// The fetch tests whether the peptide is also a protein complex. If it is not, the
			// composition field is cleared and disabled.
			if (((top)p).getAPI().proteinComplex(p).fetch())
			{
				// The Class object is looked up once and cached in the static field for later
				// calls.
				proteinComplex c = (proteinComplex)((KBObject)p).cast(proteinComplexClass == null ? proteinComplexClass = classForName("eml.proteinComplex") : proteinComplexClass);
				
				posInt t1 = Variable.posInt();
				posInt t2 = Variable.posInt();
				// t1 and t2 are unbound variables that each fetch fills with the complex's
				// composition values.
				Query query = ((top)p).getAPI().proteinComplexComposition(c, t1, t2);
				String status = "unknown";
				while (query.fetch())
				{
					// Values 1 to 5 map to a name, and any other value leaves status unchanged.
					// Each fetched row overwrites the last one.
					switch (((integerNumber)t1).intValue())
					{
						case 1:
							status = "monomer";
							break;
						case 2:
							status = "dimer";
							break;
						case 3:
							status = "trimer";
							break;
						case 4:
							status = "tetramer";
							break;
						case 5:
							status = "pentamer";
							break;
					}
				}
				// The prefix comes from the values left in t1 and t2. For example, t1=2 and t2=1
				// gives "homodimer", t1=2 and t2=2 gives "heterodimer", and t1=1 and t2=1 stays
				// "monomer".
				if (((integerNumber)t2).intValue() > 1)
				{
					status = "hetero" + status;
				}
				else
				if (((integerNumber)t1).intValue() > 1)
				{
					status = "homo" + status;
				}

				composition.setText(status);
				composition.setEnabled(true);
			}
			else
			{
				composition.setText("");
				composition.setEnabled(false);
			}
		}
		catch (Exception e)
		{
			new ExceptionDialog(e).setVisible(true);
		}
	}

	void name_itemStateChanged_Interaction2(java.awt.event.ItemEvent event)
	{
		try
		{
			NamedKBObject nbo = (NamedKBObject)name.getSelectedItem();
			peptideKind p = (peptideKind)nbo.getObject();
			
			// Clearing first keeps rows from an earlier selection out of the table.
			aminoAcidDistributionTableModel1.setRowCount(0);
			// Go through the list of BioMonomerResidues, get the count of each:
			biomonomerResidueKind con = Variable.biomonomerResidueKind();
			posInt t = Variable.posInt();
			
			Query query = ((top)p).getAPI().biomonomerResidueCount(p, con, t);
			
			int sum = 0;
			List list = new ArrayList();
			while (query.fetch())
			{
				String name = getChemName(con);
				sum += ((integerNumber)t).intValue();
				// Rows are first collected with a null fraction, because the total is only known
				// after the last fetch.
				list.add(new Object[] {new NamedKBObject(((KBObject)p).bind(), name), new Integer(((integerNumber)t).intValue()), null});
			}
			
			// Display the totals and the calculated percentages:
			numberOfAminoAcids.setText(new Integer(sum).toString());
			for (int i=0; i<list.size(); i++)
			{
				Object[] row = (Object[]) list.get(i);
				// Fraction of the total. For example, counts 3 and 1 give a sum of 4, so the rows
				// get 0.75 and 0.25. When no rows were fetched this loop never runs and the total
				// shows 0.
				row[2] = new Float(((Number)row[1]).floatValue() / sum);
				aminoAcidDistributionTableModel1.addRow(row);
			}
		}
		catch (Exception e)
		{
			new ExceptionDialog(e).setVisible(true);
		}
	}

	/**
	 * Returns the first name found, in this order: the recommended chemical name, then any
	 * chemical name, then the generic name string. Each next() that finds nothing yields null,
	 * which moves the search to the next source.
	 */
	public static String getChemName(chemicalCompound p)
	{
		string name = p.recommendedChemName().next();
		if (name == null) name = p.chemicalName().next();
		if (name == null) name = ((top)p).nameString().next();
		return name.toString();
	}

	void name_itemStateChanged_Interaction4(java.awt.event.ItemEvent event)
	{
		try
		{
			NamedKBObject nbo = (NamedKBObject)name.getSelectedItem();
			peptideKind p = (peptideKind)nbo.getObject();
			
			// Cleared first so organisms from the previous selection do not remain.
			organismListModel.clear();
			
			organismKindEnum enum1 = p.chemicalOrganism();
			while (enum1.more())
			{
				organismKind o = enum1.next();
				// Each organism is shown under the first value of its name string.
				String name = ((top)o).nameString().next().toString();
				organismListModel.addElement(new NamedKBObject(o, name));
			}
		}
		catch (Exception e)
		{
			new ExceptionDialog(e).setVisible(true);
		}
	}

	void name_itemStateChanged_Interaction5(java.awt.event.ItemEvent event)
	{
		try
		{
			NamedKBObject nbo = (NamedKBObject)name.getSelectedItem();
			peptideKind p = (peptideKind)nbo.getObject();
			
			proteinFamilyModel.clear();
			// The fetch tests whether the peptide is also a protein kind. If it is not, the family
			// list stays empty after the clear above.
			if (((top)p).getAPI().proteinKind(p).fetch())
			{
				proteinKind c = (proteinKind)((KBObject)p).cast(proteinKindClass == null ? proteinKindClass = classForName("eml.proteinKind") : proteinKindClass);
				
				stringEnum enum1 = c.proteinFamily();
				while (enum1.more())
				{
					string s = enum1.next();
					proteinFamilyModel.addElement(s);
				}
			}
		}
		catch (Exception e)
		{
			new ExceptionDialog(e).setVisible(true);
		}
	}

	void JMenuItem1_actionPerformed(java.awt.event.ActionEvent event)
	{
		NamedKBObject nbo = (NamedKBObject)name.getSelectedItem();
		peptideKind p = (peptideKind)nbo.getObject();
		// Opens the selected peptide in a CompoundFrame, with this frame passed as the parent.
		ReactionInfo.addInternalFrame(this, new CompoundFrame(p));
	}

	/**
	 * Lazily filled cache for the cast in the composition loader.
	 */
	static Class proteinComplexClass;

	/**
	 * Lazily filled cache for the cast in the protein family loader.
	 */
	static Class proteinKindClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
	 * caching expressions can be used inline without a try block.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}	
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
