/*
 * Gives each KBServer implementation its own defaults for autocommit and isolation. Each
 * short-form operation is implemented by calling its full-form abstract counterpart with those
 * defaults. Subclasses supply connection handling, the full-form operations, commit, rollback,
 * archive and restore. The defaults are read at every call, so changing them affects only later
 * calls.
 */
package com.kb.client_server;

import com.kb.xsb.Variable;

/** Incomplete implementation of KBServer */
abstract class AbstractKBServer implements KBServer {
  /**
   * Starts true, and every short-form method below reads it at call time.
   */
  boolean autocommit = true;
  /**
   * Starts at SERIALIZABLE and is passed through unchanged, so setting null here makes the
   * full-form methods receive null.
   */
  Isolation level = Isolation.SERIALIZABLE;

  public void setDefaultAutoCommit(boolean autocommit) {
    this.autocommit = autocommit;
  }

  public boolean getDefaultAutoCommit() {
    return autocommit;
  }

  public void setDefaultIsolationLevel(Isolation level) {
    this.level = level;
  }

  public Isolation getDefaultIsolationLevel() {
    return this.level;
  }

  /**
   * All the short forms below follow this pattern: they pass the same arguments plus the current
   * autocommit and level fields.
   */
  public Answers objectQuery(String pred, int arity, Object[] args) throws QueryFailed {
    return objectQuery(pred, arity, args, autocommit, level);
  }

  public Answers query(Object query, Variable[] vars, int limit) throws QueryFailed {
    return query(query, vars, limit, autocommit, level);
  }

  public Answers extent(Object collection) throws QueryFailed {
    return extent(collection, autocommit, level);
  }

  public Object create(Object collection) throws QueryFailed {
    return create(collection, autocommit, level);
  }

  public void insert(Object fact) throws DatabaseFailure, QueryFailed {
    insert(fact, autocommit, level);
  }

  public void delete(Object fact) throws DatabaseFailure, QueryFailed {
    delete(fact, autocommit, level);
  }

  public abstract void restore(String filename) throws DatabaseFailure;

  public abstract void archive(String filename) throws DatabaseFailure;

  public abstract void delete(Object fact, boolean autocommit, Isolation level)
      throws DatabaseFailure, QueryFailed;

  public abstract void insert(Object fact, boolean autocommit, Isolation level)
      throws DatabaseFailure, QueryFailed;

  public abstract void rollback() throws DatabaseFailure, QueryFailed;

  public abstract ICViolation[] commit() throws DatabaseFailure, HardConstraintViolation;

  public abstract Object create(Object collection, boolean autocommit, Isolation level)
      throws QueryFailed;

  public abstract Answers extent(Object collection, boolean autocommit, Isolation level)
      throws QueryFailed;

  public abstract Answers query(Object query, Variable[] vars, int limit, boolean autocommit,
      Isolation level) throws QueryFailed;

  public abstract Answers objectQuery(
      String pred, int arity, Object[] vars, boolean autocommit, Isolation level)
      throws QueryFailed;

  public abstract void close() throws QueryFailed;

  public abstract void connect() throws QueryFailed;
}
