/*
 * Describes one candidate accessor derived from a predicate: the argument position the owning
 * collection fills, the position returned, and the positions left as parameters.
 */
package com.kb.apigen;

class Method {
    Object pred;
    int me, ret;
    int[] args;
    
    Method (Object pred, int me, int ret, int[] args) {
        this.pred = pred;
        this.me = me;
        this.ret = ret;
        this.args = args;
    }
    
    /**
     * Equality ignores args. This is safe only because addMethods derives args from the arity and
     * the two positions, so Vector.contains removes duplicates by pred, me and ret.
     */
    public boolean equals (Object o) {
        if (o instanceof Method) {
            Method method = (Method)o;
            return (pred.equals (method.pred) &&
                    me == method.me &&
                    ret == method.ret);
        } else {
            return false;
        }
    }
    public String toString () {
        return pred + "(" + me + ") -> " + ret;
    }
}
