/*
 * Shows progress as a running count in a dialog built from two CardLayout cards. The count card
 * holds cnt_msg, a number field and a cancel button, and the done card holds done_msg and an ok
 * button. Callers push numbers through dispCnt and flip to the done card with dispSuccess, and
 * both methods share the card state with build_components under the dialog's lock. Either button
 * only hides the dialog, and run() shows it, so the dialog can be handed to a Thread, where a
 * modal setVisible blocks that thread instead of the caller.
 */
package com.kb.util.gui;

import com.kb.gui.KBIDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProgressDialogCnt
   extends KBIDialog implements Runnable
{

   private JTextField cnt_tf;
   private String cnt_msg;
   private String done_msg;
   
   private RJButton ok_b;
   private RJButton cancel_b;
   
   private CardLayout clay;
   /**
    * Set true when build_components shows the count card and false by dispSuccess; dispCnt checks
    * it to decide whether to bring the count card back.
    */
   private boolean  cnt_showing;

   private JPanel main_p;
   

   public ProgressDialogCnt(JFrame frame, String cnt_msg)
   {
      this(frame, cnt_msg, "Done", false);
   }



   public ProgressDialogCnt(JFrame frame, String cnt_msg, String done_msg)
   {
      this(frame, cnt_msg, done_msg, false);
   }

   
   /**
    * creates a ProgressDialogCnt dialog and its components.
    */
   public ProgressDialogCnt(JFrame frame, String cnt_msg, String done_msg, boolean modal)
   {
      super(frame, "Progress", modal);

      this.cnt_msg = cnt_msg;
      this.done_msg = done_msg;

      // Must run before add_behavior, which attaches listeners to the buttons created here.
      build_components();
      add_behavior();
   }
   



   /**
    * builds the count and done panels
    */
   protected synchronized void build_components()
   {
      // build components
      cnt_tf = new JTextField("0", 5);
      cancel_b = new RJButton("cancel");
      ok_b = new RJButton("ok");
      
      // build containers
      Container count_body = new JPanel();
      Container count_buttons = new JPanel();

      count_body.add(new JLabel(cnt_msg));
      count_body.add(cnt_tf);

      count_buttons.add(cancel_b);
         
      Container count_panel = new JPanel();
      count_panel.setLayout(new BorderLayout());
      count_panel.add(count_body, BorderLayout.CENTER);
      count_panel.add(count_buttons, BorderLayout.SOUTH);

      /*** create done panel ***/
      Container done_body = new JPanel();
      Container done_buttons = new JPanel();

      done_body.add(new JLabel(done_msg));
      done_buttons.add(ok_b);

      Container done_panel = new JPanel();
      done_panel.setLayout(new BorderLayout());
      done_panel.add(done_body, BorderLayout.CENTER);
      done_panel.add(done_buttons, BorderLayout.SOUTH);

      /*** create main panel ***/
      main_p = new JPanel();

      // The gaps are 2 pixels on each side, and the names "cnt" and "done" given to the cards
      // below are the keys every clay.show call uses.
      clay = new CardLayout(2, 2);
      
      main_p.setLayout(clay);
      
      main_p.add(count_panel, "cnt");
      main_p.add(done_panel, "done");

      this.setContentPane(main_p);
      
      // look at the count panel
      clay.show(main_p, "cnt");
      this.cnt_showing = true;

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
      

   



   public synchronized void dispCnt(int cnt)
   {
      // Switches back to the count card when dispSuccess has shown the done card.
      if (!cnt_showing)
         clay.show(main_p, "cnt");
         
      cnt_tf.setText(Integer.toString(cnt));
   }
   



   public synchronized void dispSuccess()
   {
      clay.show(main_p, "done");
      cnt_showing = false;

   }  // dispSuccess()
   
   



   public RJButton getOKB()
   {
      return ok_b;
   }
   



   public RJButton getCancelB()
   {
      return cancel_b;
   }
   



   /**
    * On a modal dialog setVisible(true) does not return until the dialog is hidden, which here
    * happens through either button.
    */
   public void run()
   {
      this.setVisible(true);
   }
   
  
      
}  // class ProgressDialogCnt
