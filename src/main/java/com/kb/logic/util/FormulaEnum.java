package com.kb.logic.util;

import com.kb.logic.Formula;

import java.util.Enumeration;

/**
 * An Enumerator for an array of formulas.  No internal resources are
 * consumed (other than a little bit of memory, since the enumeration
 * is shallow, done on the values of the array
 */
public class FormulaEnum extends StructEnum {
    /**
     * This is loaded by name in a static block. If the lookup fails, the error is printed and the
     * field stays null.
     */
    public static Class FORMULA_CLASS;
    static {
        try { FORMULA_CLASS = Class.forName("com.kb.logic.Formula"); }
        catch ( ClassNotFoundException e ) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Init an enumeration on an array of formulas.
     *
     * @param forms the array of formulas to enumerate on
     */
    public FormulaEnum(Formula[] forms) { super(forms); }

    /**
     * FORMULA_CLASS is used as the element class. FormulaBank passes live Hashtable key
     * enumerations here.
     */
    public FormulaEnum(Enumeration e) { this(e, FORMULA_CLASS); }
    /**
     * Init an enumeration on an enumeration of formulas.
     *
     * @param e the enumeration of formulas to enumerate on
     * @param form_class the class of the enumerated elements
     */
    public FormulaEnum(Enumeration e, Class form_class) {
        super(e, form_class);
    }

    /**
     * @return the next formula.
     */
    public Formula nextFormula() {
        return (Formula)nextStruct();
    }
}
