package com.kb.gui.oms;

import com.kb.gui.ImageIconKBI;
import com.kb.gui.KBIFrame;
import com.kb.gui.SplashPane;
import com.kb.gui.Typematic;
import com.kb.gui.Util;
import com.kb.kbddutil.KBProperties;
import com.kb.oms.OMSAPI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The base class for all windows in the OMSG app.   Manages the app's
 * SplashPane and disposal of windows.
 */
public abstract class AppWindow extends KBIFrame {

  /************************************************************/
  /* Abstract interface            **********************     */
  /************************************************************/

  public abstract int getWinXDef();

  public abstract int getWinYDef();

  public abstract int getWinWidthDef();

  public abstract int getWinHeightDef();

  public abstract String getWindowName();

  /************************************************************/
  /* Constants                     **********************     */
  /************************************************************/

  public static final String PFX = "omsgui.";

  // Properties
  public static final String expireProp = PFX + "typematicExpire";
  public static final String foregroundProp = PFX + "foreground";

  // Default color values
  public static final String foregroundDef = "#000000";

  // Default image name
  public static final String defaultImage = "oms/omsb.gif";

  /************************************************************/
  /* STATIC VARIABLES              **********************     */
  /************************************************************/

  // Variable for handling the application's initialization

  private static boolean firstWindowHandled = false;

  // Variable for handling the application's ending

  private static int appWindowCount = 0;

  /************************************************************/
  /* VARIABLES                     **********************     */
  /************************************************************/

  // Splash pane shown while the app is loading:
  private static SplashPane splashPane;

  // gui props:
  boolean exitOnLastClosed;
  boolean disposed;

  // non-gui-props
  OMSAPI omsapi;

  /************************************************************/
  /* Constructors                  **********************     */
  /************************************************************/

  /**
   * A convenient constructor, as its argument can probably one from
   * another appwindow. But also less flexible.
   */
  public AppWindow(String title, AppWindow appWindow) {
    // Takes the OMSAPI and exit setting from the given window, so appWindow must be non-null.
    this(title, appWindow.getOMSAPI(), appWindow.getExitOnLastClosed());
  }

  public AppWindow(String title, OMSAPI omsapi, boolean exitOnLastClosed) {
    super( title );
    this.exitOnLastClosed = exitOnLastClosed;
    this.omsapi           = omsapi;
    // Starts as disposed so that the first pack() or show() counts this window exactly once in
    // appWindowCount.
    this.disposed         = true;
    // Runs on every construction, not just the first, so any splash pane still up is closed as
    // soon as any window is built.
    handleFirstWindowOpening();
  }

  public OMSAPI getOMSAPI() {
    return omsapi;
  }

  /**
   * Called on every window opening; gets rid of the SplashPane.
   */
  private static void handleFirstWindowOpening() {
    // Does nothing when no splash pane exists, so repeated calls are harmless.
    if( splashPane != null ) splashPane.dispose();
    splashPane = null;
  }

  public static void ready() {
    // ready for use? get rid of SplashPane, please
    if( splashPane != null ) splashPane.dispose();
    splashPane = null;
  }

  /**
   * Starts up a default pane w/ it, used by classes
   * that extend AppWindow, before their own initialization
   * of the GUI system.
   */
  public static void init() {
    // A null component makes init(JComponent) build the default "Loading..." pane.
    init( null );
  }

  /**
   * Starts up a custom component using the SplashPane. The
   * argument component will be used instead of the default
   * component.
   */
  public static void init(JComponent comp) {
    // Initialize the GUI system:
    try {
      // send err output to out:
      System.setErr(System.out);
      // set the look&feel to system's view:
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      // make sure our foreground's uptodate:
      Util.replaceUIForeground(foregroundDef, KBProperties.get(foregroundProp, foregroundDef));
      // make sure the text component selection colors use window selection colors:
      UIManager.put("EditorPane.selectionBackground", UIManager.get("TextArea.selectionBackground"));
      UIManager.put("EditorPane.selectionForeground", UIManager.get("TextArea.selectionForeground"));
      // The expire time falls back to Typematic's current default when the property is unset.
      Typematic.setDefaultExpire(KBProperties.get_int(expireProp, Typematic.getDefaultExpire()));
    }
    catch(Exception e) { e.printStackTrace(System.out); }

    // popup a "Loading..." SplashPane until
    // the first window is ready:
    if( comp == null ) comp = makeDefaultPane();
    // Reached even when the look-and-feel setup above threw, because that exception is only
    // printed, so the splash pane always appears.
    splashPane = new SplashPane(comp);
  }

  private static JComponent makeDefaultPane() {
    JPanel            result;
    JLabel            label;
    Border            bev, emp, eBev, comp;
    ImageIconKBI      image;

    result = new JPanel(new BorderLayout());
    image = new ImageIconKBI(defaultImage);
    label = new JLabel("Loading...",
		       image,
		       JLabel.CENTER);
    label.setHorizontalTextPosition(JLabel.CENTER);
    label.setVerticalTextPosition(JLabel.BOTTOM);
    label.setOpaque(true);
    label.setForeground(Color.white);
    label.setBackground(Color.black);
    // make a border for it: 3 parts:
    bev = BorderFactory.createRaisedBevelBorder();
    // Inner padding of 5 top, 5 left, 6 bottom and 6 right, placed inside the etched border.
    emp = BorderFactory.createEmptyBorder(5, 5, 6, 6);
    eBev = BorderFactory.createEtchedBorder();
    // compose into a complex border: bev outside, then eBev, then emp:
    comp = BorderFactory.createCompoundBorder(bev, eBev);
    comp = BorderFactory.createCompoundBorder(comp, emp);
    result.setBorder(comp);
    result.add("Center", label);
    return result;
  }

  /**
   * Places the window at its saved location/size, or at its
   * default location/size if no saved location/size available.
   */
  public void positionFrame() {
    // Each of the four values falls back to its subclass default on its own, so a partly saved set
    // of bounds is mixed with defaults.
    int x = KBProperties.get_int(getWinXProp(), getWinXDef());
    int y = KBProperties.get_int(getWinYProp(), getWinYDef());
    int w = KBProperties.get_int(getWinWidthProp(), getWinWidthDef());
    int h = KBProperties.get_int(getWinHeightProp(), getWinHeightDef());
    setBounds(x, y, w, h);
  }

  /**
   * Updates the KBprops cache w/ window bounds info.
   */
  public void saveWindowMetrics() {
    Rectangle r = getBounds();
    KBProperties.put(getWinXProp(), r.x);
    KBProperties.put(getWinYProp(), r.y);
    KBProperties.put(getWinWidthProp(), r.width);
    KBProperties.put(getWinHeightProp(), r.height);
    // Persists every key under this window's prefix; the four puts above must come first or stale
    // bounds are saved.
    KBProperties.saveFamily(getWindowPFX());
  }

  public String getWindowPFX() {
    // For a window named "ask" this gives "omsgui.ask.win.", and the x key becomes
    // "omsgui.ask.win.x". Always uses AppWindow.PFX, even where a subclass declares its own PFX.
    return PFX+getWindowName()+".win.";
  }

  /**
   * Property keys for the window's bounds.
   */
  public String getWinXProp() {
    return getWindowPFX()+"x";
  }

  public String getWinYProp() {
    return getWindowPFX()+"y";
  }

  public String getWinWidthProp() {
    return getWindowPFX()+"width";
  }

  public String getWinHeightProp() {
    return getWindowPFX()+"height";
  }

  public boolean getExitOnLastClosed() {
    return exitOnLastClosed;
  }

  /**
   * Important: keeps count of undisposed windows.
   */
  public void pack() {
    // Either pack() or show() marks the window live; the disposed flag keeps a window that calls
    // both from being counted twice.
    super.pack();
    markUndisposed();
  }

  /**
   * Important: keeps count of undisposed windows.
   */
  public void show() {
    super.show();
    markUndisposed();
  }

  private void markUndisposed() {
    if( disposed ) {
      disposed = false;
      // Only windows created with exitOnLastClosed take part in the count, so other windows can
      // never trigger exit().
      if( exitOnLastClosed ) {
	appWindowCount++;
      }
    }
  }

  /**
   * Saves window's metrics. Important: keeps count of undisposed windows.
   */
  public void dispose() {
    // Metrics are saved on every call, even when the window is already disposed.
    saveWindowMetrics();
    super.dispose();
    // The flag makes a second dispose() leave the count alone. A window never packed or shown was
    // never counted, so it is not subtracted either.
    if( !disposed ) {
      disposed = true;
      if( exitOnLastClosed ) {
	appWindowCount--;
	// Closing the last counted window shuts down the whole system.
	if( appWindowCount == 0 ) exit();
      }
    }
  }

  /**
   * Exit the OMS_GUI system. Shuts down OMS and any other
   * system components.
   */
   public void exit() {
    // The event carries this window as its source, with id 0 and no command string.
    ActionEvent ae = new ActionEvent(this, 0, null);
    (new ExitAction()).actionPerformed(ae);
  }
}
