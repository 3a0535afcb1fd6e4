package Solrovex.Filtering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Manage a list that show a subset of a bigger list, were filter rule define the subset 
 */
public class FilteredList<T> extends FilterEngine<T>
{
	/**
	 * Every item ever added, whatever the rules; _filtered_data is rebuilt from it by refilter.
	 */
	private List<T> _full_data = new ArrayList<T>();
	private List<T> _filtered_data = new ArrayList<T>();
	
	public FilteredList()
	{
		super();
	}
	
	public FilteredList(Collection<T> c)
	{
		_full_data.addAll(c);
		// Each mutation refilters at once, so getData, size and getElementAt always reflect the
		// current rules.
		refilter();
	}
	
	public void add(T item)
	{
		_full_data.add(item);
		refilter();
	}
	
	public void addAll(Collection<T> collection)
	{
		_full_data.addAll(collection);
		refilter();
	}
	
	public void remove(T item)
	{
		// Removes only the first equal element.
		_full_data.remove(item);
		refilter();
	}
	
	public void clear()
	{
		_full_data.clear();
		refilter();
	}

	@Override
	public void addRule(FilterRule<T> rule)
	{
		super.addRule(rule);
		refilter();
	}
	
	@Override
	public void removeRule(FilterRule<T> rule)
	{
		super.removeRule(rule);
		refilter();
	}
	
	public Collection<T> getData()
	{
		// Read-only view of the current filtered list; refilter refills the same list, so an old
		// view follows later changes.
		return Collections.unmodifiableList(_filtered_data);
	}
	
	public int size()
	{
		return _filtered_data.size();
	}
	
	public T getElementAt(int i)
	{
		return _filtered_data.get(i);
	}
	
	public void refilter()
	{
		_filtered_data.clear();
		_filtered_data.addAll(filter(_full_data));
	}
}
