package com.kb.gui;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * The focus should help the user understand
 * where the user should direct text.
 * This class makes focus borders easy for the programmer
 * to wield.
 * Tabbing will cause the focus borders to be highlighted.
 */

public class FocusBorder implements FocusListener{

  //---------------
  // fields
  //---------------

  JComponent inner, focus;
  /**
   * -1 marks an unset thickness; the first border built replaces it with defaultThickness.
   */
  int thickness;
  Color focusColor, noFocusColor;

  static final Color defaultFocusColor = Color.red.brighter();
  static final int defaultThickness = 1;

  //---------------
  // ctors
  //---------------

  public FocusBorder(JComponent c){ 
    this(c, c);
  }

  /**
   * FocusListener is added to 'focus' 
   * and border is added to 'inner'
   */
  public FocusBorder(JComponent inner, JComponent focus) {
    // initialization
    setFocusColor(null);
    // Null colors are placeholders that the border getters resolve on first use.
    setNoFocusColor(null);
    setThickness(-1);
    // local settings
    setFocusComponent(focus);
    setInnerComponent(inner);
  }

  //---------------
  // access
  //---------------
  
  public JComponent getInnerComponent() { return inner; }

  public JComponent getFocusComponent() { return focus; }

  public Color getFocusColor() { return focusColor; }

  public Color getNoFocusColor() { return noFocusColor; }

  public int getThickness() { return thickness; }

  //---------------
  // set
  //---------------

  public void setInnerComponent(JComponent inner) { 
    // The component being replaced loses its border.
    if (this.inner != null)
      this.inner.setBorder(null);
    this.inner = inner; 
    if (this.inner == null)
      return;
    this.inner.setBorder(getCorrectBorder());
  }

  public void setFocusComponent(JComponent focus) { 
    // Moving the listener keeps it attached to one component at a time.
    if (this.focus != null)
      this.focus.removeFocusListener(this);
    this.focus = focus; 
    if (this.focus == null)
      return;
    this.focus.addFocusListener(this);
  }

  public void setFocusColor(Color focusColor) { 
    this.focusColor = focusColor; 
  }

  public void setNoFocusColor(Color noFocusColor) { 
    this.noFocusColor = noFocusColor; 
  }

  public void setThickness(int thickness) { 
    this.thickness = thickness; 
  }

  //---------------
  // access
  //---------------

  /**
   * returns focus or no focus border based on the
   * focus of focus component
   */
  private Border getCorrectBorder() { 
    // Requires focus to be non-null.
    return focus.hasFocus() ? getFocusBorder() : getNoFocusBorder(); 
  }

  /** 
   * if data unspecified, returned border will be 
   * a light red line border with thickness 1.
   */
  private Border getFocusBorder() {
    if (focusColor == null)
      focusColor = defaultFocusColor;
    // Resolving thickness here fixes it for both borders from then on.
    if (thickness == -1)
      thickness = defaultThickness;
    return BorderFactory.createLineBorder(focusColor, thickness);
  }

  /** 
   * if data unspecified, returned border will be 
   * 'invisible' for any component.
   */
  private Border getNoFocusBorder() {
    // noFocusColor takes inner's background on first use and keeps it, so later background changes
    // are not followed.
    if (noFocusColor == null)
      noFocusColor = inner.getBackground();
    if (thickness == -1)
      thickness = defaultThickness;
    return BorderFactory.createLineBorder(noFocusColor, thickness);
  }

  //---------------
  // focus listener interface
  //---------------
  
  public void focusLost(FocusEvent e) {
    inner.setBorder(getNoFocusBorder());
    // The new border may change the insets, so the component is laid out again.
    inner.revalidate();
  }
  
  public void focusGained(FocusEvent e) {
    inner.setBorder(getFocusBorder());
    inner.revalidate();
  }
} // end of FocusBorder
