/*
 * Panel that shows one formula three ways: a label with its FID, plus two read-only, wrapped,
 * monospaced areas for its KBL text and its stored structure. setFormula asks Sage to resolve a
 * string or structure to a FID, fetches the formula for that FID and refills all three. Each area
 * also gets the same three-item Popup.
 */
package com.kb.gui.oms;

import com.kb.xsb.Structure;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a formula of the OMS: its FID, its KBL text (input form)
 * and the structure stored for it (implementation form).
 */
public class FormulaView extends JPanel {

  Sage sage;
  Structure fid;

  // GUI components
  JLabel fidLabel;
  JTextArea inputArea;
  JTextArea implArea;

  public FormulaView(Sage sage) {
    this.sage = sage;
    initGUI();
  }

  private void initGUI() {
    fidLabel = new JLabel();
    fidLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    inputArea = makeArea();
    implArea = makeArea();
    JPanel forms = new JPanel(new GridLayout(2, 1));
    forms.add(makeScroller(inputArea, "Input form"));
    forms.add(makeScroller(implArea, "Implementation form"));
    setLayout(new BorderLayout());
    add("North", fidLabel);
    add("Center", forms);
  }

  private JScrollPane makeScroller(JTextArea area, String title) {
    JScrollPane sp = new JScrollPane(area);
    sp.setBorder(BorderFactory.createTitledBorder(title));
    return sp;
  }

  private JTextArea makeArea() {
    JTextArea area = new JTextArea();
    area.setEditable(false);
    area.setLineWrap(true);
    area.setFont(new Font("Monospaced", Font.PLAIN, 12));
    Popup pop = new Popup(area, sage);
    pop.add(Popup.VIEW);
    pop.add(Popup.VIEWNEW);
    pop.add(Popup.DELETE);
    return area;
  }

  /**
   * Shows the formula that the given string or structure names
   * (its text or its FID).
   */
  public void setFormula(Object formula) {
    fid = sage.getFIDStruct(formula);
    // getFormula is called only with a non-null FID; a FID without a formula shows the FID with
    // both areas empty.
    Structure sent = fid == null ? null : sage.getFormula(fid);
    // "No formula." appears only when Sage cannot resolve the argument to a FID.
    fidLabel.setText(fid == null ? "No formula." : fid.toString());
    // The input form comes from OMSAPI.toKBL, while the implementation form is simply the
    // structure's toString.
    inputArea.setText(sent == null ? "" : sage.getOMSAPI().toKBL(sent));
    implArea.setText(sent == null ? "" : sent.toString());
    // Moves the caret back to the start of each new text, so a long formula is shown from its
    // beginning.
    inputArea.setCaretPosition(0);
    implArea.setCaretPosition(0);
  }
}
