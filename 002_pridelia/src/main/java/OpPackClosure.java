/**
 * Empty class; it has no members.
 */
class OpPackClosure {}
