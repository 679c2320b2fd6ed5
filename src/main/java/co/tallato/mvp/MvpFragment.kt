package co.tallato.mvp

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

/**
 * A fragment that is the view [V] of its presenter [P]. The presenter is created once, when the
 * first view is created, and is attached to each view of the fragment while that view exists.
 */
abstract class MvpFragment<V : MvpView, P : MvpPresenter<V>> : Fragment(), MvpView {

    open var presenter: P? = null

    abstract fun createPresenter(): P

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (presenter == null) {
            presenter = createPresenter()
        }
        @Suppress("UNCHECKED_CAST")
        presenter?.attachView(this as V)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        @Suppress("DEPRECATION")
        presenter?.detachView(retainInstance)
    }
}
