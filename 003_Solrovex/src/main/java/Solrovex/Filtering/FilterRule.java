/*
 * Test for one object; FilterEngine drops each object for which isFilterApply returns false.
 */
package Solrovex.Filtering;

public interface FilterRule<T>
{
	public boolean	isFilterApply(T object);
}
