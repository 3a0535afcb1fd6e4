/**
 * Empty class; it declares nothing.
 */
class OpProjectClosure {}
