package SwingEx;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionListener;

/**
 * A stand-in for SwingEx.JListEx (the outside "SwingEx" package, which no
 * registry serves), written from its callers in com.kb: a component that
 * holds a JList in a scroll pane and hands the list methods on to it.
 * Mouse listeners are put on the inner list, so double-clicks and
 * locationToIndex(e.getPoint()) work in list coordinates.
 */
public class JListEx extends JComponent
{
	private final JList the_list;

	public JListEx(ListModel model)
	{
		the_list = new JList(model);
		setLayout(new BorderLayout());
		add(new JScrollPane(the_list), BorderLayout.CENTER);
	}

	public JList getJList() { return the_list; }

	public int getSelectedIndex() { return the_list.getSelectedIndex(); }

	public boolean isSelectedIndex(int i) { return the_list.isSelectedIndex(i); }

	public void setSelectedIndices(int[] is) { the_list.setSelectedIndices(is); }

	public void clearSelection() { the_list.clearSelection(); }

	public int locationToIndex(Point p) { return the_list.locationToIndex(p); }

	public void setSelectionMode(int mode) { the_list.setSelectionMode(mode); }

	public void addListSelectionListener(ListSelectionListener l)
	{
		the_list.addListSelectionListener(l);
	}

	/**
	 * listens to the inner list, where the clicks land
	 */
	public synchronized void addMouseListener(MouseListener l)
	{
		the_list.addMouseListener(l);
	}
}
