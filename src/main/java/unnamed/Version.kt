/*
 * Exposes a version string as a compile-time constant.
 */
package unnamed

object Version {
	const val VERSION = "0.2"
}
