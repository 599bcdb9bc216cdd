/*
 * Groups top-level KIF expressions from a KifReader into batches and translates each batch to
 * OMSCNF clauses through MCodeTrans. A new batch starts at each "scls" Structure. readCNF hands
 * out the clauses of a batch one per call and reads the next batch only when the buffer is used
 * up. An "scls" that ends a batch is kept in pkbl and handed back by next_kbl, so it begins the
 * next batch.
 */
package com.kb.oms;

import com.kb.logic.util.ConstSymbolTable;
import com.kb.trans.oms.MCodeTrans;
import com.kb.trans.oms.OMSCST;
import com.kb.util.ArrayUtils;
import com.kb.xsb.Structure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A reader of MCode.
 */
public class MCodeReader implements Serializable {

    /**
     * Loads the constant symbol table from the OMS, then prints every CNF in the file named by the
     * first argument.
     */
    public static final void main(String[] args) {
        try {
            OMSAPI omsapi = new OMSAPI();
            System.out.println("building oms cst ...");
            OMSCST omscst = new OMSCST();
            omscst.loadFromOMS(omsapi);
            System.out.println("  done building oms cst");
            File file = new File(args.length > 0 ? args[0] : "c:/projects/com/kb/oms/mctest.kbl");
            MCodeReader reader = new MCodeReader(file,omscst);
            OMSCNF omscnf;
            while ((omscnf = reader.readCNF()) != null)
                System.out.println(omscnf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private final KifReader krdr;
    private final ConstSymbolTable the_cst;
    
    public MCodeReader(File file, ConstSymbolTable table) throws FileNotFoundException {
        this(new BufferedReader(new FileReader(file)), table);
    }
    
    public MCodeReader(Reader reader, ConstSymbolTable the_cst) {
        krdr = new KifReader(reader);
        // A symbol table is required: a null one raises Error rather than failing later in
        // MCodeTrans.
        if (the_cst == null)
            throw new Error("Requires a symbol table.");
        this.the_cst = the_cst;
        mctrans = new MCodeTrans(the_cst);
    }
    
    /**
     * pkbl holds the "scls" read ahead that closed the last batch until next_kbl hands it back.
     */
    private Object ckbl = null, pkbl = null; // Current KBL and Previous KBL
    
    private int clnr = -1, plnr = -1; // Line numbers of the current and previous KBLs

    /**
     * Structures of the batch being gathered; init_cnf clears it before each new batch.
     */
    private final ArrayList mclist = new ArrayList();
    
    private OMSCNF[] next_cnf; // Buffer of parsed CNFs
    private int cnf_idx = -1; // Index of CNF to be returned next
    private final MCodeTrans mctrans;
    
    /**
     * For "(scls a) (p x) (scls b)", the first call gathers [(scls a), (p x)], saves (scls b) as
     * pkbl and translates that batch. Later calls return the rest of its CNFs; once they are used
     * up, the next batch begins with the saved (scls b). Null is returned only at end of input
     * with nothing gathered.
     */
    public OMSCNF readCNF() throws IOException, SyntaxError {

        if (next_cnf != null && cnf_idx < next_cnf.length) 
            return next_cnf[cnf_idx++];

        init_cnf();

        if (read_kbl() == KifReader.eof)
            return null;

        Structure[] structures = new Structure[mclist.size()];
        mclist.toArray(structures);
        
        next_cnf = mctrans.toCNF(structures);
        
        // A batch that translates to no clauses raises Error listing its structures.
        if (next_cnf == null || next_cnf.length == 0)
            throw new Error("got no CNF from mcode: " + ArrayUtils.toString(structures));
        
        OMSCNF omscnf = next_cnf[0];
        cnf_idx = 1;
        return omscnf;
    }

    /**
     * Returns the eof sentinel only when nothing was gathered; otherwise it returns a fresh object
     * as a non-eof marker. The first "scls" of a batch is added like any other structure. Any
     * top-level value that is not a Structure raises Error, including the null read from "()".
     */
    private Object read_kbl() throws IOException, SyntaxError {
        while (true) {
            next_kbl();
            if (ckbl == KifReader.eof) {
                if (mclist.isEmpty())
                    return KifReader.eof;
                return new Object();
            }
            else {
                if (!(ckbl instanceof Structure))
                    th_err("expected a structure");
                Structure ckbl = (Structure) this.ckbl;
                if (ckbl.functor().equals("scls")) {
                    if (!mclist.isEmpty()) {
                        push_kbl();
                        return new Object();
                    }
                }
                mclist.add(ckbl);
            }
        }
    }
    
    /**
     * Does nothing at end of input, so eof is never moved into pkbl and stays in ckbl.
     */
    private void push_kbl() {
        if (ckbl == null || ckbl == KifReader.eof)
            return;
        pkbl = ckbl;
        ckbl = null;
        plnr = clnr;
        clnr = -1;
    }
    
    private void unpush_kbl() {
        ckbl = pkbl;
        pkbl = null;
        clnr = plnr;
        plnr = -1;
    }
    
    private void init_cnf() {
        mclist.clear();
        next_cnf = null;
        cnf_idx = -1;
    }
    
    private void next_kbl() throws IOException, SyntaxError {
        // Once eof has been read it stays in ckbl, so later calls read nothing more.
        if (ckbl == KifReader.eof)
            return;
        if (pkbl != null) {
            unpush_kbl();
            return;
        }
        // The line is taken before the read, so it is where the expression starts; th_err reports
        // it.
        clnr = krdr.getLineNumber();
        ckbl = krdr.readExpr();
    }
    
    private void th_err(String s) {
        throw new Error("line: " + clnr + ": " + s);
    }

}
