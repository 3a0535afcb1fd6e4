/*
 * Defines the integer codes and lowercase names of the attribute types and converts between them.
 * convert and typeAsString map names to codes and back, and assertValid accepts exactly the six
 * defined codes. JDBC column types are mapped onto the same codes. compareValuesUsingType orders
 * two values by the rule for a given code, so the same pair can sort differently as char, number,
 * date or time.
 */
package pridelia.api;

import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;

/**
  * An attribute type.
  *
  */
public final class AttrType
{
    private AttrType() { }

    public static final int CHAR_TYPE = 0;
    public static final int NUMBER_TYPE = 1;
    public static final int DATE_TYPE = 2;
    public static final int RELATION_TYPE = 3;
    public static final int DOM_TYPE = 4;
    public static final int TIME_TYPE = 5;
    
    public static final String CHAR_STR = "char";
    public static final String NUMBER_STR = "number";
    public static final String DATE_STR = "date";
    public static final String TIME_STR = "time";
    public static final String RELATION_STR = "rel";
    public static final String DOM_STR = "dom";
    public static final String UNKNOWN_TYPE_STR = "!UNKNOWN_TYPE!";
    
    /**
     *  Converts an attr type string into its integer code.
     */
    public static int convert(String typeName) throws InvalidAttrTypeException 
    {
	// -1 is not a defined code, so it marks that no name matched.
	int result = -1;

	if (typeName != null) {
	    // Matching ignores case, so "NUMBER" and "Number" both give NUMBER_TYPE; a null or unknown
	    // name reaches the throw below.
	    String normalizedTypeName = typeName.toLowerCase();
	    if (normalizedTypeName.equals(CHAR_STR)) {
		result = AttrType.CHAR_TYPE;
	    } else if (normalizedTypeName.equals(NUMBER_STR)) {
		result = AttrType.NUMBER_TYPE;
	    } else if (normalizedTypeName.equals(DATE_STR)) {
		result = AttrType.DATE_TYPE;
	    } else if (normalizedTypeName.equals(TIME_STR)) {
		result = AttrType.TIME_TYPE;
	    } else if (normalizedTypeName.equals(RELATION_STR)) {
		result = AttrType.RELATION_TYPE;
	    } else if (normalizedTypeName.equals(DOM_STR)) {
		result = AttrType.DOM_TYPE;
	    }
	}

	if (result == -1) {
	    throw new InvalidAttrTypeException("No such type [" + typeName + "]");
	}

	return result;
    }

    /**
     * Test for valid attribute type
     */
    public static void assertValid(int type) throws InvalidAttrTypeException {
    	switch (type) {
    		case CHAR_TYPE:
    		case NUMBER_TYPE:
    		case DATE_TYPE:
    		case RELATION_TYPE:
    		case DOM_TYPE:
    		case TIME_TYPE:
    			break;
    		default:
    			throw new InvalidAttrTypeException("Type code [" + type + "] is not any valid Pridelia type.");
    	}
    }
    
    /**
     *  Converts a java.sql.Types type into an AttrType.  The default is CHAR_TYPE.
     */
    public static int convertJdbcToPrideliaType(int jdbcType) throws InvalidAttrTypeException
    {
	// JDBC codes not listed below keep this CHAR_TYPE default.
	int prideliaType = AttrType.CHAR_TYPE;
	switch (jdbcType) {
	case Types.BIGINT:
	case Types.DECIMAL:
	case Types.DOUBLE:
	case Types.FLOAT:
	case Types.INTEGER:
	case Types.NUMERIC:
	case Types.REAL:
	case Types.SMALLINT:
	    prideliaType = AttrType.NUMBER_TYPE;
	    break;

	case Types.DATE:
	    prideliaType = AttrType.DATE_TYPE;
	    break;

	case Types.TIME:
	    prideliaType = AttrType.TIME_TYPE;
	    break;

	case Types.BINARY:
	case Types.BIT:
	case Types.BLOB:
	case Types.CHAR:
	case Types.CLOB:
	case Types.DATALINK:
	case Types.DISTINCT:
	case Types.JAVA_OBJECT:
	case Types.LONGVARBINARY:
	case Types.LONGVARCHAR:
	case Types.OTHER:
	case Types.REF:
	case Types.STRUCT:
	// TIMESTAMP maps to CHAR_TYPE, not DATE_TYPE or TIME_TYPE, so such values compare as text.
	case Types.TIMESTAMP:
	case Types.VARBINARY:
	case Types.VARCHAR:
	    prideliaType = AttrType.CHAR_TYPE;
	    break;
	}

	return prideliaType;
    }

    /**
     *  Converts an Attr type into a String (opposite of 'convert').
     */
    public static String typeAsString(int type) 
    {
	String result = null;

	if (type == CHAR_TYPE) {
	    result = CHAR_STR;
	} else if (type == NUMBER_TYPE) {
	    result = NUMBER_STR;
	} else if (type == DATE_TYPE) {
	    result = DATE_STR;
	} else if (type == TIME_TYPE) {
	    result = TIME_STR;
	} else if (type == RELATION_TYPE) {
	    result = RELATION_STR;
	} else if (type == DOM_TYPE) {
	    result = DOM_STR;
	} else {
	    // An unknown code yields a marker string rather than null or an exception, so toString on
	    // odd values still prints.
	    result = UNKNOWN_TYPE_STR;
	}

	return result;
    }
    
    /**
     * Null values sort before everything else and compare equal to each other.
     */
    public static int compareValuesUsingType(Object left, Object right, int attrType)
    {
        // This covers the null cases: both null give 0, a null left gives -1, and a null right
        // with a non-null left gives 1.
        int result = (left == null) ? ((right == null) ? 0 : -1) : 1;

        if (left != null && right != null) {
            switch (attrType) {
                case AttrType.CHAR_TYPE:
                    result = left.toString().compareTo(right.toString());
                    break;
                case AttrType.NUMBER_TYPE:
                    // Both values go through their string form into doubles, so a non-numeric
                    // string throws NumberFormatException. "10" against "9.5" gives a diff of 0.5
                    // and so 1, where char comparison would put "10" first.
                    double diff = Double.parseDouble(left.toString()) - Double.parseDouble(right.toString());
                    result = diff == 0 ? 0 : (diff < 0 ? -1 : 1);
                    break;
                case AttrType.DATE_TYPE:
                    // Dates must begin with yyyy-MM-dd; values that do not are compared as text.
                    SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
                    ParsePosition dateLeftp = new ParsePosition(0);
                    // Parsing from a ParsePosition reads only a leading date and ignores any
                    // trailing text, so a value with a time after the day compares by day alone.
                    Date dateLeft = dateFmt.parse(left.toString(), dateLeftp);
                    ParsePosition dateRightp = new ParsePosition(0);
                    Date dateRight = dateFmt.parse(right.toString(), dateRightp);
                    result = (dateLeft == null || dateRight == null)
                        ? left.toString().compareTo(right.toString())
                        : dateLeft.compareTo(dateRight);
                    break;
                case AttrType.TIME_TYPE:
                    // The pattern is a 12-hour clock with an AM/PM marker. "09:30PM" parses to
                    // 21:30 and sorts after "10:00AM", although as plain text it would sort first.
                    SimpleDateFormat timeFmt = new SimpleDateFormat("hh:mma");
                    ParsePosition timeLeftp = new ParsePosition(0);
                    Date timeLeft = timeFmt.parse(left.toString(), timeLeftp);
                    ParsePosition timeRightp = new ParsePosition(0);
                    Date timeRight = timeFmt.parse(right.toString(), timeRightp);
                    // If only one side parses, both sides are still compared as text.
                    result = (timeLeft == null || timeRight == null)
                        ? left.toString().compareTo(right.toString())
                        : timeLeft.compareTo(timeRight);
                    break;
                default:
                    // Other types (relations, DOM values) are only told equal or not.
                    boolean same = (left instanceof Node && right instanceof Node)
                        ? ((Node) left).isEqualNode((Node) right)
                        : left.equals(right);
                    // Unequal values give -1 whichever side each is on, so this case decides
                    // equality, not order.
                    result = same ? 0 : -1;
                    break;
            }
        }

        return result;
    }
    
    

}
