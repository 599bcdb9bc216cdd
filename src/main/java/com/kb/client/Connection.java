package com.kb.client;

import com.kb.client_server.Answers;
import com.kb.client_server.HardConstraintViolation;
import com.kb.client_server.ICViolation;
import com.kb.client_server.InvalidIsolationLevel;
import com.kb.client_server.Isolation;
import com.kb.client_server.KBServer;
import com.kb.client_server.QueryFailed;
import com.kb.client_server.RemoteKBStub;
import com.kb.client_server.WireProtocol;
import com.kb.kbddutil.Database;
import com.kb.kbddutil.KBProperties;
import com.kb.kbddutil.Misc;
import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

/** A connection to a Knowledge Bus instance. */
public class Connection implements WireProtocol {
  protected KBServer server;
  String pkg;
  String[] preds;
  Object[] collections;
  Class[] classes;
  /**
   * Read from the com.kb.client.heartbeat system property, default 5; any positive value makes
   * connect print the target database.
   */
  int heartbeat = Integer.getInteger("com.kb.client.heartbeat",
                                     new Integer("5")).intValue();

  /**
   * Function-class constructors cached by functor, so each is found by reflection only once per
   * connection.
   */
  Dictionary functionConstructors = new Hashtable();
  PrintStream errorlog = System.err;

  /** Get the default commit mode. */
  public boolean getAutoCommit () {
    return server.getDefaultAutoCommit();
  }

  /** Set the default commit mode.
   * If true, insert and delete will automatically commit;
   * otherwise, transactions must be manually committed.
   */
  public void setAutoCommit (boolean autoCommit) {
    server.setDefaultAutoCommit(autoCommit);
  }

  /** Commit the current transaction.
   * @return An array of Violation objects.
   */
  public Violation[] commit () throws QueryFailed, HardICViolation {
    // Soft violations are returned, while hard ones become a HardICViolation; either way callers
    // only see client-side Violation objects.
    try {
      ICViolation[] violations = server.commit();
      Violation[] v = new Violation[violations.length];
      for (int i = 0; i < v.length; i++) {
        ICViolation vi = violations[i];
        v[i] = new Violation(vi.msg(), vi.type(), vi.id(), vi.bindings());
      }
      return v;
    } catch (HardConstraintViolation hcv) {
      ICViolation[] violations = hcv.violations();
      Violation[] v = new Violation[violations.length];
      for (int i = 0; i < v.length; i++) {
        ICViolation vi = violations[i];
        v[i] = new Violation(vi.msg(), vi.type(), vi.id(), vi.bindings());
      }
      throw new HardICViolation(hcv.getMessage(), v);
    }
  }

  /** Rollback a manual committed transaction. */
  public void rollback () throws ConnectionFailure {
    // Any failure, whatever its type, is wrapped as ConnectionFailure.
    try {
      server.rollback();
    } catch (Exception e) {
      throw new ConnectionFailure(e);
    }
  }

  /** Create a connection to the default KB database. */
  public Connection () throws ConnectionFailure {
    this((String) null);
  }

  /** Create a connection to the named KB database;
   * null selects the default database.
   */
  public Connection (String database) throws ConnectionFailure {
    Database db;
    if (database == null)
      db = new Database();
    else
      db = new Database(database);

    connect(db);
  }

  private void connect (Database db) throws ConnectionFailure {
    try {
      if (heartbeat > 0)
        System.out.println("Connecting to " + db);

      // A database with a host is remote; otherwise load the local stub reflectively.
      if (db.getHost().length() > 0) {
        server = (KBServer) new RemoteKBStub(db);
      } else {
        // Loaded by name, so that class is only needed when a local database is used; the first
        // constructor returned must take the Database.
        server = (KBServer)
          Class.forName("com.kb.client_server.LocalKBStub")
            .getConstructors()[0].newInstance(new Object[] { db });
      }
      server.connect();
    } catch (Throwable e) {
      e.printStackTrace();
      throw new ConnectionFailure(e.toString());
    }
  }

  /** Create a network connection to the KB. */
  public Connection (String host, int port) throws ConnectionFailure {
    try {
      // A null host falls back to the "host" property, with an empty value counting as unset. With
      // no host at all, the default database is used and port is ignored. With a configured host,
      // port comes from the "port" property (default 44061), replacing the argument.
      if (host == null) {
        host = KBProperties.get("host", null);
        if ("".equals(host))
          host = null;

        if (host == null)
          connect(new Database());
        else
          port = KBProperties.getInt("port", 44061);
      }
      if (host != null) {
        server = new RemoteKBStub(host, port);
        server.connect();
      }
    } catch (Throwable e) {
      e.printStackTrace();
      throw new ConnectionFailure(e);
    }

  }

  /** Create a connection based on a previous one. */
  public Connection (Connection c) {
    // Share the same server.
    this.server = c.server;
  }

  /**
   * The prefix comes from the runtime class: a.b.api.Foo gives "a.b.api.", trimmed to "a.b.", so
   * the index is read from resource a/b/api_index. It must hold preds and then collections, in
   * that order.
   */
  protected void init_api () throws ConnectionFailure {
    try {
      String cls = getClass().getName();

      int pkg_sep = cls.lastIndexOf('.');
      // A class in no package keeps its whole name as pkg, with no trailing dot.
      if (pkg_sep < 0)
        pkg = cls;
      else
        pkg = cls.substring(0, pkg_sep + 1);
      if (pkg.endsWith("api."))
        pkg = pkg.substring(0, pkg.length() - 4);
      
      InputStream api_index =
        ClassLoader.getSystemResourceAsStream(pkg.replace('.', '/') +
                                              "api_index");
      if (api_index == null)
        throw new Exception("Cannot find api_index");

      ObjectInputStream is = new ObjectInputStream(api_index);
      preds = (String[]) is.readObject();
      collections = (Object[]) is.readObject();
      // classes parallels collections and is filled lazily by getImplClass.
      classes = new Class[collections.length];
    } catch (Throwable t) {
      throw new ConnectionFailure("Cannot read API", t);
    }
  }

  /** Return the KBDDL name of a predicate (with Java name munging). */
  public String getPredicate (int id) {
    // Valid only after init_api has filled preds.
    return preds[id];
  }

  /** Return the KBDDL name of the collection. */
  public Object getCollectionID (int id) {
    return collections[id];
  }

  public Class getImplClass (Class cls) {
    try {
      // cls must declare a static int field collection_id; any reflection failure is reported as
      // "not a Knowledge Bus class".
      return getImplClass(cls.getField("collection_id").getInt(null));
    } catch (Exception e) {
      throw new RuntimeException(cls.getName() +
                                 " is not a Knowledge Bus class");
    }
  }

  public Class getImplClass (int collection_id) {
    // A null slot means not yet resolved; each id is looked up at most once after that.
    if (classes[collection_id] == null) {
      Class cls = getImplClass(collections[collection_id]);
      classes[collection_id] = cls;
      return cls;
    } else {
      return classes[collection_id];
    }
  }

  public Class getImplClass (Object cls) {
    // Implementation classes are named pkg + "var." + javaName + "Var".
    String impl_cls_name = pkg + "var." +
      Misc.javaName(cls) + "Var";
    try {
      return Class.forName(impl_cls_name);
    } catch (Exception e) {
      throw new RuntimeException("Could not create class for " +
                                 cls +
                                 " due to " + e);
    }
  }

  protected Query makeQuery (int pred, Object o1) {
    return new Query(pred, new Object[] { o1 }, this);
  }
  protected Query makeQuery (int pred, Object o1, Object o2) {
    return new Query(pred, new Object[] { o1, o2 }, this);
  }
  protected Query makeQuery (int pred, Object o1, Object o2, Object o3) {
    return new Query(pred, new Object[] { o1, o2, o3 }, this);
  }
  protected Query makeQuery (int pred, Object o1, Object o2, Object o3,
                             Object o4) {
    return new Query(pred, new Object[] { o1, o2, o3, o4 }, this);
  }

  /** Convert the Knowledge Bus type determined by this class into
   * a KBObject.
   */
  public Object getType (Class type) {
    try {
      // The result is an instance of pkg + "type" whose oid is the collection's id.
      int collection_id = type.getField("collection_id").getInt(null);
      return createObject(getImplementation(Class.forName(pkg + "type")),
                          getCollectionID(collection_id));
    } catch (Exception e) {
      throw new RuntimeException(type.getName() +
                                 " is not a Knowledge Bus class");
    }
  }

  /** Close this connection. */
  public void close () throws QueryFailure, ConnectionFailure {
    try {
      server.close();
      // server is cleared only after a successful close.
      server = null;
    } catch (QueryFailed e) {
      throw new QueryFailure(e.getMessage());
    }
  }

  /** Create a new empty object belonging to the collection class.
   */
  public Object create (Class collection) throws UpdateFailure,
  ConnectionFailure {
    try {
      // The server assigns the oid; the wrapper is the collection's implementation class.
      Object oid = server.create(collectionName(collection));
      return createObject(getImplementation(collection), oid);
    } catch (QueryFailed e) {
      throw new UpdateFailure(e.getMessage());
    }
  }

  /** Cast an object to an instance of the class cls.
   * @throws ClassCastException if the cast is invalid.
   */
  public Object cast (Class cls, Object o) throws ClassCastException {
    // Only the oid is carried over into a new wrapper of cls's implementation; a non-KBObject
    // argument throws ClassCastException.
    KBObject kbo = (KBObject) o;
    return createObject(getImplementation(cls), kbo.oid);
  }

  Object createObject (Class c, Object oid) {
    KBObject o = null;

    // A Structure oid first tries its functor's own class; if that yields null, a plain instance
    // of c gets the oid.
    if (oid instanceof Structure)
      o = makeStructuredObject(c, oid);

    if (o == null) {
      try {
        o = (KBObject) c.newInstance();
        o.oid = oid;
      } catch (Throwable t) {
        t.printStackTrace(errorlog);
        throw new RuntimeException("Could not create Java object for " +
                                   oid + " due to " + t);
      }
    }

    // Every object created here is bound to this connection.
    o.connection = this;
    return o;
  }

  KBObject makeStructuredObject (Class c, Object oid) {
    KBObject o = null;

    // Try to locate class corresponding to Structure oid.
    Object functor = ((Structure) oid).functor();

    Constructor fn_constructor = (Constructor) functionConstructors.get(functor);
    if (fn_constructor == null) {
      // The function class must implement c's single interface and have a public constructor
      // taking Object. Mismatches are only logged and return null so the caller falls back. Only
      // compatible constructors are cached, so others are looked up again on each call.
      String function_class_name = pkg + "fn." + Misc.javaName(functor);

      try {
        Class function_class = Class.forName(function_class_name);
        Class interfaces[] = c.getInterfaces();
        if (interfaces.length != 1) {
          errorlog.println("### Unexpected interface structure in class " +
                           c.getName() + "; " + interfaces.length + " interfaces");
        }
        if (!interfaces[0].isAssignableFrom(function_class)) {
          errorlog.println("### Received structured object " + oid +
                           " which is not compatible with type " +
                           interfaces[0].getName());
        } else {
          // objectClass is resolved on first use and then kept in a static.
          Constructor constructor =
            function_class.getConstructor(objectClass == null ?
                                          objectClass =
                                          classForName("java.lang.Object") :
                                          objectClass);
          functionConstructors.put(functor, constructor);
          fn_constructor = constructor;
        }
      } catch (Throwable t) {
        errorlog.println("### Cannot find class " + function_class_name +
                         " for OID " + oid);
      }
    }      
    try {
      if (fn_constructor != null) {
        o = (KBObject) fn_constructor.newInstance(new Object[]{oid});
      }
      return o;
    } catch (Throwable t) {
      String msg =
        "### Could not instantiate " + fn_constructor.toString() +
        " for " + oid + " due to " + t;
      errorlog.println(msg);
      throw new RuntimeException(msg);
    }
    
  }

  /** Return the objects in the collection class. */
  protected Object[] extent (Class collection) throws QueryFailure,
  ConnectionFailure {
    try {
      Class imp = getImplementation(collection);
      Answers oids = server.extent(collectionName(collection));
      // The array is typed as the collection class so callers can cast it to that array type; each
      // answer's first column is an oid.
      Object[] ans = (Object[]) Array.newInstance(collection,
                                                  oids.numAnswers());
      for (int i = 0; i < ans.length; i++)
        ans[i] = createObject(imp, oids.answer(i, 0));
      return ans;
    } catch (QueryFailed e) {
      throw new QueryFailure(e.getMessage());
    }
  }

  Class getImplementation (Class collection) {
    int collection_id;
    try {
      collection_id = collection.getField("collection_id").getInt(null);
    } catch (Exception e) {
      throw new RuntimeException(collection.getName() +
                                 " is not a Knowledge Bus class");
    }

    return getImplClass(collection_id);
  }

  /**
   * The unqualified class name is the collection name: a.b.Person gives "Person".
   */
  Object collectionName (Class collection) {
    String c = collection.getName();
    int last_dot = c.lastIndexOf('.');
    if (last_dot < 0)
      return c;
    return c.substring(last_dot + 1);
  }

  /** Set the default transaction isolation mode from a numeric level. */
  public void setTransactionIsolation (int level)
  throws InvalidIsolationLevel {
    server.setDefaultIsolationLevel(Isolation.getIsolation(level));
  }

  /** Set the default transaction isolation level. */
  public void setIsolation (Isolation level) {
    server.setDefaultIsolationLevel(level);
  }

  /** Get the default transaction isolation mode. */
  public int getTransactionIsolation () {
    return server.getDefaultIsolationLevel().level();
  }

  /** Get the default transaction isolation level. */
  public Isolation getIsolation () {
    return server.getDefaultIsolationLevel();
  }

  /** Provide direct access to the low-level interface. */
  public KBServer getLowLevelInterface () {
    return server;
  }

  /** Insert a fact into the KB.
   * @see Connection#prepareQuery(Object, Vector)
   */
  public void insert (Object fact) throws QueryFailure {
    try {
      // Variables collected for updates are not needed.
      Vector ignored = new Vector();
      server.insert(prepareQuery(fact, ignored));
    } catch (QueryFailed e) {
      throw new QueryFailure("Cannot insert " + fact, e);
    }
  }

  /** Delete a fact from the KB.
   * @see Connection#prepareQuery(Object, Vector)
   */
  public void delete (Object fact) throws QueryFailure {
    try {
      Vector ignored = new Vector();
      server.delete(prepareQuery(fact, ignored));
    } catch (QueryFailed e) {
      throw new QueryFailure("Cannot delete " + fact, e);
    }
  }

  /** Insert a fact into the KB.
   * @see Connection#prepareQuery(Object, Vector)
   */
  public void insert (Object functor, Object[] args) throws QueryFailure {
    insert(new Structure(functor, args));
  }

  /** Delete a fact from the KB.
   * @see Connection#prepareQuery(Object, Vector)
   */
  public void delete (Object functor, Object[] args) throws QueryFailure {
    delete(new Structure(functor, args));
  }

  /** Query the KB.
   * @param query The query (as a structure).
   */
  public Answers query (Object query) throws ConnectionFailure, QueryFailure {
    try {
      Vector v = new Vector();
      // vars holds each distinct variable once, in first-occurrence order.
      query = prepareQuery(query, v);
      Variable[] vars = new Variable[v.size()];
      v.copyInto(vars);
      return server.query(query, vars, -1);
    } catch (QueryFailed e) {
      throw new QueryFailure(e.getMessage());
    }
  }

  /** Prepare an object for querying or saving.
   * Workspace objects are replaced by their OIDs.
   * Variables are collected in the Vector.
   */
  static Object prepareQuery (Object o, Vector v) {
    // Variables are deduplicated by equals and KBObjects are replaced by their oids. Structures
    // are rebuilt, leaving the argument unchanged. Arrays and lists pass through without being
    // scanned.
    if (o instanceof Variable) {
      if (!v.contains(o))
        v.addElement(o);
      return o;
    } else if (o instanceof KBObject) {
      KBObject kb = (KBObject) o;
      return prepareQuery(kb.oid, v);
    } else if (o instanceof Query) {
      return o;
    } else if (o instanceof Structure) {
      // Flatten embedded workspace objects
      Structure s = (Structure) o;
      Object args2[] = new Object[s.arity()];
      for (int i = 0; i < s.arity(); i++)
        args2[i] = prepareQuery(s.arg(i), v);
      return new Structure(s.functor(), args2);
    } else {
      return o;
    }
  }

  /** Convenience method. */
  public Answers query (String functor, Object arg1) throws ConnectionFailure,
  QueryFailure {
    return query(new Structure(functor, arg1));
  }

  /** Convenience method. */
  public Answers query (String functor, Object arg1, Object arg2)
  throws ConnectionFailure, QueryFailure {
    return query(new Structure(functor, arg1, arg2));
  }

  /** Convenience method. */
  public Answers query (String functor, Object arg1, Object arg2, Object arg3)
  throws ConnectionFailure, QueryFailure {
    return query(new Structure(functor, arg1, arg2, arg3));
  }

  /** Convenience method. */
  public Answers query (String functor, Object arg1, Object arg2,
                        Object arg3, Object arg4)
  throws ConnectionFailure, QueryFailure {
    return query(new Structure(functor,
                               new Object[] {arg1, arg2, arg3, arg4}));
  }

  /** Convenience method. */
  public Answers query (String functor, Object arg1, Object arg2,
                        Object arg3, Object arg4, Object arg5)
  throws ConnectionFailure, QueryFailure {
    return query(new Structure(functor,
                               new Object[] {arg1, arg2, arg3, arg4, arg5}));
  }

  /** Find all the Variables in a query. */
  public static Variable[] findVars (Object query) {
    Vector v = new Vector();
    findVars(query, v);
    Variable vars[] = new Variable[v.size()];
    v.copyInto(vars);
    return vars;
  }

  /** Find all the variables.
   * It will be called with non-Structure, non-Variable objects,
   * but it discards these.
   */
  public static void findVars (Object query, Vector v) {
    // Unlike prepareQuery, this also walks Object[] arrays and lists.
    if (query instanceof Variable) {
      if (!v.contains(query))
        v.addElement(query);
    } else if (query instanceof Structure) {
      Structure s = (Structure) query;
      for (int i = 0; i < s.arity(); i++)
        findVars(s.arg(i), v);
    } else if (query instanceof Object[]) {
      Object[] o = (Object[]) query;
      for (int i = 0; i < o.length; i++)
        findVars(o[i], v);
    } else if (query instanceof List) {
      // Accumulate list's tail in one loop/stack frame,
      // recurse only on the heads.
      while (query instanceof List) {
        List l = (List) query;
        findVars(l.car, v);
        query = l.cdr;
      }
      // The final tail is checked too, so a variable as an improper tail is found.
      findVars(query, v);
    }
  }

  /**
   * Cached Class for java.lang.Object, set in makeStructuredObject.
   */
  static Class objectClass;
  static Class classForName (String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class surfaces as an Error rather than a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
