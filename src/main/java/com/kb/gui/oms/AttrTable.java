package com.kb.gui.oms;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class AttrTable extends JTable {

  /************************************************************/
  /* Variables                     **********************     */
  /************************************************************/

  public static final Integer TERM = new Integer(0);
  /**
   * TERM and NONE are separate Integer objects holding equal values. The code tests them with ==,
   * so only these exact instances match.
   */
  static final Integer NONE = new Integer(0);
  /**
   * Shared by every table whose attrs is null, so the row count becomes 0.
   */
  static final Object[] noAttrs = new Object[0];
  Sage sage;
  Object term;
  Object[] names;
  Object[] attrs;
  Object[] values;

  AbstractTableModel dataModel;

  /************************************************************/
  /* Constructors                  **********************     */
  /************************************************************/

  public AttrTable(Sage sage) {
    this(null, null, null, sage);
  }

  public AttrTable(Object[] attrs, Sage sage) {
    this(null, null, attrs, sage);
  }

  public AttrTable(Object term, Object[] attrs, Sage sage) {
    this(term, null, attrs, sage);
  }

  public AttrTable(Object term, Object[] names, Object[] attrs, Sage sage) {
    this.term = term;
    this.sage = sage;
    setAttrs(names, attrs);
  }

  /************************************************************/
  /* Data methods                  **********************     */
  /************************************************************/

  public void setTerm(Object term) {
    // Compared by identity: passing the same term object again keeps the cached values.
    if( this.term == term ) return;
    this.term = term;
    // Clears the cache and sends an update for column 1 only, rows 0 to attrs.length-1.
    for( int i=0; i<attrs.length; i++ ) values[i] = NONE;
    TableModelEvent tme =
      new TableModelEvent( getModel(), 0, attrs.length-1, 1, TableModelEvent.UPDATE );
    ((AbstractTableModel)getModel()).fireTableChanged( tme );
  }

  public Object getTerm() {
    return term;
  }

  public void setAttrs(Object[] attrs) {
    setAttrs( null, attrs );
  }

  /**
   * @param ns names for the attributes, solely for displaying. When
   * displaying an attribute, if ns is present, its name will be used
   * instead of the attr's name in attrs.
   */
  public void setAttrs(Object[] ns, Object[] as) {
    names = ns;
    attrs = as;
    if( attrs == null ) attrs = noAttrs;
    // Replacing the attributes always discards the cached values.
    values = new Object[attrs.length];
    for( int i=0; i<attrs.length; i++ ) values[i] = NONE;
    refreshData();
  }

  private void setDataModel() {
    dataModel = new AbstractTableModel() {
	public int getColumnCount() { return 2; }
	public int getRowCount() { return attrs.length; }
	public String getColumnName(int col) { return col==0?"Attribute":"Value"; }
	public Object getValueAt(int r, int c) {
	  if( r==-1 || c==-1 ) return null;
	  if( c==0 ) {
	    return attrName(r);
	  } else {
	    if (term == null) return null;
	    if (attrs[r] == TERM) return term;
	    // Values are fetched lazily on first display and cached. An empty answer is stored as
	    // null, which differs from NONE, so it is not asked for again.
	    if( values[r] == NONE ) {
	      if( attrs[r] instanceof String ) {
		Object[] ret = sage.functionQuery( term, (String)attrs[r] );
		values[r] = ret.length == 0 ? null : ret[0];
	      } else if( attrs[r] instanceof Object[] ) {
		Object[] mattrs = (Object[])attrs[r];
		// An Object[] attribute holds a String function name followed by one extra argument.
		Object[] ret = sage.functionQuery( term, (String)mattrs[0], mattrs[1] );
		values[r] = ret.length == 0 ? null : ret[0];
	      }
	    }
	    return values[r];
	  }
	}
      };
    setModel(dataModel);
  }

  private void refreshData() {
    // The model is created once; later calls only fire a data-changed event.
    if( dataModel == null ) setDataModel();
    dataModel.fireTableDataChanged();
  }

  /**
   * Sometimes the attr name can be obtained easily, sometimes not.
   * For instance, attrs entries can be either a String, TERM, or
   * Object[]. For String/TERM, attrs themselves can be displayed,
   * just like names, easily yielding nice-looking lables f/ display.
   * However, for Object[], this isn't the case. The attr name must
   * be constructed from the constituent objects. As another example,
   * names already present will be (and should be) used instead.
   */
  final Object attrName(int attr) {
    Object result = null;
    // When names is set, it must have at least as many entries as attrs.
    if( names != null ) result = names[attr];
    else {
      if( attrs[attr]==TERM ) result = "Term";
      else if( attrs[attr] instanceof Object[] ) result = objectArrToName((Object[])attrs[attr]);
      else result = attrs[attr];    
    }
    return result;
  }

  private String objectArrToName(Object[] oa) {
    // For {"f", "x"} this yields "f(x)"; only the first two elements are used.
    StringBuffer result = new StringBuffer(oa[0].toString());
    result.append('(');
    result.append(oa[1].toString());
    result.append(')');
    return result.toString();
  }
}
