/*
 * Serializable message that names the remote operation and holds its arguments in a Vector, in the
 * order the sender added them.
 */
package us.quadenia.visualizer.remote;

import java.io.Serializable;
import java.util.Vector;

public class RemoteRequest implements Serializable
{

   public String methodName;
   public Vector parameters;
   
	public RemoteRequest(String methodname, Vector parameters)
	{
	   this.methodName = methodname;
	   this.parameters = parameters;
	}
	
	public String toString()
	{
	   return "RemoteRequest: " + methodName + ": " + parameters;
	}
}
