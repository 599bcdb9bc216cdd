/*
 * A panel that fills its name, EC number and catalyst table each time a reaction is selected in
 * the equation combo box, querying that reaction's connection for its catalysts. Each catalyst row
 * holds the compound and reaction as a pair in a NamedKBObject in column 1, which the double-click
 * handler unpacks to open an EnzymeFrame. addInternalFrame places any internal frame on the
 * desktop pane enclosing a component, or on a new window with its own Desktop when there is none.
 * showReaction uses it to open a ReactionFrame from a list double-click.
 */
package com.kb.elsa;

import com.kb.client.KBException;
import com.kb.client.KBObject;
import com.kb.client.Query;
import com.symantec.itools.awt.GridBagConstraintsD;
import com.symantec.itools.javax.swing.borders.TitledBorder;

import eml.api.API;
import eml.api.Variable;
import eml.chemicalCompound;
import eml.chemicalReactionKind;
import eml.string;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Shows a reaction chosen by its equation: its name, its EC number and
 * its catalysts; a double-click on a catalyst opens it as an enzyme.
 */
public class ReactionInfo extends JPanel
{
	public ReactionInfo()
	{
		//{{INIT_CONTROLS
		setLayout(new GridBagLayout());
		equationLabel.setText("Stochiometric Equation");
		add(equationLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 10, 0, new Insets(5, 5, 0, 0), 0, 0));
		add(stochiometricEquation, new GridBagConstraintsD(-1, -1, 0, 1, 1.0, 0.0, 17, 2, new Insets(5, 5, 0, 5), 0, 0));
		nameLabel.setText("Name");
		add(nameLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 10, 0, new Insets(5, 5, 0, 0), 0, 0));
		name.setEditable(false);
		add(name, new GridBagConstraintsD(-1, -1, 0, 1, 1.0, 0.0, 17, 2, new Insets(5, 5, 0, 5), 0, 0));
		ecNumberLabel.setText("EC Number");
		add(ecNumberLabel, new GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 10, 0, new Insets(5, 5, 0, 0), 0, 0));
		ecNumber.setEditable(false);
		add(ecNumber, new GridBagConstraintsD(-1, -1, 0, 1, 1.0, 0.0, 17, 0, new Insets(5, 5, 0, 5), 100, 0));
		catalysts.setBorder(catalystsBorder);
		add(catalysts, new GridBagConstraintsD(-1, -1, 0, 0, 1.0, 1.0, 10, 1, new Insets(5, 0, 0, 0), 0, 0));
		catalystTable.setModel(enzymeTableModel1);
		catalystTable.setToolTipText("Double-click to see the enzyme");
		catalysts.getViewport().add(catalystTable);
		catalystsBorder.setTitle("Catalysts");
		//}}

		//{{REGISTER_LISTENERS
		SymItem lSymItem = new SymItem();
		stochiometricEquation.addItemListener(lSymItem);
		SymMouse aSymMouse = new SymMouse();
		catalystTable.addMouseListener(aSymMouse);
		//}}
	}

	//{{DECLARE_CONTROLS
	JLabel equationLabel = new JLabel();
	JComboBox stochiometricEquation = new JComboBox();
	JLabel nameLabel = new JLabel();
	JTextField name = new JTextField();
	JLabel ecNumberLabel = new JLabel();
	JTextField ecNumber = new JTextField();
	JScrollPane catalysts = new JScrollPane();
	JTable catalystTable = new JTable();
	EnzymeTableModel enzymeTableModel1 = new EnzymeTableModel();
	TitledBorder catalystsBorder = new TitledBorder();
	//}}

	class SymItem implements java.awt.event.ItemListener
	{
		public void itemStateChanged(ItemEvent event)
		{
			Object object = event.getSource();
			// An item change fires DESELECTED for the old item and SELECTED for the new one.
			// Filtering to SELECTED runs the lookup once per change.
			if (object == stochiometricEquation && event.getStateChange() == ItemEvent.SELECTED)
				stochiometricEquation_itemStateChanged(event);
		}
	}

	class SymMouse extends java.awt.event.MouseAdapter
	{
		public void mouseClicked(MouseEvent event)
		{
			Object object = event.getSource();
			if (object == catalystTable)
				catalystTable_mouseClicked(event);
		}
	}

	void stochiometricEquation_itemStateChanged(ItemEvent event)
	{
		try
		{
			// Combo items must be NamedKBObjects wrapping a chemicalReactionKind. Any other item
			// throws a ClassCastException, which the catch below shows in a dialog.
			chemicalReactionKind r = (chemicalReactionKind)((NamedKBObject)event.getItem()).getObject();
			string s = r.reactionName().next();
			name.setText(s == null ? "" : s.toString());
			// The same EC string fills the field and column 0 of every catalyst row.
			String ec = EnzymeFrame.getECNumber(r, null);
			ecNumber.setText(ec);

			// Old rows are cleared before the query, so catalysts of the previously selected
			// reaction do not remain.
			enzymeTableModel1.setRowCount(0);
			API api = (API)((KBObject)r).getConnection();
			chemicalCompound c = Variable.chemicalCompound();
			Query q = api.reactionKindCatalyst(r, c);
			// Each fetch advances the query over the catalysts of r that are found through the
			// variable c.
			while (q.fetch())
			{
				NamedKBObject o = new NamedKBObject(new Object[] {((KBObject)c).bind(), r},
													ProteinPeptideFrame.getChemName(c));
				// Row shape: column 0 is the EC number and column 1 is the named pair [compound,
				// reaction]. catalystTable_mouseClicked relies on this shape.
				enzymeTableModel1.addRow(new Object[] {ec, o});
			}
		}
		catch (Exception e)
		{
			// A failure partway leaves the earlier steps done. For example, the name and EC number
			// can already be updated while the table is empty or only partly filled.
			new ExceptionDialog(e).setVisible(true);
		}
	}

	void catalystTable_mouseClicked(MouseEvent event)
	{
		// Only double clicks open an enzyme; single clicks are left to select rows.
		if (event.getClickCount() != 2)
			return;
		int row = catalystTable.rowAtPoint(event.getPoint());
		// rowAtPoint returns -1 for a click below the last row.
		if (row < 0)
			return;
		// Index 0 is the compound and index 1 is the reaction, matching the array built when the
		// row was added.
		Object[] o = (Object[])((NamedKBObject)enzymeTableModel1.getValueAt(row, 1)).getObject();
		addInternalFrame(this, new EnzymeFrame(new chemicalCompound[] {(chemicalCompound)o[0]},
											   new chemicalReactionKind[] {(chemicalReactionKind)o[1]}));
	}

	/** Opens a frame on the desktop of origin; without one, on a window of its own */
	static void addInternalFrame(Component origin, JInternalFrame f)
	{
		// Searches the ancestors of origin for the nearest desktop pane.
		JDesktopPane desktop = (JDesktopPane)SwingUtilities.getAncestorOfClass(JDesktopPane.class, origin);
		JFrame window = null;
		if (desktop == null)
		{
			window = new JFrame(f.getTitle());
			// This fallback window uses EXIT_ON_CLOSE, so closing it ends the whole application.
			window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			desktop = new Desktop();
			window.getContentPane().add(desktop);
			window.setVisible(true);
		}
		desktop.add(f);
		f.moveToFront();
		f.setVisible(true);
		// The window is sized after the frame is added: 100 pixels wider and 130 taller than the
		// frame, so a 420x230 frame gives a 520x360 window.
		if (window != null)
			window.setSize(f.getWidth() + 100, f.getHeight() + 130);
	}

	/** Opens the reaction of a list on a double-click */
	static void showReaction(MouseEvent event)
	{
		if (event.getClickCount() != 2)
			return;
		JList source = (JList)event.getSource();
		int index = source.locationToIndex(event.getPoint());
		// locationToIndex returns -1 only when the list is empty. A point past the last item gives
		// the nearest index.
		if (index < 0)
			return;
		Object o = source.getModel().getElementAt(index);
		// Unwraps NamedKBObject items so ReactionFrame gets the underlying object. Other items are
		// passed as they are.
		if (o instanceof NamedKBObject)
			o = ((NamedKBObject)o).getObject();
		List l = new ArrayList();
		l.add(o);
		try
		{
			addInternalFrame(source, new ReactionFrame(l));
		}
		catch (KBException e)
		{
			// A KBException from building the ReactionFrame is shown in a dialog, and no frame is
			// opened.
			new ExceptionDialog(e).setVisible(true);
		}
	}
}
