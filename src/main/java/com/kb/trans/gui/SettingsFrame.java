/*
 * Edits two directory settings, an output directory and a temporary-files directory, each shown as
 * a text field with a browse button that opens a directory chooser. The constructor builds the
 * widgets and then wires them, and this order matters because add_behavior attaches listeners to
 * fields and buttons that building creates. The initial field text and the last-browsed paths come
 * from the owning TransDisplay. OK and Cancel are both also given a HideActionListener for this
 * frame, and callers read the fields through the getters.
 */
package com.kb.trans.gui;

import com.kb.gui.KBIFrame;
import com.kb.util.gui.HideActionListener;
import com.kb.util.gui.RJButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SettingsFrame extends KBIFrame {

  private TransDisplay the_td;
  private RJButton ok_b = new RJButton("   OK   ");
  private RJButton cancel_b = new RJButton("cancel");
  private JTextField odirtf;
  private RJButton odirbb = new RJButton("browse");
  private JTextField tdirtf;
  private RJButton tdirbb = new RJButton("browse");
  private JFileChooser dir_chooser;

  /**
   * Mutable so browse_dir can overwrite in place the directory each chooser opens at next; seeded
   * from the TransDisplay settings in the constructor.
   */
  private StringBuffer last_tdir = new StringBuffer(50);
  private StringBuffer last_odir = new StringBuffer(50);

  public SettingsFrame(TransDisplay td) {
    super("Settings");
    the_td = td;
    build_components();
    add_behavior();

    String s = the_td.getTempDirSetting();
    if (s != null) last_tdir.append(s);

    s = the_td.getOutDirSetting();
    if (s != null) last_odir.append(s);
  }
  //-------
  protected void build_components() {
    JPanel out_files_p = build_output_files_panel();
    JPanel temp_files_p = build_temp_files_panel();

    JPanel the_settings_p = new JPanel();
    the_settings_p.add(ok_b);
    the_settings_p.add(cancel_b);

    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    // REMAINDER puts each panel on its own row; weighty 1 and fill BOTH let the two directory rows
    // share spare height, while the button row below gets weighty 0.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.BOTH;

    gbc.insets = new Insets(4,2,4,2);  p.add(out_files_p, gbc);
    gbc.insets = new Insets(0,2,0,2);  p.add(temp_files_p, gbc);

    gbc.insets = new Insets(4,2,4,2); gbc.weighty = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    p.add(the_settings_p, gbc);

    this.setContentPane(p);
  }
  //-------
  protected void add_behavior() {
    odirbb.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          browse_dir("Output Directory", odirtf, last_odir);
        }
      });

    tdirbb.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          browse_dir("Temporary-files Directory", tdirtf, last_tdir);
        }
      });

    // Snapshot taken after building filled the fields from the TransDisplay; OK refreshes it from
    // the fields and Cancel writes it back, so Cancel undoes any edits made since the last OK.
    final String[] saved = { tdirtf.getText(), odirtf.getText() };
    ok_b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          saved[0] = tdirtf.getText();
          saved[1] = odirtf.getText();
        }
      });
    cancel_b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          tdirtf.setText(saved[0]);
          odirtf.setText(saved[1]);
        }
      });

    HideActionListener hal = new HideActionListener(this);
    ok_b.addActionListener(hal);
    cancel_b.addActionListener(hal);
  }
  //-------
  private JPanel build_temp_files_panel() {
    JLabel temp_lb = new JLabel("  temp dir:");

    tdirtf = new JTextField(30);
    // Replaces the browse button made at declaration; add_behavior runs afterwards, so its
    // listener lands on this instance.
    tdirbb = new RJButton("browse");

    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(2,2,2,2);

    add_lab(temp_lb, p, gbc);
    add_tf(tdirtf, p, gbc);
    add_bb(tdirbb, p, gbc);

    tdirtf.setText(the_td.getTempDirSetting());

    return p;
  }
  //-------
  private JPanel build_output_files_panel() {
    JLabel label = new JLabel("output dir:");

    odirtf = new JTextField(30);
    odirbb = new RJButton("browse");

    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(2,2,2,2);

    add_lab(label, p, gbc);
    add_tf(odirtf, p, gbc);
    add_bb(odirbb, p, gbc);

    odirtf.setText(the_td.getOutDirSetting());

    return p;
  }
  //-------
  private void add_lab(JLabel lab, JPanel p, GridBagConstraints gbc) {
    // The three helpers share one constraints object and each resets every field it uses: the
    // label takes one cell anchored right, the field takes two cells that stretch, and the browse
    // button ends the row with REMAINDER.
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.weighty = 0;

    p.add(lab, gbc);
  }
  //-------
  private void add_tf(JTextField tf, JPanel p,
                      GridBagConstraints gbc) {
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.weighty = 1;

    p.add(tf, gbc);
  }
  //-------
  private void add_bb(RJButton bb, JPanel p,
                      GridBagConstraints gbc) {
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.weighty = 0;

    p.add(bb, gbc);
  }
  //-------
  private void browse_dir(String title, JTextField out_tf,
                          StringBuffer last_dir) {
    // One chooser is created on first use and shared by both browse buttons, so the title and
    // start directory are reset on every call.
    if (dir_chooser == null) {
      dir_chooser = new JFileChooser();
      dir_chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }
    dir_chooser.setDialogTitle(title);


    if (last_dir != null) {
      dir_chooser.setCurrentDirectory(new File(last_dir.toString()));
    }

    int ans = dir_chooser.showOpenDialog(this);
    // Only Cancel returns early; otherwise the chosen absolute path becomes both the new start
    // directory and the field text.
    if (ans == JFileChooser.CANCEL_OPTION) return;

    String s = dir_chooser.getSelectedFile().getAbsolutePath();
    if (last_dir != null) { last_dir.setLength(0); last_dir.append(s); }
    out_tf.setText(s);
  }

  //-------
  public JButton getCancelB() { return cancel_b; }
  public JButton getOkB() { return ok_b; }
  //-------
  public String getTempDirSetting() { return tdirtf.getText(); }
  /**
   * Both getters return the live field text, including edits not yet confirmed with OK.
   */
  public String getOutDirSetting() { return odirtf.getText(); }

} // end of class SettingsFrame
