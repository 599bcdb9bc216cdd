package com.kb.util.gui;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * allows you to register ActionListeners with a
 * button that will be invoked when the return key
 * is hit while the button has keyboard focus.
 * @see KeyListener
 * @see Button
 */
public class RButton
   extends Button implements KeyListener
{
   public RButton()
   {
      this("");
   }


   public RButton(String label)
   {
      super(label);
      // Listens to its own key events, so Return works whenever the button has focus.
      this.addKeyListener(this);

   }  // RButton(String)
   
   

   /**
    * event type KeyEvent.KEY_PRESSED is passed in. 
    * If keyChar is the return character the event created
    * by amplifying this event into an ActionEvent. Otherwise
    * the event is simply dropped.
    */
   public void keyPressed(KeyEvent evt)
   {
      char kchar = evt.getKeyChar();

      // Return is turned into an ACTION_PERFORMED event whose command is the label. For example,
      // "ok" reaches the action listeners like a click.
      if (kchar == '\n')
         processEvent(new ActionEvent(this,
                             ActionEvent.ACTION_PERFORMED,
                             getLabel()));
      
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



   /**
    * Widened from protected to public with unchanged behaviour.
    */
   public void processEvent(AWTEvent event)
   {
      super.processEvent(event);

   }  // processEvent()



}  // class RButton
