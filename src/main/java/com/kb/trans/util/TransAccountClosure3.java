package com.kb.trans.util;

import com.kb.graph.Edge;
import com.kb.graph.LEdge;
import com.kb.graph.TraverseAction;
import com.kb.graph.Vertex;

// collect leaves with DFS
class TransAccountClosure3 implements TraverseAction {
    
    public void call(Vertex v) {} // nothing to be done
    
    public void call(Edge e) {
        
        if (((LEdge)e).getLabel() == TransAccount.TAInfo.DEL) {
            return;
        }
        
        Vertex dst = e.dst();
        if (TransAccount.access$000(account).isWhite(dst)) {
            Edge[] kids = TransAccount.access$100(account).outEdges(dst);
            if (kids == null || kids.length == 0) {
                TransAccount.access$200(account).add(dst.getLabel());
            }
        }
    }
    
    TransAccountClosure3(TransAccount ta) {
        account = ta;
    }
    
    // back-pointer to the owning account
    final private TransAccount account;
    
}
