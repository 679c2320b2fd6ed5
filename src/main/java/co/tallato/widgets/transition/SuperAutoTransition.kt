/*
 * Adds to AutoTransition a way to run code when the transition ends; doOnEnd attaches a listener
 * that ignores every other callback.
 */
package co.tallato.widgets.transition

import android.transition.AutoTransition
import android.transition.Transition

/**
 * An AutoTransition that can run an action when it ends.
 */
class SuperAutoTransition : AutoTransition() {

    /**
     * Each call adds a further listener, and this class removes none.
     */
    fun doOnEnd(action: () -> Unit) {
        addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition) = action()

            override fun onTransitionStart(transition: Transition) {}

            override fun onTransitionCancel(transition: Transition) {}

            override fun onTransitionPause(transition: Transition) {}

            override fun onTransitionResume(transition: Transition) {}
        })
    }
}
