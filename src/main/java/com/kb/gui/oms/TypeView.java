package com.kb.gui.oms;

import com.kb.gui.event.SelectionListener;
import com.kb.gui.hier.HierView;

import java.awt.BorderLayout;
import java.awt.event.FocusListener;

import javax.swing.JPanel;

/**
 * Browser to display a type hierarchy.
 */
public class TypeView extends JPanel
  {
  Sage sage;
  HierView hierView;


  public TypeView(Sage sage)
    {
    this.sage = sage;
    initGUI();
    }


  private void initGUI()
    {
    // The hierarchy follows the "sup" predicate, so children of a node are its direct subtypes.
    hierView = new HierView(sage, Sage.SupertypePred, null);
    setLayout(new BorderLayout());
    add("Center", hierView);
    }


  /**
   * Sets the root to the given type.
   */
  public void setType(Object root)
    {
    // The root is given to the HierView as it is.
    hierView.setRoot(root);
    }


  /**
   * Accepts the given Selection listener.
   */
  public void addChildSelectionListener(SelectionListener list)
    {
    hierView.addChildSelectionListener(list);
    }


  /**
   * Accepts the given Focus listener.
   */
  public void addChildFocusListener(FocusListener list)
    {
    hierView.addChildFocusListener(list);
    }
  }
