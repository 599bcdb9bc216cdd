package com.kb.util;

import java.awt.Dimension;
import java.awt.TextArea;

/** several useful functions for Strings
 */
public class StringUtils {

  /**
   * calculates the number of rows by columns of a string.
   * a row is equal to each "\n". A text with no \n has exactly 1 row.
   * A row's columns does not include the "\n"
   * @return (columns, rows) as x, y respectively
   */
  public static Dimension dimensions(String s) {
    // A trailing "\n" adds no empty row. "ab\ncde" gives (3, 2), "a\n" gives (1, 1) and "" gives
    // (0, 0).
    int r = 0, colmax = 0, col = 0;

    for(int i = 0, l = s.length(); i < l; i++) {
      if (s.charAt(i) == '\n') { r++; colmax = col > colmax? col : colmax; col = 0; } 
      else { col++; }
    }
    // The last line is counted only if it has characters after the final newline.
    if (col > 0) { r++; colmax = col > colmax? col : colmax; }
    
    return new Dimension(colmax, r);
  }

  /** same as dimensions(s).width
   */
  public final static int cols(String s) { return dimensions(s).width; }
  /** same as dimensions(s).height
   */
  public final static int rows(String s) { return dimensions(s).height; }

  /** count number of occurrences of a character in a string
   * @param c the character to count
   * @param s the string to look in
   * @return the number of times c occurs in s
   */
  public static int count(char c, String s) {
    int count = 0;
    
    for(int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == c) { count++; }
    }

    return count;
  }

  /** creates a text area with a text.  If the width or height arguments
   * are longer than those that the string would need,
   * the text area is sized by the string.  If the height argument is shorter
   * than the string need, the other side is ignore and the scroll bars
   * are set to the appropriate size.  This function should not be used when
   * the text area will be sized by a layout, because the text area will probably
   * never get resized.
   * @param text the text that goes into the text area
   * @param width the preferred width of the text area
   * @param height the preferred height of the text area
   * @return the text area
   */
  public static TextArea textAreaWith(String text, int height, int width) {
    // Arguments come as height, then width. A side keeps the given size and gets a scroll bar
    // unless the text is strictly smaller on that side. Example: text of 3 rows by 10 cols, height
    // 5, width 8 gives 3 rows, 8 cols and a horizontal bar only.
    boolean vert, horiz;
    int h = height, w = width;
    int bars = TextArea.SCROLLBARS_NONE;

    vert = horiz = true;
    Dimension dim = dimensions(text);

    /* this first part, checks to see if text is longer or wider than
     * given width and height.  if it isn't, it resizes it to the text's needs
     * and doesn't resize those sides.
     */
    if (dim.height < height) { h = dim.height; vert = false; }
    if (dim.width < width) { w = dim.width; horiz = false; }

    /* determine scrollbars for sides
     */
    if (vert && horiz) { bars = TextArea.SCROLLBARS_BOTH; }
    else if (vert) { bars = TextArea.SCROLLBARS_VERTICAL_ONLY; }
    else if (horiz) { bars = TextArea.SCROLLBARS_HORIZONTAL_ONLY; }

    return new TextArea(text, h, w, bars);
  }

  
  /** like toString, but will convert doubles that are actually longs to longs
   * @param d the double to convert
   * @return a String representation of d
   */
  public static String toString(double d) {
    // The cast truncates toward zero and saturates for huge values, so the two are equal only for
    // whole numbers in long range. 3.0 gives "3", 3.5 gives "3.5", 1e20 and NaN keep the double
    // form.
    long lon = (long)d;

    return lon == d? Long.toString(lon) : Double.toString(d);
  }

  
  public final static char[] toChars(String s) {
    char[] carr = new char[s.length()];
    s.getChars(0, s.length(), carr, 0);

    return carr;
  }

  /**
   * A negative times throws NegativeArraySizeException. Zero gives "".
   */
  public final static String stringOf(char c, int times) {
    char[] arr = new char[times];

    for(int i = 0; i < arr.length; i++) { arr[i] = c; }

    return new String(arr);
  }

  /**
   * align -1 is left and 1 is right. Any other value centers, unlike addPadded, where only the
   * sign matters. A string already as long as area is returned whole, never cut.
   */
  public final static String pad(String s, int area, int align, char padwith) {
    int     len = s.length();
    if (len >= area) { return s; }

    StringBuffer  buf = new StringBuffer(area);
    int           fill = area-len;

    if (align == -1) { 
      buf.append(s);

      for(int i = 1; i <= fill; i++) {
        buf.append(padwith);
      }
    }
    else if (align == 1) {
      for(int i = 1; i <= fill; i++) {
        buf.append(padwith);
      }

      buf.append(s);
    }
    else { //center it
      // With an odd fill the extra character goes after the string. Fill 5 gives 2 before and 3
      // after.
      int front = fill/2;
      int back = fill-front;
      
      for(int i = 1; i <= front; i++) {
        buf.append(padwith);
      }

      buf.append(s);

      for(int i = 1; i <= back; i++) {
        buf.append(padwith);
      }
    }

    return buf.toString();
  }

  /** adds the string, padded to the given length if it is shorter.
   * @param buf what to add to
   * @param s the string to be padded
   * @param area the column width to pad to
   * @param align <0 if left aligned, 0 if centered, >0 if right aligned
   * @param padwith the character to pad with
   * @return the buffer, with the string added correctly
   */
  public final static StringBuffer 
  addPadded(StringBuffer buf, final String s, int area, int align, char padwith) {
    int     len = s.length();
    // Too-long strings are appended uncut, so columns can overflow area.
    if (len >= area) { return buf.append(s); }

    int     fill = area-len;

    if (align < 0) { //left aligned
      buf.append(s);
    
      for(int i = 1; i <= fill; i++) {
        buf.append(padwith);
      }
    }
    else if (align > 0) { //right aligned
      for(int i = 1; i <= fill; i++) {
        buf.append(padwith);
      }

      buf.append(s);
    }
    else { 
      // Fill 3 gives 1 pad before and 2 after.
      int front = fill/2;   //go from inside to outmost
      int back = fill-front;
      
      for(int i = 1; i <= front; i++) {
        buf.append(padwith);
      }

      buf.append(s);

      for(int i = 1; i <= back; i++) {
        buf.append(padwith);
      }
    }

    return buf;
  }

  /** Same as the String version, but for Integers
   */
  public static final StringBuffer
  addPadded(StringBuffer buf, int s, int area, int align, char padwith) {
    return addPadded(buf, Integer.toString(s), area, align, padwith);
  }

  /** Same as the String version, but for doubles
   */
  public static final StringBuffer 
  addPadded(StringBuffer buf, double s, int area, int align, char padwith) {
    return addPadded(buf, Double.toString(s), area, align, padwith);
  }


  /** trim a string of all occurrences of charToTrim from the ends
   * @return the new string, if the string had any other characters but
   * charToTrim, that is returned as a string otherwise ""
   */
  public static final String trimChar(String s, char charToTrim) {
    // len is the last index, -1 for "", which falls straight through to return "".
    int i = 0, len = s.length()-1;

    while (i <= len) {
      if (s.charAt(i) != charToTrim) { break; }
      i++;
    }

    if (i <= len) { //characters left
      int j = len;

      // No bound check is needed: s.charAt(i) is not charToTrim, so this scan stops at i at the
      // latest.
      while (s.charAt(j) == charToTrim) { j--; }
      j++; //substring is exclusive of upper bound

      return s.substring(i, j);
    }
    else { return ""; } 
  }
}
