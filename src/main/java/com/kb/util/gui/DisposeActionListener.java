package com.kb.util.gui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * disposes of a window when the action is performed,
 * e.g. when its ok or done button is hit.
 */
public class DisposeActionListener
   implements ActionListener
{
   private Window the_window;

   public DisposeActionListener(Window w)
   {
      the_window = w;
   }

   public void actionPerformed(ActionEvent evt)
   {
      the_window.dispose();
   }

}  // class DisposeActionListener
