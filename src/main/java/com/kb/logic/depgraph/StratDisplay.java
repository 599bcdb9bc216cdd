/*
 * Shows a small dialog with three buttons for one Stratify object. Statistics opens a separate
 * frame summarising the graph's strata and the deletion count. Stratify runs stratification again,
 * and done hides the dialog. The constructor turns the Stratify object's progress display on, so
 * runs started here show the progress dialog. The statistics frame is rebuilt from the current
 * graph on every click, so it reflects deletions made since it was last opened.
 */
package com.kb.logic.depgraph;

import com.kb.gui.KBIDialog;
import com.kb.gui.KBIFrame;
import com.kb.util.gui.RJButton;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

public class StratDisplay extends KBIDialog {
    private Stratify the_strat;
    private RJButton stats_b, strat_b, done_b;

    
    /**
     * Without a parent, a fresh KBIFrame is created and, like any parent passed in, made visible
     * by the full constructor.
     */
    public StratDisplay (Stratify strat) {
	this(strat, false, new KBIFrame());
    }

    
    public StratDisplay (Stratify strat, boolean modal_p, Frame parent) {
	super(parent, "Stratification Display", modal_p);
	parent.setVisible(true);
	the_strat = strat;
	the_strat.displayProgress(true);
	build_components();
	add_behavior();
    }

    
    protected void build_components() {
	GridLayout gl = new GridLayout(3, 1);
	JPanel main_p = new JPanel();
	main_p.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
	main_p.setLayout(gl);
	main_p.add(stats_b = new RJButton("statistics"));
	main_p.add(strat_b = new RJButton("stratify"));
	main_p.add(done_b = new RJButton("done"));
	setContentPane(main_p);
    }
    
    
    protected void add_behavior() {
	stats_b.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		show_stats_disp();
	    }
	});
	strat_b.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		continue_strat();
	    }
	});
	done_b.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setVisible(false);
	    }
	});
    }
    

    protected void show_stats_disp() {
	JPanel stat_p = build_stats_panel();
	JPanel main_p = new JPanel();
	main_p.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
	main_p.add(stat_p);
	RJButton donef_b = new RJButton("done");
	Container b_panel = new JPanel();
	b_panel.add(donef_b);
	Container pane = new JPanel();
	pane.setLayout(new BorderLayout());
	pane.add(main_p, "Center");
	pane.add(b_panel, "South");
	final KBIFrame f = new KBIFrame();
	donef_b.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {f.dispose();}
	    });
	// Closing the window and pressing its done button both dispose the frame, so each statistics
	// frame is released rather than kept.
	f.setDisposeOnClose(true);
	f.setContentPane(pane);
	donef_b.requestFocus();
	f.pack();
	f.setVisible(true);
    }

    
    protected JPanel build_stats_panel() {
	// A positive count is read as stratified; zero or less shows "No" and leaves the strata count
	// blank.
	int num_strata = getDG().numberOfStrata();
	JLabel is_stratified = new JLabel("Is stratified? " +
					  (num_strata > 0 ? "Yes" : "No"));
	JLabel num_strata_disp = 
	    new JLabel("Number of strata: " + 
		       (num_strata > 0 ? Integer.toString(num_strata) : ""));
	JLabel del_cnt = 
	    new JLabel("number deleted: " + the_strat.getDelCnt());
	GridLayout gl = new GridLayout(3, 1);
	JPanel main_p = new JPanel();
	main_p.setLayout(gl);
	main_p.add(is_stratified);
	main_p.add(num_strata_disp);
	main_p.add(del_cnt);
	return main_p;
    }
    

    /**
     * The boolean result of stratify is dropped; outcomes show only through the progress dialog
     * and the statistics frame.
     */
    protected void continue_strat() {
	the_strat.stratify();
    }
    

    public Stratify getStratify() {return the_strat;}

    public DependencyGraph getDG() {return the_strat.getDG();}

    public RJButton getDoneB() {return done_b;}

    public RJButton getStatB() {return stats_b;}

    public RJButton getStratB() {return strat_b;}
}
