package com.kb.trans.script;

import com.kb.graph.DFS;
import com.kb.graph.Edge;
import com.kb.graph.TraverseAction;
import com.kb.graph.Vertex;
import com.kb.logic.Formula;
import com.kb.logic.Functor;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Term;
import com.kb.logic.depgraph.DGVertex;
import com.kb.logic.depgraph.DependencyGraph;
import com.kb.trans.BuiltIn;
import com.kb.trans.TableDir;
import com.kb.util.io.Misc;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ListIterator;

/**
 * Writes the dependency graph to a file as Prolog facts. kbdep1(P,Q) is written for each direct
 * edge. When the transitive flag is set, kbdep(P,Q) is written for each indirect dependency, plus
 * a rule that makes every kbdep1 fact a kbdep fact as well. When the t2e flag is set, kb_t2e(P,E)
 * is written for each tabled predicate P and each dynamic EDB term E reachable from it. One
 * StringBuffer per kind of fact keeps the prefix "name(P," and is cut back to it before each fact.
 * One DFS is shared, with its actions replaced and its search reset before each start vertex.
 */
public class TLetDeps extends Translet {

  private File the_f;
  private PrintWriter the_pw;
  private DependencyGraph the_dg;
  private DFS the_dfs;

  /**
   * Both kinds of output default to on; each setter returns the previous value.
   */
  private boolean trans_deps = true;
  private boolean t2e_deps  = true;

  // Constructor

  public TLetDeps(Translator tr, File f) {
    super(tr);
    the_f  = f;
  }

  public boolean setTransitive(boolean b) {
    boolean old = trans_deps;
    trans_deps = b;
    return old;
  }

  public boolean setT2E(boolean b) {
    boolean old = t2e_deps;
    t2e_deps = b;
    return old;
  }

  // Translet implementation

  public void trans() throws Throwable {
    try {
      the_dg  = getDG();
      the_pw  = Misc.openPW(the_f);
      the_dfs = new DFS(the_dg);
      
      // Index directives come first, and the kbdep rule is written only when transitive output is
      // on.
      if (t2e_deps) the_pw.print(":- index(kb_t2e/2,[2,1]).\n");
      the_pw.print(":- index(kbdep1/2,[2,1]).\n");
      if (trans_deps) {
	the_pw.print(":- index(kbdep/2,[2,1]).\n");
	the_pw.print("\nkbdep(X,Y) :- kbdep1(X,Y).\n");
      }
      
      the_pw.print("\n");
      if (t2e_deps) tabled_edb_deps();
      one_step_deps();
      if (trans_deps) all_deps();
    } finally {
      the_pw.flush();
      Misc.close(the_pw);
    }
  }

  // For each tabled predicate p with dep ->> edb,
  // create a fact: kb_t2e(p,edb).

  private void tabled_edb_deps() {
    final StringBuffer sb  = new StringBuffer(100).append("kb_t2e(");
    // One-element arrays let the anonymous TraverseAction read values the loop keeps changing,
    // since captured locals must be final.
    final Vertex[] cur_v   = new Vertex[1];
    final int[] sb_st      = new int[1];
    final Translator tr    = getTR();

    // get list of tabled preds
    ArrayList al = new ArrayList(1000);
    for (Enumeration e = getFB().elements(); e.hasMoreElements() ; ) {
      Formula f = (Formula) e.nextElement();
      if (f instanceof TableDir) {
	Predicate p = ((TableDir) f).getTabled();
	Vertex v = the_dg.getVertex(p); // v is pred
	if (v != null) al.add(v);
      }
    }

    the_dfs.clearActions();
    the_dfs.setPreTA(new TraverseAction() {
      public void call(Vertex v) {
	// The start vertex is skipped, so a tabled predicate is never paired with itself.
	if (v != cur_v[0]) {
	  if (tr.isDynEDB((Term) v.getLabel())) {
	    sb.setLength(sb_st[0]);
	    TLetDeps.this.output_fact(sb, v);
	  }
	}
      }
      public void call(Edge e) { }
    });

    for (ListIterator li = al.listIterator(); li.hasNext(); ) {
      Vertex v = (Vertex) li.next();
      Functor t = (Functor) v.getLabel();
      // 7 is the length of "kb_t2e(". For tabled p/2 the buffer becomes "kb_t2e(p/2," and sb_st[0]
      // marks its end.
      sb.setLength(7);
      append_desc(sb,t).append(',');
      cur_v[0]  = v;
      sb_st[0]  = sb.length();
      // initSearch clears the visit marks, so each tabled predicate's search covers the whole
      // graph again.
      the_dfs.initSearch();
      the_dfs.traverseReachable(v);
    }
  }

  private void all_deps() {
    // Create a list of all deps for a pred P.
    final StringBuffer sb = new StringBuffer(100).append("kbdep(");
    final Vertex v_arr[]         = new Vertex[1];
    final int sb_st[]            = new int[1];
    final Hashtable ht           = new Hashtable(500);

    the_dfs.clearActions();
    the_dfs.setTraverseAction(new TraverseAction() {
      public void call(Edge e) {
	Vertex v  = (Vertex) e.dst();
	// A white (unvisited) target is reported at most once per start vertex. Direct neighbours held
	// in ht are skipped, because the kbdep1 rule already covers them.
	if (the_dfs.isWhite(v) && !ht.containsKey(v)) {
	  sb.setLength(sb_st[0]);
	  TLetDeps.this.output_fact(sb, e.dst());
	}
      }

      public void call(Vertex v) { }
    });
      
    for (Enumeration e = the_dg.vertices(); e.hasMoreElements(); ) {
      Vertex v   = (Vertex) e.nextElement();
      Term t     = (Term) v.getLabel();
      if (t instanceof BuiltIn)                continue; // skip p_builtins
      if (t == Literal.FALSE_LITERAL)          continue; // skip false
      if (!(t instanceof Functor))             continue;
      // 6 is the length of "kbdep(".
      sb.setLength(6);
      append_desc(sb,(Functor) t).append(',');
      ht.clear();
      v_arr[0] = v;
      sb_st[0] = sb.length();
      Vertex adjs[] = the_dg.getAdjs(v);
      for ( int i = 0; i < adjs.length; i++)
	ht.put(adjs[i],adjs[i]);
      the_dfs.initSearch();
      the_dfs.traverseReachable(v);
    }
  }

  private void one_step_deps() {
    StringBuffer sb = new StringBuffer(100).append("kbdep1(");
      
    for (Enumeration e = the_dg.vertices(); e.hasMoreElements(); ) {
      DGVertex v = (DGVertex) e.nextElement();
      Term t     = v.getTerm();
      if (t instanceof BuiltIn)            continue; // skip p_builtins
      if (t == Literal.FALSE_LITERAL)      continue; // skip false
      if (!(t instanceof Functor))         continue; 
      // 7 is the length of "kbdep1("; sb_st records where the target part begins.
      sb.setLength(7);
      append_desc(sb,(Functor) t).append(',');
      int sb_st = sb.length();
      
      DGVertex adjs[] = the_dg.getAdjDGVs(v);
      
      for (int i = 0; i < adjs.length; i++) {
	sb.setLength(sb_st);
	output_fact(sb,adjs[i]);
      }
    }
  }

  private void output_fact(StringBuffer sb, Vertex d) {
    Term t = (Term) d.getLabel();
    if (t instanceof BuiltIn)            return; // skip p_builtins
    if (t == Literal.FALSE_LITERAL)      return; // skip false
    if (!(t instanceof Functor))         return; 
    append_desc(sb,(Functor) t).append(").\n");
    the_pw.print(sb.toString());
  }

  private StringBuffer append_desc(StringBuffer sb, Functor t) {
    sb.append(t.toPrologString()).append('/');
    int a = t.arity();
    // An arity of -100 gets a space before it, giving for example "f/ -100".
    if (a == -100) sb.append(' ');
    sb.append(a);
    return sb;
  }

}
