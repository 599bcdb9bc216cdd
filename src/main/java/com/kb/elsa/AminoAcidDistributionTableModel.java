/*
 * Defines the columns of an amino acid count table: amino acid, absolute number and percentage,
 * with no rows at the start.
 */
package com.kb.elsa;

import javax.swing.table.DefaultTableModel;

public class AminoAcidDistributionTableModel extends DefaultTableModel {

    public AminoAcidDistributionTableModel() {
        this.addColumn ("Amino Acid");
        this.addColumn ("Absolute Number");
        this.addColumn ("Percentage");
        
    }
}
