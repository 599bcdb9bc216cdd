/*
 * Loads the ELSA ontology and sample data into a new database once for the class, then opens the
 * KBElsa browser and drives its Swing menus, lists and tables to check what each view shows. Swing
 * access goes through invokeAndWait on the event thread, and every window is disposed after each
 * test so the next starts with none. Since the KB answers in no set order, list items and the
 * terms of each equation side are sorted before comparing. Modal dialogs are opened with
 * invokeLater and found by polling, because invokeAndWait would block until they close.
 */
package com.kb.elsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.kb.logic.Literal;
import com.kb.logic.util.NegStringGenerator;
import com.kb.oms.KFLFile;
import com.kb.oms.KFLLoader;
import com.kb.oms.OMSAPI;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ELSA browser on the ELSA ontology and sample data (src/main/resources/elsa),
 * loaded into a new database @localhost, the one elsa opens.
 * Needs a display: run under xvfb-run.
 */
public class ElsaTest {

  /**
   * Saved before loading so clear can put back the generator that loading changes.
   */
  static NegStringGenerator nsg;

  @BeforeClass public static void load() throws Exception {
    nsg = Literal.getNegStringGenerator();   // IRGTrans sets enot
    File dbs = Files.createTempDirectory("elsa").toFile();
    System.setProperty("databasesDirectory", dbs.getPath());
    System.setProperty("kb.omsDatabase", "@localhost");
    OMSAPI oms = new OMSAPI();
    String[] files = { "eml.kfl", "sample.kfl" };
    for (int i = 0; i < files.length; i++) {
      KFLFile kfl = new KFLFile(new File(ElsaTest.class.getResource("/elsa/" + files[i]).toURI()));
      kfl.parse(oms);
      assertEquals(0, new KFLLoader(oms).loadFile(kfl, true).length);
    }
    oms.close();
  }

  @AfterClass public static void clear() {
    Literal.setNegStringGenerator(nsg);
    System.clearProperty("databasesDirectory");
    System.clearProperty("kb.omsDatabase");
  }

  @After public void closeWindows() throws Exception {
    // Disposing every window, dialogs included, keeps one test's frames from being found by frame
    // or showing in the next.
    run(new Runnable() { public void run() {
      Window[] w = Window.getWindows();
      for (int i = 0; i < w.length; i++)
        w[i].dispose();
    }});
  }

  static void run(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  static void click(final AbstractButton b) throws Exception {
    run(new Runnable() { public void run() { b.doClick(); } });
  }

  static void select(final JComboBox c, final String item) throws Exception {
    run(new Runnable() { public void run() {
      // Every item equal to the wanted one after norm is selected, the last match winning; the
      // assert below fails if none matched.
      for (int i = 0; i < c.getItemCount(); i++)
        if (norm(c.getItemAt(i).toString()).equals(norm(item)))
          c.setSelectedIndex(i);
    }});
    assertEquals(norm(item), norm(c.getSelectedItem().toString()));
  }

  /** The KB gives its answers in no set order: the items of a list, and the
      terms of each side of an equation ("name: a + b -> c"), sorted. */
  static String norm(String items) {
    java.util.List l = new java.util.ArrayList();
    java.util.StringTokenizer t = new java.util.StringTokenizer(items, "|");
    while (t.hasMoreTokens()) {
      String item = t.nextToken();
      int arrow = item.indexOf(" -> ");
      if (arrow >= 0) {
        // For "hexokinase reaction: D-glucose + ATP -> D-glucose 6-phosphate + ADP", name points
        // at the space after the colon, so "hexokinase reaction:" is kept, " D-glucose + ATP" is
        // trimmed and sorted to "ATP + D-glucose", and the right side becomes "ADP + D-glucose
        // 6-phosphate"; with no ": " name is 0 and the whole left side is sorted.
        int name = item.lastIndexOf(": ", arrow) + 1;
        item = item.substring(0, name) + sorted(item.substring(name, arrow).trim(), " + ")
          + " -> " + sorted(item.substring(arrow + 4), " + ");
      }
      l.add(item);
    }
    java.util.Collections.sort(l);
    return l.toString();
  }

  static String sorted(String s, String sep) {
    // Pattern.quote makes the separator literal, since + alone is a regex quantifier.
    String[] a = s.split(java.util.regex.Pattern.quote(sep));
    java.util.Arrays.sort(a);
    return String.join(sep, a);
  }

  static void same(String expected, String actual) {
    assertEquals(norm(expected), norm(actual));
  }

  static void doubleClick(final java.awt.Component c, final int x, final int y) throws Exception {
    run(new Runnable() { public void run() {
      // A MOUSE_CLICKED event with click count 2 at (x, y) is delivered to the component's
      // listeners without a real mouse; the tests use 5, 5, inside the first row.
      c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 2, false));
    }});
  }

  static String items(JComboBox c) {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < c.getItemCount(); i++)
      s.append(i > 0 ? "|" : "").append(c.getItemAt(i));
    return s.toString();
  }

  static String items(JList l) {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < l.getModel().getSize(); i++)
      s.append(i > 0 ? "|" : "").append(l.getModel().getElementAt(i));
    return s.toString();
  }

  /** the frame of this class on the desktop */
  static JInternalFrame frame(KBElsa e, Class c) {
    // Returns the first internal frame of class c on the desktop, or fails the test if none is
    // open.
    JInternalFrame[] f = e.desktop.getAllFrames();
    for (int i = 0; i < f.length; i++)
      if (c.isInstance(f[i]))
        return f[i];
    throw new AssertionError("no " + c.getName() + " open");
  }

  static KBElsa elsa() throws Exception {
    // A one-element array carries the browser out of the Runnable, and invokeAndWait ensures it is
    // set before the return.
    final KBElsa[] e = new KBElsa[1];
    run(new Runnable() { public void run() {
      e[0] = new KBElsa();
      e[0].setVisible(true);
    }});
    return e[0];
  }

  static final String GLYCOLYSIS = "D-glucose + 2 ATP -> D-fructose 1,6-bisphosphate + 2 ADP";
  static final String HEXOKINASE = "D-glucose + ATP -> D-glucose 6-phosphate + ADP";

  /** Views>Pathway lists the pathways; the chosen one shows its equation and its reactions */
  @Test public void pathway() throws Exception {
    KBElsa e = elsa();
    click(e.pathwayItem);
    PathwayFrame p = (PathwayFrame)frame(e, PathwayFrame.class);
    assertEquals("glycolysis, preparatory phase", items(p.pathway));
    same(GLYCOLYSIS, p.generalEquation.getText());
    same("hexokinase reaction: " + HEXOKINASE + "|"
        + "glucose-6-phosphate isomerase reaction: D-glucose 6-phosphate -> D-fructose 6-phosphate|"
        + "phosphofructokinase reaction: D-fructose 6-phosphate + ATP -> D-fructose 1,6-bisphosphate + ADP",
        items(p.reactionsList));
    // Double-clicking the first reaction opens a ReactionFrame whose equation list holds only that
    // reaction's equation, the text after "name: ".
    doubleClick(p.reactionsList, 5, 5);
    ReactionFrame r = (ReactionFrame)frame(e, ReactionFrame.class);
    String first = p.reactionsList.getModel().getElementAt(0).toString();
    assertEquals(first.substring(first.indexOf(": ") + 2), items(r.reactionInfo1.stochiometricEquation));
  }

  /** Views>Reaction lists every reaction by its equation; the chosen one shows its name,
      EC number and catalysts, and a catalyst opens as an enzyme */
  @Test public void reactionAndEnzyme() throws Exception {
    KBElsa e = elsa();
    click(e.reactionItem);
    ReactionInfo r = ((ReactionFrame)frame(e, ReactionFrame.class)).reactionInfo1;
    // Four equations: the pathway's, which the compound test finds among reactions, and its three
    // steps.
    assertEquals(4, r.stochiometricEquation.getItemCount());
    select(r.stochiometricEquation, HEXOKINASE);
    assertEquals("hexokinase reaction", r.name.getText());
    assertEquals("2.7.1.1", r.ecNumber.getText());
    assertEquals("hexokinase", r.enzymeTableModel1.getValueAt(0, 1).toString());
    doubleClick(r.catalystTable, 5, 5);
    EnzymeFrame z = (EnzymeFrame)frame(e, EnzymeFrame.class);
    assertEquals("hexokinase", z.name.getSelectedItem().toString());
    assertEquals("2.7.1.1", z.ecNumber.getText());
    assertEquals("Class: Transferases|Subclass: Transferring phosphorus-containing groups|"
        + "Sub-subclass: Phosphotransferases with an alcohol group as acceptor|hexokinase",
        items(z.Classification));
    assertEquals("ATP:D-hexose 6-phosphotransferase", items(z.namesList));
    assertEquals(1, z.reactionsModel.getSize());
  }

  /** Views>Compound lists the compounds; the chosen one shows its synonyms and CAS number,
      and Reactions>Compound as>Reactant lists the reactions it goes into */
  @Test public void compound() throws Exception {
    KBElsa e = elsa();
    click(e.compoundItem);
    CompoundFrame c = (CompoundFrame)frame(e, CompoundFrame.class);
    select(c.compoundName, "D-glucose");
    same("dextrose|grape sugar", items(c.synonymsList));
    assertEquals("50-99-7", c.casNumber.getText());
    click(c.chemAsReactant);
    ReactionFrame r = (ReactionFrame)frame(e, ReactionFrame.class);
    assertEquals("Reactions: D-glucose as reactant", r.getTitle());
    same(GLYCOLYSIS + "|" + HEXOKINASE, items(r.reactionInfo1.stochiometricEquation));
  }

  /** Compound>Protein Peptide lists the peptides; a protein shows its family and amino acids,
      a complex its composition */
  @Test public void proteinPeptide() throws Exception {
    KBElsa e = elsa();
    click(e.proteinPeptideMI);
    ProteinPeptideFrame p = (ProteinPeptideFrame)frame(e, ProteinPeptideFrame.class);
    assertEquals("6-phosphofructokinase|glucose-6-phosphate isomerase|hexokinase", items(p.name));
    assertEquals("heterotetramer", p.composition.getText());
    select(p.name, "hexokinase");
    assertEquals("hexokinase family", items(p.proteinList));
    assertEquals("Saccharomyces cerevisiae", items(p.organismList));
    assertEquals("120", p.numberOfAminoAcids.getText());
    StringBuffer rows = new StringBuffer();
    for (int i = 0; i < p.aminoAcidDistributionTableModel1.getRowCount(); i++)
      rows.append(i > 0 ? "|" : "").append(p.aminoAcidDistributionTableModel1.getValueAt(i, 0) + " "
        + p.aminoAcidDistributionTableModel1.getValueAt(i, 1) + " " + p.aminoAcidDistributionTableModel1.getValueAt(i, 2));
    // Each row is residue, count and share of the 120 amino acids; the share is built as count /
    // 120f so its text matches the float the table holds.
    same("L-alanine 40 " + 40 / 120f + "|glycine 50 " + 50 / 120f + "|L-lysine 30 " + 30 / 120f, rows.toString());
  }

  /** Compound>Genome Fragment shows a fragment's length and base counts, each under its label */
  @Test public void genomeFragment() throws Exception {
    KBElsa e = elsa();
    click(e.genomeFragMI);
    GenomeFragment g = ((GenomeFragmentFrame)frame(e, GenomeFragmentFrame.class)).genomeFragment1;
    assertEquals("HXK2 coding region", g.fragment.getSelectedItem().toString());
    assertEquals("1461", g.nucleotideNumber.getText());
    // The four base counts, 450 + 280 + 300 + 431, add up to the 1461 nucleotides shown above.
    assertEquals("450 280 300 431", g.aContent.getText() + " " + g.cContent.getText() + " "
        + g.gContent.getText() + " " + g.tContent.getText());
    assertEquals("DNA", g.type.getText());
  }

  /** Help>About shows the About box */
  @Test public void about() throws Exception {
    final KBElsa e = elsa();
    // invokeLater, not invokeAndWait: the About box is modal, so doClick does not return until it
    // closes, and showing polls for it from this thread.
    SwingUtilities.invokeLater(new Runnable() { public void run() { e.aboutItem.doClick(); } });
    AboutKBElsa a = (AboutKBElsa)showing(AboutKBElsa.class);
    assertTrue(a.isModal());
    click(a.okButton);
    assertTrue(!a.isShowing());
  }

  /** an error of the KB (here its engine has gone) shows in the error dialog */
  @Test public void errorDialog() throws Exception {
    // Child processes that appear while elsa() runs are taken as the KB's engine; they are
    // destroyed and waited for so the next KB call finds it gone.
    java.util.List before = java.util.Arrays.asList(ProcessHandle.current().children().toArray());
    KBElsa e = elsa();
    Object[] after = ProcessHandle.current().children().toArray();
    for (int i = 0; i < after.length; i++)
      if (!before.contains(after[i]))
        ((ProcessHandle)after[i]).destroy();
    for (int i = 0; i < after.length; i++)
      if (!before.contains(after[i]))
        ((ProcessHandle)after[i]).onExit().get();
    click(e.reactionItem);
    ExceptionDialog d = (ExceptionDialog)showing(ExceptionDialog.class);
    assertTrue(d.message.getText().startsWith("java.lang.RuntimeException: Prolog is gone"));
    click(d.okButton);
  }

  /** the mains of the frames open each its frame, in a window of its own */
  @Test public void mains() throws Exception {
    // c holds the classes whose main is run and shown the frame each puts on its desktop; they
    // differ only for GenomeFragment, which shows inside a GenomeFragmentFrame.
    Class[] c = { EnzymeFrame.class, CompoundFrame.class, GenomeFragment.class,
                  PathwayFrame.class, ProteinPeptideFrame.class, ReactionFrame.class };
    Class[] shown = { EnzymeFrame.class, CompoundFrame.class, GenomeFragmentFrame.class,
                      PathwayFrame.class, ProteinPeptideFrame.class, ReactionFrame.class };
    for (int i = 0; i < c.length; i++) {
      c[i].getMethod("main", new Class[] { String[].class }).invoke(null, new Object[] { new String[0] });
      JFrame w = (JFrame)showing(JFrame.class);
      // Each main's window holds a Desktop as its first content component, with exactly one
      // internal frame.
      JInternalFrame[] f = ((Desktop)w.getContentPane().getComponent(0)).getAllFrames();
      assertEquals(1, f.length);
      assertTrue(shown[i].isInstance(f[0]) && f[0].isShowing());
      if (f[0] instanceof PathwayFrame)
        same(GLYCOLYSIS, ((PathwayFrame)f[0]).generalEquation.getText());
      // Disposing the window lets showing find the next main's window rather than this one.
      w.dispose();
    }
  }

  static Window showing(Class c) throws Exception {
    // Polls up to 100 times, 100 ms apart, for a window of class c; isShowing skips windows that
    // exist but are hidden or disposed.
    for (int n = 0; n < 100; n++) {
      Window[] w = Window.getWindows();
      for (int i = 0; i < w.length; i++)
        if (c.isInstance(w[i]) && w[i].isShowing())
          return w[i];
      Thread.sleep(100);
    }
    throw new AssertionError("no " + c.getName() + " showing");
  }
}
