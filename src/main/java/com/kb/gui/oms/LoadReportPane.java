package com.kb.gui.oms;

import javax.swing.JEditorPane;

// Subclass of JEditorPane that records all output written to it in
// a local StringBuffer field.
public class LoadReportPane extends JEditorPane {

  StringBuffer buffer;

  public LoadReportPane () {
    super ("text/html", "");
    buffer = new StringBuffer();
    addHyperlinkListener(new OsymHandler(this));
  }

  public StringBuffer getTextBuffer () {
    return buffer;
  }

  /**
   * Returns the recorded source text, not the text rebuilt from the rendered HTML document.
   */
  public String getText () {
    return buffer.toString();
  }

  public void setText (String text) {
    // Replaces the buffer, so later appends build on this text.
    buffer = new StringBuffer(text);
    super.setText(text);
  }

  public void append (String text) {
    buffer.append(text);
    // Re-renders the whole buffer on every append, so the cost grows with the total report length.
    super.setText(buffer.toString());
  }
}
