package com.kb.gui;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * a table model that shows the rows of another model sorted by
 * one column. Clicking a column header of the table sorts by it,
 * ascending; with shift held, descending.
 */
public class TableSorter extends AbstractTableModel
implements TableModelListener {

  //---------------
  // fields
  //---------------

  TableModel model;
  Integer[] index;       // view row -> model row
  int sortColumn = -1;
  boolean ascending = true;

  //---------------
  // ctors
  //---------------

  public TableSorter(TableModel model) {
    this.model = model;
    model.addTableModelListener(this);
    reallocate();
  }

  //---------------
  // table model interface
  //---------------

  public int getRowCount() { return index.length; }

  public int getColumnCount() { return model.getColumnCount(); }

  public String getColumnName(int col) { return model.getColumnName(col); }

  public Class getColumnClass(int col) { return model.getColumnClass(col); }

  public boolean isCellEditable(int row, int col) {
    return model.isCellEditable(index[row].intValue(), col);
  }

  public Object getValueAt(int row, int col) {
    return model.getValueAt(index[row].intValue(), col);
  }

  public void setValueAt(Object v, int row, int col) {
    model.setValueAt(v, index[row].intValue(), col);
  }

  //---------------
  // sorting
  //---------------

  /**
   * the wrapped model changed: rebuild the row index, sort it
   * again and pass the change on
   */
  public void tableChanged(TableModelEvent e) {
    reallocate();
    if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
      sortColumn = -1;
      fireTableStructureChanged();
    } else {
      sort();
      fireTableDataChanged();
    }
  }

  public void sortByColumn(int col, boolean ascending) {
    sortColumn = col;
    this.ascending = ascending;
    sort();
    fireTableDataChanged();
  }

  public void addMouseListenerToHeaderInTable(final JTable table) {
    table.getTableHeader().addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          int view = table.getColumnModel().getColumnIndexAtX(e.getX());
          if (view < 0)
            return;
          sortByColumn(table.convertColumnIndexToModel(view),
                       (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == 0);
        }
      });
  }

  void reallocate() {
    index = new Integer[model.getRowCount()];
    for (int i = 0; i < index.length; i++)
      index[i] = Integer.valueOf(i);
  }

  void sort() {
    if (sortColumn < 0 || sortColumn >= model.getColumnCount())
      return;
    Arrays.sort(index, new Comparator() {
        public int compare(Object a, Object b) {
          int c = compareRows(((Integer)a).intValue(), ((Integer)b).intValue());
          return ascending ? c : -c;
        }
      });
  }

  /**
   * compares two model rows in the sort column: nulls first,
   * values of one comparable class by compareTo, others by string
   */
  int compareRows(int r1, int r2) {
    Object a = model.getValueAt(r1, sortColumn);
    Object b = model.getValueAt(r2, sortColumn);
    if (a == null || b == null)
      return (a == null ? 0 : 1) - (b == null ? 0 : 1);
    if (a instanceof Comparable && a.getClass() == b.getClass())
      return ((Comparable)a).compareTo(b);
    return a.toString().compareTo(b.toString());
  }
} // TableSorter
