/*
 * Pairs a numeric radius with its display label, which toString returns.
 */
package co.tallato.incomm

class IncommLocationRadius(val key: Double, private val value: String) {
    override fun toString(): String {
        return value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IncommLocationRadius) return false

        // Double.compareTo treats NaN as equal to NaN, which keeps equals consistent with
        // Double.hashCode.
        if (key.compareTo(other.key) != 0) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

}
