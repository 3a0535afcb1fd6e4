package prometheus.iw;

/**
 * The triple "the attribute of the subject has the value": ( attribute subject value ).
 * Example: ( name ?q $NAME$ ).
 */
public class IWKIFTriple extends IWKIFConjunct
{
	public IWTerm _value;
	protected IWTerm _subject;

	public IWKIFTriple(String attribute, String value, String subjectVar)
	{
		_attribute = attribute;
		_value = new IWTerm(value);
		_subject = new IWTerm(subjectVar);
	}

	private IWKIFTriple(String attribute, IWTerm value, IWTerm subject)
	{
		_attribute = attribute;
		_value = value;
		_subject = subject;
	}

	public IWKIFConjunct copy()
	{
		// The copy shares this triple's value and subject terms. Assigning a new _value to the
		// copy leaves the original's alone.
		return new IWKIFTriple(_attribute, _value, _subject);
	}

	public String toKIF()
	{
		return "( " + _attribute + " " + _subject.toKIF() + " " + _value.toKIF() + " )";
	}
}
