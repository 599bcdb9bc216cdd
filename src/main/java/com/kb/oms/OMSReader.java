package com.kb.oms;

import com.kb.logic.CNF;
import com.kb.logic.Num;
import com.kb.logic.Rule;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.RuleList;
import com.kb.logic.util.TermList;
import com.kb.logic.util.VarList;
import com.kb.trans.RuleIDLit;
import com.kb.trans.TransRule;
import com.kb.trans.oms.ConvertXSB;
import com.kb.trans.oms.IRGTrans;
import com.kb.trans.oms.RIDFTerm;
import com.kb.xsb.Structure;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Parses expressions and transforms them with the IRG translation.
 * Supports assertions, queries and constraints.
 * Results of transformation can be accessed with the get() methods
 * of this class.
 */
public class OMSReader implements Serializable {

    /**
     * The OMSAPI was given to us by the constructor, the IRG
     * does the transformation, and the utils object provides
     * some useful functions for accessing the KnowledgeBase.
     */
    private final OMSAPI         oms;
    private final IRGTrans       irg;
    private final OMSUtils      utils;    
    /**
     * Set by the public setInput() methods.
     */
    private String         the_estr;
    /**
     * At most one of the_estr and the_st is non-null after any setInput call.
     */
    private Structure            the_st;
    private Structure           the_fid;
    private Term               the_ctx;
    /**
     * Set only when the IRG transform fails; cleared at the start of each read.
     */
    private java.lang.Throwable   the_thrown;
    /**
     * Results of the last read, filled by the add methods
     * and cleared by initialize().
     */
    private final RuleList the_irs = new RuleList(50);
    private final ArrayList    the_irtypes = new ArrayList(50);
    private final TermList      the_rids = new TermList(50);
    private final RuleList      the_cfgs = new RuleList(50);
    private final RuleList     the_mcode = new RuleList(50);
    private final VarList      the_vvec = new VarList(50);
    private final ConvertXSB    cxsb = new ConvertXSB();

    /**
     * Non-null only after a successful query read.
     */
    private Variable[]   the_qvars;
    
    /*---------------------------  CONSTRUCTOR(s) --------------------------*/

    /**
     * The OMSAPI instance given is used by the IRG and the utils.
     */
    public OMSReader(OMSAPI oms) {
	this.oms  = oms;
	this.irg  = new IRGTrans(oms);
	this.utils = new OMSUtils(oms);
    }

    /*---------------------------  PUBLIC METHODS  --------------------------*/

    // The readAs<Foo>() methods are front-ends to the IRG transform.

    /**
     * Reads the input as a query.  If the query results in more
     * than one implementation form, an error is thrown.
     */
    public boolean readAsQuery() {
	// Zero IRs, as well as more than one, throws an Error rather than returning false.
	if (!read_as(-12,0)) {
	    return false;
	} else if (the_irs.size() != 1) {
	    throw new java.lang.Error(
              "read query as having > 1 implementation form:\n" +
	      ((the_st != null) ? the_st.toString() : the_estr.toString()) +
                             "\nIRs: " + the_irs);
	}
	return true;
    }

    public boolean readAsAssertion() {
	return read_as(-10,0);
    }

    public boolean readAsAssertionNoIC() {
	// Same as readAsAssertion but with flags 1.
	return read_as(-10,1);
    }
	
    public boolean readAsConstraint() {
	return read_as(-11,0);
    }

    // type: -10 assertion, -11 constraint, -12 query
    protected boolean read_as(int type, int flags)
    {
	// Results of the previous read are cleared even if this read fails.
	initialize();
	if ((the_estr == null) && (the_st == null)) {
	    // No input is a success with all results empty.
	    return true;
	}

	// Canonicalize the_st, FID, etc
	//
	Structure st;
	if (the_estr == null) { // set by setInput() calls
	    st = the_st;
	} else {
	    Object obj = utils.parse(the_estr);
	    // Input that parses to anything other than a Structure fails.
	    if ((obj == null) || !(obj instanceof Structure)) {
		return false;
	    }
	    st = (Structure)obj;
	}
	if (the_fid == null) {
	    // The new FID is kept in the_fid, so repeating a read without a new setInput reuses it.
	    the_fid = utils.getNextFID();
	}
	Term ftm = cxsb.toTerm(the_fid);
	Object[] nodes = utils.canonicalize(st, the_fid);
        if ((nodes == null) || (nodes[0] == null)) {
	  throw new java.lang.Error(
           "Failed to canonicalize." + st);
	}
	CNF[]  cs   = (CNF[])nodes[0];  
	Rule[] mcs  = (Rule[])nodes[1];

	if (cs == null) {
	    return false;
	}
	for (int i=0; i < cs.length; i++) {
	    // Cleared for each clause so every CNF's variables are standardized independently.
	    the_vvec.clear();
	    cs[i].standardizeVars(the_vvec);     
	}
	utils.resolveFunctors(cs, true, false);
	irg.setInput(cs,the_ctx,ftm);
	if (!irg.transAs(type,flags)) {
	    the_thrown = irg.getThrown();
	    System.out.println("OMSReader noted the thrown: ");
	    the_thrown.printStackTrace();
	    return false;
	} else {
	    add_irs(irg.getIRs(),      // These get appended to the_irs
		    irg.getRIDs(),
		    irg.getIRTypes());
	    // Configs are collected only for assertions and constraints, query variables only for
	    // queries; m-code for every type.
	    if (type == -10
	     || type == -11) {
		add_confs(irg.getConfigs());
	    }
	    if (type == -12) { 
		the_qvars = irg.getQVars();
	    }  
	    add_mcode(mcs);
	    return true;
	}
    }

    private void add_mcode(Rule[] modules) {	
	if (modules == null) {
	    return;
	}
	for (int i =0; i < modules.length; i++) {
	    the_mcode.addRule(modules[i]);
	}
    }
    private void add_confs(Rule[] cfgs) {
	if (cfgs == null) {
	    return;
	}
	for (int i=0; i < cfgs.length; i++) {
	    the_cfgs.addRule(cfgs[i]);
	}
    }

    // Note:  parallel arrays irs, rids and irtyps
    private void add_irs(TransRule[] irs, RIDFTerm[] rids, String[] irtyps) {
	// irs, rids and irtyps are parallel; index i in each describes the same IR.
	if (irs == null || rids == null) {
	    return;
	}
	for (int i=0; i < irs.length; i++) {
	    // Facts and directives carry no RIDSG; every other IR is tagged with the RID number.
	    if (irs[i].isFact() || irs[i].isDirective()) {
		// Fact IRs will go unmarked
		irs[i].removeRIDSG();
	    } else {
		// Mark the rule with the RIDSG if it's neither
		// a fact nor a directive
		irs[i].setRIDSG(make_ridlit(rids[i]));
	    }
	    the_irs.addRule(irs[i]);
	    the_irtypes.add(irtyps[i]);
	    the_rids.addTerm(rids[i]);
	}
    }

    private RuleIDLit make_ridlit(RIDFTerm rid) {
	// The second argument of the RID term must be a Num.
	return new RuleIDLit((Num)rid.argAt(1));
    }

    /*---------------------------  PROTECTED METHODS & UTIL.  --------------------------*/
 
    protected void initialize() {
	// the_ctx and the_fid are left as they are; only results are reset.
	the_thrown = null;
	the_irs.clear();
	the_irtypes.clear();
	the_rids.clear();
	the_cfgs.clear();
	the_mcode.clear();
	the_qvars = null;
    }

    /*---------------------------  ACCESSORS & MUTATORS  --------------------*/

    public void setInput(String str) { 
	the_estr = str; 
	the_st = null; 
	// Each setInput variant drops any earlier FID, so the next read draws a fresh one unless one
	// is given.
	the_fid = null; 
    }
    public void setInput(Structure st) { 
	the_st = st; 
	the_estr = null; 
	the_fid = null; 
    }
    public void setInput(Structure st, Structure fid) { 
	the_st = st; 
	the_fid = fid; 
	the_estr = null; 
    }
    /**
     * The context survives setInput and initialize and applies to every later read.
     */
    public void setContext(Term ctx) {
	the_ctx = ctx;
    }
    public java.lang.Throwable getThrown() { return the_thrown; }

    public Rule[]     getIRs()      { return the_irs.toRuleArray(); }
    public String[]   getIRTypes()  { 
	String[] types = new String[the_irtypes.size()];
	the_irtypes.toArray(types);
	return types;
    }
    public Term[]     getRIDs()     { return the_rids.toTermArray(); }
    public Rule[]     getMCode()    { return the_mcode.toRuleArray(); }
    public Rule[]     getConfigs()  { return the_cfgs.toRuleArray(); }

    public Variable[]    getQVars()   { return the_qvars;   }

} // end class OMSReader
