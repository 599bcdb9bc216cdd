package com.kb.logic.gui;

import com.kb.logic.CNF;
import com.kb.logic.Expression;
import com.kb.logic.Formula;
import com.kb.logic.LogicError;
import com.kb.logic.Rule;
import com.kb.logic.util.CNFEnum;
import com.kb.logic.util.LogicReader;
import com.kb.logic.util.ParsingInfo;
import com.kb.logic.util.RuleEnum;
import com.kb.util.StringUtils;
import com.kb.util.gui.JTextAreaPane;

import java.awt.Dimension;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.JOptionPane;

/**
 * Text area to display expressions of any type with a toString method.
 */
public class ExprTextArea extends JTextAreaPane
                          implements ExprTextComponent {

    /**
     * The currently displayed expression.
     */
    protected Expression the_expr;

    /**
     * The parsing information for this text component.
     */
    protected ParsingInfo parsing_info;

    /**
     * Construct an ExprTextArea to display the specified expression.
     * The parsing information is not automatically set, and can be set
     * only at a later time.  The expression is displayed, but you can't edit
     * it.
     */
    public ExprTextArea( Expression expr ) {
	// The text is shown at once through super. setExpr then stores the expression and resizes the
	// area to fit it. A null expression leaves the area empty and the_expr unset.
	super( expr == null ? "" : expr.toString() );
	// Only this constructor calls setEditable(false).
	setEditable( false );
	if ( expr != null ) { setExpr( expr, true ); }
    }

    /**
     * Starts with no expression and no parsing info, so readExpr reports an error until
     * setParsingInfo is called.
     */
    public ExprTextArea( Dimension d ) {
	super( d );
    }

    public ExprTextArea( int rows, int cols ) {
	super( rows, cols );
    }

    public ExprTextArea( Expression expr, int rows, int cols ) {
	super( rows, cols );
	setExpr( expr );
    }

    /**
     * Display the expression in this component.  If the expression is null,
     * display nothing.
     */
    public void dispExpr() { dispExpr(false); }
    public void dispExpr( boolean resize ) {
	String text = null;
	if ( the_expr == null ) {
	    text = "";
	} else {
	    text = the_expr.toString();
	}

	if ( resize ) {
	    Dimension d = StringUtils.dimensions( text );
	    // Rows and columns get headroom until capped. Text of 10 lines by 40 chars gives 14 rows
	    // and 70 columns. Beyond 20 lines or 50 chars the size is fixed at 25 rows or 80 columns,
	    // so 20 lines gives 24 rows but 21 lines gives 25.
	    int rows = d.height <= 20 ? d.height+4 : 25;
	    int cols = d.width <= 50 ? d.width+30 : 80;
	    setRows( rows );
	    setColumns( cols );
	}

	setText( text );
    }

    /**
     * Set the displayed expression.
     *
     * @return The set expression.
     */
    public Expression setExpr( Expression expr ) {
      return setExpr( expr, false );
    }

    public Expression setExpr( Expression expr, boolean resize ) {
	the_expr = expr;
	dispExpr( resize );
	return expr;
    }

    public Expression getExpr() {
	return the_expr;
    }

    public void clear() {
	the_expr = null;
	dispExpr();
    }

    /**
     * Set the parsing information.
     */
    public void setParsingInfo( ParsingInfo pinfo ) {
      parsing_info = pinfo;
    }

    public ParsingInfo getParsingInfo() {
      return parsing_info;
    }

    /**
     * Read the displayed expression and set it.
     * If there is a parsing error, a message is displayed
     * and the return value is null.
     *
     * @return The expression read (and possibly set); null otherwise.
     */
    public Expression readAndSetExpr() {
	Expression expr = readExpr();
	if ( expr != null ) {
	    // Stores and redisplays the expression without resizing.
	    return setExpr( expr );
	} else {
	    return (Expression)null;
	}
    }

    /**
     * Read the displayed expression and return it.
     * If there is a parsing error, a message is displayed
     * and the return value is null.
     */
    public Expression readExpr() {
      // Reads back as the same kind as the displayed expression. With no expression, or another
      // kind, expr_cls stays null and both kinds are tried.
      Class expr_cls = null;
      if ( the_expr instanceof Rule ) {
	expr_cls = RuleEnum.RULE_CLASS;
      } else if ( the_expr instanceof CNF ) {
	expr_cls = CNFEnum.CNF_CLASS;
      }
      return readExpr( expr_cls );
    }

    /**
     * Read the expression displayed in this text component and return it.
     * If there is a parsing error, a message is displayed
     * and the return value is null.
     *
     * @param expr_cls The desired type of expression to read; may be null.
     * @return The expression read (THIS DOESN'T GET SET!); null otherwise.
     */
    public Expression readExpr( Class expr_cls ) {
	// Parses the current, possibly edited, text rather than the_expr.
	StringReader reader = new StringReader( getText() );
	LogicReader lreader = build_reader( reader );
	// should only be null if no parsing info set
	if ( lreader == null ) {
	  String msg = "No parsing information provided.";
	  JOptionPane.showMessageDialog( this, msg, "Read Error",
	                                 JOptionPane.ERROR_MESSAGE );
	  return null;
	}
	Expression expr = null;
	try {
	  if ( expr_cls == null ) {
	    // try a rule first, then fall back to a CNF
	    try {
	      // Any Throwable from readRule triggers the fallback, not only LogicError. reset rewinds
	      // the reader so readCNF sees the whole text. Only a LogicError from readCNF is caught
	      // below; any other error propagates.
	      expr = lreader.readRule();
	    } catch ( Throwable e ) {
	      lreader.reset();
	      expr = lreader.readCNF();
	    }
	  } else if ( expr_cls.equals( RuleEnum.RULE_CLASS ) ) {
	    expr = lreader.readRule();
	  } else if ( expr_cls.equals( CNFEnum.CNF_CLASS ) ) {
	    expr = lreader.readCNF();
	  } else {
	    // Thrown into the catch below, so an unsupported class shows the error dialog and returns
	    // null instead of reaching the caller.
	    throw new LogicError( "Unrecgnized class type: " + expr_cls );
	  }
	} catch ( LogicError le ) {
	  le.printStackTrace();
	  String msg = "Error reading expression:\n" + le;
	  JOptionPane.showMessageDialog( this, msg, "Read Error",
					 JOptionPane.ERROR_MESSAGE );
	  expr = null;
	}
	return expr;
    }

    /**
     * Build a new LogicReader instance for reading epressions.
     * Get parsing information from the parsing_info field.
     * Return null if no parsing info is set.
     */
    protected LogicReader build_reader( Reader r ) {
      // A null result tells readExpr that parsing info is missing, and readExpr shows a dialog.
      if ( parsing_info == null ) { return null; }
      return parsing_info.getLRInstance( r );
    }

}
