/*
 * Builds a Swing panel of two raised button groups, one that works on a FormulaBank (stats, query,
 * add) and one for file actions (print, load, save, done), and connects each button to a method
 * that opens a child window or dialog. The constructor must run build_components before
 * add_behavior, because the listeners attach to buttons the first one creates. Every action reads
 * the shared the_bank field. load_bank replaces that field and clears the cached query panel so
 * the next query is rebuilt for the new bank. save_file holds the last saved file and is
 * preselected in later file choosers.
 */
package com.kb.logic.gui;

import com.kb.gui.KBIFrame;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.FormulaEnum;
import com.kb.util.StringUtils;
import com.kb.util.gui.RJButton;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/** the main gui for formula banks */
public class FBPanel extends javax.swing.JPanel {


    /**
     * Read by every action and replaced as a whole by load_bank; getTheBank returns whatever is
     * current.
     */
    private FormulaBank  the_bank;
    /**
     * Stays false unless confirmDone sets it, and while false the done button does nothing.
     */
    private boolean      confirm_q = false;

    /**
     * Built lazily by show_query_panel and then reused; load_bank resets it to null. Marked
     * transient, like save_file, so neither is written if this panel is serialized.
     */
    protected transient FBQueryPanel  query_p;
    /**
     * Stays null until save_bank has run once; the save, load and print choosers use it as their
     * preselected file.
     */
    private transient File       save_file;
    /**
     * confirm_quit exits the process only when this is true.
     */
    private boolean      quit_confirmed = false;

    private JPanel   sys_bgp;
    private JPanel   fb_bgp;

    private RJButton stats_b, query_b, add_b;
    private RJButton    save_b, load_b, print_b, done_b;


    public FBPanel(FormulaBank bank) {
        the_bank     = bank;
        save_file    = null;
        // Must follow build_components, since add_behavior calls addActionListener on the buttons
        // created there; in the other order those fields would be null.
        build_components();
        add_behavior();

    }    /* <init> */

    protected void build_components() {

// Create the buttons and such that we're going to add.

        stats_b = new RJButton("stats");
        query_b = new RJButton("query");
        add_b   = new RJButton("add");

        print_b = new RJButton("print");
        save_b  = new RJButton("save");
        load_b  = new RJButton("load");
        done_b  = new RJButton("done");


        // One constraints object is reused for every add, with only the insets changed in between;
        // GridBagLayout copies the constraints on each add, so later changes don't move earlier
        // components.
        GridBagConstraints  gc = new GridBagConstraints();
        gc.weightx   = 1.0;
        gc.weighty   = 1.0;
        gc.fill      = GridBagConstraints.BOTH;
        // REMAINDER ends the row after each component, so buttons stack one per row and, with BOTH
        // fill and equal weights, share width and height evenly.
        gc.gridwidth = GridBagConstraints.REMAINDER;


// Create the file i/o string with the print, save, load.

        sys_bgp  = new JPanel();
        sys_bgp.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        sys_bgp.setLayout(new GridBagLayout());

        // Only the first button gets a top inset and only the last gets a bottom one, giving each
        // group a 3-pixel edge without doubled gaps between the buttons.
        gc.insets    = new Insets(3, 3, 0, 3);
        sys_bgp.add(print_b, gc);

        gc.insets    = new Insets(0, 3, 0, 3);
        sys_bgp.add(load_b, gc);
        sys_bgp.add(save_b, gc);

        gc.insets    = new Insets(0, 3, 3, 3);
        sys_bgp.add(done_b, gc);


// Create the formula bank command string.

        fb_bgp   = new JPanel();
        fb_bgp.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        fb_bgp.setLayout(new GridBagLayout());

        gc.insets    = new Insets(3, 3, 0, 3);
        fb_bgp.add(stats_b, gc);

        gc.insets    = new Insets(0, 3, 0, 3);
        fb_bgp.add(query_b, gc);

        gc.insets    = new Insets(0, 3, 3, 3);
        fb_bgp.add(add_b, gc);


// Add em to the panel.


        setLayout(new GridBagLayout());

        // fb_bgp is added before sys_bgp, so sys_bgp is the last child; addButtonGroup depends on
        // that order.
        gc.insets    = new Insets(3, 3, 0, 3);
        add(fb_bgp, gc);
        gc.insets    = new Insets(3, 3, 3, 3);
        add(sys_bgp, gc);

    }    /* build_components */

    protected void add_behavior() {

        stats_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                show_stats_display();
            }
        });

        query_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                show_query_panel();
            }
        });

        add_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                show_add_viewer();
            }
        });


        done_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (confirm_q)
                    confirm_quit(false);

            }
        });

        save_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                save_bank();
            }
        });

        load_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                load_bank();
            }
        });

        print_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                print_bank();
            }
        });


    }    /* add_behavior */


    protected void build_query_panel() {

        query_p = new FBQueryPanel(the_bank);

    }    /* build_query_panel */


    /**
     * For a bank whose size() is 12, the result is "Number of formulas: 12\n"; show_stats_display
     * sizes its text area from this string.
     */
    protected String build_stats_text() {

        StringBuffer tmp_sb = new StringBuffer();

        tmp_sb.append("Number of formulas: ").append(the_bank.size())
                                             .append("\n");

        return tmp_sb.toString();

    }    /* build_stats_text */


    protected void show_stats_display() {

        String        stats_data = build_stats_text();

        Dimension     size = StringUtils.dimensions(stats_data);

        // Each dimension is capped, at 10 rows and 30 columns, so a large report cannot make the
        // frame grow without bound.
        int num_rows = (size.height < 10) ? size.height : 10;
        int num_cols = (size.width  < 30) ? size.width  : 30;

        JTextArea  tmp_ta = new JTextArea(num_rows, num_cols);
        tmp_ta.setText(stats_data);

        JPanel tmp_gp = new JPanel();
        tmp_gp.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        tmp_gp.add(tmp_ta);

        // This local shadows the done_b field, and no listener is attached to it here.
        RJButton  done_b = new RJButton("done");
        JPanel     cmd_p = new JPanel();
        cmd_p.add(done_b);

        Container   content = new JPanel();
        content.setLayout(new BorderLayout());
        content.add(tmp_gp, BorderLayout.CENTER);
        content.add(cmd_p,  BorderLayout.SOUTH);

        KBIFrame stats_fr = new KBIFrame();
        stats_fr.setDisposeOnClose(true);
        stats_fr.setContentPane(content);
        stats_fr.pack();
        stats_fr.setVisible(true);

    }    /* show_stats_display */

    protected void show_query_panel() {

        // The panel is created only on first use or after a load; later opens reuse the same
        // instance.
        if (query_p == null)
           build_query_panel();

        KBIFrame query_fr = new KBIFrame();
        query_fr.setDisposeOnClose(true);
        query_fr.setContentPane(query_p);
        query_fr.pack();
        query_fr.setVisible(true);


    }    /* show_query_panel */

    protected void show_add_viewer() {

        FBFormViewer add_v = new FBFormViewer(new Frame(), null,
                                                           the_bank, false);

        add_v.setDisposeOnClose(true);
        add_v.pack();
        add_v.setVisible(true);

    }    /* show_add_viewer */


    /**
     * Shows a Yes/No dialog and returns true only for Yes; a dialog closed without an answer gives
     * CLOSED_OPTION and counts as no. When exit_q is true, the process exits with status -1 only
     * if quit_confirmed is true. The done listener passes false and ignores the result.
     */
    protected boolean confirm_quit(boolean exit_q) {

        int confirm = JOptionPane.showConfirmDialog(this,
                                                    "Certain you want to exit?",
                                                    "Exit confirmation",
                                                    JOptionPane.YES_NO_OPTION);

        boolean response = (confirm == JOptionPane.YES_OPTION);

	if (exit_q)
	    if (quit_confirmed == true)
                System.exit(-1);

        return response;

    }    /* confirm_quit */

    protected void save_bank() {

	// Writes the bank as a serialized Java object inside a GZIP stream, the same layering that
	// load_bank reads back.
	JFileChooser  chooser = new JFileChooser();
	if (save_file != null)
	    chooser.setSelectedFile(save_file);

	if (chooser.showSaveDialog(this) == JFileChooser.CANCEL_OPTION)
	    return;

	// This local shadows the field; the field is updated only at the end of the method.
	File save_file = chooser.getSelectedFile();

	FileOutputStream      file_out = null;
	GZIPOutputStream      gzip_out = null;
	ObjectOutputStream    objt_out = null;

	// The wait cursor is restored in finally whether the write succeeds or throws.
	Cursor    cursor = getCursor();
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	try {

	    file_out = new FileOutputStream(save_file);
	    gzip_out = new GZIPOutputStream(file_out);
	    objt_out = new ObjectOutputStream(gzip_out);

	    objt_out.writeObject(the_bank);
	    // Closing the ObjectOutputStream in finally also finishes the GZIP stream and writes its
	    // trailer.
	    objt_out.flush();
	}
	catch (Exception exc) {
	    exc.printStackTrace();
	    JOptionPane.showMessageDialog(this,
		"Save failed:\n"+exc,
		"Save Failure",
		JOptionPane.ERROR_MESSAGE,
		null);
	}
	finally {
	    setCursor(cursor);
	    try {
		// Closing the outermost stream also closes those it wraps, so only the outermost one that
		// was built is closed. The else branches cover a constructor that failed partway: if new
		// GZIPOutputStream throws, only file_out exists and gets closed.
		if (objt_out != null)
		    objt_out.close();
		else if (gzip_out != null)
		    gzip_out.close();
		else if (file_out != null)
		    file_out.close();
	    }
	    catch (Exception exc) {
		System.out.println(exc);
		exc.printStackTrace();
	    }
	}

	// Runs after the attempt whether or not the write succeeded, so the next chooser offers this
	// file.
	this.save_file = save_file;

    }    /* save_bank */

    protected void load_bank() {

	JFileChooser  chooser = new JFileChooser();
	if (save_file != null)
	    chooser.setSelectedFile(save_file);

	if (chooser.showOpenDialog(this) == JFileChooser.CANCEL_OPTION)
	    return;

	File load_file = chooser.getSelectedFile();

	FileInputStream      file_in = null;
	GZIPInputStream      gzip_in = null;
	ObjectInputStream    objt_in = null;

	Cursor    cursor = getCursor();
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	try {

	    file_in = new FileInputStream(load_file);
	    gzip_in = new GZIPInputStream(file_in);
	    objt_in = new ObjectInputStream(gzip_in);

	    // If the file holds a different type, the cast below throws ClassCastException and the
	    // catch reports it, leaving the_bank and query_p unchanged.
	    Object tmp_bank  = objt_in.readObject();

	    the_bank = (FormulaBank)tmp_bank;
	    // The cached query panel was built for the old bank, so it is dropped and rebuilt on the
	    // next query.
	    query_p  = null;

	}
	catch (Exception exc) {
	    exc.printStackTrace();
	    JOptionPane.showMessageDialog(this,
		"Save failed:\n"+exc,
		"Save Failure",
		JOptionPane.ERROR_MESSAGE,
		null);
	}
	finally {
	    setCursor(cursor);
	    try {
		// Same rule as in save_bank: close the outermost stream that exists, which closes what it
		// wraps.
		if (objt_in != null)
		    objt_in.close();
		else if (gzip_in != null)
		    gzip_in.close();
		else if (file_in != null)
		    file_in.close();
	    }
	    catch (Exception exc) {
		exc.printStackTrace();
	    }
	}

    }    /* load_bank */

    /**
     * Writes each value from the bank's FormulaEnum to a chosen file as text, one println per
     * value, without compression or serialization.
     */
    protected void print_bank() {

	JFileChooser  chooser = new JFileChooser();
	if (save_file != null)
	    chooser.setSelectedFile(save_file);

	if (chooser.showSaveDialog(this) == JFileChooser.CANCEL_OPTION)
	    return;

	File save_file = chooser.getSelectedFile();

	FileOutputStream      file_out = null;
	PrintWriter        print_wtr = null;

	try {

	    file_out = new FileOutputStream(save_file);
            print_wtr = new PrintWriter(file_out);

            for (FormulaEnum fe = the_bank.formulas(); fe.hasMoreElements(); )
                print_wtr.println(fe.nextStruct());
            
            // PrintWriter does not throw IOException on write; such errors only set its error
            // flag. The catch therefore mainly sees failures from opening the file.
            print_wtr.flush();
	}
	catch (Exception exc) {
	    exc.printStackTrace();
	    JOptionPane.showMessageDialog(this,
		"Save failed:\n"+exc,
		"Save Failure",
		JOptionPane.ERROR_MESSAGE,
		null);
	}
	finally {
	    try {
		if (print_wtr != null)
		    print_wtr.close();
		else if (file_out != null)
		    file_out.close();
	    }
	    catch (Exception exc) {
		System.out.println(exc);
		exc.printStackTrace();
	    }
	}


    }    /* print_bank */


    public RJButton getDoneB() {
        return done_b;
    }    /* getDoneB */

    public RJButton getSaveB() {
        return save_b;
    }    /* getSaveB */

    public RJButton getAddB() {
        return add_b;
    }    /* getAddB */

   public RJButton getQueryB() {
        return query_b;
    }    /* getQueryB */

    public RJButton getStatsB() {
        return stats_b;
    }    /* getStatsB */

    public FormulaBank getTheBank() {
        return the_bank;
    }    /* getTheBank */

    public JPanel getSysBGP() {
        return sys_bgp;
    }    /* getSysBGP */

    public JPanel getFBBGP() {
        return fb_bgp;
    }    /* getFBBGP */

    /**
     * Inserts the group at index getComponentCount()-1, just before the last child. With the two
     * groups from build_components the count is 2, so it lands at index 1, between fb_bgp and
     * sys_bgp.
     */
    protected void addButtonGroup(JPanel bgp) {

        GridBagConstraints gc = new GridBagConstraints();
        gc.weightx   = 1.0;
        gc.weighty   = 1.0;
        gc.fill      = GridBagConstraints.BOTH;
        gc.gridwidth = GridBagConstraints.REMAINDER;

        gc.insets    = new Insets(3, 3, 0, 3);

        add(bgp, gc, getComponentCount()-1);

    }    /* addButtonGroup */

    /**
     * Passing true makes the done button show the confirmation dialog; passing false makes its
     * clicks do nothing.
     */
    public void confirmDone(boolean confirm) {

        confirm_q = confirm;

    }    /* confirmDone */


}    /*** End of class FBPanel ***/
