/*
 * Pairs an input argument with its position through two read-only getters.
 */
package pridelia.api;

public interface VarInputArg{
	public int getPos();
	public InputArg getArg();
}
