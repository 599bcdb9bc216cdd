package com.kb.logic.util;

import com.kb.logic.ConstSymbol;
import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.LogicError;
import com.kb.logic.Term;
import com.kb.logic.gui.BankAction;
import com.kb.logic.gui.BankListener;
import com.kb.util.HtUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ListIterator;

/**
 * A bank for formulas.  This stores formulas in it, and can quickly retrieve
 * a formula, via an identifier, and/or retrieve formulas by informatin about
 * their contents.
 */
public class FormulaBank implements Serializable, Cloneable {
    // mapping formulae to formula Ids.  Once a formula has been assigned an ID,
    // the formula is fixed in the context of these mappings.  Mutation of a
    // formula requires deletion and re-addition (or some such process).
    protected final Hashtable form2fid = new Hashtable();

    // mapping formula Ids to formula info
    protected final StructHt fid2fi = new StructHt();

    // mappings of positive antecedent functors to formula Id lists.
    protected final StructHt pf2fid = new StructHt();

    // mappings of negative antecedent functors to formula Id lists.
    protected final StructHt nf2fid = new StructHt();

    // mappings of conclusion functors to formula Id lists.
    protected final StructHt cf2fid = new StructHt();

    // mappings of constant symbols built into the formulas.
    protected final StructHt cs2fid = new StructHt();

    // a MetaCallUtils instance for unification and other item-checking utilities.
    protected MetaCallUtils the_mcu;

    // a parsing-info structure, holding parsing data for this KB.
    protected ParsingInfo parsing_info;

    // A flag indicating if actions are enabled for this bank (yes, if there is at
    // least one bank listener).
    private boolean actions_enabled = false;

    // a flag for indicating if we are in the midst of an update operation.  This is
    // used to suppress the notifications of the delete and add done by the update;
    // the listeners get a single update notification instead.
    private boolean performing_update = false;

    // flag indicating if this bank is stored in an indexed fashion.
    private boolean indexing = true;

    // an array list of the BankListeners who wish to monitor changes to this FormulaBank.
    private transient ArrayList bank_listeners = new ArrayList();

    /**
     * bank_listeners is transient, so it comes back null and must be rebuilt. actions_enabled is
     * not transient and could come back true with no listener to hear; it is reset to match the
     * empty list.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        bank_listeners = new ArrayList();
        actions_enabled = false;
    }

    /**
     * init a default formula bank.
     */
    public FormulaBank() {
        // A null MetaCallUtils is stored as is. It is passed on to the formula functor queries
        // whenever a formula is indexed.
        this(null);
    }

    /**
     * init a formula bank to use the given mcu (if is is not null) for any
     * use of unification, et al.
     *
     * @param ret_mcu the MetaCallUtils instance to use within the bank.
     */
    public FormulaBank(MetaCallUtils ret_mcu) {
        // init the hashtables (done above)
        this.the_mcu = ret_mcu;
    }

    /**
     * clear out all formulas within the bank.
     */
    public void clear() {

        // grab the ids (before blowing them out) for the remove actions for all the
        // entries we'll lose (if actions are hooked up to us/this bank).
        Enumeration ids = null;
        // Keys are copied into a new list before the tables are cleared, so the REMOVE notices
        // below can still name each formula. The copy is skipped when no listener is registered.
        if ( actions_enabled )
            ids = Collections.enumeration(new ArrayList(this.form2fid.keySet()));

        // clear out the hashes
        form2fid.clear();
        fid2fi.clear();
        pf2fid.clear();
        nf2fid.clear();
        cf2fid.clear();
        cs2fid.clear();

        // notify any subscribers
        if ( ids == null )
            return;

        // notify all of the removed entries to the bank listeners.
        while ( ids.hasMoreElements() )
            notifyBL(new BankAction(this, BankAction.REMOVE, (Formula)ids.nextElement()));
    }

    /**
     * @return the number of formulas in this bank
     */
    public int size() {
        // form2fid is kept whether or not indexing is on, so the count holds in both modes.
        return form2fid.size();
    }

    /**
     * @return a FormulaEnum of the formulas in this bank.
     */
    public FormulaEnum formulas() {
        // This wraps the live key enumeration of form2fid, not a copy.
        return new FormulaEnum(this.form2fid.keys());
    }

    /**
     * @return an Enumeration of the formulas in this bank.
     */
    public Enumeration elements() {
        return this.form2fid.keys();
    }
    // **************************************************************************

    /**
     * @return an Enumeration of formula ids stored in this bank.
     */
    public Enumeration formulaIds() {
        return this.form2fid.elements();
    }

    /**
     * return true if the formula is in the bank.
     */
    public boolean contains(Formula form) {
        return this.form2fid.containsKey(form);
    }

    /**
     * @param fact a Literal which we are curious about the presence in this bank.
     * @return true if the given literal is known fact in this bank, false otherwise.
     */
    public boolean containsFact(Literal fact) {
        // grab all of the formulas that are facts with the given fact's functor
        // and then look to see if any of them are == to the given fact.
        FormulaEnum fes = this.formsWithCF( fact.functor() );
        // formsWithCF narrows the search to formulas sharing the fact's functor. Only facts equal
        // to the given literal count.
        while ( fes.more() ) {
            Formula form = fes.nextFormula();
            if ( form.isFact() && form.getFact().equals(fact) )
                return true;
        }
        return false;
    }

    /**
     * @param fid  a formula ID in question
     * @return true if the given id is an id in use for the bank.
     */
    public boolean containsFID(Object fid) {
        // When indexed, this is a hash lookup on fid2fi. Otherwise every value of form2fid is
        // scanned.
        if ( indexing )
            return this.fid2fi.containsKey(fid);
        return this.form2fid.containsValue(fid);
    }

    /**
     * add a formula to the bank.  The formula's semantics are recorded
     * in the context of assignment to an id, which is returned
     */
    public Serializable add(Formula form) {
        // Each call makes a new anonymous instance with Object identity equality, so the id never
        // equals any id already in the bank.
        return add(form, new Serializable() { });
    }

    /**
     * To add a formula to the bank.  The formula's semantics are recorded
     * in the context of assignment to the given id addition fails if the id
     * is already in use.
     */
    public synchronized Serializable add(Formula form, Serializable id)
        throws DupIDError
    {
        // A null id would fail inside Hashtable.put, so it is rejected first with a message naming
        // the formula.
        if ( id == null )
            throw new LogicError("a null id given: " + form);
        // if we have the given id already, that's not a good sign...
        if ( formulaForId(id) != null )
            throw new DupIDError("formula id already in bank.", id);

        // The formula-to-id entry is written before indexing, so the bank always has it to rebuild
        // the index from later.
        this.addFormMapping(form, id);
        // grab some pertient info from the formula and record it in the mappings
        if ( indexing )
            index_form(form, id);
        // notify any subscribers
        if ( actions_enabled && !performing_update )
            notifyBL(new BankAction(this, BankAction.ADDITION, form));
        return id;
    }

    /**
     * The functor and constant arrays are kept in FormInfo, so deleteFID removes exactly the
     * entries made here without recomputing them. If a functor occurs twice in an array, the id
     * goes into its list twice and is removed twice.
     */
    protected void index_form(Formula form, Serializable id) {
        // grab some pertient info from the formula and record it in the mappings
        Term[] cfs = form.concFunctors(the_mcu);
        for ( int i = 0; i < cfs.length; i++ )
            this.addCFMapping(cfs[i], id);
        Term[] pfs = form.posAnteFunctors(the_mcu);
        for ( int i = 0; i < pfs.length; i++ )
            this.addPAFMapping(pfs[i], id);
        Term[] nfs = form.negAnteFunctors(the_mcu);
        for ( int i = 0; i < nfs.length; i++ )
            this.addNAFMapping(nfs[i], id);
        ConstSymbol[] css = form.constSymbols();
        for ( int i = 0; i < css.length; i++ )
            this.addCSMapping(css[i], id);

        this.addFormInfo(id, form,pfs,nfs,cfs,css);
    }

    /**
     * @param fid a formula ID
     * @return the formula deleted from the bank (or null if the fid wasn't found).
     */
    public synchronized Object deleteFID(Object fid) {
        // A null id finds nothing, and nothing is notified.
        if ( fid == null ) return null;
        // clear the mapping(s) to the given id
        Formula form = null;
        // With indexing suspended, only form2fid exists, so the formula is found by a reverse
        // lookup on its value.
        if ( ! indexing ) {
            form = (Formula)HtUtils.getKeyFor(this.form2fid, fid);
            if ( form != null )
                this.form2fid.remove(form);
        } else {
            FormInfo fi = getFormInfo(fid);
            if ( fi == null ) return null;
            form = fi.formula;
            // The formula key is removed first. The functor lists are then cleared using the
            // arrays saved when it was indexed.
            deleteFormMapping(form);
            if ( indexing ) {
                for ( int j = 0; j < fi.pfs.length; j++ )
                    deletePAFMapping(fi.pfs[j], fid);
                for ( int j = 0; j < fi.nfs.length; j++ )
                    deleteNAFMapping(fi.nfs[j], fid);
                for ( int j = 0; j < fi.cfs.length; j++ )
                    deleteCFMapping(fi.cfs[j], fid);
                for ( int j = 0; j < fi.css.length; j++ )
                    deleteCSMapping(fi.css[j], fid);
                deleteFormInfo(fid);
            }
        }
        // notify any subscribers
        if ( form != null && actions_enabled && !performing_update )
            notifyBL(new BankAction(this, BankAction.REMOVE, form));

        return form;
    }

    /**
     * @param form a formula perceived to be in the bank (as an element in form2fid)
     * @return the formula formerly deleted from the bank (or null if the fid wasn't found).
     */
    public Object delete(Formula form) {
        // An unknown formula returns null with no notice. getFormMapping also turns indexing back
        // on if it was suspended.
        Object fid = this.getFormMapping(form);
        if ( fid == null )
            return null;
        return deleteFID(fid);
    }

    /**
     * removes all facts in the bank that have the given term as their conclusion
     * functor.
     */
    public void deleteFacts(Term fact) {
        // formsWithCF returns a copy built from the id list, so deleting inside this loop does not
        // disturb the iteration.
        FormulaEnum fes = this.formsWithCF(fact);
        while ( fes.more() ) {
            Formula form = fes.nextFormula();
            if (    form.isFact() )
                delete(form);
        }
    }

    /**
     * update a formula tied to an id already in the bank.
     */
    public Serializable update(Formula oldForm, Formula newForm) {
        // look for the old formula in the bank.  If it is not there, then simply
        // add the new formula (rather than "updating", which is getting rid of
        // something and replacing it).
        Serializable fid = getId(oldForm);
        // An old formula that is not in the bank makes this a plain add under a fresh id, with an
        // ADDITION notice rather than UPDATE.
        if ( fid == null )
            return add(newForm);  // add of new inst to bank.
        // The old id is reused, so the entry keeps its identity across the change.
        return upd_entry(oldForm, fid, newForm, fid);
    }

    /**
     * update a formula tied to an id already in the bank.  The entry with the
     * given id is replaced by the new formula under that same id.
     */
    public Serializable update(Formula oldForm, Formula newForm, Serializable id) {
        // look for the old formula in the bank.  If it is not there, then simply
        // add the new formula (rather than "updating", which is getting rid of
        // something and replacing it).
        Serializable fid = getId(oldForm);
        // When the old formula is absent, the new one is added under the given id. DupIDError is
        // thrown if that id is taken.
        if ( fid == null )
            return add(newForm, id);  // add of new inst to bank.
        return upd_entry(oldForm, id, newForm, id);
    }

    /**
     * update an entry tied to an id already in the bank.
     *
     * @param oldForm this formula is to be removed from the bank (it doesn't need
     *                to be in the bank--if it isn't, then it isn't removed).
     * @param newForm this formula is to be added to the bank
     * @return the Id assigned to the updated entry.
     */
    synchronized private Serializable upd_entry(Formula oldForm, Serializable oldId,
                                                Formula newForm, Serializable newId) {
        // While performing_update is set, deleteFID and add send no REMOVE or ADDITION. Listeners
        // get one UPDATE carrying both formulas.
        try {
            // keep this result of deleting the old out of the result below.
            this.performing_update = true;
            // If add then throws, the old entry is already gone and no UPDATE is sent. The finally
            // block still clears the flag.
            deleteFID(oldId);
            add(newForm, newId);

            // notify any subscribers
            if ( actions_enabled )
                notifyBL(new BankAction(this, BankAction.UPDATE, oldForm, newForm));

        } finally {
            this.performing_update = false;
        }
        return newId;
    }

    /**
     * add an array of formulas in the bank.
     */
    public void addAll(Formula[] forms) {
        // Each formula gets its own fresh id.
        for ( int i = 0; i < forms.length; i++ )
            add(forms[i]);
    }

    /**
     * add an ArrayList of formulas in the bank.
     */
    public void addAll(ArrayList forms) {
        // Elements must be Formula, or the cast throws.
        for ( int i = 0, len = forms.size(); i < len; i++ )
            add((Formula)forms.get(i));
    }

    /**
     * Ids from the other bank are kept when they are free here. A clash gets a fresh id instead.
     * The result is always null.
     */
    public Serializable add(FormulaBank fb) {
        Enumeration k = fb.formulaIds();
        while ( k.hasMoreElements() ) {
            // grab the id that we'll reuse from the other bank (if it is already
            // in use here, a new id is made).
            Serializable id = (Serializable)k.nextElement();
            Formula form = fb.formulaForId(id);
            if ( containsFID(id) )
                id = new Serializable() { };
            add(form, id);
        }
        return null;
    }

    /**
     * delete an array of formulas in the bank.
     */
    public void deleteAll(Formula[] forms) {
        for ( int i = 0; i < forms.length; i++ )
            delete(forms[i]);
    }

    /**
     * delete an ArrayList of formulas in the bank.
     */
    public void deleteAll(ArrayList forms) {
        for ( int i = 0, len = forms.size(); i < len; i++ )
            delete((Formula)forms.get(i));
    }

    /**
     * delete formulas (from the bank) that contain the given const symbol
     */
    public void deleteCS(ConstSymbol cs) {
        // iterate over a copy, since deleting removes the ids from the mapping list
        if ( this.getCSMapping(cs) == null ) return;
        // The id list is copied because deleteFID edits the live list and drops it from cs2fid
        // once it is empty.
        ArrayList fids = new ArrayList(this.getCSMapping(cs));
        for ( ListIterator i = fids.listIterator(); i.hasNext(); )
            deleteFID(i.next());
    }

    /**
     * delete formulas (from the bank) that have a given term as one of their ordinary
     * term conclusion functors.  That is, deleteCF(#def(foo(_,_): true#) would delete
     * the formulas <EM>foo(X,Q) <= blah;</EM> and <EM>foo(s, t);</EM>.
     */
    public void deleteCF(ConstSymbol cs) {
        // iterate over a copy, since deleting removes the ids from the mapping list
        if ( this.getCFMapping(cs) == null ) return;
        // A copy is needed for the same reason as in deleteCS. The live list shrinks, and its key
        // is dropped when it empties.
        ArrayList fids = new ArrayList(this.getCFMapping(cs));
        for ( ListIterator i = fids.listIterator(); i.hasNext(); )
            deleteFID(i.next());
    }

    /**
     * change all instances of the first given const to the second given const.
     */
    public synchronized void replaceCS(ConstSymbol c1, ConstSymbol c2) {
        // grab a list of all the formuals that contain c1.  For each, we'll
        // replace the instances of c1 with c2, then update the formulas in
        // the bank.
        FormulaList fl = this.formsWithCSAsVec(c1);
        // fl is a copy taken before any change, so updates inside the loop do not alter what is
        // walked.
        for ( int i = 0, len = fl.size(); i < len; i++ ) {
            Formula f = fl.formulaAt(i);
            // f is a key of form2fid: take it out while its content changes.
            Serializable fid = (Serializable)deleteFormMapping(f);
            // The formula is out of form2fid while its content changes. It goes back under the
            // same id, keyed by its new state.
            f.replaceCS(c1, c2);
            // update(f,f) then finds that id and deletes the old index entries from the saved
            // arrays, which still hold c1. It re-indexes f with c2.
            addFormMapping(f, fid);
            // update the bank with the formula whereby we replaced c1 with c2.
            this.update(f,f);
        }
    }

    /**
     * change all instances of the first given functor to the second given symbol.
     */
    public synchronized void replaceFunctor(ConstSymbol c1, ConstSymbol c2) {
        // grab a list of all the formuals that contain c1.  For each, we'll
        // replace the instances of c1 with c2, then update the formulas in
        // the bank.
        FormulaList fl = this.formsWithCSAsVec(c1);
        for ( int i = 0, len = fl.size(); i < len; i++ ) {
            Formula f = fl.formulaAt(i);
            Serializable fid = (Serializable)deleteFormMapping(f);
            // n counts the replacements. With n == 0 the formula is back under its id unchanged
            // and is not re-indexed.
            int n = f.replaceFunctors(c1, c2);
            addFormMapping(f, fid);
            // if we changed a formula, then update this bank with the changes.
            if ( n > 0 )
                this.update(f,f);
        }
    }

    /**
     * @return the id for the given formula in this bank (null if it is not in the bank)
     */
    public Serializable getId(Formula form) {
        // This returns null when the formula is absent. It turns indexing back on if it was
        // suspended.
        return (Serializable)getFormMapping(form);
    }

    /**
     * @return a FormulaEnum of the formulas kept by this bank that contain the
     * given term as a positive antecedent functor.
     */
    public FormulaEnum formsWithPAF(Term paf) {
        return formsForIds(getPAFMapping(paf));
    }

    /**
     * @return a FormulaEnum of the formulas kept by this bank that contain the
     * given term as a negative antecedent functor.
     */
    public FormulaEnum formsWithNAF(Term naf) {
        return formsForIds(getNAFMapping(naf));
    }

    /**
     * @return a FormulaEnum of all formulas kept by this bank that contain the
     * given term as a conclusion functor (ordinary term, not a complex term).
     */
    public FormulaEnum formsWithCF(Term cf) {
        return formsForIds(getCFMapping(cf));
    }

    /**
     * @return a FormulaEnum of all formulas kept by this bank that contain the
     * given constant symbol within their structure (not just their functors).
     */
    public FormulaEnum formsWithCS(ConstSymbol cs) {
        return formsForIds(getCSMapping(cs));
    }

    /**
     * @return a formula list containing all formulas that contain the given cs.
     */
    public FormulaList formsWithCSAsVec(ConstSymbol cs) {
        return formsForIdsAsVec(getCSMapping(cs));
    }

    /**
     * @return a formula enumeration on the given formula ids (ids must be from the
     * same bank).
     */
    public FormulaEnum formsForIds(ArrayList fids) {
        return formsForIdsAsVec(fids).formulas();
    }

    /**
     * @return a FormulaList on the given formula ids (ids must be from the
     * same bank).
     */
    public FormulaList formsForIdsAsVec(ArrayList fids) {
        // if the list of formula Ids is null, apparently nobody has a mapping.  So
        // return an empty enumeration
        if ( fids == null )
            return new FormulaList();

        // Ids whose formula is no longer stored are skipped, so the list may be shorter than fids.
        FormulaList fl = new FormulaList(fids.size());

        for ( int i=0,size=fids.size(); i < size; i++ ) {
            Formula fs = formulaForId(fids.get(i));
            // if the formula is not null (Ie, a formula is stored for the i-th id), add that formula
            // id to the ones that survived for enumeration.
            if ( fs != null )
                fl.addFormula(fs);
        }
        return fl;
    }

    /**
     * @return the formula for the given fid.
     */
    public Formula formulaForId(Object fid) {
        // getFormInfo turns indexing on if it was suspended, so even this lookup rebuilds the
        // index.
        FormInfo fi = getFormInfo(fid);
        return fi == null ? null : (Formula)fi.formula;
    }
    public Formula getFormula(Object fid) { return formulaForId(fid); }

    /**
     * @return an Enumerator on the list of functors occuring in the positive
     * antecedents of the formulas of this bank.
     */
    public TermEnum posAnteFunctors() {
        // The index is rebuilt first if needed. The TermEnum wraps the live key enumeration.
        handle_indexing();
        return new TermEnum(pf2fid.keys());
    }

    /**
     * @return an Enumerator on the list of functors occuring in the negative
     * antecedents of the formulas of this bank.
     */
    public TermEnum negAnteFunctors() {
        handle_indexing();
        return new TermEnum(nf2fid.keys());
    }

    /**
     * @return an Enumerator on the list of functors occuring in the conclusions
     * of the formulas of this bank.
     */
    public TermEnum conclusionFunctors() {
        handle_indexing();
        return new TermEnum(cf2fid.keys());
    }

    /**
     * @return an Enumerator on the list of constant symbols used by
     * this formula bank.
     */
    public TermEnum constSymbols() {
        handle_indexing();
        return new TermEnum(cs2fid.keys());
    }

    /**
     * @return true if the given functor is one the was found to be a positive
     * antecedent functor for any formulas in this bank.
     */
    public boolean isPosAnteFunctor(Term t) {
        // Empty id lists are removed on delete, so key presence means at least one formula still
        // uses the functor.
        handle_indexing();
        return pf2fid.containsKey(t);
    }

    /**
     * @return true if the given functor is one the was found to be a negative
     * antecedent functor for any formulas in this bank.
     */
    public boolean isNegAnteFunctor(Term t) {
        handle_indexing();
        return nf2fid.containsKey(t);
    }

    /**
     * @return true if the given functor is one the was found to be a conclusion
     * functor for any formulas in this bank.
     */
    public boolean isConcFunctor(Term t) {
        handle_indexing();
        return cf2fid.containsKey(t);
    }


    /*****************************************************************************/
    protected void addFormInfo(Serializable fid, Formula form, Term[] pfs,Term[] nfs,Term[] cfs,ConstSymbol[] css) {
        fid2fi.put(fid, new FormInfo(form, pfs, nfs, cfs, css));
    }
    protected void deleteFormInfo(Object fid) {
        fid2fi.remove(fid);
    }
    protected FormInfo getFormInfo(Object fid) {
        handle_indexing();
        return (FormInfo)fid2fi.get(fid);
    }
    /**
     * As a non-static inner class, each FormInfo holds a reference to its FormulaBank.
     */
    public class FormInfo implements Serializable, Cloneable {
        public Formula formula;
        public Term[] pfs, nfs, cfs;
        public ConstSymbol[] css;

        public FormInfo(Formula f, Term[] pf, Term[] nf, Term[] cf, ConstSymbol[] cs) {
            formula = f; pfs = pf; nfs = nf; cfs = cf; css = cs;
        }

        public String toString() {
            // css is left out. A list of pfs [p,q], nfs [] and cfs [r] gives "<(p,q), (), (r)>".
            String str = "<(";
            if ( pfs.length > 0 ) str += pfs[0];
            for ( int i = 1; i < pfs.length; i++ ) str += "," + pfs[i];
            str += "), (";
            if ( nfs.length > 0 ) str += nfs[0];
            for ( int i = 1; i < nfs.length; i++ ) str += "," + nfs[i];
            str += "), (";
            if ( cfs.length > 0 ) str += cfs[0];
            for ( int i = 1; i < cfs.length; i++ ) str += "," + cfs[i];
            str += ")>";
            return str;
        }

        /** @return a copy of this object with copies of its arrays */
        public FormInfo cloneFI() {
            // FormInfo implements Cloneable, so the catch is not reached in practice.
            FormInfo fi = null;
            try { 
                fi = (FormInfo)clone();
            } catch ( CloneNotSupportedException e ) { 
                e.printStackTrace();
                throw new Error("CloneNotSupportedException??"); 
            }
            // clone() is shallow. The arrays are copied so edits to the copy's arrays stay out of
            // this one, but the formula and terms are shared.
            fi.pfs = (Term[])pfs.clone();
            fi.nfs = (Term[])nfs.clone();
            fi.cfs = (Term[])cfs.clone();
            fi.css = (ConstSymbol[])css.clone();
            return fi;
        }
    }
    /*****************************************************************************/
    // this section contains methods for editing that deal with the various
    //  dictionaries in this object.
    /*****************************************************************************/

    /** add an entry to the negative antecedent functor to formula ids mapping */
    protected void addNAFMapping(Term naf, Serializable fid) {
        // Lists are created on the first id for a functor. The same id may appear more than once.
        ArrayList fids = (ArrayList)nf2fid.get(naf);
        if ( fids == null )
            nf2fid.put(naf, fids = new ArrayList());
        fids.add(fid);
    }

    /** delete an entry from the negative antecedent functor to formula ids mapping */
    protected void deleteNAFMapping(Term naf, Object fid) {
        ArrayList fids = (ArrayList)nf2fid.get(naf);
        // if there are no fids for the given naf, then this is a moot point.
        if ( fids == null ) return;
        // ArrayList.remove(Object) drops only the first equal id, which matches one add per
        // occurrence.
        fids.remove(fid);
        // Empty lists are dropped so the key sets list only functors still in use.
        if ( fids.isEmpty() )
            nf2fid.remove(naf);
    }

    /** @return a list of formula ids associated with a negative antecedent functor */
    protected ArrayList getNAFMapping(Term pa) {
        handle_indexing();
        return (ArrayList)this.nf2fid.get(pa);
    }

    /** add an entry to the positive antecedent functor to formula ids mapping */
    protected void addPAFMapping(Term paf, Serializable fid) {
        // Lists are created on the first id for a functor. The same id may appear more than once.
        ArrayList fids = (ArrayList)pf2fid.get(paf);
        if ( fids == null )
            this.pf2fid.put(paf, fids = new ArrayList());
        fids.add(fid);
    }

    /** delete an entry from the positive antecedent functor to formula ids mapping */
    protected void deletePAFMapping(Term paf, Object fid) {
        ArrayList fids = (ArrayList)pf2fid.get(paf);
        // if there are no fids for the given paf, then this is a moot point.
        if ( fids == null ) return;
        // One call removes one occurrence. The key goes once its list is empty.
        fids.remove(fid);
        if ( fids.isEmpty() )
            this.pf2fid.remove(paf);
    }

    /** @return a list of formula ids associated with a positive antecedent functor */
    protected ArrayList getPAFMapping(Term pa) {
        handle_indexing();
        return (ArrayList)this.pf2fid.get(pa);
    }

    /** add an entry to the conclusion functor to formula ids mapping */
    protected void addCFMapping(Term cf, Serializable fid) {
        // Lists are created on the first id for a functor. The same id may appear more than once.
        ArrayList fids = (ArrayList)cf2fid.get(cf);
        if ( fids == null )
            cf2fid.put(cf, fids = new ArrayList());
        fids.add(fid);
    }

    /** delete an entry from the conclusion functor to formula ids mapping */
    protected void deleteCFMapping(Term cf, Object fid) {
        ArrayList fids = (ArrayList)cf2fid.get(cf);
        // if there are no fids for the given cf, then this is a moot point.
        if ( fids == null ) return;
        // One call removes one occurrence. The key goes once its list is empty.
        fids.remove(fid);
        if ( fids.isEmpty() )
            cf2fid.remove(cf);
    }

    /** @return a list of formula ids associated with a conclusion functor */
    protected ArrayList getCFMapping(Term cf) {
        handle_indexing();
        return (ArrayList)this.cf2fid.get(cf);
    }

    /** add an entry to the const symbol to formula ids mapping */
    protected void addCSMapping(ConstSymbol cs, Serializable fid) {
        // Lists are created on the first id for a symbol. The same id may appear more than once.
        ArrayList fids = (ArrayList)cs2fid.get(cs);
        if ( fids == null )
            cs2fid.put(cs, fids = new ArrayList());
        fids.add(fid);
    }

    /** delete an entry from the const symbol to formula ids mapping */
    protected void deleteCSMapping(ConstSymbol cs, Object fid) {
        ArrayList fids = (ArrayList)cs2fid.get(cs);
        // if there are no fids for the given cs, then this is a moot point.
        if ( fids == null ) return;
        // One call removes one occurrence. The key goes once its list is empty.
        fids.remove(fid);
        if ( fids.isEmpty() )
            cs2fid.remove(cs);
    }

    /** @return a list of formula ids associated with a const symbol */
    protected ArrayList getCSMapping(ConstSymbol sym) {
        handle_indexing();
        return (ArrayList)this.cs2fid.get(sym);
    }

    /**
     * add an entry to the formula to formula ids mapping
     */
    protected void addFormMapping(Formula fs, Serializable fid) {
        // Hashtable rejects null keys and values, so both must be non-null.
        form2fid.put(fs, fid);
    }

    /**
     * delete an entry from the formula to formula ids mapping
     */
    protected Object deleteFormMapping(Formula fs) {
        // This returns the id that was mapped, or null if the formula was not a key.
        return form2fid.remove(fs);
    }

    /**
     * @return the formula id associated with a formula.
     */
    protected Object getFormMapping(Formula fs) {
        handle_indexing();
        return form2fid.get(fs);
    }

    // ************************************************************************
    /*** Methods for notifying the BankListeners ***/

    /**
     * propogates the changed semantics of the bank to the listening BankListeners.
     */
    public void notifyBL(BankAction action) {
        // Listeners are called in order of registration, on the calling thread. This is often
        // while the bank's lock is held.
        for ( int i = 0,size=bank_listeners.size(); i < size; i++ )
            ((BankListener)bank_listeners.get(i)).bankActionPerformed(action);
    }

    public synchronized void addBankListener(BankListener a) {
        // A listener already present is not added again, so it is never notified twice.
        if ( ! this.bank_listeners.contains(a) ) {
            this.bank_listeners.add(a);
            actions_enabled = true;
        }
    }
    public synchronized void removeBankListener(BankListener a) {
        this.bank_listeners.remove(a);
        // actions_enabled goes off with the last listener, so add and delete stop building
        // BankAction objects.
        if ( bank_listeners.isEmpty() )
            actions_enabled = false;
    }

    /**
     * flag indicating if actions are enabled (yes, if there are bank listeners hooked into this object).
     */
    public boolean isActionsEnabled() { return actions_enabled; }
    // ************************************************************************

    /**
     * This sets the ParsingInfo for this KB.
     */
    public synchronized void setParsingInfo(ParsingInfo ret_pi) {
        this.parsing_info = ret_pi;
    }

    public ParsingInfo getParsingInfo() {
        return this.parsing_info;
    }

    public void setMCU(MetaCallUtils ret_mcu) {
        the_mcu = ret_mcu;
    }

    public MetaCallUtils getMCU() {
        return the_mcu;
    }

    public void printBank(PrintStream ps) {
        // The writer is flushed but not closed, so ps stays open for the caller.
        PrintWriter out = new PrintWriter(ps);
        out.println("Formula-to-FID mappings:");
        Enumeration forms = form2fid.keys();
        while ( forms.hasMoreElements() ) {
            Formula f = (Formula)forms.nextElement();
            Object fid = form2fid.get(f);
            out.println(f + " => " + fid);
        }
        out.println("");
        out.println("FID-to-Formula mappings (just the formula):");
        Enumeration fids = fid2fi.keys();
        while ( fids.hasMoreElements() ) {
            Object fid = fids.nextElement();
            FormInfo fi = (FormInfo)fid2fi.get(fid);
            out.println(fid + " => " + fi.formula);
        }
        out.println("");
        out.println("Positive antecedent functor mappings (to fids):");
        // posAnteFunctors turns indexing back on, so printing a suspended bank rebuilds its index.
        TermEnum tes = this.posAnteFunctors();
        while ( tes.hasMoreElements() ) {
            Term paf = tes.nextTerm();
            ArrayList f_ids = (ArrayList)pf2fid.get(paf);
            out.println(paf + " => " + f_ids);
        }
        out.println("");
        out.println("Negative antecedent functor mappings (to fids):");
        tes = this.negAnteFunctors();
        while ( tes.hasMoreElements() ) {
            Term paf = tes.nextTerm();
            ArrayList f_ids = (ArrayList)nf2fid.get(paf);
            out.println(paf + " => " + f_ids);
        }
        out.println("");
        out.println("Conclusion functor mappings (to fids):");
        tes = this.conclusionFunctors();
        while ( tes.hasMoreElements() ) {
            Term paf = tes.nextTerm();
            ArrayList f_ids = (ArrayList)cf2fid.get(paf);
            out.println(paf + " => " + f_ids);
        }
        out.println("");
        out.println("Constant Symbol mappings (to fids):");
        tes = this.constSymbols();
        while ( tes.hasMoreElements() ) {
            ConstSymbol cs = (ConstSymbol)tes.nextTerm();
            ArrayList f_ids = (ArrayList)cs2fid.get(cs);
            out.println(cs + " => " + f_ids);
        }
        out.flush();
    }

    /**
     * do we store this bank in an indexed fashion?
     */
    public void suspendIndexing(boolean index) {
        if ( index == ! indexing )
            return;
        if ( index )
            start_indexing();
        suspend_indexing();
    }
    /**
     * do we store this bank in an indexed fashion?
     */
    public boolean isIndexing() {
        return indexing;
    }
    protected void start_indexing() {
        // This assumes the index tables are empty, as suspend_indexing leaves them. On a bank
        // already indexed, every id would go into its lists a second time.
        indexing = true;
        Enumeration keys = form2fid.keys();
        while ( keys.hasMoreElements() ) {
            Formula f = (Formula)keys.nextElement();
            index_form(f, (Serializable)form2fid.get(f));
        }
    }
    protected void suspend_indexing() {
        // Only form2fid is kept. It is all start_indexing needs to rebuild the other tables.
        indexing = false;
        fid2fi.clear();
        pf2fid.clear();
        nf2fid.clear();
        cf2fid.clear();
        cs2fid.clear();
    }

    /**
     * if the bank is not indexed, then bring it up to snuff before proceeding.
     */
    protected final void handle_indexing() {
        // Every index read passes through here, so any lookup after a suspend rebuilds the index
        // and turns indexing back on.
        if ( ! indexing )
            start_indexing();
    }
}
