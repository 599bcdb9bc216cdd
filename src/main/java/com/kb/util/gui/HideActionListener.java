package com.kb.util.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * hides a component (usually a frame or dialog) when the
 * action is performed, e.g. when its cancel button is hit.
 */
public class HideActionListener
   implements ActionListener
{
   private Component the_comp;

   public HideActionListener(Component c)
   {
      the_comp = c;
   }

   public void actionPerformed(ActionEvent evt)
   {
      the_comp.setVisible(false);
   }

}  // class HideActionListener
