/*
 * Builds an empty-state panel from the empty_state_view layout and colors its progress view, two
 * images, title, description and button by a Theme read from XML attributes. The constructor looks
 * up the child views first, then reads the theme attribute and passes it to setTheme, which needs
 * those views assigned. After XML inflation, onFinishInflate allows at most one child declared
 * inside the tag and keeps it in childView.
 */
package co.tallato.widgets.emptystateview

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.tallato.widgets.CircleBorderImageView
import co.tallato.widgets.ProgressViewLayout
import org.octa.tallato.R

class EmptyStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    lateinit var linearLayout: LinearLayout
    lateinit var textViewDescription: TextView
    lateinit var progressViewLayout: ProgressViewLayout
    lateinit var button: Button
    /**
     * The single child declared in XML, set in onFinishInflate; it stays null in edit mode or when
     * no child is declared.
     */
    private var childView: View? = null
    lateinit var textViewTitle: TextView
    lateinit var imageView: ImageView
    lateinit var circleBorderImageView: CircleBorderImageView


    init {
        val view = LayoutInflater.from(context).inflate(R.layout.empty_state_view,
                this,
                false)

        // These lookups must come before setTheme below, since it reads every one of these
        // lateinit views.
        view?.let {
            linearLayout = it.findViewById(R.id.esv_container)
            progressViewLayout = it.findViewById(R.id.esv_progress)
            imageView = it.findViewById(R.id.esv_image)
            circleBorderImageView = it.findViewById(R.id.esv_circle_border_image)
            textViewTitle = it.findViewById(R.id.esv_title)
            textViewDescription = it.findViewById(R.id.esv_description)
            button = it.findViewById(R.id.esv_button)
        }
        context.obtainStyledAttributes(
                attrs,
                co.tallato.R.styleable.EmptyStateView, defStyleAttr, 0).let {
            // index 16 holds the theme attribute of the EmptyStateView styleable
            val themePosition = it.getInt(16,
                    Theme.BACKGROUND.ordinal)
            // The integer is used as an ordinal: 0 ACCENT, 1 BACKGROUND, 2 COLLECTION, 3 DATA.
            // With no attribute set, BACKGROUND is used, and a value outside 0 to 3 throws from
            // the array lookup.
            setTheme(Theme.values()[themePosition])
            it.recycle()
        }
    }

    /**
     * Resolves a color resource ID to an ARGB value, using the theme-aware overload above API
     * level M and the single-argument form otherwise.
     */
    private fun getColor(colorRes: Int): Int {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            context.getResources().getColor(colorRes, null)
        } else {
            context.getResources().getColor(colorRes)
        }

    }

    /**
     * The accent color tints both images and the button background, while the background color
     * fills the container and is also passed to the progress view.
     */
    private fun setTheme(theme: Theme) {
        linearLayout.setBackgroundColor(getColor(theme.backgroundColor))
        progressViewLayout.setProgressColor(getColor(theme.accentColor), getColor(theme.backgroundColor))
        imageView.imageTintList = ColorStateList.valueOf(getColor(theme.accentColor))
        circleBorderImageView.imageTintList= ColorStateList.valueOf(getColor(theme.accentColor))
        textViewTitle.setTextColor(getColor(theme.primaryTextColor))
        textViewDescription.setTextColor(getColor(theme.primaryTextColor))
        button.setTextColor(getColor(theme.secondaryTextColor))
        button.backgroundTintList = ColorStateList.valueOf(getColor(theme.accentColor))
    }

    private fun setVisibility(emptyStateViewOptions: EmptyStateViewOptions){
        throw NullPointerException()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (childCount > 1) {
            throw IllegalStateException("EmptyStateView can have only one child.")
        }
        // In the layout preview the method returns early, leaving orientation and childView unset.
        if (isInEditMode) {
            return
        }
        orientation = VERTICAL
        childView = getChildAt(0)

    }
}
