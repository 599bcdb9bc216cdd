/*
 * Panel that shows statistics for one genome fragment chosen from a combo box. setFragments loads
 * the combo box with fragments sorted by display name. Each selection change calls setup, which
 * asks the fragment's API for its residue total, the counts of the four bases, the GC fraction and
 * whether it is DNA or RNA, then writes these into text fields. The four base residue kinds are
 * looked up on the first setup call and kept in fields for later calls.
 */
package com.kb.elsa;

import eml.api.API;
import eml.api.Variable;
import eml.biomonomerResidueKind;
import eml.biopolymerPartKind;
import eml.genomeFrag;
import eml.integerNumber;
import eml.nonNegInt;
import eml.posInt;
import eml.string;
import eml.top;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class GenomeFragment extends javax.swing.JPanel
{

  public GenomeFragment()
  {
	setLayout(new java.awt.GridBagLayout());
	setSize(372,190);
	JLabel12.setText("Fragment name");
	add(JLabel12, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 10, 0, new java.awt.Insets(0, 0, 0, 0), 0, 0));

	add(fragment, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 0, 1, 1.0, 1.0, 17, 0, new java.awt.Insets(0, 0, 0, 0), 0, 0));

	JLabel7.setText("Region");
	add(JLabel7, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 15, 0, new java.awt.Insets(0, 0, 0, 0), 0, 0));

	region.setLayout(new java.awt.GridLayout(2,1,0,0));
	add(region, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 0, 1, 1.0, 0.0, 16, 0, new java.awt.Insets(0, 5, 0, 0), 100, 0));

	JLabel5.setHorizontalAlignment(SwingConstants.CENTER);
	JLabel5.setText("Start");
	region.add(JLabel5);
	JLabel6.setHorizontalAlignment(SwingConstants.CENTER);
	JLabel6.setText("End");
	region.add(JLabel6);
	region.add(start);
	region.add(end);
	JLabel9.setText("Nucleotide Number");
	add(JLabel9, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 10, 0, new java.awt.Insets(0, 5, 0, 0), 0, 0));

	add(nucleotideNumber, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 0, 1, 1.0, 1.0, 17, 0, new java.awt.Insets(0, 5, 0, 0), 100, 0));

	JLabel8.setText("Base Content");
	add(JLabel8, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 15, 0, new java.awt.Insets(0, 0, 0, 0), 0, 0));

	baseContent.setLayout(new java.awt.GridLayout(2,1,0,0));
	add(baseContent, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 0, 1, 1.0, 0.0, 16, 2, new java.awt.Insets(0, 5, 0, 0), 184, 0));

	JLabel1.setHorizontalAlignment(SwingConstants.CENTER);
	JLabel1.setText("A");
	baseContent.add(JLabel1);
	JLabel2.setHorizontalAlignment(SwingConstants.CENTER);
	JLabel2.setText("C");
	baseContent.add(JLabel2);
	JLabel3.setHorizontalAlignment(SwingConstants.CENTER);
	JLabel3.setText("G");
	baseContent.add(JLabel3);
	JLabel4.setHorizontalAlignment(SwingConstants.CENTER);
	JLabel4.setText("T");
	baseContent.add(JLabel4);
	baseContent.add(aContent);
	baseContent.add(cContent);
	baseContent.add(gContent);
	baseContent.add(tContent);
	JLabel10.setText("GC content");
	add(JLabel10, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 10, 0, new java.awt.Insets(0, 0, 0, 0), 0, 0));

	add(gcContent, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 0, 1, 0.0, 1.0, 17, 0, new java.awt.Insets(0, 5, 0, 0), 100, 0));

	JLabel11.setText("Type");
	add(JLabel11, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 1, 1, 0.0, 0.0, 10, 0, new java.awt.Insets(0, 0, 0, 0), 0, 0));

	add(type, new com.symantec.itools.awt.GridBagConstraintsD(-1, -1, 1, 1, 1.0, 1.0, 17, 0, new java.awt.Insets(0, 5, 0, 0), 100, 0));

	//{{REGISTER_LISTENERS
	SymItem lSymItem = new SymItem();
	fragment.addItemListener(lSymItem);
	//}}
  }


  /**
   * Adds to whatever the combo box already holds without clearing it. A fragment is labelled by
   * its first nameString, or by toString when it has none. If the combo box starts empty, the
   * first item added becomes the selection, which fires the item listener so setup runs.
   */
  public void setFragments(genomeFrag[] frags)
  {
	List l = new ArrayList();
	for ( int i = 0; i < frags.length; i++ )
	  {
		String n = frags[i].toString();
		string name = ((top)frags[i]).nameString().next();
		if ( name != null )
		  n = name.toString();
		NamedKBObject o = new NamedKBObject(frags[i], n);
		l.add(o);

	  }
	Collections.sort(l);
	for ( int i = 0; i < l.size(); i++ )
	  fragment.addItem(l.get(i));
  }


  /**
   * Whenever the panel is shown it moves back to (50, 50).
   */
  public void setVisible(boolean b)
  {
	if (b)
	  setLocation(50, 50);
	super.setVisible(b);
  }


  /**
   * Standalone entry point that hands a new GenomeFragmentFrame to ReactionInfo.addInternalFrame.
   */
  public static void main(String args[])
  {
	ReactionInfo.addInternalFrame(null, new GenomeFragmentFrame());
  }


  /**
   * One-time size adjustment guarded by frameSizeAdjusted. The width grows by the left and right
   * insets; the height grows by the top and bottom insets, the menu bar height and the preferred
   * height of each child that is not a JRootPane.
   */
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
	Component[] comp = getComponents();
	for ( int i = 0; i < comp.length; i++ )
	  if ( !(comp[i] instanceof JRootPane ) )
		offset += comp[i].getPreferredSize().height;
	setSize(insets.left + insets.right + size.width,
			insets.top + insets.bottom + size.height + menuBarHeight + offset );
  }

  /**
   * Set by the first addNotify so the size is adjusted only once.
   */
  boolean frameSizeAdjusted = false;
  //{{DECLARE_CONTROLS
  JLabel JLabel12 = new JLabel();
  JComboBox fragment = new JComboBox();
  JLabel JLabel7 = new JLabel();
  JPanel region = new JPanel();
  JLabel JLabel5 = new JLabel();
  JLabel JLabel6 = new JLabel();
  JTextField start = new JTextField();
  JTextField end = new JTextField();
  JLabel JLabel9 = new JLabel();
  JTextField nucleotideNumber = new JTextField();
  JLabel JLabel8 = new JLabel();
  JPanel baseContent = new JPanel();
  JLabel JLabel1 = new JLabel();
  JLabel JLabel2 = new JLabel();
  JLabel JLabel3 = new JLabel();
  JLabel JLabel4 = new JLabel();
  JTextField aContent = new JTextField();
  JTextField gContent = new JTextField();
  JTextField cContent = new JTextField();
  JTextField tContent = new JTextField();
  JLabel JLabel10 = new JLabel();
  JTextField gcContent = new JTextField();
  JLabel JLabel11 = new JLabel();
  JTextField type = new JTextField();

  //}}

  class SymItem implements java.awt.event.ItemListener
  {
	public void itemStateChanged(java.awt.event.ItemEvent event)
	{
	  Object object = event.getSource();
	  if (object == fragment)
		fragment_itemStateChanged(event);
	}
  }

  void fragment_itemStateChanged(java.awt.event.ItemEvent event)
  {
	fragment_itemStateChanged_Interaction1(event);
  }


  /**
   * Runs for both the deselect and the select event of a change; setup shows its own
   * ExceptionDialog for any Exception it raises.
   */
  void fragment_itemStateChanged_Interaction1(java.awt.event.ItemEvent event)
  {
	try {
	  setup();
	} catch (Exception e) { }
  }

  /**
   * Residue kinds for the four bases, null until the first setup call sets all four together,
   * which is why checking adenine alone is enough.
   */
  biomonomerResidueKind adenine,cytosine,thymine,guanine;

  /**
   * Expects a selected fragment. A field keeps its previous text when there is nothing new to
   * show: a null residue total leaves nucleotideNumber as it was, and a zero base sum leaves
   * gcContent unchanged. GC is (g+c)/(a+c+g+t) with g+c cast to float first, so a=30, c=20, g=25,
   * t=25 gives 45/100 = 0.45 rather than integer 0. The type check tries DNA before RNA and falls
   * back to "N/A".
   */
  public void setup()
  {
	try {
	  NamedKBObject o = (NamedKBObject)fragment.getSelectedItem();
	  genomeFrag frag = (genomeFrag)o.getObject();
	  API api = frag.getAPI();


	  // The base kinds are resolved through the API of whichever fragment is selected on the first
	  // call and are reused for every later fragment.
	  if ( adenine == null )
		{
		  adenine = Variable.biomonomerResidueKind();
		  cytosine = Variable.biomonomerResidueKind();
		  thymine = Variable.biomonomerResidueKind();
		  guanine = Variable.biomonomerResidueKind();
		  // Each nameString query is fetched once with a fresh variable, and those variables are
		  // later passed as the residue kind to biomonomerResidueCount.
		  api.nameString(adenine,"adenine").fetch();
		  api.nameString(cytosine,"cytosine").fetch();
		  api.nameString(thymine,"thymine").fetch();
		  api.nameString(guanine,"guanine").fetch();
		}


	  // get nucleotide number
	  posInt nucleotideNumber = ((biopolymerPartKind)frag).biomonomerResidueTotal().next();
	  if ( nucleotideNumber != null )
		this.nucleotideNumber.setText(nucleotideNumber.toString());


	  // get A, C, G, T numbers
	  int t=0,g=0,c=0,a=0;
	  nonNegInt aCount = Variable.nonNegInt();
	  nonNegInt cCount = Variable.nonNegInt();
	  nonNegInt gCount = Variable.nonNegInt();
	  nonNegInt tCount = Variable.nonNegInt();
	  // A count whose fetch returns false stays 0.
	  if ( api.biomonomerResidueCount(frag, adenine,aCount).fetch() )
		a = ((integerNumber)aCount).intValue();
	  if ( api.biomonomerResidueCount(frag, cytosine,cCount).fetch() )
		c = ((integerNumber)cCount).intValue();
	  if ( api.biomonomerResidueCount(frag, guanine,gCount).fetch() )
		g = ((integerNumber)gCount).intValue();
	  if ( api.biomonomerResidueCount(frag, thymine,tCount).fetch() )
		t = ((integerNumber)tCount).intValue();
	  // All four counts are written, including any that stayed 0 because their fetch failed.
	  aContent.setText(""+a);
	  cContent.setText(""+c);
	  gContent.setText(""+g);
	  tContent.setText(""+t);


	  // calculate GC content
	  if ( a + c + g + t != 0 )
		gcContent.setText( ""+(float)(g+c)/(a+c+g+t)   );


	  // DNA or RNA
	  if ( api.dnaKind(frag).fetch() )
		type.setText("DNA");
	  else if ( api.rnaKind(frag).fetch() )
		type.setText("RNA");
	  else
		type.setText("N/A");
	} catch (Exception e) { new ExceptionDialog(e).setVisible(true); }
  }
}
