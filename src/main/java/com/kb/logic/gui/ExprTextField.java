package com.kb.logic.gui;

import com.kb.logic.CNF;
import com.kb.logic.Expression;
import com.kb.logic.LogicError;
import com.kb.logic.Rule;
import com.kb.logic.Term;
import com.kb.logic.util.CNFEnum;
import com.kb.logic.util.LogicReader;
import com.kb.logic.util.ParsingInfo;
import com.kb.logic.util.RuleEnum;
import com.kb.util.gui.OKDialog;

import java.awt.TextField;
import java.io.Reader;
import java.io.StringReader;

/** 
 *  Provide a classic text field interface through with an Expression can be viewed and read.  100% GUI.
 *  A class wanting to be an Expression Viewer would contain a ExprTextField and, probably a 
ParsingInfo object when being initialized.
 *<p>
 *@see ExprTextComponent for more info.
 *@see ExprTextArea, the multi-line interpart
 */
public class ExprTextField 
    extends TextField 
    implements ExprTextComponent {
    protected Expression the_expr;
    protected ParsingInfo parsing_info;

    public ExprTextField () {
        super();
    }

    public ExprTextField (Expression the_expr) {
        super();
        setExpr (the_expr);
    }

    public ExprTextField (int columns) {
        super (columns);
    }

    
    public ExprTextField (Expression the_expr, int columns) {
        super (columns);
        setExpr (the_expr);
    }

    

    /** 
     *These are methods relating to the Expression stuff.
     */

    /** 
     *  Sets the internal Expression and calls setText to put the default representation in the text area.  
     */
    public Expression setExpr (Expression toDisp) {
        the_expr = toDisp;
        // toDisp must be non-null, because toString() is called on it straight away. To empty the
        // field, use clear() instead.
        setText (the_expr.toString());
        return the_expr;
    }
    
    
    /** 
     *  Return the internal <code>Expression</Code>
     */
    public Expression getExpr() {
        return the_expr;
    }

    /** 
     *   Makes the internal Expr null and sets the text to "".  
     */
    public void clear() {
        the_expr = null;
        setText ("");
    }


    /** 
     *These are methods relating to attempting to read Expressions from the internal
     *text field.
     */

    /** 
     *Reads an <code>Expression</code> from the text and sets the internal representation.  A parse error
is shown in a dialog and <code>null</code> is returned.
If the <code>Expression</code> returned is non-null, the internal value will be set.  
     *@return the <code>Expression</code> read
     */
    public Expression readAndSetExpr () {
        Expression ret = readExpr();
        if (ret != null) {
            return setExpr (ret);
        }
        else {
            return null;
        }
    }


    /** 
     *Same as <code>readAndSetExpr</code> without the setting part.  Attempts to guess what type of expression this TextField is being used as.
     *
     *@return the <code>Expression</code> read
     */
    public Expression readExpr () {
        // The type to read is guessed from the expression currently held, not from the text. If
        // nothing is held yet, or the held expression is neither a Rule nor a CNF, class_found
        // stays null and a plain term is read.
        Class class_found = null;

        // Rule is tested before CNF, so an expression that is both is read back as a rule.
        if (the_expr instanceof Rule) {
            class_found = RuleEnum.RULE_CLASS;
        }
        else if (the_expr instanceof CNF) {
            class_found = CNFEnum.CNF_CLASS;
        }

        return readExpr (class_found);
    }


    /** 
     *  Same as <code>readAndSetExpr</code> without the setting part.  The given <code>Class</code>
     *determines what type of term is to be read.  It has to be one of the given fields in <code>RuleEnum</code> or 
     *<code>CNFEnum</code>.  If the value is <code>null</code> a plain term is read, as with <code>readTerm</code> in 
     *<code>LogicReader</code>.
     *@param read_class the <code>Class</code> of the term to be read
     *@return the <code>Expression</code> read
     *@see RuleEnum, CNFEnum
     */
    public Expression readExpr (Class read_class) {
        int the_case;

        if (read_class == null) {
            the_case = 0;
        }
        else if (read_class.equals (RuleEnum.RULE_CLASS)) {
            the_case = 1;
        }
        else if (read_class.equals (CNFEnum.CNF_CLASS)) {
            the_case = 2;
        }
        else {
            // An unknown class is rejected before any parsing. This error is thrown outside the
            // try below, so it reaches the caller instead of a dialog.
            throw new LogicError ("don't know what to do with the given class: " + 
                                  read_class);
        }

        // build_reader throws when no parsing info is set. That also happens outside the try, so
        // the caller gets the LogicError rather than an error dialog.
        LogicReader lr = build_reader (new StringReader (getText()));
        Term to_ret = null;

        try {
            switch (the_case) {
            case 0:
                to_ret = lr.readTerm();
                break;
            case 1:
                to_ret = lr.readRule();
                break;
            case 2:
                to_ret = lr.readCNF();
                break;
            default:
                throw new LogicError ("unrec switch value.");
            }
        }
        catch (LogicError le) {
            // Parse errors are reported to the user and not rethrown. to_ret stays null, and that
            // null return is how callers learn the read failed.
            OKDialog dial = new OKDialog ("Error reading expression:\n" + 
                                          le.getMessage());
            dial.pack();
            dial.setVisible (true);
        }

        return to_ret;
    }

    
    /** 
     * Creates a LogicReader on the given reader through the parsing info.
     *
     *@param reader a reader on the text to be parsed
     *@return a LogicReader on the reader
     */
    protected LogicReader build_reader (Reader reader) {
        // setParsingInfo must be called before any read. There is no default parser.
        if (parsing_info == null) {
            throw new LogicError ("no parsing info provided");
        }

        return parsing_info.getLRInstance (reader);
    }


    /** 
     *  The usual field accessing methods.
     */
    public void setParsingInfo (ParsingInfo info) {
        this.parsing_info = info;
    }

    public ParsingInfo getParsingInfo () {
        return this.parsing_info;
    }
}
