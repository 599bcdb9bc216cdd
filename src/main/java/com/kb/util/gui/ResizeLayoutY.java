package com.kb.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Hashtable;

/**
 * Layout Manager that displays components in a single column layout.
 *
 * The height of the component can be fixed or dynamic. Internally a Hashtable keeps track of this.
 * If a component was added without a constraint it will be given the default constraint, which is
 * currently 'dynamic'.
 * */
public class ResizeLayoutY implements LayoutManager {
	/**
	 * Constraints are compared by identity in dynamicResize, so only these constant objects select
	 * a mode. An equal string passed as an Object constraint counts as dynamic.
	 */
	public static final Object STATIC  = "static";
	public static final Object DYNAMIC = "dynamic";
	public static final Object DEFAULT = DYNAMIC;

	protected int vgap;
	protected int hgap;
	protected Hashtable constraints;

	public ResizeLayoutY() {
		this(5,5);
	}

	public ResizeLayoutY(int vgap) {
		this(vgap,5);
	}

	public ResizeLayoutY(int vgap, int hgap) {
		this.vgap = vgap;
		this.hgap = hgap;
		constraints = new Hashtable(10);
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		// The height is one vgap above each component plus one extra vgap at the bottom. For
		// example, heights 20 and 30 with vgap 5 give 5+25+35+5 = 70. The width adds hgap on both
		// sides.
		int h=vgap;
		int w=0;
		Dimension d=null;

		boolean ignore=target.isVisible();
		Component comps[] = target.getComponents();
		for (int i=0; i < comps.length; i++){
			d = comps[i].getPreferredSize();
			h += d.height+vgap;
			if (d.width>w) w=d.width;
		}
		return new Dimension(w+2*hgap,h+vgap);
	}

	public Dimension maximumLayoutSize(Container target) {
		return minimumLayoutSize(target);
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		return minimumLayoutSize(target);
	}

	public int getHGap() { return hgap; }
	public int getVGap() { return vgap; }

	@Override
	public void layoutContainer(Container target) {
		int ncomponents = target.getComponentCount();
		int[] heights = new int[ncomponents];
		int maxw=0;
		Component[] comps = new Component[ncomponents];

		int one_h = 0;
		int num_dynamic = 0;
		int static_h = 0;

		final boolean showing = target.isShowing();

		// collect the current heights and the widest preferred width
		for (int i=0; i<ncomponents; i++) {
			comps[i] = target.getComponent(i);
			// While the container is showing, current heights are used, so sizes set by dragging
			// in ResizePanelY survive a relayout. Before it is shown, preferred heights are used.
			heights[i] = showing ? comps[i].getSize().height : comps[i].getPreferredSize().height;
			if (dynamicResize(comps[i])) {
				one_h += heights[i];
				num_dynamic++;
			} else {
				static_h += heights[i];
			}
			int w = comps[i].getPreferredSize().width;
			if (w>maxw) maxw=w;
		}

		Dimension dim = target.getSize();
		int w = dim.width - 2*hgap;
		// If the container is narrower than the two side gaps, the widest preferred width is used
		// instead.
		if (w < 0) w = maxw;

		// calculate the additional height the dynamic components get:
		int h = dim.height;
		int realH = h - one_h - static_h;
		// Free space is what is left after all heights and n+1 gaps. It is negative when the
		// container is too small, and then dynamic components shrink.
		int remaining_h = realH - vgap*(1+ncomponents);

		// add extra height to dynamic components:
		for (int i=0; i<ncomponents; i++) {
			if (dynamicResize(comps[i])) {
				// Extra space is shared in proportion to current height. For example, with
				// container height 200, dynamic heights 50 and 30, static 20, vgap 5: remaining is
				// 80, so 50 becomes 100 and 30 becomes 60. The int cast drops fractions.
				heights[i] = (int) (heights[i] + remaining_h*((float)heights[i]/(float)one_h));
			}
		}

		// layout the components
		int x = hgap;
		int y = vgap;
		for (int i=0; i<ncomponents; i++) {
			comps[i].setBounds(x,y,w,heights[i]);
			y += heights[i] + vgap;
		}
	}

	protected boolean dynamicResize(Component c) {
		Object constraint = constraints.get(c);
		// A component with no recorded constraint counts as dynamic.
		return constraint == DYNAMIC || constraint == null;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
		// Only the name "static" gives a fixed height. Any other name, including null, gives the
		// default.
		addLayoutComponent(comp,ResizeLayoutY.STATIC.equals(name) ? ResizeLayoutY.STATIC : ResizeLayoutY.DEFAULT);
	}

	public void addLayoutComponent(Component comp, Object constraint) {
		if (constraint == null) { constraint = ResizeLayoutY.DEFAULT; }
		constraints.put(comp,constraint);
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5F;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5F;
	}

	public void invalidateLayout(Container target) {
		//no op
	}
}
