/*
 * Checks LockManager's grant rules for shared (S) and exclusive (X) locks on a named item. Each
 * lock call waits up to the given milliseconds and throws Timeout if it cannot be granted.
 * numLockRequests on the transaction and locks() on the manager then show what was actually
 * recorded.
 */
package com.kb.server;

import org.junit.Test;
import static org.junit.Assert.*;

public class LockManagerTest {

  @Test
  public void sharedLocksGoTogetherAnExclusiveOneWaits() throws Exception {
    LockManager lm = new LockManager();
    Transaction t1 = new Transaction(null), t2 = new Transaction(null), t3 = new Transaction(null);
    lm.lock("p", t1, LockMode.S, LockDuration.MEDIUM, 100);
    lm.lock("p", t2, LockMode.S, LockDuration.MEDIUM, 100);
    try {
      lm.lock("p", t3, LockMode.X, LockDuration.MEDIUM, 100);
      fail("X granted beside S");
    } catch (Timeout expected) {
    }
    // The timed-out request leaves no request on t3.
    assertEquals(0, t3.numLockRequests());
    try {
      // Upgrading t1 from S to X must wait for t2's S lock; after the timeout t1 still holds just
      // its one S request.
      lm.lock("p", t1, LockMode.X, LockDuration.MEDIUM, 100);
      fail("S converted to X beside S");
    } catch (Timeout expected) {
    }
    assertEquals(1, t1.numLockRequests());
    assertEquals(LockMode.S, lm.locks()[0].mode());
    lm.unlock("p", t1);
    lm.unlock("p", t2);
    // With both S holders gone, the same X request is granted at once.
    lm.lock("p", t3, LockMode.X, LockDuration.MEDIUM, 100);
    assertEquals(LockMode.X, lm.locks()[0].mode());
  }

  @Test
  public void aDeadlockEndsWhenOneSideTimesOutAndLetsGo() throws Exception {
    final LockManager lm = new LockManager();
    final Transaction t1 = new Transaction(null), t2 = new Transaction(null);
    lm.lock("a", t1, LockMode.X, LockDuration.MEDIUM, 100);
    lm.lock("b", t2, LockMode.X, LockDuration.MEDIUM, 100);
    final Object[] outcome = new Object[1];
    Thread other = new Thread() {
      public void run() {
        try {
          lm.lock("b", t1, LockMode.X, LockDuration.MEDIUM, 300);
          outcome[0] = "granted";
        } catch (Exception e) {
          outcome[0] = e;
          lm.unlock("a", t1);   // as the server's rollback frees its locks
        }
      }
    };
    // t1 holds a and wants b while t2 holds b and wants a; the deadlock ends only when t1's 300 ms
    // wait times out and it frees a.
    other.start();
    long start = System.currentTimeMillis();
    lm.lock("a", t2, LockMode.X, LockDuration.MEDIUM, 10000);
    other.join();
    assertTrue(outcome[0] instanceof Timeout);
    // t2 is granted as soon as a is freed, well inside its 10 s limit.
    assertTrue(System.currentTimeMillis() - start < 5000);
    // t2 now holds both a and b.
    assertEquals(2, t2.numLockRequests());
  }
}
