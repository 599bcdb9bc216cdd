/*
 * Pairs an array of variable identifiers with an Answers table, so row i, column j holds the value
 * of the j-th variable in the i-th answer. Values can be looked up by column index or by variable
 * identifier.
 */
package com.kb.oms;

import com.kb.client_server.Answers;
import com.kb.util.ArrayUtils;

import java.util.Vector;

/** Answers to a query.
 */
public class OMSAnswers {

    private final Object[] the_vids;
    
    private final Answers the_ans;

    /**
     * Zero variables and zero answers; OMSAsker returns this for a query that succeeds but has no
     * variables.
     */
    public OMSAnswers() {
        this(new Object[0],new Answers(0,new int[][] {},new Vector()));
    }
    
    public OMSAnswers(Object[] the_vids, Answers the_ans) {
        this.the_vids = the_vids;
        this.the_ans = the_ans;
    }

    public Object[] answerSet(int i) {
        Object os[] = new Object[the_vids.length];
        for (int j = 0; j < the_vids.length; j++)
            os[j] = the_ans.answer(i,j);
        return os;
    }

    public Object answer(int i, Object o) {
        // Finds the column by matching the variable identifier in the_vids.
        return the_ans.answer(i,ArrayUtils.indexOf(the_vids,o));
    }
    
    public Object answer(int i, int i1) {
        return the_ans.answer(i,i1);
    }
    
    /**
     * Row 0 is a copy of the variable identifiers and the answers follow, shifted down one row;
     * two variables with three answers give a 4 by 2 array.
     */
    public Object[][] toArray() {
        int numAnswers = the_ans.numAnswers();
        Object os[][] = new Object[numAnswers + 1][the_vids.length];
        os[0] = (Object[]) the_vids.clone();
        for (int i = 0, i1 = 1; i < numAnswers; i++, i1++)
            for (int j = 0; j < the_vids.length; j++)
                os[i1][j] = the_ans.answer(i,j);
        return os;
    }

    public Object[][] answersAsArray() {
        return the_ans.asArray();
    }

    public Object[] getVarIDs() {
        return (Object[]) the_vids.clone();
    }

    public Object getVarID(int i) {
        return the_vids[i];
    }

    public int getVarIndex(Object o) {
        return ArrayUtils.indexOf(the_vids,o);
    }
    
    public int width() { return the_vids.length; }

    public int numAnswers() { return the_ans.numAnswers(); }
    
    /**
     * Wraps the header row and then each answer row in braces, separated by commas.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(500);
        Object os[][] = toArray();
        buffer.append('{').append(ArrayUtils.toString(os[0]));
        for (int i = 1; i < os.length; i++)
           buffer.append(',').append(ArrayUtils.toString(os[i]));
        buffer.append('}');
        return buffer.toString();
    }
    
}
