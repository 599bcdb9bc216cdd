/*
 * Popup action that asks for yes/no confirmation and then deletes an OMS object. A FID structure
 * resolved by Sage is deleted as a formula; otherwise the object's text is deleted as a symbol.
 * Any failure shows an error dialog, including a QueryFailure thrown by deleteFID.
 */
package com.kb.gui.oms;

import com.kb.client.QueryFailure;
import com.kb.gui.Util;
import com.kb.xsb.Structure;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Deletes the selected formula or symbol from the OMS, once the user
 * confirms, then shows the Browser's constant again.
 */
public class DeleteAction extends AbstractAction {

  Component source;
  Object omsObj;
  Sage sage;

  public DeleteAction(Component source, Object obj, Sage sage) {
    super("Delete \"" + Util.dispString(obj.toString()) + '"');
    this.source = source;
    this.omsObj = obj;
    this.sage = sage;
  }

  public void actionPerformed(ActionEvent evt) {
    String name = Util.dispString(omsObj.toString());
    if (JOptionPane.showConfirmDialog(source, "Delete \"" + name + "\"?",
          "Delete", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
      return;

    boolean success;
    Structure fid = sage.getFIDStruct(omsObj);
    if (fid != null) {
      try { success = sage.getOMSAPI().deleteFID(fid); }
      catch (QueryFailure qf) { success = false; }
    }
    else
      success = sage.deleteSymbol(omsObj.toString());

    if (!success)
      JOptionPane.showMessageDialog(source, "Could not delete \"" + name + "\".",
                                    "Delete", JOptionPane.ERROR_MESSAGE);

    // The redisplay runs whether or not the delete succeeded; if the source is not inside a
    // Browser, it is skipped.
    Browser browser = (Browser)SwingUtilities.getAncestorOfClass(Browser.class, source);
    if (browser != null)
      browser.setConstant(browser.getConstant());
  }
}
