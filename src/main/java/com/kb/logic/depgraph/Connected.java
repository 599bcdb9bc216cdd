package com.kb.logic.depgraph;

import com.kb.graph.CC;
import com.kb.graph.SCC;
import com.kb.logic.Term;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A class which contains information relevant to the connected
 * components and the strongly connected components of a given
 * dependency graph.
 * 
 *
 */
public class Connected implements Serializable {
    /** The dependency graph being analysed. */
    private final DependencyGraph the_dg;

    /** A table that maps terms into an integer array that holds the
     * cc index in index 0 and the scc index in index 1. */
    private final Hashtable f2ccs = new Hashtable();

    /** An array that holds all of the connected components of the current
     * graph given in the constructor. */
    private ArrayList[] the_ccs;

    /** An array that holds all of the strongly connected components of the
     * current graph. */
    private ArrayList[] the_sccs;

    /** This is a 2d array that holds cc size information in sorted order
     * (with smallest first, that is, to the smallest index in the array).
     * Index [i][0] holds the size information, index [i][1] holds the
     * number of sets of that size.  Only sizes that occur are listed. */
    private int[][] cc_sizes;

    /** The scc analog of cc_sizes. */
    private int[][] scc_sizes;

    //
    // constructor(s)
    //

    /** Standard constructor that only takes a dependency graph. */
    public Connected(DependencyGraph the_dg) {
        this.the_dg = the_dg;
    } // end Connected.constructor(DependencyGraph)

    // methods

    /** Analyses the curent graph such that other methods in this class can
     * be used. */
    public void analyse() {
        // initTables must run first: the loops below fetch the int[] for each vertex term and
        // write into it, and they do not create new entries.
        this.initTables();

        // create all of the connected components
        CC the_cc_guy = new CC(the_dg);
        the_ccs = the_cc_guy.getCCs();
        
        // build up the cc table
        for (int i = 0; i < the_ccs.length; i++) {
            ArrayList currcc = the_ccs[i];

            // set each value in the cc that currcc represents to i in f2ccs
            for (int j = 0, size = currcc.size(); j < size; j++) {
                DGVertex dgv = (DGVertex) currcc.get(j);
                Term curr_formula = dgv.getTerm();
                int[] val = (int[]) f2ccs.get(curr_formula);
                // Index 0 of the entry holds the cc index; index 1 is filled in by the scc loop
                // below.
                val[0] = i;
            }
        } // for: each i in the_ccs

        // determine the cc sizes
        this.determineCCSizes();

        // create the ssc's
        SCC the_scc_guy = new SCC(the_dg);
        the_sccs = the_scc_guy.getSCCs();

        // build up the scc table
        for (int i = 0; i < the_sccs.length; i++) {
            ArrayList currcc = the_sccs[i];

            // set each value in the scc that currcc represents to i in f2ccs
            for (int j = 0, size = currcc.size(); j < size; j++) {
                DGVertex dgv = (DGVertex) currcc.get(j);
                Term curr_formula = dgv.getTerm();
                int[] val = (int[]) f2ccs.get(curr_formula);
                val[1] = i;
            }
        } // for: each i in the_sccs

        // determine the scc sizes
        this.determineSCCSizes();
    } // end Connected.analyse()

    /** Initialises the data structures contained within this object,
     * including clearing f2ccs. */
    public void initTables() {
        // empty f2ccs, and set all the values to -1
        this.clearTables();

        for (Enumeration ve = this.the_dg.vertices(); ve.hasMoreElements();) {
            DGVertex dgv = (DGVertex) ve.nextElement();
            Term curr_formula = dgv.getTerm();
            // Every vertex term starts at {-1, -1}, meaning no cc or scc yet. Vertices whose terms
            // are equal share one table entry, and the last put wins.
            f2ccs.put(curr_formula, new int[] {-1, -1});
        }
    } // end Connected.initTables()

    /** Sets the cc and scc arrays to null and empties f2ccs. */
    public void clearTables() {
        // Setting both arrays to null makes isAnalysed false until analyse runs again.
        this.the_ccs = null;
        this.the_sccs = null;
        this.f2ccs.clear();
    } // end Connected.clearTables()

    /** Returns the cc index that the term represents.  If the term is not a
     * member of the graph, or there is no information in this class, then this
     * method returns -1.
     *
     * @param the_term is the term that is contained within one of our ccs. */
    public int getCCIndex(Term the_term) {
        int[] vals = (int[]) f2ccs.get(the_term);
        // A term that is not in the table and a term that has not been analysed both give -1, so
        // callers cannot tell the two cases apart.
        if (vals == null) return -1;
        return vals[0];
    } // end Connected.getCCIndex(Term)

    /** Returns true iff the_term is contained within a connected component.
     * May return false if there is no information in this object. */
    public boolean inCC(Term the_term) {
        return this.getCCIndex(the_term) != -1;
    } // end Connected.inCC(Term)

    /** Returns the ArrayList of DGVertex objects representing the cc that
     * the_term is a member of.  If the term is not a member of the graph, or
     * there is no information contained within this class, then this method
     * may return null. */
    public ArrayList getCC(Term the_term) {
        int cc_index = this.getCCIndex(the_term);
        if (cc_index == -1) return null;
        // Returns the internal list itself, not a copy.
        return this.the_ccs[cc_index];
    } // end Connected.getCC(Term)

    /** Returns the scc index that the term represents.  If the term is not a
     * member of the graph, or there is no information in this class, then this
     * method returns -1.
     *
     * @param the_term is the term that is contained within one of our sccs. */
    public int getSCCIndex(Term the_term) {
        int[] vals = (int[]) f2ccs.get(the_term);
        if (vals == null) return -1;
        return vals[1];
    } // end Connected.getSCCIndex(Term)

    /** Returns true iff the_term is contained within a strongly connected component.
     * May return false if there is no information in this object that
     * could determine otherwise. */
    public boolean inSCC(Term the_term) {
        return this.getSCCIndex(the_term) != -1;
    } // end Connected.inSCC(Term)

    /** Returns the ArrayList of DGVertex objects representing the scc that
     * the_term is a member of.  If the term is not a member of the graph, or
     * there is no information contained within this class, then this method
     * may return null. */
    public ArrayList getSCC(Term the_term) {
        int scc_index = this.getSCCIndex(the_term);
        if (scc_index == -1) return null;
        return this.the_sccs[scc_index];
    } // end Connected.getSCC(Term)

    /** Returns a reference to the array inside this object that stores all
     * the connected components.  This array is not to be fiddled with --
     * it's here for informational purposes. */
    public ArrayList[] getCCs() {
        // Returns null until analyse has run, and again after clearTables or initTables.
        return this.the_ccs;
    } // end Connected.getCCs()

    /** Returns a reference to the array inside this object that stores all
     * the strongly connected components.  This array *is not* to be
     * fiddled with. */
    public ArrayList[] getSCCs() {
        return this.the_sccs;
    } // end Connected.getSCCs()

    /** Returns the underlying dependency graph object represented by this
     * analyser/connection finder/component builder. */
    public DependencyGraph getDG() {
        return this.the_dg;
    } // end Connected.getDG()

    protected void determineCCSizes() {
        if (this.the_ccs == null) return;

        int biggest_cc = -1; // size of the biggest one

        // find the biggest connected component
        for (int i = 0; i < this.the_ccs.length; i++) {
            if (this.the_ccs[i].size() > biggest_cc) {
                biggest_cc = this.the_ccs[i].size();
            }
        }

        // see if we're done already
        if (biggest_cc == -1) {
            this.cc_sizes = new int[0][]; // no information
            return;
        }

        // determine the sizes of the ccs
        int[] sizes = new int[biggest_cc];
        for (int j = 0; j < sizes.length; j++) {
            sizes[j] = 0;
        }

        for (int i = 0; i < this.the_ccs.length; i++) {
            // sizes[k] counts the ccs of size k + 1. For ccs of sizes 3, 1 and 3, sizes is [1, 0,
            // 2].
            sizes[this.the_ccs[i].size() - 1]++;
        }

        // count up the size information we'll end up with
        int total_size = 0;
        for (int j = 0; j < sizes.length; j++) {
            if (sizes[j] != 0) total_size++;
        }

        // Only sizes that occur get a row. For the example above, cc_sizes is {{1,1},{3,2}},
        // smallest first.
        this.cc_sizes = new int[total_size][2];

        // put it into the array
        int index = 0;
        for (int j = 0; j < sizes.length; j++) {
            if (sizes[j] != 0) {
                this.cc_sizes[index][0] = j + 1;
                this.cc_sizes[index++][1] = sizes[j];
            }
        }
    } // end Connected.determineCCSizes()

    protected void determineSCCSizes() {
        if (this.the_sccs == null) return;

        int biggest_scc = -1; // size of the biggest one

        // find the biggest strongly connected component
        for (int i = 0; i < this.the_sccs.length; i++) {
            if (this.the_sccs[i].size() > biggest_scc) {
                biggest_scc = this.the_sccs[i].size();
            }
        }

        // see if we're done already
        if (biggest_scc == -1) {
            this.scc_sizes = new int[0][]; // no information
            return;
        }

        // determine the sizes of the sccs
        int[] sizes = new int[biggest_scc];
        for (int j = 0; j < sizes.length; j++) {
            sizes[j] = 0;
        }

        for (int i = 0; i < this.the_sccs.length; i++) {
            // sizes[k] counts the sccs of size k + 1, the same layout as in determineCCSizes.
            sizes[this.the_sccs[i].size() - 1]++;
        }

        // count up the size information we'll end up with
        int total_size = 0;
        for (int j = 0; j < sizes.length; j++) {
            if (sizes[j] > 0) total_size++;
        }

        this.scc_sizes = new int[total_size][2];

        // put it into the array
        int index = 0;
        for (int j = 0; j < sizes.length; j++) {
            if (sizes[j] != 0) {
                this.scc_sizes[index][0] = j + 1;
                this.scc_sizes[index++][1] = sizes[j];
            }
        }
    } // end Connected.determineSCCSizes()

    public int[][] getCCSizes() {return this.cc_sizes;} // end Connected.getCCSizes()
    public int[][] getSCCSizes() {return this.scc_sizes;} // end Connected.getSCCSizes()

    /** Returns true iff this object has been analysed -- that is, if the
     * analyse() method has been called after the last iniitTables() method
     * call. */
    public boolean isAnalysed() {
        // Both arrays are set only by analyse, and only clearTables resets them to null.
        return (this.the_ccs != null) && (this.the_sccs != null);
    } // end Connected.isAnalysed()
} // end Connected class
