package com.kb.gui;

import javax.swing.SwingUtilities;

/**
 * runs construct() on its own thread, started when the worker is
 * built, then finished() on the event thread. get() waits for
 * construct's value.
 */
public abstract class SwingWorker {

  //---------------
  // fields
  //---------------

  private Object value;
  private Thread thread;

  //---------------
  // ctors
  //---------------

  public SwingWorker() {
    final Runnable doFinished = new Runnable() {
        public void run() { finished(); }
      };
    thread = new Thread(new Runnable() {
        public void run() {
          try {
            setValue(construct());
          } finally {
            clearThread();
          }
          SwingUtilities.invokeLater(doFinished);
        }
      });
    thread.start();
  }

  //---------------
  // behavior
  //---------------

  /** the work, done off the event thread */
  public abstract Object construct();

  /** called on the event thread after construct returns */
  public void finished() { }

  /** interrupts the work, if still running */
  public void interrupt() {
    Thread t = getThread();
    if (t != null)
      t.interrupt();
    clearThread();
  }

  /**
   * waits for construct to end and returns its value; null if
   * the waiting thread is interrupted
   */
  public Object get() {
    Thread t;
    while ((t = getThread()) != null) {
      try {
        t.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return null;
      }
    }
    return getValue();
  }

  private synchronized Thread getThread() { return thread; }
  private synchronized void clearThread() { thread = null; }
  private synchronized Object getValue() { return value; }
  private synchronized void setValue(Object v) { value = v; }
} // SwingWorker
