/*
 * Toggles one action between loading the KFL file into the OMS and cancelling a load in progress,
 * based on the load window's loading state. The label and tooltip are chosen from that state at
 * construction and switched by propertyChange on each "loading" event once the action is
 * registered as a listener; actionPerformed checks the state again on every click.
 */
package com.kb.gui.oms;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

public class LoadKFLAction extends AbstractAction 
                                          implements PropertyChangeListener {

  public static final String loadLabel = "Load into OMS";
  public static final String cancelLabel = "Cancel load";
  public static final String loadTipText = "Loads this KFL file into the OMS.";
  public static final String cancelTipText = "Cancels the load in progress.";

  final LoadWindow loadWindow;

  /**
   * Always throws, because the checked constructor rejects a null window.
   */
  public LoadKFLAction () {
    this((LoadWindow)null);
  }

  public LoadKFLAction (LoadWindow lw) {
    super (null);
    if (lw == null)
      throw new IllegalArgumentException("loadWindow must be non-null");
    loadWindow = lw;
    putValue (NAME, lw.isLoading() ? cancelLabel : loadLabel);
    putValue (SHORT_DESCRIPTION, 
              lw.isLoading() ? cancelTipText : loadTipText);
  }

  public void actionPerformed (ActionEvent evt) {
    if (loadWindow.isLoading()) {loadWindow.cancelLoad();}
    else {loadWindow.loadKFLIntoOMS();}
  }

  public void propertyChange (PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("loading")) {
      boolean loading = ((Boolean)evt.getNewValue()).booleanValue();
      putValue (NAME, loading ? cancelLabel : loadLabel);
      putValue (SHORT_DESCRIPTION, loading ? cancelTipText : loadTipText);
    }
  }
}
