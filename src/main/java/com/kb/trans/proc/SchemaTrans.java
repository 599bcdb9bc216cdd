package com.kb.trans.proc;

import com.kb.logic.Literal;
import com.kb.logic.Variable;
import com.kb.logic.util.LitList;
import com.kb.trans.SchemaPred;
import com.kb.trans.SchemaRule;
import com.kb.trans.util.SchemaPredGenerator;

/**
 * Adds schemas to the given literal if needed.
 */
public class SchemaTrans extends TransProc {
    private SchemaPredGenerator the_spg;
    private Literal the_lit, new_lit;
    private SchemaRule sch_rule;

    /**
     * Pre: all args are non-null.
     *
     * @param the_spg A non-null source of new predicates.
     */
    public SchemaTrans(SchemaPredGenerator the_spg) {
        this.the_spg = the_spg;
    }

    protected final void trans() {
        // A null literal leaves both new_lit and sch_rule null.
        if (the_lit == null)
            return;

	if (cloningInput())
	    new_lit = (Literal)the_lit.deepClone();
	else
	    new_lit = the_lit;

        // replace the first argument with a schema literal over its free vars
        final Literal arg = (Literal) new_lit.argAt(1);
        // The first argument must be a Literal. The schema predicate's arity equals its
        // free-variable count; an argument with free X and Y gives a 2-ary schema literal over X
        // and Y.
        Variable f[] = arg.freeVars();
        SchemaPred anon = the_spg.genSP(f.length);
        Literal anon_lit = new Literal(anon, f);
        new_lit.replaceArgAt(anon_lit, 1);
        // The schema rule has the new literal as head and the original argument as body, so the
        // replacement holds exactly when the argument did.
        sch_rule = new SchemaRule(anon_lit, new LitList(arg));
    } // trans()

    protected final void initialize() {
        super.initialize();
        new_lit = null;
        sch_rule = null;
    }

    /**
     * Sets the input Literal of the SchemaTrans. Instance specific values are
     * reset.
     *
     * @param the_lit The Literal for the SchemaTrans.
     */
    public final void setLit(Literal the_lit) {
        this.the_lit = the_lit;
    }

    public final Literal getNewLit() {
        return new_lit;
    }

    public final SchemaRule getSchemaRule() {
        return sch_rule;
    }
}
