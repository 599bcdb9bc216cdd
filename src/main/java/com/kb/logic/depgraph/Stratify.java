/*
 * Removes cycles from a dependency graph until none of the chosen kind remains: cycles from
 * getNegCycle in NEG_CYCLE mode, any cycle in ALL_CYCLE mode. For each cycle, the registered
 * StratActions are tried in order, then the final action; if all decline, a CycleDisplay lets the
 * user break it. Deletions go through the StratUpdate, so the graph changes between cycle
 * searches. A deletion count is kept across calls and shown in a progress dialog while progress
 * display is on. The dialogs are transient, so after deserialisation they are rebuilt on demand
 * and progress display is switched back on.
 */
package com.kb.logic.depgraph;

import com.kb.gui.KBIFrame;
import com.kb.logic.Formula;
import com.kb.util.gui.ProgressDialogCnt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.JFrame;

/** Stratifies a dependency graph */
public class Stratify implements Serializable {
    /** only negative cycles have to be broken */
    public static final int NEG_CYCLE = 0;
    /** every cycle has to be broken */
    public static final int ALL_CYCLE = 1;
    private final DependencyGraph the_dg;
    private final JFrame the_par;
    private final StratUpdate the_su;
    private int cycle_type = NEG_CYCLE;
    /**
     * Slots 0..last_sa hold the registered actions, and last_sa is -1 when there are none. The
     * array grows by 25 slots when full.
     */
    private StratAction[] sa_buf = new StratAction[50];
    private int last_sa = -1;
    /**
     * Tried only after every action in sa_buf has declined.
     */
    private StratAction final_act = null;
    private int del_cnt = 0;
    private boolean stop_strat = false, disp_progress = true;
    private transient CycleDisplay cycle_disp;
    private transient ProgressDialogCnt prog_dialog;
    
    public Stratify (DependencyGraph the_dg, StratUpdate the_su) {
        this(the_dg, the_su, null, NEG_CYCLE);
    }
    
    public Stratify (DependencyGraph the_dg, StratUpdate the_su, JFrame the_par) {
        this(the_dg, the_su, the_par, NEG_CYCLE);
    }
    
    public Stratify (DependencyGraph the_dg, StratUpdate the_su,
                     JFrame the_par, int cycle_type) {
        this.the_dg = the_dg;
        this.the_par = the_par;
        // With no StratUpdate given, a default one is bound to the same graph.
        if (the_su == null) {
            this.the_su = new StratUpdate(the_dg);
        } else {
            this.the_su = the_su;
        }
        if (! validCycleType(cycle_type))
            throw new Error("Unrecognized cyle-type indicator: " + cycle_type);
        this.cycle_type = cycle_type;
    }

    /** returns true if cycle_type is a valid cycle-type */
    public boolean validCycleType (int cycle_type) {
        return (cycle_type == NEG_CYCLE ||
                cycle_type == ALL_CYCLE);
    }
    
    /** sets the type of cycle used for stratification */
    public void setCycleType (int type) {
        if (! validCycleType(type))
            throw new Error("Unrecognized cycle-type indicator: " + type);
        cycle_type = type;
    }

    /** returns the cycle-type indicator */
    public int getCycleType() {return cycle_type;}

    /** returns whether the graph is stratified for the cycle-type used */
    public boolean isStratified() {
        if (cycle_type == NEG_CYCLE) 
            return the_dg.isStratified();
        else return get_cycle() == null;
    }

    /**
     * Returns true only when no cycle of the current kind remains. Synchronized, so only one run
     * proceeds at a time on this object, while stopStratification can still end it between cycles.
     */
    public synchronized boolean stratify() {
        stop_strat = false;
        if (disp_progress) show_progress_dialog();
        DGEdge[] cycle = null;
	int ret_del;
        while (! stop_strat && ((cycle = get_cycle()) != null)) {
	    try {
                // A result of -1 means the step failed to break the cycle; automatic actions are
                // tried first and the user is asked only if they all decline.
                if ((ret_del = autoBreakCycle(cycle)) == -1)
                    if ((ret_del = manualBreakCycle(cycle)) == -1) {
                        registerFailure();
                        return false;
                    }
	    } catch (SkipStratException e) {
		ret_del = e.getDelCnt();
	    }
	    incrDelCnt(ret_del);
        }
        // The loop ends with a null cycle only when none remains; a stop request leaves the last
        // found cycle here, which counts as failure.
        if (cycle == null) {
            registerSuccess();
	    return true;
        }
        else {
            registerFailure();
            return false;
        }
    }

    protected DGEdge[] get_cycle() {
        if (cycle_type == NEG_CYCLE) 
            return the_dg.getNegCycle();
        else if (cycle_type == ALL_CYCLE) 
            return the_dg.getCycle();
        else throw new Error("unrec cycle-type idicator: " + cycle_type);
    }

    public int getDelCnt() {return del_cnt;}

    public void stopStratification() {stop_strat = true;}

    public void displayProgress (boolean disp_p) {disp_progress = disp_p;}

    /** increments the delete count and returns the new deletion count. */
    public synchronized int incrDelCnt (int incr) {
	del_cnt += incr;
	// Zero increments leave the dialog untouched; the first nonzero one builds it if needed.
	if (incr != 0 && disp_progress) {
	    if (prog_dialog == null) build_progress_dialog();
	    prog_dialog.dispCnt(del_cnt);
	}
	return del_cnt;
    }

    protected void registerSuccess() {
        if (disp_progress) {
            if (prog_dialog == null || ! prog_dialog.isVisible()) 
                show_progress_dialog();
	    prog_dialog.dispSuccess();
	}
    }

    protected void registerFailure() {
        if (prog_dialog != null) prog_dialog.setVisible(false);
    }

    /**
     * On first use the dialog is also started on its own thread; later calls only make it visible
     * again.
     */
    protected synchronized void show_progress_dialog() {
        if (prog_dialog == null) {
            build_progress_dialog();
            new Thread(prog_dialog).start();
        } else if (! prog_dialog.isVisible())
            prog_dialog.setVisible(true);
    }
    
    protected void build_progress_dialog() {
        prog_dialog = new ProgressDialogCnt
            ((the_par != null ? the_par : new KBIFrame()),
             "deletions: ", "Stratification complete.");
        prog_dialog.getCancelB().setVisible(false);
        prog_dialog.pack();
    }

    /**
     * Returns the number of formulas removed, or -1 when neither the registered actions nor the
     * final action break the cycle. The first action returning a non-null array wins, and later
     * actions are not asked.
     */
    protected int autoBreakCycle (DGEdge[] cycle) throws SkipStratException {
        Formula[] delv = null;
        int i = -1;
        while (++i <= last_sa) {
	    if ((delv = sa_buf[i].breakCycle(cycle)) != null) break;
	}
        if (delv == null) {
	    if (final_act == null) {
                return -1;
            }
	    else delv = final_act.breakCycle(cycle);
	}
        if (delv == null) {
            return -1;
        }
	for (int j=0; j < delv.length; j++) {
	    the_su.remove(delv[j], sa_buf[i]);
	}
        return delv.length;
    }

    /**
     * The cycle window is built once and reused; its showCycle result is passed on as the deletion
     * count, with -1 meaning failure.
     */
    protected int manualBreakCycle (DGEdge[] cycle) {
        if (cycle_disp == null) {
            cycle_disp = new CycleDisplay(this);
            cycle_disp.pack();
        }
        return cycle_disp.showCycle(cycle);
    }
    
    public void setFinalStratAction (StratAction sa) {final_act = sa;}

    public StratAction getFinalStratAction() {return final_act;}
     
    public void addStratAction (StratAction sa) {
	if (last_sa == sa_buf.length - 1) {
	    StratAction[] ta = new StratAction[sa_buf.length + 25];
	    System.arraycopy(sa_buf, 0, ta, 0, sa_buf.length);
	    sa_buf = ta;
	}
	sa_buf[++last_sa] = sa;
    }
    
    /**
     * Inserts at pos, shifting later actions up. Example: with actions A, B, C (last_sa 2) and pos
     * 1, the result is A, sa, B, C and last_sa becomes 3. A negative pos becomes 0, and pos past
     * the end appends.
     */
    public void addStratAction (StratAction sa, int pos) {
	int cap;
	if (pos < 0) pos = 0;
	if (pos > last_sa) {
	    addStratAction(sa);
	    return;
	}
	StratAction[] ta = null;
	if (last_sa == sa_buf.length - 1) {
	    cap = sa_buf.length + 25;
	}
	else cap = sa_buf.length;
	ta = new StratAction[cap];
	System.arraycopy(sa_buf, 0, ta, 0, pos);
	ta[pos] = sa;
	System.arraycopy(sa_buf, pos, ta, pos + 1, last_sa - (pos - 1));
	sa_buf = ta;
	last_sa++;
    }

    /**
     * The backing array is returned, so slots past last_sa are null.
     */
    public StratAction[] getStratActions() {return sa_buf;}

    public DependencyGraph getDG() {return the_dg;}

    public CycleDisplay getCycleDisplay() {return cycle_disp;}

     /**
      * getStratUpdate
      *
      * @return StratUpdate
      */
    public StratUpdate getStratUpdate()
    {
      return the_su;
    }

    private void readObject (ObjectInputStream is) throws IOException,
	ClassNotFoundException {
	is.defaultReadObject();
	init_transients();
    }
    
    /**
     * Progress display is switched back on after reading, whatever value was saved.
     */
    protected void init_transients() {
        disp_progress = true;
    }
    
    public JFrame getParent() {return the_par;}
}
