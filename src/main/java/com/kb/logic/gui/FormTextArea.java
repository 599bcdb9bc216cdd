/*
 * Shows a Formula in a text area that keeps its own pretty-print flag, apart from the global flag
 * read and set through Formula.getPPrint and setPPrint. Sizing in dims and drawing in dispFormula
 * both work the same way. When the area's flag differs from the global one, they switch the global
 * flag to the area's value, render or measure the text, and put the old value back in a finally
 * block. setFormula uses dims to set rows and columns before handing the formula to the
 * superclass.
 */
package com.kb.logic.gui;

import com.kb.logic.Expression;
import com.kb.logic.Formula;
import com.kb.util.StringUtils;

import java.awt.Dimension;

public class FormTextArea extends ExprTextArea {

  protected boolean pprint; // Whether the text area is pretty printing or not.
                            // It pretty prints if this field is true

  public FormTextArea (Formula the_form) {
    // The area takes whatever global pretty-print setting is current at construction time and
    // keeps it afterwards, even if the global setting later changes.
    this(the_form, Formula.getPPrint());
  } // FormTextArea 

  public FormTextArea (Formula the_form, boolean pp) {
    // dims is static so it can run before super; it measures with pp because the pprint field is
    // not yet set at this point.
    super(dims(the_form, pp));

    setPPrint(pp);
    // Passes resize false because the size was already worked out from the same formula and mode
    // by dims.
    setFormula(the_form, false); 
  } // FormTextArea 

  /**
   * This constructor and the next one leave pprint at its default of false.
   */
  public FormTextArea (int rows, int cols) {
    super(rows, cols);
  } // FormTextArea 

  public FormTextArea (Formula the_form, int rows, int cols) {
    super(the_form, rows, cols);
  } // FormTextArea 

  public void setPPrint (boolean value) {
    boolean tmp = pprint;

    pprint = value;
    // Redraws only when the flag really changed and there is something shown; calling this with
    // the same value does nothing.
    if (tmp != pprint && getExpr() != null)
      dispFormula(); 
  } // setPPrint

  public boolean getPPrint () { return pprint; } 

  public void dispExpr (boolean set_dims) {
    dispFormula (set_dims);
  } // dispExpr 

  protected void dispFormula () {
    dispFormula(false);
  } // dispFormula 

  protected void dispFormula (boolean set_dims) {
    boolean tmp = Formula.getPPrint();

    // When the global flag already matches this area's flag, the text is drawn directly and the
    // global flag is never touched.
    if (tmp == pprint) { 
      super.dispExpr(set_dims);
      return;
    } // if

    // Any code that reads the global flag while super.dispExpr runs sees this area's setting, not
    // the global one.
    Formula.setPPrint(pprint);
    try {
      super.dispExpr(set_dims);  
    } finally {
      Formula.setPPrint(tmp);
    } // try
  } // dispFormula 

  public Expression setExpr (Expression expr, boolean resize) {
    return setFormula((Formula)expr, resize);
  } // setExpr 

  public Formula setFormula (Formula form) {
    return setFormula(form, false);
  } // setFormula 

  public Formula setFormula (Formula form, boolean resize) {
    // In pretty-print mode the text is measured with pp forced to true. Columns take the widest
    // line and rows the line count, and super is then called with resize false so the size is not
    // measured again.
    if (resize && pprint) { // otherwise super.setExpr will do the work

      Dimension dims = dims(form, true);

      setColumns(dims.width);
      setRows(dims.height);
      return (Formula)super.setExpr(form, false);
    } // if 

    return (Formula)super.setExpr(form, resize);
  } // setFormula 

  public Formula getFormula () {
    return (Formula)the_expr;
  } // getFormula 

  private static Dimension dims (Formula form, boolean pp) {
    String str = null;
    boolean tmp = Formula.getPPrint();

    // A null formula is measured as an empty string.
    if (form == null)
      str = "";
    else if (pp == tmp) 
      str = form.toString();
    else {
      try {
        Formula.setPPrint(pp);
        str = form.toString();
      } finally {
        Formula.setPPrint(tmp);
      } // try 
    } // if else 

    return StringUtils.dimensions(str); 
  } // dims 

} // FormTextArea
