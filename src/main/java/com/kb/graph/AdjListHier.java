package com.kb.graph;

import com.kb.util.ArrayUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * AdjListHier stores the hierarchy using an adjacency list
 * representation.  Specialised to provide optimised calculation of
 * ancestors and descendants.
 */
public class AdjListHier
    extends AdjListGraph
    implements Hierarchy
 {

     /**
      * Maps a canonical vertex to the array of all its ancestors. It is only filled while
      * caching_ancs is true.
      */
     private final Hashtable ancs_ht = new Hashtable();
     private boolean caching_ancs = true;



     /**
      * Constructs an AdjListHierarchy with the default initial
      * capacity for both vertices and edges.
      */
     public AdjListHier()
     {
         this(200, 400);
     }


     /**
      * Constructs an AdjListHierarchy with the given initial
      * capacity for vertices and edges.
      */
     public AdjListHier(int nodeCap, int edgeCap)
     {
         super(nodeCap, edgeCap);
     }


     /**
      * Set whether to use caching (dynamic programming) to store
      * ancestors. This may not always be desired due to the extra
      * memory requirements of storing ancestors in memory.
      *
      * @param b   if true then ancestors will be stored to prevent
      * re-calculation.
      */
     public void setCaching(boolean b)
     {
         // Turning caching off drops the cache. Turning it on does not rebuild it; entries are
         // filled lazily or by preComputeAncestors.
         caching_ancs = b;
         if (!caching_ancs)
         {
             invalidate();
         }
     }


     /**
      * @see Hierarchy#invalidate()
      */
     public void invalidate()
     {
         // Clears only the ancestor cache. The base mutators call invalidate(int), which this
         // class does not override, so each overriding mutator below calls this itself.
         if (ancs_ht != null && ancs_ht.size() > 0)
         {
             ancs_ht.clear();
         }
     }


     /**
      * Indicate that a parent relationship holds between two vertices, where
      * <code>parent</code> is a parent of <code>child</code> in the hierarchy.
      *
      * @param child vertex to be treeated as a leaf of <code>parent</code>
      * @param parent vertex to be treeated as root of <code>child</code>
      * @return edge indicating the parent edge between the two
      *
      */
     public Edge addParent(Vertex child, Vertex parent)
     {
         invalidate();
         // Edges run from parent to child, so parents are in-vertices and children are
         // out-vertices.
         return add_parent_edge(new Edge(parent, child));
     }


     /**
      * Removes the parent relationship between two vertices, where
      * <code>parent</code> is a parent of <code>child</code> in the
      * hierarchy.
      *
      * @param child vertex treated as a leaf of <code>parent</code>
      * @param parent vertex treated as root of <code>child</code>
      * @return the removed edge, or <code>null</code> if there was none
      */
     public Edge removeParent(Vertex child, Vertex parent)
     {
         invalidate();
         // removeEdge dispatches to the override below, which clears the cache again.
         Edge e = getEdge(parent, child);
         if (e != null)
             removeEdge(e);
         return e;
     }


     /**
      * Every parent edge passes through this hook, so a subclass can intercept them here.
      */
     protected Edge add_parent_edge(Edge e)
     { return addEdge(e); }


     /**
      * Returns the direct parents of the given vertex.
      */
     public Vertex[] parents(Vertex child)
     {
         return getInVertices(child);
     }


     /**
      * Returns the direct children of the given vertex.
      */
     public Vertex[] children(Vertex parent)
     {
         return getAdjs(parent);
     }


     /**
      * @see Hierarchy#preComputeAncestors()
      */
     public int preComputeAncestors()
     {
         if (!caching_ancs) return 0;

         ancs_ht.clear();

         final BFS bfs = new BFS(this);
         bfs.setTraverseAction
             (
              new TraverseAction()
              {
                  public void call(Edge e)
                  {
                      // Only unvisited destinations are computed, because the recursion in
                      // ancestors_caching has already cached every vertex above them.
                      if (bfs.isWhite(e.dst()))
                          ancestors_caching(e.dst());
                  }

                  public void call(Vertex v)
                  {
                  }
              }
              );
         // Initialised once for all roots, so a vertex reachable from several roots is expanded
         // only once.
         bfs.initSearch();

         Vertex[] roots = this.roots();
         for (int i=0; i < roots.length; i++)
         {
             // Roots have no parents, so their ancestor set is empty.
             ancs_ht.put(roots[i], new Vertex[0]);
             bfs.traverseReachable(roots[i]);
         }

         // calculate the number of cached ancestor entries for information purposes
         int num_ancs = 0;
         Enumeration ancs = ancs_ht.keys();
         while (ancs.hasMoreElements())
         {
             // Sums array lengths, so it counts ancestor entries, not vertices. For a chain A -> B
             // -> C this is 0 + 1 + 2 = 3.
             num_ancs += ((Vertex[])ancs_ht.get(ancs.nextElement())).length;
         }
         return num_ancs;
     }


     /**
      * Retrieve the set of ancestors of given node.  An ancestor is a
      * node that can be reached by traversing backward along the
      * hierarchy.
      *
      * @param v node for which to get ancestors
      * @return array of ancestors
      */
     public Vertex[] ancestors(Vertex v)
     {
         if (caching_ancs)
         {
             return ancestors_caching(v);
         }
         else // not caching
         {
             int size_V = sizeOfV();

             int k = 0;
             // sups1 and open1 are instance fields reused on each call, so calls must not overlap.
             sups1.clear();

             open1.clear();
             open1.push(v);
             while (!open1.isEmpty()) // find superclass nodes
             {
                 Vertex v1 = (Vertex)open1.pop();
                 // The visited check stops revisits where paths reconverge or loop.
                 if (!sups1.containsKey(v1))
                 {
                     sups1.put(v1, v1);
                     Vertex[] parents = getInVertices(v1);
                     for(int i=0; i< parents.length; i++)
                     {
                         open1.push(parents[i]);
                     }
                 }
             }
             // v is not reported as its own ancestor, even when it lies on a cycle.
             sups1.remove(v);

             Vertex[] ancestors = new Vertex[sups1.size()];
             int i = 0;
             Enumeration sups = sups1.keys();
             while (sups.hasMoreElements()) // copy hashtable keys into array
             {
                 ancestors[i] = (Vertex)sups.nextElement();
                 i += 1;
             }
             return ancestors;
         }
     }



     private Vertex[] ancestors_caching(Vertex v)
     {
         // Looks up by label, so any instance with the same label shares one cache entry. v must
         // be in the graph, because otherwise all_v is null and Hashtable rejects null keys.
         Vertex all_v = getVertex(v.getLabel());
         if (ancs_ht.containsKey(all_v))
         {
             return (Vertex[])ancs_ht.get(all_v);
         }
         else
         {
             // Recurses through parents, so the parent relation must be acyclic; a cycle would
             // recurse without end.
             Vertex[] parents = getInVertices(all_v);
             Vertex[][] anc_arrays = new Vertex[(parents.length + 1)][];

             for (int i=0; i < parents.length; i++)
             {
                 anc_arrays[i] = ancestors_caching(parents[i]);
             }
             // The last slot holds the direct parents. For C with parent B, and B with parent A:
             // anc(B) = [A], so anc(C) = union([A], [B]) = {A, B}.
             anc_arrays[ parents.length ] = parents;

             Vertex[] ancs = (Vertex[])ArrayUtils.union(anc_arrays);
             // A null union result is stored as an empty array.
             if (ancs == null) ancs = new Vertex[0];

             // The cached array itself is returned, so callers must not modify it.
             ancs_ht.put(all_v, ancs);
             return ancs;
         }
     }


     private final Hashtable sups1 = new Hashtable();
     private final Hashtable subs2 = new Hashtable();

     private final Stack open1 = new Stack();
     private final Stack open2 = new Stack();


     /**
      * Retrieves the set of descendants for a particular vertex.  A
      * descendant is a node that can be reached by traversing forward
      * along the hierarchy, from parent to children.
      *
      * @return array of nodes that form the descendants of
      * <code>v</code>.
      */
     public Vertex[] descendants(Vertex v)
     {
         int size_V = sizeOfV();

         int k = 0;
         subs2.clear();

         open2.clear();
         open2.push(v);
         // Same walk as the uncached ancestors, but following children. Descendants are never
         // cached.
         while (!open2.isEmpty()) // find subclass nodes
         {
             Vertex v1 = (Vertex)open2.pop();
             if (!subs2.containsKey(v1))
             {
                 subs2.put(v1, v1);
                 Vertex[] children = getAdjs(v1);
                 for(int i=0; i< children.length; i++)
                 {
                     open2.push(children[i]);
                 }
             }
         }
         subs2.remove(v);

         Vertex[] descendants = new Vertex[subs2.size()];
         int i = 0;
         Enumeration subs = subs2.keys();
         while (subs.hasMoreElements()) // copy hashtable keys into array
         {
             descendants[i] = (Vertex)subs.nextElement();
             i += 1;
         }
         return descendants;
     }


     /**
      * Returns true is there is an ancestor relationship between the
      * two given nodes.  There should be an indirect parent-child
      * relationship between <code>from</code> and <code>to</code>
      * for there to be an ancestor relationship.
      */
     public boolean hasAncestor(Vertex from, Vertex to)
     {
         if (from == null || to == null) return false;

         if (caching_ancs)
         {
             // Fills the cache for from on demand, then looks for to in its ancestor array.
             if (!ancs_ht.containsKey(from))
             {
                 ancestors_caching(from);
             }
             return ArrayUtils.contains( (Vertex[])ancs_ht.get(from), to);
         }
         else // not caching
         {
             // An ancestor reaches its descendants by forward edges, so the search runs from to
             // down to from.
             return (path(to, from) != null); // path *to* to *from* is backwards
         }
     }


     /**
      * Returns true is there is a direct parent-child relationship between the
      * two given nodes.
      */
     public boolean hasParent(Vertex child, Vertex parent)
     {
          if (child == null || parent == null) return false;

         // Direct edge only, running from parent to child.
         return containsEdge(parent, child);
     }


     /**
      * For given set of vertices, this returns those vertices that
      * can be said to be ancesters for the set, but where the members
      * of the return set have never descendants from the given set.
      *
      * @param verts The vertices for which to find common upper
      * bounds.
      * @return A minimal set (or antichain) for the given set of
      * vertices.
      */
     public Vertex[] minimalUBs(Vertex[] verts)
     {
         Vertex[][] all_ancs = new Vertex[verts.length][];

         for (int i=0; i < verts.length; i++)
         {
             all_ancs[i] = ancestors(verts[i]);
         }

         // The intersection gives the strict common ancestors; filterSupers then keeps only the
         // lowest of them.
         return filterSupers( (Vertex[])ArrayUtils.intersect( all_ancs ) );
     }


     /**
      * Filters a set of vertices, removing those that are ancestors of
      * another member of the set. For example:
      *
      * <PRE>
      *  filterSupers([A, B, C]), where:
      *    A ancestor C
      *    A !ancestor B
      *    B !ancestor C
      * returns [B, C]
      * </PRE>
      *
      * @param array array of Vertexs to filter; removed entries are set
      * to <code>null</code> in it
      * @return Vertexs among original array that are not ancestors of
      * any of the other members of the array.
      */
     public Vertex[] filterSupers(Vertex[] array)
     {
         // null out every member that is an ancestor of another member
         for (int i=0; i< array.length; i++)
         {
             if (array[i] == null) continue;
             for (int j=0; j< array.length; j++)
             {
                 if (i == j || array[j] == null) continue;
                 // hasAncestor(a, b) means b lies above a, so b, the higher one, is dropped.
                 // Entries already nulled are skipped. This costs up to n*(n-1) hasAncestor calls.
                 if (hasAncestor(array[i], array[j]))
                     array[j] = null;
             }
         }

         // get count of number of valid (not-null) nodes
         int valid_count = 0;
         for (int i=0; i< array.length; i++)
         {
             if (array[i] != null)
                 valid_count += 1;
         }

         // load valid elements into new array
         Vertex[] new_array = new Vertex[valid_count];
         int k = 0;
         for (int i=0; i< array.length; i++)
         {
             if (array[i] != null)
                 new_array[k++] = array[i];
         }
         return new_array;
     }


     /**
      * Retrieves the least upper bound for the given vertices.  This
      * is the ancestor, if there is one, that has descendants from
      * each of the given vertices and is not descendant of any other
      * vertex that meets this criteria.
      *
      * @param leafs vertices for which to find upper bound
      * @return least upper bound of given vertices, <code>null</code>
      * if there is no unique upper bound.
      */
     public Vertex lub(Vertex[] leafs)
     {
         Vertex[] lubs = minimalUBs(leafs);
         // Both zero and several minimal bounds give null.
         if (lubs.length == 1)
         {
             return lubs[0];
         }
         else
             return null; // no ubs or many upper bound, so no lub
     }


     /* Overriden methods from Graph */


     /**
      * Clears the cached ancestors, then calls the base-class method.
      */
     public Vertex removeVertex(Vertex v)
     {
         // Cleared here because the base method only calls invalidate(int), which leaves the
         // ancestor cache intact.
         invalidate();
         return super.removeVertex(v);
     }


     /**
      * Clears the cached ancestors, then calls the base-class method.
      */
     public boolean removeEdge(Edge e)
     {
         invalidate();
         return super.removeEdge(e);
     }


     /**
      * Clears the cached ancestors, then calls the base-class method.
      */
     public Object removeEdge(Vertex src, Vertex dst)
     {
         invalidate();
         return super.removeEdge(src, dst);
     }


     /**
      * Clears the cached ancestors, then calls the base-class method.
      */
     public boolean removeEdges(Vertex v)
     {
         invalidate();
         return super.removeEdges(v);
     }


     /**
      * Clears the cached ancestors, then calls the base-class method.
      */
     public Edge addEdge(Edge e)
     {

         // A new edge can add ancestors to every vertex below its destination.
         invalidate();
         return super.addEdge(e);
     }


     public void reindex()
     {
         super.reindex();
         // Clears again after the tables have been rebuilt, since cached keys are vertex objects.
         invalidate();
     }
 }
