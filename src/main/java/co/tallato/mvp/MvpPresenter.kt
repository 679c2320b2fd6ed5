package co.tallato.mvp

interface MvpPresenter<V : MvpView> {

    fun attachView(view: V)

    /**
     * [retainInstance] tells whether the view's fragment is kept across a configuration change.
     */
    fun detachView(retainInstance: Boolean)
}
