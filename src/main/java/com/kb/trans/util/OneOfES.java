package com.kb.trans.util;

import com.kb.graph.Edge;
import com.kb.graph.Vertex;
import com.kb.util.ArrayUtils;

/**
 * selects an edge to be removed whose src is one of 
 * a list of vertices.
 */
public class OneOfES implements EdgeSelector {
 
 private Vertex[] the_verts;
 
 public OneOfES( Vertex[] v_list )
  { the_verts = v_list;}
 
 /**
  * Returns the first edge in array order whose source is in the_verts. Returns null for a null or
  * empty array, or when nothing matches.
  */
 public Edge select( Edge[] edges )
  { if ( edges == null  ||  edges.length == 0 )
     return null;
    
    for ( int i = 0;  i < edges.length;  i++ )
     if ( ArrayUtils.contains( the_verts, edges[i].src() ) )
      return edges[i];
    
    return null;
  }
 
}
