/*
 * Builds a dialog titled "OK" that shows a message above one ok button, with the message centred
 * and the button in the south of a BorderLayout panel. A one-line message goes into a Label, and a
 * taller one goes into a text area from build_ta, whose size is capped and which gets scrollbars
 * as needed. del_on_ok decides whether the button gets a dispose or a hide listener. Focus is
 * moved to the button at construction and again on each window activation.
 */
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

public class OKDialog
   extends ClosingDialog
{

   private RButton ok_b;

   public OKDialog(String msg)
   {
      // The owner is a new Frame created just for this dialog, and the dialog is modal and uses
      // the dispose listener.
      this(new Frame(), msg, true, true);
   }

   public OKDialog(Frame frame, String msg)
   {
      this(frame, msg, true, true);
   }


   public OKDialog(Frame frame, String msg, boolean modal)
   {
      this(frame, msg, modal, true);
   }


   public OKDialog(Frame frame, String msg, boolean modal,
                   boolean del_on_ok)
   {
      super(frame, "OK", modal);

      // create the panels
      Panel all_p = new Panel();
      Panel top_p = new Panel();
      Panel bottom_p = new Panel();

      ok_b = new RButton("ok");

      // add client text
      Component msg_disp = null;
      Dimension dim = StringUtils.dimensions(msg);
      // Rows get one extra beyond the measured height, so a message measured at 3 lines asks
      // build_ta for 4 rows.
      if (dim.height > 1)
         msg_disp = build_ta(msg, dim.height + 1, dim.width);
      else
         msg_disp = new Label(msg);

      if (del_on_ok == true)
         ok_b.addActionListener(new DisposeActionListener(this));
      else
         ok_b.addActionListener(new HideActionListener(this));

      top_p.add(msg_disp);
      bottom_p.add(ok_b);

      all_p.setLayout(new BorderLayout());
      all_p.add(top_p, BorderLayout.CENTER);
      all_p.add(bottom_p, BorderLayout.SOUTH);

      this.add(all_p);

      // request focus on ok button
      ok_b.requestFocus();

   }  // OKDialog(frame, msg)



   private TextArea build_ta(String msg, int tentative_rows,
                             int tentative_cols)
   {
      // cap cols/rows and add scrollbars where the text
      // no longer fits
      int adj_rows = tentative_rows;
      int adj_cols = tentative_cols;
      // The caps are 25 rows and 60 columns, and each cap that is exceeded adds its scrollbar: 30
      // rows by 80 columns becomes 25 by 60 with SCROLLBARS_BOTH, while 10 by 80 becomes 10 by 60
      // with SCROLLBARS_HORIZONTAL_ONLY.
      int sb_val = TextAreaNoFocus.SCROLLBARS_NONE;

      // deal with rows first
      if (adj_rows > 25)
      {
         adj_rows = 25;
         sb_val = TextAreaNoFocus.SCROLLBARS_VERTICAL_ONLY;
      }

      // now cols
      if (adj_cols > 60)
      {
         adj_cols = 60;
         if (sb_val == TextAreaNoFocus.SCROLLBARS_VERTICAL_ONLY)
            sb_val = TextAreaNoFocus.SCROLLBARS_BOTH;
         else
            sb_val = TextAreaNoFocus.SCROLLBARS_HORIZONTAL_ONLY;
      }

      return new TextAreaNoFocus(msg, adj_rows, adj_cols,
                                 sb_val, ok_b);

   }  // build_ta()



   public RButton getOKB()
   {
      return ok_b;
   }


   public void windowActivated(WindowEvent evt)
   {
      super.windowActivated(evt);
      // Repeats the constructor's focus request, which runs before the dialog is shown, so the ok
      // button holds focus and catches Enter each time the window is activated.
      ok_b.requestFocus();
   }

      
}  // class OKDialog
