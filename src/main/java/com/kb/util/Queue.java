package com.kb.util;

import java.util.LinkedList;

/** a first-in first-out queue */
public class Queue {

  private final LinkedList the_list = new LinkedList();

  /** @param cap the expected number of elements (unused; the queue grows)
   */
  public Queue(int cap) {
  }

  public void add(Object o) {
    the_list.addLast(o);
  }

  public boolean isEmpty() {
    return the_list.isEmpty();
  }

  /** @return the first element, which stays queued
   */
  public Object peek() {
    return the_list.getFirst();
  }

  /** removes and returns the first element
   */
  public Object next() {
    return the_list.removeFirst();
  }
}
