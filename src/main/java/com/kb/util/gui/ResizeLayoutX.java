package com.kb.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Hashtable;

/**
 * X layout manager that resizes children objects to fill
 * entire container if possible.  Does not resize children
 * that are added with a STATIC constraint.
 *
 * Supports dynamically setting constraints.
 *
 */
public class ResizeLayoutX
	implements LayoutManager
{
	/**
	 * child object "constraints" to the layout manager.
	 * By adding a child with a STATIC constraint the
	 * child will not be resized at all.
	 * By adding a child with a DYNAMIC constraint (or no
	 * constraint) the child will be resized, if possible.
	 */
	public static final Object STATIC = "static";
	/**
	 * dynamicResize compares by identity. Any non-null constraint other than DYNAMIC itself makes
	 * a child static.
	 */
	public static final Object DYNAMIC = "dynamic";
	public static final Object DEFAULT = DYNAMIC;
	
	protected int vgap;
	
	protected int hgap;
	
	/**
	 * Maps each component to its constraint. Entries are dropped in removeLayoutComponent.
	 */
	protected Hashtable constraints;
	
	public ResizeLayoutX()
	{
		this(5, 5);
	}
	
	
	/**
	 * The single argument is hgap, but the two-argument form takes vgap first.
	 */
	public ResizeLayoutX(int hgap)
	{
		this(5, hgap);
	}
	
	
	public ResizeLayoutX(int vgap, int hgap)
	{
		this.vgap = vgap;
		this.hgap = hgap;
		this.constraints = new Hashtable(10);
	}



	/**
	 * Minimum, preferred and maximum sizes are all this value. For example, with both gaps 5,
	 * children 40x20 and 60x30 give 5 + 45 + 65 + 5 = 120 wide and 30 + 10 = 40 high.
	 */
	public Dimension minimumLayoutSize(Container target)
	{
			// we assess our size strictly from the pref size
			// of our children
						
			// accumulate children sizes
			int w = 0 + hgap;
			int h = 0;

			// holds a reference to the child
			Component comp;
			
			// get the number of components of our target (container)
			int tn = target.getComponentCount();

			// whether or not the target is visible
            boolean ancestor_showing = target.isVisible();

			for (int i = 0; i < tn; i++) {
				
				// grab a copy of the child
				comp = target.getComponent(i);
				
                   // accumulate this component's width and height
                   Dimension cpd = comp.getPreferredSize();

                   // accumulate
                   w += cpd.width + this.hgap;

                   if (cpd.height > h)
                      h = cpd.height;
			}
 		
 			
 			// add out gaps
			w += hgap;

			h += vgap * 2;

			return new Dimension(w, h);
			
			
	}  // minimumLayoutSize
	
	
	public Dimension maximumLayoutSize(Container target)
	{
		return minimumLayoutSize(target);
	}	
	
	
	public Dimension preferredLayoutSize(Container target)
	{
		return minimumLayoutSize(target);
	}
	
	
	public int getHGap()
	{
		return hgap;
	}
	
	
	public int getVGap()
	{
		return vgap;
	}
	
	
	/**
	 * lays out the container according to our rules which
	 * are:
	 * 		1.  children are resized to fill width if at
	 * 			all possible
	 * 		2.  children are placed side by side
	 * 		in the order they were added
	 * 		3.  all children are given the container height
	 * 		less the vertical gaps
	 */
	public void layoutContainer(Container target)
	{
			// get container dimensions
			int tn = target.getComponentCount();
			
			// a cache of the current children sizes
			int[] cw = new int[tn];
			// the components
			Component[] comps = new Component[tn];
			
			// holds specific component properties
			int cwidth;
			
			// accumulate the component sizes
			// and the number of components not marked
			// as being of static width, as well as
			// the greatest height
			int dtlen = 0;
			int stlen = 0;
			int dcnt = 0;
			int maxh = 0;
			
			boolean show = target.isShowing();
			
			for (int i = 0; i < tn; i++) {
				
			   // grab the component from the container
			   comps[i] = target.getComponent(i);
			   
			   // set the default sizes of the component to
			   // the current size if the container is currently
			   // showing, otherwise use the preferred size
			   cw[i] = show ? comps[i].getSize().width
							  : comps[i].getPreferredSize().width;			   
			   
			   // tests the constraint for resizing existence.
			   if (dynamicResize(comps[i])) {
			      dtlen += cw[i];
			      dcnt++;
			   } else {
			      stlen += cw[i];
			   }
			   
			   // only checks the preferred size
			   if ((cwidth = comps[i].getPreferredSize().height) > maxh)
					maxh = cwidth;
			}  // for each component
					
					
            Dimension ahd = target.getSize();
   		
   			// use the container height less the gaps, if possible
   			int ch = ahd.height - 2 * vgap;
   			// If the container is shorter than both vertical gaps, the tallest preferred height is
   			// used instead.
   			if (ch < 0)
   				ch = maxh;
			
			// get the number of pixels left over if all the widths
			// and gaps between components were subracted from the 
			// container width.  If this amount is negative then
			// redistributing the place will not be easy.
			int leftover = ahd.width - dtlen - stlen - (hgap * (1 + tn));
			
			// each dynamic component gets a share of the leftover
			// space in proportion to its share of the dynamic width
			for (int i = 0; i < tn; i++) {
				if (dynamicResize(comps[i])) {
					// The shares in the example are 40 + 74 = 114 and 60 + 111 = 171. A negative
					// leftover shrinks the dynamic children the same way. If all dynamic widths
					// are 0, the division gives NaN and the cast yields width 0.
					cw[i] = (int) (cw[i] + leftover * (cw[i] / (float) dtlen));
				} 
			} 			
			
			// running x and y positions
			int cx = hgap;
			int cy = vgap;
							
			// layout each component at cx, cy
			for (int i = 0; i < tn; i++) {
				// Every child gets the same height and top gap, and x advances by width plus hgap.
				comps[i].setBounds(cx, cy, cw[i], ch);
								
				// update cx
				cx += cw[i] + hgap;
				
			} // for each component	    
		
	}  // layoutContainer(target)
	
	
	/**
	 * use the ResizeLayoutX constant STATIC in order
	 * to NOT resize the component, otherwise the 
	 * component will be resized to fill as much of
	 * the container as possible.
	 */
	protected boolean dynamicResize(Component comp)
	{
		Object constraint = this.constraints.get(comp);
		return (constraint == DYNAMIC) 
                 || (constraint == null);
	}
		
	
	public void addLayoutComponent(String name, Component comp)
	{
		// Only a name equal to STATIC fixes the width; any other name, including null, is dynamic.
		addLayoutComponent(comp, STATIC.equals(name) ? STATIC : DEFAULT);
	}
	
	
	public void addLayoutComponent(Component comp, Object constraint)
	{
		if (constraint == null)
			constraint = DEFAULT;
			
		this.constraints.put(comp, constraint);
	}
	
	
	public void removeLayoutComponent(Component comp)
	{
		this.constraints.remove(comp);		
	}
	
    
    /**
     * don't need to do anything
     * @param target
     */
    public void invalidateLayout(Container target)
	{
	} 
	

	public float getLayoutAlignmentX(Container target)
	{
		return 0.5f;
	}
	
	
	public float getLayoutAlignmentY(Container target)
	{
		return 0.5f;
	}
	
	
}  // ResizeLayoutX
