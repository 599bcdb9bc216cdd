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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

/** this class is used for creating a dialog with a message and an ok or cancel button.
 * building it is done like:
 *
 * confirm = new ConfirmDialog(frame, "Are you sure?").
 * To set it's visibility, do
 * confirm.setVisible(true).  
 * Either button hides the dialog.
 * @see Dialog for more documentation about setting dialogs; this acts like any other dialog.
 */

public class ConfirmDialog extends ClosingDialog {
	private RButton ok_b, cancel_b;
	

	public ConfirmDialog(Frame frame, String text) {
		// Modal, so setVisible(true) blocks the caller until a button hides the dialog.
		super(frame, "Confirm", true);

		Container textP = new Panel();
		Container butP = new Panel();

		ok_b = new RButton("ok");
		cancel_b = new RButton("cancel");

		Component textC = null;
		Dimension dim = StringUtils.dimensions(text);
		// Single-line or empty text uses a Label. Otherwise the text area gets one spare row.
		textC = dim.height > 1? (Component)build_ta(text, dim.height+1, dim.width) : new Label(text);

		ActionListener hideDialog = new ActionListener() { 
			// Both buttons only hide the dialog. Callers tell them apart by adding their own
			// listeners through getOKB and getCancelB.
			public void actionPerformed(ActionEvent evt) { ConfirmDialog.this.setVisible(false); } 
		};

		ok_b.addActionListener(hideDialog);
		cancel_b.addActionListener(hideDialog);

		textP.add(textC);
		butP.add(ok_b);
		butP.add(cancel_b);
		add(textP, BorderLayout.CENTER);
		add(butP, BorderLayout.SOUTH);
		ok_b.requestFocus();
	}

	private TextArea build_ta(String text, int rows, int cols) {
		// The area is capped at 25 rows by 60 cols. Each capped side gets a scroll bar, both if
		// both are capped.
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

		// The text area is given ok_b, which must already exist here.
		return new TextAreaNoFocus(text, rows_show, cols_show, scroll_show, ok_b);
	}

	public RButton getOKB() { return ok_b; }
	public RButton getCancelB() { return cancel_b; }

	/* this is done by ok_b
	 */
	@Override
	public void windowActivated(WindowEvent evt) {
		super.windowActivated(evt);
		// Focus goes back to ok_b every time the dialog is activated.
		ok_b.requestFocus();
	}
}
