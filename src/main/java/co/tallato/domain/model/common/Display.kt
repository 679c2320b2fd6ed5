package co.tallato.domain.model.common

import android.view.View

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * What a view model asks its screen to show.
 */
sealed class Display {
    class ProgressBar(val visibility: Int) : Display()
    class SwipeRefreshLayout(val isRefreshing: Boolean) : Display()
    class SnackBar(val message: String, val length: Int) : Display()

    /** The states of the screen's empty-state layout. */
    sealed class EmptyState : Display() {
        class ShowContent : EmptyState()
        class Loading(@DrawableRes val drawable: Int, @StringRes val title: Int) : EmptyState()
        class ShowNoData(@DrawableRes val drawable: Int, @StringRes val descriptionText: Int) : EmptyState()

        /** errorButtonText 0 means the state has no button text of its own; retryListener is what its button does. */
        class Error(
            @DrawableRes val errorImageDrawable: Int,
            @StringRes val errorTextTitle: Int,
            @StringRes val errorTextContent: Int?,
            @StringRes val errorButtonText: Int = 0,
            val retryListener: (View) -> Unit = {}
        ) : EmptyState()

        class Success(
            @DrawableRes val imageDrawable: Int,
            @StringRes val successTextTitle: Int,
            @StringRes val successTextContent: Int?,
            @StringRes val successButtonText: Int
        ) : EmptyState()
    }
}
