/*
 * Static, program-wide log that holds the ten newest messages, newest first, and passes each new
 * one to every registered listener. logt and logout prefix the text with the caller's class,
 * method and line; logout also prints it to standard output.
 */
package Solrovex.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class Logger
{
	private static final	HashSet<ILoggerListener>	_listener = new HashSet<ILoggerListener>();
	
	private static final	List<String>				_msg = new ArrayList<String>();
	private static final int							SIZE = 10;
	
	public static void addLogListener(ILoggerListener ill)
	{
		_listener.add(ill);
	}
	
	public static	void	log(Object msg)
	{
		_push(msg.toString());
	}
	
	public static	void	logt(Object msg)
	{
		_push(_getStackTraceInfo() + " " + msg.toString());
	}
	
	public static void logout(Object msg)
	{
		String full = _getStackTraceInfo() + " " + msg.toString();
		System.out.println(full);
		_push(full);
	}

	private static synchronized void _push(String msg)
	{
		// Index 0 keeps the newest first; an eleventh entry pushes the oldest, now last, out.
		_msg.add(0, msg);
		if (_msg.size() > SIZE)
		{
			_msg.remove(_msg.size() - 1);
		}
		notify(msg);
	}
	
	private static String _getStackTraceInfo()
	{
		// Frame 0 is getStackTrace, 1 is this method and 2 is logt or logout, so 3 is the code
		// that called the logger.
		StackTraceElement i = Thread.currentThread().getStackTrace()[3];
		
		String[] full_class_name = i.getClassName().split("\\.");
		String short_class_name = full_class_name[full_class_name.length-1];
		return "[" + short_class_name + ":" + i.getMethodName() + ":" + i.getLineNumber() + "]";
	}
	
	public static synchronized List<String>	getLogs()
	{
		return Collections.unmodifiableList(_msg);
	}
	
	private static void notify(String msg)
	{
		for (ILoggerListener ill : _listener)
		{
			ill.LogAdded(msg);
		}
	}
}
