/*
 * Declares Type-level operations on top of Hierarchy: linking a subtype to a supertype, which
 * yields an Edge, querying supertypes, subtypes and tops as Type arrays, and enumerating and
 * testing the types held.
 */
package com.kb.logic.util;

import com.kb.graph.Edge;
import com.kb.graph.Hierarchy;
import com.kb.logic.Type;

import java.util.Enumeration;

/**
 * A hierarchy of Types.
 * @see AdjListTypeHier
 **/

public interface TypeHierarchy extends Hierarchy {

  public Edge addSuper(Type sub, Type sup);

  public Type[] supertypes(Type st);

  public Type[] allSupers(Type st);

  public Type[] allSubs(Type st);

  public boolean hasSuper(Type subt, Type supt);

  public Type[] tops();

  public Enumeration types();

  public boolean containsType(Type st);

  public void filterSupers(Type[] types);

} // interface TypeHierarchy
