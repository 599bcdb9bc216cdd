/*
 * Records one change to a FormulaBank as a type code (addition, removal or update), the formula
 * involved and a second formula, and serves as the argument to BankListener.bankActionPerformed.
 */
package com.kb.logic.gui;

import com.kb.logic.Formula;
import com.kb.logic.util.FormulaBank;

public class BankAction {

    /**
     * These type codes are static but not final; the is*Action tests and toString compare against
     * whatever values they hold at the time.
     */
    public static int ADDITION = 0;

    public static int REMOVE = 1;

    public static int UPDATE = 2;

    protected int the_type;

    protected FormulaBank the_bank;

    protected Formula the_form;

    protected Formula new_form;


    public BankAction( FormulaBank the_bank, int the_type ) {
	// The shorter constructors pass null for any formula not given, so getFormula and
	// getNewFormula can return null.
	this( the_bank, the_type, null, null );
    }

    public BankAction( FormulaBank the_bank, int the_type,
	    Formula the_form ) {
	this( the_bank, the_type, the_form, null );
    }

    public BankAction( FormulaBank the_bank, int the_type,
	    Formula the_form, Formula new_form ) {
	this.the_bank = the_bank;
	this.the_type = the_type;
	this.the_form = the_form;

	this.new_form = new_form;
    }

    public void setFormula( Formula f ) {
	the_form = f;
    }

    public Formula getFormula() {
	return the_form;
    }

    public void setNewFormula( Formula f ) {
	new_form = f;
    }

    public Formula getNewFormula() {
	return new_form;
    }

    public FormulaBank getBank() {
	return the_bank;
    }

    public boolean isAdditionAction() {
	return the_type == ADDITION;
    }

    public boolean isRemoveAction() {
	return the_type == REMOVE;
    }

    public boolean isUpdateAction() {
	return the_type == UPDATE;
    }

    public String toString() {
	// A type code matching none of the three constants prints as ???; new_form is left out of the
	// string.
	String type = the_type == ADDITION ? "ADDITION" :
	    the_type == REMOVE ? "REMOVE" :
	      the_type == UPDATE ? "UPDATE" : "???";
	return "<"+type+", "+the_form+">";

    }

}
