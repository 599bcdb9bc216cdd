package com.kb.util.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/** this class is to produce a panel that has borders.  In order to connect
 * more than one panel together, use the left, right, top, and bottom
 * parameters to be exactly 1 greater for one panel than the other (depending
 * on if they align vertically or horizontally).  There will then be a border
 * dividing them.  This is NOT a layout, so the following code:
 * <br>
 * <code>
 * BorderedPanel p1 = new BorderedPanel(), p2 = new BorderedPanel(1,0,0,0);
 * <br>
 * BorderedPanel c = new BorderedPanel(1,1,1,1);
 * <br>
 * p2.add(new TextField("p2 hi!"));
 * <br>
 * c.add(p2);
 * <br>
 * c.add(p1);
 * </code>
 * do not yield 2 panels, one on top of the other, each with a border.  
 * What it does do is give 2 
 * Panels that are seperated by a line where their borders touch.  If p1
 * was thinner than p2, as in the common case, those borders would be
 * visible.
 */
public class BorderedPanel extends Panel {

	private int top, bot, left, right;

	public BorderedPanel(int top, int left, int bot, int right) {
		super();
		this.top = top;
		this.bot = bot;
		this.left = left;
		this.right = right;

	}

	public BorderedPanel() {
		super();
		top = bot = left = right = 0;
	}

	public Insets getInsets() {
		// Each side reserves its offset plus 2 pixels for the black line and the 3D rectangle, so
		// children are laid out inside the border instead of over it.
		return new Insets(top + 2, left + 2, bot + 2, right + 2);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();

		/* paint the single black line
		 */
		g.setColor(Color.black);
		// drawRect covers width+1 by height+1 pixels. The extra 1 keeps the right and bottom edges
		// inside the panel after the offsets.
		g.drawRect(left, top, d.width - (1 + right + left), d.height - (1 + bot + top));

		/* paint the 3d border inside it
		 */
		g.setColor(Color.lightGray);
		// This sits one pixel inside the black line on every side. That takes 2 off each size,
		// plus 1 for draw3DRect's extra pixel, hence 3.
		g.draw3DRect(1 + left, 1 + top, d.width - (3 + right + left), d.height - (3 + bot + top), true);
	}
}
