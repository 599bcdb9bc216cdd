package com.kb.graph.gui;

import com.kb.graph.Edge;
import com.kb.graph.GraphView;
import com.kb.graph.Vertex;

import java.io.Serializable;

/** Represents actions made onto graph data structures.  An action 
  * is either on a vertex, an edge, potential exists for a graph 
  * value, if the action is taking place on all the elements in the
  * graph.
  *
  * <p>This can be sent over a network.
  */
public class GraphAction implements Serializable {
  // constants
  public static int ADDITION = 0;
  public static int REMOVE   = 1;
  public static int UPDATE   = 2;

  // data
  protected int       the_type;
  protected GraphView the_graph;
  protected Vertex    the_vert;
  protected Edge      the_edge;

  // ctor
  public GraphAction(GraphView g, int type) {
    // With no vertex or edge set, isVertexAction and isEdgeAction are both false, which is how an
    // action on the whole graph is marked.
    the_graph = g;
    the_type  = type;
  }

  public GraphAction(GraphView g, int type, Edge e) {
    this(g, type);
    the_vert = null;
    the_edge = e;
  }

  public GraphAction(GraphView g, int type, Vertex v) {
    this(g, type);
    the_vert = v;
    the_edge = null;
  }

  // mutator, accessor methods
  public void     setVertex(Vertex v) { the_vert = v; }
  public Vertex   getVertex()         { return the_vert; }

  public void     setEdge(Edge e) { the_edge = e; }
  public Edge     getEdge()       { return the_edge; }

  public GraphView     getGraph()      {return the_graph;}

  // query methods
  public boolean isAdditionAction() { return the_type == ADDITION; }

  public boolean isRemoveAction()   { return the_type == REMOVE;   }

  public boolean isUpdateAction()   { return the_type == UPDATE;   }

  /**
   * The kind of element is judged only by which reference is non-null. After both setVertex and
   * setEdge, an action counts as both.
   */
  public boolean isVertexAction()   { return the_vert != null;     }

  public boolean isEdgeAction()     { return the_edge != null;     }

  public String toString() {
    // A type matching none of the three constants prints as "???".
    String oper = (the_type == ADDITION? "ADDITION" :
                   (the_type == REMOVE? "REMOVE" :
                    (the_type == UPDATE? "UPDATE" : "???")));
    return "<" +oper+ ", " +the_vert + ", " +the_edge+ ">"; 

  }

} // GraphAction
