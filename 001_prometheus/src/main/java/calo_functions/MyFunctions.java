package calo_functions;

import java.util.ArrayList;

/**
 * Functions that prometheus' plans call through pridelia's apply operator.
 */
public class MyFunctions
{
    /**
     * The value as a number, for the &lt; and &gt; selections: a list holding one Double, or null
     * (no tuple) when the value is not a number.
     */
    public static ArrayList toNumber(Object value)
    {
        try
        {
            ArrayList result = new ArrayList();
            // Surrounding spaces are trimmed before parsing, so " 42 " gives 42.0, while "42 kg"
            // gives null.
            result.add(Double.valueOf(value.toString().trim()));
            return result;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
