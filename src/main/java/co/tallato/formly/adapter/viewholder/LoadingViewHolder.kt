package co.tallato.formly.adapter.viewholder

/**
 * A row that can show that its action is in progress.
 */
interface LoadingViewHolder {

    fun showLoading()

    fun hideLoading()
}
