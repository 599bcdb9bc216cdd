package com.kb.gui.hier;

import com.kb.gui.Util;
import com.kb.gui.event.SelectionEvent;
import com.kb.gui.event.SelectionListener;
import com.kb.gui.oms.Popup;
import com.kb.gui.oms.Sage;

import java.awt.BorderLayout;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Shows a term in a hierarchy: a tree whose root is the term, with
 * its supers and its subs under the relation (e.g. "sup", "supPred").
 * Nodes are asked for their own supers or subs when first expanded.
 */
public class HierView extends JPanel
    implements TreeWillExpandListener, TreeSelectionListener {

  //---------------
  // fields
  //---------------

  private static final String supersStr = "supers", subsStr = "subs";

  Sage sage;
  String pred;
  Object root;
  Vector selListeners;

  JTree tree;
  DefaultTreeModel model;

  //---------------
  // ctors
  //---------------

  /**
   * @param pred the relation pred(Sub, Super) of the hierarchy
   * @param root the term shown, may be null
   */
  public HierView(Sage sage, String pred, Object root) {
    this.sage = sage;
    this.pred = pred;
    selListeners = new Vector();
    initGUI();
    setRoot(root);
  }

  private void initGUI() {
    model = new DefaultTreeModel(new DefaultMutableTreeNode(), true);
    tree = new JTree(model);
    tree.getSelectionModel().setSelectionMode
      (TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.addTreeWillExpandListener(this);
    tree.addTreeSelectionListener(this);
    Popup pop = new Popup(tree, sage);
    pop.add(Popup.VIEW);
    pop.add(Popup.VIEWNEW);
    pop.add(Popup.DELETE);
    setLayout(new BorderLayout());
    add("Center", new JScrollPane(tree));
  }

  //---------------
  // behavior
  //---------------

  /**
   * shows the hierarchy around the given term
   */
  public void setRoot(Object root) {
    this.root = root;
    if (root == null) {
      model.setRoot(new DefaultMutableTreeNode());
      return;
    }
    HierNode top = new HierNode(root, true, null);
    HierNode supers = new HierNode(root, true, supersStr);
    HierNode subs = new HierNode(root, false, subsStr);
    top.explored = true;
    top.add(supers);
    top.add(subs);
    model.setRoot(top);
    tree.expandPath(new TreePath(supers.getPath()));
    tree.expandPath(new TreePath(subs.getPath()));
  }

  /**
   * adds the node's supers (or subs) the first time it is opened
   */
  private void explore(HierNode n) {
    if (n.explored)
      return;
    n.explored = true;
    Object[] objs = n.up ? sage.getSupers(n.term, pred)
                         : sage.getSubs(n.term, pred);
    for (int i = 0; i < objs.length; i++)
      n.add(new HierNode(objs[i], n.up, null));
    if (objs.length == 0)
      n.setAllowsChildren(false);
    model.nodeStructureChanged(n);
  }

  //---------------
  // tree listeners
  //---------------

  public void treeWillExpand(TreeExpansionEvent e) {
    Object n = e.getPath().getLastPathComponent();
    if (n instanceof HierNode)
      explore((HierNode)n);
  }

  public void treeWillCollapse(TreeExpansionEvent e) { }

  public void valueChanged(TreeSelectionEvent e) {
    notifyListeners(new SelectionEvent(tree, Util.getSelectedItem(tree)));
  }

  //---------------
  // selection and focus listeners
  //---------------

  public void addChildSelectionListener(SelectionListener l) {
    selListeners.addElement(l);
  }

  public void addChildFocusListener(FocusListener l) {
    tree.addFocusListener(l);
  }

  private void notifyListeners(SelectionEvent ev) {
    Enumeration e = selListeners.elements();
    while (e.hasMoreElements())
      ((SelectionListener)e.nextElement()).selectionChanged(ev);
  }

  //---------------
  // nodes
  //---------------

  /**
   * a term of the hierarchy, or (with a label) the branch
   * holding the supers or subs of the root; up tells which
   * way its children go
   */
  static class HierNode extends DefaultMutableTreeNode {
    Object term;
    boolean up;
    boolean explored;
    String label;

    HierNode(Object term, boolean up, String label) {
      super(label == null ? term : null, true);
      this.term = term;
      this.up = up;
      this.label = label;
    }

    public String toString() {
      return label != null ? label : String.valueOf(term);
    }
  }
} // HierView
