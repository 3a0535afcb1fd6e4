/*
 * Panel with a row of checkboxes above a scrolling list; each checkbox stands for a named rule,
 * and ticking it narrows the list to items every ticked rule accepts. The name keys both the rule
 * and its checkbox, and FilterListener looks the rule up by the checkbox's action command, which
 * Swing takes from the checkbox text when none is set. The data and active rules live in the
 * TModel behind the list.
 */
package Solrovex.Widget;

import Solrovex.Filtering.FilterRule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings({"unchecked","rawtypes"})
public class SelfFilteringList<T> extends JPanel
{
	private static final long serialVersionUID = 2L;
	
	private JPanel									_bttn_panel = new JPanel();
	private JPanel									_chkbx_panel = new JPanel();
	private JList									_list;
	private JScrollPane								_list_scroll_container;
	
	private FilterListener							_filterListener = new FilterListener();
	private HashMap<String, FilterRule<T>>			_filters = new HashMap<String, FilterRule<T>>();
	private HashMap<String, JCheckBox>				_checkboxes = new HashMap<String, JCheckBox>();
	
	public SelfFilteringList(Collection<T> c)
	{
		// TModel copies the collection, so later changes to c show only after setData.
		_list = new JList(new TModel(c));
		_buildGUI();
	}
	
	public void setData(Collection<T> c)
	{
		((TModel<T>)_list.getModel()).setData(c);
	}
	
	public void addFilter(String name, FilterRule<T> fr)
	{
		// A repeated name replaces the earlier filter, its checkbox and its rule.
		if (_filters.containsKey(name))
		{
			removeFilter(name);
		}
		JCheckBox jcb = new JCheckBox(name);
		jcb.addActionListener(_filterListener);
		_checkboxes.put(name, jcb);
		_filters.put(name, fr);
		// A new checkbox starts unticked, so its rule does not apply until the user ticks it.
		_chkbx_panel.add(jcb);
	}
	
	public void removeFilter(String name)
	{
		JCheckBox jcb = _checkboxes.get(name);
		// The rule is fetched before its name leaves _filters, because the model needs it to stop
		// applying it.
		FilterRule<T> fr = _filters.get(name);
		((TModel<T>)_list.getModel()).removeFilter(fr);
		_filters.remove(name);
		_chkbx_panel.remove(jcb);
	}
	
	public void addSelectionListener(ListSelectionListener ll)
	{
		_list.addListSelectionListener(ll);
	}
	
	private void _buildGUI()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		_bttn_panel.setLayout(new BoxLayout(_bttn_panel, BoxLayout.X_AXIS));
		_chkbx_panel.setLayout(new BoxLayout(_chkbx_panel, BoxLayout.X_AXIS));
		
		_list_scroll_container = new JScrollPane(_list);
		
		add(_bttn_panel);
		add(_chkbx_panel);
		add(_list_scroll_container);
	}
	
	class FilterListener implements ActionListener
	{
		public	void	actionPerformed(ActionEvent ae)
		{
			// A checked box adds the rule, an unchecked one removes it; rules of checked boxes all
			// apply together. The selection is cleared, as its index no longer names the same item.
			_list.clearSelection();
			if (((JCheckBox)ae.getSource()).isSelected())
			{
				((TModel<T>)_list.getModel()).addFilter(_filters.get(ae.getActionCommand()));
			}
			else
			{
				((TModel<T>)_list.getModel()).removeFilter(_filters.get(ae.getActionCommand()));
			}
			_list_scroll_container.repaint();
		}
	}
}
