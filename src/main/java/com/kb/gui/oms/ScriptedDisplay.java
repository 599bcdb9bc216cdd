package com.kb.gui.oms;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Displays attributes of a component as listed in an IFDF file.
 */
public class ScriptedDisplay extends JPanel
  {
  /**
   * Extension of IFDF files.
   */
  public static final String IfdfExt = ".ifdf";

  /**
   * The path in the class path from which IFDFs are loaded.
   */
  public static String IfdfPath = "ifdf/";
  

  Object object;
  String ifdfFile;
  Sage sage;

  //****************************** CONSTRUCTOR ********************************


  /**
   * Creates a new panel displaying the attributes listed in the named IFDF
   * for the given object.
   */
  public ScriptedDisplay(Object obj, String pred, Sage sage)
    {
    this.object = obj;
    // The IFDF name is built from the predicate, e.g. "foo" gives "ifdf/foo.ifdf" with the default
    // path; IfdfPath is a mutable static, so changing it affects only displays created afterwards.
    this.ifdfFile = IfdfPath + pred + IfdfExt;
    this.sage = sage;
    initGUI();
    }

  //******************************* PRIVATE ***********************************


  private void initGUI()
    {
    ScriptedTable scroller = new ScriptedTable(object, ifdfFile, sage);

    setLayout(new BorderLayout());
    add("Center", scroller);
    }
  }
