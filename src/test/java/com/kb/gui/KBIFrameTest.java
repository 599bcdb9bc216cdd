package com.kb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Image;

import org.junit.Test;

/** needs a display: run under xvfb-run */
public class KBIFrameTest {

  /** a KBIFrame opens with the ImageKBI.gif icon; a KBIDialog's default owner is one */
  @Test public void opensWithIcon() {
    KBIDialog d = new KBIDialog();
    // The cast holds only because a KBIDialog made without an owner gets a KBIFrame.
    KBIFrame f = (KBIFrame)d.getOwner();
    try {
      f.setVisible(true);
      assertTrue(f.isShowing());
      Image icon = f.getIconImage();
      // Image.getWidth gives -1 while the width is unknown, so 16 shows that the icon loaded.
      assertEquals(16, icon.getWidth(null));
    } finally {
      d.dispose();
      f.dispose();
    }
  }
}
