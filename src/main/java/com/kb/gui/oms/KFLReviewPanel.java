package com.kb.gui.oms;

import com.kb.gui.TableSorter;
import com.kb.oms.KFLFile;
import com.kb.oms.OMSAPI;
import com.kb.util.Sort;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

// A GUI component that shows the new content of a KFL file in four
// tables: New types, New predicates, New constants, New functions.
public class KFLReviewPanel extends JPanel {

  JTable typeTable, predTable, constTable, funcTable;
  KFLReviewModel typeModel, predModel, constModel, funcModel;
  KFLFile currentFile;
  Sage sage;

  public KFLReviewPanel () {
    // The cast picks the Sage constructor, since a bare null would match both the OMSAPI and Sage
    // forms.
    this ((Sage)null);
  }

  public KFLReviewPanel (OMSAPI api) {
    this (Sage.getSage(api));
  }

  public KFLReviewPanel (Sage s) {
    sage = s;
    initGUI ();
  }

  private void initGUI () {
    JScrollPane typePane, predPane, constPane, funcPane;
    JSplitPane top, bottom, both;

    // Create the four tables
    typeTable = createTable (typeModel = createTableModel("Type"));
    predTable = createTable (predModel = createTableModel("Predicate"));
    constTable = createTable (constModel = createTableModel("Constant"));
    funcTable = createTable (funcModel = createTableModel("Function"));

    // Create scroll panes for each of the tables
    typePane = new JScrollPane(typeTable);
    predPane = new JScrollPane(predTable);
    constPane = new JScrollPane(constTable);
    funcPane = new JScrollPane(funcTable);
    Dimension dim = new Dimension(120, 50);
    typePane.setPreferredSize(dim);
    predPane.setPreferredSize(dim);
    constPane.setPreferredSize(dim);
    funcPane.setPreferredSize(dim);

    // Group the tables into split panes
    top = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, typePane, predPane);
    bottom = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, constPane, funcPane);
    both = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, top, bottom);

    // Prepare the layout
    setLayout (new GridLayout(1, 1));
    add(both);
    // The size is set before the dividers because their positions come from it: 500 wide gives 125
    // for top and bottom and 250 for both.
    setSize(500, 200);
    top.setDividerLocation(getSize().width / 4);
    bottom.setDividerLocation(getSize().width / 4);
    both.setDividerLocation(getSize().width / 2);
    top.setDividerSize(3);
    bottom.setDividerSize(3);
    both.setDividerSize(3);
  }

  private KFLReviewModel createTableModel (String name) {
    return new KFLReviewModel (name, null, null);
  }

  // Create each table with a TableSorter that can be sorted
  // from the column header
  private JTable createTable (KFLReviewModel model) {
    TableSorter tab;
    JTable table;

    tab = new TableSorter (model);
    table = new JTable (tab);
    table.setCellSelectionEnabled(true);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    tab.addMouseListenerToHeaderInTable(table);

    // Add a simple context menu to each table
    Popup popup = new Popup(table, sage);
    popup.add(1);
    return table;
  }

  // Load the given KFLFile
  public void load (KFLFile f) {
    // Must be set before the setters run, because setGenericData reads currentFile to look up
    // instances.
    currentFile = f;
    setTypeData(f.getNewTypes());
    setPredData(f.getNewPredicates());
    setConstData(f.getNewConstants());
    setFuncData(f.getNewFunctions());
  }

  // Set the data in the type window.
  private void setTypeData (String[] data) {
    setGenericData (typeModel, data);
  }

  // Set the data in the predicate window.
  private void setPredData (String[] data) {
    setGenericData (predModel, data);
  }

  // Set the data in the constant window.
  private void setConstData (String[] data) {
    setGenericData (constModel, data);
  }

  // Set the data in the function window.
  private void setFuncData (String[] data) {
    setGenericData (funcModel, data);
  }

  // Set the data in the table corresponding to the indicated model
  // from those data.
  private void setGenericData (KFLReviewModel model, String[] data) {
    String[] instArray;
    KFLFile f;
    Vector name = new Vector();
    Vector instances = new Vector();
    int i;

    // Sort the data in place
    Sort.sort(data);

    f = currentFile;

    // Collect a Vector of type names and another Vector of instance names
    for (i=0; i<data.length; i++) {
      instArray = f.getInstances (data[i]);
      for (int j=0; j<instArray.length; j++) {
        name.add(data[i]);
        instances.add(instArray[j]);
      }
      // A name with no instances still gets one row with an empty instance. Example: A with x and
      // y and B with none gives rows (A,x), (A,y), (B,"").
      if (instArray.length == 0) {
        name.add(data[i]);
        instances.add("");
      }
    }

    // Fill in the model with the sorted names.
    model.setData (name, instances);
  }
}
