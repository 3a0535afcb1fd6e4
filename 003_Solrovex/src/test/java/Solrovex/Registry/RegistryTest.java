/*
 * Runs one sequence on a generic registry and checks the order of listener events: two registers,
 * a refused duplicate key, an unregister, then failing lookups and unregisters of the removed key.
 */
package Solrovex.Registry;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RegistryTest
{
	@Test
	void registerDuplicateUnregisterAndListener() throws Exception
	{
		Registry<String> r = new Registry<String>();
		List<String> events = new ArrayList<String>();
		r.addRegistryListener(new IRegistryListener<String>()
		{
			public void objectRegister(RegistryEvent<String> re)
			{
				// A "!" would mark a key not yet registered while the listener runs; the expected
				// events have none, so the object is stored before listeners are told.
				events.add("+" + re.getKey() + "=" + re.getObject() + (r.isRegistered(re.getKey()) ? "" : "!"));
			}
			public void objectUnregister(RegistryEvent<String> re)
			{
				events.add("-" + re.getKey() + "=" + re.getObject());
			}
		});

		r.register("a", "one");
		r.register("b", "two");
		// The refused duplicate must keep the first object, as the next assertion shows.
		RegistryException dup = assertThrows(RegistryException.class, () -> r.register("a", "other"));
		assertEquals("[Registry Exception] Key 'a' already exists.", dup.getMessage());
		assertEquals("one", r.getRegisteredObj("a"));

		r.unregister("a");
		assertFalse(r.isRegistered("a"));
		assertThrows(RegistryException.class, () -> r.unregister("a"));
		assertThrows(RegistryException.class, () -> r.getRegisteredObj("a"));
		assertEquals(List.of("two"), List.copyOf(r.getAllRegisteredObj()));
		// No event appears for the refused duplicate or the failed calls on the removed key.
		assertEquals(List.of("+a=one", "+b=two", "-a=one"), events);
	}
}
