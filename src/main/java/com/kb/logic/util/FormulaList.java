package com.kb.logic.util;

import com.kb.logic.Formula;

/**
 * StructList for use with Formula structures.
 */

public class FormulaList extends StructList {
    public FormulaList(int init_len) { super(init_len); }
    /**
     * With no size given, the initial capacity is 5.
     */
    public FormulaList() { this(5); }
    public FormulaList(Formula[] forms) {
        super(forms);
    }

    /**
     * @return a FormulaEnum on the formulas in this list.
     */
    public FormulaEnum formulas() {
        // A new array sized to the list is handed to toArray, and the enumeration is built on the
        // array that comes back.
        Formula[] fms = new Formula[size()];
        return new FormulaEnum((Formula[])toArray(fms));
    }

    /**
     * @return the ith formula
     * @except ArrayIndexOutOfBoundsException  if i is negative, or if i is not less
     * than the size of the list.
     */
    public Formula formulaAt(int i) {
        return (Formula)structAt(i);
    }
    /**
     * Same as formulaAt.
     */
    public Formula formAt(int i) { return (Formula)structAt(i); }

    /**
     * @adds the given formula to the formula list.
     */
    public void addFormula(Formula f) {
        addStruct(f);
    }

    /**
     * @adds the given formula to the formula list at the given index, bumping
     * existing elements down to higher element positions.
     */
    public void insertFormulaAt(Formula f, int i) {
        // Elements from i onward move up one position.
        insertStructAt(f, i);
    }

    /**
     * @return an array of the formulas contained in this FormulaList.
     */
    public Formula[] toFormulaArray() {
        Formula[] fa = new Formula[size()];
        return (Formula[])toArray(fa);
    }
}
