/*
 * Extends the dependency-graph formula list with a "make IC" button that takes the selected
 * formulas out of the graph and hands them to a translator through addAsIC. The translator lives
 * in a static field shared by every instance, so setTranslator must be called before the button is
 * used. add_behavior registers its listener on the button that build_components creates, so it
 * relies on build_components having run first.
 */
package com.kb.trans.gui;

import com.kb.logic.Formula;
import com.kb.logic.Rule;
import com.kb.logic.depgraph.DGFormList;
import com.kb.logic.depgraph.DGFormListDisplay;
import com.kb.logic.depgraph.DependencyGraph;
import com.kb.trans.script.Translator;
import com.kb.util.gui.RJButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//
//
// IC display...used to mark certain formulas as ICs and put them back
// into the translator
//
//
//

public class DGFLD_IC extends DGFormListDisplay
{
    private RJButton ic_b;
    /**
     * Static, so setting it in one display changes the target translator for all of them.
     */
    public static Translator the_trans;

    public DGFLD_IC(DependencyGraph theDG)
    {
	this(theDG, new DGFormList(theDG));
    }
    
    /**
     * @param theFormlist the list of formulas to display.
     * @param theDG the DependencyGraph to remove ICs from.
     */
    public DGFLD_IC(DependencyGraph theDG, DGFormList theFormlist)
    {
	super(theDG, theFormlist);
    }
    
    protected void build_components()
    {
	super.build_components();
	ic_b = new RJButton("make IC");
	buttons_p.add(ic_b);
    }
    
    protected void add_behavior()
    {
	super.add_behavior();

	ic_b.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{ make_sel_ic(); }
	    });
    }

    protected void make_sel_ic()
    {
	Formula[] sel_fmulas = getTheList().getSelectedFormulas();
	// Nothing is selected, so nothing is moved.
	if (sel_fmulas == null || sel_fmulas.length == 0) return;
	for (int i=0; i<sel_fmulas.length; ++i) {
	    getTheDG().remove(sel_fmulas[i]);
	    // Each selected formula must be a Rule, or the cast throws; any formulas handled earlier
	    // in the loop have already left the graph by then.
	    the_trans.addAsIC((Rule)sel_fmulas[i]);
	}
    }
    
    public static void setTranslator(Translator theT)
    {
	the_trans = theT;
    }

    public static Translator getTranslator()
    {
	return the_trans;
    }
}
