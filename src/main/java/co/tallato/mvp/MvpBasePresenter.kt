/*
 * Keeps the attached view only through a weak reference, so view and isViewAttached become null or
 * false after detach or garbage collection.
 */
package co.tallato.mvp

import java.lang.ref.WeakReference

open class MvpBasePresenter<V : MvpView> : MvpPresenter<V> {
    private var viewRef: WeakReference<V>? = null

    override fun attachView(view: V) {
        viewRef = WeakReference(view)
    }

    override fun detachView(retainInstance: Boolean) {
        viewRef?.let {
            it.clear()
            viewRef = null
        }
    }

    val view: V?
        get() = viewRef?.get()

    val isViewAttached: Boolean
        get() = viewRef?.get() != null

}
