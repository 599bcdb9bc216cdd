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
 * Panel that uses ResizeLayoutY by default. Components contained in this panel
 * can be resized dynamically/vertically using mouse drags. A cursor/icon will appear when
 * a component can be resized.
 * */
public class ResizePanelY extends Panel implements MouseListener, MouseMotionListener {
	/**
	 * Index of the component whose top gap the cursor is over, or -1 when none is.
	 */
	protected int resize_comp;

	public ResizePanelY() {
		this(3,3);
	}

	public ResizePanelY(int vgap, int hgap) {
		super();
		setLayout(new ResizeLayoutY(vgap,hgap));
		resize_comp = -1;
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	public ResizeLayoutY getResizeLayout() { return (ResizeLayoutY)super.getLayout(); }

	public Component add(Component c) {
		if (getLayout() instanceof ResizeLayoutY) {
			// ResizeLayoutY is not a LayoutManager2, so AWT hands a String constraint to
			// addLayoutComponent(String, Component). STATIC and DYNAMIC are strings for this
			// reason.
			super.add(c,ResizeLayoutY.DEFAULT);
		} else super.add(c);
		return c;
	}
	public Component addFixed(Component c) {
		if (getLayout() instanceof ResizeLayoutY) {
			super.add(c,ResizeLayoutY.STATIC);
		} else add(c);
		return c;
	}

	@Override
	public void mouseClicked(MouseEvent me) { }
	@Override
	public void mouseEntered(MouseEvent me) { }
	@Override
	public void mouseExited(MouseEvent me) {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	@Override
	public void mousePressed(MouseEvent me) { }
	@Override
	public void mouseReleased(MouseEvent me) { }
	@Override
	public void mouseMoved(MouseEvent me) {
		// determine if a component of this layout can be resized by checking if
		// the cursor position is at the edge of this component:
		resize_comp = -1;
		int y=me.getY();
		Component comps[] = getComponents();
		for (int i=0; i<comps.length; ++i) {
			Point p=comps[i].getLocation();
			// Hit only inside the vgap strip just above a component. The first component also
			// matches in the top margin.
			if (p.y-getResizeLayout().getVGap()<=y && y<p.y) {
				resize_comp=i;
				break;
			}
		}

		// set cursor if this component can be resized:
		if (resize_comp>=0) {
			setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
		}
	}
	@Override
	public void mouseDragged(MouseEvent me) {
		Dimension d;
		Point p;
		int offset;
		int y=me.getY();
		if (resize_comp>=0) {
			int gap=getResizeLayout().getVGap();
			// The border may not move to within vgap of the previous component's top edge.
			if (resize_comp>0) gap+=getComponent(resize_comp-1).getLocation().y;
			if (y<=gap) { return; }

			// change component size...
			Component c=getComponent(resize_comp);
			d=c.getSize(); p=c.getLocation();
			// A positive offset moves the top edge down: this component shrinks and the one above
			// grows equally. For example, y 100 height 50 dragged to 110 gives y 110 height 40.
			offset=y-p.y;
			int newHeight = d.height-offset;
			int newY = p.y + offset;
			// Drags at or below the bottom edge are ignored, so the height stays at least 1.
			if (y>=p.y+d.height) { return; }
			c.setBounds(p.x,newY,d.width,newHeight);
			// ..and change size of previous component:
			if (resize_comp>0) {
				c=getComponent(resize_comp-1);
				d=c.getSize(); p=c.getLocation();
				int y2 = p.y;
				int height = d.height+offset;
				c.setBounds(p.x,y2,d.width,height);
			}
			// The layout keeps these dragged heights while the panel is showing, because it reads
			// current sizes.
			invalidate(); repaint();
		}
	}
}
