/*
 * Orders passes by expiration, earliest first. A null pass or a null expiration sorts before any
 * dated pass, and two undated passes compare as equal.
 */
package co.tallato.helpers

import co.tallato.sdk.Pass

import java.util.Comparator

class PassDateComparator : Comparator<Pass?> {

    override fun compare(lhs: Pass?, rhs: Pass?): Int {

        val leftCal = lhs?.expiration
        val rightCal = rhs?.expiration

        // True only when exactly one side lacks an expiration.
        if ((leftCal == null) != (rightCal == null)) {
            return if (leftCal == null) -1 else 1
        }

        if (leftCal == null)
            return 0

        return if (leftCal.before(rightCal)) -1 else if (leftCal.after(rightCal)) 1 else 0
    }
}
