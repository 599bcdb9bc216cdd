/*
 * Two-column table model for EC numbers and catalysts whose cells are never editable.
 */
package com.kb.elsa;

import javax.swing.table.DefaultTableModel;

public class EnzymeTableModel extends DefaultTableModel
{
  public EnzymeTableModel()
  {
	addColumn("EC Number");
	addColumn("Catalyst");
  }

  public boolean isCellEditable(int r,int c) 
  {
	return false;
  }
}
