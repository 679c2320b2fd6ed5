package co.tallato.transfer_balance

/** A fund of the source card to transfer from (1 general, 2 commuter benefits), shown as [text]. */
data class ChooseCardItem(val key: Int, val text: String) {
    override fun toString(): String = text
}
