@file:Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")

package lib.text

/**
 * Returns `true` if this string ends with the specified suffix.
 *
 * @param suffix the suffix to find.
 * @param ignoreCase `true` to ignore character case when comparing strings. By default `false`.
 */
public fun String.endsWith(suffix: String, ignoreCase: Boolean = false): Boolean {
    // Case-sensitive checks go straight to the Java method.
    if (!ignoreCase) return (this as java.lang.String).endsWith(suffix)

    // A suffix longer than the string gives a negative offset, and the region check returns false
    // for it. Example: "Log.TXT" with ".txt": offset 7 - 4 = 3, and ".TXT" matches once case is
    // ignored.
    return regionMatches(this.length - suffix.length, suffix, 0, suffix.length, ignoreCase)
}

/**
 * Compares two strings by the specified region of their characters.
 *
 * This function does not take into account the case of the characters, if [ignoreCase] is `true`.
 *
 * @param thisOffset the starting offset in this string.
 * @param other the string to compare.
 * @param otherOffset the starting offset in the string being compared.
 * @param length the number of characters to compare.
 * @param ignoreCase `true` to ignore character case when comparing strings.
 *
 * @return `true` if the specified subranges of the two strings are equal, `false` otherwise
 */
public fun String.regionMatches(thisOffset: Int, other: String, otherOffset: Int, length: Int, ignoreCase: Boolean): Boolean {
    return if(!ignoreCase) {
        (this as java.lang.String).regionMatches(thisOffset, other, otherOffset, length)
    } else {
        (this as java.lang.String).regionMatches(ignoreCase, thisOffset, other, otherOffset, length)
    }

}
