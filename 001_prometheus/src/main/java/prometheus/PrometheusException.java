/*
 * Holds the exception type for this package, with or without a message.
 */
package prometheus;

public class PrometheusException
    extends Exception
{
    public PrometheusException(){
	super();
    }
    public PrometheusException(String s){
	super(s);
    }
}
