/**
 * Declares an empty package-private class whose only member is a no-argument constructor.
 */
class OpXwrapperClosure {
    OpXwrapperClosure() {
    }
}
