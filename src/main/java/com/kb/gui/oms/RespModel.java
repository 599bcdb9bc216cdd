/*
 * Holds query answers as rows and the query's variable names as column headers for a Swing table.
 * Both setData overloads replace the rows and headers together, then fire a structure change so
 * the table rebuilds its columns. Column count comes from the first row's width, so an empty
 * answer set shows no columns. Null bindings leave the previous contents in place.
 */
package com.kb.gui.oms;

import com.kb.client.Connection;
import com.kb.client_server.Answers;
import com.kb.oms.OMSAnswers;
import com.kb.xsb.Variable;

import javax.swing.table.AbstractTableModel;

/**
 * Table model showing query answers.
 */
class RespModel extends AbstractTableModel
  {
  Object[][] ans;
  String[] cols;


  public int getColumnCount()
    {
    if (ans == null)
      return 0;

    if (ans.length == 0)
      return 0;
    return ans[0].length;
    }


  public int getRowCount()
    {
    return (ans == null) ? 0 : ans.length;
    }


  public Object getValueAt(int row, int col)
    {
    return (ans == null) ? null : ans[row][col];
    }


  public String getColumnName(int col)
    {
    return (cols == null) ? null : cols[col];
    }


  public void setData(OMSAnswers bindings)
    {
    if (bindings == null)
      return;

    ans = bindings.answersAsArray();
    Object[] ids = bindings.getVarIDs();
    cols = new String[ids.length];
    for (int i = 0; i < ids.length; i++)
      cols[i] = ids[i].toString();

    fireTableStructureChanged();
    }


  public void setData(Answers bindings, Object query)
    {
    if (bindings == null)
      return;

    ans = bindings.asArray();
    // Header i is the name of the variable at position i in the query, so the headers line up with
    // the answer columns only when both use the same variable order.
    Variable[] vars = Connection.findVars(query);
    cols = new String[vars.length];
    for (int i = 0; i < vars.length; i++)
      cols[i] = vars[i].getName();

    fireTableStructureChanged();
    }

  }
