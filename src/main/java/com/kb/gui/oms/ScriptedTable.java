/*
 * Reads an attribute list from a classpath resource and shows it as a two-column table: one row
 * per listed attribute, with its title and the values that attribute has for one object. The
 * constructor fills attribs and titles through loadIFDF before initGui installs the model, since
 * the model reads those vectors for its row count and cells. Values are not cached: each time a
 * value cell is read, Sage's functionQuery runs again with the attribute as the predicate.
 */
package com.kb.gui.oms;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ScriptedTable extends JTable
  {
  /**
   * The character indicating a comment in an IFDF.
   */
  public static final char commentChar = '#';

  /**
   * The preferred size for this component.
   */
  public static final Dimension preferredSize = new Dimension(300, 300);

  //************************** PRIVATE CONSTANTS ******************************

  private static final Class[] noArgs = new Class[0];
  private static final Object[] noObjs = new Object[0];

  //**************************** FIELDS ***************************************

  Object object;
  Class objClass;
  String ifdfFile;
  /**
   * Parallel lists filled in file order; row i shows the title at index i and the values of the
   * attribute at index i.
   */
  Vector attribs;
  Vector titles;
  Sage sage;

  //****************************** CONSTRUCTOR ********************************


  public ScriptedTable(Object object, String ifdfFile, Sage sage)
    {
    this.object = object;
    objClass = object.getClass();
    this.ifdfFile = ifdfFile;
    this.sage = sage;

    attribs = new Vector();
    titles = new Vector();
    
    loadIFDF();
    initGui();
    }

  //******************************* PRIVATE ***********************************


  private void loadIFDF()
    {
    try
      {
      // Looked up through the system class loader, so ifdfFile is a resource path such as the one
      // ScriptedDisplay builds from IfdfPath, a predicate name and IfdfExt.
      InputStream in = ClassLoader.getSystemResourceAsStream(ifdfFile);
      InputStreamReader inReader = new InputStreamReader(in);
      BufferedReader reader = new BufferedReader(inReader);

      if (reader == null)
        return;

      String line;

      while ((line = reader.readLine()) != null)
        {
        // Trimming first means indented comment lines are also skipped.
        line = line.trim();

        // Blank line or comment
        if ((line.length() == 0) || (line.charAt(0) == commentChar))
          continue;

        // Parse the tab-separated line: keyword, attribute, quoted title
        StringTokenizer tables =
          new StringTokenizer(line, "\t");
        
        String keyword = tables.nextToken();
        String attrib = tables.nextToken();
        String title = tables.nextToken();
        if (title == null)
          continue;

        // Lines with any other keyword are skipped.
        if (keyword.equals("attrib"))
          {
          if (attrib != null)
            attribs.addElement(attrib);
          // Dropping the first and last characters removes the quotes, so "Remarks" becomes
          // Remarks.
          titles.addElement(title.substring(1, title.length() - 1));
          }
        }
      }
    catch (Exception ex)
      {
      // Any read or parse error is printed and stops loading, and the rows read before it stay in
      // the table.
      ex.printStackTrace(System.out);
      }
    }


  private void initGui()
    {
    setModel(new AbstractTableModel()
      {
      public int getColumnCount()
        { return 2; }


      public int getRowCount()
        {
        return attribs.size();
        }


      public Object getValueAt(int rowIndex, int columnIndex)
        {
        // Column 0 shows the title, and every other column index shows the queried values.
        if (columnIndex != 0)
          {
          String attrib = (String)attribs.elementAt(rowIndex);
          
          // Get the value for the attribute from Sage.
          Object objs[] = sage.functionQuery(object, attrib);
          // Values are joined with commas inside brackets, so answers a and b give [a,b], and no
          // answers give [].
          StringBuffer buf = new StringBuffer("[");
          for (int i = 0; i < objs.length; i++)
            {
            buf.append(objs[i].toString());
            if (i < objs.length - 1)
              buf.append(",");
            }
          buf.append("]");
          return buf.toString();
          }
        else
          return titles.elementAt(rowIndex);
        }
      });
    setPreferredSize(preferredSize);
    }
  }
