package com.kb.server;

import com.kb.client_server.Answers;
import com.kb.client_server.QueryFailed;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

/**
 * Maps a KB predicate to the predicates that implement it, as the
 * facts kbprop(Impl/IArity, Kind(Name/Arity)) and kbarg(Impl/IArity, Pos, Type)
 * declare them (Kind is idb or edb).  A signature is a Structure
 * Impl(T1..Tn) of the argument types; none means the predicate is its
 * own implementation.
 */
class SigMap {
    Server server;
    String kind;

    SigMap(Server s, String kind) {
        server = s;
        this.kind = kind;
    }

    /** key is Name/Arity */
    Structure[] signature(Structure key) throws QueryFailed {
        Variable impl = new Variable("Impl");
        Variable arity = new Variable("IArity");
        Answers a = server.sm.directQuery(new Structure("kbprop",
                new Structure("/", impl, arity), new Structure(kind, key)),
                new Variable[] { impl, arity });
        Structure[] sigs = new Structure[a.numAnswers()];
        for (int i = 0; i < sigs.length; i++) {
            Object[] types = new Object[((Integer)a.answer(i, 1)).intValue()];
            Variable pos = new Variable("Pos");
            Variable type = new Variable("Type");
            Answers t = server.sm.directQuery(new Structure("kbarg",
                    new Structure("/", a.answer(i, 0), a.answer(i, 1)), pos, type),
                    new Variable[] { pos, type });
            for (int j = 0; j < t.numAnswers(); j++) {
                types[((Integer)t.answer(j, 0)).intValue() - 1] = t.answer(j, 1);
            }
            sigs[i] = new Structure(a.answer(i, 0), types);
        }
        return sigs;
    }
}
