/*
 * Action labelled "Generate DB..." that, on each use, builds a new OMSTrans over the stored OMSAPI
 * and shows it in a new packed TransDisplay titled "OMS DDB".
 */
package com.kb.gui.oms;

import com.kb.oms.OMSAPI;
import com.kb.trans.gui.TransDisplay;
import com.kb.trans.oms.OMSTrans;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the deductive-DB generator: a TransDisplay over the
 * OMS translator.
 */
public class DBGenAction extends AbstractAction {

  OMSAPI omsapi;

  public DBGenAction(OMSAPI omsapi) {
    super("Generate DB...");
    this.omsapi = omsapi;
  }

  public void actionPerformed(ActionEvent ev) {
    TransDisplay disp = new TransDisplay(new OMSTrans(omsapi), "OMS DDB", null);
    disp.pack();
    disp.setVisible(true);
  }
}
