package com.kb.util.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

/** a panel that has one button configuration for done, apply, and cancel buttons.
 * It provides a top panel above a panel with done, apply and cancel buttons.
 */
public class DACPanel extends JPanel {
	private JPanel	top_panel, buttons_p;
	/**
	 * Created during field initialization, before the build methods run, so build_buttons_panel
	 * can add them.
	 */
	private final RJButton	done_b = new RJButton("done"), 
				apply_b = new RJButton("apply"),
				cancel_b = new RJButton("cancel");


	public DACPanel() { this(null); }
	public DACPanel(Object conf) {
		super();
		// Overrides of these run while DACPanel is still constructing, before a subclass's own
		// fields are initialized. conf is the only data they receive.
		build_top_panel(conf);
		build_buttons_panel(conf);

		setLayout(new GridBagLayout());

		GridBagConstraints cons = new GridBagConstraints();
		cons.weightx = 1;
		cons.weighty = 1;
		// REMAINDER puts each component on its own row, so the buttons sit below the top panel.
		cons.gridwidth = GridBagConstraints.REMAINDER;
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(2, 2, 2, 2);

		add(top_panel, cons);

		// Buttons keep their preferred size, centered, and all extra space goes to the top panel.
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0;
		cons.weighty = 0;
		cons.insets = new Insets(0, 0, 0, 0);
		
		add(buttons_p, cons);
	}

	/** creates a panel with a done, apply, and cancel button,
	 * along with any other elements specified by the object.
	 * This panel must be assigned to buttons_p.
	 * @param conf an object that specifies what other buttons 
	 * or none to add.  (null is ok)
	 */
	protected void build_buttons_panel(Object conf) {
		buttons_p = new JPanel();
		buttons_p.add(done_b);
		buttons_p.add(apply_b);
		buttons_p.add(cancel_b);
	}

	/** sets up any additional parts to the main part of the frame, or
	 * does nothing.
	 * This panel must be assigned to top_panel
	 * @param conf an object that specifies what other parts to add, or none.
	 * (null is ok)
	 */
	protected void build_top_panel(Object conf) {
		top_panel = new JPanel();
		top_panel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
	}

	public JPanel getTopPanel() { return top_panel; }
	public JPanel getButtonsPanel() { return buttons_p; }
	public JPanel getButtonsP() { return getButtonsPanel(); }
	
	public RJButton getDoneB() { return done_b; }
	public RJButton getApplyB() { return apply_b; }
	public RJButton getCancelB() { return cancel_b; }
}
