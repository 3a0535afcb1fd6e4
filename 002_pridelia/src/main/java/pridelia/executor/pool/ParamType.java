/*
 * A typesafe enumeration of parameter kinds. The private constructor limits instances to these
 * seven constants, so kinds compare by reference identity.
 */
package pridelia.executor.pool;

/**
	Parameter types for operators and steps
**/

public class ParamType
{
	public static final ParamType UNDEF_TYPE = new ParamType();
	public static final ParamType IN_TYPE = new ParamType();
	public static final ParamType OUT_TYPE = new ParamType();
	public static final ParamType WAIT_TYPE = new ParamType();
	public static final ParamType ANY_TYPE = new ParamType();
	public static final ParamType ENABLE_TYPE = new ParamType();
	public static final ParamType ERROR_TYPE = new ParamType();

	private ParamType() {}
}
