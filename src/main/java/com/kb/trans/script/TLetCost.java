/*
 * Translates rules from a source formula bank into a destination bank by cost, following the order
 * of the dependency graph. trans first builds the predicate costs and preferred modes and creates
 * one CostTrans. It then copies the graph, collapses each strongly connected component into a
 * single SCCVertex, and runs a DFS from every root. Vertices are handled in post-order, so each
 * comes after the vertices reachable from it. A component goes to CostTrans as one recursive
 * group, and other predicates go rule by rule. Facts, directives, non-rules and rules that get no
 * new versions are copied across with their source ids.
 */
package com.kb.trans.script;

import com.kb.graph.AdjListGraph;
import com.kb.graph.DFS;
import com.kb.graph.Edge;
import com.kb.graph.Graph;
import com.kb.graph.SCC;
import com.kb.graph.Search;
import com.kb.graph.TraverseAction;
import com.kb.graph.Vertex;
import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Term;
import com.kb.logic.depgraph.DGVertex;
import com.kb.logic.depgraph.DependencyGraph;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.FormulaEnum;
import com.kb.logic.util.Mode;
import com.kb.logic.util.RuleList;
import com.kb.logic.util.VarList;
import com.kb.trans.BuiltIn;
import com.kb.trans.BuiltInPred;
import com.kb.trans.ICRule;
import com.kb.trans.SetofLit;
import com.kb.trans.TISLit;
import com.kb.trans.TransError;
import com.kb.trans.proc.CostTrans;
import com.kb.trans.util.CostTable;
import com.kb.trans.util.CostUtils;
import com.kb.trans.util.EDBCostTable;
import com.kb.trans.util.PredCosts;
import com.kb.trans.util.PrefModes;
import com.kb.trans.util.PrefModes1;

import java.io.Serializable;
import java.util.ArrayList;

public class TLetCost extends Translet {

  private FormulaBank src_fb, dst_fb;
  private DependencyGraph src_dg;
  private CostTable ctable;
  private EDBCostTable ectable;
  private CostTrans ctrans;
  private PredCosts pcosts;
  private PrefModes pmodes;
  /**
   * Counts handled vertices so that a progress dot is printed every tenth one.
   */
  private int pcnt;
  private CostUtils the_cus;
  
  // Constructor

  public TLetCost(Translator t, 
		  FormulaBank sfb, DependencyGraph sdg,
		  FormulaBank dfb,
		  CostTable ct,
		  CostUtils cu) {
    super(t);

    src_fb = sfb;
    src_dg = sdg;
    dst_fb = dfb;
    ctable = ct;

    the_cus = cu;
  }

  // Translet implementation

  public void trans() throws Throwable {

    Vertex roots[];
    Search dfs;
    Graph g;

    // build pcosts, pmodes
    make_pcosts(); make_pmodes();

    // gen our CostTrans
    Predicate eq_pred = getTR().getEqPred();
    ctrans = new CostTrans(1.3,0.2, ctable, pcosts, pmodes, the_cus, 
			   eq_pred, getTR().getPW());
    ctrans.setNoVersionsReporting(true);

    // create graph
    g = new AdjListGraph(src_dg);
    // The graph must be collapsed before the DFS; afterwards trans_v tells SCCVertex nodes apart
    // from plain DGVertex nodes.
    scc_mod(g);
    
    pcnt     = 0;
    dfs      = new DFS(g);
    // The post-traversal action runs when DFS finishes a vertex, so whatever it reaches is
    // translated first.
    dfs.setPostTA(new TraverseAction() {
      public final void call(Vertex v) {
	trans_v(v);
      }
      public final void call(Edge e) {
      }
    });
    
    // Roots are read from the collapsed graph, so a component can be a root.
    roots = g.roots();
    
    for (int i = 0; i < roots.length; i++)
      dfs.traverseReachable(roots[i]);
    
    System.out.println();
  }

  private void trans_v(Vertex v) {

    // Prints one dot per ten vertices, e.g. 25 vertices give two dots and leave pcnt at 5.
    if ((++pcnt) >= 10) { 
      System.out.print("."); 
      System.out.flush(); 
      pcnt = 0;
    }

    // rules[i] holds the rules for the member vertex at position i, and the whole group is passed
    // as one recursive problem.
    if (v instanceof SCCVertex) {
      Rule rules[][] = get_rules(((SCCVertex) v).verts);
      ctrans.setRecursive(rules);
      do_ctrans();
      ctrans.getNewRules();
      Rule nrules[] = ctrans.getNewRules();
      // If CostTrans returns no rules, each original rule of the component is copied as it is,
      // with the report on.
      if (nrules != null)
	add_nrules(null, nrules, true);
      else
	for (int i = 0; i < rules.length; i++)
	  for (int j = 0; j < rules[i].length; j++)
	    add_nrules(rules[i][j], null, true);
    } 

    else {
      Term t = ((DGVertex) v).getTerm();
      for (FormulaEnum fe = src_fb.formsWithCF(t); fe.more(); ) {
	Formula f = fe.nextFormula();
	// These are copied with report off, so they produce no warning.
	if (f.isDirective() || f.isFact() || !(f instanceof Rule)) 
	  add_nrules(f,null,false);
	else {
	  ctrans.setNonRecursive((Rule) f);
	  do_ctrans();
	  // A null result here makes add_nrules fall back to copying f itself.
	  add_nrules(f, ctrans.getNewRules(), true);
	}
      }
    }
  }

  /**
   * TransError passes through unchanged. Other Throwables are printed and wrapped in a TransError,
   * which is thrown without a throws clause, so the failure can leave the traversal callback.
   */
  private void do_ctrans() {
    try {
      do_trans(ctrans);
    } catch (TransError te) {
      throw te;
    } catch (Throwable e) {
      e.printStackTrace();
      throw new TransError("thrown during CostTrans"+e);
    }
  }

  /**
   * When new rules are given, each is added under a fresh id and orig_f is ignored. Otherwise
   * orig_f is copied under its source id; a non-ICRule is logged and warned about only when report
   * is set. With both null, nothing is added.
   */
  private void add_nrules(Formula orig_f, Rule nrules[], boolean report) {
    if (nrules != null) {
      for (int i = 0; i < nrules.length; i++) {
	dst_fb.add(nrules[i], getTR().newFID());
      }
    }
    else if (orig_f != null) {
      if (orig_f instanceof ICRule) {
	getTR().getPW().println("Dropping ICRule because no vers generated: "+
				orig_f);
      } 
      else if (report) {
	String s = "No vers generated -- adding as is: "+orig_f;
	getTR().getPW().println(s);
	getTR().warn(s);
      }
      dst_fb.add(orig_f, src_fb.getId(orig_f));
    }
  }


  /**
   * Returns one row per vertex in verts order, each row holding the formulas that formsWithCF
   * gives for that vertex's term.
   */
  private Rule[][] get_rules(ArrayList verts) {

    Rule rules[][]  = new Rule[verts.size()][];
    ArrayList rules2 = new RuleList(30);
    int rules_sz, v_sz;

    v_sz = verts.size();
    for (int i = 0; i < v_sz; i++) {
      rules2.clear();
      Term t = ((DGVertex) verts.get(i)).getTerm();
      com.kb.util.Enum rle = src_fb.formsWithCF(t);
      rules_sz    = rle.size();
      Rule rules1[] = new Rule[rules_sz];
      rle.toArray(rules1);
      rules[i] = rules1;
    }
    return rules;
  }


  /********************** SCCVertex ********************************/

  private void scc_mod(Graph g) {
    // For each component, a member's edges from and to vertices outside it are redirected to the
    // new SCCVertex before the member is removed. Edges inside the component disappear with their
    // vertices. For example, a component {a,b} with an edge c to a leaves an edge c to _sccv0.
    ArrayList[] sccs = new SCC(g).getSCCs();
    for (int i = 0; i < sccs.length; i++) {
      int scc_sz  = sccs[i].size();
      SCCVertex scc_v  = new SCCVertex("_sccv"+i,sccs[i]);
      for (int j = 0; j < scc_sz; j++) {
	Vertex v = (Vertex) sccs[i].get(j);
	// Edges are read before removeVertex because removal takes them out of the graph.
	Edge i_edges[]  = g.inEdges(v);
	Edge o_edges[]  = g.outEdges(v);
	g.removeVertex(v);
	Vertex s,d;
	s = d = null;
	for (int k = 0; k < i_edges.length; k++) {
	  if (!sccs[i].contains(s = i_edges[k].src()))
	    g.addEdge(new Edge(s, scc_v));
	}
	for (int k = 0; k < o_edges.length; k++) {
	  if (!sccs[i].contains(d = o_edges[k].dst()))
	    g.addEdge(new Edge(scc_v, d));
	}
      }
    }
  }

  /**
   * Keeps the original member vertices so trans_v can collect their rules.
   */
  private class SCCVertex extends Vertex {
    public ArrayList verts;
    
    public SCCVertex(Object label,ArrayList verts) {
      super((Serializable) label);
      this.verts = verts;
    }
    
    public String toString() {
      return "<SCC: "+verts+">";
    }
  }

  /********************** PredCost ********************************/

  private void make_pcosts() {
    // tis and setof literals cost what CostTrans gives for their inner goal, and ite and every
    // other predicate cost 1.0.
    pcosts = new PredCosts() {
      public double cost(Predicate p, Mode m, Literal l, VarList vl) {
	if (p.equals(BuiltInPred.TIS_PRED))
	  return tis_cost(l,vl);
	if (p.equals(BuiltInPred.ITE_PRED))
	  return ite_cost(l,vl);
	if (l instanceof SetofLit)
	  return set_cost(l,vl);
	if (p instanceof BuiltIn)
	  return 1.0;
	return 1.0;
      }
      
      private double set_cost(Literal l, VarList vl) {
	// return cost of goal
	if (l == null || vl == null) return 1.0;
	Literal goal = ((SetofLit) l).getGoalLit();
	double c = 0.0;
	// getCost may throw checked exceptions, which are wrapped so the cost callback can rethrow
	// them as a TransError.
	try {
	  c = ctrans.getCost(goal,vl);
	} catch (Exception e) {
	  e.printStackTrace();
	  throw new TransError("thrown from getCost"+e);
	}
	return c;
      }
      
      private double ite_cost(Literal l, VarList vl) {
	// return 1
	return 1.0;
      }

      private double tis_cost(Literal l, VarList vl) {
	if (l == null || vl == null) return 1.0;
	Literal goal = (Literal) ((TISLit) l).getGoal();
	double c = 0.0;
	try {
	  c = ctrans.getCost(goal,vl);
	} catch (Exception e) {
	  e.printStackTrace();
	  throw new TransError("thrown from getCost"+e);
	}
	return c;
      }

    };
  }
  
  private void make_pmodes() {
    pmodes = new PrefModes1();
  }
}
