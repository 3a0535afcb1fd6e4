/**
 * Empty package-private class with no declared fields, constructors or methods.
 */
class OpScheduleClosure { }
