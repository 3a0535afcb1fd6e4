/*
 * Checks that the static logger keeps only the ten newest messages, newest first, and that logt
 * prefixes the caller's class, method and a number.
 */
package Solrovex.Logger;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LoggerTest
{
	@Test
	void keepsTenNewestAndNotifies()
	{
		List<String> heard = new ArrayList<String>();
		Logger.addLogListener(heard::add);
		for (int i = 0; i < 11; i++)
		{
			Logger.log("m" + i);
		}
		Logger.logt("tagged");

		List<String> logs = Logger.getLogs();
		assertEquals(10, logs.size());
		assertTrue(logs.get(0).matches("\\[LoggerTest:keepsTenNewestAndNotifies:\\d+\\] tagged"), logs.get(0));
		assertEquals("m10", logs.get(1));
		// Twelve messages go in and ten are kept, tagged then m10 down to m2, so m0 and m1 drop
		// out; the listener still hears all twelve.
		assertEquals("m2", logs.get(9));
		assertEquals(12, heard.size());
		assertEquals(logs.get(0), heard.get(11));
	}
}
