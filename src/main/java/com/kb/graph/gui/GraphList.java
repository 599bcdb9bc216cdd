package com.kb.graph.gui;

import com.kb.graph.Edge;
import com.kb.graph.GraphError;
import com.kb.graph.GraphView;
import com.kb.graph.Vertex;
import com.kb.util.gui.ObjList;

import java.util.ArrayList;

/**
 * Tree view of a graph. Parents of the root sit above a separator row, and the root and its
 * expanded descendants sit below it. Each row carries a depth, an expansion flag, a cycle message
 * and the edge it was reached by.
 */
public class GraphList extends ObjList {
  // instance data
  protected GraphView the_graph           = null;
  protected Vertex    the_root            = null;
  /**
   * These four lists hold exactly one entry per row at the row's index. Every insert, removal and
   * clear touches all of them together.
   */
  protected ArrayList _depth_             = null;
  protected ArrayList _expan_             = null; 
  protected ArrayList _cycle_             = null;
  protected ArrayList _edges_             = null;

  // control and displays data
  protected String sym_for_is_expanded        = "-";
  protected String sym_for_is_not_expanded    = "+";

  protected String sep_str                    = "------------------";
  /**
   * The separator is a Vertex so it can sit in the row list, and indexOfSeparator finds it again.
   */
  protected Vertex separator                  = new Vertex(sep_str);

  protected String indent_str                 = " ";

  protected boolean block_on_cycle            = true;
  protected String cycle_msg                  = "(disp cycle detected)";


  /////////////////////////////////////////////////////////////////

  public GraphList(GraphView g) { this(g, null, 0); }

  /**
   * The root must be in the graph or a GraphError is thrown, and a null root leaves the list
   * empty. Direct parents are always listed, and p - 1 further levels are expanded above them.
   */
  public GraphList(GraphView g, Vertex r, int p) {
    super(g.sizeOfV());
    the_graph = g;
    the_root = r;
    _depth_ = new ArrayList(g.sizeOfV());
    _expan_ = new ArrayList(g.sizeOfV());
    _cycle_ = new ArrayList(g.sizeOfV());
    _edges_ = new ArrayList(g.sizeOfV());

    // sanity check
    if (the_root != null && !the_graph.containsVertex(the_root))
      throw new GraphError("vertex not in graph: " + r);
    // Now load the root and its parents
    dispRootAndParents(p);
  }

  /**************************************
   * elementary loading methods
   **************************************/ 
  /**
    * Displays root and paths to it (its parents) and
    * parents of the parents.  Parents are placed above
    * the separator.
    */
  protected void dispRootAndParents(int to) {
    if (the_root == null)
      return;

    // put in the heading and the root
    addSeparator();
    // The separator goes in first so the parents can be inserted above it, and the root is then
    // appended after it.
    addParents(to);
    addVertex(the_root);    
  }

  /**
    * Adds to the end of the list a separator object.
    */ 
  protected void addSeparator() {
    if (the_root == null)
      return;
    putVertex(separator, getItemCount(), 0, null, true, "");
  }
 
  /**
    * Adds the parents of the root to the list.  If the parents are
    * not displayed, they are flagged to be in an unexpanded state.
    */
  protected synchronized void addParents(int to) {
    if (the_root == null)
      return;

    int sep_i = indexOfSeparator();
    if (sep_i < 0) {
      addSeparator();
      sep_i = indexOfSeparator();
    }

    // Every parent is inserted at the separator's original index, so each one lands above the rows
    // added for the parents before it.
    int       i       = sep_i;
    int       depth   = 0;
    Edge[]    parents = the_graph.inEdges(the_root);
    int       size    = parents.length;

    for (int p = 0; p < size; p++) {                        
      putVertex(parents[p].src(), i, depth, parents[p], false, "");
      expandParent(i, to-1);
      sep_i  = indexOfSeparator();
      // The depth for the next parent is taken from the row just above the separator.
      depth  = depthOf(sep_i-1);
    }
  } 


  /**
    * Puts the vertex in at the specified location.  
    * Assumes drawlist is locked. 
    */
  protected synchronized void putVertex(Vertex v, int loc, int depth, 
                                        Edge e, boolean expanded,
                                        String cycle_msg) {
    // activation stuff
    _depth_.add(loc, new Integer(depth));
    // Inserting at loc shifts every later row and its data down by one.
    _expan_.add(loc, (expanded? Boolean.TRUE : Boolean.FALSE));
    _cycle_.add(loc, cycle_msg);
    _edges_.add(loc, e);

    addObj(v, loc);
  } 

  /**************************************
   * Displaying stuff
   **************************************/
  /**
    *  Helper method that builds the string used to display the 
    *  vertex.  The string can have different format depending on 
    *  the implemenatation desired. 
    */
  protected synchronized String buildDispString(int i) {
    Vertex     v     = getVertex(i);
    int        l     = i;
    StringBuffer strb  = new StringBuffer(30);

    // Text is indentation, expansion symbol, vertex text and cycle message, space separated. At
    // depth 2 with the defaults, an expanded row starts "   - ".
    strb.append(indentation(depthOf(l))).append(' ');
    strb.append(expansionSymbol(l)).append(' ');
    strb.append(super.buildDispString(i)).append(' ');
    strb.append(cycleMsg(l));
    return strb.toString();
  }

  // the cycle message stored for the item, empty if there is none
  protected String cycleMsg(int i) {
    return (String)_cycle_.get(i);
  }

  /**
    * Causes the specified vertex and its displayed children to 
    * be refreshed on the display.  If the vertex is no longer in
    * the graph, it is removed from the display.
    * 
    * @return the index just past the part of the list that was updated
    * @param vloc the location of the vertex in the list
    */
  public synchronized int updateDisplay(int vloc) {
    if (!isValid(vloc))
      return vloc;

    // if it's a separator, just get out of here
    if (vloc == indexOfSeparator()) {
      // just refresh the element
      updateDispString(vloc);
      return vloc + 1;
    }

    int last_i = vloc;
    Vertex v = getVertex(vloc);
    if (the_graph.containsVertex(v)) {
      // refresh the vertex itself, then each of its displayed children
      updateDispString(vloc);
      last_i++;
      // A removed child returns its own index, so the loop looks again at that index, which now
      // holds the next row.
      while (isChildOf(vloc, last_i))
        last_i = updateDisplay(vloc, last_i);
      return last_i;
    }

    // the vertex is gone from the graph
    removeVertex(vloc);
    // The row and its subtree are gone, so the returned index is where the following rows now
    // begin.
    return last_i;
  }

  /**
    * Updates display of the specified child of a parent element.  If
    * the edge between the two is no longer in the graph, the child is
    * removed from the display; otherwise the child and its subtree
    * are refreshed.
    * 
    * @param par parent element
    * @param chil display element of the vertex to update
    * @return the index just past the part of the subtree that was
    *         updated.
    */
  public synchronized int updateDisplay(int par, int chil) {
    // sanity checking
    int last_i = chil, ret_val = last_i;
    // Both indexes must be below the row count, otherwise the larger one is returned and nothing
    // changes.
    int size = ((par > chil)? par : chil);
    if (size >= getItemCount())
      return size;

    // Actual work
    Vertex p = getVertex(par);
    Vertex v = getVertex(chil);
    // Only an edge between the two vertices is checked, not the Edge object stored for the row.
    if (!(the_graph.containsEdge(p, v)))
      // the edge is gone, drop the child from the display
      removeVertex(chil);

    else { 
      // time to traverse and update
      // first display the node itself
      last_i  = ret_val = updateDisplay(chil);
    }

    return ret_val;
  }

  /**
    * Find all occurances of the specified edge and update the
    * display of the child end of each occurance.
    * 
    * @param e edge to update
    */
  public synchronized void updateDisplay(Edge e) {
    // After each match the child bound moves one past the matched child, so the search continues
    // to later rows.
    int[] parvChil = {0, 1};
    while (isValid(parvChil = indexOf(e, parvChil))) 
      // transverse the subordinate nodes
      updateDisplay(parvChil[0], parvChil[1]++);
  } 

  /**
    * Find the first occurance of the specified edge
    * 
    * @param e edge to update
    * @return first and only index to parent and child
    */
  public int[] indexOf(Edge e) {
    int[] return_val = {0, 0};
    return indexOf(e, return_val);
  }

  /** 
    * Find the next occurance of the specified edge 
    * 
    * @param e  edge to update
    * @param st start from here inclusive
    * @return index to parent and child, or -1s if not found
    */
  public int[] indexOf(Edge e, int[] st) {
    // helper values
    Vertex   dst = e.dst();
    int par;
    // Both bounds in st are inclusive. The parent search starts at st[0], and only children at
    // index st[1] or later count.
    int temp_i = st[0]-1;

    while (isValid(par = indexOf(e.src(), ++temp_i, -1))) {
      int[] chils   = childrenOf(par);
      for (int i = 0; i < chils.length; i++) {
        if (chils[i] >= st[1] && 
            dst.equals(getVertex(chils[i]))) {
          // we found it!
          return new int[] {par, chils[i]};
        }
       }
    }
     
    // nope, couldn't find it
    return new int[] {-1, -1};
  }


  /***************************************
   * Expansion helper methods
   ***************************************/
  /**
    * removes everything from the drawlist just below the specified
    * index until just before the next element at the same depth
    * as that index, and then the item itself.
    * 
    * @param i index of item to remove rendering
    */
  protected synchronized void removeVertex(int i) {
    if (!isValid(i))
      return;

    // The subtree goes before the row itself, since contract finds the subtree from this row's
    // depth.
    contract(i);
    remove_rows(i, i);
  } 

  public void addVertex(Vertex v) {
    // Appended at depth 0, unexpanded, with no edge.
    putVertex(v, getItemCount(), 0, null, false, "");
  }

  /**
    * Adds the vertex as a root to the display.
    *
    * @param v vertex to add
    * @param to maximum expansion depth
    */
  public synchronized void addVertex(Vertex v, int to) {
    // add the vertex
    putVertex(v, getItemCount(), 0, null, true, "");
    // display the vertex -- note no one is a parent yet
    dispChildren(getItemCount()-1, to);
  } 

  public synchronized int expand(Vertex v, int to) {
    int loc = indexOf(v);
    return ((loc >= 0)? expand(loc, to) : -1);
  }

  /**
    * Expands the node based on whether it is a parent or not.
    *
    * @param i location in ling to try to expand
    * @param to depth from 1 and up
    */
  public synchronized int expand(int i, int to) {
    // Rows above the separator grow upward through parents, and the rest grow downward through
    // children.
    return (isParent(i)? dispParents(i, to) :dispChildren(i, to));
  } 

  /**
    * Traverses the nodes in the draw list an place them in
    * to a depth if the current depth is not beyond to.
    *
    * @param i index to expand
    * @param to depth from 1 and up
    */
  public synchronized int dispChildren(int i, int to) {
    // if it is expanded already or it is not valid index, get out
    if (to <= 0 || !isValid(i) || isExpanded(i) || 
        i <= indexOfSeparator())
      return i;

    // Only reached for an unexpanded row below the separator, with to of at least 1.
    return expandNonParent(i, to);
  } 

  /**
    * @param i index to expand
    * @param to depth from 1 and up
    */
  public synchronized int dispParents(int i, int to) {
    // Only unexpanded rows above the separator are expanded; anything else returns i.
    if (i < 0 || !isValid(i) || isExpanded(i) ||
        i >= getItemCount() || i >= indexOfSeparator())
      return i;

    return expandParent(i, to);
  }

  /**
    * Expands the subtree below the vertex.  The current depth
    * is based off the location.  The expansion is done only if
    * the cycle block restriction is turned off, or the vertex about 
    * to be expanded is not already in the parentage of the vertex or
    * in the subtree of the vertex.
    *
    * @param i index to expand
    * @param to depth from 1 and up
    */
  protected synchronized int expandNonParent(int i, int to) {
    // terminating / stopping conditions
    if (to <= 0 || (block_on_cycle && handleCycles(i)))
      return i;

    setExpansion(i, true);
    return exp_np(i, to);
  }

  /**
   * Inserts the out-neighbours of row i directly below it in edge order and expands each to - 1
   * more levels. Returns the last row inserted, or i when none was.
   */
  protected synchronized int exp_np(int i, int to) {

    // terminating / stopping conditions
    if (to <= 0)
      return i;

    // expand this node's children
    Edge[]      adjs      = getOutEdges(i); 
    int         depth     = depthOf(i) + 1;
    int         childCnt  = adjs.length;
    // Children are flagged expanded only if they will be expanded further, so with to = 1 they are
    // inserted unexpanded.
    boolean     exp_state = (to > 1);

    int k = i + 1;
    for (int l = 0; l < childCnt; l++) {
      Vertex now_disping = adjs[l].dst();
      String cycle_giving_msg = msgIfCycle(now_disping, k, depth, adjs[l]);

      putVertex(now_disping, k, depth, adjs[l], exp_state, 
                (cycle_giving_msg == null? "" : cycle_giving_msg));
        
      // k moves past the child's whole subtree. A cycle-blocked child takes one row, otherwise
      // exp_np returns its last row. With to = 1, exp_np(k, 0) returns k, so each child takes one
      // row.
      k = (block_on_cycle && cycle_giving_msg != null)? k + 1 : 
                                         1 + exp_np(k, to-1);
    }
    return k-1;
  } 

  /**
    * Expands the subtree above the vertex.
    *
    * @param i index to expand
    * @param to depth from 1 and up
    */
  protected synchronized int expandParent(int i, int to) {
    // terminating / stopping conditions
    if (to <= 0 || (block_on_cycle && handleCycles(i)))
      return i;

    setExpansion(i, true);
    updateDispString(i);

    // expand this node's parents
    Edge[]      parents     = getInEdges(i); 
    int         depth       = depthOf(i);
    int         parentCount = parents.length;

    // root is the target vertex, pushover all the parents
    if (depth == 0 && parentCount > 0) { 
      // Parent rows count depth down toward the separator. Before a depth-0 row gets parents,
      // every row above the separator is pushed one level deeper so the new parents can take depth
      // 0.
      pushOverAllParents();
      depth = 1;
    }

    for (int l = 0; l < parentCount; l++) {
      Vertex       now_disping       = parents[l].src(); 
      // Each parent is inserted at i, pushing the expanded row down, and the recursive call then
      // expands the new row now at i.
      putVertex(now_disping, i, depth-1, parents[l], 
                false, "");
      expandParent(i, to-1);
    }
    return i;
  } 

  /**
   * True when the row repeats one of its displayed ancestors, or, for a parent row, appears
   * further down among the parents. The row is then tagged with cycle_msg.
   */
  protected synchronized boolean handleCycles(int loc) {
    // check and prevent cycling 
    String  cycle_msg    = msgIfCycle(getVertex(loc), loc, depthOf(loc), null);
    boolean return_val   = cycle_msg != null;

    if (return_val) 
      addCycleMsg(loc, this.cycle_msg);
    return return_val;
  }

  protected String msgIfCycle(Vertex disping, int loc, int depth, Edge e) {
    return (displayCycle(disping, loc, depth)? this.cycle_msg : null);
  }

  /*****************************
   * Child retrievers
   *  override these to get any object would retrieve children
   *****************************/
  /**
    *  Returns an array with all of the children of the vertex,
    *  or null if there is no vertex at that location.
    *
    *  @param v  location of the vertex in question
    */
  protected Vertex[] getChildren(int v) {
    Vertex vert = getVertex(v);
    return (vert != null? the_graph.getAdjs(vert) : null);
  }

  /**
    *  Returns an array with all of the children Edges of the vertex.
    *  may be empty.
    *
    *  @param v  vertex location to expand
    */
  protected Edge[] getOutEdges(int v) {
     Vertex vert = getVertex(v);
     return vert == null ? new Edge[0] : the_graph.outEdges(vert);
  }

  /**
    *  Returns an array with all of the parent edges of the vertex.
    *  may be empty.
    *
    *  @param v  vertex location to expand
    */
  protected Edge[] getInEdges(int v) {
     Vertex vert = getVertex(v);
     return vert == null ? new Edge[0] : the_graph.inEdges(vert);
  }


  /**
    * Method used to traverse the parents of the vertex.
    *
    * @param i position of vertex
    */
  protected Vertex[] getParents(int i) {
    Vertex vi = getVertex(i);
    return (vi != null? the_graph.getInVertices(vi) : null);
  }

  /**************************************
   * Depth traversal methods
   **************************************/
  /**
    * Get rid of the subtree of the given vertex expanded below it.
    */
  public void contract(Vertex v) { int loc = indexOf(v); if (loc >= 0) contract(loc); }

  /**
    * Get rid of the subtree of the given vertex expanded below it.
    */
  public synchronized void contract(int pos) {
    int last = getItemCount();
    if (pos >= last) {
      setExpansion(pos, false);
      return;
    }

    // The subtree is every following row deeper than pos. With depths 0,1,2,1,0, contracting row 0
    // removes rows 1 to 3.
    int depth = depthOf(pos);
    int i = pos + 1;

    while ((i < last) && (depthOf(i) > depth))
      ++i;

    // now remove
    if (pos != i - 1) {
      remove_rows(pos+1, i-1);
    }
    setExpansion(pos, false);
  }

  /**
    * Overridden to take care of updating the draw list
    * expansion list and depthlist whenever extraction
    * takes place.
    */
  protected void remove_rows(int start, int end) {

    // extract
    super.remove_rows(start, end);

    // remove corresponding extra stuff
    for (int i = end; i >= start; --i) {
      // Removing from the end down keeps the indexes still to be removed valid.
      _depth_.remove(i);
      _expan_.remove(i);
      _cycle_.remove(i);
      _edges_.remove(i);
    }

    // if separators KILLED -- clear the list
    int sep   = indexOfSeparator();
    if (sep >= 0 && start <= sep && sep <= end) 
      clearList();
  } 


  /**************************************
   * addition cycle rules precheck loop: 
   **************************************/
  /**
    * Checks if displaying this vertex would cause a cycle.  This is
    * the case if the object to display is in the parentage of the
    * potential parent (loc), or, for a parent location, further down
    * among the parents.
    * 
    * @param v object to display
    * @param loc potential parent
    */
  public synchronized boolean displayCycle(Vertex v, int loc, int depth) {

    // check for in parentage
    if (inParentage(v, loc, depth))
      return true;

    // check for being in subtree
    if (isParent(loc) && indexOf(v, loc + 1, indexOfSeparator()-1) >= 0)
      return true;

    return false;
  }

  /**
   * True when the vertex at loc appears again inside its own displayed subtree.
   */
  public boolean inSubtree(int loc) {
    if (!isValid(loc))
      return false;

    int depth = depthOf(loc);
    Vertex now_disping  = getVertex(loc);
    int last = getItemCount() - 1;

    // look for the same vertex again within its own subtree
    int i = loc + 1;

    while ((i <= last) && (depthOf(i) > depth)) {
      if (now_disping.equals((getVertex(i)))) {
        return true;
      }
      ++i;
    } 
    return false;
  }

  /**
   * Walking upward, only rows shallower than all rows seen so far are ancestors, and only they are
   * compared. With depths A0 B1 C2 D1 and loc 4 at depth 2, D and A are compared, B and C skipped.
   */
  public boolean inParentage(Vertex v, int loc, int depth) {
    // special case -- root
    if (depth == 0)
      return false;

    int min_depth = depth;
    int i = loc-1, i_depth = depth;

    while ((i >= 0) && (i_depth > 0)){
      i_depth = depthOf(i);
      if (i_depth < 0)  // no depth recorded for this index
        return false;

      if ((i_depth < min_depth)) {
        if (v.equals(getVertex(i))) 
          return true;
        min_depth = i_depth;
      }
      --i;
    }
    return false;
  }

  /**
    * Moves over all parent one space -- this is to reserve the top
    * level arena for the root vertex.  For usage, this method should
    * be called right before the parents are added onto the drawlist.
    * This may not work if the parents are out of order (from
    * multiple edges).
    * 
    */
  protected synchronized void pushOverAllParents() {
    int sep = indexOfSeparator();
    // No separator, or no rows above it: nothing to push.
    if (sep <= 0)
      return;

    for (int i = 0; i < sep; ++i)
        pushOver(i);
  }

  /**
    * Moves over the parent at the location indicated by one space.
    *
    * @param loc index of parent to be moved over
    */
  protected synchronized void pushOver(int loc) {
    // update depth to one more than what it had been
    // replace string to give another indent
    int depth = depthOf(loc);
    // The text gets one more indent string in front instead of being rebuilt, matching the depth
    // raised by one.
    _depth_.set(loc, new Integer(depth+1));

    String dispStr = getItem(loc);
    StringBuffer strb  = new StringBuffer();

    strb.append(indent_str).append(dispStr);

    super.replaceItem(strb.toString(), loc);
  }

  /**************************************
   * Eviction rules if not expanded 
   **************************************/
  public Edge getEdge(int l) { return (isValid(l)? (Edge)_edges_.get(l) : null); }
  public Vertex getVertex(int l) { return (Vertex)getObj(l); }

  public Vertex getSelectedVertex() { 
    return (Vertex)getSelectedObj(); 
  }

  public Vertex[] getSelectedVertices() { 
    Object[] objs = getSelectedObjects();
    Vertex[] return_val = new Vertex[objs.length];
    // Every selected object must be a Vertex, otherwise arraycopy throws ArrayStoreException.
    System.arraycopy(objs, 0, return_val, 0, objs.length);
    return return_val;
  }

  public int indexOf(Vertex v) {
    // The search starts at the separator row, or at row 0 when there is none.
    int sep = indexOfSeparator(); 
    return indexOf(v, (sep >= 0? sep : 0));
  }

  public int indexOf(Vertex v, int st, int end) {
    // An end below 0 means the last row. Both ends are inclusive and must be valid, else -1.
    if (end < 0)
      end =  getItemCount() - 1;
    if (!(isValid(st) && isValid(end)))
      return -1;

    for (int i = 0, i_end = st; i_end <= end; i++, i_end++) {
      if (v.equals(getVertex(i_end))) 
        return i_end;
    }
    return -1;
  }

  /**
    * Locates the specified parent.
    *
    * @param v  Vertex to match
    */
  public int indexOfParent(Vertex v) {
     // Only rows above the separator are searched; with no separator or none above it, the result
     // is -1.
     int i = (indexOfSeparator() > 0? indexOf(v, 0, indexOfSeparator()-1) : -1);
     return (i < indexOfSeparator()? i : -1);
  }

  /**
    * find the location of the separator
    */
  public int indexOfSeparator() {
    return super.indexOf(separator);
  }

  /**
    * Returns the depth of the specified vertex in the
    * trree.
    *
    * @param v  vetex to lookup
    */
  public int depthOf(Vertex v) { return depthOf(indexOf(v)); }

  public int depthOf(int loc) {
    // Gives -1 outside the list. The scans in this class rely on that to stop at either end.
    return ((loc < 0 || loc >= _depth_.size())? -1 : 
          ((Integer)_depth_.get(loc)).intValue());
  }

  /**
    * The depth does not have to have been expanded, just parent
    */
  public int depthOfParent(Vertex v) {
    int loc = indexOfParent(v);
    return (loc >= 0? depthOf(loc) : -1);
  }

  /**
    * Checks to see if the specified vertex is expanded.
    *
    * @param loc  index of vetex to lookup
    */
  public boolean isExpanded(int loc) {
    return ((loc < 0 || loc >= _expan_.size())? false : 
                 ((Boolean)_expan_.get(loc)).booleanValue());
  }

  /**************************************
   * mutators
   **************************************/
  /**
    * Sets disp string and update corresponding fields in list.
    *
    * @param loc  vertex to expand
    */
  protected synchronized void setExpansion(int loc, boolean v) { 
    // loc must be an existing row, since ArrayList.set throws otherwise.
    _expan_.set(loc, (v? Boolean.TRUE : Boolean.FALSE)); 
    updateDispString(loc);
  }

  /**
    * Constructs string for the indentation to display.
    */
  public String indentation(int depth) {
    // depth copies of indent_str. A negative depth makes the StringBuffer constructor throw
    // NegativeArraySizeException.
    StringBuffer ret_val = new StringBuffer(depth);
    for (int i = 0; i < depth; i++) {
      ret_val.append(indent_str);
    }
    return ret_val.toString();
  }

  /**
   * Every row is rebuilt so existing indentation takes the new string.
   */
  public void setIndentationString(String str){ 
    this.indent_str = str;
    // refresh the list
    for (int i = 0; i < getItemCount(); ++i) 
      updateDispString(i);     
  }

  public void setSeparatorString(String str){ 
    this.sep_str     = str;
    separator.setLabel(this.sep_str);
    // the separator is strictly speaking not really a vertex, but we
    // will in the interest of trying to impose some structure onto
    // things define the heading as a vertex anyways -- so we must
    // question our handling of it
    int         sep_i        = indexOfSeparator();
    // The separator row gets the bare string, with no indentation or symbol.
    if (sep_i >= 0)
      super.replaceItem(this.sep_str, sep_i);
  } 

  /**
   * Rows already shown keep the old symbol until their text is rebuilt.
   */
  public void setExpansionString(String str, boolean expanded) { 
    if (expanded)
      sym_for_is_expanded = str;
    else
      sym_for_is_not_expanded = str; 
  }

  protected String expansionSymbol(int loc) { 
    return (isExpanded(loc)? sym_for_is_expanded: sym_for_is_not_expanded);
  } 

  /*********************************
   * Other properties 
   *********************************/
  /** 
    * Set this to stop the expansion process if is about to
    * violate a possible cycle rule. Default is set to true! 
    *
    * @param block blocking flag
    */
  public void setCycleBlock(boolean block) {block_on_cycle = block;}

  /**
    * @return if the program is blocking cycles
    */
  public boolean getCycleBlock() {return block_on_cycle;} 

  /** 
    * Set the string to be appended onto the object once a 
    * cycle is recognized.
    */
  public void setCycleMsg(String str) {cycle_msg = str;};

  /*********************************
   * Children and parent testes 
   *********************************/
  public boolean isChildOf(int i, int i_possible_child) {
    // sanity checks
    if (!(isValid(i) && isValid(i_possible_child)))
      return false;

    // okay, let's check real quick of the depth of the child is
    // one more than that of i
    int i_depth        = depthOf(i);
    int i_possible_child_depth = depthOf(i_possible_child);
    // A child is exactly one level deeper, and no row between the two is at or above i's depth.
    // With depths 1,2,3,2, row 3 is a child of row 0; with 1,2,1,2, it is not.
    if (i_depth + 1 != i_possible_child_depth)
      return false;

    int k = i;  
    while (++k < i_possible_child) {
      if (depthOf(k) <= i_depth )
        return false;
    }
    return true;
  }

  public int[] childrenOf(int i) {
    if (!isValid(i))
      return new int[0];

    // get the list by traversing children nodes
    ArrayList ret_val = new ArrayList();
    int v_depth = depthOf(i);
    int child_depth;
    int loc;
    
    // Scans forward while rows are deeper than i, keeping those exactly one deeper. depthOf gives
    // -1 past the end, which ends the loop.
    for (loc = i, child_depth = -1; v_depth < (child_depth = depthOf(++loc));) {
      if (child_depth == v_depth + 1){
        ret_val.add(new Integer(loc));
      }
    } 

    // convert to int[]
    int[] ret_val2 = new int[ret_val.size()]; 
    for (int k = 0; k < ret_val2.length; k++){
      ret_val2[k] = ((Integer)ret_val.get(k)).intValue();
    } 

    return ret_val2; 
  }

  public boolean isParent(int i) {
    // With no separator the index is -1, so no row counts as a parent.
    return (i < indexOfSeparator());
  }

  /**
   * The separator goes too, and every parallel list is emptied with the rows.
   */
  public void clearList() {
    super.clearList();
    _depth_.clear();
    _expan_.clear();
    _cycle_.clear();
    _edges_.clear();
  }

  /**
    * Gets last selected vertex.  Returns null if no selected 
    * vertices.
    *
    */
  public Vertex getLastSelectedVertex() {
    return (last_sel_index == -1? null : getVertex(last_sel_index));
  }

  /**
    * gets the graph
    */
  public GraphView getGraph() {
    return the_graph;
  }

  protected void addCycleMsg(int l, String msg) { 
    _cycle_.set(l, msg);
    updateDispString(l);
  }

  /**
   * Null when levels is 0 or less, or when target is not reached walking upward. A given cycle
   * edge ends up last in the result.
   */
  public Edge[] parentCycle(Vertex target, int loc, 
                            int levels, Edge cycle) {
    // to check for bounds
    if (levels <= 0) 
      return null;

    ArrayList ret_val = new ArrayList(levels);
    boolean isFound = false;

    if (cycle != null)
      ret_val.add(cycle);

    // get the cycle
    int parent = loc, l = levels;

    do {
      // Each step moves to the nearest row above with depth below l.
      parent = parentOf(parent, l);
      isFound = target.equals(getVertex(parent));
      if (!isFound)
        ret_val.add(getEdge(parent));
    } while (!isFound && l-- > 0);
  
    if (!isFound)
      return null;

    // the path really exists, alright
    // only works if target is rep by one object!!!!!
    int size            = ret_val.size();
    Edge[] return_val_a = new Edge[size];
    // Edges were collected from loc upward, so reversing puts the one nearest target first.
    int k = 0, j = size - 1;
    while (k < size)
      return_val_a[j--] = (Edge)ret_val.get(k++);

    return return_val_a;
  }

  /**
   * Leaf rows of the displayed subtree of parent. Depths 0,1,2,2,1 from parent give leaves 2, 3
   * and 4. A row with nothing below is its own only leaf, and an invalid parent gives an empty
   * array.
   */
  public int[] leavesOf(int parent) {
    ArrayList ret_val = new ArrayList();
    int depth = depthOf(parent);

    if (depth < 0)
      return new int[0];

    // walk the subtree below the parent
    int new_depth;
    int loc = parent + 1;
    int last_depth = depth;
    new_depth = depthOf(loc);

    while (new_depth > depth ) {
      // the previous item is a leaf if the current one is not deeper
      if (last_depth >= new_depth) {
        {
          for (int i = loc-1; i >= parent; i--) 
            if (depthOf(i) == last_depth) {
              ret_val.add(new Integer(i));
              break;
            }
        }
      }
      last_depth = new_depth;
      new_depth = depthOf(++loc);
    }

    // the last item of the subtree is always a leaf
    for (int i = loc-1; i >= parent; i--) 
      if (depthOf(i) == last_depth) {
        ret_val.add(new Integer(i));
        break;
      }

    int[] simpleRetVal = new int[ret_val.size()];
    for(int j = 0; j < simpleRetVal.length; j++) {
      simpleRetVal[j] = ((Integer)ret_val.get(j)).intValue();
    }

    return simpleRetVal;
  }

  /**
   * Nearest row above from with depth below toHowFar, or -1 when there is none.
   */
  public int parentOf(int from, int toHowFar) {
    int i;
    // Without this guard, a toHowFar below 0 would loop forever, since depthOf keeps returning -1
    // above row 0.
    if (toHowFar <= 0) {
      i = -1;
    }
    else {
      i = from;
      do {
        --i;
      } while (depthOf(i) >= toHowFar);
    }

    return i;
  }
}
