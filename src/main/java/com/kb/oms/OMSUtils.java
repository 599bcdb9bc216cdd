package com.kb.oms;

import com.kb.client_server.Answers;
import com.kb.client_server.QueryFailed;
import com.kb.logic.ArrayTerm;
import com.kb.logic.CNF;
import com.kb.logic.Conj;
import com.kb.logic.ConstSymbol;
import com.kb.logic.Disj;
import com.kb.logic.Formula;
import com.kb.logic.FunctSignature;
import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Functor;
import com.kb.logic.Literal;
import com.kb.logic.Num;
import com.kb.logic.PredSignature;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Signature;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Type;
import com.kb.logic.TypedFunction;
import com.kb.logic.TypedFunctor;
import com.kb.logic.TypedPredicate;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.Mode;
import com.kb.trans.BuiltIn;
import com.kb.trans.TransPred;
import com.kb.trans.TransType;
import com.kb.trans.oms.ConvertXSB;
import com.kb.trans.oms.RIDFTerm;
import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

/** 
 * Miscellaneous utility methods for interacting with the OMS.
 */
public class OMSUtils implements Serializable
{

    /** 
     * Sentinel list returned when a query yields no list.
     */
    public static final List EMPTY_LIST = new List("nothing", null);

    // handy variables
    private final static Variable anon1 = new Variable();
    /**
     * anon1, anon2 and anon3 are distinct variables, so in isa/5 the three trailing arguments are
     * not forced to be equal.
     */
    private final static Variable anon2 = new Variable();
    private final static Variable anon3 = new Variable();
    private final static Variable[] novars = new Variable[0];
    private final static Variable X = new Variable("X");
    private final static Variable Y = new Variable("Y");
    private final static Variable[] fv_X = new Variable[] { X };
    private final static Variable[] fv_XY = new Variable[] { X, Y };

    // misc structures
    private final static Structure debug_st = new Structure("reconsult", "debugger");
    private final static Structure leash_st = new Structure("leash", "[]");
    private final static Structure trace_st = new Structure("trace", new Object[0]);
    private final static Structure notrace_st = new Structure("notrace", new Object[0]);

    // for collecting variables
    private final ArrayList vvec = new ArrayList();

    // the OMS being queried
    private final OMSAPI oms;

    // helper for low-level interface methods
    private final ConvertXSB cxsb;

    /**
     * Top types.
     */
    private static final Hashtable ht_t1 = new Hashtable(50);

    // add all the top types
    static {
        // Keys equal values; the table is used only as a set of names.
        ht_t1.put("top", "top");
        ht_t1.put("type", "type");
        ht_t1.put("predicate", "predicate");
        ht_t1.put("funSym", "funSym");
        ht_t1.put("nonTemporalPred", "nonTemporalPred");
        ht_t1.put("nonContextPred", "nonContextPred");
        ht_t1.put("temporalModelPred", "temporalModelPred");
        ht_t1.put("contextModelPred", "contextModelPred");
        ht_t1.put("builtInPred", "builtInPred");
        ht_t1.put("systemDefinedPred", "systemDefinedPred");
        ht_t1.put("evaluatablePred", "evaluatablePred");
        ht_t1.put("extensionalPred", "extensionalPred");
        ht_t1.put("intensionalPred", "intensionalPred");
    }
    /** 
     * Creates a <code>OMSUtils</code> class using the given
     * <code>OMSAPI</code>.
     *
     * @param oms an <code>OMSAPI</code> value
     */
    public OMSUtils(OMSAPI oms) {
        this(oms, null);
    }

    /** 
     * Creates a <code>OMSUtils</code> class using the given
     * <code>OMSAPI</code> and <code>ConvertXSB</code>.
     *
     * @param oms an <code>OMSAPI</code> value
     */
    public OMSUtils(OMSAPI oms, ConvertXSB cxsb) {
        this.oms = oms;
        // A null cxsb gets a fresh ConvertXSB, so a converter is never shared unless the caller
        // passes one in.
        if (cxsb == null) {
            this.cxsb = new ConvertXSB();
        } else
            this.cxsb = cxsb;
    }

    /** 
     * Returns true if the given Structure is a fact, which is the case
     * if its functor is not ":-".
     * @see Formula#isFact
     *
     * @param s a <code>Structure</code> value
     * @return a <code>boolean</code> value
     */
    public static final boolean isFact(Structure s) {
        return !(s.functor().equals(":-"));
    }

    /** 
     * Returns true if the given Structure is a fact, and does not contain
     *  any variables.
     *
     * @param s a <code>Structure</code> value
     * @return a <code>boolean</code> value
     */
    public static final boolean isGroundFact(Structure s) {
        if (!isFact(s)) {
            return false;
        } else
            return has_no_var_st(s);
    }

    // see if any args contain variables		
    private static final boolean has_no_var_st(Structure s) {
        // Only ivar and svar structures count as variables here. Arguments that are Variable
        // objects are not checked and do not make the result false.
        Object f = s.functor();
        if (f.equals("ivar") || f.equals("svar")) {
            return false;
        }

        Object o;
        for (int i = 0; i < s.arity(); i++) {
            o = s.arg(i);
            if ((o instanceof Structure)) {
                if (!has_no_var_st((Structure) o)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** 
     * Returns true if the given Object is a RID.
     *
     * @param o an <code>Object</code> value
     * @return a <code>boolean</code> value
     */
    public static final boolean isRID(Object o) {
        if (!(o instanceof Structure)) {
            return false;
        } else {
            Structure rid_st = (Structure) o;
            // Exactly one argument is allowed, and it must be an Integer; rid(1, 2) or rid(x) are
            // not RIDs.
            return rid_st.functor().equals("rid") && rid_st.arity() == 1 && rid_st.arg(0) instanceof Integer;
        }
    }

    /** 
     * Returns true if the given Object is a FID.
     *
     * @param o an <code>Object</code> value
     * @return a <code>boolean</code> value
     */
    public static final boolean isFID(Object o) {
        if (!(o instanceof Structure)) {
            return false;
        } else {
            Structure rid_st = (Structure) o;
            return rid_st.functor().equals("fid") && rid_st.arity() == 1 && rid_st.arg(0) instanceof Integer;
        }
    }

    /** 
     * Turns tracing on.
     */
    public final void trace() {
        try {
            // Order matters: the debugger is loaded and leashing set before tracing is switched
            // on. A failure at any step is printed and the remaining steps are skipped.
            call(debug_st);
            call(leash_st);
            call(trace_st);
        } catch (QueryFailed e) {
            e.printStackTrace();
        }
    }

    /** 
     * Turns tracing off.
     */
    public final void notrace() {
        try {
            call(notrace_st);
        } catch (QueryFailed e) {
            e.printStackTrace();
        }
    }

    /** 
     * Dumps the dynamic clauses into the given File.
     *
     * @param f a File
     * @return false if the dump fails
     * @throws QueryFailed
     * @throws IOException
     */
    public final boolean dumpXSB(File f) throws QueryFailed, IOException {
        // The canonical path is sent to the KB as a plain string. getCanonicalPath can throw
        // IOException before any query runs.
        String dump_path = f.getCanonicalPath();
        return isTrue(new Structure("kb_dump_dyn", dump_path));
    }

    /** 
     * Writes the contents of the database to the given file.
     *
     * @param f a File
     * @throws QueryFailed
     * @throws IOException
     */
    public final void dumpDB(File f) throws QueryFailed, IOException {
        String dump_path = f.getCanonicalPath();
        call(new Structure("dumpdb", dump_path));
    }

    /** 
     * Writes the contents of the log to the given File.
     *
     * @param f a File
     * @throws QueryFailed
     * @throws IOException
     */
    public final void dumpLog(File f) throws QueryFailed, IOException {
        String dump_path = f.getCanonicalPath();
        call(new Structure("printLogToFile", dump_path));
    }

    /** 
     * Collect the variables found in the given Structure.
     *
     * @param s a Structure
     * @return the variables found in s.
     */
    public final Variable[] collectVars(Structure s) {
        // vvec is an instance field shared by all calls, so collectVars must not run concurrently
        // or re-entrantly on one OMSUtils.
        vvec.clear();
        collect_vars(s);

        Variable[] vars = new Variable[vvec.size()];
        vvec.toArray(vars);
        return vars;
    }

    /**
     * Collects depth-first, functor before arguments. A variable that occurs twice is added twice.
     */
    private void collect_vars(Structure s) {
        Object o;

        o = s.functor();
        if ((o instanceof Variable)) {
            vvec.add(o);
        } else if ((o instanceof Structure)) {
            collect_vars((Structure) o);
        }

        int arity = s.arity();
        for (int i = 0; i < arity; i++) {
            o = s.arg(i);
            if ((o instanceof Variable)) {
                vvec.add(o);
            } else if ((o instanceof Structure)) {
                collect_vars((Structure) o);
            }
        }
    }

    /** 
     * Get the first answer to a query and return it as an Object.
     *
     * @param query a <code>Structure</code> value
     * @param vars a <code>Variable[]</code> value
     * @return an <code>Object</code> value
     * @exception QueryFailed if an error occurs
     */
    public final Object getFirst(Structure query, Variable[] vars) throws QueryFailed {
        // Only one answer is requested, and only the binding of the first variable is returned. No
        // answer gives null.
        Answers answers = getAnswers(query, vars, 1);
        if (answers.numAnswers() < 1) {
            return null;
        } else
            return answers.answer(0, 0);
    }

    /** 
     * Get all the answers to a query and return them as an Answers.
     *
     * @param query a Structure.
     * @param vars an array of Variables.
     * @return an Answers object.
     * @exception QueryFailed if the query fails.
     */
    public final Answers getAnswers(Structure query, Variable[] vars) throws QueryFailed {
        // -1 as max asks for all answers.
        return getAnswers(query, vars, -1);
    }

    /** 
     * Get <code>max</code> answers to a query.
     *
     * @param query a Structure.
     * @param vars an array of Variables.
     * @param max a int.
     * @return an Answers value.
     * @exception QueryFailed if the query fails.
     */
    public final Answers getAnswers(Structure query, Variable[] vars, int max) throws QueryFailed {
        // Every query is wrapped in _$kbquote before it reaches the low-level interface.
        Structure new_query = new Structure("_$kbquote", query);
        return oms.getLowLevelInterface().query(new_query, vars, max);
    }

    /** 
     * Runs a query that is expected to return a single List object.
     * Returns <code>EMPTY_LIST</code> if the query returns nothing or
     * a String.
     *
     * @param query a <code>Structure</code> value
     * @param vars a <code>Variable[]</code> value
     * @return a <code>List</code> value
     * @exception QueryFailed if the query fails.
     */
    public final List getList(Structure query, Variable[] vars) throws QueryFailed {
        Object obj = getFirst(query, vars);
        // A String answer is treated like no answer. Any other non-List answer fails with a
        // ClassCastException.
        if (obj == null || (obj instanceof String)) {
            return EMPTY_LIST;
        } else
            return (List) obj;
    }

    /** 
     * Calls the given query with no resulting arguments.
     *
     * @param query a <code>Structure</code> value
     * @exception QueryFailed if the query fails.
     */
    public final void call(Structure query) throws QueryFailed {
        Structure new_query = new Structure("_$kbquote", query);
        oms.getLowLevelInterface().query(new_query, novars, 0);
    }

    /** 
     * Asserts the given Structure into the KB.
     * @see #add
     *
     * @param s a <code>Structure</code> value
     * @exception QueryFailed if the query fails.
     */
    public final void assert_(Structure s) throws QueryFailed {
        Structure new_query = new Structure("_$kbquote", new Structure("kbassert_na", s));
        oms.getLowLevelInterface().query(new_query, novars, 0);
    }

    /** 
     * Retracts the given Structure from the KB.
     * @see #delete
     *
     * @param s a <code>Structure</code> value
     * @exception QueryFailed if an error occurs
     */
    public final void retract(Structure s) throws QueryFailed {
        Structure new_query = new Structure("_$kbquote", new Structure("kbretract_na", s));
        // retract passes -1 as max, where assert_ and call pass 0.
        oms.getLowLevelInterface().query(new_query, novars, -1);
    }

    /** 
     * Inserts the given Structure into the KB.
     * @see #assert_
     *
     * @param s a <code>Structure</code> value
     * @exception QueryFailed if an error occurs
     */
    public final void add(Structure s) throws QueryFailed {
        Structure new_query = new Structure("_$kbquote", s);
        oms.getLowLevelInterface().insert(new_query);
    }

    /** 
     * Deletes the given Structure from the KB.
     * @see #retract
     *
     * @param s a <code>Structure</code> value
     * @exception QueryFailed if an error occurs.
     */
    public final void delete(Structure s) throws QueryFailed {
        Structure new_query = new Structure("_$kbquote", s);
        oms.getLowLevelInterface().delete(new_query);
    }

    /** 
     * Given a "rid/1" Structure, returns the corresponding IR.
     *
     * @param rid a <code>Structure</code> value, of the form "rid/1"
     * @return a <code>Structure</code> value, or null
     * @exception QueryFailed if the query fails.
     */
    public final Structure getIR(Structure rid) throws QueryFailed {
        if (!isRID(rid)) {
            throw new Error("Expected a rid/1 structure: " + rid);
        } else {
            return getIR((Integer) rid.arg(0));
        }
    }

    /** 
     * Given an rid (an Integer for an rid), returns the IR as a Structure.
     *
     * @param rid an <code>Integer</code>
     * @return a <code>Structure</code> value
     * @exception QueryFailed if an error occurs.
     */
    public final Structure getIR(Integer rid) throws QueryFailed {
        // Returns null when ridFor has no answer; a non-Structure answer throws
        // ClassCastException.
        return (Structure) getFirst(new Structure("ridFor", rid, X), fv_X);
    }

    /** 
     * Given an Integer for an fid returns a Structure representing an
     * IR.
     * <br>
     * A convenience method for:
     * <pre>
     * (Structure) getFirst(new Structure("fidFor", fid, X), fv_X)
     * </pre>
     *
     * @param fid an <code>Integer</code> for an fid.
     * @return a Structure representing an IR.
     * @exception QueryFailed if the query fails.
     */
    public final Structure getForm(Integer fid) throws QueryFailed {
        return (Structure) getFirst(new Structure("fidFor", fid, X), fv_X);
    }

    /** 
     * Inverse of getForm.  Given a canonical IR representation for an
     * fid, returns the corresponding fid.
     * <br>
     * A convenience method for:
     * <pre>
     * (Integer) getFirst(new Structure("fidFor", X, rid), fv_X)
     * </pre>
     *
     * @param rid a <code>Structure</code>, to be interpreted as a canonoical
     * IR representation of an fid.
     * @return an <code>Integer</code> for the fid
     * @exception QueryFailed if an error occurs.
     */
    public final Integer getFID(Structure rid) throws QueryFailed {
        return (Integer) getFirst(new Structure("fidFor", X, rid), fv_X);
    }

    /** 
     * Given an fid as a Structure, returns the corresponding RIDs.
     *
     * @param fid a <code>Structure</code> of the form "fid/1", where
     * the arg is an <code>Integer</code>. 
     * @return an <code>Integer[]</code> of RIDs.
     * @exception QueryFailed if an error occurs.
     */
    public final Integer[] getRIDs(Structure fid) throws QueryFailed {
        if (!isFID(fid)) {
            throw new Error("Expected a fid/1 structure: " + fid);
        } else {
            Integer fidInt = (Integer) fid.arg(0);
            // implRule answers give the rids in column 1; the third argument is ignored here.
            Answers answers = getAnswers(new Structure("implRule", fidInt, X, anon1), fv_X);
            Integer[] rids = new Integer[answers.numAnswers()];
            for (int i = 0; i < rids.length; i++) {
                rids[i] = (Integer) answers.answer(i, 0);
            }
            return rids;
        }
    }

    /** 
     * Determines the clause sort of each RID associated with the
     * given FID.
     *
     * @param fid a <code>Structure</code>
     * @return an array of Object Arrays for each RID and type: 
     * {{rid1, type1},...{ridN, typeN}}
     * @exception QueryFailed 
     */
    public final Object[][] getRIDsTypes(Structure fid) throws QueryFailed {
        if (!isFID(fid)) {
            throw new Error("Expected a fid/1 structure: " + fid);
        } else {
            Integer fidInt = (Integer) fid.arg(0);
            // Each row pairs a rid (X) with its clause sort (Y), in answer order.
            Answers answers = getAnswers(new Structure("implRule", fidInt, X, Y), fv_XY);
            Object[][] ridTypes = new Object[answers.numAnswers()][2];
            for (int i = 0; i < ridTypes.length; i++) {
                ridTypes[i][0] = answers.answer(i, 0);
                ridTypes[i][1] = answers.answer(i, 1);
            }
            return ridTypes;
        }
    }

    /** 
     * Returns the mcode associated with the given fid, rid, or
     * predicate, as an array of Structures.
     * Returns an empty array if the answer is "[]".
     *
     * @param oms_id a <code>Structure</code>
     * @return a <code>Structure[]</code>, or null.
     * @exception QueryFailed if an error occurs.
     */
    public final Structure[] getMCode(Structure oms_id) throws QueryFailed {
        Object res = getFirst(new Structure("oms_get_mcode", oms_id, X), fv_X);

        // "[]" gives an empty array. No answer, or any answer that is not a List, gives null.
        if ("[]".equals(res)) {
            return new Structure[0];
        } else if ((res instanceof List)) {
            Object[] objs = ((List) res).toArray();
            Structure[] mcode = new Structure[objs.length];
            System.arraycopy(objs, 0, mcode, 0, objs.length);
            return mcode;
        } else
            return null;
    }

    /** 
     * Returns the fids for clauses that use a predicate.
     *
     * @param pred a <code>String</code>, the name of a predicate or function. 
     * @return an <code>Integer[]</code> of the corresponding fids.
     * @exception QueryFailed if an error occurs.
     */
    public final Integer[] getUses(String pred) throws QueryFailed {
        Answers answers;
        answers = getAnswers(new Structure("oms_fid_use", pred, new Structure("fid", X)), fv_X);
        Integer[] fids = new Integer[answers.numAnswers()];
        for (int i = 0; i < fids.length; i++) {
            fids[i] = (Integer) answers.answer(i, 0);
        }
        return fids;
    }

    /** 
     * Returns the KBL ids that use a predicate.
     *
     * @param pred a <code>String</code>, the name of a predicate or function. 
     * @return a <code>String[]</code> of KBL id.s
     * @exception QueryFailed if an error occurs.
     */
    public final String[] getKBL(String pred) throws QueryFailed {
        Answers answers;
        answers = getAnswers(new Structure("oms_kbl_use", pred, X), fv_X);
        String[] klbiuds = new String[answers.numAnswers()];
        for (int i = 0; i < klbiuds.length; i++) {
            klbiuds[i] = (String) answers.answer(i, 0);
        }
        return klbiuds;
    }

    /** 
     * @param pred an <code>Object</code> naming a predicate or function.
     * @return a <code>Structure[]</code> of the answers to
     * oms_non_def_irs/2 for the predicate or function.
     * @exception QueryFailed if an error occurs.
     */
    public final Structure[] getNonDefIRs(Object pred) throws QueryFailed {
        Answers answers;
        answers = getAnswers(new Structure("oms_non_def_irs", pred, X), fv_X);
        Structure[] irs = new Structure[answers.numAnswers()];
        for (int i = 0; i < irs.length; i++) {
            irs[i] = (Structure) answers.answer(i, 0);
        }
        return irs;
    }

    /** 
     * Returns the context of the given object.
     *
     * @param ctx an <code>Object</code>, or null.
     * @return an <code>Object</code>, or null on failure.
     * @exception QueryFailed 
     */
    public final Object getCtx(Object ctx) throws QueryFailed {
        return getFirst(new Structure("inCtx", ctx, X, anon1), fv_X);
    }

    /**
     * Return a TypedPredicate with k arguments (kb arity), given its
     * name.  Throws an Error if a predicate does not have a KBARG
     * declaration for arities 1 through k.
     * @param name a <code>String</code>
     * @return a <code>TypedPredicate</code>
     */
    public final TypedPredicate getPredicate(String name) {
        // Index 1 is the kb arity. Only an idb kbprop is accepted, so a name declared only as edb
        // throws MissingKBProp.
        int arity = getKBPropArities(name, "idb")[1];

        // get the sig, possibly including the context arg
        Signature sig = build_kbarg_sig(name, 1, arity, true);
        if (sig == null)
            throw new Error("unable to build sig from kbarg/3 for " + name);

        TypedPredicate p = new TypedPredicate(name, (PredSignature) sig);

        // get the mode
        Mode mode = getMode(name);
        // A predicate with no argMode facts keeps whatever mode TypedPredicate starts with.
        if (mode != null)
            p.setMode(mode);

        return p;
    }

    /**
     * Return a TypedFunction with k args (kb arity), given its
     * name.  Throws an Error if a function does not have a KBARG
     * declaration for arities 1 through k.
     * @param name a <code>String</code>
     * @return a <code>TypedFunction</code>
     */
    public final TypedFunction getFunction(String name) {
        // Only a fun kbprop is accepted here.
        int arity = getKBPropArities(name, "fun")[1];

        // get the sig, possibly including the context arg
        Signature sig = build_kbarg_sig(name, 1, arity, false);
        if (sig == null)
            throw new Error("unable to build sig from kbarg/3 for " + name);

        return new TypedFunction(name, (FunctSignature) sig);
    }

    /**
     * Cleans up <code> formulas </code> by resolving the functors
     * with type information from the OMS.  The given objects may be
     * modified as a result.
     * @param formulas a <code>Formula[]</code>
     * @param check_facts a <code>boolean</code>
     * @param resolve_funcs a <code>boolean</code>
     */
    public final void resolveFunctors(Formula[] formulas, boolean check_facts, boolean resolve_funcs) {
        // A lone fact is left untouched unless check_facts is set, which saves the OMS lookups for
        // it.
        if (!check_facts && formulas.length == 1 && formulas[0].isFact())
            return;

        // old_fs and new_fs are parallel: new_fs[i] replaces old_fs[i], and null means keep the
        // old functor.
        Functor[] old_fs = MiscLogic.collectFunctors(formulas);
        Functor[] new_fs = new Functor[old_fs.length];
        for (int i = 0; i < old_fs.length; i++) {
            // a missing kbprop simply causes the old functor to be left in place

            try {
                // skip built-ins, connectives, rule functors, and
                // functions unless they are to be resolved
                if ((resolve_funcs || !(old_fs[i] instanceof Function))
                    && !(old_fs[i] instanceof BuiltIn)
                    && old_fs[i] != Disj.OR_CON
                    && old_fs[i] != Conj.AND_CON
                    && old_fs[i] != Rule.RULE_FUNCT) {
                    if (old_fs[i] instanceof Predicate) {
                        new_fs[i] = (Functor) getPredicate(old_fs[i].name());
                    } else if (old_fs[i] instanceof Function) {
                        new_fs[i] = (Functor) getFunction(old_fs[i].name());
                    } else {
                        // keep old ones
                        new_fs[i] = null;
                    }
                } else {
                    // keep old ones
                    new_fs[i] = null;
                }
            } catch (MissingKBProp e) {
                // Only a missing kbprop is swallowed here. Other Errors from getPredicate or
                // getFunction, such as a missing kbarg signature, still propagate.
                new_fs[i] = null;
            }
        }

        // now replace all new functors
        for (int j = 0; j < formulas.length; j++) {
            // Every resolved functor is replaced in every formula, so the formulas are changed in
            // place.
            for (int i = 0; i < new_fs.length; i++) {
                if (new_fs[i] != null) {
                    formulas[j].replaceFunctors(old_fs[i], new_fs[i]);
                }
            }
        }
    }

    /**
     * Replaces "listof" constant args with an empty ArrayTerm where the
     * functor's signature declares a list type for that position.
     */
    public static final void resolveEmptyList(Struct s) {
        int s_len = s.length();
        // Argument indices are 1-based here, and the same index is passed to argType and
        // replaceArgAt.
        for (int i = 1; i <= s_len; i++) {
            Term t = s.argAt(i);
            // Nested structures are searched first. A nested Struct argument is itself never
            // replaced.
            if (t instanceof Struct) {
                resolveEmptyList((Struct) t);
            } else if (t instanceof ConstSymbol && ((ConstSymbol) t).name().equals("listof")) {
                Term tf = s.functor();
                if (tf instanceof TypedFunctor) {
                    Signature sig = ((TypedFunctor) tf).getSignature();
                    if (sig != null) {
                        // "listof" is replaced only where the declared type is list, generalList
                        // or listOfType(...). In any other position, or when the functor has no
                        // signature, the constant stays.
                        Type ci = sig.argType(i);
                        if (ci instanceof ConstSymbol) {
                            String n = ((ConstSymbol) ci).name();
                            if (n.equals("list") || n.equals("generalList")) {
                                s.replaceArgAt(new ArrayTerm(), i);
                            }
                        } else if (ci instanceof FunctionTerm && ((FunctionTerm) ci).functor() instanceof Function && ((Function) ((FunctionTerm) ci).functor()).name().equals("listOfType")) {
                            s.replaceArgAt(new ArrayTerm(), i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the implementation vers of pred using KBARG and KBPROP
     * declarations.
     */
    public final TransPred getImplVers(Predicate pred) {
        // get the kb arity
        int[] arities = getKBPropArities(pred.name(), "idb");
        int impl_arity = arities[0];
        int kb_arity = arities[1];

        return build_tp(pred, kb_arity, impl_arity);
    }

    /**
     * Returns the PredSignature of pred built from its argType facts.
     *
     * @param pred a <code>String</code>
     * @return a <code>PredSignature</code>
     */
    public final PredSignature getPredSig(String pred) {
        Type[] arg_types = get_arg_types(pred);

        PredSignature p_sig = new PredSignature(arg_types);

        return p_sig;
    }

    /**
     * Returns the FunctSignature of func, or null if it has no
     * argType facts.
     *
     * @param func a <code>String</code>
     * @return a <code>FunctSignature</code>
     */
    public final FunctSignature getFunctSig(String func) {
        Type[] arg_types = get_arg_types(func);
        if (arg_types == null) {
            return null;
        } else {
            Type ret_type = get_ret_type(func);

            // A function with argType facts must also have a returnType fact.
            if (ret_type == null) {
                throw new Error("arg types but no return type: " + func);
            }

            return new FunctSignature(arg_types, ret_type);
        }
    }

    public final int getFixedArity(String pred) {
        Answers answers = get_answers(new Structure("arity", pred, X, anon1), fv_X, 1);
        if (answers.numAnswers() < 1) {
            return -1;
        } else
            return ((Integer) answers.answer(0, 0)).intValue();
    }

    public final int getKBPropArity(String name) {
        int[] arities = null;
        try {
            arities = getKBPropArities(name, "");
        } catch (Error err) {
            // MissingKBProp extends Error, so a name with no kbprop also ends up here. -100 is
            // returned for both that case and any other Error, unlike getFixedArity, which returns
            // -1.
            return -100;
        }

        if (arities == null || arities.length < 2) {
            return -100;
        } else
            return arities[1];

    }

    /**
     * Gets the KBPROP arities available on the given name.  If qual
     * is "" or null, any of the idb, edb, or fun properties is
     * accepted.  The array returned is {impl arity, kb arity}.
     *
     * @param name a <code>String</code>
     * @return an <code>int[]</code>
     * @throws MissingKBProp if no matching kbprop is found
     */
    public final int[] getKBPropArities(String name, String qual) {
        // grab properties via built-in mechanism
        Structure ke_name = new Structure("/", name, X);
        Structure kb_name = new Structure("/", name, Y);
        Structure kb_ie_name = new Structure(qual, kb_name);

        Answers answers = null;
        // A non-empty qual asks for exactly that property. An empty qual falls through to
        // find_kbprop, which tries several.
        if (qual != null && !qual.equals("")) {
            answers = get_answers(new Structure("kbprop", ke_name, kb_ie_name), fv_XY, 1);
        } else {
            answers = find_kbprop(ke_name, kb_name, fv_XY);
        }

        // if no properties, error
        if (answers.numAnswers() < 1) {
            // This is an Error subclass, so callers that do not catch MissingKBProp or Error will
            // not handle it like a checked exception.
            throw new MissingKBProp(this, "missing " + qual + " kbprop/2 on " + name);
        } else {
            // Answer column 0 is X from the kbprop name, taken as the impl arity. Column 1 is Y
            // from the qualified name, taken as the kb arity. Only the first answer is used.
            int impl_arity = ((Integer) answers.answer(0, 0)).intValue();
            int kb_arity = ((Integer) answers.answer(0, 1)).intValue();

            return new int[] { impl_arity, kb_arity };
        }
    }

    /**
     * Tries idb, then edb, then fun, and returns the first non-empty answer set. A name with both
     * idb and fun properties resolves as idb.
     */
    private Answers find_kbprop(Structure ke_name, Structure kb_name, Variable[] vars) {
        Structure kb_ie_name = null;
        Answers answers = null;

        // try idb
        kb_ie_name = new Structure("idb", kb_name);
        answers = get_answers(new Structure("kbprop", ke_name, kb_ie_name), vars, 1);
        if (answers.numAnswers() > 0)
            return answers;

        // try edb
        kb_ie_name = new Structure("edb", kb_name);
        answers = get_answers(new Structure("kbprop", ke_name, kb_ie_name), vars, 1);
        if (answers.numAnswers() > 0)
            return answers;

        // try fun
        kb_ie_name = new Structure("fun", kb_name);
        return get_answers(new Structure("kbprop", ke_name, kb_ie_name), vars, 1);
    }

    /**
     * Returns the Mode declared for the given name, or null
     */
    public final Mode getMode(String name) {
        Structure template = new Structure("argMode", name, X, anon1);
        List mc = null;
        try {
            mc = getList(template, fv_X);
        } catch (QueryFailed e) {
            e.printStackTrace();
            // A failed query becomes an unchecked Error, so getMode declares no exception.
            throw new Error("caught QueryFailed: " + e);
        }

        // getList returns the EMPTY_LIST instance itself, so the identity comparison is enough
        // here.
        if (mc == EMPTY_LIST) {
            return null;
        } else {
            Object arr[] = mc.toArray();
            Object codes[] = new Object[arr.length];
            for (int i = 0; i < codes.length; i++)
                codes[i] = build_mode_code(arr[i]);
            return new Mode(codes);
        }
    }

    /**
     * Returns true if the given name has a kbprop/2 stating
     * that it is built in.
     */
    public final boolean hasKBPropBI(String t) {
        Structure s_name = new Structure("/", t, anon1);
        return isTrue(new Structure("kbprop", s_name, "bi"));
    }

    /** 
     * Returns true if there is a dynamic definition for the given
     * predicate name and arity.
     *
     * @param name a <code>String</code>
     * @param arity an <code>Integer</code>
     * @return a <code>boolean</code>
     */
    public final boolean hasDynDef(String name, Integer arity) {
        int ar = arity.intValue();
        // Each argument gets a fresh Variable so that the head matches clauses with any arguments.
        // A null arity throws NullPointerException.
        Variable[] vars = new Variable[ar];
        for (int i = 0; i < ar; i++)
            vars[i] = new Variable();
        Structure head = new Structure(name, vars);
        return isTrue(new Structure("clause", head, new Variable()));
    }

    /** 
     * Returns true if a predicate is tabled.
     *
     * @param name a <code>String</code>
     * @param arity an <code>Integer</code> value
     * @return a <code>boolean</code> value
     */
    public final boolean isTabled(String name, Integer arity) {
        int ar = arity.intValue();
        Variable[] vars = new Variable[ar];
        for (int i = 0; i < ar; i++)
            vars[i] = new Variable();
        Structure head = new Structure(name, vars);
        return isTrue(new Structure("predicate_property", head, "tabled"));
    }

    /**
     * Returns true if the given object is of the given type.
     */
    public final boolean isa(Object o, String t) {
        Structure q = null;
        // Names in ht_t1 are queried directly as t(o, _); all other types go through isa/5.
        if (ht_t1.containsKey(t)) {
            q = new Structure(t, o, anon1);
        } else {
            q = new Structure("isa", new Object[] { o, t, anon1, anon2, anon3 });
        }

        return isTrue(q);
    }

    /** 
     * True if the symbol appears in the KB intelligibly.
     */
    public final boolean recognizedSymbol(String name) {
        return isTrue(new Structure("oms_recognized_symbol", name));
    }

    /** 
     * True if the symbol is used to drive the KB's
     *          internal logic, and is not normally accessible.
     */
    public final boolean reservedSymbol(String name) {
        return isTrue(new Structure("oms_reserved", name));
    }

    /** 
     * True if there is a partial dependency between the two given
     *          names (p_name, q_name).
     */
    public final boolean hasDep(String p_name, String q_name) {
        return isTrue(new Structure("oms_pdep", p_name, q_name, anon1));
    }

    /** 
     * True if the term is a dependency term, e.g., "oms_dep/1".
     */
    public final boolean isDepFact(Structure t) {
        return t.functor().equals("oms_dep");
    }

    /** 
     * Gets the predicate (or constant) of a dependency structure.
     */
    public final Object getDepPredArg(Structure dep_t) {
        Answers answers = get_answers(new Structure("oms_dep_pred", dep_t, X), fv_X, 1);
        if (answers.numAnswers() < 1) {
            throw new Error("oms_dep_pred gave no answers on " + dep_t);
        } else
            return (Object) answers.answer(0, 0);
    }

    /** 
     * Returns the format args from a dependency statement.
     */
    public final List getDepArgs(Structure dep_t) {
        Answers answers = get_answers(new Structure("oms_dep_args", dep_t, X), fv_X, 1);
        if (answers.numAnswers() < 1) {
            throw new Error("oms_dep_args gave no answers on " + dep_t);
        }

        Object arg = null;

        arg = (Object) answers.answer(0, 0);
        if ((arg instanceof List)) {
            return (List) arg;
        } else
            throw new Error("dep args arg should have been a List: " + dep_t);
    }

    /** 
     * Returns true if there is a cyclical partial (non-temporal)
     *          dependency.
     */
    public final boolean depCycleNT(Structure cycle) {
        return isTrue(new Structure("oms_dep_cycle_nt", cycle));
    }

    /**
     * Returns true if the given name is the predicate of
     * some def term in the KB.
     */
    public final boolean hasDef(String t) throws QueryFailed {
        return getDefs(t).length > 0;
    }

    /**
     * Returns the fids corresponding to all the def terms for
     * the given predicate, in the form of Structure objects,
     * or an empty array.
     */
    public final Structure[] getDefs(String t) throws QueryFailed {
        Answers answers;
        answers = getAnswers(new Structure("def", X, t, anon1), fv_X);

        // query has no answers, so return an empty array
        if (answers.numAnswers() < 1) {
            return new Structure[0];
        } else {
            Structure[] fids = new Structure[answers.numAnswers()];
            for (int i = 0; i < fids.length; i++) {
                fids[i] = (Structure) answers.answer(i, 0);
            }
            return fids;
        }
    }

    /**
     * Returns the predicate from a given def fid.
     */
    public final Object getDefPred(Structure fid) throws QueryFailed {
        return getFirst(new Structure("def", fid, X, anon1), fv_X);
    }

    /**
     * Returns a single new fid.
     */
    public final Structure getNextFID() {
        // Asks for exactly one fid and returns it as a Structure.
        return (Structure) getNextIDs(1, "fid", false)[0];
    }

    /** 
     * Returns new fids as an array of Structures.
     *
     * @param n a positive <code>int</code>
     * @return an <code>Structure[]</code>.
     * @exception Error on failure.
     */
    public final Structure[] getNextFIDs(int n) {
        return (Structure[]) getNextIDs(n, "fid", false);
    }

    /** 
     * Returns a single new rid term.
     *
     * @return an <code>RIDFTerm</code>.
     * @exception Error on failure.
     */
    public final RIDFTerm getNextRIDTerm() {
        return (RIDFTerm) getNextIDs(1, "rid", true)[0];
    }

    /** 
     * Returns a set of rids.
     *
     * @param n a positive <code>int</code>.
     * @return a Structure[] of new rids.
     */
    public final Structure[] getNextRIDs(int n) {
        return (Structure[]) getNextIDs(n, "rid", false);
    }

    public final Object[] getNextIDs(int n, String name, boolean rft) {
        // n == 0 returns an empty array without a query. The array type follows rft, so the
        // Structure[] casts in the callers still hold.
        if (n == 0) {
            if (rft)
                return new Struct[0];
            else
                return new Structure[0];
        } else {
            Structure query = new Structure("oms_get_ids", name, new Integer(n), X);
            Answers answers = get_answers(query, fv_X, 1);
            if (answers.numAnswers() < 1)
                throw new Error("oms_get_ids returned no answers: " + query);

            List list = (List) answers.answer(0, 0);
            Object[] ids = list.toArray();
            // The server must return exactly n ids. A negative n therefore always ends in this
            // Error.
            if (ids.length != n)
                throw new Error("failed to gen expected number of ids: " + query + "\nAnswers: " + list);

            // With rft set, rid ids become RIDFTerms, and any other id name goes through
            // cxsb.toTerms. Without it, the raw Structures are copied into a Structure[].
            if (rft) {
                if (name.equals("rid")) {
                    return gen_RIDFTerm(ids);
                } else
                    return cxsb.toTerms(ids);
            } else {
                // A Structure[] is built here so that getNextFIDs and getNextRIDs can cast the
                // result.
                Structure[] ret = new Structure[n];
                System.arraycopy(ids, 0, ret, 0, n);
                return ret;
            }
        }
    }

    /**
     * Each id must be a rid/1 Structure with an Integer argument; anything else fails with a
     * ClassCastException.
     */
    private RIDFTerm[] gen_RIDFTerm(Object[] ids) {
        RIDFTerm[] ridfterms = new RIDFTerm[ids.length];
        Integer id_int;
        // construct Nums
        for (int i = 0; i < ids.length; i++) {
            id_int = (Integer) ((Structure) ids[i]).arg(0);
            ridfterms[i] = new RIDFTerm(new Num(id_int.intValue()));
        }

        return ridfterms;
    }

    /**
     * Given a base string and number of needed new predicates,
     * return the new predicate's name as a String.
     */
    public final String getNewPred(String base, int num_needed) {
        Structure q = new Structure("oms_get_new_pred", base, new Integer(num_needed), X);
        Answers answers = get_answers(q, fv_X, 1);

        if (answers.numAnswers() < 1) {
            throw new Error("oms_get_new_pred returned no answers: " + q);
        } else
            return (String) answers.answer(0, 0);
    }

    /** 
     * Returns true if the first arg is a sub-type of the second.
     *
     * @param obj a <code>Object</code>.
     * @param val 
     * @return a <code>boolean</code> value
     */
    public final boolean supTC(Object obj, Object val) {
        return isTrue(new Structure("supTC", obj, val, anon1));
    }

    /** 
     * Returns true if the given Type is a supertype of any Term in the
     * given array.
     *
     * @param sup a <code>Type</code> value
     * @param subs a <code>Term[]</code> value
     * @return a <code>boolean</code> value
     */
    public final boolean hasSupertype(Type sup, Term[] subs) {
        // try the easy ones first
        for (int i = 0; i < subs.length; i++) {
            // Equality is checked for all subs before any OMS query is made.
            if (subs[i].equals(sup)) {
                return true;
            }
        }

        // The supertype is converted once and reused for every supTC query.
        Object xsb_super = cxsb.toXSB(sup);

        // fall back on supTC
        Object xsb_sub;
        for (int i = 0; i < subs.length; i++) {
            xsb_sub = cxsb.toXSB(subs[i]);
            if (isTrue(new Structure("supTC", xsb_sub, xsb_super, anon1))) {
                return true;
            }
        }

        return false;
    }

    /** 
     * A debugging method.  Parse a KIF expression.
     *
     * @param s a <code>String</code>.
     * @return an <code>Object</code> of some kind, probably a
     * Structure, or a String for something like "partitionOf(Mammal,
     * Animal)". 
     * @exception Error.
     */
    public final Object parse(String s) {
        KflReader kreader = new KflReader(new StringReader(s));
        Object o = null;
        try {
            o = kreader.readKflExpr();
            o = KflReader.makeBooleansBinary(o);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Error("Caught: " + e);
        }
        return o;
    }

    /** 
     * Returns the canonicalization of the given IR rep.  The returned
     * Object array contains two elements.  At index [0] is CNFs[], the
     * canonicalized CNFs for the given IR rep, as returned by the
     * OMS.  At index [1] is Rule[], the mcode statements returned for
     * the IR rep and fid.  Returns null if there is no answer or the
     * CNFs answer is empty or of the form "[]".
     *
     * @param ir_t a <code>Structure</code> value. 
     * @param fid an <code>Object</code> value.
     * @return an <code>Object[]</code> value.
     */
    public final Object[] canonicalize(Structure ir_t, Object fid) {
        Answers answers = get_answers(new Structure("oms_canon", new Object[] { ir_t, fid, X, Y }), fv_XY, 1);
        if (answers.numAnswers() < 1) {
            return null;
        } else {
            Object cnfs_obj = answers.answer(0, 0);
            Object mcode_obj = answers.answer(0, 1);
            CNF[] cnfs = null;
            Rule[] mcodes = null;

            // The string "[]" and an empty List both mean no CNFs and give null. A non-List answer
            // in either column is an Error.
            if ("[]".equals(cnfs_obj)) {
                return null;
            } else if (!(cnfs_obj instanceof List)) {
                throw new Error("unrec CNFs answer: " + cnfs_obj);
            } else if (!(mcode_obj instanceof List)) {
                throw new Error("unrecognized mcode answer from attempt to canonicalize " + ir_t + ", fid: " + fid + ": " + mcode_obj);
            } else {
                List cnfs_list = (List) cnfs_obj;
                if (cnfs_list.length() < 1) {
                    return null;
                } else {
                    // Each mcode element must be a Structure; it becomes the single literal of a
                    // Rule.
                    Object[] mcode_objs = List.toArray((List) mcode_obj);

                    cnfs = cxsb.genCNFs(cnfs_list);
                    mcodes = new Rule[mcode_objs.length];

                    // parse-structure conversion is switched off while
                    // the mcode literals are generated
                    cxsb.convertParseStructures(false);
                    try {
                        Literal l;
                        for (int i = 0; i < mcode_objs.length; i++) {
                            l = cxsb.genLiteral((Structure) mcode_objs[i]);
                            mcodes[i] = new Rule(l);
                        }
                    } finally {
                        cxsb.convertParseStructures(true);
                    }

                    return new Object[] { cnfs, mcodes };
                }
            }
        }
    }

    /** 
     * Generates the mcode for the given object in the given context.
     *
     * @param obj a <code>Structure</code> for which mcode is sought.
     * @param ctx a context-like <code>Structure</code>.
     * @return a <code>Structure[]</code> value representing an array of
     * MCode statements. 
     * @exception QueryFailed if an error occurs.
     */
    public final Structure[] genMCode(Structure obj, Structure ctx) throws QueryFailed {
        // The object is wrapped as a one-element list inside a one-element list, [[obj]], before
        // it is sent.
        List o = new List(new List(obj, "[]"), "[]");
        Object res = getFirst(new Structure("oms_gen_mcode", ctx, o, X), fv_X);
        Object[] mcode_objs = List.toArray(res);
        Structure[] mcode = new Structure[mcode_objs.length];
        System.arraycopy(mcode_objs, 0, mcode, 0, mcode_objs.length);
        return mcode;
    }

    // ----- private methods ----

    /*
     * Returns an array of the argType types in index order based on the
     * arg position number.
     */
    private final Type[] get_arg_types(String pred) {
        // extract all the argType info
        Answers res = get_answers(new Structure("argType", new Object[] { pred, X, Y, anon1 }), fv_XY, -1);

        int num_ans = res.numAnswers();
        if (num_ans < 1) {
            return null;
        }

        Type[] types = new Type[num_ans];
        for (int i = 0; i < num_ans; i++) {
            Object o_pos = res.answer(i, 0);
            Object o_type = res.answer(i, 1);
            Type type = cxsb.toType(o_type);

            if (!(o_pos instanceof Integer)) {
                throw new Error("expected an integer: " + o_pos);
            } else {
                // Positions in argType facts are 1-based, so position 1 lands in types[0]. The
                // array is sized by the number of answers, so with three answers every position
                // must fall in 1..3. A larger position throws ArrayIndexOutOfBoundsException, and
                // a repeated position leaves a slot null for the check below.
                types[((Integer) o_pos).intValue() - 1] = type;
            }
        }

        // Any null slot means a position with no argType fact. The message reports the zero-based
        // index i, not the 1-based position.
        for (int i = 0; i < num_ans; i++) {
            if (types[i] == null) {
                throw new Error("missing argType fact for " + pred + ", pos " + i);
            }
        }

        return types;
    }

    private final Type get_ret_type(String pred) {
        Answers answers = get_answers(new Structure("returnType", pred, X, anon1), fv_X, 1);

        if (answers.numAnswers() < 1) {
            return null;
        } else {
            return cxsb.toType(answers.answer(0, 0));
        }
    }

    /**
     * The types cover positions 1..impl_arity, but the signature keeps only the first kb_arity of
     * them. If get_kbarg_types returns null (no kbarg facts), make_psig fails before the null
     * check below is reached.
     */
    private final TransPred build_tp(Predicate pred, int kb_arity, int impl_arity) {
        String t = pred.name();

        // arity here should reflect the final predicate signature
        Type[] types = get_kbarg_types(t, 1, impl_arity);

        // get a new sig covering the kb arity
        PredSignature sig = make_psig(types, kb_arity);
        if (sig == null)
            throw new Error("could not get a signature for " + pred);

        // if the Predicate is a TypedPredicate, make sure
        // it has the same signature
        TypedPredicate p;
        if (pred instanceof TypedPredicate) {
            p = (TypedPredicate) pred;
            // This changes the signature of the caller's TypedPredicate in place rather than
            // copying it.
            p.setSignature(sig);
        } else
            p = new TypedPredicate(t, sig);

        TransPred tp = new TransPred(p, impl_arity);

        // set any tags and types
        Type type;
        // Only the positions past the kb arity are walked here; these are the implementation-only
        // arguments. imp_arg is the 1-based position, so with kb_arity 2 and impl_arity 4,
        // types[2] and types[3] are tagged at positions 3 and 4.
        for (int i = kb_arity, imp_arg = i + 1; i < types.length; i++, imp_arg++) {
            type = types[i];

            // set type for position
            tp.setType(type, imp_arg);

            // special types
            if (type.equals(TransType.AID)) {
                tp.setTag("AID", imp_arg);
            } else if (type.equals(TransType.CTX)) {
                tp.setTag("CTX", imp_arg);
            } else if (type.equals(TransType.ST_TIME)) {
                tp.setTag("t st", imp_arg);
            } else if (type.equals(TransType.EN_TIME)) {
                tp.setTag("t en", imp_arg);
            }
        }

        return tp;
    }

    private final PredSignature make_psig(Type[] types, int size) {
        Type[] new_types = new Type[size];
        // The copy throws IndexOutOfBoundsException if size is larger than types.length.
        System.arraycopy(types, 0, new_types, 0, size);
        return new PredSignature(new_types);
    }

    private final Signature build_kbarg_sig(String pred, int low_arity, int high_arity, boolean pred_flag) {
        Type[] types = get_kbarg_types(pred, low_arity, high_arity);
        if (types == null) {
            return null;
        }

        if (pred_flag) {
            return new PredSignature(types);
        } else {
            // A function with no kbret fact gets no signature, which callers turn into an Error.
            Type ret_type = get_kbret_type(pred);
            if (ret_type == null) {
                return null;
            } else {
                return new FunctSignature(types, ret_type);
            }
        }
    }

    private final Type[] get_kbarg_types(String pred, int low_arity, int high_arity) {
        // A high arity of -1 stands for "no kb arity", and in that case only position 1 is looked
        // up.
        if (high_arity == -1) {
            // pred has no kb arity, so look for a 1-arity arg
            return get_kbarg_types(pred, 1, 1);
        }

        // build a filter for the arg positions
        int len = high_arity - (low_arity - 1);
        // len is high_arity - low_arity + 1, so low 1 and high 3 give 3 slots. low 4 and high 3
        // give 0, an empty array returned without any query. Anything lower is an Error.
        if (len < 0) {
            throw new Error("Invalid arg position: " + low_arity);
        } else if (len == 0) {
            // zero arity, so type list will be empty
            return new Type[0];
        } else {

            // get the answers
            Answers res = get_answers(new Structure("kbarg", new Structure("/", pred, anon1), X, Y), fv_XY, -1);
            int num_ans = res.numAnswers();
            // No kbarg facts at all yields null, which build_kbarg_sig passes on and getPredicate
            // or getFunction turn into an Error.
            if (num_ans < 1) {
                return null;
            }

            // get all written down args
            Object o_pos;
            Object o_type;
            int pos;
            Type type;
            // the type array to return
            Type[] types = new Type[len];

            for (int j = 0; j < num_ans; j++) {
                o_pos = res.answer(j, 0);
                o_type = res.answer(j, 1);
                if (!(o_pos instanceof Integer)) {
                    throw new Error("expected an integer: " + o_pos);
                }

                // check if it's in range
                pos = ((Integer) o_pos).intValue();
                // kbarg facts outside low_arity..high_arity are ignored, so extra declared
                // positions do no harm.
                if (high_arity >= pos && pos >= low_arity) {
                    type = cxsb.toType(o_type);
                    if (type == null) {
                        throw new Error("failed to gen Type from " + o_type);
                    } else {
                        // Positions are shifted by low_arity, so with low 2 the fact for position
                        // 2 fills types[0].
                        types[pos - low_arity] = type;
                    }
                }
            }

            // check if all filled in
            for (int j = 0; j < types.length; j++) {
                // Every position in the range needs a kbarg fact; a gap is an Error, not a null
                // type.
                if (types[j] == null) {
                    throw new Error("missing kbarg fact for " + pred + ", pos " + (j + 1));
                }
            }

            return types;
        }
    }

    private final Type get_kbret_type(String pred) {
        Answers answers = get_answers(new Structure("kbret", new Structure("/", pred, anon1), X), fv_X, 1);

        if (answers.numAnswers() < 1) {
            return null;
        } else {
            return cxsb.toType(answers.answer(0, 0));
        }
    }

    /**
     * Maps the mode names to one-letter codes; any other name is an Error.
     */
    private final Object build_mode_code(Object o) {
        if (o.equals("anyMC")) {
            return "a";
        } else if (o.equals("freeMC")) {
            return "f";
        } else if (o.equals("boundMC")) {
            return "b";
        } else if (o.equals("groundMC")) {
            return "g";
        } else if (o.equals("nonBindingMC")) {
            return "n";
        } else
            throw new Error("unrec object for modeCode: " + o);
    }

    /**
     * Convenience method for getAnswers(query, novars,
     * 1).numAnswers(), but without the QueryFailed exception.
     */
    public final boolean isTrue(Structure query) {
        // A QueryFailed does not return false here. get_answers turns it into an Error.
        Answers answers = get_answers(query, novars, 1);
        return answers.numAnswers() > 0;
    }

    /**
     * Any exception is printed and rethrown as an Error, so the callers of this method declare no
     * checked exceptions.
     */
    private final Answers get_answers(Structure query, Variable[] vars, int max) {
        Answers res = null;
        try {
            res = getAnswers(query, vars, max);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Error("Caught exception: " + e);
        }
        return res;
    }

    /**
     * The owner is kept with the error but is not read in this class.
     */
    static class MissingKBProp extends Error
    {
        private final OMSUtils owner;

        public MissingKBProp(OMSUtils owner, String msg) {
            super(msg);
            this.owner = owner;
        }
    }

}
