/*
 * Builds a panel around a GraphList, stacked vertically: an "expand:" depth choice on top, the
 * list in the middle, and a row of buttons (done, add, update, contract, expand, find) at the
 * bottom. Expand and contract act on the list's last selected row, using the depth read from the
 * choice by expandSetting. "add" opens a frame with a multi-select list of the graph's vertices,
 * sorted, and apply copies the chosen ones into the list. The done button does nothing inside the
 * panel, so it only has an effect through listeners registered with addActionListener or getDoneB.
 */
package com.kb.graph.gui;

import com.kb.graph.Vertex;
import com.kb.util.EnumUtils;
import com.kb.util.Sort;
import com.kb.util.gui.RJButton;

import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class GraphListPanel extends Panel {

	//-----------
	// fields
	//-----------

	protected GraphList the_list;
	protected JPanel list_p;
	protected JPanel top_button_p;
	protected JPanel bot_button_p;

	protected Choice expand_ch;
	protected RJButton done_b;
	protected RJButton expand_b;
	protected RJButton contract_b;
	protected RJButton add_b;
	protected RJButton update_b;
	protected RJButton find_b;

	/**
	 * Null until the first "add" press, when build_v_selector creates it together with
	 * v_sel_frame; show_vertex_selector uses this null test to build them only once.
	 */
	protected VertexSelector v_selector;

	protected JFrame list_searcher;

	protected JFrame v_sel_frame;

	//-----------
	// ctors
	//-----------

	public GraphListPanel(GraphList the_list){
		this.the_list = the_list;
		list_searcher = null;
		// The panels and buttons must exist before the layout calls below add them and before
		// add_behavior attaches listeners; changing this order would dereference null fields.
		build_list_panel();
		build_button_panels();

		setLayout(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		// Every add uses REMAINDER, so each panel takes a row of its own; only the middle list row
		// gets non-zero weight, so it alone grows when the panel is resized.
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.weightx = 0.0;
		g.weighty = 0.0;
		g.fill = GridBagConstraints.NONE;
		g.anchor = GridBagConstraints.EAST;
		add(top_button_p, g);
		g.weightx = 1.0;
		g.weighty = 1.0;
		g.fill = GridBagConstraints.BOTH;
		g.anchor = GridBagConstraints.CENTER;
		add(list_p, g);
		g.weightx = 0.0;
		g.weighty = 0.0;
		g.fill = GridBagConstraints.NONE;
		add(bot_button_p, g);
		add_behavior();
	}

	protected void add_behavior(){
		expand_b.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// getLastSelectedIndex is negative when no row is selected, so the button does
				// nothing then.
				int i = the_list.getLastSelectedIndex();
				if (i >= 0)
					the_list.expand(i, expandSetting());
			}
		});
		contract_b.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int i = the_list.getLastSelectedIndex();
				if (i >= 0)
					the_list.contract(i);
			}
		});
		add_b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				show_vertex_selector();
			}
		});
		update_b.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				the_list.updateDisplay();
			}
		});
		find_b.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				showListSearcher();
			}
		});
	}


	protected void build_list_panel(){
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		g.weightx = 1.0;
		g.weighty = 1.0;
		g.insets = new Insets(3,3,3,3);
		g.fill = GridBagConstraints.BOTH;
		g.gridwidth = GridBagConstraints.REMAINDER;
		p.add(the_list, g);
		list_p = p;
	}

	protected void build_button_panels(){
		build_top_button_panel();
		build_bot_button_panel();
	}

	protected void build_top_button_panel(){
		build_expand_choice();
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		g.weightx = 0.0;
		g.weighty = 0.0;
		g.fill = GridBagConstraints.NONE;
		// RELATIVE puts the label in the next-to-last cell, and REMAINDER then closes the row with
		// the choice, so both sit on one line.
		g.gridwidth = GridBagConstraints.RELATIVE;
		g.insets = new Insets(2,0,2,2);
		g.anchor = GridBagConstraints.EAST;
		p.add(new Label("expand:"), g);
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.anchor = GridBagConstraints.WEST;
		p.add(expand_ch, g);
		top_button_p = p;
	}

	protected void build_bot_button_panel(){
		done_b     = new RJButton("done");
		expand_b   = new RJButton("expand");
		contract_b = new RJButton("contract");
		add_b      = new RJButton("add");
		update_b   = new RJButton("update");
		find_b     = new RJButton("find");
		JPanel p = new JPanel();
		p.add(done_b);
		p.add(add_b);
		p.add(update_b);
		p.add(contract_b);
		p.add(expand_b);
		p.add(find_b);
		bot_button_p = p;
	}

	protected void build_expand_choice(){
		expand_ch = new Choice();
		// expandSetting reads the selected index, not the label, so these items must stay in this
		// order.
		expand_ch.add("1"); expand_ch.add("2"); expand_ch.add("3"); expand_ch.add("all");
	}


	//-----------
	// access
	//-----------

	public RJButton getDoneB(){ return done_b; }
	public RJButton getExpandB(){ return expand_b; }
	public RJButton getContractB(){ return contract_b; }
	public RJButton getUpdateB(){ return update_b; }
	public RJButton getFindB(){ return find_b; }

	public Choice getExpandChoice(){ return expand_ch; }

	public GraphList getGraphList(){ return the_list; }

	/**
	 * l receives the list's events and those of all six buttons, on top of the handlers
	 * add_behavior already attached.
	 */
	public void addActionListener(ActionListener l){
		the_list.addActionListener(l);
		addActionListenerToButtons(l);
	}

	public void addActionListenerToButtons(ActionListener l){
		done_b.addActionListener(l);
		expand_b.addActionListener(l);
		contract_b.addActionListener(l);
		update_b.addActionListener(l);
		find_b.addActionListener(l);
		add_b.addActionListener(l);
	}


	protected void hide_vertex_selector(){
		v_sel_frame.setVisible(false);
	}

	public void showListSearcher() {
		System.out.println("###");
		System.out.println("### Need to fix showListSearcher");
		System.out.println("###");
	}

	protected void show_vertex_selector(){

		// Only the first call builds the selector, so its vertex list shows the graph's vertices
		// as they were then; vertices added to the graph later do not appear.
		if (v_selector == null)
			build_v_selector();
		v_sel_frame.pack();
		v_sel_frame.setVisible(true);
	}

	protected void build_v_selector(){
		v_selector = new VertexSelector(true);
		// The array is sized from sizeOfV and filled from the vertices enumeration, then sorted so
		// the selector lists vertices in order.
		Vertex vs_ray[] = new Vertex[the_list.getGraph().sizeOfV()];
		EnumUtils.copyInto(the_list.getGraph().vertices(), vs_ray);
		Sort.sort(vs_ray);
		// For example, 25 vertices give a row argument of 10, while 4 vertices give 4.
		VertexList v_list;
		// show at most 10 rows
		v_list = new VertexList(vs_ray,
		                        (vs_ray.length >  10) ?
		                        (10) :
		                        (vs_ray.length));
		v_list.setMultipleMode(true);
		v_selector = new VertexSelector(v_list);
		v_selector.getApplyB().addActionListener(
		  new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addFromVertexSelector();
				}
			});
		v_selector.getCancelB().addActionListener(
		  new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					hide_vertex_selector();
				}
			});
		v_sel_frame = new JFrame();
		v_sel_frame.setContentPane(v_selector);
	}

	protected void addFromVertexSelector(){
		 // Selected vertices that the graph no longer contains are skipped; the others are
		 // appended to the list.
		 Vertex vs_ray[] = v_selector.getSelectedVertices();
		 for (int i = 0; i < vs_ray.length; i++)
			if (the_list.getGraph().containsVertex(vs_ray[i]))
				the_list.addVertex(vs_ray[i]);
		// Scrolls to the last row so that the entries just appended are in view.
		the_list.makeVisible(the_list.getItemCount()-1);
	}

	/**
	 * Choice index 0, 1 or 2 ("1", "2", "3") gives depth 1, 2 or 3; index 3 ("all") gives 1000 as
	 * a very deep expansion; any other index gives 1.
	 */
	public int expandSetting(){
		int i = expand_ch.getSelectedIndex();
		if (i <= 2)
			return i + 1;
		else if (i == 3)
			return 1000;
		else
			return 1;
	}

	public JFrame getListSearcher(){ return list_searcher; }
}
