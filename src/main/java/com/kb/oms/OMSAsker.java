/*
 * Answers KIF queries given as a String or a Structure. OMSReader, fixed to the base context,
 * reads the query into a rule, ConvertXSB turns that rule into an XSB Structure, and OMSUtils runs
 * it on the shared connection. The result columns are named with the query's own variable names.
 */
package com.kb.oms;

import com.kb.client_server.Answers;
import com.kb.client_server.QueryFailed;
import com.kb.logic.Rule;
import com.kb.trans.oms.ConvertXSB;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.Serializable;

public class OMSAsker implements Serializable {

    private final OMSAPI oms;

    private final OMSReader oread;

    private final OMSUtils utils;

    private final ConvertXSB cxsb = new ConvertXSB();

    public OMSAsker(OMSAPI oms) {
        this.oms = oms;
        oread = new OMSReader(oms);
        // The context is set once here, so every query is read in the base context.
        oread.setContext(OMSRefs.baseCtx);
        utils = new OMSUtils(oms);
    }

    /** Given a String or Structure representing a KIF query, return an OMSAnswers of the query; if none, returns null. */
    public OMSAnswers ask(Object o) throws QueryFailed {
        if (o instanceof String)
            oread.setInput((String) o);
        else if (o instanceof Structure)
            oread.setInput((Structure) o);
        else
            throw new Error("Query is not a String nor a Structure: " + o);
        // A query that cannot be read gives null; any exception OMSReader noted is printed first.
        if (!oread.readAsQuery()) {
            Throwable thrown = oread.getThrown();
            if (thrown != null) {
                System.out.println("Noted by OMSReader reading " + o + ":");
                thrown.printStackTrace();
            }
            return null;
        }
        // Only the first rule is used, and the goal is the second argument of its built structure.
        Rule rule = oread.getIRs()[0];
        Structure structure = (Structure) ((Structure) cxsb.buildStructure(rule)).arg(1);
        Variable[] variables = cxsb.buildVariables(oread.getQVars());
        Answers answers = askIR(structure,variables);
        // No answers gives null, while a query with answers but no variables gives an empty
        // OMSAnswers; callers must tell them apart by null, since both report zero answers.
        if (answers.numAnswers() == 0)
            return null;
        if (variables.length == 0)
            return new OMSAnswers();
        String[] ss = new String[variables.length];
        // Maps each XSB variable name back to the name used in the query, and those names become
        // the column identifiers.
        for (int i = 0; i < variables.length; i++)
            ss[i] = cxsb.mapVarNameInv(variables[i].getName());
        return new OMSAnswers(ss,answers);
    }

    /** Asks an already built structure; if var is null, the variables of st are used.
     * Also called from {@link #ask(Object)}. */
    public Answers askIR(Structure st, Variable[] var) throws QueryFailed {
        // With no variables given, all variables found in st become the output columns.
        if (var == null)
            var = utils.collectVars(st);
        Answers answers = utils.getAnswers(st,var);
        return answers;
    }

}
