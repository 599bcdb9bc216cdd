/*
 * Thrown out of a cycle-breaking step to end that step; Stratify adds the carried count to its
 * deletion total.
 */
package com.kb.logic.depgraph;

public class SkipStratException extends Exception {
    private int del_cnt;
    
    public SkipStratException (String msg, int cnt) {
	super(msg);
	del_cnt = cnt;
    }

    public SkipStratException (int cnt) {this("", cnt);}

    public int getDelCnt() {return del_cnt;}
}
