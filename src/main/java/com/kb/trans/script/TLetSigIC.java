/*
 * Writes a Prolog file of signature integrity-constraint rules. trans first indexes population
 * rules by the type they populate and by that type's supertypes. It then opens the output and
 * prints the fixed helper predicates kbsigisa1 to kbsigisa4 and their list forms. For each
 * SigICPred it emits, for each eligible type at its position, one violation rule and a
 * ddb_sig_ic_msg fact. Whether a type has a population rule picks the helper, and whether the EDB
 * predicate has a "t st" position picks the temporal rule shape over the non-temporal one.
 */
package com.kb.trans.script;

import com.kb.logic.ConstSymbol;
import com.kb.logic.Formula;
import com.kb.logic.Predicate;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Type;
import com.kb.logic.TypedPredicate;
import com.kb.logic.Variable;
import com.kb.logic.util.FormulaEnum;
import com.kb.logic.util.PredList;
import com.kb.logic.util.StructHt;
import com.kb.logic.util.TypeHierarchy;
import com.kb.trans.EDBPred;
import com.kb.trans.PopRule;
import com.kb.trans.SigICPred;
import com.kb.trans.TransPred;
import com.kb.trans.TransType;
import com.kb.trans.TransType_AType;
import com.kb.trans.util.TransHt;
import com.kb.trans.util.TransMap;
import com.kb.util.io.Misc;

import java.io.File;
import java.io.PrintWriter;
import java.util.ListIterator;

public class TLetSigIC extends Translet {
    private final File	        the_f;
    private PrintWriter	        the_pw;
    /**
     * Maps an EDB predicate to the predicate called as k(A,E) in temporal rules; an empty TransHt
     * is used when the constructor gets null.
     */
    private final TransMap	the_ht;
    private final PredList	sigic_preds;
    private final Predicate	the_isa;
    private final Predicate	the_isa1;
    private final Predicate	the_sup;
    /**
     * Reused scratch buffers: the_sb holds one rule, the_sb2 is shared by the helper-name step and
     * plit_str, and msg_sb holds one message fact.
     */
    private final StringBuffer	the_sb	= new StringBuffer(100);
    private final StringBuffer	the_sb2	= new StringBuffer( 50);
    private final StringBuffer	msg_sb	= new StringBuffer(100);
    /**
     * Keys are the terms that some population rule concludes into, plus the supertypes of such
     * types; trans_p reads only whether a key is present.
     */
    private StructHt	        the_prs;

    public TLetSigIC(Translator the_trsl, File f, TransMap m, PredList sigics, Predicate isa, Predicate isa1, Predicate sup) {
        super(the_trsl);
        the_f = f;
        the_ht = (m != null) ? m : new TransHt();
        sigic_preds = sigics;
        the_isa = isa;
        the_isa1 = isa1;
        the_sup = sup;
    }

    /**
     * collect_pop_rules must run first because trans_p reads the_prs, and the helpers are printed
     * before any rule so they head the file. The finally block flushes and closes the writer even
     * when a rule fails part way.
     */
    public void trans() throws Throwable {
        try {
            this.collect_pop_rules();
            the_pw = Misc.openPW(the_f);
            output_rules();
            for (ListIterator li = sigic_preds.listIterator(); li.hasNext();) {
            	SigICPred p = (SigICPred) li.next();
                trans_p(p);
            }
        } finally {
            if (the_pw != null) {
                the_pw.flush();
                Misc.close(the_pw);
            }
        }
    }

    private void trans_p(SigICPred p) {
        Predicate edb = p.getEDB();
        int pos = p.getPosition();
        Predicate k = (Predicate) the_ht.get(edb);
        // pos is 1-based, the same numbering plit_str uses to place X.
        Type[] tps = ((TypedPredicate)edb).getSignature().argTypes(pos);
        for (int i = 0; i < tps.length; i++) {
            Type t = tps[i];
            // A TransType is skipped unless it is a TransType_AType whose parameter is not itself
            // a TransType.
            if (!(t instanceof TransType) ||
                (t instanceof TransType_AType &&
                 !(((TransType_AType)t).typeParam() instanceof TransType))) {
                // isTop is true both for a populated type and for any type that collect_pop_rules
                // reached through allSupers.
                boolean isTop = the_prs.containsKey(t);
                sigic(p, edb, k, t, pos, isTop);
            }
        }
    }

    private void sigic(SigICPred p, Predicate edb, Predicate k, Type t,
                       int pos, boolean isTop) {
        // getPos returns -1 when there is no "t st" position, so any predicate that is not a
        // TransPred takes the non-temporal path.
        if (edb instanceof TransPred && ((TransPred)edb).getPos("t st")!=-1) {
            sigic_tem(p, edb, k, t, pos, isTop);
        } else {
            sigic_nontem(p, edb, k, t, pos, isTop);
        }
    }

    private void sigic_tem(SigICPred p, Predicate edb, Predicate k,
                           Type t, int pos, boolean isTop) {
        the_sb2.setLength(0);
        // Without a population rule the check negates kbsigisa1 with not; with one it negates the
        // tabled kbsigisa2 with tnot.
        if (!isTop) {
            the_sb2.append("not(").append("kbsigisa1");
        } else {
            the_sb2.append("tnot(").append("kbsigisa2");
        }
        // A TransType_AType argument holds a list, so the _all helper is used and the check runs
        // against the element type, turning e.g. kbsigisa2 into kbsigisa2_all.
        if (t instanceof TransType_AType) {
            the_sb2.append("_all");
            t = (Type) ((TransType_AType) t).typeParam();
        }
        // ss must be read out here, because plit_str below clears and refills the_sb2.
        String ss = the_sb2.toString();
        String ps = p.toPrologString();
        String ts = t.toPrologString();
        the_sb.setLength(0);
        // The rule succeeds, marking a violation, when the EDB literal binds X at pos and the
        // helper fails for X over S..E. E comes from k(A,E) when that succeeds and is otherwise
        // set to now. The extra parenthesis after E closes the not( or tnot( held in ss.
        the_sb.append(ps).append("(X,A,S,E) :- ").append(plit_str(edb, pos, true)).append(", ")
                .append("(").append(k.toPrologString()).append("(A,E) -> true ; E=now), ")
                .append(ss).append("(X,").append(t).append(",S,E)).\n");
        the_pw.print(the_sb.toString());
        add_ic_msg(ps, ts, pos, edb, true);
    }

    private void sigic_nontem(SigICPred p, Predicate edb, Predicate k, Type t,
                              int pos, boolean isTop) {
        the_sb2.setLength(0);
        // The non-temporal checks use kbsigisa3, or the tabled kbsigisa4 when a population rule
        // exists; both fix the interval to start..now.
        if (!isTop) {
            the_sb2.append("kbsigisa3");
        } else {
            the_sb2.append("kbsigisa4");
        }
        if (t instanceof TransType_AType) {
            the_sb2.append("_all");
            t = (Type) ((TransType_AType) t).typeParam();
        }
        String ss = the_sb2.toString();
        the_sb.setLength(0);
        String ps = p.toPrologString();
        String ts = t.toPrologString();
        // For pos 1 on an arity-3 predicate e this gives ps(X,A) :- e(X,_,A), not(kbsigisa3(X,t)).
        the_sb.append(ps).append("(X,A) :- ").append(plit_str(edb, pos, false)).append(", not(")
                .append(ss).append("(X,").append(ts).append(")).\n");
        the_pw.print(the_sb.toString());
        add_ic_msg(ps, ts, pos, edb, false);
    }

    private void add_ic_msg(String ps, String ts, int pos,
                            Predicate edb, boolean tem) {
        ConstSymbol rp = null;
        // The message names the related predicate of an EDBPred; the EDB predicate's own name is
        // used when that is null or edb is not an EDBPred.
        if (edb instanceof EDBPred) {
            rp = ((EDBPred) edb).getRelatedPred();
        } else {
            rp = edb;
        }
        String str1 = "", str2 = "";
        String rp_str = (rp == null) ? edb.toPrologString() : rp.toPrologString();
        String res_str = "", hsmt_str = ""; // bindings for reserved vars
        // res_str lists the head variables and pairs each reserved name ?X and ?A, plus ?S and ?E
        // for temporal rules, with its variable.
        if (tem) {
            res_str = ",[X,A,_,_],[['?X',X],['?A',A],['?S',S],['?E',E]],";
        } else {
            res_str = ",[X,A],[['?X',X],['?A',A]],";
        }
        msg_sb.setLength(0);
        // Yields e.g. ddb_sig_ic_msg(ps,[X,A],[['?X',X],['?A',A]],'The signature of r requires a t
        // in position 2, but ?X in ?A violates that.').
        msg_sb.append("ddb_sig_ic_msg(").append(ps).append(res_str)
                .append("'The signature of ").append(rp_str).append(" requires a ")
                .append(ts).append(" in position ").append(Integer.toString(pos))
                .append(", but ?X in ?A violates that");
        if (tem) {
            msg_sb.append(" during <code>[?S,?E)</code>");
        }
        msg_sb.append(".').\n");
        the_pw.print(msg_sb.toString());
    }

    /**
     * Builds the EDB literal with X at pos and anonymous variables elsewhere; the trailing
     * arguments are A, or A and S when temporal, so ct is the index of the last ordinary argument.
     * For arity 5, pos 2, temporal: ct = 3, giving e(_,X,_,A,S). It overwrites the_sb2.
     */
    private String plit_str(Predicate edb, int pos, boolean tem) {
        String str = "";
        int ct = tem ? edb.arity() - 2 : edb.arity() - 1;
        the_sb2.setLength(0);
        the_sb2.append(edb.toPrologString()).append("(");
        for (int i = 1; i < pos; i++) {
            the_sb2.append("_,");
        }
        the_sb2.append("X,");
        for (int i = pos + 1; i <= ct; i++) {
            the_sb2.append("_,");
        }
        if (tem) {
            the_sb2.append("A,S)");
        } else {
            the_sb2.append("A)");
        }
        str = the_sb2.toString();
        return str;
    }

    private void collect_pop_rules() {
        TypeHierarchy th = getTH();
        // the_prs is rebuilt from scratch on each call rather than added to.
        if (the_prs == null) {
            the_prs = new StructHt(-1, 100);
        } else {
            the_prs.clear();
        }
        FormulaEnum fe = formulas();
        Formula fr;
        while (fe.more()) {
            fr = fe.nextFormula();
            if (!(fr instanceof PopRule)) {
                continue;
            }
            Struct cr = fr.concAt(1);
            Term cf = cr.functor(), key = null;
            // For an isa or isa1 conclusion the populated type is its second argument; any other
            // conclusion is keyed by its functor.
            if (the_isa.equals(cf) || the_isa1.equals(cf)) {
                key = cr.argAt(2);
            } else {
                key = cr.functor();
            }
            // A variable key is resolved through the rule's resolveRect before it is stored.
            if (key instanceof Variable) {
                key = ((PopRule) fr).resolveRect((Variable) key);
            }
            // A later rule with the same key replaces the stored formula, which leaves key
            // membership unchanged.
            the_prs.put(key, fr);
            if (!(key instanceof Type)) {
                continue;
            }
            Type t = (Type) key;
            Type[] ss = th.allSupers(t);
            if (ss == null) {
                continue;
            }
            // Storing every type from allSupers makes trans_p treat a supertype of a populated
            // type as populated too.
            for (int i = 0; i < ss.length; i++) {
                if (ss[i] == t && ss[i] instanceof Term) {
                    continue;
                }
                the_prs.put(ss[i], fr);
            }
        }
    }

    private void output_rules() {
        String isa_str = the_isa.name();
        String isa1_str = the_isa1.name();
        String sup_str = the_sup.name();
        the_pw.print(new StringBuffer()
        .append("% Preds used within the sig ic rules")
        .append("\n\n")
        .append("% Temporal versions")
        .append("\n\n")
        .append("%:- mode kbsigisa1(+,+,+,+).")
        .append("\n")
        .append("kbsigisa1(X,Y,S,E) :- ")
        .append(isa1_str)  .append("(X,I,S1,E1), ")
        .append(sup_str)   .append("(I,Y), ")
        .append("\n                      ")
        .append("tContains(S1,E1,S,E).")
        .append("\n")
        .append(":- table(kbsigisa2/4).")
        .append("\n")
        .append("%:- mode kbsigisa2(+,+,+,+).")
        .append("\n")
        .append("kbsigisa2(X,Y,S,E) :- ").append(isa_str).append("(X,Y,_,S,E).")
        .append("\n")
        .append("\n")
        .append("%:- mode kbsigisa1_all(+,+,+,+).")
        .append("\n")
        .append("kbsigisa1_all([],_,_,_).")
        .append("\n")
        .append("kbsigisa1_all([X|R],Y,S,E) :- kbsigisa1(X,Y,S,E), kbsigisa1_all(R,Y,S,E).")
        .append("\n")
        .append("\n")
        .append(":- table(kbsigisa2_all/4).")
        .append("\n")
        .append("%:- mode kbsigisa2_all(+,+,+,+).")
        .append("\n")
        .append("kbsigisa2_all([],_,_,_).")
        .append("\n")
        .append("kbsigisa2_all([X|R],Y,S,E) :- kbsigisa2(X,Y,S,E), kbsigisa2_all(R,Y,S,E).")
        .append("\n")
        .append("\n")
        .append("% Non-temporal versions")
        .append("\n")
        .append("%:- mode kbsigisa3(+,+).")
        .append("\n")
        .append("kbsigisa3(X,Y) :- ")
        .append(isa1_str)
        .append("(X,I,start,now), ")
        .append(sup_str)
        .append("(I,Y).")
        .append("\n")
        .append("\n")
        .append(":- table(kbsigisa4/2).")
        .append("\n")
        .append("%:- mode kbsigisa4(+,+).")
        .append("\n")
        .append("kbsigisa4(X,Y) :- ").append(isa_str).append("(X,Y,_,start,now).")
        .append("\n")
        .append("\n")
        .append("%:- mode kbsigisa3_all(+,+).")
        .append("\n")
        .append("kbsigisa3_all([],_).")
        .append("\n")
        .append("kbsigisa3_all([X|R],Y) :- kbsigisa3(X,Y), kbsigisa3_all(R,Y).")
        .append("\n")
        .append("\n")
        .append(":- table(kbsigisa4_all/2).")
        .append("\n")
        .append("%:- mode kbsigisa4_all(+,+).") 
        .append("\n")
        .append("kbsigisa4_all([],_).") 
        .append("\n")
        .append("kbsigisa4_all([X|R],Y) :- kbsigisa4(X,Y), kbsigisa4_all(R,Y).")
        .append("\n")
        .append("\n")
        .append("% the sig ic rules")
        .append("\n\n").toString());
    }
}
