/*
 * Opens the browser from an AskWindow menu and enters constants and formulas into its constant
 * field, then checks the info pane's views: the type tree, extent, uses, remark, predicate
 * signature and formula forms. Popup menu items switch to implementation form, view another
 * constant and delete, with confirm dialogs answered in advance through Screens.
 */
package com.kb.gui.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kb.oms.OMSAPI;

import java.awt.Rectangle;
import java.util.TreeSet;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Test;

/** needs a display: run under xvfb-run */
public class BrowserTest {

  /**
   * Adds a pet type and the rule that every dog is a pet, so dog appears in a rule's antecedent
   * and pet is derivable; DBGenActionTest reuses this KB.
   */
  static final String KFL = Screens.PETS
      + "\n:Type pet\n:Inst type\n\n(=> (dog ?x) (pet ?x))\n";

  @After public void close() { Screens.cleanup(); }

  static Browser browse(OMSAPI oms, String constant) throws Exception {
    AskWindow w = new AskWindow(oms, false);
    Screens.menu(w, "Open browser...");
    Browser b = (Browser)Screens.showing(Browser.class);
    // Posting the action event loads the constant, so the returned browser already shows it.
    b.constField.setText(constant);
    b.constField.postActionEvent();
    return b;
  }

  /** the items of a list, sorted (answers come in any order) */
  static String items(JList l) {
    // A TreeSet sorts the items and drops duplicates, so answer order does not matter.
    TreeSet s = new TreeSet();
    for (int i = 0; i < l.getModel().getSize(); i++)
      s.add(String.valueOf(l.getModel().getElementAt(i)));
    return s.toString();
  }

  /** the row of the tree showing this label */
  static int row(JTree t, String label) {
    for (int i = 0; i < t.getRowCount(); i++)
      if (label.equals(t.getPathForRow(i).getLastPathComponent().toString()))
        return i;
    // Throwing makes a missing label fail the test; the call for "dog" below relies on this as its
    // check.
    throw new AssertionError("no row " + label);
  }

  /** a type shows its hierarchy, extent, uses and remark; a predicate its signature; a formula its forms */
  @Test public void showsTypesPredicatesAndFormulas() throws Exception {
    Browser b = browse(Screens.kb(KFL), "dog");
    InfoPane ip = b.infoPane;
    JTree tree = (JTree)Screens.find(ip.typeView, JTree.class, 0);
    assertEquals(2, row(tree, "animal"));
    assertEquals("[fido, rex]", items(ip.extentView.list));
    assertEquals("[(=> (dog ?x) (pet ?x))]", items(ip.constView.anteList));
    assertEquals("[(dog fido), (dog rex)]", items(ip.constView.concList));
    assertEquals("A dog barks; see <osym>animal</osym>.", ip.remarkPane.getText());

    ip.tabPane.setSelectedComponent(ip.constView);
    // The point (5,5) falls in the first cell; choosing implementation form switches the list to
    // the dog(fido) syntax.
    Screens.popup(ip.constView.concList, 5, 5, "Implementation form");
    assertEquals("[dog(fido), dog(rex)]", items(ip.constView.concList));

    ip.tabPane.setSelectedComponent(ip.typeView);
    Rectangle r = tree.getRowBounds(row(tree, "animal"));
    Screens.popup(tree, r.x + 5, r.y + 5, "View \"animal\"");
    assertEquals("animal", b.getConstant());
    // The tree is fetched again after the browser moves to animal, and dog must be a row in it.
    tree = (JTree)Screens.find(ip.typeView, JTree.class, 0);
    row(tree, "dog");

    b.constField.setText("owns");
    b.constField.postActionEvent();
    assertEquals("owns: person X animal", ip.predView.sigLabel.getText());
    assertEquals(new Integer(2), ip.predView.attrTable.getValueAt(2, 1));

    b.constField.setText("(dog fido)");
    b.constField.postActionEvent();
    assertEquals("(dog fido)", ip.formulaView.inputArea.getText());
    assertEquals("dog(fido)", ip.formulaView.implArea.getText());
  }

  /** Delete asks first; then it deletes the symbol or formula, and the browser shows what is left */
  @Test public void deletesThroughPopup() throws Exception {
    OMSAPI oms = Screens.kb(KFL);
    Browser b = browse(oms, "dog");
    b.infoPane.tabPane.setSelectedComponent(b.infoPane.extentView);
    JList extent = b.infoPane.extentView.list;
    // Extent order varies, so the row holding rex is found first.
    int rex = extent.getModel().getElementAt(0).equals("rex") ? 0 : 1;
    Rectangle r = extent.getCellBounds(rex, rex);
    // Answering NO to the confirm leaves the extent unchanged.
    Screens.answerOption(JOptionPane.NO_OPTION);
    Screens.popup(extent, r.x + 5, r.y + 5, "Delete \"rex\"");
    assertEquals("[fido, rex]", items(extent));

    Screens.answerOption(JOptionPane.YES_OPTION);
    Screens.popup(extent, r.x + 5, r.y + 5, "Delete \"rex\"");
    assertEquals("[fido]", items(extent));
    // ask gives null once there are no answers.
    assertNull(oms.ask("(dog rex)"));

    b.infoPane.tabPane.setSelectedComponent(b.infoPane.constView);
    JList uses = b.infoPane.constView.anteList;
    Screens.answerOption(JOptionPane.YES_OPTION);
    Screens.popup(uses, 5, 5, "Delete \"(=> (dog ?x) (pet ?x))\"");
    assertEquals("[]", items(uses));
    // With the rule deleted, pet fido can no longer be derived.
    assertNull(oms.ask("(pet fido)"));

    b.constField.setText("(owns ann fido)");
    b.constField.postActionEvent();
    b.infoPane.formulaView.inputArea.selectAll();
    Screens.answerOption(JOptionPane.YES_OPTION);
    Screens.popup(b.infoPane.formulaView.inputArea, 5, 5, "Delete \"(owns ann fido)\"");
    assertNull(oms.ask("(owns ann fido)"));
  }
}
