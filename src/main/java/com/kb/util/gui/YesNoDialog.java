package com.kb.util.gui;

import com.kb.util.StringUtils;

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

/**
 * A simple dialog that has three buttons (yes, no, cancel) and a text area or label for a message.
 * 
 * Pressing any of the buttons hides the dialog.
 * */
public class YesNoDialog extends ClosingDialog {
	private RButton yes_b;
	private RButton no_b;
	private RButton cancel_b;

	public YesNoDialog(String m) {
		// A new hidden Frame is the owner when none is given.
		this(new Frame(),m,true);
	}
	public YesNoDialog(Frame f, String m) { this(f,m,true); }
	public YesNoDialog(Frame f, String m, boolean modal) {
		super(f,"Yes/No",modal);
		Component msg_comp=null;
		Panel yo=new Panel();
		Panel for_b=new Panel();

		yes_b=new RButton("yes");
		no_b=new RButton("no");
		cancel_b=new RButton("cancel");

		// setup textarea or label depending on message's size:
		Dimension dim=StringUtils.dimensions(m);
		// Messages taller than one get a text area one row taller than measured. Otherwise a label
		// is used.
		if (dim.height>1) {
			msg_comp=build_ta(m,dim.height+1,dim.width);
		} else {
			msg_comp=new Label(m);
		}

		// close dialog by pressing any button:
		ActionListener close_ls = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Every button only hides the dialog. Callers tell which was pressed through their
				// own listeners on getYesB and the other getters.
				setVisible(false);
			}
		};
		yes_b.addActionListener(close_ls);
		no_b.addActionListener(close_ls);
		cancel_b.addActionListener(close_ls);

		yo.add(msg_comp);
		for_b.add(yes_b);
		for_b.add(no_b);
		for_b.add(cancel_b);

		add(yo,"Center");
		add(for_b,"South");

		yes_b.requestFocus();
	}

	private TextArea build_ta(String m, int h, int w) {
		int usedheight=h;
		int usedwidth=w;
		int sbvis=TextArea.SCROLLBARS_NONE;

		if (usedheight>25) {
			// Rows are capped at 25 and columns at 60. Scrollbars appear only along a capped axis.
			// For example, 30x80 becomes 25x60 with both scrollbars.
			usedheight=25;
			sbvis=TextArea.SCROLLBARS_VERTICAL_ONLY;
		}

		if (usedwidth>60) {
			usedwidth=60;
			if (sbvis==TextArea.SCROLLBARS_VERTICAL_ONLY) {
				sbvis=TextArea.SCROLLBARS_BOTH;
			} else sbvis=TextArea.SCROLLBARS_HORIZONTAL_ONLY;
		}

		// yes_b is the focus target, so the buttons must be created before build_ta is called.
		return new TextAreaNoFocus(m,usedheight,usedwidth,sbvis,yes_b);
	}

	/** Get the button with the label 'yes'.*/
	public RButton getYesB() { return yes_b; }
	/** Get the button with the label 'no'.*/
	public RButton getNoB() { return no_b; }
	/** Get the button with the label 'cancel'.*/
	public RButton getCancelB() { return cancel_b; }

	public void windowActivated(WindowEvent we) {
		super.windowActivated(we);
		// Focus is requested again here, because the request in the constructor happens before the
		// dialog is displayed.
		yes_b.requestFocus();
	}
}
