package com.kb.util.gui;

import com.kb.util.ArrayUtils;
import com.kb.util.io.Misc;

import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * AWT List backed by a parallel object list. Display row i always shows the_objs element i, cut to
 * TRUNC_LEN characters.
 */
public class ObjList 
	extends List
	implements ItemListener, MouseListener
{
	/**
	 * Longer display strings are cut to this many characters. printDisp rebuilds any row of
	 * exactly this length from its object.
	 */
	private static final int TRUNC_LEN = 120;
	protected int last_sel_index = -1;
	protected int prev_sel_index = -1;
	
	/**
	 * Must stay index-aligned with the List items, so every add and remove updates both.
	 */
	private final ArrayList the_objs;


	/**
	 * needed to do naughty coordination between item
	 * and mouse listeners
	 */
	private boolean item_ready = false;
	private boolean mouse_ready = false;
	private boolean shift_down = false;


	public ObjList()
	{
		this(5);
	}



	public ObjList(int rows)
	{
		this(rows, false);
	}



	public ObjList(int rows, boolean multi)
	{
		this(rows, rows, multi);
	}



	public ObjList(int rows, int capacity, boolean multi)
	{
		super(rows, multi);
		the_objs = new ArrayList(capacity);
		this.addItemListener(this);
		this.addMouseListener(this);
	} // ObjList(rows)



	/**
	 * utility method for updating last_sel_index
	 */
	public void select(int sel_index)
	{
		// Records prev and last indexes so that programmatic selection also feeds the shift-range
		// logic.
		super.select(sel_index);
		maintain_sel_index(sel_index);
	} // select()



	protected String buildDispString(int index)
	{
				
		return the_objs.get(index).toString();
			
	}  // buildDispString(int)
	



	/** 
	 * recreates the visual string and sets it into the
	 * display
	 */
	public void updateDispString(int index)
	{
		if (isValid(index))
		{
			this.replaceItem(buildDispString(index), index);
		}
		
	}  // updateDispString(int)
	



	/**
	 * adds the object to the end of the list and its
	 * displayed string
	 */
	public synchronized void addObj(Object o)
	{
		// Appends at the display count, which equals the_objs size while the two stay aligned.
		addObj(o, getItemCount());
	}  // addObj(Object)
		


	/**
	 * inserts the object into the list and its
	 * displayed string
	 */
	public synchronized void addObj(Object o, int i)
	{
		// add the object to the list
		the_objs.add(i, o);

		// add the entry to the display. No need
		// to truncate since we already do it in the add(String, int)
		// method
		add(buildDispString(i), i);

		// An insert at or before the last selected row shifts it. The value is resynced from
		// getSelectedIndex, which is -1 when no row or several rows are selected.
		if (last_sel_index >= i)
			last_sel_index = getSelectedIndex();
	}  // addObj(Object, int)
	



	/**
	 * An out-of-range index, including -1, gives null. So getSelectedObj returns null when zero
	 * rows or more than one row is selected.
	 */
	public Object getObj(int index)
	{
		
		Object retval = null;

		if (isValid(index))
			retval = the_objs.get(index);
	
		return retval;
	
	}  // getObj(int)
	



	public Object getObj(Object obj)
	{
		Object retval = null;

		// Matching uses equals, so this returns the first stored element equal to obj rather than
		// obj itself.
		int index = indexOf(obj);

		if (index >= 0)
			retval = getObj(index);

		return retval;
	
	}  // getObj(Object)
	



	public Object getSelectedObj()
	{
		return getObj(getSelectedIndex());
	} // getSelectedObj()
	



	public Object[] getSelectedObjects()
	{
		int[] iary = this.getSelectedIndexes();

		Object[] retval = new Object[iary.length];

		for (int i = 0; i < iary.length; i++)
			retval[i] = getObj(iary[i]);

		return retval;
	} // getSelectedObjects()
	



	/**
	 * returns a ListIterator for iterating over 
	 * the objects contained within this list.
	 */
	public ListIterator elements()
	{
		// Adding or removing through this iterator changes the objects without changing the
		// display rows.
		return the_objs.listIterator();
	}
	



	/**
	 * returns the index of the passed in object
	 *
	 * @return int indicating index of object, or
	 * -1 if it doesn't exist in the list
	 */
	public int indexOf(Object obj)
	{
		return the_objs.indexOf(obj);
	}


	/**
	 * returns the next index of the passed in object
	 * starting at the desired index.
	 *
	 * @return int indicating index of object, or
	 * -1 if it doesn't exist in the list
	 */
	public int indexOf(Object obj, int start)
	{
		return ArrayUtils.indexOf(the_objs, obj, start);
	}



	public boolean containsObj(Object obj)
	{
		return the_objs.contains(obj);
	}



	/**
	 * convenience function calls remove_rows(int, int)
	 */
	public synchronized void removeObj(int row)
	{
		remove_rows(row, row);
	}



	/**
	 * removes the rows from disp and list.
	 */
	protected synchronized void remove_rows(int from, int to)
	{
		// Walks from to down to from, both inclusive, so each removal leaves the indexes still to
		// be removed unshifted.
		for (int i = to; i >= from; i --)
		{
			the_objs.remove(i);
			super.remove(i);
		}

		// Same resync rule as in addObj.
		if (from <= last_sel_index)
			last_sel_index = getSelectedIndex();

	} // remove_rows(int, int)




	/**
	 * removes the object from the list, if it exists
	 */
	public synchronized void removeObj(Object toRemove)
	{
		int targ_index = indexOf(toRemove);

		if (targ_index >= 0)
			removeObj(targ_index);

	}  // removeObj(Object)
	


	public void removeAll()
	{
		clearList();
	}  // removeAll()
	



	/**
	 * finds oldObj and replaces it with newObj if oldObj
	 * exists.
	 */
	public synchronized void replaceObj(Object oldObj, Object newObj)
	{
		int index = indexOf(oldObj);
		if (index >= 0)
			replaceObj(newObj, index);
	}  // replaceObj(Object, Object)
	



	/**
	 * Remove then insert at the same index. The row's selection is not carried over.
	 */
	public synchronized void replaceObj(Object newObj, int index)
	{
		removeObj(index);
		addObj(newObj, index);
	}  // replaceObj(Object, int)


	
	public boolean isValid(int index)
	{
		// Bounds are checked against the_objs, not the display.
		return 0 <= index && index < the_objs.size();
	}



	public boolean isValid(int[] ix_ary)
	{

		for (int i = 0; i < ix_ary.length; i ++)
			if (!isValid(ix_ary[i]))
				return false;

		return true;
	} // isValid(int[] ix_ary)



	/**
	 * gets the string that's on the display
	 */
	public String getDispString(int index)
	{
		return super.getItem(index);
	}



	/**
	 * clears the list
	 */
	public void clearList()
	{
		super.removeAll();
		the_objs.clear();
		last_sel_index = -1;

	}  // clearList()
	



	public void printDisp(PrintWriter writer)
	{	
		int i = 0;
		String print_str = null;
		int item_count = getItemCount();

		for (i = 0; i < item_count; i++)
		{
			print_str = super.getItem(i);

			// A row exactly TRUNC_LEN long may have been cut, so the full string is rebuilt from
			// its object.
			if (print_str.length() == TRUNC_LEN)
				print_str = buildDispString(i);

			writer.println(print_str);
		}

		writer.flush();
	}




	public void printDisp(File file)
	{
		PrintWriter writer = null;

		try
		{
			// Overwrites the file. On failure the stack trace is printed and a message dialog
			// shown, and finally still closes the writer after the return.
			writer = new PrintWriter(
							new BufferedWriter(
									new FileWriter(file)
							)
				);
			printDisp(writer);
			writer.flush();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();

			OKDialog dlg = new OKDialog("Print failed:\n" + exc);
			dlg.pack();
			dlg.setVisible(true);

			return;

		}
		finally
		{
			Misc.close(writer);
		}
	}




	/**
	 * prompts the user for the filename to print to.
	 */
	public void printDisp(String title)
	{
		File file = Misc.selectFile(true, title);
		if (file != null)
			printDisp(file);
	}
		



	/**
	 * prompts the user for the filename to print to.
	 */
	public void printDisp()
	{
		printDisp("");

	}  // printDisp()
	



	/**
	 * rebuilds every displayed string
	 */
	public synchronized void updateDisplay()
	{
		int i = 0;

		// Each call returns i + 1 while i is valid, so the loop stops at the_objs size.
		while (isValid(i))
			i = updateDisplay(i);
		
	}  // updateDisplay()
		



	public synchronized int updateDisplay(int index)
	{
		if (!isValid(index))
			return index;
		
		updateDispString(index);
		return index + 1;

	}  // updateDisplay(index)
	



	public int updateDisplay(Object o)
	{
		// An unknown object gives -1, which is returned unchanged.
		return updateDisplay(indexOf(o));
	}  // updateDisplay(Object)
	



	/** 
	 * returns the last selected index, which the superclass
	 * does not.
	 */
	public int getLastSelectedIndex()
	{
		return last_sel_index;
	}



	/**
	 * coordinates itemStateChanged() and mousePressed()
	 * events to determine if shift is pressed.
	 */
	protected synchronized void handle_range_coord(boolean from_item, boolean shift_down)
	{
		// Range selection applies only in multiple mode. In single mode the flags stay untouched.
		if (!isMultipleMode())
			return;
		
		// set the flags
		if (from_item)
			item_ready = true;
		else
		{
			mouse_ready = true;
			this.shift_down = shift_down;
		}
			
		// A shift range needs both the mouse press (the shift state) and the item event (the new
		// index). Whichever arrives second runs the range, then both flags reset.
		if (mouse_ready && item_ready)
		{
			// if shift, do selection loop
			if (this.shift_down && prev_sel_index >= 0 && last_sel_index >= 0)
			{
				int low = prev_sel_index;
				int high = last_sel_index;

				if (low > high)
				{
					low = last_sel_index;
					high = prev_sel_index;
				}

				// Each select shifts prev and last. For example, with prev 7 and last 3 this
				// selects 3..7 and leaves prev 6 and last 7.
				for (int i = low; i <= high; i++)
					select(i);

			}  // if shift was down

			// reset flags
			item_ready = false;
			mouse_ready = false;

		}  // if both coordinating events are ready

	}  // handle_range_coord()



	protected synchronized void maintain_sel_index(int cur_sel_index)
	{
		prev_sel_index = last_sel_index;
		last_sel_index = cur_sel_index;
	}
	
	/**
	 * catch and maintain last_sel_index
	 */
	public void itemStateChanged(ItemEvent evt)
	{
		Object sel_item = evt.getItem();
		int sc = evt.getStateChange();

		// needs to be first to ensure last_sel_index appropriately.
		if (sel_item instanceof Integer)
		{
			int sel_ix = ((Integer) sel_item).intValue();

			// Deselecting the last selected row clears last_sel_index to -1 but keeps
			// prev_sel_index.
			if (sc == ItemEvent.DESELECTED && sel_ix == last_sel_index)
				last_sel_index = -1;
			else if (sc == ItemEvent.SELECTED)
			{
				maintain_sel_index(sel_ix);
				handle_range_coord(true, false);
			}

		}
		else
			return;

	}  // itemStateChanged(ItemEvent)
	


	public void mouseClicked(MouseEvent evt)
	{
	}  // mouseClicked(MouseEvent)
	


	/**
	 * maintains shift key state
	 */
	public void mousePressed(MouseEvent evt)
	{
		// Only the shift state comes from the mouse; the index comes from itemStateChanged.
		handle_range_coord(false, evt.isShiftDown());
	}  // mousePressed(MouseEvent)
	


	public void mouseReleased(MouseEvent evt)
	{
	}  // mouseReleased(MouseEvent)
	

	public void mouseEntered(MouseEvent evt)
	{
	}  // mouseEntered(MouseEvent)
	

	public void mouseExited(MouseEvent evt)
	{
	}  // mouseExited(MouseEvent)
	
	/**
	 * Truncates the strings being added so they don't exceed
	 * the colmn limit.  Called internally by the addObj method
	 */
	public void add(String str)
	{
		// Both add forms cut to TRUNC_LEN characters, and addObj relies on this.
		if (str.length() > TRUNC_LEN)
			super.add(str.substring(0, TRUNC_LEN));
		else
			super.add(str);
	}
	public void add(String str, int idx)
	{
		if (str.length() > TRUNC_LEN)
			super.add(str.substring(0, TRUNC_LEN), idx);
		else
			super.add(str, idx);
	}
} // class ObjList
