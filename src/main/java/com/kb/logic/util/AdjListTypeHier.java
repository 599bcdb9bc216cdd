/*
 * Keeps a type hierarchy as an AdjListHier graph whose vertices are labelled with Type objects,
 * using a StructHt from make_V_ht. Each query finds a Type's vertex with getVertex, runs the
 * matching graph operation such as parents, ancestors or lub, and maps the vertices it gets back
 * to their Type labels through types_for. Within this class only addSuper calls addVertex; the
 * other methods give null or false for types they cannot find.
 */
package com.kb.logic.util;

import com.kb.graph.AdjListHier;
import com.kb.graph.Edge;
import com.kb.graph.Vertex;
import com.kb.logic.ConstSymbol;
import com.kb.logic.Struct;
import com.kb.logic.Type;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Default hierarchy implementation using an adjacency list representation.
 **/

public class AdjListTypeHier
  extends AdjListHier
  implements TypeHierarchy
{


  public AdjListTypeHier() {
    this(200, 400);
  }

  public AdjListTypeHier(int v_init_size,
                         int e_init_size)
  {
    super(v_init_size, e_init_size);
  }


//// Setup methods //////////////////////////////////////////////////////////////

  protected Hashtable make_V_ht(int v_init_size) {
    return new StructHt(-1, v_init_size);
  }


//// Hierarchy methods ////////////////////////////////////////////////////////

  public Edge addSuper(Type sub, Type sup) {
    // Both types go through addVertex before sup is linked as a parent of sub.
    return addParent( addVertex(sub), addVertex(sup));
  }

  public Edge removeSuper(Type sub, Type sup) {
    Vertex subv = getVertex(sub);
    Vertex supv = getVertex(sup);
    // If either type has no vertex, nothing is removed and null is returned.
    if((subv != null) && (supv != null)) {
      return removeParent(subv, supv);
    }
    return null;
  }

  public Type[] supertypes(Type st) {
    Vertex vert = getVertex(st);
    // An unknown type gives null, not an empty array, here and in subtypes, allSupers and allSubs.
    if(vert == null)
      return null;
    return types_for(parents(vert));
  }

  public Type[] subtypes(Type st) {
    Vertex vert = getVertex(st);
    if(vert == null)
      return null;
    return types_for(children(vert));
  }

  public Type[] allSupers(Type st) {
    Vertex vert = getVertex(st);
    if(vert == null)
      return null;
    return types_for(ancestors(vert));
  }

  public Type[] allSubs(Type st) {
    Vertex vert = getVertex(st);
    if(vert == null)
      return null;
    return types_for(descendants(vert));
  }

  public boolean hasSuper(Type subt, Type supt) {
    Vertex subv = getVertex(subt);
    Vertex supv = getVertex(supt);
    if((subv != null) && (supv != null)) {
      return hasAncestor(subv, supv);
    }
    return false;
  }

  public boolean hasImmSuper(Type subt, Type supt) {
    Vertex subv = getVertex(subt);
    Vertex supv = getVertex(supt);
    if((subv != null) && (supv != null)) {
      return hasParent(subv, supv);
    } else {
      return false;
    }
  }

  public Type lub(Type[] st_arr) {
    // Types not in the hierarchy become null entries in the vertex array handed to the graph lub,
    // and a null result comes back as a null Type through getType.
    return getType( lub(verts_for(st_arr)));
  }

  public Type[] minimalUBs(Type[] st_arr) {
    return types_for(minimalUBs(verts_for(st_arr)));
  }

  public Type[] tops() {
    Vertex[] verts = roots();
    // Unlike the per-type queries, a null root set gives an empty array; bottoms does the same for
    // leaves.
    if(verts == null)
      return new Type[0];
    Type[]   sts   = new Type[verts.length];
    for(int i = 0; i < verts.length; i++) {
      sts[i] = (Type)verts[i].getLabel();
    }
    return sts;
  }

  public Type[] bottoms() {
    Vertex[] verts = leaves();
    if(verts == null)
      return new Type[0];
    Type[]   sts   = new Type[verts.length];
    for(int i = 0; i < verts.length; i++) {
      sts[i] = (Type)verts[i].getLabel();
    }
    return sts;
  }

  public Type getType(Vertex tv) {
    if(tv == null)
      return null;
    return (Type)tv.getLabel();
  }

  public Vertex getTHVertex(Type st) {
    return getVertex(st);
  }

  public Enumeration types() {
    // The array is sized from sizeOfV() and filled in one pass over vertices(), so the enumeration
    // walks this array and not the vertex set.
    Type[] ts = new Type[sizeOfV()];
    int i = 0;
    Vertex v;
    Enumeration vs = vertices();
    while(vs.hasMoreElements()) {
      v = (Vertex)vs.nextElement();
      ts[i] = getType(v);
      i++;
    }
    return new com.kb.util.Enum(ts);
  }

  public void replaceCS(ConstSymbol old_symbol,
                        ConstSymbol new_symbol)
  {
    Type type;
    Vertex vert;
    Enumeration verts = vertices();
    while(verts.hasMoreElements()) {
      vert = (Vertex)verts.nextElement();
      type = (Type)vert.getLabel();
      // A vertex labelled with old_symbol itself gets new_symbol as its label; a Struct label is
      // instead changed inside and keeps its vertex.
      if(type.equals(old_symbol)) {
        vert.setLabel(new_symbol);
      } else if(type instanceof Struct) {
        ((Struct)type).replaceCS(old_symbol, new_symbol);
      }
    }
  }

  public boolean containsType(Type st) {
    return (getVertex(st) != null);
  }

//// PRIVATE METHODS //////////////////////////////////////////////////////////

  private Type[] types_for(Vertex[] verts) {
    if(verts == null)
      return null;
    Type[] sts = new Type[verts.length];
    for(int i = 0; i < sts.length; i++) {
      sts[i] = (Type)verts[i].getLabel();
    }
    return sts;
  }

  private Vertex[] verts_for(Type[] sts) {
    if(sts == null)
      return null;
    Vertex[] verts = new Vertex[sts.length];
    for(int i = 0; i < verts.length; i++) {
      verts[i] = getVertex(sts[i]);
    }
    return verts;
  }

  /**
   * Works in place: for each remaining entry, every other entry that is one of its supertypes is
   * set to null, so the most specific types remain. Example: with Dog below Animal, [Animal, Dog,
   * Cat] becomes [null, Dog, Cat] when i reaches Dog.
   */
  public void filterSupers(Type[] types) {
    for(int i = 0; i < types.length; i++) {
      if(types[i] != null) {
        for(int j = 0; j < types.length; j++) {
          if((j != i) && (types[j] != null) && hasSuper(types[i], types[j]))
            types[j] = null;
        }
      }
    }
  }

  /**
   * The mirror of filterSupers: an entry is nulled once another remaining entry is its supertype,
   * keeping the most general. Example: [Dog, Animal] becomes [null, Animal] at i = 0.
   */
  public void filterSubs(Type[] types) {
    for(int i = 0; i < types.length; i++) {
      if(types[i] != null) {
        for(int j = 0; j < types.length; j++) {
          if((j != i) && (types[j] != null) && hasSuper(types[i], types[j])) {
            types[i] = null;
            break;
          }
        }
      }
    }
  }


}// end class AdjListTypeHier
