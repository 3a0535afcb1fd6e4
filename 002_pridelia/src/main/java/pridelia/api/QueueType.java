package pridelia.api;

import java.io.Serializable;

/** 
  * This class is used to describe a queue's type.  This 
  * information is used by system to perform a variety of 
  * optimizations.
  */
public class QueueType implements Serializable{
	/**
	  * Indicates that this queue is a streaming 
	  * queue.
	  */ 
	public static final int STREAMING = 1;
	/**
	  * Indicates that this queue is a variable 
	  * array streaming queue.
	  */ 
	public static final int VA_STREAMING = 2;
	/**
	  * Indicates that this queue serves as a hint
	  * source only.
	  */ 
	public static final int HINT_SOURCE = 4;

	/**
	  * The private constructor ensures that this class will
	  * not be constructed anywhere.
	  */
	private QueueType(){
	}

	/**
	  * The following string constants represent
	  * all of the possible QueueType values.
	  */
	private static final String STR_STREAMING = "STREAMING";
	private static final String STR_VA_STREAMING = "VA_STREAMING";
	private static final String STR_HINT_SOURCE = "HINT_SOURCE";
	/**
	 * This is the text returned for -1 and for any value outside the three defined types.
	 */
	private static final String STR_UNKNOWN = "UNKNOWN";

	/**
	  * Unknown label.
	  */
	public static final int UNKNOWN = -1;

	/**
	  * Returns the given QueueType value as a string.
	  * Note that the given integer must only have a single
	  * type bit set in order to return a valid value.
	  * @param type the type to convert into a string.
	  * @return the given type as a string.
	  */
	public static String asString(int type){					
		String retStr = null;
		// The constants are distinct bits, so a combined value such as STREAMING|HINT_SOURCE (5)
		// matches no case and maps to UNKNOWN.
		switch(type){
			case STREAMING:
			retStr = STR_STREAMING;
			break;
			case VA_STREAMING:
			retStr = STR_VA_STREAMING;
			break;
			case HINT_SOURCE:
			retStr = STR_HINT_SOURCE;
			break;
			default:
			retStr = STR_UNKNOWN;
			break;
		}
		return retStr;
	}
}
