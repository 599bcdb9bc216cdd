package com.kb.gui;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * runs a task thread whose output, written to getPrintWriter(),
 * is appended to every added text component.
 */
public class TaskMonitor {

  //---------------
  // fields
  //---------------

  Vector comps;
  Thread task;
  PrintWriter pw;

  //---------------
  // ctors
  //---------------

  public TaskMonitor() {
    comps = new Vector();
    pw = new PrintWriter(new Writer() {
        public void write(char[] buf, int off, int len) {
          show(new String(buf, off, len));
        }
        public void flush() { }
        public void close() { }
      }, true);
  }

  //---------------
  // access
  //---------------

  public void addJTextComponent(JTextComponent c) { comps.addElement(c); }

  public void setTask(Thread t) { task = t; }

  public PrintWriter getPrintWriter() { return pw; }

  //---------------
  // behavior
  //---------------

  /** starts the task */
  public void go() { task.start(); }

  /** flushes what the task has written; called by the task at its end */
  public void close() { pw.flush(); }

  /**
   * shows s at once, in the task's thread, so that it keeps its
   * place among what the task appends to the components itself
   */
  void show(String s) {
    for (int i = 0; i < comps.size(); i++) {
      JTextComponent c = (JTextComponent)comps.elementAt(i);
      if (c instanceof JTextArea)
        ((JTextArea)c).append(s);
      else
        c.setText(c.getText() + s);
    }
  }
} // TaskMonitor
