/*
 * Loads an icon image as a class resource of ImageIconKBI, with "ImageKBI.gif" as the default
 * name. The Class object is looked up once, by name, and then cached in a static field.
 */
package com.kb.gui;

import java.net.URL;

import javax.swing.ImageIcon;

/** 
 * <p>Builds an ImageIcon from a resource located relative to this instance
 * of ImageIconKBI</p> 
 * 
 */
public class ImageIconKBI extends ImageIcon {
  static Class imageIconKBIClass;
  public ImageIconKBI() { this("ImageKBI.gif"); }
  public ImageIconKBI(String imageName) {
    super((imageIconKBIClass == null ?
           (imageIconKBIClass = classForName("com.kb.gui.ImageIconKBI")) :
           imageIconKBIClass).getResource(imageName));
  }
  public ImageIconKBI(URL url) { super(url); }
  static Class classForName(String name) { 
    try { return(Class.forName(name)); }
    catch (ClassNotFoundException ex) { 
      // Turns a failed lookup into a NoClassDefFoundError, an unchecked error, so the constructor
      // needs no throws clause.
      throw(new NoClassDefFoundError(ex.getMessage())); 
    }
  }
}
