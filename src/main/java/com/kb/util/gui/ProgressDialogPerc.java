/*
 * Shows progress as a percentage in an AWT dialog built from two CardLayout cards. The percent
 * card holds a label, a text field and a cancel button, and the "Done." card holds an ok button.
 * dispPerc writes the number into the field and dispSuccess flips to the done card, and both share
 * the card flag under the dialog's lock. Both buttons only hide the dialog, and run() shows it so
 * it can be started from a Thread.
 */
package com.kb.util.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ProgressDialogPerc
   extends Dialog implements Runnable
{
   /**
    * Created with the text "  0%", which gives it 4 columns, enough for "100%"; dispPerc
    * overwrites the text.
    */
   private TextField perc_tf;
   private RButton ok_b;
   private RButton cancel_b;
   private Panel main_p;
   private CardLayout clay;
   private boolean perc_showing;
   
   public ProgressDialogPerc()
   {
      // The owner is a new Frame made just for this dialog, and the dialog is non-modal.
      this(new Frame(), false);
   }
   
   
   public ProgressDialogPerc(Frame frame)
   {
      this(frame, false);
   }

   
   /**
    * creates a ProgressDialogPerc dialog and its components.
    */
   public ProgressDialogPerc(Frame frame, boolean modal)
   {
      super(frame, modal);

      // Must run before add_behavior, which attaches listeners to the buttons built here.
      build_components();
      add_behavior();
   }
   

   /**
    * builds the percent and done panels
    */
   protected synchronized void build_components()
   {
      // build components
      perc_tf = new TextField("  0%");
      cancel_b = new RButton("cancel");
      ok_b = new RButton("ok");
      
      // build containers
      Container perc_body = new Panel();
      Container perc_buttons = new Panel();

      perc_body.add(new Label("percent completed: "));
      perc_body.add(perc_tf);

      perc_buttons.add(cancel_b);
         
      Container perc_panel = new Panel();
      perc_panel.setLayout(new BorderLayout());
      perc_panel.add(perc_body, BorderLayout.CENTER);
      perc_panel.add(perc_buttons, BorderLayout.SOUTH);

      /*** create done panel ***/
      Container done_body = new Panel();
      Container done_buttons = new Panel();

      done_body.add(new Label("Done."));
      done_buttons.add(ok_b);

      Container done_panel = new Panel();
      done_panel.setLayout(new BorderLayout());
      done_panel.add(done_body, BorderLayout.CENTER);
      done_panel.add(done_buttons, BorderLayout.SOUTH);

      /*** create main panel ***/
      main_p = new Panel();

      clay = new CardLayout(2, 2);
      
      main_p.setLayout(clay);
      
      main_p.add(perc_panel, "perc");
      main_p.add(done_panel, "done");

      // The Dialog's default BorderLayout places main_p in the centre.
      this.add(main_p);
      
      // look at the perc panel
      clay.show(main_p, "perc");
      perc_showing = true;

   }  // build_components()
   

   /**
    * makes both buttons hide the dialog
    */
   protected void add_behavior()
   {
      ActionListener hide_al = new ActionListener()
      {
       public void actionPerformed(ActionEvent evt)
       {
        setVisible(false);
       }
      };

      // make the cancel and ok buttons have the same behavior
      cancel_b.addActionListener(hide_al);
      ok_b.addActionListener(hide_al);

   }  // add_behavior()
      

   



   public synchronized void dispPerc(int perc)
   {
      // Brings the percent card back when dispSuccess has shown the done card.
      if (!perc_showing)
         clay.show(main_p, "perc");
         
      // The value is shown as given with a percent sign, so 42 becomes "42%", and no range check
      // is made.
      perc_tf.setText(perc + "%");
   }
   



   public synchronized void dispSuccess()
   {
      clay.show(main_p, "done");
      perc_showing = false;

   }  // dispSuccess()
   
   



   public RButton getOKB()
   {
      return ok_b;
   }
   



   public RButton getCancelB()
   {
      return cancel_b;
   }
   



   public void run()
   {
      this.setVisible(true);
   }
   
      
}  // class ProgressDialogPerc
