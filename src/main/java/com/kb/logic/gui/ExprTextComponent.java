package com.kb.logic.gui;

import com.kb.logic.Expression;
import com.kb.logic.util.ParsingInfo;

/**
 * An interface for text components that display Expression objects.
 */
public interface ExprTextComponent {

    /**
     * Set the displayed expression.
     *
     * @return The set expression.
     */
    public Expression setExpr( Expression expr );

    public Expression getExpr();

    public void clear();

    /**
     * Set the parsing information.
     */
    public void setParsingInfo( ParsingInfo pinfo );

    public ParsingInfo getParsingInfo();

    /**
     * Parses the displayed text and, on success, makes it the current expression. Returns null on
     * failure.
     */
    public Expression readAndSetExpr();

    public Expression readExpr();

    /**
     * expr_cls may be null to accept any supported kind. The result is returned but not set.
     */
    public Expression readExpr( Class expr_cls );

}
