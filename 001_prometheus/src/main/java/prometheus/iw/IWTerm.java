package prometheus.iw;

/**
 * A term of a KIF sentence: a variable such as ?x, or a value placeholder such as $NAME$.
 */
public class IWTerm
{
	protected String _text;

	public IWTerm(String text)
	{
		_text = text;
	}

	public String toKIF()
	{
		// The text is returned exactly as given, with no quoting or escaping.
		return _text;
	}
}
