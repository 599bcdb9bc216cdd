package com.kb.gui.oms;

import com.kb.client.ConnectionFailure;
import com.kb.client.QueryFailure;
import com.kb.client_server.Answers;
import com.kb.kbddutil.PrologReader;
import com.kb.oms.KifReader;
import com.kb.oms.OMSAPI;
import com.kb.oms.OMSUtils;
import com.kb.util.ArrayUtils;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Query helper wrapping an <code>OMSAPI</code>; one instance is kept per
 * <code>OMSAPI</code>.
 * <p>
 * Call close() when you are done with the instance.
 */
public class Sage
  {
  /**
   * One Sage per OMSAPI, keyed by the OMSAPI object; close() removes the entry.
   */
  private static Hashtable instances = new Hashtable();
  /**
   * Shared empty result returned by getSubs and getRemarks when there are no answers.
   */
  private static Object[] empty = new Object[0];

  /**
   * The underlying OMSAPI API.
   */
  OMSAPI omsapi;

  public static final String SupertypePred = "sup";
  public static final String SuperPredPred = "supPred";


  /**
   * Returns a Sage instance with the given <code>OMSAPI</code> object.
   */
  public static Sage getSage(OMSAPI omsapi)
    {
    // A later call with the same OMSAPI returns this same instance until it is closed.
    Sage sage = (Sage)instances.get(omsapi);

    if (sage == null)
      {
      sage = new Sage(omsapi);
      instances.put(omsapi, sage);
      }

    return sage;
    }


  private Sage(OMSAPI omsapi)
    {
    this.omsapi = omsapi;
    }


  /**
   * Returns the underlying <code>OMSAPI</code> object.
   */
  public OMSAPI getOMSAPI()
    {
    return omsapi;
    }


  /**
   * Closes this instance, clearing it from memory.
   */
  public void close()
    {
    // Errors from closing the connection are ignored; the instance is still removed from the
    // table.
    try { omsapi.close(); }
    catch (Exception ex) { }
    instances.remove(omsapi);
    }


  /**
   * Closes all instances.
   */
  public static void closeAll()
    {
    Enumeration elements = instances.elements();
    while (elements.hasMoreElements())
      ((Sage)elements.nextElement()).close();
    // The table is replaced after closing, so no entry survives closeAll.
    instances = new Hashtable();
    }


  /**
   * <code>true</code> iff sage thinks that the given argument is a type.
   * Should the argument simply not be a component of sage, this method
   * returns <code>false</code>.
   */
  public boolean isType(Object comp)
    {
    if (comp == null)
      return false;

    Answers ans = query("type", comp);

    // Null means the query or connection failed, which is reported as not a type.
    if (ans == null)
      return false;

    return ans.numAnswers() >= 1;
    }


  /**
   * <code>true</code> iff sage thinks that the given argument is a predicate.
   * Should the argument simply not be a component of sage, this method
   * returns <code>false</code>.
   */
  public boolean isPredicate(Object comp)
    {
    if (comp == null)
      return false;

    Answers ans = query("predicate", comp);

    if (ans == null)
      return false;

    return ans.numAnswers() >= 1;
    }


  /**
   * <code>true</code> iff the argument is not null and is not a formula
   * known to sage.
   */
  public boolean isConstant(Object comp)
    {
    if (comp == null)
      return false;

    // Any non-null object that does not resolve to a FID counts as a constant, including objects
    // that are neither String nor Structure.
    return !isFormula(comp);
    }


  /**
   * <code>true</code> iff the argument is a string or structure that is part
   * of a formula known to sage.
   */
  public boolean isFormula(Object comp)
    {
    // This Object overload only checks for a FID; the Structure overload also accepts objects that
    // have a sentence.
    return getFIDStruct(comp) != null;
    }

  public boolean isFormula(Structure comp)
    {
    boolean isFormula = true;
    try
      {
      isFormula = omsapi.getFID (comp) != null ||
        omsapi.getSentence (comp) != null;
      }
    catch (QueryFailure qf)
      {
      isFormula = false;
      }
    return isFormula;
    }
    
  /**
   * FID structure for the given component or <code>null</code> if it is
   * unknown.
   */
  public Structure getFIDStruct(Object comp)
    {
    if (comp instanceof String)
      return getFIDStruct((String)comp);
    else if (comp instanceof Structure)
      return getFIDStruct((Structure)comp);
    else
      return null;
    }


  public Structure getFIDStruct(String s)
    {
    if (s == null)
      return null;

    Structure struct = null;

    try
      {
      // Try treating this as a structure; text that starts with ( is KIF
      String statement = s.endsWith(".") ? s : s + '.';
      StringReader reader = new StringReader(statement);
      Object obj = new PrologReader(reader).statement();
      reader.close();
      // Text starting with "(" is left for the KIF reader even when the Prolog reader accepts it.
      if (obj instanceof Structure && !s.trim().startsWith("("))
        return getFIDStruct((Structure)obj);
      }
    catch (Exception ex)
      { struct = null; }

    // If no structure, try parsing as KIF
    if (struct == null)
      {
      // KIF fallback reads the original text, without the added period.
      try
        {
        StringReader reader = new StringReader(s);
        Object obj = new KifReader(reader).readExpr();
        reader.close();
        if (obj instanceof Structure)
          return getFIDStruct((Structure)obj);
        }
      catch (Exception ex)
        {
        struct = null;
        }
      }

    // Null when neither reader yields a structure.
    return struct;
    }


  public Structure getFIDStruct(Structure struct)
    {
    if (struct == null)
      return null;

    // A structure already in FID form is returned without querying.
    if (OMSUtils.isFID(struct))
      return struct;

    Structure fid = null;

    try { fid = omsapi.getFID(struct); }
    catch (QueryFailure qf) { fid = null; }

    return fid;
    }


  /**
   * Formula corresponding to the given structure, or <code>null</code> if there is none.
   */
  public Structure getFormula(Structure struct)
    {
    Structure result = null;

    try { result = omsapi.getSentence(struct); }
    catch (QueryFailure qf) { result = null; }

    return result;
    }


  /**
   * Gets the type of the argument at <code>argIndex</code> of the given
   * predicate or <code>null</code> if there is none.
   */
  public String getArgType(String pred, int argIndex)
    {
    Variable var = new Variable("Type");
    // Only the first answer is used if the predicate has several argument types.
    Answers ans = query("argType", pred, new Integer(argIndex), var);
    if (ans == null)
      return null;
    
    Object[] objs = ans.as1DArray(0);
    if (objs.length == 0)
      return null;

    return objs[0].toString();
    }


  /**
   * Gets the direct subtypes of the given type.
   */
  public String[] getSubtypes(String type)
    {
    // Subtypes are found as sup(Subtype, type), with the given type in second position.
    Answers ans = query(SupertypePred, new Variable("Subtype"), type);
    if (ans == null)
      return new String[0];

    Object[] objs = ans.as1DArray(0);

    return toStringArray(objs);
    }


  /**
   * Get direct supertypes of the given type.
   */
  public String[] getSupertypes(String type)
    {
    // Supertypes are found as sup(type, X), the reverse of getSubtypes.
    return toStringArray(functionQuery(type, SupertypePred));
    }


  /**
   * Get subs of the given term and relation.
   */
  public Object[] getSubs(Object obj, String pred)
    {
    Answers ans = query(pred, new Variable("Sub"), obj);
    if (ans == null)
      return empty;

    Object[] objs = ans.as1DArray(0);
    return objs;
    }


  /**
   * Gets supers of the given term under <code>pred</code>.
   */
  public Object[] getSupers(Object obj, String pred)
    {
    return functionQuery(obj, pred);
    }


  /**
   * Get direct members of the given type or predicate.
   */
  public String[] getExtent(Object obj)
    {
    Variable var = new Variable("Member");

    Answers ans = null;
    // A String is taken as a predicate name and queried as pred(Member); anything else goes
    // through hasType(Member, obj).
    if (obj instanceof String)
      ans = query((String)obj, var); // Predicate case
    else
      ans = query("hasType", var, obj);

    if (ans == null)
      return new String[0];

    Object[] objs = ans.as1DArray(0);
    String[] ret = new String[objs.length];
    for (int i = 0; i < objs.length; i++)
      ret[i] = objs[i].toString();

    return ret;
    }


  public String[] getRemarks(Object obj)
    {
    Variable var = new Variable("Remark");

    Variable str = new Variable("String");
    // Shared remarks come from sharedRem(obj, Remark), rem(Remark, String), taking the String
    // column (index 1); direct rem(obj, X) remarks come first in the result.
    Structure s1 = new Structure("sharedRem", obj, var);
    Structure s2 = new Structure("rem", var, str);

    Answers ans = query(new Structure(",", s1, s2));
    Object[] remarkObjs = (ans == null) ? empty : ans.as1DArray(1);
    Object[] directObjs = functionQuery(obj, "rem");
    Object[] objs = ArrayUtils.add(directObjs, remarkObjs);

    return toStringArray(objs);
    }


  /**
   * Sentences that use the given object as an antecedent.
   */
  public Object[] getAntecedents(Object obj)
    {
    Object[] objs = functionQuery(obj, "oms_ante_use");

    // Convert the (assumed) structures to their sentences
    Object[] objs2 = new Object[objs.length];
    // The result has the same length as the input; non-Structure entries leave null at their index
    // and failed lookups give "(query failure)".
    for (int i = 0; i < objs.length; i++)
      {
      if (objs[i] instanceof Structure)
        {
        try { objs2[i] =  omsapi.getSentence((Structure)objs[i]); }
        catch (QueryFailure qf) { objs2[i] = "(query failure)"; }
        }
      else
        {
        System.out.println("Warning: Structure expected (got " +
          objs[i] + ")");
        }
      }

    return objs2;
    }


  /**
   * Sentences that use the given object as a conclusion.
   */
  public Object[] getConclusions(Object obj)
    {
    Object[] objs = functionQuery(obj, "oms_conc_use");

    Object[] objs2 = new Object[objs.length];
    for (int i = 0; i < objs.length; i++)
      {
      if (objs[i] instanceof Structure)
        {
        try { objs2[i] = omsapi.getSentence((Structure)objs[i]); }
        catch (QueryFailure qf) { objs2[i] = "(query failure)"; }
        }
      else
        {
        System.out.println ("Warning: Structure expected (got " +
          objs[i] + ")");
        }
      }

    return objs2;
    }


  /**
   * Every element must be a Structure or the cast throws; null input gives null.
   */
  public Object[] toKBL(Object[] omsObjs)
    {
    if (omsObjs == null)
      return null;

    Object[] kblObjs = new Object[omsObjs.length];
    for (int i = 0; i < omsObjs.length; i++)
      kblObjs[i] = omsapi.toKBL((Structure)omsObjs[i]);

    return kblObjs;
    }


  /**
   * Queries pred(obj, Second) and returns the bindings of Second; an empty array on failure.
   */
  public Object[] functionQuery(Object obj, String pred)
    {
    Answers ans = query(pred, obj, new Variable("Second"));
    if (ans == null)
      return new String[0];

    return ans.as1DArray(0);
    }


  /**
   * Same as above with a fixed middle argument: pred(obj, arg, Third).
   */
  public Object[] functionQuery(Object obj, String pred, Object arg)
    {
    Answers ans = query(pred, obj, arg,
      new Variable("Third"));
    if (ans == null)
      return new String[0];

    return ans.as1DArray(0);
    }


  /**
   * Symbols matching the given pattern, or <code>null</code> on query
   * failure.
   */
  public String[] matchSymbols(String regexp)
    {
    String[] result = null;
    try { result = omsapi.matchSymbols(regexp); }
    catch (QueryFailure qf) { result = null; }

    return result;
    }


  public boolean deleteSymbol(String symbol)
    {
    boolean success = true;

    try { success = omsapi.deleteSymbol(symbol); }
    catch (QueryFailure qf) { success = false; }

    return success;
    }


  private String[] toStringArray(Object[] objs)
    {
    String[] ret = new String[objs.length];
    for (int i = 0; i < objs.length; i++)
      ret[i] = objs[i].toString();

    return ret;
    }


  /**
   * Builds a left-nested conjunction, e.g. [a, b, c] gives ','(','(a, b), c); an empty array gives
   * null.
   */
  private Structure and(Structure[] structs)
    {
    if (structs.length == 0)
      return null;
    if (structs.length == 1)
      return structs[0];

    Structure struct = new Structure(",", structs[0], structs[1]);
    for (int i = 2; i < structs.length; i++)
      {
      struct = new Structure(",", struct, structs[i]);
      }

    return struct;
    }


  private Answers query(String s, Object arg1)
    { return formatQuery(new Structure(s, arg1)); }


  private Answers query(String s, Object arg1, Object arg2)
    {
    Answers ans = formatQuery(new Structure(s, arg1, arg2));
    return ans;
    }


  private Answers query(String s, Object arg1, Object arg2, Object arg3)
    {
    Answers ret = formatQuery(
      new Structure(s, new Object[] { arg1, arg2, arg3 }));
    return ret;
    }


  private Answers query(String s, Object arg1, Object arg2, Object arg3,
    Object arg4)
    {
    Answers ret = formatQuery(
      new Structure(s, new Object[] { arg1, arg2, arg3, arg4 }));
    return ret;
    }


  /**
   * Make a query and return answers.
   */
  public Answers query(Structure query)
    {
    return formatQuery(query);
    }


  /**
   * Every query is printed to standard output; connection and query failures return null, which
   * callers treat as no answers.
   */
  private Answers formatQuery(Structure struct)
    {
    System.out.println("Sage asking: " + struct);
    Answers ans = null;

    try { ans = omsapi.query(struct);  }
    catch (ConnectionFailure ex) { System.out.println("Connection failure"); ans = null; }
    catch (QueryFailure qf) { System.out.println("Query failure"); ans = null; }

    return ans;
    }
  }
