/*
 * Connection to the database named by the "kb.omsDatabase" property, defaulting to "oms". Its
 * public methods delegate to asker, adder, deleter and utils helpers that all share this
 * connection, and all but toKBL convert QueryFailed into QueryFailure. Form IDs are passed as
 * "fid" Structures whose first argument is the Integer ID.
 */
package com.kb.oms;

import com.kb.client.Connection;
import com.kb.client.ConnectionFailure;
import com.kb.client.QueryFailure;
import com.kb.client_server.Answers;
import com.kb.client_server.QueryFailed;
import com.kb.kbddutil.KBProperties;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

public class OMSAPI extends Connection {

    /**
     * Field initializers run after the Connection constructor, so each helper gets a connection
     * that is already set up.
     */
    private final OMSAsker asker = new OMSAsker(this);

    private final OMSAdder adder = new OMSAdder(this);

    private final OMSDeleter deleter = new OMSDeleter(this);

    private final OMSUtils utils = new OMSUtils(this);

    public OMSAPI() throws ConnectionFailure {
        super(KBProperties.get("kb.omsDatabase", "oms"));
    }

    public void archive(String file) {
        server.archive(file);
    }

    public void restore(String file) {
        server.restore(file);
    }

    /** Return the FID for st if st is inserted into the knowledge base;
     * Otherwise return null */
    public Object insert(Structure st, Object ctx) throws QueryFailure {
        try {
            // A new FID is drawn before the add, so getNextFID is called even when addToOMS
            // returns null and insert returns null.
            Structure fid = utils.getNextFID();
            if (adder.addToOMS(st, fid, ctx) != null)
                return fid;
            else
                return null;
        } catch (QueryFailed qf) {
            throw new QueryFailure(qf.getMessage());
        }
    }

    /** Delete all forms matching st.  Return true if all matching forms were successfully deleted;
     * Otherwise false.
     * */
    public boolean delete(Structure st) throws QueryFailure {
        // Stops at the first failed deletion, so earlier matches stay deleted and later ones are
        // not tried; with no matches it returns true.
        Structure[] fids = getFIDs(st);
        for (int i = 0; i < fids.length; i++)
            if (!deleteFID(fids[i]))
                return false;
        return true;
    }

    public boolean deleteFID(Structure fid) throws QueryFailure {
        try {
            // The first argument must be an Integer, as it is in the fids built by getFIDs and
            // getUses.
            return deleter.deleteFID((Integer) fid.arg(0));
        } catch (QueryFailed qf) {
            throw new QueryFailure(qf.getMessage());
        }
    }

    public boolean deleteID(Integer id) throws QueryFailure {
        try {
            return deleter.deleteFID(id);
        } catch (QueryFailed qf) {
            throw new QueryFailure(qf.getMessage());
        }
    }

    public boolean deleteSymbol(String sym) throws QueryFailure {
        try {
            return deleter.deleteSymbol(sym);
        } catch (QueryFailed qf) {
            throw new QueryFailure(qf.getMessage());
        }
    }

    public Structure[] getUses(String sym) throws QueryFailure {
        try {
            Integer[] ids = utils.getUses(sym);
            Structure[] fids = new Structure[ids.length];
            for (int i = 0; i < fids.length; i++)
                fids[i] = new Structure("fid", ids[i]);
            return fids;
        } catch (QueryFailed qf) {
            throw new QueryFailure(qf.getMessage());
        }
    }

    public Structure getFID(Structure st) throws QueryFailure {
        // Takes the first answer in the order the server returns them, or null when none match.
        Structure[] fids = getFIDs(st);
        if (fids.length == 0)
            return null;
        else
            return fids[0];
    }

    public Structure[] getFIDs(Structure st) throws QueryFailure {
        try {
            // Asks fidFor(X, st) with X as the only output variable; column 0 of each answer is
            // wrapped as a fid.
            Variable X = new Variable("X");
            Structure q = new Structure("fidFor", X, st);
            Answers ans = utils.getAnswers(q, new Variable[] { X });
            int len = ans.numAnswers();
            Structure[] fids = new Structure[len];
            for (int i = 0; i < len; i++)
                fids[i] = new Structure("fid", ans.answer(i, 0));
            return fids;
        } catch (QueryFailed qf) {
            throw new QueryFailure(qf.getMessage());
        }
    }
    
    public Structure getSentence(Structure fid) throws QueryFailure {
        try {
            return utils.getForm((Integer) fid.arg(0));
        } catch (QueryFailed qf) {
            throw new QueryFailure(qf.getMessage());
        }
    }
     
    public Structure getSentence(Integer id) throws QueryFailure {
    	try {
    		return utils.getForm(id);
        } catch (QueryFailed qf) {
            throw new QueryFailure(qf.getMessage());
        }
    }
    
    public OMSAnswers ask(Object query) throws QueryFailure {
        try {
            return asker.ask(query);
        } catch (QueryFailed qf) {
            throw new QueryFailure(qf.getMessage());
        }
    }

    /**
     * Shared by matchSymbols and toKBL as their single output variable.
     */
    private static final Variable X = new Variable("X");

    private static final Variable[] fv_X = new Variable[] { X };

    public String[] matchSymbols(String pat) throws QueryFailure {
        try {
        	// Each answer to matchPatternToSymbol(pat, X) is cast to String, so the server must
        	// bind X to strings.
        	Structure q = new Structure("matchPatternToSymbol", pat, X);
            Answers ans = utils.getAnswers(q, fv_X);
            String[] results = new String[ans.numAnswers()];
            for (int i = 0; i < results.length; i++)
                results[i] = (String) ans.answer(i, 0);
            return results;
        } catch (QueryFailed e1) {
            throw new QueryFailure(e1.getMessage());
        }
    }
    
    public String toKBL(Structure sent) {
        Structure q = new Structure("oms_deparse", sent, X);
        try {
            // Only the first answer is used; on failure the trace is printed and null returned
            // instead of throwing.
            return (String) utils.getFirst(q, fv_X);
        } catch (QueryFailed qf) {
            qf.printStackTrace();
            return null;
        }
    }

    
}
