/*
 * ListModel over its own copy of the data, showing only items that pass every rule in its
 * FilterEngine. Each change to the data or the rules rebuilds the filtered list and sends every
 * listener one contents-changed event spanning the new list.
 */
package Solrovex.Widget;

import Solrovex.Filtering.FilterEngine;
import Solrovex.Filtering.FilterRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

@SuppressWarnings("rawtypes")
class TModel<T> implements ListModel
{
	private List<ListDataListener>	_listeners = new ArrayList<ListDataListener>();
	private List<T>					_data;
	private List<T>					_filtered_data;
	private FilterEngine<T>			_fe = new FilterEngine<T>();
	
	TModel(Collection<T> c)
	{	
		_data = new ArrayList<T>(c);
		// Starts equal to the data, which matches an engine that holds no rules yet.
		_filtered_data = new ArrayList<T>(c);
		_fireContentsChange();
	}
	
	public	int		getSize()
	{
		return _filtered_data.size();
	}
	
	public	Object	getElementAt(int i)
	{
		return _filtered_data.get(i);
	}
	
	public	void	addListDataListener(ListDataListener ll)
	{
		_listeners.add(ll);		
	}
	
	public	void	removeListDataListener(ListDataListener ll)
	{
		_listeners.remove(ll);
	}
	
	public void addFilter(FilterRule<T> fr)
	{
		_fe.addRule(fr);
		_refilter();
		_fireContentsChange();
	}
	
	public void removeFilter(FilterRule<T> fr)
	{
		if (_fe.hasRule(fr))
		{
			_fe.removeRule(fr);
		}
		_refilter();
		_fireContentsChange();
	}
	
	public void setData(Collection<T> c)
	{
		_data = new ArrayList<T>(c);
		_refilter();
		_fireContentsChange();
	}
	
	private void _refilter()
	{
		_filtered_data = _fe.filter(_data);
	}
	
	private void _fireContentsChange()
	{
		// Five items give the range 0 to 4; an empty list gives 0 to -1.
		ListDataEvent lde = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, _filtered_data.size() - 1);
		for (ListDataListener ll : _listeners)
		{
			ll.contentsChanged(lde);
		}
	}
}
