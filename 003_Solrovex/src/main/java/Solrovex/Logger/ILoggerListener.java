/*
 * Logger calls LogAdded with each message it stores, right after storing it.
 */
package Solrovex.Logger;

public interface ILoggerListener
{
	public	void	LogAdded(String msg);
}
