/*
 * Raised when plan text is found but compiling it fails; the message embeds name and text.
 */
package pridelia.executor.pool;

import pridelia.api.PrideliaException;

public class PlanDoesNotCompileException extends PrideliaException
{
	public PlanDoesNotCompileException()
	{ super(); }

	public PlanDoesNotCompileException(String t_name, String t_text)
	{ super("Could not compile plan ["+t_name+"] containing text ["+t_text+
		"].");
	}
}
