/*
 * CNF clause whose form ID and context ID terms are fixed at construction and only read
 * afterwards.
 */
package com.kb.oms;

import com.kb.logic.CNF;
import com.kb.logic.FunctionTerm;
import com.kb.logic.util.LitList;

public class OMSCNF extends CNF {

    private final FunctionTerm the_fid;
    
    private final FunctionTerm the_cid;
    
    public OMSCNF(LitList lits, FunctionTerm fid, FunctionTerm cid) {
        super(lits);
        the_fid = fid;
        the_cid = cid;
    }
    
    public final FunctionTerm getFID() {
        return the_fid;
    }
    
    public final FunctionTerm getCID() {
        return the_cid;
    }

}
