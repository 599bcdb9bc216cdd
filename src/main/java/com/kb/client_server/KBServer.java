/*
 * Declares the client operations on a knowledge base: opening and closing a connection, queries,
 * collection extents, object creation, fact insertion and deletion, commit, rollback, and archive
 * and restore. Each data operation has a full form that takes explicit autocommit and isolation
 * arguments. It also has a short form that uses stored defaults, which AbstractKBServer provides.
 */
package com.kb.client_server;

import com.kb.xsb.Variable;

public interface KBServer {
  void connect() throws QueryFailed;

  void close() throws QueryFailed;

  Answers objectQuery(String pred, int arity, Object[] vars, boolean autocommit, Isolation level)
      throws QueryFailed;

  /**
   * In RemoteKBStub, maxNumAnswers is sent in the limit bits of the flag word.
   */
  Answers query(Object query, Variable[] exports, int maxNumAnswers, boolean autocommit,
      Isolation level) throws QueryFailed;

  Answers extent(Object collection, boolean autocommit, Isolation level) throws QueryFailed;

  Object create(Object collection, boolean autocommit, Isolation level) throws QueryFailed;

  /**
   * In both LocalKBStub and RemoteKBStub, this returns the violations when the commit went
   * through. When the commit was refused, it throws HardConstraintViolation carrying them.
   */
  ICViolation[] commit() throws DatabaseFailure, HardConstraintViolation;

  void rollback() throws DatabaseFailure, QueryFailed;

  void insert(Object fact, boolean autocommit, Isolation level) throws DatabaseFailure, QueryFailed;

  void delete(Object fact, boolean autocommit, Isolation level) throws DatabaseFailure, QueryFailed;

  void setDefaultAutoCommit(boolean autocommit);

  boolean getDefaultAutoCommit();

  void setDefaultIsolationLevel(Isolation level);

  Isolation getDefaultIsolationLevel();

  Answers objectQuery(String pred, int arity, Object[] vars) throws QueryFailed;

  Answers query(Object query, Variable[] exports, int maxNumAnswers) throws QueryFailed;

  Answers extent(Object collection) throws QueryFailed;

  Object create(Object collection) throws QueryFailed;

  void insert(Object fact) throws DatabaseFailure, QueryFailed;

  void delete(Object fact) throws DatabaseFailure, QueryFailed;

  void archive(String filename) throws DatabaseFailure;

  void restore(String filename) throws DatabaseFailure;
}
