/*
 * Loads the entries of a KFL file into an OMS, optionally as one transaction, while a Swing timer
 * updates a progress display. loadFile resets per-load state and indexes the file's new-symbol
 * declarations into four name-keyed tables. It then has handle_kfl walk the entries one at a time.
 * Each entry may first declare a new type, predicate, function or constant from those tables;
 * KFLTrans then turns the entry into sentences and defaults, which get fresh frame IDs and go to
 * OMSAdder. A shared cancel flag is checked between entries, and the timer reads the shared entry
 * counter.
 */
package com.kb.oms;

import com.kb.client.ConnectionFailure;
import com.kb.client.HardICViolation;
import com.kb.client.Violation;
import com.kb.client_server.QueryFailed;
import com.kb.kbddutil.FileNamer;
import com.kb.kbddutil.KBProperties;
import com.kb.trans.oms.KFLTrans;
import com.kb.xsb.Structure;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JProgressBar;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

public class KFLLoader implements Serializable {

  /**
   * Static, so setDebug on any loader changes the flag for every loader; the constructor passes
   * the current value to its adder.
   */
  private static boolean debug = false;

  /**
   Create with an OMSAPI object.
  */
  public KFLLoader(OMSAPI oms) {
    this.oms = oms;
    ktr = new KFLTrans(oms);
    adder = new OMSAdder(oms);
    adder.setDebug(debug);
    utils = new OMSUtils(oms);
  }

  /**
   Cancel the next or current load.
  */
  public void cancelLoad() {
    // Only sets the flag, which handle_kfl checks before each entry, so an entry already being
    // processed still completes; initialize clears the flag at the start of loadFile.
    cancelled = true;
  }

  /**
   Indicate whether a progress display should be displayed.  Indicating
   this feature before the load will cause the loader to start a
   timer that updates the progress display every second.
   @return the previous setting
  */
  public boolean showProgress(boolean b) {
    // Must be set before loadFile, since init_prog_disp reads it once there to decide whether to
    // build a timer.
    boolean old_b = disp_prog;
    disp_prog = b;
    return old_b;
  }

  /**
   Progress bar to update while loading.  If none is set, a
   ProgressMonitor is shown instead.
   @param b The progress bar to display
  */
  public void setProgressBar(JProgressBar b) {
    prog_bar = b;
  }

  /**
   * When true, a successful auto-commit load writes the dump files just before committing.
   */
  public void setDump(boolean f) { dumping = f; }

  /**
   Load all entries of a KFL file.
   @param auto_commit Should we commit at the end of the load?
  */
  public Violation[] loadFile(KFLFile kfl_f, boolean auto_commit)
    throws FileNotFoundException, KFLException, KifReaderException,
        NotInOMSException, InvalidTargetException, DirFormatException,
        MissingDirException, QueryFailed, ConnectionFailure, HardICViolation {
    return loadFile(kfl_f, auto_commit, null);
  }
  public Violation[] loadFile(KFLFile kfl_f, boolean auto_commit, PrintWriter pw)
    throws FileNotFoundException, KFLException, KifReaderException,
	NotInOMSException, InvalidTargetException, DirFormatException,
	MissingDirException, QueryFailed, ConnectionFailure, HardICViolation {
    // Resets translator state, the remembered primary sentence, the symbol tables, the line number
    // and the cancel flag, so one loader can be reused across files.
    initialize();
    kfile = kfl_f;
    init_prog_disp();
    // With auto_commit the OMS's own auto-commit is turned off, so the whole file is committed or
    // rolled back below as one unit.
    if(auto_commit) {
      oms.setAutoCommit(false);
    }
    // Must run before handle_kfl, because the declaration handlers look symbols up in the tables
    // filled here.
    log_new_syms(kfile);
    boolean finished = false;
    boolean returned = false;
    try {
      finished = handle_kfl();
      // Reached only if handle_kfl returns normally; otherwise the finally block rolls back and
      // the exception still propagates to the caller.
      returned = true;
    }
    finally {
       if(disp_prog && monitor != null) {
           monitor.close();
       }
       if(auto_commit && !returned) {
         debugMsg("Failed");
         if(pw != null) 
           pw.println("Failing...");
         oms.rollback();
       }
    }
    
    System.gc();
    
    // Without auto_commit nothing is committed or rolled back here, even on cancel, and an empty
    // violation array is returned.
    if(auto_commit) {
      if(finished) {
        if(prog_bar != null) {
            int max = prog_bar.getMaximum();
            prog_bar.setString(max+"/"+max);
        }
        if(dumping) dump();
        utils.call(new Structure("oms_all_tabled", new Object[0]));
        debugMsg("Committing");
        if(pw != null) 
          pw.println("Committing...");
        // commit now.  If failure, then rollback.
        try {
          // The violations that commit returns are passed to the caller; a HardICViolation from
          // commit rolls the transaction back before being rethrown.
          return oms.commit();
        }
        catch(HardICViolation hicv) {
          debugMsg("Failed");
          if(pw != null) 
            pw.println("Failing...");
          oms.rollback();
          throw hicv;
        }
      }
      else {
        debugMsg("Cancelled");
        if(pw != null) 
            pw.println("Cancelling...");
        oms.rollback();
        // A cancelled auto-commit load is reported as an exception only after the rollback.
        throw new KFLCancelException();
      }
    }
    return new Violation[0];
  } //loadFile

  /**
   * Writes three dumps whose file names come from properties, with defaults, through FileNamer;
   * any exception is printed rather than thrown, so the load still goes on to commit.
   */
  private void dump() {
      System.out.println("dumping...");
      OMSUtils utils = new OMSUtils(oms);
    try {
        String xsb = FileNamer.name(
        			KBProperties.get("omsgui.load.xsbDump", "dxsb.P"));
        String db  = FileNamer.name(
        			KBProperties.get("omsgui.load.dbDump", "ddb.P"));
        String log = FileNamer.name(
        			KBProperties.get("omsgui.load.logDump", "dlog.P"));
        System.out.println("Dumping to "+xsb);
        if(!utils.dumpXSB(new File(xsb))) 
            System.out.println("  Problem dumping XSB.");
        System.out.println("Dumping to "+db);
        utils.dumpDB(new File(db));
        System.out.println("Dumping to "+log);
        utils.dumpLog(new File(log));
        System.out.println("  done dumping");
    } catch (Exception eee) {
        eee.printStackTrace();
    }
  }
    
  private JProgressBar prog_bar;
  private ProgressMonitor monitor;
  private javax.swing.Timer timer;
  
  /**
   * The timer runs every second and reads load_cnt. For example, with 250 entries and 120 done,
   * the bar shows "120/250"; without a progress bar, a ProgressMonitor spanning 0 to 250 is shown
   * instead.
   */
  private void init_prog_disp() {
      if(!disp_prog) {
          return;
      }
      load_cnt = 0;
      final int max = kfile.numEntries();
      if(prog_bar != null) {
          prog_bar.setMaximum(max);
          monitor = null;
          timer = new Timer(1000, new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  prog_bar.setValue(load_cnt);
                  prog_bar.setString(""+load_cnt+"/"+max);
              }});
      } else {
          monitor = new ProgressMonitor(null,
              "Loading "+kfile.getFile().getName(), "",
              0, kfile.numEntries());
          timer = new Timer(1000, new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  monitor.setProgress(load_cnt);
              }});
      }
      timer.start();
  }
    
  /**
   Begin processing the KFL's in the file/stream
  */
  private boolean handle_kfl()
    throws DirFormatException, NotInOMSException,
        InvalidTargetException, MissingDirException,
        KFLArityException, QueryFailed
    {
    try {
        KFLIterator kiter = kfile.kfl();
        while(kiter.hasNext()) {
            // Pressing Cancel in the ProgressMonitor feeds the same flag that cancelLoad sets.
            if(monitor != null && monitor.isCanceled()) {
                cancelled = true;
            }
            if(cancelled) {
                break;
            }
            // The line number is read before nextKFL, so errors raised while processing the entry
            // report where it starts.
            the_lnr = kiter.lineNumber();
            the_kfl = kiter.nextKFL();
            kfl_aux();
          load_cnt++;
        }
        // Forces the display to full on a normal finish, because the timer can lag up to a second
        // behind load_cnt.
        if(disp_prog && !cancelled) {
            if(prog_bar != null) {
                prog_bar.setValue(prog_bar.getMaximum());
            } else if(monitor != null) {
                monitor.setProgress(monitor.getMaximum());
            }
        }
    } finally {
        // Stopped in finally so the timer never keeps firing after an exception.
        if(timer != null) {
            timer.stop();
        }
        if(monitor != null) {
            monitor.close();
        }
    }
    // True only when every entry was processed; loadFile treats false as a cancel.
    return !cancelled;
  }
  private void kfl_aux()
    throws DirFormatException, NotInOMSException,
        InvalidTargetException, MissingDirException,
        KFLArityException, QueryFailed
    {
    debugMsg("kfl: ", the_kfl);
    // Codes 0 to 3 are symbol declarations handled first; code 4 marks a formula entry. Every
    // entry, declaration or not, is still passed to the translator below.
    int id = KFLUtils.entryType(the_kfl);
    switch(id) {
    case 0: // new type
        handle_new_type(the_kfl.arg(0));
	break;
    case 1: // new predicate
        handle_new_pred(the_kfl.arg(0));
	break;
    case 2: // new function
        handle_new_fun(the_kfl.arg(0));
	break;
    case 3: // new constant
        handle_new_const(the_kfl.arg(0));
	break;
    }
    // A null or empty result means the entry adds no sentences, so no frame IDs are taken and no
    // defaults are added.
    Structure[] kfls = ktr.nextKFL(the_kfl, the_lnr);
    if(kfls == null || kfls.length == 0) {
      // Nothing to do.
      return;
    }

    Structure[] defaults = ktr.getDefaults();
    // One fresh frame ID per sentence and per default, matched by index.
    Structure[] fids = utils.getNextFIDs(kfls.length);
    Structure[] def_fids = utils.getNextFIDs(defaults.length);
    the_ctx = ktr.getCtx();
    if(the_ctx == null) {
      the_ctx = "baseCtx";
    }
    // Any default whose first argument is sentence i, or form(sentence i), gets fid i instead. For
    // example, p(form(s2), x) becomes p(fid2, x).
    for(int i = 0; i < kfls.length; i++) {
      rep_sent(kfls[i], fids[i], defaults);
    }
    // Links sentences of this entry that refer to the primary sentence of the last formula entry
    // to that sentence's frame ID.
    rep_sent(sent_pri, sent_fid, kfls);

    // First kfl contains the primary sentence
    int istart = 0;
    // For a formula entry the primary sentence is added first and remembered in sent_pri and
    // sent_fid for later entries. If the OMS returns a different frame ID, defaults that point at
    // the planned one are switched to it.
    if(id == 4) { // formula entry
      Object ret = adder.addToOMS(kfls[0], fids[0], the_ctx);
      if(ret == null)
        throw new KFLError("addToOMS failed.", kfls[0]);
      if(ret != fids[0]) {
        // Switch primary fid on our objects.
        rep_fid(fids[0], ret, defaults);
        fids[0] = (Structure) ret;  // If it got us this far!
      }
      sent_pri = kfls[0];
      sent_fid = fids[0];
      istart = 1;
    }
    // Remaining sentences; a differing returned ID updates only the defaults, not fids.
    for(int i = istart; i < kfls.length; i++) {
      Object ret = adder.addToOMS(kfls[i], fids[i], the_ctx);
      if(ret == null)
        throw new KFLError("addToOMS failed", kfls[i]);
      if(ret != fids[i]) {
        // Switch on our objects.
        rep_fid(fids[i], ret, defaults);
      }
    }
    // Add some default properties
    for(int i = 0; i < defaults.length; i++) {
      Object ret = adder.addToOMS(defaults[i], def_fids[i], the_ctx);
      if(ret == null)
        throw new KFLError("addToOMS failed", defaults[i]);
    }
    debugMsg(" ");
  }
  // ****
  // Support functions
  // ****
  // Replace a sentence.
  private void rep_sent(Structure sent, Object fid, Structure[] the_sens) {
    // Check in both regular asrt's and in forms.
    Object tok;
    // A match is by identity with the sentence or by a form(...) term whose first argument equals
    // it. Matching entries are replaced by new structures rather than changed in place.
    for(int i = 0; i < the_sens.length; i++) {
      tok = the_sens[i].arg(0);
      if(tok == sent ||
         (tok instanceof Structure &&
          ((Structure) tok).functor().equals("form") &&
          ((Structure) tok).arg(0).equals(sent)) ) {
        the_sens[i] = st_with_arg0(the_sens[i], fid);
      }
    }
  }
  // Replace a fid.
  private void rep_fid(Structure of, Object rf, Structure[] the_sens) {
    for(int i = 0; i < the_sens.length; i++) {
      // Matches by identity only, since a frame ID is compared as the same object that getNextFIDs
      // or an earlier add produced.
      if(the_sens[i].arg(0) == of) {
        the_sens[i] = st_with_arg0(the_sens[i], rf);
      }
    }
  }
  // Return a new structure with substituted 1st arg.
  private Structure st_with_arg0(Structure st, Object rep) {
    // The structure needs at least one argument; with arity zero, writing new_args[0] throws
    // ArrayIndexOutOfBoundsException.
    int arity = st.arity();
    Object[] new_args = new Object[arity];
    new_args[0] = rep;
    for(int i = 1; i < arity; i++) {
      new_args[i] = st.arg(i);
    }
    return new Structure(st.functor(), new_args);
  }
  // Index the new-symbol declarations of the file by name.
  private void log_new_syms(KFLFile kfile) {
    Enumeration els;
    // Each declaration is an Object[] with the name at index 0. Entries whose name is not a String
    // are skipped, and a later duplicate name overwrites an earlier one.
    els = kfile.getNewTypeInfo();
    while(els.hasMoreElements()) {
      Object[] a_el = (Object[]) els.nextElement();
      if(a_el[0] instanceof String) {
        nt_ht.put(a_el[0], a_el);
      }
  }
    els = kfile.getNewPredInfo();
    while(els.hasMoreElements()) {
      Object[] a_el = (Object[]) els.nextElement();
      if(a_el[0] instanceof String) {
        np_ht.put(a_el[0], a_el);
      }
    }
    els = kfile.getNewFunInfo();
      while(els.hasMoreElements()) {
	Object[] a_el = (Object[]) els.nextElement();
	if(a_el[0] instanceof String) {
	  nf_ht.put(a_el[0], a_el);
      }
    }
    els = kfile.getNewConstInfo();
      while(els.hasMoreElements()) {
	Object[] a_el = (Object[]) els.nextElement();
	if(a_el[0] instanceof String) {
	  nc_ht.put(a_el[0], a_el);
      }
    }
  }
  private void handle_new_type(Object obj)
    throws MissingDirException, QueryFailed
    {
    if(!(obj instanceof String)) {
      return;
    }
    String tn = (String) obj;
    Object[] a_el = (Object[]) nt_ht.get(obj);
    if(a_el == null) {
      return;
    }
    // A null instance list drops the declaration without declaring it, and an empty list is an
    // error. After a declaration the entry is removed, so a repeat of the name later in the file
    // does nothing.
    Object[] inst = (Object[]) a_el[1];
    if(inst == null) {
      nt_ht.remove(obj);
    }
    else if(inst.length == 0) {
      throw new MissingDirException(
        "Requires :Inst on new type"+tn, the_kfl, the_lnr);
    }
    else {
      adder.declareType(tn, inst);
      nt_ht.remove(obj);
    }
  }
  private void handle_new_pred(Object obj)
    throws MissingDirException, QueryFailed
    {
    Object[] a_el = (Object[]) np_ht.get(obj);
    if(a_el == null) {
      return;
    }
    String p_name = (String) a_el[0];
    Object[] argTypes = (Object[]) a_el[1];
    Object[] inst = (Object[]) a_el[2];
    // A new predicate needs both a non-empty signature and a non-empty instance list.
    if(argTypes.length == 0) {
      throw new MissingDirException(
        ":Sig required on new pred "+p_name, the_kfl, the_lnr);
    }
    else if(inst.length == 0) {
      throw new MissingDirException(
        ":Inst required on the pred "+p_name, the_kfl, the_lnr);
    }
    else {
      adder.declarePredicate(p_name, argTypes, inst);
      np_ht.remove(obj);
    }
  }
  private void handle_new_fun(Object obj)
    throws MissingDirException, QueryFailed
    {
    Object[] a_el = (Object[]) nf_ht.get(obj);
    if(a_el == null) {
      return;
    }
    String f_name = (String) a_el[0];
    Object[] sig = (Object[]) a_el[1];
    Object[] inst = (Object[]) a_el[2];
    
    if(sig.length == 0) {
      throw new MissingDirException(
        ":Sig required on new function: "+f_name, the_kfl, the_lnr);
    }
    // Last element of the signature is the result type.
    Object[] argTypes = new Object[sig.length-1];
    System.arraycopy(sig, 0, argTypes, 0, argTypes.length);
    Object resultType = sig[sig.length-1];
    if(inst.length == 0) {
      throw new MissingDirException(
        ":Inst required on new function: "+f_name, the_kfl, the_lnr);
    }
    else {
      adder.declareFunction(f_name, argTypes, resultType, inst);
    }
  }
  private void handle_new_const(Object obj)
    throws MissingDirException, QueryFailed
    {
    Object[] a_el = (Object[]) nc_ht.get(obj);
    if(a_el == null) {
      return;
    }
    String f_name = (String) a_el[0];
    adder.declareConstant(f_name);
  }
  private void initialize() {
    ktr.initialize();
    sent_pri = null;
    sent_fid = null;
    nt_ht.clear();
    np_ht.clear();
    nf_ht.clear();
    the_lnr = -1;
    cancelled = false;
  }

  /**
   * Prints only while the static debug flag is on.
   */
  private void debugMsg(String prep, Object msg) {
    if(!debug) {
      return;
    }
    if(prep != null)
        System.out.print(prep);
    System.out.println(msg.toString());
  }
  private void debugMsg(Object msg) {
    debugMsg(null, msg);
  }
  /**
   * Also updates this loader's adder; adders of other loaders keep their setting even though the
   * flag is shared.
   */
  public void setDebug(boolean flag) {
    debug = flag;
    if(adder != null)
        adder.setDebug(flag);
  }

  //*****
  // Attributes
  //*****
  private final OMSAPI oms;
  private final OMSAdder adder;
  private final KFLTrans ktr;
  private final OMSUtils utils;

  // Misc. Trans variables
  private Object the_ctx;
  /**
   * Public, and also set through setDump.
   */
  public boolean dumping;

  /**
   * Written by the loading loop and read by the timer's listener.
   */
  private int load_cnt;
  
  private KFLFile kfile;

  // Processing one/a few KFLs
  private Structure the_kfl;
  /**
   * Kept across entries so later entries can refer to the last formula's primary sentence; cleared
   * by initialize.
   */
  private Structure sent_pri;   //The sentence We're processing.
  private Structure sent_fid;   //frame ID of the sentence.

  // Progress display
  private boolean disp_prog = false;

  // KFL file management
  private final Hashtable nt_ht = new Hashtable();
  /**
   * Keyed by symbol name. Entries are removed once declared, except for the function and constant
   * tables.
   */
  private final Hashtable np_ht = new Hashtable();
  private final Hashtable nf_ht = new Hashtable();
  private final Hashtable nc_ht = new Hashtable();  
  /**
   * -1 until the first entry is read.
   */
  private int the_lnr = -1;

  private boolean cancelled = false;  
  
}  // KFLLoader
