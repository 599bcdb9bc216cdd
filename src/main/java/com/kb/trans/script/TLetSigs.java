/*
 * Writes a Prolog file of facts describing typed predicates and functions. kbprop(Name/Arity,Kind)
 * says what kind of symbol it is and what it derives from, kbarg and kbret list its allowed
 * argument and return types, and kbbp gives a mode that is not any. trans walks the given
 * predicate list and then the symbol table's functors, and handle picks one generator by the
 * functor's class. Only symbols of none of the listed kinds pass through checkSignature and
 * gen_sig, which add the type facts. The reverse maps lead from an EDB or EN predicate back to the
 * predicate it came from.
 */
package com.kb.trans.script;

import com.kb.logic.FunctSignature;
import com.kb.logic.Functor;
import com.kb.logic.Predicate;
import com.kb.logic.Signature;
import com.kb.logic.Type;
import com.kb.logic.TypedFunction;
import com.kb.logic.TypedFunctor;
import com.kb.logic.TypedPredicate;
import com.kb.logic.util.Mode;
import com.kb.logic.util.PredEnum;
import com.kb.logic.util.PredList;
import com.kb.trans.BuiltIn;
import com.kb.trans.ConjPred;
import com.kb.trans.DisjPred;
import com.kb.trans.EDBPred;
import com.kb.trans.ENPred;
import com.kb.trans.ExistsPred;
import com.kb.trans.ICPred;
import com.kb.trans.KBEDBPred;
import com.kb.trans.LayerPred;
import com.kb.trans.NegPred;
import com.kb.trans.SigICPred;
import com.kb.trans.TBasePred;
import com.kb.trans.TablePred;
import com.kb.trans.TransError;
import com.kb.trans.TransFunc;
import com.kb.trans.TransPred;
import com.kb.trans.UnlessPred;
import com.kb.trans.proc.NoSignatureException;
import com.kb.trans.proc.PartialSignatureException;
import com.kb.trans.util.TransHt;
import com.kb.trans.util.TransMap;
import com.kb.util.io.Misc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

public class TLetSigs extends Translet {
    private final File	 the_f;
    private final PredList plist;
    private final PredList skips;
    /**
     * Only the reverse of this map is read, to find the predicate an EDBPred came from.
     */
    private final TransMap edb_map;
    /**
     * Maps EDB predicates to EN predicates; an empty TransHt is used when the constructor gets
     * null.
     */
    private final TransMap en_map;
    private final TransMap edb_rev;
    private final TransMap en_rev;
    private PrintWriter	   spw;
    /**
     * Each buffer starts with its fact's opening and setLength cuts it back to that prefix: 6
     * characters for kbarg( and kbret(, 5 for kbbp( and 7 for kbprop(. Changing a prefix means
     * changing every matching setLength.
     */
    private final StringBuffer argsb = new StringBuffer(100).append("kbarg(");
    private final StringBuffer retsb = new StringBuffer(100).append("kbret(");
    private final StringBuffer mdsb	 = new StringBuffer(100).append("kbbp(");
    private final StringBuffer ppsb	 = new StringBuffer(100).append("kbprop(");

    public TLetSigs(Translator the_trsl, File f, PredList pl, PredList skips,
                    TransMap emap, TransMap enmap) {
        super(the_trsl);
        the_f = f;
        this.skips = skips;
        if (pl == null) {
            plist = new PredList();
        } else {
            plist = pl;
        }
        edb_map = emap;
        en_map = (enmap != null) ? enmap : new TransHt();
        edb_rev = edb_map.reverse();
        en_rev = en_map.reverse();
    }

    /**
     * Functors from plist are handled without consulting skips; those from the symbol table are
     * skipped when untyped, built in or listed in skips. PrintWriter methods do not throw
     * IOException, so the catch covers opening the file and rethrows it as a TransError.
     */
    public void trans() throws Throwable {
        try {
            spw = new PrintWriter(new BufferedWriter(new FileWriter(the_f)));
            for (PredEnum pe = plist.preds(); pe.more();) {
                Predicate p = pe.nextPred();
                if (!(p instanceof TypedFunctor) || p instanceof BuiltIn) {
                    continue;
                }
                handle((TypedFunctor) p);
            }
            for (Enumeration e = getCST().functors(); e.hasMoreElements();) {
                Object o = e.nextElement();
                if (!(o instanceof TypedFunctor) || o instanceof BuiltIn ||
                	skips.contains(o)) {
                    continue;
                }
                handle((TypedFunctor) o);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new TransError("IOException printing sig file" + e.toString());
        } finally {
            if (spw != null) {
                spw.flush();
                Misc.close(spw);
            }
        }
    }

    /**
     * The first matching instanceof test wins, so this order decides the tag of a functor that is
     * an instance of several of these classes. Only the last branch checks the signature and emits
     * kbarg and kbret facts; a missing or incomplete signature throws there before anything is
     * printed for that functor.
     */
    private void handle(TypedFunctor tf) throws PartialSignatureException, NoSignatureException {
        if (tf instanceof SigICPred) {
            gen_si((SigICPred) tf);
        } else if (tf instanceof ICPred) {
            gen_ii((ICPred) tf);
        } else if (tf instanceof KBEDBPred) {
            gen_ke((KBEDBPred) tf);
        } else if (tf instanceof NegPred) {
            gen_ng((NegPred) tf);
        } else if (tf instanceof ConjPred) {
            gen_cj((ConjPred) tf);
        } else if (tf instanceof DisjPred) {
            gen_dj((DisjPred) tf);
        } else if (tf instanceof ExistsPred) {
            gen_sk((ExistsPred) tf);
        } else if (tf instanceof UnlessPred) {
            gen_un((UnlessPred) tf);
        } else if (tf instanceof LayerPred) {
            gen_la((LayerPred) tf);
        } else if (tf instanceof TablePred) {
            gen_ta((TablePred) tf);
        } else if (tf instanceof TBasePred) {
            gen_tb((TBasePred) tf);
        } else {
            checkSignature(tf);
            gen_sig(tf);
        }
        // Every handled functor except an ENPred may also get a kbbp fact.
        if (!(tf instanceof ENPred)) {
            gen_kbbp(tf);
        }
    }

    /**
     * Appends Name/Arity, e.g. p/2. = is wrapped as (=) so Prolog reads it as an atom, and a
     * negative arity gets a space after the slash so / and - are not read as one symbol token,
     * giving p/ -1.
     */
    private StringBuffer append_desc(StringBuffer sb, Functor f) {
        String s = f.toPrologString();
        if (s.equals("=")) {
            s = new StringBuffer().append("(").append(s).append(")").toString();
        }
        sb.append(s).append('/');
        int arity = f.arity();
        if (arity < 0) {
            sb.append(' ');
        }
        return sb.append(arity);
    }

    // signature generation code
    private void gen_kbbp(TypedFunctor tf) {
        // Functions and predicates whose mode is any get no kbbp fact; otherwise this writes e.g.
        // kbbp(p/2,M). with M the mode's Prolog form.
        if (!(tf instanceof Predicate)) {
            return;
        }
        Mode m = ((Predicate) tf).getMode();
        if (m.isAny()) {
            return;
        }
        mdsb.setLength(5);
        append_desc(mdsb, tf).append(',').append(m.toPrologString())
                .append(").\n");
        spw.print(mdsb.toString());
    }

    private void gen_idb(TypedPredicate tp) {
        // Emits kbprop(P/N,idb(U/M)). where U is the underlying functor of a TransPred that has
        // one and otherwise the predicate itself, e.g. kbprop(p/2,idb(p/2)).
        ppsb.setLength(7);
        append_desc(ppsb, tp).append(",idb(");
        Functor fun = null;
        if (tp instanceof com.kb.trans.TransPred &&
            (fun = ((com.kb.trans.TransPred) tp).getUnderlying()) != null) {
            append_desc(ppsb, fun);
        } else {
            append_desc(ppsb, tp);
        }
        ppsb.append(")).\n");
        spw.print(ppsb.toString());
    }

    // handle trans fun separately
    private void gen_fun(TypedFunction tf) {
        // Same shape as gen_idb with the tag fun; a TransFunc with no underlying functor names
        // itself.
        ppsb.setLength(7);
        append_desc(ppsb, tf).append(",fun(");
        if (!(tf instanceof TransFunc)) {
            append_desc(ppsb, tf);
        } else {
            TransFunc ftf = ((TransFunc) tf);
            if (ftf.getUnderlying() == null) {
                append_desc(ppsb, tf);
            } else {
                append_desc(ppsb, ftf.getUnderlying());
            }
        }
        ppsb.append(")).\n");
        spw.print(ppsb.toString());
    }

    // edb(<desc>) -- when a pred is considered edb
    private void gen_edb(EDBPred ep) {
        Object o = null;
        Predicate edb_p = null;
        // The source predicate must be in edb_rev, or a TransError stops the whole file.
        if ((o = edb_rev.get(ep)) == null) {
            throw new TransError("no related pred in reverse mapping for EDBPred: " +
                                 ep.descString());
        } else {
            edb_p = (Predicate) o;
        }
        Functor fun = null;
        // The fact names the source's underlying functor when the source is a TransPred that has
        // one, otherwise the source itself.
        if (!(edb_p instanceof com.kb.trans.TransPred &&
            (fun = ((com.kb.trans.TransPred) edb_p).getUnderlying()) != null)) {
            fun = edb_p;
        }
        ppsb.setLength(7);
        append_desc(ppsb, ep).append(",edb(");
        append_desc(ppsb, fun).append(")).\n");
        spw.print(ppsb.toString());
    }

    // en ps points to defined pred (to alias def)
    private void gen_edb(ENPred ep) {
        Object o = null;
        EDBPred ep_edb = null;
        // Follows two reverse maps, ENPred to its EDBPred and then to the source predicate,
        // throwing TransError at either missing link; unlike the EDBPred case the source itself is
        // named, never its underlying functor.
        if ((o = en_rev.get(ep)) == null) {
            throw new TransError("no related EDBPred in reverse mapping for ENPred: " +
                                 ep.descString());
        } else {
            ep_edb = (EDBPred) o;
        }
        Predicate edb_p = null;
        if ((o = edb_rev.get(ep_edb)) == null) {
            throw new TransError("no related pred in reverse mapping for EDBPred: " +
                                 ep.descString());
        } else {
            edb_p = (Predicate) o;
        }
        ppsb.setLength(7);
        append_desc(ppsb, ep).append(",edb(");
        append_desc(ppsb, edb_p).append(")).\n");
        spw.print(ppsb.toString());
    }

    private void gen_si(SigICPred p) {
        // The fixed-tag generators write kbprop(Name/Arity,Tag). with si, ii, ng, ke, cg, dg, sk
        // or un, e.g. kbprop(q/3,ng).
        ppsb.setLength(7);
        append_desc(ppsb, p).append(",si").append(").\n");
        spw.print(ppsb.toString());
    }

    private void gen_ii(ICPred p) {
        ppsb.setLength(7);
        append_desc(ppsb, p).append(",ii").append(").\n");
        spw.print(ppsb.toString());
    }

    private void gen_ng(NegPred p) {
        ppsb.setLength(7);
        append_desc(ppsb, p).append(",ng").append(").\n");
        spw.print(ppsb.toString());
    }

    private void gen_ke(KBEDBPred p) {
        ppsb.setLength(7);
        append_desc(ppsb, p).append(",ke").append(").\n");
        spw.print(ppsb.toString());
    }

    private void gen_cj(ConjPred p) {
        ppsb.setLength(7);
        append_desc(ppsb, p).append(",cg").append(").\n");
        spw.print(ppsb.toString());
    }

    private void gen_dj(DisjPred p) {
        ppsb.setLength(7);
        append_desc(ppsb, p).append(",dg").append(").\n");
        spw.print(ppsb.toString());
    }

    private void gen_sk(ExistsPred p) {
        ppsb.setLength(7);
        append_desc(ppsb, p).append(",sk").append(").\n");
        spw.print(ppsb.toString());
    }

    private void gen_un(UnlessPred p) {
        ppsb.setLength(7);
        append_desc(ppsb, p).append(",un").append(").\n");
        spw.print(ppsb.toString());
    }

    private void gen_la(LayerPred p) {
        ppsb.setLength(7);
        // The layer, table and tbase facts also name a related functor: the parent, the underlying
        // predicate or the base predicate, e.g. kbprop(l/2,layer(p/2)).
        append_desc(ppsb, p).append(",layer(");
        append_desc(ppsb, p.getParent()).append(")).\n");
        spw.print(ppsb.toString());
    }

    private void gen_ta(TablePred p) {
        ppsb.setLength(7);
        append_desc(ppsb, p).append(",table(");
        append_desc(ppsb, p.getUnderlying()).append(")).\n");
        spw.print(ppsb.toString());
    }

    private void gen_tb(TBasePred p) {
        ppsb.setLength(7);
        append_desc(ppsb, p).append(",tbase(");
        append_desc(ppsb, p.baseFor()).append(")).\n");
        spw.print(ppsb.toString());
    }

    /**
     * i is the 1-based argument position, and each allowed type gets its own fact, so a position
     * with types a and b yields kbarg(p/2,1,a). and kbarg(p/2,1,b).
     */
    private void gen_kbarg(TypedFunctor tf, int i, Type t) {
        argsb.setLength(6);
        append_desc(argsb, tf);
        argsb.append(',').append(i).append(',').append(t.toPrologString());
        spw.print(argsb.append(").\n").toString());
    }

    private void gen_kbret(TypedFunctor tf, Type t) {
        retsb.setLength(6);
        append_desc(retsb, tf);
        retsb.append(',').append(t.toPrologString()).append(").\n");
        spw.print(retsb.toString());
    }

    /**
     * Reached only after checkSignature, so every position from 1 to arity has a type and a
     * function has a return type. The kind fact comes first, then kbarg facts by position, then
     * kbret facts for functions.
     */
    private void gen_sig(TypedFunctor tf) {
        if (tf instanceof EDBPred) {
            gen_edb((EDBPred) tf);
        } else if (tf instanceof ENPred) {
            gen_edb((ENPred) tf);
        } else if (tf instanceof TypedPredicate) {
            gen_idb((TypedPredicate) tf);
        } else if (tf instanceof TypedFunction) {
            gen_fun((TypedFunction) tf);
        }
        int arity = tf.arity();
        for (int i = 1; i <= arity; ++i) {
            Type[] tps = tf.argTypes(i);
            for (int j = 0; j < tps.length; ++j) {
                gen_kbarg(tf, i, tps[j]);
            }
        }
        if (!(tf instanceof TypedFunction)) return;
        Type[] tps = ((TypedFunction) tf).retTypes();
        for (int i = 0; i < tps.length; ++i) {
            gen_kbret(tf, tps[i]);
        }
    }

    /**
     * Returning normally means the signature is complete. It throws NoSignatureException when
     * there is none, and PartialSignatureException when the count of argument positions differs
     * from the arity, any position has no types, or a function has no return types.
     */
    public static void checkSignature(TypedFunctor tf) throws NoSignatureException, PartialSignatureException {
        Signature sig = tf.getSignature();
        if (sig == null) {
            throw new NoSignatureException("no signature", tf);
        }
        Type[][] argtyps = sig.argTypes();
        if (argtyps.length != tf.arity()) {
            throw new PartialSignatureException("arity of signature disagrees with arity of functor", tf);
        }

        for (int i = 0; i < argtyps.length; ++i) { // check all positions have, at least one arg
            if (argtyps[i] == null || argtyps[i].length == 0) {
                throw new PartialSignatureException("no type info on arg position " + (i + 1), tf);
            }
        }
        if (!(tf instanceof TypedFunction)) {
            return; // sig is for predicate, done
        }
        // The cast relies on a function's signature being a FunctSignature.
        Type[] rettyps = ((FunctSignature) sig).retTypes();
        if (rettyps == null || rettyps.length == 0) {
            throw new PartialSignatureException("no type info on return position", tf);
        }
        return; // sig is for function, done
    }
}
