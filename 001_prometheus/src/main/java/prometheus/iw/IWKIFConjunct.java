package prometheus.iw;

/**
 * One conjunct of a KIF conclusion, about one attribute. Two conjuncts are equal when their KIF
 * text is.
 */
public abstract class IWKIFConjunct
{
	public String _attribute;

	public abstract IWKIFConjunct copy();

	public abstract String toKIF();

	public boolean equals(Object o)
	{
		// equals and hashCode both come from toKIF, so conjuncts with the same text count once in
		// a hashed set.
		return (o instanceof IWKIFConjunct) && toKIF().equals(((IWKIFConjunct) o).toKIF());
	}

	public int hashCode()
	{
		return toKIF().hashCode();
	}

	public String toString()
	{
		return toKIF();
	}
}
