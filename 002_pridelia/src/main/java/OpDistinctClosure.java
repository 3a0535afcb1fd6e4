/**
 * Declares an empty package-private class that has no members at all.
 */
class OpDistinctClosure
{
}
