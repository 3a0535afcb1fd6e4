/*
 * Checked exception thrown by Registry, whose message is the given text after the fixed "[Registry
 * Exception] " prefix.
 */
package Solrovex.Registry;

public class RegistryException extends Exception
{
	private static final long serialVersionUID = 1L;
	private static final String	REGISTRY_EXCEPTION_PREFIX = "[Registry Exception] ";

	public RegistryException(String str)
	{
		super(REGISTRY_EXCEPTION_PREFIX + str);
	}
}
