/*
 * Gives a count of output arguments and the argument at each position.
 */
package pridelia.api;

public interface VarOutputArg{
	public int getLength();
	public OutputArg getArgAtPos(int i);
}
