package com.kb.util.gui;

import com.kb.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.WindowEvent;

/** 
 * this class is used for creating a dialog with a message and a cancel button.
 * building it is done like:
 *
 * cancelD = new CancelDialog(frame, message).
 * To set it's visibility, do cancelD.setVisible(true).  When you wish for
 * it to go away, do cancelD.dispose().
 *
 * If the string passed to this class is longer than 1 line, it is displayed in
 * a TextArea, otherwise a Label is used.
 * @see Dialog for more documentation about setting dialogs; this acts like any other dialog.
 */

public class CancelDialog extends ClosingDialog {
	protected RButton cancel_b;

	public CancelDialog(Frame frame, String text) { this(frame, text, true); }
	public CancelDialog(Frame frame, String text, boolean modal) {
		super(frame, "Cancel", modal);

		Container textP = new Panel();
		Container butP = new Panel();

		cancel_b = new RButton("cancel");
		cancel_b.addActionListener(new HideActionListener(this));

		Component textC = null;
		Dimension dim = StringUtils.dimensions(text);
		// Single-line text, or empty text with height 0, uses a Label. Longer text goes in a text
		// area one row taller than the text.
		textC = dim.height > 1? (Component)build_ta(text, dim.height+1, dim.width) : new Label(text);

		textP.add(textC);
		butP.add(cancel_b);
		add(textP, BorderLayout.CENTER);
		add(butP, BorderLayout.SOUTH);
		cancel_b.requestFocus();
	}

	private TextArea build_ta(String text, int rows, int cols) {
		// The area is capped at 25 rows by 60 cols, with a scroll bar on each capped side. 30 rows
		// by 70 cols shows as 25 by 60 with both bars.
		int def_rows = 25, def_cols = 60;

		int cols_show = cols, rows_show = rows;
		int scroll_show = TextArea.SCROLLBARS_NONE;

		/* if this is too big, resize this
		 */
		if(rows_show > def_rows) {
			rows_show = def_rows;
			scroll_show = TextArea.SCROLLBARS_VERTICAL_ONLY;
		}
		if(cols_show > def_cols) {
			cols_show = def_cols;
			scroll_show = scroll_show == TextArea.SCROLLBARS_VERTICAL_ONLY?
				TextArea.SCROLLBARS_BOTH : TextArea.SCROLLBARS_HORIZONTAL_ONLY;
		}

		// Relies on cancel_b being created before this is called.
		return new TextAreaNoFocus(text, rows_show, cols_show, scroll_show, cancel_b);
	}

	public RButton getCancelB() { return cancel_b; }

	/* this is done by cancel_b
	 */
	@Override
	public void windowActivated(WindowEvent evt) {
		super.windowActivated(evt);
		// Repeated on every activation so the cancel button has focus whenever the dialog comes
		// forward, not only at construction.
		cancel_b.requestFocus();
	}
}
