package com.kb.util.gui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;

/**
 * allows you to register ActionListeners with a
 * button that will be invoked when the return key
 * is hit while the button has keyboard focus.
 * @see KeyListener
 * @see JButton
 */
public class RJButton
   extends JButton implements KeyListener
{
   public RJButton()
   {
      this("");
   }


   public RJButton(String label)
   {
      this(label, null);

   }  // RJButton(String)


   public RJButton(String label, String tool_tip)
   {
      super(label);

      // A null tool tip leaves none set.
      if (tool_tip != null)
         this.setToolTipText(tool_tip);
      
      this.addKeyListener(this);
      this.setRequestFocusEnabled(true);

   }  // RJButton(String, String)
   
   

   /**
    * event type KeyEvent.KEY_PRESSED is passed in. 
    * If keyChar is the return character the button is
    * clicked. Otherwise the event is simply dropped.
    */
   public void keyPressed(KeyEvent evt)
   {
      char kchar = evt.getKeyChar();

      // doClick goes through the normal press path, so the action listeners fire as for a mouse
      // click and the button briefly shows as pressed.
      if (kchar == '\n')
         this.doClick();
      
   } // keyPressed(KeyEvent)

   

   /**
    * The passed in event is simply dropped entirely
    */
   public void keyTyped(KeyEvent evt)
   {
   }

   
   /** 
    * The passed in event is simply dropped entirely.
    */
   public void keyReleased(KeyEvent evt)
   {
   }



}  // class RJButton
