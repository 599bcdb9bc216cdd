/*
 * Sorts an Object array in place by quicksort with a random pivot, ordering elements through a
 * Compare (by default their toString() values). Each sort entry point passes its bounds to qsort,
 * which partitions through partRandom and partition, then recurses on both halves.
 */
package com.kb.util;

public class Sort {

  /* sorts an array using quicksort with random partitioning.
   */

  public final static Compare DEFAULT = new Compare() {
    @Override
    public int 
    compareTo(Object one, Object two) { 
      return one.toString().compareTo(two.toString()); 
    }
  };

  public final static void sort(Object[] a) {
    sort(a, DEFAULT, 0, a.length-1);
  }

  public final static void sort(Object[] a, Compare comp) { 
    sort(a, comp, 0, a.length-1);
  }

  public final static void sort(Object[] a, Compare comp, int from, int to) {
    qsort(a, from, to, comp);
  }

  public final static void qsort(Object[] a, int p, int r, Compare comp) {
    if (p<r) {
      final int q = partRandom(a, p, r, comp);

      // The partition returns q with p <= q < r, so both ranges [p, q] and [q+1, r] shrink; e.g.
      // p=0, r=1 gives q=0.
      qsort(a, p, q, comp);
      qsort(a, q+1, r, comp);
    }
  }

  public final static int partRandom(Object[] a, int p, int r, Compare comp) {
    // Swapping the random pick into a[p] makes it the pivot x that partition reads.
    exchange(a, p, Random.integer(p, r));
    return partition(a, p, r, comp);
  }

  public final static int partition(Object[] a, int p, int r, Compare comp) {
    final Object x = a[p];
    int              i = p-1, j = r+1;
    
    while(true) {

      //find the first element from the back that should be in the front
      do { 
        j--; 
      } while (comp.compareTo(a[j], x) > 0);

      do {
        i++; 
      } while (comp.compareTo(a[i], x) < 0);

      if (i < j) { exchange(a, i, j); }
      else { return j; }
    }
  }

  public final static void exchange(Object[] a, int i, int j) {
    final Object tmp = a[i];
    a[i] = a[j];
    a[j] = tmp;
  }
}
