/*
 * Internal frame that shows details for an enzyme picked from a combo box of compound/reaction
 * pairs. The array constructor pairs each compound with its reaction, sorts the pairs by name and
 * loads them into the combo box. Each selection runs name_itemStateChanged_Interaction1, which
 * refills the alternate-name, reaction and classification models and builds the EC number with
 * getECNumber. The View menu item opens the selected compound in a ProteinPeptideFrame, and clicks
 * on the reaction list go to ReactionInfo.showReaction.
 */
package com.kb.elsa;

import com.symantec.itools.javax.swing.borders.TitledBorder;

import eml.chemicalCompound;
import eml.chemicalReactionKind;
import eml.ecSystemAttribute;
import eml.enum_.stringEnum;
import eml.peptideKind;
import eml.string;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class EnzymeFrame extends javax.swing.JInternalFrame
{
  /**
   * Set by the first addNotify, so a later addNotify, for example after the frame is removed and
   * added again, does not grow the size a second time.
   */
  boolean frameSizeAdjusted = false;
  public EnzymeFrame()
  {
	setTitle("Enzyme");
	setResizable(true);
	setMaximizable(true);
	setJMenuBar(JMenuBar1);
	setClosable(true);
	setIconifiable(true);
	getContentPane().setLayout(new java.awt.GridBagLayout());
	setSize(473,317);
	JPanel2.setLayout(new java.awt.GridBagLayout());
	getContentPane().add(JPanel2, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 0, 1, 1.0, 0.0, 10, 1, new java.awt.Insets(0, 0, 0, 0), 0, 0));

	nameLabel.setText("Name");
	JPanel2.add(nameLabel, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 10, 0, new java.awt.Insets(0, 0, 0, 0), 5, 0));

	JPanel2.add(name, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 0, 1, 1.0, 0.0, 10, 1, new java.awt.Insets(0, 0, 0, 0), 0, 0));

	ecNumberLabel.setText("EC Number");
	JPanel2.add(ecNumberLabel, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 10, 0, new java.awt.Insets(0, 0, 0, 0), 5, 0));

	JPanel2.add(ecNumber, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 0, 1, 1.0, 0.0, 17, 0, new java.awt.Insets(0, 0, 0, 0), 100, 0));

	JLabel1.setText("Classification");
	JPanel2.add(JLabel1, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 10, 0, new java.awt.Insets(0, 5, 0, 5), 0, 0));

	Classification.setModel(classificationModel);
	Classification.setBorder(etchedBorder1);
	Classification.setVisibleRowCount(4);
	JPanel2.add(Classification, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 0, 1, 1.0, 1.0, 10, 1, new java.awt.Insets(0, 0, 0, 0), 0, 0));

	JScrollPane1.setBorder(titledBorder1);
	JScrollPane1.setOpaque(true);
	getContentPane().add(JScrollPane1, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 0, 1, 1.0, 1.0, 10, 1, new java.awt.Insets(0, 0, 0, 0), 0, 0));

	namesList.setModel(altNamesModel);
	namesList.setVisibleRowCount(4);
	JScrollPane1.getViewport().add(namesList);
	namesList.setBounds(0,0,463,94);
	JScrollPane2.setBorder(titledBorder2);
	JScrollPane2.setOpaque(true);
	getContentPane().add(JScrollPane2, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 0, 1, 1.0, 1.0, 10, 1, new java.awt.Insets(0, 0, 0, 2), 0, 0));

	reactionsList.setModel(reactionsModel);
	reactionsList.setVisibleRowCount(4);
	reactionsList.setCellRenderer(reactionCellRenderer1);
	JScrollPane2.getViewport().add(reactionsList);
	reactionsList.setBounds(0,0,461,94);
	titledBorder2.setTitle("In reactions");
	titledBorder1.setTitle("Other names/abbreviations");
	reactionCellRenderer1.setText("reactionCellRenderer");
	getContentPane().add(reactionCellRenderer1, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 0, 0, 0.0, 0.0, 10, 0, new java.awt.Insets(0, 0, 0, 0), 0, 0));

	JMenu1.setText("View");
	JMenuBar1.add(JMenu1);
	JMenuItem1.setText("as Protein Peptide");
	JMenu1.add(JMenuItem1);

	//{{REGISTER_LISTENERS
	SymItem lSymItem = new SymItem();
	name.addItemListener(lSymItem);
	SymMouse aSymMouse = new SymMouse(this);
	reactionsList.addMouseListener(aSymMouse);
	SymAction lSymAction = new SymAction();
	JMenuItem1.addActionListener(lSymAction);
	//}}
  }


  /**
   * c[i] is paired with r[i], so r needs at least as many entries as c or the loop throws
   * ArrayIndexOutOfBoundsException; extra entries in r are ignored. Collections.sort needs
   * NamedKBObject to be Comparable. The first item added to the empty combo box becomes the
   * selection, which fires the listener that this() registered and fills the detail lists right
   * away.
   */
  public EnzymeFrame(chemicalCompound[] c,
					 chemicalReactionKind[] r)
  {
	this();
	List l = new ArrayList();
	for ( int i = 0; i < c.length; i++ )
	  {
		l.add(new NamedKBObject(new Object[] {c[i],r[i]}, ProteinPeptideFrame.getChemName(c[i])));
	  }
	Collections.sort(l);
	for ( int i = 0; i < l.size(); i++ )
	  name.addItem(l.get(i));
  }


  public EnzymeFrame(String sTitle)
  {
	this();
	setTitle(sTitle);
  }


  /**
   * Whenever the frame is shown it moves back to (50, 50), whatever position it had before.
   */
  public void setVisible(boolean b)
  {
	if (b)
	  setLocation(50, 50);
	super.setVisible(b);
  }


  public static void main(String args[])
  {
	ReactionInfo.addInternalFrame(null, new EnzymeFrame());
  }


  public void addNotify()
  {
	// Record the size of the window prior to
	// calling parents addNotify.
	Dimension size = getSize();

	super.addNotify();

	if ( frameSizeAdjusted )
	  return;
	frameSizeAdjusted = true;

	// Adjust size of frame according to the insets and menu bar
	Insets insets = getInsets();
	javax.swing.JMenuBar menuBar = getRootPane().getJMenuBar();
	int menuBarHeight = 0;
	if ( menuBar != null )
	  menuBarHeight = menuBar.getPreferredSize().height;
	int offset = 0;
	// Every direct child except the root pane adds its preferred height on top of the insets and
	// menu bar.
	Component[] comp = getComponents();
	for ( int i = 0; i < comp.length; i++ )
	  if ( !(comp[i] instanceof JRootPane ) )
		offset += comp[i].getPreferredSize().height;
	// With a 473x317 size, 2-pixel insets on every side, a 20-pixel menu bar and no child but the
	// root pane, the frame becomes 477x341.
	setSize(insets.left + insets.right + size.width,
			insets.top + insets.bottom + size.height + menuBarHeight + offset );
  }

  //{{DECLARE_CONTROLS
  JPanel JPanel2 = new JPanel();
  JLabel nameLabel = new JLabel();
  JComboBox name = new JComboBox();
  JLabel ecNumberLabel = new JLabel();
  JTextField ecNumber = new JTextField();
  JLabel JLabel1 = new JLabel();
  JList Classification = new JList();
  JScrollPane JScrollPane1 = new JScrollPane();
  JList namesList = new JList();
  JScrollPane JScrollPane2 = new JScrollPane();
  JList reactionsList = new JList();
  TitledBorder titledBorder2 = new TitledBorder();
  TitledBorder titledBorder1 = new TitledBorder();
  com.kb.elsa.BasicListModel altNamesModel = new com.kb.elsa.BasicListModel();
  com.kb.elsa.ReactionCellRenderer reactionCellRenderer1 = new com.kb.elsa.ReactionCellRenderer();
  BasicListModel reactionsModel = new BasicListModel();
  BasicListModel classificationModel = new BasicListModel();
  com.symantec.itools.javax.swing.borders.EtchedBorder etchedBorder1 = new com.symantec.itools.javax.swing.borders.EtchedBorder();
  javax.swing.JMenuBar JMenuBar1 = new javax.swing.JMenuBar();
  javax.swing.JMenu JMenu1 = new javax.swing.JMenu();
  javax.swing.JMenuItem JMenuItem1 = new javax.swing.JMenuItem();

  //}}

  public static String[] level = {"Class", "Subclass", "Sub-subclass"};


  class SymAction implements java.awt.event.ActionListener
  {
	public void actionPerformed(java.awt.event.ActionEvent event)
	{
	  Object object = event.getSource();
	  if (object == JMenuItem1)
		JMenuItem1_actionPerformed(event);
	}
  }

  /**
   * Static listener that holds an explicit frame reference rather than the implicit outer
   * instance; only clicks on reactionsList are forwarded.
   */
  static class SymMouse extends java.awt.event.MouseAdapter
  {
    private final EnzymeFrame frame;
	SymMouse(EnzymeFrame frame) {
	    this.frame = frame;
	}
	  
	public void mouseClicked(java.awt.event.MouseEvent event)
	{
	  Object object = event.getSource();
	  if (object == frame.reactionsList)
		frame.reactionsList_mouseClicked(event);
	}
  }

  class SymItem implements java.awt.event.ItemListener
  {
	public void itemStateChanged(java.awt.event.ItemEvent event)
	{
	  Object object = event.getSource();
	  if (object == name)
		name_itemStateChanged(event);
	}
  }

  void name_itemStateChanged(java.awt.event.ItemEvent event)
  {
	name_itemStateChanged_Interaction1(event);
  }


  /**
   * JComboBox fires one ItemEvent for the deselected item and one for the newly selected item, so
   * this runs twice per change, and both runs rebuild from getSelectedItem. Any Exception goes to
   * an ExceptionDialog; because the models are cleared first, a failure partway leaves the lists
   * partly filled.
   */
  void name_itemStateChanged_Interaction1(java.awt.event.ItemEvent event)
  {
	try {
	  altNamesModel.removeAllElements();
	  reactionsModel.removeAllElements();


	  // Each item wraps a two-element Object array built by the array constructor, with the
	  // compound at index 0 and the reaction at index 1.
	  NamedKBObject n = (NamedKBObject)name.getSelectedItem();
	  chemicalCompound c = (chemicalCompound)((Object[])n.getObject())[0];
	  chemicalReactionKind r = (chemicalReactionKind)((Object[])n.getObject())[1];


	  // init alt names list
	  stringEnum names = c.alternateChemName();
	  while ( names.more() )
		altNamesModel.addElement( names.next().toString() );


	  // init reactions list
	  chemicalReactionKind[] otherRxns = c.reactionKindCatalyst_inv().getAll();
	  // This list comes from the compound's reactionKindCatalyst_inv relation, so it can differ
	  // from the paired reaction r, which is used only for the EC number.
	  for ( int i = 0; i < otherRxns.length; i++ )
	  {
		reactionsModel.addElement( otherRxns[i] );
	  }
	  // init EC Number
	  String[] desc = new String[4];
	  // getECNumber fills desc from index 3 downward, starting at the most specific level.
	  ecNumber.setText(getECNumber(r, desc));
	  classificationModel.removeAllElements();
	  // Four slots match the length of desc, so set(i, ...) can address each index; a slot whose
	  // desc entry is null stays unset.
	  classificationModel.setSize(4);
	  for ( int i = 0; i < desc.length; i++ )
		// TODO change to print out null ?
		if ( desc[i] != null )
		  classificationModel.set(i, (i>=level.length||level[i]==null?"":level[i]+": ")+desc[i]);
	} catch (Exception e) {
		new ExceptionDialog(e).setVisible(true);
	}
  }


  public static String getECNumber(chemicalReactionKind r, String[] desc)
  {
	Object o;
	String text = "";
	int n = 3;

	for ( o = r.ecClassification().next(); 
		  o != null; 
		  o = ((ecSystemAttribute)o).ecSuperClass1().next() )
	{
	  if ( text.length() > 0 )
		text = "." + text;
	  text = ((ecSystemAttribute)o).ecSystemAttributeSerialNumber().next().toString() + text;

	  if ( desc != null )
		{
		  string attr = ((ecSystemAttribute)o).ecSystemAttributeName().next();
		  if ( attr != null )
			desc[n] = attr.toString();
		  n--;   // TODO dangerous?
		}
	}
	return text;
  }


  void reactionsList_mouseClicked(java.awt.event.MouseEvent event)
  {
	ReactionInfo.showReaction(event);
  }


  /**
   * Expects a selected item. The compound is cast to peptideKind through KBObject.cast, using the
   * eml.peptideKind Class loaded once and cached. The result goes to a new ProteinPeptideFrame,
   * and this frame is passed to ReactionInfo.addInternalFrame.
   */
  void JMenuItem1_actionPerformed(java.awt.event.ActionEvent event)
  {
	NamedKBObject n = (NamedKBObject)name.getSelectedItem();
	chemicalCompound c = (chemicalCompound)((Object[])n.getObject())[0];
	chemicalReactionKind r = (chemicalReactionKind)((Object[])n.getObject())[1];
	ReactionInfo.addInternalFrame(this, 
								  new ProteinPeptideFrame( 
														  new peptideKind[] 
															  {(peptideKind)((com.kb.client.KBObject)c).cast(((peptideKindClass==null)?(peptideKindClass=classForName("eml.peptideKind")):peptideKindClass) )} ));
  }

  /**
   * Null until the first View menu action loads it.
   */
  static Class peptideKindClass;

   /**
    * Wraps the checked ClassNotFoundException in NoClassDefFoundError so the lookup can sit inline
    * in an expression.
    */
   static Class classForName(String className) 
   {
	    try {
		      return Class.forName(className);
			} catch( ClassNotFoundException cnf ) {
				  throw new NoClassDefFoundError(cnf.getMessage());
			}
   }

}
