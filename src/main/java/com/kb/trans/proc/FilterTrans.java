package com.kb.trans.proc;

import com.kb.logic.Formula;
import com.kb.trans.SkipTransException;
import com.kb.trans.util.FormulaFilter;
import com.kb.util.ArrayUtils;

/** Filters formulas.  The filters are passed the formula and tested in
  * the order they were added, unless this has changed via a subsequent
  * call to <code>addFormulaFilter</code> or <code>removeFormulaFilter</code>.
  * The first filter to return a judgement other than 2 (pass on to the
  * next filter) decides, and the filters after it are not tested.  If a
  * filter throws a <code>SkipTransException</code>, then the formula is
  * discarded.
  */
public class FilterTrans extends TransProc {

  /**
   * Slots 0..ff_last hold the filters in test order; slots after ff_last are null.
   */
  private FormulaFilter[] form_filters;
  private int ff_last;
  private Formula the_form;
  private Formula the_orig;
  private int keep_it;

  public FilterTrans(java.util.ArrayList form_filters) {
    this(to_filt_array(form_filters));
  }

  public FilterTrans(FormulaFilter[] the_filters) {
    // Starts with room for 25 filters and grows only when full.
    this.form_filters = new FormulaFilter[25];
    ff_last = -1;
    if (the_filters.length > this.form_filters.length)
      expand_form_filters(the_filters.length);
    for (int i = 0; i < the_filters.length; i++)
      this.form_filters[i] = the_filters[i];
    // -1 means no filters, so trans() runs no loop and the judgement stays 2.
    ff_last = the_filters.length - 1;
  }

  private static FormulaFilter[] to_filt_array(java.util.ArrayList form_filters) {
    int size = form_filters.size();
    FormulaFilter[] filt_arr = new FormulaFilter[size];
    for (int i = 0; i < size; i++)
      filt_arr[i] = (FormulaFilter) form_filters.get(i);
    return filt_arr;
  }

  // judgement 2 passes the formula on to the next filter, 1 discards it
  protected final void trans() {
    try {
      // Starts at 2 so that with no filters, or when all filters pass, the formula is kept.
      keep_it = 2;
      for (int i = 0; i <= ff_last; i++) {
        // Stops at the first judgement other than 2; any value but 1 still keeps the formula.
        if (2 != (keep_it = form_filters[i].judge(the_form, the_orig)))
          break;
      }
    } catch (SkipTransException e) {
      // A skip from any filter discards the formula, even if earlier filters passed it.
      keep_it = 1;
    }
  }

  public final boolean removeFormulaFilter(FormulaFilter the_filter) {
    // Matches by equals; only the first matching filter is removed.
    int k = 0;
    while (k <= ff_last && !form_filters[k].equals(the_filter)) k++;
    if (k >= 0 && k <= ff_last) {
      // Removing the last filter only clears its slot; the array keeps its length.
      if (k == ff_last) form_filters[ff_last--] = null;
      else {
        form_filters = (FormulaFilter[]) ArrayUtils.remove(form_filters, k);
        ff_last--;
      }
      return true;
    }
    return false;
  }

  public final void clearFilters() {
    for (int i = 0; i <= ff_last; i++)
      form_filters[i] = null;
    ff_last = -1;
  }

  public final void addFormulaFilter(FormulaFilter the_filter) {
    // When every slot is used, grows by another 25.
    if (ff_last == form_filters.length - 1)
      expand_form_filters(form_filters.length + 25);
    form_filters[++ff_last] = the_filter;
  }

  private void expand_form_filters(int new_length) {
    FormulaFilter[] new_ffs = new FormulaFilter[new_length];
    System.arraycopy(form_filters, 0, new_ffs, 0, form_filters.length);
    form_filters = new_ffs;
  }

  public final void setInput(Formula the_form) {
    this.the_form = the_form;
    // Clears the original, so setOriginal must be called after setInput for filters to see it.
    the_orig = null;
  }

  public Formula getInput() {
    return the_form;
  }

  public final boolean keepIt() {
    // Only judgement 1 drops the formula.
    return keep_it != 1;
  }

  public final int getJudgement() {
    return keep_it;
  }

  public final void setOriginal(Formula original) {
    the_orig = original;
  }

}
