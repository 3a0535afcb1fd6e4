/**
 * Empty class; it declares no fields or methods.
 */
class OpNullClosure {}
