/*
 * Exception that kind 17 logs under FragmentStrictMode and then rethrows.
 */
package strictmode

class StrictModeViolation(message: String) : RuntimeException(message)
