package com.kb.util.gui;

import SwingEx.JListEx;

import com.kb.util.io.Misc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.ListSelectionModel;

/**
 * the Swing twin of ObjList: a list of objects, each
 * displayed by its toString().
 */
public class JObjList 
	extends JListEx
{
	private final DefaultListModel the_objs;


	public JObjList()
	{
		this(5);
	}



	public JObjList(int rows)
	{
		this(rows, false);
	}



	public JObjList(int rows, boolean multi)
	{
		this(rows, rows, multi);
	}



	public JObjList(int rows, int capacity, boolean multi)
	{
		super(new DefaultListModel());
		the_objs = (DefaultListModel) getJList().getModel();
		the_objs.ensureCapacity(capacity);
		getJList().setVisibleRowCount(rows);
		setMultipleMode(multi);
	} // JObjList(rows, capacity, multi)



	/**
	 * adds the object to the end of the list
	 */
	public synchronized void add(Object o)
	{
		add(o, getItemCount());
	}  // add(Object)



	/**
	 * inserts the object into the list
	 */
	public synchronized void add(Object o, int i)
	{
		the_objs.add(i, o);
	}  // add(Object, int)



	/**
	 * @return the object at index, or null if there is none
	 */
	public Object get(int index)
	{
		if (0 <= index && index < getItemCount())
			return the_objs.get(index);
		return null;
	}  // get(int)



	/**
	 * @return index of the object, or -1 if it isn't in the list
	 */
	public int indexOf(Object obj)
	{
		return the_objs.indexOf(obj);
	}



	public synchronized void delete(int index)
	{
		the_objs.remove(index);
	}



	/**
	 * removes the object from the list, if it exists
	 */
	public synchronized void delete(Object obj)
	{
		the_objs.removeElement(obj);
	}



	public synchronized void replace(Object o, int index)
	{
		the_objs.set(index, o);
	}



	public int getItemCount()
	{
		return the_objs.getSize();
	}



	public boolean isEmpty()
	{
		return the_objs.isEmpty();
	}



	public void clearList()
	{
		the_objs.removeAllElements();
	}



	/**
	 * @return the selected object, null means no selection
	 */
	public Object getSelectedObject()
	{
		return get(getSelectedIndex());
	}



	public Object[] getSelectedObjects()
	{
		int[] iary = getJList().getSelectedIndices();

		Object[] retval = new Object[iary.length];

		for (int i = 0; i < iary.length; i++)
			retval[i] = get(iary[i]);

		return retval;
	} // getSelectedObjects()



	public void setMultipleMode(boolean multi)
	{
		if (multi)
			setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		else
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}



	/**
	 * selects index, keeping the other selections
	 */
	public void addSelection(int index)
	{
		getJList().addSelectionInterval(index, index);
	}



	public void deselect(int index)
	{
		getJList().removeSelectionInterval(index, index);
	}



	/**
	 * enumerates the objects contained within this list.
	 */
	public Enumeration elements()
	{
		return the_objs.elements();
	}



	/**
	 * prompts the user for the file to print the displayed
	 * strings to.
	 */
	public void printDisp()
	{
		File file = Misc.selectFile(true, "");
		if (file == null)
			return;

		PrintWriter writer = null;
		try
		{
			writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			for (int i = 0; i < getItemCount(); i++)
				writer.println(get(i));
			writer.flush();
		}
		catch(IOException exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			Misc.close(writer);
		}
	}  // printDisp()

} // class JObjList
