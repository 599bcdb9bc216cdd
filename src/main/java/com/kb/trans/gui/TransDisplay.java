/*
 * Shows a column of seven buttons that drive a Translator: run a translation on a background
 * thread, validate, write the XSB files, show the dependency-graph bank, edit the directory
 * settings, print the bank to a file, and quit after confirmation. The output and temporary
 * directories live in odir_str and tdir_str. They are seeded from init_vals, replaced whenever the
 * SettingsFrame's OK button fires, and passed to the Translator on each translate. The bank frame
 * is built on first use and then reused, and dispose also closes it and the settings frame.
 */
package com.kb.trans.gui;

import com.kb.gui.KBIFrame;
import com.kb.logic.depgraph.FBDG;
import com.kb.logic.depgraph.FBDGPanel;
import com.kb.trans.script.Translator;
import com.kb.util.gui.RJButton;
import com.kb.util.io.Misc;

import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

/** Translation interface, displays, etc. <p>
 *
 *  "init_vals" - <br>
 *  #0 - out_dir :: String
 *  #1 - temp_dir :: String
 */
public class TransDisplay extends KBIFrame {

  private final Translator the_tr;

  private JFrame fbframe;

  private final RJButton trans_b = new RJButton("translate");
  private final RJButton bank_b = new RJButton("bank");
  private final RJButton valid_b = new RJButton("validate");
  private final RJButton ddb_b = new RJButton("DDB");
  private final RJButton set_b = new RJButton("settings");
  private final RJButton print_b = new RJButton("print");
  private final RJButton done_b = new RJButton("done");

  private boolean quit_confirmed = false;

  private final SettingsFrame settings_f;

  protected String odir_str;
  protected String tdir_str;


  //-------
  public TransDisplay(Translator tr) { this(tr,"Translation", null); }

  //-------
  public TransDisplay(Translator tr, String title, Object[] init_vals) {
    super(title);
    the_tr = tr;

    // Must run before build_settings_f, because SettingsFrame's constructor reads getOutDirSetting
    // and getTempDirSetting to fill its fields.
    set_init_vals(init_vals);

    build_components();

    // settings_f has to exist before add_behavior, which attaches a listener to its OK button.
    settings_f = build_settings_f();
    settings_f.pack();

    add_behavior();
  }

  //-------
  protected void set_init_vals(Object[] init_vals) {
    if (init_vals == null) return;

    // Missing entries leave the field null, so {"out"} sets only odir_str; a non-String element
    // throws ClassCastException.
    if (init_vals.length >= 1) odir_str = (String) init_vals[0];
    if (init_vals.length >= 2) tdir_str = (String) init_vals[1];
  }

  //-------
  protected void build_components() {
    JPanel p = new JPanel();
    // Seven rows, one per button; adding a button means changing the row count.
    p.setLayout(new GridLayout(7,1));
    p.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));

    p.add(trans_b);
    p.add(valid_b);
    p.add(ddb_b);
    p.add(bank_b);
    p.add(set_b);
    p.add(print_b);
    p.add(done_b);

    this.setContentPane(p);
  }

  //-------
  protected void add_behavior() {
    trans_b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) { translate(); }
      });

    valid_b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) { validateTH(); }
      });

    ddb_b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) { output_ddb(); }
      });

    bank_b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // Built lazily on the first click and only shown again after that; its done button hides
          // it, so the same frame and graph panel are reused.
          if (fbframe == null) make_fbframe();
          fbframe.setVisible(true);
        }
      });

    done_b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) { confirm_quit(true); }
      });

    print_b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) { print_bank(); }
      });

    set_b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        settings_f.setVisible(true);
      }
    });

    settings_f.getOkB().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        odir_str = settings_f.getOutDirSetting();
        tdir_str = settings_f.getTempDirSetting();
      }
    });
  }

  //-------
  /** Perhaps add a <tt>SettingsFrame</tt> subclass. */
  protected SettingsFrame build_settings_f() {
    return new SettingsFrame(this);
  }

  //-------
  private void make_fbframe() {
    // The Translator's graph must be an FBDG or this cast throws ClassCastException.
    FBDGPanel dgp = new FBDGPanel((FBDG) the_tr.getDG());
    dgp.showStrat(false);
    fbframe = new KBIFrame();

    dgp.getDoneB().addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) { fbframe.setVisible(false); }
      });
    fbframe.setContentPane(dgp);
    fbframe.pack();
  }
  //-------
  protected void validateTH() {
    try {
      the_tr.validateTH();
    } catch (Throwable e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this,
        "Problem Validating: "+e,
        "Validation",
        JOptionPane.ERROR_MESSAGE, null);
    }
  }

  //-------
  protected void translate() {
    try {
      // The directories are pushed on every run, so settings confirmed since the last run take
      // effect.
      the_tr.setOutputDir(odir_str);
      the_tr.setTempDir(tdir_str);
      Thread tr_th = new Thread(the_tr);
      tr_th.start(); // TH to avoid blocking in dialog
    }
    catch (Error e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this,
        "Translation failed:\n" + e,
        "Translation", JOptionPane.ERROR_MESSAGE, null);
    }

  }

  //-------
  protected void output_ddb() {
    Cursor old_c = this.getCursor();
    // Unlike translate, generation runs on the calling thread, so the wait cursor shows until it
    // finishes; finally restores the cursor on the error path's return as well.
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try { the_tr.generateXSBFiles(); }

    catch(Error e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this,
        "Error outputing XSB files:\n" + e,
        "Output Error", JOptionPane.ERROR_MESSAGE, null);
      return;
    }
    finally {
      this.setCursor(old_c);
    }
  }

  /** Throws up a dialog to confirm quit, exits with -1 if given the go. <p>
   *
   *  @return whether confirmed
   */
  protected boolean confirm_quit(boolean exit_on_yes_p) {
    int ans = JOptionPane.showConfirmDialog(this,
                                            "Certain you want to exit?");
    boolean confirmed = (ans == JOptionPane.YES_OPTION);

    // Only YES confirms; NO, CANCEL or closing the dialog gives false. With exit_on_yes_p set, a
    // YES exits with status -1 and never returns.
    if (confirmed && exit_on_yes_p) System.exit(-1);

    return confirmed;
  }

  protected void print_bank() {
    JFileChooser fc = new JFileChooser();
    // Only Cancel returns early; each bank element is then written with println, one per line,
    // through its toString.
    if (fc.showSaveDialog(this) == JFileChooser.CANCEL_OPTION) return;

    PrintWriter pw = null;
    try {
      pw = new PrintWriter(new FileOutputStream(fc.getSelectedFile()));
      for (Enumeration it = the_tr.getFB().elements(); it.hasMoreElements(); )
        pw.println(it.nextElement());
      pw.flush();
    }

    catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this,
        "Print failed:\n" + e,
        "Print Failure", JOptionPane.ERROR_MESSAGE, null);
    }

    finally { Misc.close(pw); }
  }

  //-------
  public void dispose() {
    super.dispose();
    // The bank and settings frames are separate windows, so they are disposed along with this one;
    // fbframe is null if the bank was never opened.
    if (fbframe != null) fbframe.dispose();
    if (settings_f != null) settings_f.dispose();
  }

  //-------
  protected void finalize() throws Throwable {
    super.finalize();
    this.dispose();
  }
  //-------
  //-------
  public String getTempDirSetting() { return tdir_str; }
  /**
   * These return the last values taken from init_vals or from the settings OK button, not the live
   * settings fields.
   */
  public String getOutDirSetting() { return odir_str; }

  public JButton getTranslateB() { return trans_b; }
  public JButton getBankB() { return bank_b; }
  public JButton getValidateB() { return valid_b; }
  public JButton getDDBB() { return ddb_b; }
  public JButton getSettingsB() { return set_b; }
  public JButton getPrintB() { return print_b; }
  public JButton getDoneB() { return done_b; }

} // end of class TransDisplay
