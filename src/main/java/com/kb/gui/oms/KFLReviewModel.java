/*
 * Two-column table model showing vector one under the supplied heading and vector two under
 * "Instances", row by row; only vector one sets the row count.
 */
package com.kb.gui.oms;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class KFLReviewModel extends AbstractTableModel {

  String oneName;
  Vector one, two;

  public KFLReviewModel (String nameOne, Vector one, Vector two) {
    oneName = nameOne;
    this.one = one;
    this.two = two;
  }

  public int getColumnCount() { return 2; }

  public int getRowCount() { return (one == null) ? 0 : one.size(); }

  public Object getValueAt (int rowIdx, int colIdx) {
    Vector v = (colIdx == 0) ? one : two;
    return (v == null) ? null : v.elementAt(rowIdx);
  }

  public String getColumnName (int colIdx) {
    return (colIdx == 0) ? oneName : "Instances";
  }

  /**
   * Swaps in both vectors and fires a full data-changed event so attached tables redraw.
   */
  public void setData (Vector one, Vector two) {
    this.one = one;
    this.two = two;
    fireTableDataChanged();
  }
}
