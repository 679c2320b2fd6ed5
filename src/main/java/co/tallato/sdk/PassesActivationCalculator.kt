package co.tallato.sdk

import java.util.Calendar

/**
 * When a pass stops being valid: a pass in use ends its active duration after its first use, or
 * at its expiration date if that comes first; any other pass ends at its expiration date.
 */
object PassesActivationCalculator {

    @JvmStatic
    fun getExpiration(pass: Pass): Calendar? {
        val firstUse = pass.firstUseDate
        if (firstUse == null || pass.activeDuration <= 0) return pass.expiration
        val end = (firstUse.clone() as Calendar).apply { add(Calendar.SECOND, pass.activeDuration.toInt()) }
        val expiration = pass.expiration
        return if (expiration != null && expiration.before(end)) expiration else end
    }
}
