/*
 * Checks that a filtered list shows only elements passing every rule, and that it keeps following
 * adds, removes and rule removals. Views it handed out earlier stay read-only and track later
 * rules. The filter engine must return a new list and leave its input unchanged.
 */
package Solrovex.Filtering;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

class FilteredListTest
{
	@Test
	void rulesCombineAndFollowChanges()
	{
		FilteredList<Integer> fl = new FilteredList<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6));
		FilterRule<Integer> even = i -> i % 2 == 0;
		FilterRule<Integer> big = i -> i > 2;
		fl.addRule(even);
		fl.addRule(big);
		// Both rules apply together: of 1 to 6, the even test keeps 2, 4, 6, and greater-than-2
		// then leaves 4, 6.
		assertEquals(List.of(4, 6), List.copyOf(fl.getData()));
		assertEquals(2, fl.size());
		assertEquals(6, fl.getElementAt(1));

		fl.add(8);
		fl.add(7);
		// The expected result shows the value 4 is removed, not index 4; 7 is in the data but
		// hidden as odd.
		fl.remove(4);
		assertEquals(List.of(6, 8), List.copyOf(fl.getData()));

		fl.removeRule(big);
		// Without the size rule 2 comes back, but 4 stays gone because the removal changed the
		// data itself.
		assertEquals(List.of(2, 6, 8), List.copyOf(fl.getData()));
		fl.clear();
		assertEquals(0, fl.size());
	}

	@Test
	void engineKeepsInputAndDropsOneCopyPerRejection()
	{
		FilterEngine<String> fe = new FilterEngine<String>();
		List<String> in = Arrays.asList("a", "bb", "a", "ccc");
		assertEquals(in, fe.filter(in));
		fe.addRule(s -> s.length() > 1);
		assertEquals(List.of("bb", "ccc"), fe.filter(in));
		// Comparing the input after filtering shows that filter left it untouched.
		assertEquals(List.of("a", "bb", "a", "ccc"), in);
	}

	@Test
	void earlierViewFollowsLaterRules()
	{
		FilteredList<String> fl = new FilteredList<String>(Arrays.asList("x", "yy"));
		Collection<String> view = fl.getData();
		fl.addRule(s -> s.length() > 1);
		assertEquals(List.of("yy"), List.copyOf(view));
		assertThrows(UnsupportedOperationException.class, () -> view.clear());
	}
}
