package com.kb.util.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Panel that uses ResizeLayoutX by default. Components contained in this panel
 * can be resized dynamically/horizontally using mouse drags. A cursor/icon will appear when
 * a component can be resized.
 * */
public class ResizePanelX extends Panel implements MouseListener, MouseMotionListener {
	/**
	 * Index of the component whose left gap the cursor is over, or -1 when none is.
	 */
	protected int resize_comp;

	public ResizePanelX() {
		this(3,3);
	}

	public ResizePanelX(int vgap, int hgap) {
		super();
		setLayout(new ResizeLayoutX(vgap,hgap));
		resize_comp = -1;
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	public ResizeLayoutX getResizeLayout() { return (ResizeLayoutX)super.getLayout(); }

	public Component add(Component c) {
		if (getLayout() instanceof ResizeLayoutX) {
			super.add(c,ResizeLayoutX.DEFAULT);
		} else super.add(c);
		return c;
	}
	public Component addFixed(Component c) {
		if (getLayout() instanceof ResizeLayoutX) {
			super.add(c,ResizeLayoutX.STATIC);
		} else add(c);
		return c;
	}

	public void mouseClicked(MouseEvent me) { }
	public void mouseEntered(MouseEvent me) { }
	public void mouseExited(MouseEvent me) {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	public void mousePressed(MouseEvent me) { }
	public void mouseReleased(MouseEvent me) { }
	public void mouseMoved(MouseEvent me) {
		// determine if a component of this layout can be resized by checking if
		// the cursor position is at the edge of this component:
		resize_comp = -1;
		int x=me.getX();
		Component comps[] = getComponents();
		for (int i=0; i<comps.length; ++i) {
			Point p=comps[i].getLocation();
			// Hit only inside the hgap strip just left of a component. The first component also
			// matches in the left margin.
			if (p.x-getResizeLayout().getHGap()<=x && x<p.x) {
				resize_comp=i;
				break;
			}
		}

		// set cursor if this component can be resized:
		if (resize_comp>=0) {
			setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		}
	}
	public void mouseDragged(MouseEvent me) {
		Dimension d;
		Point p;
		int offset;
		int x=me.getX();
		if (resize_comp>=0) {
			int gap=getResizeLayout().getHGap();
			// The border may not move to within hgap of the previous component's left edge, so the
			// previous component keeps a positive width.
			if (resize_comp>0) gap+=getComponent(resize_comp-1).getLocation().x;
			if (x<=gap) { return; }

			// change component size...
			Component c=getComponent(resize_comp);
			d=c.getSize(); p=c.getLocation();
			// A positive offset moves the left edge right: the component shrinks and the previous
			// one widens by the same amount. For example, x 100 width 50 dragged to 110 gives x
			// 110 width 40.
			offset=x-p.x;
			int newWidth = d.width-offset;
			int newX = p.x + offset;
			// Drags at or past the right edge are ignored, so the width stays at least 1.
			if (x>=p.x+d.width) { return; }
			c.setBounds(newX, p.y, newWidth, d.height);
			// ..and change size of previous component:
			if (resize_comp>0) {
				c=getComponent(resize_comp-1);
				d=c.getSize(); p=c.getLocation();
				int x2 = p.x;
				int width = d.width+offset;
				c.setBounds(x2,p.y,width,d.height);
			}
			// Bounds are set directly. Invalidating lets the layout run again.
			invalidate(); repaint();
		}
	}
}
