/*
 * A dialog for editing an EDBCost. It shows the predicate's description and one row per mode, and
 * each row holds an integer answers field and a double chances field. Fields start from the cost's
 * current values, and accept writes them back through update only when every field parses; cancel
 * hides the dialog and leaves the cost as it was. showDialog builds a viewer, adds its own accept
 * listener and reports whether accept succeeded, so callers can refresh their view of the cost.
 */
package com.kb.trans.gui;

import com.kb.gui.KBIDialog;
import com.kb.gui.KBIFrame;
import com.kb.logic.util.Mode;
import com.kb.trans.util.EDBCost;
import com.kb.util.Enum;
import com.kb.util.gui.RJButton;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

//
//
// an EDBCost Editor
//
//
//

/**
 * An EDBCostViewer displays the answers and chances
 * of a Predicate in each of its modes.
 * <p>
 * Call EDBCostViewer(theEC) to edit theEC.  Changes
 * are written to theEC only when the EDBCostViewer
 * is exited via the accept button.
 * Calling EDBCostViewer(theEC, false) makes the
 * dialog non-modal.
 */
public class EDBCostViewer extends KBIDialog
{
    private RJButton acc_b, cancel_b;
    private JPanel modes_p; // the super panel containing all the cost txts
    private EDBCost the_ec; // EDBCost this is for
    private JTextField[] the_atfs, the_ctfs;
    private Mode[] the_bpats;

    /**
     * Returns true only if accept was pressed with valid fields. The result is read right after
     * setVisible, so it is meaningful only for a modal dialog, where setVisible blocks until the
     * dialog closes; with isMod false it returns at once and the result is false. The flag is kept
     * in a one-element array because the anonymous listener can only capture final locals.
     */
    public static final boolean showDialog(EDBCost theEC, boolean isMod)
    {
        final EDBCostViewer ev = new EDBCostViewer(theEC, isMod);
        final boolean[] acc = {false};
        ev.getAcceptB().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent theAE) { 
                System.out.println("this listener");
                // Invalid input leaves the flag false and the dialog open.
                if (!ev.valid_costs()) return;
                acc[0] = true; ev.dispose(); 
            }
        });
        ev.pack();
        ev.setVisible(true);
        System.out.println("showDialog returning: "+acc[0]);
        return acc[0];
    }

    public EDBCostViewer(EDBCost theEC)
    {
        this(theEC,true);
    }
    
    public EDBCostViewer(EDBCost theEC, boolean isModal)
    {
		// A fresh KBIFrame serves as the owner of each dialog.
		super(new KBIFrame(),"EDB Cost",isModal);
		the_ec = theEC;
        build_components();
        add_behavior();
    }

    protected void add_behavior()
    {
        acc_b.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // If any field fails to parse, nothing is written and the dialog stays open
                    // for correction.
                    if (!valid_costs()) return;
                    update_costs();
                    // This only hides the dialog; it is disposed only through the listener that
                    // showDialog adds.
                    setVisible(false);
                }
            });
        cancel_b.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) { setVisible(false); }
            });
    }

    protected void build_components()
    {
        acc_b = new RJButton("accept");
        cancel_b = new RJButton("cancel");
        Container c = new JPanel();
        c.add(acc_b);
        c.add(cancel_b);

        // Must run before the scroll pane is made, since it creates modes_p.
        build_modes_panel();

        JScrollPane modes_sp = new JScrollPane(modes_p);

        Container q_p = new JPanel();
        q_p.add(new Label(the_ec.getPred().descString()));
		c = new JPanel();
        c.setLayout(new BorderLayout());
		c.add(q_p, BorderLayout.NORTH);
		c.add(modes_sp, BorderLayout.CENTER);
		// c was reassigned above, so the button panel is recovered as the parent of cancel_b.
		c.add(cancel_b.getParent(), BorderLayout.SOUTH);
        setContentPane(c);
    }

    protected void build_modes_panel()
    {
        modes_p = new JPanel();
        modes_p.setLayout(new GridBagLayout());
        GridBagConstraints cs = new GridBagConstraints();
        cs.weightx = 0.0;
        cs.weighty = 0.0;
        cs.fill = cs.NONE;
        cs.insets = new Insets(2,2,0,2); // top, left and right boundaries
        the_ec.getPred().arity();
			
        // The field arrays share their indexing with the_bpats, so row i edits mode the_bpats[i].
        the_bpats = get_bpats();
        the_atfs = new JTextField[the_bpats.length];
        the_ctfs = new JTextField[the_bpats.length];

        JLabel temp_l;
        for (int i=0; i<the_bpats.length; ++i) {
            temp_l = new JLabel(the_bpats[i].toString());
            the_atfs[i] = new JTextField(4);
            the_ctfs[i] = new JTextField(4);
            // RELATIVE for the label and answers field, then REMAINDER for the chances field, so
            // each mode ends its own grid row.
            cs.gridwidth = cs.RELATIVE;
            modes_p.add(temp_l,cs);
            modes_p.add(the_atfs[i],cs);
            cs.gridwidth = cs.REMAINDER;
            modes_p.add(the_ctfs[i], cs);
            
            String temp_s = Integer.toString(the_ec.answers(the_bpats[i]));
            the_atfs[i].setText(temp_s);
            temp_s = Double.toString(the_ec.chances(the_bpats[i]));
            the_ctfs[i].setText(temp_s);
        }
    }

    private Mode[] get_bpats()
    {
        Enum e = the_ec.modes();
        // The array is sized from e.size() and then filled by toArray, one element per mode.
        Mode[] temp_modes = new Mode[e.size()];
        e.toArray(temp_modes);
        return temp_modes;
    }
    /**
     * Every answers field must parse as an int and every chances field as a double. For example,
     * "3" and "0.5" pass, but "3.5" in an answers field fails.
     */
    private boolean valid_costs()
    {
        try {
            for (int i=0; i<the_bpats.length; ++i) {
                Integer.parseInt(the_atfs[i].getText());
                Double.parseDouble(the_ctfs[i].getText());
            }
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
    /**
     * Parses the fields again without catching errors, so it must only be called after valid_costs
     * has returned true.
     */
    private void update_costs()
    {
        System.out.println("updating costs _in_ ec...");
        int temp_i;
        double temp_d;
        for (int i=0; i<the_bpats.length; ++i) {
            temp_i = Integer.parseInt(the_atfs[i].getText());
            temp_d = Double.parseDouble(the_ctfs[i].getText());
            the_ec.update(the_bpats[i],temp_i,temp_d);
        }
    }
    public EDBCost getEC() { return the_ec; }
    public RJButton getAcceptB() { return acc_b; }
    public RJButton getCancelB() { return cancel_b; }
}

/*
 * Set Emacs C/C++ Indentation style
 * Local variables:
 * c-basic-offset: 4
 * End:
 */
