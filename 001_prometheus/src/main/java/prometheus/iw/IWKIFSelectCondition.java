package prometheus.iw;

/**
 * A selection on an attribute of the subject: ( op ( attribute subject ) constant ).
 * Example: ( > ( price ?q ) 100 ).
 */
public class IWKIFSelectCondition extends IWKIFConjunct
{
	protected String _op;
	protected IWTerm _constant;
	protected IWTerm _subject;

	public IWKIFSelectCondition(String attribute, String op, String constant, String subjectVar)
	{
		_attribute = attribute;
		_op = op;
		_constant = new IWConstant(constant);
		_subject = new IWTerm(subjectVar);
	}

	public IWKIFConjunct copy()
	{
		// The copy gets new terms rebuilt from the texts, so it shares no IWTerm with this
		// condition.
		return new IWKIFSelectCondition(_attribute, _op, _constant.toKIF(), _subject.toKIF());
	}

	public String toKIF()
	{
		return "( " + _op + " ( " + _attribute + " " + _subject.toKIF() + " ) " + _constant.toKIF() + " )";
	}
}
