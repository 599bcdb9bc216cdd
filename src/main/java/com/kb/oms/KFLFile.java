package com.kb.oms;

import com.kb.client_server.QueryFailed;
import com.kb.util.io.Misc;
import com.kb.xsb.Structure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
  * A source of KFL. <p>
  * 
  * <b>Note:</b><br>
  * Class members are not expected to be thread-safe.  It's up to clients
  * to provide synchronization.
  * 
  */

public class KFLFile implements Serializable {

  // constant issues
  private final File kfile;

  // instance issues

  private final ArrayList the_kfl = new ArrayList(2000);
  /**
   * Holds the starting line of each expression in the_kfl at the same index, as Integer.
   */
  private final ArrayList the_lns = new ArrayList(2000);

  /**
   * Each table maps a symbol name to its information array, whose first element is that name.
   */
  private final Hashtable nps_ht = new Hashtable(); // all NewPreds
  private final Hashtable nfs_ht = new Hashtable(); // all NewFuns
  private final Hashtable nts_ht = new Hashtable(); // all types
  private final Hashtable ncs_ht = new Hashtable(); // all consts
  private final Hashtable uns_ht = new Hashtable(); // all unrecognized

  private boolean parsed;

  {  parsed =  false; }

  // constructors
  public KFLFile(String path) {   kfile = new File(path); }
  public KFLFile(File f) {   kfile = f; }

  // access
  public File getFile() {  return kfile; }
  public boolean isParsed() { return parsed; }

  /**
    * Causes the KFL file provided to this KFLFile to be parsed.  Actual
    * contents are available from the outside via calls to <code>kfl</code>.
    * Identifies new symbols, but does not enter them into an 
    * <code>OMSAPI</code> oms.  New symbols 
    * are available from the outside via a subsequent call to 
    * one of the accessors *Info().
    * @param oms an OMSAPI object against which existing symbols 
    *  are to be compared.
    * @exception FileNotFoundException if file not found
    * @exception DirFormatException if format of some directive not ok
    * @exception MissingDirException if some form requires a directive,
    *  but some is missing.
    * @exception KFLException if some other problem found with KFL
    * @exception QueryFailed if something wrong talking to OMSAPI oms, 
    *  such as server dies
    */

  public void parse(OMSAPI oms) throws FileNotFoundException, 
    KifReaderException, DirFormatException, MissingDirException, 
    KFLException, QueryFailed {

    // if already done, just return
    if (parsed)
      return;

    // load  KFL
    get_kfl();

    // find the new symbols and KFL in the file
    get_new_syms(oms);

    // Set only after both steps succeed; if either throws, parsed stays false and the accessors
    // keep returning null.
    parsed = true;

  } // parse


  /**
    * Returns an iterator for the KFL provided by this KFLFile.  Requires 
    * that a successful finished call to <code>parse</code> be made first.
    * @return an iterator over the KFL exprs, null if not parsed.
    */
  public KFLIterator kfl() { 

    // if not parsed, return null
    if (!parsed)
      return null;

    // The iterator copies the lists into its own arrays, so later changes to these lists do not
    // show through it.
    return new KFLIterator(the_kfl, the_lns);
  }

  /**
    * Returns the new symbols in the file represented by this KFLFile.
    * as an array of the strings representing them.  Requires 
    * that a successful finished call to <code>parse</code> be made first.
    * @return array of the new symbols, null if not parsed.
    */

  public String[] getNewTypes() {

    // if not parsed, return null
    if (!parsed)
      return null;

    // Order follows Hashtable enumeration, not order in the file. The same holds for the other
    // name arrays below.
    String[] ars = new String[nts_ht.size()];
    int i = 0;
    for (Enumeration e = nts_ht.keys() ; e.hasMoreElements() ;) {
      ars[i] = (String)e.nextElement();
      ++i;
    }
    return ars;
  }

  public String[] getNewPredicates() {

    // if not parsed, return null
    if (!parsed)
      return null;

    String[] ars = new String[nps_ht.size()];
    int i = 0;
    for (Enumeration e = nps_ht.keys() ; e.hasMoreElements() ;) {
      ars[i] = (String)e.nextElement();
      ++i;
    }
    return ars;
  }

  public String[] getNewFunctions() {

    // if not parsed, return null
    if (!parsed)
      return null;

    String[] ars = new String[nfs_ht.size()];
    int i = 0;
    for (Enumeration e = nfs_ht.keys() ; e.hasMoreElements() ;) {
      ars[i] = (String)e.nextElement();
      ++i;
    }
    return ars;
  }

  public String[] getNewConstants() {

    // if not parsed, return null
    if (!parsed)
      return null;

    String[] ars = new String[ncs_ht.size()];
    int i = 0;
    for (Enumeration e = ncs_ht.keys() ; e.hasMoreElements() ;) {
      ars[i] = (String)e.nextElement();
      ++i;
    }
    return ars;
  }

  public String[] getUnrecognizedSymbols() {

    // if not parsed, return null
    if (!parsed)
      return null;

    String[] ars = new String[uns_ht.size()];
    int i = 0;
    for (Enumeration e = uns_ht.keys() ; e.hasMoreElements() ;) {
      ars[i] = (String)e.nextElement();
      ++i;
    }
    return ars;
  }


  /**
    * Access to full information about new basic symbols. <p>
    *
    * Returns an enumeration of new type information structures, each
    *  an array whose first element names the type.
    * The enumeration is empty if there are no new types in the file
    *  represented by this KFLFile.  Requires 
    *  that a successful finished call to <code>parse</code> be made first.
    * @return null if not parsed, else the type information structures
    */


  public Enumeration getNewTypeInfo() {

    // if not parsed, return null
    if (!parsed)
      return null;

    // need to return empty enumeration if no new types; so don't bother
    // to check size
    return nts_ht.elements();
  }

  /**
    * Access to full information about new basic symbols. <p>
    *
    * Returns an enumeration of new predicate information structures, each
    *  an array whose first element names the predicate.
    * The enumeration is empty if there are no new predicates in the file 
    *  represented by this KFLFile.  Requires 
    *  that a successful finished call to <code>parse</code> be made first.
    * @return null if not parsed, else the predicate information structures
    */


  public Enumeration getNewPredInfo() {

    // if not parsed, return null
    if (!parsed)
      return null;

    // need to return empty enumeration if no new preds; so don't bother
    // to check size
    return nps_ht.elements();
  }

  /**
    * Access to full information about new basic symbols. <p>
    *
    * Returns an enumeration of new function information structures, each
    *  an array whose first element names the function.
    * The enumeration is empty if there are no new functions in the file 
    *  represented by this KFLFile.  Requires 
    *  that a successful finished call to <code>parse</code> be made first.
    * @return null if not parsed, else the function information structures
    */


  public Enumeration getNewFunInfo() {

    // if not parsed, return null
    if (!parsed)
      return null;

    // need to return empty enumeration if no new funs; so don't bother
    // to check size
    return nfs_ht.elements();
  }

  /**
    * Access to full information about new basic symbols. <p>
    *
    * Returns an enumeration of new constant information structures, each
    *  an array whose first element names the constant.
    * The enumeration is empty if there are no new constants in the file 
    *  represented by this KFLFile.  Requires 
    *  that a successful finished call to <code>parse</code> be made first.
    * @return null if not parsed, else the constant information structures
    */


  public Enumeration getNewConstInfo() {

    // if not parsed, return null
    if (!parsed)
      return null;

    // need to return empty enumeration if no new consts; so don't bother
    // to check size
    return ncs_ht.elements();
  }

  /**
    * Access to full information about new basic symbols. <p>
    *
    * Returns an enumeration of unrecognized symbol information structures,
    *  each an array whose first element is the unrecognized symbol.
    * The enumeration is empty if there are no unrecognized symbols in the
    *  file represented by this KFLFile.  Requires 
    *  that a successful finished call to <code>parse</code> be made first.
    * @return null if not parsed, else the unrecognized symbol structures
    */


  public Enumeration getUnrecSymsInfo() {

    // if not parsed, return null
    if (!parsed)
      return null;

    // need to return empty enumeration if no unrecognized symbols; so
    // don't bother to check size
    return uns_ht.elements();
  }

  /**
    * Tells if this file includes any unrecognized symbols. Requires that
    * a call to parse be made successfully before calling this method.
    * @return true iff there are at least one unrecognized symbols
    *  in this file.
    */

  public boolean hasUnrecSyms() {
    // Does not check parsed; before parse the table is empty, so this returns false.
    return ! uns_ht.isEmpty();
  }


  /**
    * Returns a set of Strings naming the instances of a given
    * basic symbol, <b>if</b> the symbol was new in the given
    * file, or null <b>if</b> the symbol was not
    * new.  These can be called after a parse call.
    * @param s a String classname of a class novel in the given file.
    */
  public String[]  getInstances(String s) {

    // if not parsed, return null
    if (!parsed)
      return null;

    Object[] o = null;
    
    // Lookup order is types, constants, predicates, functions; the first table holding s wins.
    // Type and constant entries keep their instances at index 1, predicate and function entries at
    // index 2.
    if ( null != ( o = (Object[] )nts_ht.get(s) ) ) {
      o = (Object[] )o[1];
      return to_str_arr( o );
    }

    if ( null != ( o = (Object[] )ncs_ht.get(s) )  ) {
      o = (Object[] )o[1];
      return to_str_arr( o );
    }
    
    if ( null != ( o = (Object[])nps_ht.get(s) ) ) {
      o = (Object[] )o[2];
      return to_str_arr( o );
    }
    
    if ( null != ( o = (Object[])nfs_ht.get(s)  ) ) {
      o = (Object[] )o[2];
      return to_str_arr( o );
    }

    // nothing
    return null;
  }


  /**
    * Returns the number of KFL exprs available.  Requires that
    * a succesful call to parse be made before calling this.
    */
  public int numEntries() { 
    // Not guarded by parsed; returns 0 before parse since the list starts empty.
    return the_kfl.size();
  }



  // --------------------------------------------------------------------
  // the following are private

  private String[] to_str_arr(Object[] o) {
    // Each element must be non-null, since toString is called on it.
    String[] ars = new String[o.length];
    for (int i = 0; i < o.length; i++)
      ars[i] = o[i].toString();
    return ars;
  }

  private void get_kfl() throws FileNotFoundException, KifReaderException,
    KFLException {

    BufferedReader br = null;
    try {

      br = new BufferedReader(new FileReader(kfile) );
      com.kb.oms.KflReader rdr = new com.kb.oms.KflReader(br);

      Object obj = null;

      // lnr is read before each expression, so it is the reader's line where reading began, which
      // may come before the expression's first token. The update step runs after the body, setting
      // lnr for the next expression.
      for ( int lnr = rdr.getLineNumber() ; (obj = rdr.readKflExpr()) != com.kb.oms.KifReader.eof; lnr = rdr.getLineNumber() ) {

	Object binobj = com.kb.oms.KflReader.makeBooleansBinary(obj);

	// get_new_syms casts every entry to Structure, so anything else is rejected here with its line
	// number.
	if (!( binobj instanceof Structure) ) {
	  throw new KFLException("Expected a Structure", binobj, lnr);
	}

	// the_kfl and the_lns grow together, index for index; KFLIterator and get_new_syms rely on the
	// two having equal sizes.
	the_kfl.add(binobj);
	the_lns.add( new Integer(lnr) );
      }
    }

    catch (IOException e) {		// shouldn't happen
      e.printStackTrace();
      // The IOException is rethrown as an unchecked KFLError, keeping it out of the declared
      // exceptions; the reader is still closed in finally.
      throw new KFLError("Thrown in place of IOException: " + e );
    }
    finally {  Misc.close(br);  }
  }

  /**
   * Assumes get_kfl has already filled the_kfl and the_lns.
   */
  private void get_new_syms(OMSAPI oms) throws 
    DirFormatException, MissingDirException, KFLReservedException, QueryFailed {

    // load scanner
    KFLScans scns = new KFLScans(oms);

    Object[][] temp;

    // clear any existing from previous effort
    nfs_ht.clear();
    // Clearing first keeps symbols from an earlier scan out of the tables.
    nts_ht.clear();
    ncs_ht.clear();
    nps_ht.clear();
    uns_ht.clear();

    // for each KFL expression, find new symbols
    int len = the_kfl.size();
    // Every expression goes through the scanner before any results are read, so the get calls
    // below see the whole file.
    for (int i = 0; i < len; ++i)
      scns.nextKFL( (Structure)the_kfl.get(i), (Integer)the_lns.get(i) );

    // load the hash tables
    temp = scns.getNewPreds();
    for (int j = 0; j < temp.length; ++j) {
      Object[] x = (Object[])temp[j];
      // Keyed by the name's string form; a repeated name overwrites the earlier entry, so the last
      // one wins.
      nps_ht.put( x[0].toString(), x);
    }
      
    temp = scns.getNewFuns();
    for (int j = 0; j < temp.length; ++j) {
      Object[] x = (Object[])temp[j];
      nfs_ht.put( x[0].toString(), x);
    }
      
    temp = scns.getNewTypes();
    for (int j = 0; j < temp.length; ++j) {
      Object[] x = (Object[])temp[j];
      nts_ht.put( x[0].toString(), x);
    }
      

    
    temp = scns.getNewConsts();
    for (int j = 0; j < temp.length; ++j) {
      Object[] x = (Object[])temp[j];
      ncs_ht.put( x[0].toString(), x);
    }
      
    temp = scns.getUnrecSyms();
    for (int j = 0; j < temp.length; ++j) {
      Object[] x = (Object[])temp[j];
      uns_ht.put( x[0].toString(), x);
    }
  }
}
