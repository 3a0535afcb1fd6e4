/*
 * Converts an Object array into a typed array of relations, tuples, strings or integers by casting
 * each element. A null array yields null.
 */
package pridelia.api;

/**
 * Utility class to perform a variety of common object casts.
 *
 */
public final class CastUtil {

    public static Relation[] castRelationArray(Object[] a) {
	Relation[] result = null;

	if (a != null) {
	    result = new Relation[a.length];
	    for (int i = 0; i < a.length; i++) {
		// A null element is copied through as null. An element of another type throws
		// ClassCastException, and no partial array is returned.
		result[i] = (Relation) a[i];
	    }
	}

	return result;
    }

    public static Tuple[] castTupleArray(Object[] a) {
	Tuple[] result = null;

	if (a != null) {
	    result = new Tuple[a.length];
	    for (int i = 0; i < a.length; i++) {
		result[i] = (Tuple) a[i];
	    }
	}

	return result;
    }

    public static String[] castStringArray(Object[] a) {
	String[] result = null;

	if (a != null) {
	    result = new String[a.length];
	    for (int i = 0; i < a.length; i++) {
		result[i] = (String) a[i];
	    }
	}

	return result;
    }

    public static Integer[] castIntegerArray(Object[] a) {
	Integer[] result = null;

	if (a != null) {
	    result = new Integer[a.length];
	    for (int i = 0; i < a.length; i++) {
		result[i] = (Integer) a[i];
	    }
	}

	return result;
    }

}
