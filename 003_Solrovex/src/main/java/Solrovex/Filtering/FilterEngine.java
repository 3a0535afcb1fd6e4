/*
 * Keeps an ordered list of rules; filter returns a new list holding, in input order, only the
 * items every rule accepts.
 */
package Solrovex.Filtering;

import java.util.ArrayList;
import java.util.List;

public class FilterEngine<T>
{
	private List<FilterRule<T>>	_filters = new ArrayList<FilterRule<T>>();
	
	public void addRule(FilterRule<T> rule)
	{
		_filters.add(rule);
	}
	
	public void removeRule(FilterRule<T> rule)
	{
		_filters.remove(rule);
	}
	
	public boolean hasRule(FilterRule<T> rule)
	{
		return _filters.contains(rule);
	}
	
	public List<T> filter(List<T> items)
	{
		// Removing from a copy while looping over the input leaves the caller's list untouched.
		List<T> filtered_list = new ArrayList<T>(items);
		for (FilterRule<T> filter_rule : _filters)
		{
			for (T item : items)
			{
				if (filter_rule.isFilterApply(item) == false)
				{
					filtered_list.remove(item);
				}
			}
		}
		return filtered_list;
	}
}
