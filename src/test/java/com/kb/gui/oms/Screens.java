package com.kb.gui.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kb.logic.Literal;
import com.kb.logic.util.NegStringGenerator;
import com.kb.oms.KFLFile;
import com.kb.oms.KFLLoader;
import com.kb.oms.OMSAPI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/** test helper: a KB loaded from KFL; finds, answers and closes the windows the screen tests drive */
public class Screens {

  public static final String PETS =
      "; pets and their owners\n"
      + ":Type animal\n:Inst type\n\n"
      + ":Type dog\n:Inst type\n:sup animal\n:rem \"A dog barks; see <osym>animal</osym>.\"\n\n"
      + ":Type person\n:Inst type\n\n"
      + ":Pred owns\n:Sig person animal\n:Inst extensionalPred\n\n"
      + ":Const fido\n:Const rex\n:Const ann\n\n"
      + "(dog fido)\n(dog rex)\n(person ann)\n(owns ann fido)\n(owns ann rex)\n";

  public static File dir;
  static OMSAPI oms;
  static NegStringGenerator nsg;

  /** a new KB in a folder of its own, loaded with the KFL text (none if null) */
  public static OMSAPI kb(String kfl) throws Exception {
    // Each call makes a fresh temp folder, so tests never share a KB.
    dir = Files.createTempDirectory("omsgui").toFile();
    System.setProperty("databasesDirectory", dir.getPath());
    // Saved so that cleanup can put the generator back afterwards.
    nsg = Literal.getNegStringGenerator();   // IRGTrans sets enot
    oms = new OMSAPI();
    if (kfl != null) {
      KFLFile f = new KFLFile(write("kb.kfl", kfl));
      f.parse(oms);
      // Setup fails if loadFile's result holds any entries.
      assertEquals(0, new KFLLoader(oms).loadFile(f, true).length);
    }
    return oms;
  }

  public static File write(String name, String text) throws Exception {
    File f = new File(dir, name);
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  /** closes every window without ending the program, then the KB */
  public static void cleanup() {
    Window[] ws = Window.getWindows();
    for (int i = 0; i < ws.length; i++) {
      // Listeners are removed and exitOnLastClosed is cleared before dispose, so closing a window
      // cannot end the test JVM.
      ComponentListener[] ls = ws[i].getComponentListeners();
      for (int j = 0; j < ls.length; j++)
        ws[i].removeComponentListener(ls[j]);
      if (ws[i] instanceof AppWindow)
        ((AppWindow)ws[i]).exitOnLastClosed = false;
      ws[i].dispose();
    }
    Sage.closeAll();
    // Restores the generator only if kb ran since the last cleanup.
    if (dir != null)
      Literal.setNegStringGenerator(nsg);
    dir = null;
    System.clearProperty("databasesDirectory");
  }

  public interface Cond { boolean ok() throws Exception; }

  public static void waitFor(String what, Cond c) throws Exception {
    // Polls at most 600 times, 100 ms apart: about 60 seconds.
    for (int i = 0; i < 600; i++) {
      if (c.ok())
        return;
      Thread.sleep(100);
    }
    throw new AssertionError("timed out waiting for " + what);
  }

  /** the last opened showing window of this class */
  public static Window showing(Class c) {
    Window[] ws = Window.getWindows();
    for (int i = ws.length - 1; i >= 0; i--)
      if (ws[i].isShowing() && c.isInstance(ws[i]))
        return ws[i];
    return null;
  }

  /** the n-th component of this class under c, depth first */
  public static Component find(Container c, Class cls, int n) {
    // A one-element array acts as a counter shared through the recursion, so n counts matches
    // across the whole subtree.
    int[] left = { n };
    return find(c, cls, left);
  }

  private static Component find(Container c, Class cls, int[] left) {
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++) {
      // A match is counted before its children are searched.
      if (cls.isInstance(cs[i]) && left[0]-- == 0)
        return cs[i];
      if (cs[i] instanceof Container) {
        Component r = find((Container)cs[i], cls, left);
        if (r != null)
          return r;
      }
    }
    return null;
  }

  /** the button or menu item with this label under c */
  public static AbstractButton button(Container c, String label) {
    // Ends either on a match or on the assertion once the buttons run out.
    for (int n = 0; ; n++) {
      AbstractButton b = (AbstractButton)find(c, AbstractButton.class, n);
      assertTrue("no button " + label, b != null);
      if (label.equals(b.getText()))
        return b;
    }
  }

  /** runs r on the event thread, as a user's click is; a modal dialog it opens runs there too */
  public static void onEDT(Runnable r) throws Exception {
    // invokeAndWait blocks until r returns. A modal dialog opened by r keeps it blocked, so any
    // answer must be queued beforehand.
    SwingUtilities.invokeAndWait(r);
  }

  public static void click(final AbstractButton b) throws Exception {
    onEDT(new Runnable() { public void run() { b.doClick(); } });
  }

  /** clicks the item of the window's menu bar with this label */
  public static void menu(JFrame f, String label) throws Exception {
    JMenuBar bar = f.getJMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++) {
      JMenu m = bar.getMenu(i);
      for (int j = 0; j < m.getItemCount(); j++)
        if (label.equals(m.getItem(j).getText())) {
          click(m.getItem(j));
          return;
        }
    }
    throw new AssertionError("no menu item " + label);
  }

  /** right-clicks c at (x, y) and clicks the item of its popup with this label */
  public static void popup(final Component c, final int x, final int y, String label) throws Exception {
    onEDT(new Runnable() { public void run() {
      // A BUTTON3 press with popupTrigger set, as a right-click would send.
      c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                     MouseEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
    }});
    final JPopupMenu[] pm = new JPopupMenu[1];
    waitFor("popup", new Cond() { public boolean ok() {
      // The popup may sit in a window of its own, so the last showing window is searched for the
      // menu.
      Window w = showing(Window.class);
      pm[0] = w == null ? null : (JPopupMenu)find(w, JPopupMenu.class, 0);
      return pm[0] != null && pm[0].isShowing();
    }});
    click(button(pm[0], label));
  }

  /** when a file chooser shows, chooses f in it */
  public static void answerChooser(final File f) {
    answer(JFileChooser.class, new Answer() { public void run(Component c) {
      JFileChooser fc = (JFileChooser)c;
      fc.setSelectedFile(f);
      fc.approveSelection();
    }});
  }

  /** when an option pane shows, answers it with the option (JOptionPane.YES_OPTION...) */
  public static void answerOption(final int option) {
    answer(JOptionPane.class, new Answer() { public void run(Component c) {
      ((JOptionPane)c).setValue(new Integer(option));
    }});
  }

  interface Answer { void run(Component c); }

  private static void answer(final Class cls, final Answer a) {
    // A separate thread polls for the component, because the action that shows it blocks the
    // thread that started it.
    new Thread() {
      public void run() {
        try {
          final Component[] c = new Component[1];
          waitFor(cls.getName(), new Cond() { public boolean ok() {
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length && c[0] == null; i++)
              if (ws[i].isShowing())
                c[0] = find(ws[i], cls, 0);
            return c[0] != null;
          }});
          // The answer runs on the event thread; a modal dialog still processes events posted with
          // invokeLater.
          SwingUtilities.invokeLater(new Runnable() { public void run() { a.run(c[0]); } });
        } catch (Exception e) {
          // A failure here is only printed; the waiting test then times out or fails its own
          // check.
          e.printStackTrace();
        }
      }
    }.start();
  }
}
