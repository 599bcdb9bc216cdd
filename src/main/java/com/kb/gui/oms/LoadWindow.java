/*
 * Provides a Swing window that opens a KFL file, shows it with line numbers, parses it against the
 * OMS, and then loads it into the OMS while reporting progress and constraint violations. Opening
 * parses the file and fills the review, file and unrecognized-symbol tabs. Loading runs on a
 * thread under a TaskMonitor that sends its output to the message and report areas. The window
 * state shared between these steps is the current KFLFile in kfile and the loading flag. The open,
 * reread and load actions are enabled and disabled to enforce the order open, then load, then
 * reread before another load.
 */
package com.kb.gui.oms;

import com.kb.client.ConnectionFailure;
import com.kb.client.HardICViolation;
import com.kb.client.Violation;
import com.kb.gui.SwingWorker;
import com.kb.gui.TaskMonitor;
import com.kb.gui.Util;
import com.kb.kbddutil.KBProperties;
import com.kb.oms.KFLCancelException;
import com.kb.oms.KFLException;
import com.kb.oms.KFLFile;
import com.kb.oms.KFLLoader;
import com.kb.oms.KFLReport;
import com.kb.oms.OMSAPI;
import com.kb.oms.OMSUtils;
import com.kb.oms.SyntaxError;
import com.kb.util.ArrayUtils;
import com.kb.util.Compare;
import com.kb.util.ConditionTest;
import com.kb.util.EnumUtils;
import com.kb.util.LineNumberReport;
import com.kb.util.StringUtils;
import com.kb.util.gui.LoweredJPanel;
import com.kb.util.io.Misc;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.LineNumberReader;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Window for loading KFL files into the OMS.
**/

public class LoadWindow extends AppWindow {

  /**
   * Prefix for the property keys below, such as "omsgui.load.debug"; the constructor reads the
   * debug, trace and dump flags from them.
   */
  public static final String PFX = "omsgui.load.";
  public static final String debugProp = PFX + "debug";
  public static final String traceProp = PFX + "trace";
  public static final String dumpProp = PFX + "dump";
  public static final String kflDirectoryProp = PFX + "kflDirectory";
  public static final String kflDirectoryDef = "";
  public static final String kbarDirectoryProp = PFX + "kbarDirectory";
  public static final String kbarDirectoryDef = "";

  // -----------------------------
  // bound property "loading"
  // -----------------------------
  public static final String LOADING = "loading";

  public static final String title = "LoadWindow" ; // don't localize
  public String getWindowName() { return "load" ; } // don't localize
  public int getWinXDef() { return 0 ; }
  public int getWinYDef() { return 0 ; }
  public int getWinWidthDef() { return 500 ; }
  public int getWinHeightDef() { return 500 ; }

  /**
   * Standalone entry point. Command-line words can switch debug, trace and dump on or off over the
   * values from properties. The "no" forms are checked last, so if both "debug" and "nodebug" are
   * given, debug ends up off.
   */
  public static final void main(String[] args) {
    AppWindow.init() ;

    OMSAPI omsapi = null ;
    try {
      try {
        omsapi = new OMSAPI() ;
      }
      catch (ConnectionFailure f) {
        f.printStackTrace() ;
        return ;
      }

      LoadWindow window = new LoadWindow(omsapi, true) ;
      if (ArrayUtils.contains(args, "debug")) {
        window.setDebug(true);
      }
      if (ArrayUtils.contains(args, "trace")) {
        window.setTrace(true);
      }
      if (ArrayUtils.contains(args, "dump")) {
        window.setDump(true);
      }
      if (ArrayUtils.contains(args, "nodebug")) {
        window.setDebug(false);
      }
      if (ArrayUtils.contains(args, "notrace")) {
        window.setTrace(false);
      }
      if (ArrayUtils.contains(args, "nodump")) {
        window.setDump(false);
      }
      window.show() ;
    }
    catch(Throwable t) {
      t.printStackTrace() ;
      System.exit(0) ;
    }
  }

  /**
   * Loader shared by every load from this window; initGUI attaches prog_bar to it, and setDebug
   * and setDump forward to it.
   */
  final KFLLoader kloader;
  private Sage sage ;

  // GUI
  private JButton openButton ;
  private JButton rereadButton ;
  private JButton loadButton ;
  /**
   * Short status lines such as "Preparing...", "done" or "Error", shown under the buttons.
   */
  final JTextArea msg_ta = new JTextArea(10, 7);
  final JTextArea fname_ta = new JTextArea(1, 30);
  final JTextArea log_ta = new JTextArea();
  final JTextArea unk_ta = new JTextArea();
  private final JTextArea file_ta = new JTextArea();
  /**
   * HTML-capable report pane; reportMsg adds "<br>" after newline-terminated messages so they
   * break lines there.
   */
  final LoadReportPane rep_ta = new LoadReportPane();
  final JProgressBar prog_bar = new JProgressBar();
  final JTabbedPane tab_p = new JTabbedPane();

  // constituent actions
  final OpenKFLAction openKFLAction = new OpenKFLAction(this) ;
  final RereadKFLAction rereadKFLAction = new RereadKFLAction(this) ;
  final LoadKFLAction loadKFLAction = new LoadKFLAction(this) ;

  private final String rev_str = "review";
  private final String rep_str = "report";
  private final String log_str = "log";
  private final String unk_str = "unrecognized";
  private final String file_str = "file";
  private int rep_idx;

  int rev_idx;
  int unk_idx;

  KFLReviewPanel rev_p ;
  private JScrollPane rev_sp ;
  private final JScrollPane rep_sp = new JScrollPane(rep_ta) ;
  private final JScrollPane log_sp = new JScrollPane(log_ta) ;
  private final JScrollPane unk_sp = new JScrollPane(unk_ta) ;
  private final JScrollPane file_sp = new JScrollPane(file_ta) ;

  /**
   * Current file; openKFLFile sets it and it stays set after a failed parse, so rereadKFLFile can
   * retry it.
   */
  KFLFile kfile ;
  /**
   * Only written through setLoading, which also notifies loadKFLAction.
   */
  private boolean loading ;
  /**
   * Only records the flag; loadKFLIntoOMS turns OMS tracing on before a load and off in its
   * finally block.
   */
  boolean tracing = false;
  private boolean dumping = false;

  // strings
  private static final String cmsg = "Cancel current load?" ;

  // a few buffers
  private final StringBuffer f_sb = new StringBuffer(2000) ;
  private final StringBuffer u_sb = new StringBuffer(1000) ;

  // a few fonts
  private final Font monosp = new Font("Courier New", Font.PLAIN, 12);
  private final Font font10 = new Font(null, Font.PLAIN, 10);

  // utilities
  private final Compare unrecs_cmp = new Compare() {
    /** sort by line number **/
    public int compareTo(Object o1, Object o2) {
      if (o1 != null && o2 != null) {
        return ((Integer)((Object[]) o1)[1]).compareTo(((Integer)((Object[]) o2)[1]));
      }
      return 0;
    }
  };

  public LoadWindow(AppWindow window) {
    this(window.getOMSAPI(), window.getExitOnLastClosed());
  }

  /**
   * The flags are applied after initGUI because setDebug and setDump act on kloader, which initGUI
   * has already wired to the progress bar. setLoading(false) then sends loadKFLAction its first
   * loading event.
   */
  public LoadWindow(OMSAPI omsapi, boolean exitOnLastClosed) {
    super(title, omsapi, exitOnLastClosed) ;
    kloader = new KFLLoader(omsapi);
    sage = Sage.getSage(omsapi);
    initGUI();
    setDebug(KBProperties.getBoolean(debugProp));
    setTrace(KBProperties.getBoolean(traceProp));
    setDump(KBProperties.getBoolean(dumpProp));
    setLoading(false); // init action state
  }

  private void initGUI() {
    initMenuBar();
    initPane();
    kloader.setProgressBar(prog_bar);
    // Closing the window asks close(), so a running load must be confirmed and cancelled before
    // the window goes away.
    setClosingTest(new ConditionTest() {
      public boolean test() {
        return close() ;
      }
    }) ;
    setDisposeOnClose(true) ;
    positionFrame() ;
  }

  // ----------------
  // menu bar
  // ----------------
  private void initMenuBar() {
    JMenu generalMenu = Util.createJMenu('G', "General");
    Util.createMI(generalMenu, "cN",
                  new ViewNewWinAction(this, sage, "Open browser")) ;
    Util.createMI(generalMenu, "aS", new AskWinAction(this)) ;
    Util.createMI(generalMenu, "cG", new DBGenAction(omsapi)) ;
    Util.createMI(generalMenu, "aX", 
		  'c', new CloseWinAction(this)) ;
    Util.createMI(generalMenu, "caX", new ExitAction()) ;
    JMenu fileMenu = Util.createJMenu('F', "File") ;
    Util.createMI(fileMenu, "cO", openKFLAction) ;
    Util.createMI(fileMenu, "cR", rereadKFLAction) ;
    Util.createMI(fileMenu, "cL", loadKFLAction) ;
    JMenu adminMenu = Util.createJMenu('A', "Admin") ;
    Util.createMI(adminMenu, "caA", new ArchiveAction(this, omsapi)) ;
    Util.createMI(adminMenu, "caR", new RestoreAction(this, omsapi)) ;
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(generalMenu);
    menuBar.add(fileMenu);
    menuBar.add(adminMenu);
    setJMenuBar(menuBar);
  }

  // ----------------
  // pane
  // ----------------
  private void initPane() {
    openButton = createButton(openKFLAction, 'O');
    rereadButton = createButton(rereadKFLAction, 'R');
    loadButton = createButton(loadKFLAction, 'L');

    // init action state
    rereadKFLAction.setEnabled(false);
    loadKFLAction.setEnabled(false);

    // One constraints object is reused for every add. GridBagLayout copies it on add, so each
    // section only resets the fields it needs before adding.
    GridBagConstraints gbc = new GridBagConstraints();
    rev_p = new KFLReviewPanel(omsapi);
    rev_sp = new JScrollPane(rev_p) ;
    // tabbed pane
    rep_ta.setEditable(false);
    rep_ta.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    log_ta.setBackground(log_sp.getBackground());
    log_ta.setEditable(false);
    log_ta.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    file_ta.setFont(monosp);
    file_ta.setBackground(file_sp.getBackground());
    file_ta.setEditable(false);
    unk_ta.setFont(monosp);
    unk_ta.setBackground(unk_sp.getBackground());
    unk_ta.setEditable(false);

    tab_p.addTab(rev_str, null, rev_sp, "new symbols declared");
    tab_p.addTab(file_str, null, file_sp, "the current KFL file");
    tab_p.addTab(rep_str, null, rep_sp, "report of the OMS load");
    tab_p.addTab(log_str, null, log_sp, "activity log for this session");
    tab_p.addTab(unk_str, null, unk_sp, "the unrecognized symbols");

    // Indexes are looked up by title after all tabs are added, so they stay right if the addTab
    // order changes.
    rep_idx = tab_p.indexOfTab(rep_str);
    rev_idx = tab_p.indexOfTab(rev_str);
    unk_idx = tab_p.indexOfTab(unk_str);

    // tabbed pane: insets, size, ...
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.weighty = 1;
    LoweredJPanel tab_p_p = new LoweredJPanel();
    tab_p_p.setLayout(new GridBagLayout());
    gbc.insets = new Insets(1, 2, 2, 2);
    tab_p_p.add(tab_p, gbc);

    // progress
    gbc.insets = new Insets(2, 2, 2, 2);
    prog_bar.setMinimum(0);
    prog_bar.setMinimumSize(prog_bar.getPreferredSize());
    prog_bar.setStringPainted(true);

    // file name: size, insets, ...
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gbc.insets = new Insets(0, 2, 0, 0);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.weighty = 1;
    LoweredJPanel fname_p_p = new LoweredJPanel();
    fname_p_p.setLayout(new GridBagLayout());
    fname_ta.setEditable(false);
    fname_ta.setBackground(fname_p_p.getBackground());
    fname_p_p.add(fname_ta, gbc);

    // msg/progress pane
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.weightx = 0;
    gbc.weighty = 0;
    JPanel progress_p = new JPanel();
    progress_p.setLayout(new GridBagLayout());
    gbc.insets = new Insets(2, 2, 2, 2);
    progress_p.add(prog_bar, gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(2, 1, 2, 2);
    gbc.weightx = 1;
    gbc.weighty = 1;
    progress_p.add(fname_p_p, gbc);

    // button pane
    JPanel button_p = new JPanel();
    // Five rows for three buttons leaves the last two grid cells empty.
    button_p.setLayout(new GridLayout(5, 1));
    button_p.add(openButton);
    button_p.add(rereadButton);
    button_p.add(loadButton);

    // msg pane
    LoweredJPanel msg_p_p = new LoweredJPanel(msg_ta);
    msg_ta.setFont(font10);
    msg_ta.setEditable(false);
    msg_ta.setBackground(msg_p_p.getBackground());

    // buttons/msgs
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(8, 2, 8, 2);
    gbc.weightx = 0;
    gbc.weighty = 0;
    JPanel west_p = new JPanel();
    west_p.setLayout(new GridBagLayout());
    west_p.add(button_p, gbc);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(0, 2, 3, 2);
    gbc.weightx = 1;
    gbc.weighty = 1;
    west_p.add(msg_p_p, gbc);

    // buttons/msgs strut
    Box west_strut = Box.createHorizontalBox();
    west_strut.add(Box.createHorizontalStrut(3));

    // tabbedpane strut
    Box north_strut = Box.createVerticalBox();
    north_strut.add(Box.createVerticalStrut(3));

    // content pane
    JPanel content_pane = new JPanel();
    content_pane.setLayout(new BorderLayout());
    content_pane.add(west_p, BorderLayout.WEST);
    content_pane.add(west_strut, BorderLayout.EAST);
    content_pane.add(tab_p_p, BorderLayout.CENTER);
    content_pane.add(progress_p, BorderLayout.SOUTH);
    content_pane.add(north_strut, BorderLayout.NORTH);
    setContentPane(content_pane);

    // context
    msg_ta.setToolTipText("Messages about activity.");
    fname_ta.setToolTipText("Name of currently selected KFL file.");
    prog_bar.setToolTipText("Indicates progress in current load to OMS.");
  }

  private JButton createButton(Action action, char ch) {
    JButton button = new JButton(action);
    button.setMnemonic(ch);
    return button;
  }

  // --------------------------
  // loading
  // --------------------------
  public boolean isLoading() {
    return loading;
  }

  /**
   * Does nothing when no load is running; otherwise asks the loader to stop, which surfaces in the
   * load thread as KFLCancelException.
   */
  public void cancelLoad() {
    if (!loading) {
      return;
    }
    kloader.cancelLoad();
  }

  /**
   * Returns true when the window may close. If a load is running, the user must answer yes (option
   * 0) to the confirm dialog, which cancels the load. Any other answer keeps the window open.
   */
  public boolean close() {
    if (!loading) {
      return true;
    }
    if (JOptionPane.showConfirmDialog(this, cmsg)==0) {
      cancelLoad();
      return true;
    }
    return false;
  }

  // ------------
  // file
  // ------------
  public void rereadKFLFile() {
    // Builds a fresh KFLFile from the same File, so parsing starts from scratch instead of reusing
    // the previous parse state.
    if (kfile == null) {
      msg_ta.append("None selected.\n");
    } else {
      openKFLFile(new KFLFile(kfile.getFile()));
    }
  }

  /**
   * A KFLFile without a File is ignored and the current kfile is kept. Otherwise kfile is replaced
   * before any parsing, so display_thrown and load_into_file_ta report on the new file even if
   * parsing fails.
   */
  public void openKFLFile(final KFLFile kfile) {
    
    final java.io.File file = kfile.getFile();
    if (file == null) return;
    
    final String name = file.getName();
    this.kfile = kfile;

    new SwingWorker() {
      // Order matters: the file text and name are shown before parsing, so a syntax error can be
      // located in the file tab. The cursor is restored in finally whether or not parsing
      // succeeds.
      public Object construct() {
        msg_ta.setText("Preparing...\n");
        rep_ta.setText("Parsing and preparing for display and load...\n");

        java.awt.Cursor cursor = LoadWindow.this.getCursor();
        try {
          LoadWindow.this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

          log_ta.append("Selected file: " + 
                        file.getCanonicalPath() + "\n");
          load_into_file_ta();
          fname_ta.setText(name);
          LoadWindow.this.kfile.parse(omsapi);
        } catch(Exception e) {
	  e.printStackTrace();
          display_thrown(e);
          loadKFLAction.setEnabled(false);
          return null ;
        }finally{
          LoadWindow.this.setCursor(cursor);
	}

        // The review panel and tabs are filled only after a successful parse. The unrecognized tab
        // is shown first when there are unknown symbols, otherwise the review tab.
        rev_p.load(LoadWindow.this.kfile);

        if (LoadWindow.this.kfile.hasUnrecSyms()) {
          set_unrecs_text();
          tab_p.setSelectedIndex(unk_idx);
        } else {
          unk_ta.setText("");
          tab_p.setSelectedIndex(rev_idx);
        }
        msg_ta.append("  done\n");
        reportMsg("  done preparing\n");
        // Both actions are enabled only here, so loading needs a successfully parsed file.
        rereadKFLAction.setEnabled(true);
        loadKFLAction.setEnabled(true);
        prog_bar.setValue(0);
        tab_p.invalidate(); // re-layout
        tab_p.validate();
        return null ;
        // ends the construct() method
      }
    };
  }

  /**
   * Builds the unrecognized-symbol table. Each row is the padded line number of the KFL entry, a
   * space, then the symbol, with rows sorted by that line number through unrecs_cmp.
   */
  final void set_unrecs_text() {
    u_sb.setLength(0) ;
    u_sb.append("WARNING: Unrecognized symbols in KFL file.\n\n");
    u_sb.append("(Line number is begining of KFL entry that has the symbol.)\n\n");
    u_sb.append("Line Symbol\n");
    u_sb.append("---- ------\n");
    com.kb.util.Enum sorted = EnumUtils.sort(kfile.getUnrecSymsInfo(), unrecs_cmp);
    while(sorted.hasMoreElements()) {
      Object[] elt = (Object[]) sorted.nextElement();
      int ln = ((Integer)elt[1]).intValue();
      StringUtils.addPadded(u_sb, ln, 4, 1, ' ');
      u_sb.append(' ').append((String) elt[0]).append('\n');
    }
    unk_ta.setText(u_sb.toString());
    // Caret at 0 keeps the view scrolled to the top of the new text.
    unk_ta.setCaretPosition(0);
    u_sb.setLength(0) ;
  }

  /**
   * Shows the raw file with 1-based line numbers, each followed by ":  ". For example, the third
   * line "foo" becomes a padded 3, ":  foo". Read errors go to display_thrown, and the reader is
   * closed in finally.
   */
  final void load_into_file_ta() {
    LineNumberReader lnr = null;
    try {
      f_sb.setLength(0);
      lnr = Misc.openLNR(kfile.getFile());
      String line;
      int ln = 0;
      while ((line = lnr.readLine()) != null) {
        StringUtils.addPadded(f_sb, ++ln, 4, 1, ' ');
        f_sb.append(":  ").append(line).append('\n');
      }
      file_ta.setText(f_sb.toString());
      file_ta.setCaretPosition(0);
      f_sb.setLength(0);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      display_thrown(ioe);
    }
    finally {
      Misc.close(lnr);
    }
  }


  // -------------
  // loading
  // -------------
  public void loadKFLIntoOMS() {
    // Loading with no opened file does nothing.
    if (kfile == null) {
      return;
    }
    briefMsg("Loading ...\n");
    // Open and reread stay disabled while the load runs; the thread's finally block enables them
    // again.
    openKFLAction.setEnabled(false);
    rereadKFLAction.setEnabled(false);

    if (tracing) {
      try { new OMSUtils(omsapi).trace(); } catch (Exception e) {}
    }

    // The file is captured in a local variable so the thread loads this one file even if kfile
    // changes later.
    final KFLFile kfile = this.kfile;
    kloader.showProgress(true);

    // The monitor gives the loader a PrintWriter and attaches msg_ta and rep_ta to it; go() starts
    // the task and the task calls close() itself at the end.
    final TaskMonitor monitor = new TaskMonitor();
    monitor.addJTextComponent(msg_ta);
    monitor.addJTextComponent(rep_ta);
    // init thread and start monitor
    monitor.setTask(new Thread() {
      public void run() {
        // Starts as an empty array so the finally check works even when an exception comes before
        // loadFile returns.
        Violation[] vios = new Violation[0];
        try {
          LoadWindow.this.setLoading(true);

          // Soft violations come back as an array. A hard violation is thrown as HardICViolation
          // and reported as a failure, together with the soft violations it carries.
          vios = kloader.loadFile(kfile, true, monitor.getPrintWriter());

          // no hard violation was thrown
          displayFinalResult(true);

          String res = displayViolations(vios);
	  rep_ta.append(res);

        } catch (HardICViolation v) {
	  String res = displayViolations(v);
	  rep_ta.append(res);
          displayFinalResult(false);
        } catch (KFLCancelException e) {
          rep_cancelled();
        } catch (Throwable t) {
          LoadWindow.this.display_thrown(t);
        } finally {
          // Loading is always disabled after an attempt. Reread is enabled again only if no soft
          // violations came back. After a clean success this overrides the disabling done by
          // displayFinalResult(true). After a success with violations, reread stays off.
          loadKFLAction.setEnabled(false);
          openKFLAction.setEnabled(true);
          if (vios.length == 0) {
            rereadKFLAction.setEnabled(true);
          }
          LoadWindow.this.setLoading(false);
          // Tracing is turned off even when the load failed or was cancelled, matching the trace()
          // call made before the load.
          if (tracing) { // always turn it off
            try {
              new OMSUtils(omsapi).notrace();
            } catch (Exception e) {}
          }
        }

        monitor.close() ;
        // this method ends the anonymous run() method of the thread
      }
    });

    monitor.go() ;
  }

  /**
   * SyntaxError and KFLException are expected user-facing errors, so only other throwables print a
   * stack trace. The report tab is replaced with the message, plus the KFL entry and line number
   * when the throwable carries them, plus the current file name.
   */
  final void display_thrown(Throwable t) {
    if (!(t instanceof SyntaxError || t instanceof KFLException)) {
      t.printStackTrace();
    }
    StringBuffer sb = new StringBuffer(200);
    sb.append(t.getMessage());
    if (t instanceof KFLReport) {
      sb.append("\nKFL: ").append(((KFLReport)t).getKFL().toString());
    }
    if (t instanceof LineNumberReport) {
      sb.append("\nLine number: ").append(((LineNumberReport)t).getLineNumber());
    }
    sb.append("\nFile: ").append(kfile.getFile());
    msg_ta.append("Error\n");
    rep_ta.setText(sb.toString());
    log_ta.append("Failed: " + t + "\n");
    tab_p.setSelectedIndex(rep_idx);
  }

  /**
   * Writes plain "type:id:msg" lines to stdout and the log, and returns the HTML form for the
   * report. An empty array returns "" with no header.
   */
  String displayViolations(Violation[] vios) {
    StringBuffer sb = new StringBuffer() ;
    if (vios.length > 0) {
      log_ta.append("Integrity Constraint Violations:\n");
      sb.append("Integrity Constraint Violations:<br>\n");
    }
    for (int i = 0 ; i < vios.length ; i++) {
      String msg = violationString(vios[i]);
      System.out.print(msg) ;
      log_ta.append(msg) ;
      sb.append(htmlViolationString(vios[i]));
    }
    return sb.toString();
  }

  /**
   * The hard violation message is logged as plain text. The HTML form adds the message and then
   * its OsymHandler-processed form, followed by the nested soft violations from violations().
   */
  String displayViolations(HardICViolation v) {
    System.out.println("Hard V: " + v.getMessage()) ;
    log_ta.append("Hard Violation: \n") ;
    log_ta.append(v.getMessage()) ;
    log_ta.append("\n") ;
    StringBuffer sb = new StringBuffer();
    sb.append("Hard Violation:<br>\n  ");
    sb.append(v.getMessage());

    sb.append(OsymHandler.process(v.getMessage()));
    sb.append("<br>\n");

    sb.append(displayViolations(v.violations()));
    return sb.toString();
  }

  /**
   * Reread is enabled only on failure here; the load thread's finally block may change that
   * afterwards.
   */
  final void displayFinalResult(boolean success) {
    briefMsg(success ? "Successful\n" :
                       "Failed\n");
    rereadKFLAction.setEnabled(!success);
    tab_p.setSelectedIndex(rep_idx);
  }

  private String violationString(Violation v) {
    final String colon = ":" ;
    StringBuffer sb = new StringBuffer() ;
    sb.append(v.type()) ;
    sb.append(colon) ;
    sb.append(v.id()) ;
    sb.append(colon) ;
    sb.append(v.msg()) ;
    sb.append('\n') ;
    return sb.toString() ;
  }

  /**
   * Produces "type: <a href=ID>(formula)</a>:" followed by the processed message and "<br>". For
   * example, type "X", id "f1" and message "m" give "X: <a href=f1>(formula)</a>:" plus the
   * processed "m" and "<br>\n".
   */
  private String htmlViolationString(Violation v) {
    final String colon = ":" ;
    StringBuffer sb = new StringBuffer() ;
    sb.append(v.type()) ;

    sb.append(colon);
    sb.append(" <a href=") ;
    sb.append(removeQuotes(v.id())) ;
    sb.append(">") ;
    sb.append("(formula)");
    sb.append("</a>") ;
    sb.append(colon) ;

    sb.append(OsymHandler.process(v.msg()));
    sb.append("<br>\n");

    return sb.toString();
  }

  /**
   * Ids that do not start with a single quote pass through unchanged. Otherwise the first five
   * characters are replaced by "fid", so "'abcdefg" becomes "fidefg". StringBuffer.replace clips
   * the end index, so an id shorter than five characters becomes just "fid".
   */
  private String removeQuotes(Object id) {
    if (!id.toString().startsWith("'")) return id.toString();
    int sl = 5;
    return new StringBuffer (id.toString()).replace(0, sl,  "fid").toString();
  }

  final void rep_cancelled() {
    briefMsg("cancelled\n");
  }

  /**
   * Sends the message to the status area as well as to the log and report.
   */
  private void briefMsg(String msg) {
    msg_ta.append(msg);
    reportMsg(msg);
  }

  final void reportMsg(String msg) {
    log_ta.append(msg);
    // The log keeps plain text while the report pane gets an explicit "<br>" after messages that
    // end in a newline.
    String togui = msg.endsWith("\n") ? msg + "<br>" : msg;
    rep_ta.append(togui);
  }

  // ---------------------
  // loading property
  // ---------------------
  final void setLoading(boolean loading) {
    LoadKFLAction action = loadKFLAction ;
    Boolean old = this.loading ? Boolean.TRUE : Boolean.FALSE ;
    this.loading = loading ;
    Boolean ntv = loading ? Boolean.TRUE : Boolean.FALSE ;
    PropertyChangeEvent ev = 
      new PropertyChangeEvent(this, LOADING, old, ntv) ;
    action.propertyChange(ev) ;
  }

  // -------------
  // bool props
  // -------------
  public void setDebug(boolean state) {
    kloader.setDebug(state);
  }

  /**
   * Stored only; it takes effect at the next loadKFLIntoOMS.
   */
  public void setTrace(boolean state) {
    tracing = state;
  }

  public void setDump(boolean state) {
    kloader.setDump(state);
  }

  /**
   * Delegates to a static method on OpenKFLAction.
   */
  public void setCurrentDirectory(java.io.File dirf) {
    OpenKFLAction.setCurrentDirectory(dirf);
  }

  public void setCurrentDirectory(String dirName) {
    OpenKFLAction.setCurrentDirectory(dirName);
  }

} /* ends public class LoadWindow */
