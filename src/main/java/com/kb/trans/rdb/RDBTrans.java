/*
 * Adds RDB-specific filtering and a stratification step to the OMS translator it extends. main
 * opens a TransDisplay window for the translator and exits the JVM when that window is hidden. The
 * filter builders add setof, bagof and findall to the parent's filters and symbols whenever the
 * constant symbol table defines them. The IC filter builder swaps any existing FilterEvalIC for
 * one built from the extents of evaluatablePred and fixedPred. trans sends STRAT1 to strat1Trans
 * and every other state to the parent. nextState reroutes some transitions so that STRAT1 runs
 * between states 24 and 40.
 */
package com.kb.trans.rdb;

import com.kb.logic.Predicate;
import com.kb.logic.Term;
import com.kb.logic.depgraph.DGVertex;
import com.kb.logic.depgraph.DependencyGraph;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.logic.util.PredList;
import com.kb.logic.util.TermList;
import com.kb.oms.OMSAPI;
import com.kb.trans.gui.TransDisplay;
import com.kb.trans.oms.FilterEvalIC;
import com.kb.trans.oms.OMSTrans;
import com.kb.trans.util.FilterIfOneOf;
import com.kb.util.ArrayUtils;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ListIterator;

public class RDBTrans extends OMSTrans {

  public static void main(String[] argv) {
    String input_file = "e:/tmp4", output_file = "e:/tmp4";
    // With one argument the output path follows the input path; with none, both keep the built-in
    // default.
    if (argv.length > 0) input_file = argv[0];
    if (argv.length > 1) output_file = argv[1];
    else                 output_file = input_file;

    try {
      OMSAPI omsapi = new OMSAPI();
      RDBTrans rtrans = new RDBTrans(omsapi);
      TransDisplay tf = 
	new TransDisplay(rtrans,"OMS RDB",
			 new String[] {input_file,output_file});
      // Hiding the window ends the process with status -1, so closing the display is how the
      // program exits.
      tf.addComponentListener(new ComponentAdapter() {
	public void componentHidden(ComponentEvent e) {
	  System.exit(-1);
	}
      });
      tf.pack();
      tf.setVisible(true);
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(-1);
    }
  }

  public RDBTrans(OMSAPI omsapi) {
    super(omsapi);
  }

  /**
   * The parent runs first so its filters stay in the list, and one FilterIfOneOf goes after them.
   * Predicates missing from the table are skipped, so that filter may be built over an empty list.
   */
  protected void build_filter1_filters(ArrayList a) {
    super.build_filter1_filters(a);

    ConstSymbolTable cst = getCST();
    Predicate p;
    PredList pl = new PredList();
    if ((p = cst.getPred("setof"))  != null) pl.addPred(p);
    if ((p = cst.getPred("bagof"))  != null) pl.addPred(p);
    if ((p = cst.getPred("findall"))!= null) pl.addPred(p);
    FilterIfOneOf fioo = new FilterIfOneOf(pl);
    fioo.setLiteralTest(2);
    fioo.setMatchAny(true);
    a.add(fioo);
  }

  /**
   * Adds the same three predicates as build_filter1_filters, each only if defined, after the
   * parent's symbols.
   */
  protected void build_filter1_symbols(ArrayList a) {
    super.build_filter1_symbols(a);

    Predicate p;
    ConstSymbolTable cst = getCST();
    if ((p = cst.getPred("setof")) != null) a.add(p);
    if ((p = cst.getPred("bagof")) != null) a.add(p);
    if ((p = cst.getPred("findall"))!= null) a.add(p);
  }

  protected void build_cnf2rules_ic_filters(ArrayList a) {
    // Add filter to prevent evaluatable ICs which can not be
    // ConnTrans'ed from being output.

    TermList tl = new TermList();
    Predicate p = getCST().getPred("evaluatablePred");
    if (p == null) { 
      warn("Did not find a pred for evaluatablePred"); 
    } else {
      // allExtent may return null, in which case this predicate adds no terms.
      Term[] tmp = getIT().allExtent(p);
      if (tmp != null) tl.addAll(tmp);
    }
    
    p = getCST().getPred("fixedPred");
    if (p == null) { 
      warn("Did not find a pred for fixedPred"); 
    } else {
      Term[] tmp = getIT().allExtent(p);
      if (tmp != null) tl.addAll(tmp);
    }
    
    // If neither predicate is found or both extents are empty, the list is left untouched,
    // including any FilterEvalIC already in it.
    if (!tl.isEmpty()) {
      // Remove any previously given FilterEvalICs.
      for (int i = a.size() - 1; i >= 0; i--)
	if (a.get(i) instanceof FilterEvalIC)
	  a.remove(i);
      a.add(new FilterEvalIC(tl.toTermArray()));
    }
  }

////////////////////////////////////////////////////////////////////

  protected static final int STRAT1         = 500;

  // get stratification type
  public int getStratificationType() { return 1; }

  /**
   * The predicates are gathered first and removeCS runs in a second loop, so the vertex
   * enumeration is finished before any removal. Then the transaction is committed, the log flushed
   * and the formula bank printed.
   */
  public void strat1Trans() throws Throwable {
    System.out.println("strat1 ...");
    getPW().println("\nPROCESS: strat1Trans");

    PredList pl = new PredList();
    DependencyGraph dgraph = getDG();
    for (Enumeration e = dgraph.vertices(); e.hasMoreElements(); ) {
      DGVertex v = (DGVertex) e.nextElement();
      Term term = v.getTerm();
      if (term instanceof Predicate) {
	DGVertex adjv[] = dgraph.getAdjDGVs(v);
	// Only a vertex listed among its own adjacent vertices counts, so recursion through a longer
	// cycle does not select a predicate here.
	if (ArrayUtils.contains(adjv,v)) 
	  pl.addPred((Predicate)term); // recursive
      }
    }

    for (ListIterator li = pl.listIterator(); li.hasNext(); ) 
      removeCS((Predicate) li.next());

    getTA().commit();
    getPW().flush();
    print_forms(getFB());
  }

////////////////////////////////////////////////////////////////////

  // do (non-final) translation (according to state)
  protected void trans(int state) throws Throwable{
    // Only STRAT1 is handled locally; each other state goes to the parent's dispatch.
    switch(state) {
    case STRAT1:
      { strat1Trans(); break; }
    default: super.trans(state); // super invokes correct state
    }
  }

  // lookup next state for current state
  protected int nextState(int state) {
    switch(state) {
    // States 24 and STRAT1 chain into each other, giving 24 to STRAT1 to 40. The other listed
    // states are remapped too, and every unlisted state uses the parent's table.
    case 24:             { return STRAT1; }
    case 33:             { return 44; }
    case 35:             { return 37; }
    case 37:             { return 33; }
    case 300:            { return 302; }
    case 307:            { return 1; }
    case STRAT1:         { return 40; }
    default:             { return super.nextState(state); }
    }
  }



}
