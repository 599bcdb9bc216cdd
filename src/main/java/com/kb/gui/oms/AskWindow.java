/*
 * A window where the user types a query and sees the answers both as comma-separated text and as a
 * sortable table. Pressing Enter in the query field reaches actionPerformed, which calls
 * processQuery. Text starting with "(" goes to omsapi.ask; any other text is parsed as a Prolog
 * statement and sent to Sage. Either path fills respArea and respModel, then calls setTableEnabled
 * to switch between the table and text tabs. The menus open other windows, close or exit, handle
 * cut, copy and paste, and archive or restore the database.
 */
package com.kb.gui.oms;

import com.kb.client_server.Answers;
import com.kb.gui.TableSorter;
import com.kb.gui.Util;
import com.kb.kbddutil.KBProperties;
import com.kb.kbddutil.PrologReader;
import com.kb.kbddutil.PrologSyntaxError;
import com.kb.oms.OMSAPI;
import com.kb.oms.OMSAnswers;
import com.kb.xsb.Structure;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.EOFException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class AskWindow extends AppWindow 
    implements ActionListener {

  /************************************************************/
  /* Constants                     **********************     */
  /************************************************************/

  public static final String PFX = AppWindow.PFX+"ask.";

  /**
   * The query field starts with the text stored under this key, or empty if none is stored.
   */
  public static final String queryProp = PFX + "query";
  public static final String queryDef = "";
    
  public static final String widthProp = PFX + "queryWidth";
  public static final int widthDef = 80;
    
  /**
   * The number of rows given to the response text area.
   */
  public static final String heightProp = PFX + "respHeight";
  public static final int heightDef = 12;

  // Tab titles:

  private static final String tableStr = "Table";
  /**
   * These titles also act as lookup keys in setTableEnabled through indexOfTab, so both places
   * must use the same constants.
   */
  private static final String textStr = "Text";

  /************************************************************/
  /* Variables                     **********************     */
  /************************************************************/
    
  // The gui components:
  JTextField queryField;
  JTextArea respArea;
  JTable respTable;
  RespModel respModel;
  JTabbedPane tabPane;

  // The menu items:
  JMenuItem    closeMI,
               cutMI,
               copyMI,
               pasteMI;

  // The KB referent:
  PrologReader preader;
  /**
   * Obtained from Sage.getSage for this window's omsapi. It is shared by the browser menu action,
   * the popups and Prolog queries.
   */
  Sage         sage;

  /************************************************************/
  /* AppWindow methods             **********************     */
  /************************************************************/

  public String getWindowName() {
    // AppWindow builds its bounds keys from this name, for example "omsgui.ask.win.x".
    return "ask";
  }

  /**
   * Used by positionFrame only when no saved bounds exist: the top-left corner, 500 by 500.
   */
  public int getWinXDef() {
    return 0;
  }

  public int getWinYDef() {
    return 0;
  }

  public int getWinWidthDef() {
    return 500;
  }

  public int getWinHeightDef() {
    return 500;
  }

  /************************************************************/
  /* Constructors                  **********************     */
  /************************************************************/
    
  public static void main( String[] argv ) {
    // Must run before any window is built: it sets the look and feel and raises the splash pane,
    // which the AppWindow constructor then disposes.
    AppWindow.init();
    try {
      OMSAPI omsapi = new OMSAPI();
      (new AskWindow( omsapi, true )).show();
    }
    catch(Exception e) { e.printStackTrace(System.out); }
  }

  /**
   * A convenient constructor, as its argument can probably one from
   * another appwindow. But also less flexible.
   */
  public AskWindow(AppWindow appWindow) {
    // The new window shares the other window's OMSAPI and its exit-on-last-closed flag.
    this(appWindow.getOMSAPI(), appWindow.getExitOnLastClosed());
  }

  public AskWindow( OMSAPI omsapi, boolean exitOnLastClosed ) {
    super( "AskWindow", omsapi, exitOnLastClosed );
    // Must be set before initGUI, because the menu actions and popups built there receive sage.
    sage           = Sage.getSage(omsapi);
    initGUI();
    // Runs after initPane's pack, so the saved or default bounds replace the packed preferred
    // size.
    positionFrame();
  }
    
  /**
   * Initializes all the components for the app.
   */
  private void initGUI() {
    initMenuBar();
    initPane();
    setDisposeOnClose( true );
  }

  private void initMenuBar() {
    JMenu  menu, editMenu, adminMenu;

    // General menu:

    menu = Util.createJMenu('G', "General");
    Util.createMI( menu, "aS", new AskWinAction( this, "Open new AskWindow" ) );
    Util.createMI( menu, "cN", new ViewNewWinAction( this, sage, "Open browser..." ) );
    Util.createMI( menu, "aL", new LoadWinAction( this ) );
    Util.createMI( menu, "aX", 'c', new CloseWinAction( this ) );
    Util.createMI( menu, "caX", new ExitAction() );
    // Edit menu:

    editMenu = Util.createJMenu('E', "Edit");
    // The returned items are kept because actionPerformed tells the edit commands apart by
    // comparing the event source against these fields.
    cutMI = createMI( editMenu, "cX", 't', "Cut" );
    copyMI = createMI( editMenu, "cC", 'c', "Copy" );
    pasteMI = createMI( editMenu, "cV", 'p', "Paste" );
    // Admin menu
    adminMenu = Util.createJMenu('A', "Admin");
    // Archive and restore use this window as the parent of their dialogs and share its omsapi.
    Util.createMI( adminMenu, "caA", new ArchiveAction( this, omsapi ) );
    Util.createMI( adminMenu, "caR", new RestoreAction( this, omsapi ) );
    // Combine menus
    JMenuBar bar = new JMenuBar();
    bar.add( menu );
    bar.add( editMenu );
    bar.add( adminMenu );
    setJMenuBar( bar );
  }

  private JMenuItem createMI( JMenu parent, String cmndStr, char mnc, String name ) {
    return Util.createMI( parent, this, cmndStr, mnc, name );
  }

  private JMenuItem createMI( JMenu parent, String cmndStr, String name ) {
    return Util.createMI( parent, this, cmndStr, name );
  }

  private void initPane() {
    // The query row:

    JLabel       tempLabel = new JLabel("Query:");
    queryField = new JTextField();
    // Pressing Enter fires an ActionEvent to this window, which starts the query.
    queryField.addActionListener( this );
    queryField.setText( KBProperties.get( queryProp, queryDef ) );
    Container querySubPane = new JPanel( new BorderLayout() );
    querySubPane.add( "North", tempLabel );
    querySubPane.add( "Center", queryField );

    // The response row:

    respModel = new RespModel();
    TableSorter sorter = new TableSorter( respModel );
    // The table shows respModel through a TableSorter, and clicks on its header re-sort the rows.
    respTable = new JTable( sorter );
    respTable.setCellSelectionEnabled( true );
    respTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    sorter.addMouseListenerToHeaderInTable( respTable );
    addPopupTo( respTable );

    respArea = new JTextArea();
    // Read-only, so paste always targets the query field.
    respArea.setEditable( false );
    // make as high as it's told to be:
    respArea.setRows( KBProperties.get_int(heightProp, heightDef) );
    addPopupTo( respArea );

    // Holds two tabs: the table view and the plain text view of the same answers.
    tabPane = new JTabbedPane();

    // Add the jTextArea and table to respective parts of the tabbedpane
    tabPane.add(tableStr, new JScrollPane( respTable ) );
    tabPane.add(textStr, new JScrollPane( respArea ) );

    // Start with the table tab disabled and the text tab selected
    setTableEnabled(false);

    tempLabel = new JLabel( "Response:" );
    Container respSubPane = new JPanel( new BorderLayout() );
    respSubPane.add( "North", tempLabel );
    respSubPane.add( "Center", tabPane );

    // Add 'em together:

    Container pane = getContentPane();
    pane.setLayout( new BorderLayout() );
    pane.add( "North", querySubPane );
    pane.add( "Center", respSubPane );

    // size it:

    pack();
  }

  // Popup window functionality
  private void addPopupTo( Component comp ) {
    Popup pu = new Popup( comp, sage );
    pu.add( 1 );
  }

  private void processQuery() {
    // A leading "(" selects the KBL path, for example "(foo ?x)". Text such as "p(X)." goes to the
    // Prolog path.
    if ( queryField.getText().startsWith( "(" ) )
      processKBLQuery();
    else
      processPrologQuery();
  }

  private void processKBLQuery() {
    try {
      OMSAnswers result;
      // The result may be null: toStringTable handles that, and the table is disabled for null or
      // zero answers.
      result = omsapi.ask( queryField.getText() );
      respArea.setText( toStringTable( result ) );
      respModel.setData( result );
      setTableEnabled(result == null || result.numAnswers() <= 0 ? false : true );
    }
    catch( java.lang.Error le ) {
      // Errors are reported with the query text and the error's message, not with a stack trace.
      respArea.setText( "\"" + queryField.getText() + "\" caused this error:\n" + le.toString() );
      setTableEnabled(false);
    }
    catch( Exception e ) {
      try {
	// The stack trace is rendered into the response area; any failure while doing so is dropped.
	StringWriter    sw;
	sw = new StringWriter();
	e.printStackTrace(new PrintWriter(sw));
	sw.close();
	respArea.setText( sw.toString() );
	setTableEnabled(false);
      }
      catch(Exception e2) {}  // IGNORE
    }
  }

  private void processPrologQuery() {
    // Ask the KB:
    try {
      Object         s;
      StringReader reader = new StringReader( queryField.getText() );
      // Parses one statement. Input without its closing period runs out of text and raises the
      // EOFException handled below.
      s = new PrologReader(reader).statement();
      reader.close();
      // Only a Structure can be queried; a bare atom or number, for example, gets this message
      // instead.
      if(!(s instanceof Structure)) {
	respArea.setText( "The query must denote a proper Prolog structure, parseable by a com.kb.kbddutil.PrologReader." );
	setTableEnabled(false); 
      } else {
	Answers result = sage.query( (Structure)s );
	respArea.setText( toStringTable( result ) );
	// The parsed query is passed to the model together with the answers.
	respModel.setData( result, s );
	setTableEnabled(result.numAnswers() > 0 ? true : false );
      }
    }
    catch(PrologSyntaxError e) {
      respArea.setText(e.toString()); 
      setTableEnabled(false);
    }
    catch(EOFException e) {
      respArea.setText("The query field did not contain an entire query (did you forget to add a period?).");
      setTableEnabled(false);
    }
    catch(Exception e) {
      try {
	StringWriter    sw;
	sw = new StringWriter();
	e.printStackTrace(new PrintWriter(sw));
	sw.close();
	respArea.setText( sw.toString() );
	setTableEnabled(false);
      }
      catch(Exception e2) {}  // IGNORE
    }
  }

  private void cut() {
    // Cut and copy act on the query field when it has a selection, and otherwise on the response
    // area.
    if( queryField.getSelectedText() != null )
      queryField.cut();
    else
      respArea.cut();
  }

  private void copy() {
    if( queryField.getSelectedText() != null )
      queryField.copy();
    else
      respArea.copy();
  }

  private void paste() {
    queryField.paste();
  }


  private String toStringTable( Answers result ) {
    StringBuffer buf;
    // With zero answers, the text names the query instead of showing an empty table.
    if (result.numAnswers()==0 ) {  // no answers
      return "No answers found for query " + "\"" + queryField.getText() +"\"" + ".";
    } else {
      buf = new StringBuffer();
      // Each row is printed as its values joined by ", ", one row per line: rows {a, b} and {c}
      // give "a, b\nc\n".
      Object[][] data = result.asArray();           //data here is an array of rows,
      for ( int i = 0; i < data.length; i++ ) {   //the contents of which are
	Object[] thisvec = (Object[])data[i]; //printed in table format  
	for ( int j = 0; j < thisvec.length; j++ ) {
	  buf.append( thisvec[ j ].toString() );
	  if ( j != thisvec.length - 1 )
	    buf.append( ", " );
	}
	buf.append( "\n" );
      }
    }
    return buf.toString();
  }

  private String toStringTable( OMSAnswers result ) {
    StringBuffer buf;
    // Unlike the Answers overload, this one accepts null and reports it as no answers.
    if (result == null || result.numAnswers()==0 ) { 
      return "No answers found for query " + "\"" + queryField.getText() +"\"" + "."; 
    } else {                              
      buf = new StringBuffer();
      Object[][] data = result.answersAsArray();
      for ( int i = 0; i < data.length; i++ ) {   
	for ( int j = 0; j < data[i].length; j++ ) {
	  // Puts a separator before every value except the first, giving the same output format as the
	  // Answers overload.
	  if ( j > 0 ) // No comma before first element
	    buf.append( ", " );
	  buf.append( data[i][j].toString() );
	}
	buf.append( "\n" );
      }
    }
    return buf.toString();
  }


  private void setTableEnabled(boolean state) {
    // Finds the tabs by title, so their position in the pane does not matter.
    int tableidx = tabPane.indexOfTab(tableStr);
    int textidx = tabPane.indexOfTab(textStr);

    tabPane.setEnabledAt(tableidx,state);
    // Enabling the table also selects it; disabling falls back to the text tab, so a disabled tab
    // is never left selected.
    tabPane.setSelectedIndex( state ? tableidx : textidx);
    tabPane.revalidate();
  }

  /************************************************************/
  /* Implementation of the action interfaces **********************     */
  /************************************************************/
    
  public void actionPerformed(ActionEvent e) {
    // A single listener serves the query field and the three edit items; the other menu items
    // carry their own actions.
    Object src = e.getSource();
    if (src == queryField) processQuery();
    else if( src == cutMI )   cut();
    else if( src == copyMI )  copy();
    else if( src == pasteMI ) paste();
  }
}
