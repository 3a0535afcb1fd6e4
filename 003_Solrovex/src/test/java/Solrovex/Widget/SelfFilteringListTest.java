/*
 * Checks a list widget that adds one check box per named filter and shows only the items passing
 * every checked filter. The helpers reach inside by child index: child 1 is the check box panel
 * and child 2 a scroll pane around the JList. A change in the widget's child order would break
 * them.
 */
package Solrovex.Widget;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

class SelfFilteringListTest
{
	private final SelfFilteringList<String> sfl =
			new SelfFilteringList<String>(Arrays.asList("apple", "fig", "banana", "kiwi"));

	private JPanel checkboxes()
	{
		return (JPanel)sfl.getComponent(1);
	}

	private JList<?> list()
	{
		return (JList<?>)((JScrollPane)sfl.getComponent(2)).getViewport().getView();
	}

	private String items()
	{
		ListModel<?> m = list().getModel();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m.getSize(); i++)
		{
			sb.append(m.getElementAt(i)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	void checkedFilterNarrowsTheList()
	{
		sfl.addFilter("short", s -> s.length() <= 4);
		sfl.addFilter("no a", s -> s.indexOf('a') < 0);
		JCheckBox shortBox = (JCheckBox)checkboxes().getComponent(0);
		JCheckBox noABox = (JCheckBox)checkboxes().getComponent(1);
		// A one-element array lets the anonymous listener store a value the test can read.
		int[] lastIndex1 = {0};
		list().getModel().addListDataListener(new javax.swing.event.ListDataListener()
		{
			public void intervalAdded(javax.swing.event.ListDataEvent e) {}
			public void intervalRemoved(javax.swing.event.ListDataEvent e) {}
			public void contentsChanged(javax.swing.event.ListDataEvent e) { lastIndex1[0] = e.getIndex1(); }
		});

		// doClick(0) clicks at once with no press delay.
		shortBox.doClick(0);
		assertEquals("fig kiwi", items());
		// After filtering down to two items, the change event's index1 must be 1.
		assertEquals(1, lastIndex1[0], "the event names the last index, not one past it");
		// Both fig and kiwi lack an 'a', so adding that filter changes nothing, and removing the
		// length filter while "no a" stays checked still leaves fig and kiwi.
		noABox.doClick(0);
		assertEquals("fig kiwi", items());
		shortBox.doClick(0);
		assertEquals("fig kiwi", items());
		noABox.doClick(0);
		assertEquals("apple fig banana kiwi", items());
	}

	@Test
	void filteringClearsTheSelection()
	{
		sfl.addFilter("short", s -> s.length() <= 4);
		// Index 3 is kiwi, which survives the filter, yet the selection must still be cleared.
		list().setSelectedIndex(3);
		((JCheckBox)checkboxes().getComponent(0)).doClick(0);
		assertEquals(-1, list().getSelectedIndex());
		assertNull(list().getSelectedValue());
	}

	@Test
	void repeatedNameReplacesTheFilter()
	{
		sfl.addFilter("f", s -> s.length() <= 4);
		((JCheckBox)checkboxes().getComponent(0)).doClick(0);
		assertEquals("fig kiwi", items());

		// Reusing the name replaces both the filter and its box; the new box starts unchecked, so
		// all four items come back until it is clicked.
		sfl.addFilter("f", s -> s.startsWith("b"));
		assertEquals(1, checkboxes().getComponentCount());
		assertEquals("apple fig banana kiwi", items());
		((JCheckBox)checkboxes().getComponent(0)).doClick(0);
		assertEquals("banana", items());
	}
}
