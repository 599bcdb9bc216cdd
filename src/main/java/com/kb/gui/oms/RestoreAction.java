package com.kb.gui.oms;

import com.kb.gui.Util;
import com.kb.kbddutil.KBProperties;
import com.kb.oms.OMSAPI;
import com.kb.util.gui.FileFilterExt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Action to restore a world from a knowledge base archive file (*.kbar).
 */
class RestoreAction extends AbstractAction
  {
  OMSAPI omsapi;
  Component parent;
  String path;
  JDialog dialog;
  File source;

  /**
   * Cached JFrame class, loaded on first use through classForName.
   */
  static Class jFrameClass;


  RestoreAction(Component parent, OMSAPI omsapi)
    {
    this(parent, omsapi, KBProperties.get("omsgui.load.kbarDirectory", ""));
    }


  RestoreAction(Component parent, OMSAPI omsapi, String path)
    {
    super("Restore world");
    this.omsapi = omsapi;
    this.parent = parent;
    this.path = path;
    }


  /**
   * The wait dialog is built on the first restore and reused for later ones.
   */
  private void makeNewDialogIfNeeded()
    {
    if (dialog != null)
      return;

    JLabel component = new JLabel(
      "Please wait while the database is restored.");
    component.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));
  
    // Get the frame of this component
    JFrame frame = null;
    // If the parent is neither a JFrame nor inside one, frame stays null and the dialog has no
    // owner frame.
    if (parent instanceof JFrame)
      frame = (JFrame)parent;
    else
      frame = (JFrame)SwingUtilities.getAncestorOfClass(
        jFrameClass != null ? jFrameClass :
        (jFrameClass = classForName("javax.swing.JFrame")), parent);
    dialog = new JDialog(frame, "Restoring world");
    dialog.setModal(true);
    // Closing is disabled so the modal dialog cannot be dismissed by the user; only the dispose
    // call after the restore closes it.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.getContentPane().add("Center", component);
    dialog.pack();
    Util.center(dialog);
    }


  public void actionPerformed(ActionEvent evt)
    {
    JFileChooser chooser = new JFileChooser(path);
    chooser.setDialogTitle("Restore");
    chooser.addChoosableFileFilter(new FileFilterExt(new String[] { "kbar" },
      "KB Archive files"));
    chooser.setApproveButtonText("Ok");
    // Directories can be selected as well as files, so source may be a directory.
    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

    if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
      {
      // Backslashes become forward slashes before the directory is stored in the property.
      String path = chooser.getCurrentDirectory().getAbsolutePath().
        replace('\\', '/');
      
      // Store the new path in a property
      KBProperties.put("omsgui.load.kbarDirectory", path);
      KBProperties.save(new String[] { "omsgui.load.kbarDirectory" });
      
      // Get the selected file.
      this.path = path;
      source  = chooser.getSelectedFile();
      
      // Make dialog.
      makeNewDialogIfNeeded();
      
      // Run the restore in a background thread while the modal dialog is shown on the event thread.
      (new Thread ()
        {
        public void run()
          {
          // The modal show() blocks until dispose, so it is queued on the event thread while this
          // worker thread runs the restore.
          SwingUtilities.invokeLater(new Thread()
            {
            public void run()
              {
              dialog.show();
              }
            });
          omsapi.restore (source.getAbsolutePath());
          dialog.dispose();
          }
        }).start();
      }
    }
  
  /**
   * <font color="#ff0000"><b>FOR INTERNAL USE ONLY.</b> This method works like
   * Class.forName(String), but it throws a NoClassDefFoundError rather than
   * a ClassNotFoundException if the indicated class doesn't exist.</font>
   */
  static Class classForName(String name)
    {
    // Wraps Class.forName so a missing class surfaces as an Error rather than a checked exception.
    try { return Class.forName(name); }
    catch (ClassNotFoundException ex)
      { throw new NoClassDefFoundError(ex.getMessage()); }
    }  
  }
