/*
 * Lays out cards from four adapter sections as overlapping vertical stacks, each section under its
 * own text header, and animates between a resting stack and a state where one card is picked out.
 * An adapter supplies per-section counts and binds view holders. setAdapter registers a data
 * observer, so adapter notifications resize or rebind the section lists and then schedule
 * resetStack after the next layout pass. resetStack moves every card and header by translation,
 * with scale and elevation rising toward each section's last card. A click runs
 * doMultiSelectAnimation, which fades the headers, packs or slides away the other cards, narrows
 * the chosen card and reports it through a callback. onMeasure uses a different height formula for
 * each of the two states, so both animations call requestLayout when they start.
 */
package co.tallato.widgets.stackview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.database.Observable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

import co.tallato.widgets.stackview.interpolators.SpringInterpolator
import co.tallato.widgets.util.AnimationUtil
import co.tallato.widgets.util.Util

import java.util.LinkedList

import org.octa.tallato.R

import timber.log.Timber

/**
 * Cards and headers are not placed by RelativeLayout rules; they sit at the top of the layout and
 * are moved only through translation, scale and elevation animators.
 */
class StackViewLayout(context: Context) : RelativeLayout(context) {
    /**
     * Null until setAdapter. Every use goes through ?., so before that all section counts read as
     * 0 and the sections stay empty.
     */
    private var adapter: ObservableBaseStackAdapter<ViewHolder>? = null
    /**
     * Section 0..3 of the card last found by doMultiSelectAnimation. It keeps its value after a
     * reset, so the reset end listener can report which item was unselected.
     */
    var selectedSection = 0
        private set
    /**
     * Position of the selected card inside its own section list; exposed publicly only while a
     * selection is active, see selectedItemIndex.
     */
    private var selectedIndex = 0
    /**
     * Elevation of the selected view captured before the selection animation;
     * restoreSelectedItemElevation writes it back as cardElevation when that view is a CardView.
     */
    private var selectedElevation = 0.0f
    private var selectedView: View? = null

    /**
     * Makes onMultiAnimationEnded fire once per selection. The reset end listener clears it after
     * sending onStackItemUnSelected, and onChanged also clears it.
     */
    private var multiSelectNotified = false
    /**
     * Starts as a no-op object from init; replaced by the adapter's observer in setAdapter or
     * through the observable's setSelectionObserver.
     */
    private var selectionObserver: StackSelectionObserver
    /**
     * While false, setSelectedItem does nothing, so clicks on resting cards start no animation.
     */
    private var selectionEnabled = true
    private val multiSelectCallback: StackViewLayout.MultiSelectCallback

    private val viewClickListener: StackViewLayout.ViewClickListener

    /**
     * Vertical step between successive cards of a resting section. It is set to the 61dp default
     * in init, so three cards starting at y=100 (density 1) land at 100, 161 and 222.
     */
    private val itemOverlapPx: Int
    /**
     * Vertical step between cards of the packed top stack while a selection is shown; it is read
     * only when the next selection animation or measure runs.
     */
    private var stackGapSelectedPx: Int

    private var primaryAnimatorSet: AnimatorSet? = null
    /**
     * Rebuilt on every resetStack. cancelAnimations and isAnimationRunning check it together with
     * the other two sets.
     */
    private var resetAnimatorSet: AnimatorSet? = null
    /**
     * True from the start of doMultiSelectAnimation until the next resetStack. It chooses
     * onMeasure's height formula, the minimum scale factor and what a card click does.
     */
    private var selectionActive = false
    private var multiSelectAnimatorSet: AnimatorSet? = null

    /**
     * Registered with the adapter in setAdapter; it is the path by which adapter notifications
     * reach this layout.
     */
    private val viewDataObserver: StackViewLayout.ViewDataObserver

    /**
     * Created at the end of init; its cache is dropped when the view leaves the window.
     */
    private var recycledViewCache: ViewCache? = null
    var viewsById: Map<Int, View> = LinkedHashMap()

    /**
     * Scale given to index 0 of a resting section; later cards scale up toward 1.0.
     */
    private var minimumScaleFactor = 0.975f
    /**
     * Used instead of minimumScaleFactor while selectionActive is true.
     */
    private var minimumScaleFactorSelected = 0.975f

    /**
     * The four section lists hold holders in display order, and each holder's root view is also a
     * child of this layout. Holders are added in initItems and expandViewList and leave the child
     * list in initItems and shrinkViewList.
     */
    private val firstSectionItems: LinkedList<ViewHolder> =
            LinkedList()

    private val secondSectionItems: LinkedList<ViewHolder> =
            LinkedList()

    private val thirdSectionItems: LinkedList<ViewHolder> =
            LinkedList()

    private val fourthSectionItems: LinkedList<ViewHolder> =
            LinkedList()

    /**
     * Toggled by showTopHeader; when false the first header is made invisible and counts as 0
     * height in both resetStack and onMeasure.
     */
    private var topHeaderShown = true
    private val secondHeaderEnabled = true
    private val thirdHeaderEnabled = true
    private val fourthHeaderEnabled = true

    /**
     * When true, cards of section 0 get no click listener and so cannot start a selection by
     * touch.
     */
    private var firstSectionSelectable = false

    /**
     * All four headers are inflated from the same layout in init. They are placed by translationY
     * and shown or hidden by alpha during the animations.
     */
    private var firstHeaderView: TextView
    private var secondHeaderView: TextView
    private var thirdHeaderView: TextView
    private var fourthHeaderView: TextView

    /**
     * Kept at alpha 0 by resetStack, which also moves it to the top of the fourth section.
     * setSupplementaryViewLayout replaces it.
     */
    private var supplementaryView: View

    /**
     * Order matters: the observer is registered first so later notify calls reach this view, then
     * all holders are rebuilt from the new counts. Only then is a reset scheduled for after
     * layout, when card heights are known.
     */
    fun setAdapter(adapter: ObservableBaseStackAdapter<*>) {
        this.adapter = adapter as ObservableBaseStackAdapter<ViewHolder>
        adapter.registerObserver(viewDataObserver)

        selectionObserver = adapter.selectionObserver
        initItems()
        postResetStack()
    }

    /**
     * Places one section's cards from topHeaderBottom down, one itemOverlapPx apart, and returns
     * the y just below the section's last card. Example with overlap 61, start 50 and three cards
     * whose last is 200 tall: cards go to 50, 111 and 172, and the result is 50 + 183 + 139 = 372,
     * which is 172 + 200. An empty list returns the start unchanged.
     */
    private fun addStackAnimatorsToViews(
            topHeaderBottom: Int, animatorList: MutableList<Animator>,
            viewList: LinkedList<ViewHolder>): Int {
        var topPos = topHeaderBottom

        viewList.forEachIndexed{index, viewHolder ->
            val view = viewHolder.rootView

            // Scale and elevation depend on the index within this section only, so each section's
            // pile is shaded on its own.
            val scaleFactor = getScaleForPosition(index, viewList)

            val elevation = getElevationForPosition(index, viewList)

            val holders = AnimationUtil.calcPropertyHolders(view, topPos, scaleFactor, elevation)

            val animator = ObjectAnimator.ofPropertyValuesHolder(view, *holders)
            animatorList.add(animator)

            topPos += itemOverlapPx
            // Every card is marked partially visible here; signalViewShownWhenNormal later
            // upgrades only each section's last card.
            viewHolder.onPartiallyVisible()
        }

        // Reads the last card's measured height, which is why resetStack is normally reached
        // through postResetStack after a layout pass.
        if (!viewList.isEmpty()) {
            topPos += viewList.last.rootView.height - itemOverlapPx
        }

        return topPos
    }

    /**
     * Listeners are stripped before cancel because cancel also fires onAnimationEnd. Otherwise an
     * interrupted reset would send an unselect notice, or an interrupted selection would report as
     * finished.
     */
    private fun cancelAnimations() {
        //cancel and remove existing animation listeners
        if (primaryAnimatorSet != null && primaryAnimatorSet!!.isRunning) {
            primaryAnimatorSet!!.removeAllListeners()
            primaryAnimatorSet!!.cancel()
        }

        if (resetAnimatorSet != null && resetAnimatorSet!!.isRunning) {
            resetAnimatorSet!!.removeAllListeners()
            resetAnimatorSet!!.cancel()
        }

        if (multiSelectAnimatorSet != null && multiSelectAnimatorSet!!.isRunning) {
            multiSelectAnimatorSet!!.removeAllListeners()
            multiSelectAnimatorSet!!.cancel()
            // An interrupted selection may have left a fixed width from the width animator, so the
            // selected view goes back to full width and wrap-content height.
            selectedView?.layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * The new root view is appended to the end of the child list, so it draws above cards added
     * before it.
     */
    private fun createViewHolderFromAdapter(section: Int): ViewHolder? {
        val newViewHolder = adapter?.createView(section, this)
        // Section 0 cards get the click listener only when the first section is not marked
        // selectable.
        if (!firstSectionSelectable || section != 0) {
            newViewHolder?.rootView?.setOnClickListener(viewClickListener)
        }
        addView(newViewHolder?.rootView)

        return newViewHolder
    }

    /**
     * Splits all cards around the selected one. Cards up to and including it are packed near the
     * top, later cards are pushed below the visible area, and the other packed cards slide off to
     * the right. The selected card then moves sideways and narrows. selectionActive is set first
     * so scale lookups use minimumScaleFactorSelected.
     */
    private fun doMultiSelectAnimation(selectedView: View?) {

        val interpolator = LinearOutSlowInInterpolator()

        selectionActive = true

        this.selectedView = selectedView
        // Saved before any animation changes elevation, so restoreSelectedItemElevation can put it
        // back on reset.
        selectedElevation = selectedView?.getElevation() ?: 0f

        val animators = ArrayList<Animator>()

        //animate out the header
        var holders = AnimationUtil.calcPropertyHolderYandAlpha(firstHeaderView.translationY, 0f)
        ObjectAnimator.ofPropertyValuesHolder(firstHeaderView, *holders)
                ?.let { animators.add(it) }

        holders =
                AnimationUtil.calcPropertyHolderYandAlpha(secondHeaderView.translationY, 0f)
        ObjectAnimator.ofPropertyValuesHolder(secondHeaderView, *holders)
                ?.let { animators.add(it) }

        holders =
                AnimationUtil.calcPropertyHolderYandAlpha(thirdHeaderView.translationY, 0f)
        ObjectAnimator.ofPropertyValuesHolder(thirdHeaderView, *holders)
                ?.let { animators.add(it) }

        holders =
                AnimationUtil.calcPropertyHolderYandAlpha(fourthHeaderView.translationY, 0f)
        ObjectAnimator.ofPropertyValuesHolder(fourthHeaderView, *holders)
                ?.let { animators.add(it) }

        // Walks the sections in display order. Because the identity check follows the add, the
        // selected view is the last entry of topStack. Example with sizes 2 and 3 and the second
        // card of section 1 selected: topStack holds 4 cards, bottomStack holds 1, selectedSection
        // is 1 and selectedIndex is 1. If the view is not found, every card lands in topStack and
        // section and index keep their old values.
        var selected = false
        val topStack = LinkedList<View>()
        val bottomStack = LinkedList<View>()
        var view: View
        val firstSectionSize = firstSectionItems.size
        for (j in 0 until firstSectionSize) {
            view = firstSectionItems[j].rootView
            if (!selected) {
                topStack.add(view)
            } else {
                bottomStack.add(view)
            }
            if (view === this.selectedView) {
                selected = true
                this.selectedSection = 0
                this.selectedIndex = j
            }
        }

        val secondSectionSize = secondSectionItems.size
        for (j in 0 until secondSectionSize) {
            view = secondSectionItems[j].rootView
            if (!selected) {
                topStack.add(view)
            } else {
                bottomStack.add(view)
            }
            if (view === this.selectedView) {
                selected = true
                this.selectedSection = 1
                this.selectedIndex = j
            }
        }

        val thirdSectionSize = thirdSectionItems.size
        for (j in 0 until thirdSectionSize) {
            view = thirdSectionItems[j].rootView
            if (!selected) {
                topStack.add(view)
            } else {
                bottomStack.add(view)
            }
            if (view === this.selectedView) {
                selected = true
                this.selectedSection = 2
                this.selectedIndex = j
            }
        }

        val fourthSectionSize = fourthSectionItems.size
        for (j in 0 until fourthSectionSize) {
            view = fourthSectionItems[j].rootView
            if (!selected) {
                topStack.add(view)
            } else {
                bottomStack.add(view)
            }
            if (view === this.selectedView) {
                selected = true
                this.selectedSection = 3
                this.selectedIndex = j
            }
        }

        // Packs topStack from y=0 in steps of stackGapSelectedPx; with a gap of 12 and four cards
        // the targets are 0, 12, 24 and 36.
        var stackPosition = 0
        for (i in 0 until topStack.size) {
            view = topStack[i]
            holders = AnimationUtil.calcPropertyHolders(
                    view, stackPosition, getScaleForPosition(i, topStack), getElevationForPosition(
                    i, topStack
            )
            )
            val anim = ObjectAnimator.ofPropertyValuesHolder(view, *holders)
            animators.add(anim)
            stackPosition += stackGapSelectedPx
        }

        // Every later card gets the same target, one and a half times this layout's height, which
        // is below its bottom edge.
        stackPosition = height + height / 2
        for (i in 0 until bottomStack.size) {
            view = bottomStack[i]
            holders = AnimationUtil.calcPropertyHolders(
                    view, stackPosition, getScaleForPosition(i, topStack), getElevationForPosition(
                    i, topStack
            )
            )
            val anim = ObjectAnimator.ofPropertyValuesHolder(view, *holders)

            animators.add(anim)
        }

        // Walks topStack from its end back to index 0, skipping the selected card. Each card
        // slides to x = width plus 60dp per card already handled, with a delay of 15ms times its
        // index. Example at density 1 with width 1000 and topStack [A, B, S] where S is selected:
        // B goes to 1000 after 15ms, and A goes to 1060 at once.
        val exitAnimators = ArrayList<Animator>()
        var exitx = width

        var ii = topStack.size
        val exitGap = Util.dpToPx(60.0.toDouble())
        while (--ii >= 0) {
            view = topStack[ii]
            if (view !== this.selectedView) {
                val xHolders = AnimationUtil.calcXPropertyHolders(view, exitx)
                val exitAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        view, *xHolders
                )
                exitAnimator.duration = 100
                exitAnimator.startDelay = (15 * ii).toLong()
                exitAnimator.interpolator = AccelerateInterpolator()
                exitAnimators.add(exitAnimator)
                exitx += exitGap
            }
        }

        // Inside run, width is the selected view's own width, so the target is 85% of the card; a
        // null view gives 0.
        var selectedWidth = selectedView?.run { (width * 0.85).toInt() } ?: 0

        // Horizontal target for the selected card. It goes to 0 when it is the first card overall,
        // and flush right less 32dp when topStack holds as many cards as the adapter's count.
        // Otherwise it is centred less 16dp. Example at density 1 with both widths 1000, so
        // selectedWidth is 850: right case 1000 - 850 - 32 = 118, centred case 500 - 425 - 16 =
        // 59.
        if (topStack.size == 1) {
            exitx = 0
        } else {
            exitx = if (topStack.size == adapter?.count) {
                width - selectedWidth - Util.dpToPx(16.0) * 2
            } else {
                width / 2 - selectedWidth / 2 - Util.dpToPx(16.0)
            }
        }

        val scaleDown = AnimatorSet()
        val exits = AnimatorSet()

        // With no selected view, both scaleDown and exits stay empty sets.
        this.selectedView?.run {
            holders = AnimationUtil.calcXPropertyHolders(this, exitx, elevation)

            val translateAnimator = ObjectAnimator.ofPropertyValuesHolder(this, *holders)
            val widthAnimator = getWidthAnimator(this, selectedWidth + Util.dpToPx(16.0))

            scaleDown.duration = 100
            scaleDown.interpolator = springInterpolator
            scaleDown.playTogether(translateAnimator, widthAnimator)
            exits.playTogether(exitAnimators)
        }


        // Stage one moves every stacked card and fades the headers together over 200ms.
        // selectedAnims then runs the slide-outs and after them the 100ms move and narrowing of
        // the selected card.
        val topPos =
                AnimatorSet()

        topPos.interpolator = interpolator
        topPos.duration = 200
        topPos.playTogether(animators)
        val selectedAnims = AnimatorSet()
        selectedAnims.interpolator = interpolator
        selectedAnims.playSequentially(exits, scaleDown)

        // Equals the count of cards before the selected one across all sections, since the
        // selected card closes topStack.
        val absoluteIndex = topStack.size - 1

        // With a single item, no animation starts and multiSelectAnimatorSet is not replaced. The
        // callback fires after 100ms with singleItem set to true.
        if (adapter?.count == 1) {
            this.postDelayed(
                    {
                        multiSelectAnimationFinished(
                                absoluteIndex, true
                        )
                    }, 100
            )
            return
        }

        multiSelectAnimatorSet = AnimatorSet()
        multiSelectAnimatorSet!!.playSequentially(topPos, selectedAnims)
        multiSelectAnimatorSet!!.addListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        multiSelectAnimationFinished(
                                absoluteIndex, false
                        )
                    }

                    // The measured height changes as soon as selectionActive is true, so a layout
                    // is requested. Once it is done the parent ScrollView is scrolled up and
                    // locked.
                    override fun onAnimationStart(animation: Animator) {
                        requestLayout()
                        Util.registerForLayout(
                                this@StackViewLayout,
                                object : Util.LayoutDoneListener<View> {
                                    override fun onLayoutFinished(view: View) {
                                        scrollParentToTop()
                                    }
                                }
                        )
                    }
                })
        multiSelectAnimatorSet!!.start()
    }

    /**
     * expand a given view list to the `newSize` (number of views to show) by creating new views using the
     * stackAdapter.
     */
    private fun expandViewList(
            section: Int, viewList: MutableList<ViewHolder>,
            newSize: Int
    ) {
        // Child index where the section's first card sits: 5 for the four headers and
        // supplementary view that init adds, plus the cards of earlier sections. Example:
        // inserting into section 2 with first and second sizes 3 and 2 gives 10, so new cards go
        // ahead of that section's existing cards in draw order.
        val offset = when (section) {
            0 -> 5
            1 -> 5 + firstSectionItems.size
            2 -> 5 + firstSectionItems.size + secondSectionItems.size
            3 -> 5 + firstSectionItems.size + secondSectionItems.size + thirdSectionItems.size
            else -> 0
        }

        // Adds cards until the list holds newSize; from size 2 to newSize 5 the loop runs for i =
        // 2, 3, 4 and creates three holders, which are not bound here.
        val limit = newSize - 1

        var i = viewList.size - 1
        while (i < limit) {
            i++
            val newViewHolder = adapter?.createView(section, this)
            if (!firstSectionSelectable || section != 0) {
                newViewHolder?.rootView?.setOnClickListener(viewClickListener)
            }
            val view = newViewHolder?.rootView
            addView(view, offset)
            newViewHolder?.run{ viewList.add(this) }
        }

        Timber.v("New size %d", viewList.size)
    }

    /**
     * List form of the elevation lookup; only the list's size is used.
     */
    private fun getElevationForPosition(
            itemIndex: Int,
            list: List<*>
    ): Float {
        return getElevationForPosition(itemIndex, list.size)
    }

    /**
     * This getter also sets the header's visibility, and it runs both in resetStack and onMeasure.
     * A hidden or empty first section gives 0, so the sections below move up.
     */
    private fun getFirstHeaderHeight(): Int {
        return if (!topHeaderShown) {
            firstHeaderView.visibility = View.INVISIBLE
            0
        } else if (firstSectionItems.isEmpty()) {
            firstHeaderView.visibility = View.INVISIBLE
            0
        } else {
            firstHeaderView.visibility = View.VISIBLE
            firstHeaderView.height
        }
    }

    /**
     * When the header is disabled it returns 0 without changing visibility; an empty section hides
     * the header.
     */
    private fun getFourthHeaderHeight(): Int {
        return if (!fourthHeaderEnabled) {
            0
        } else if (fourthSectionItems.isEmpty()) {
            fourthHeaderView.visibility = View.INVISIBLE
            0
        } else {
            fourthHeaderView.visibility = View.VISIBLE
            fourthHeaderView.height
        }
    }

    private fun getScaleForPosition(
            itemIndex: Int, list: List<*>?
    ): Float {
        return getScaleForPosition(itemIndex, list!!.size)
    }

    private fun getSecondHeaderHeight(): Int {
        return if (!secondHeaderEnabled) {
            0
        } else if (secondSectionItems.isEmpty()) {
            secondHeaderView.visibility = View.INVISIBLE
            0
        } else {
            secondHeaderView.visibility = View.VISIBLE
            secondHeaderView.height
        }
    }

    /**
     * Used only in the selected-state height, where the supplementary view is part of the measured
     * total.
     */
    private fun getSupplementaryViewHeight(): Int {
        return supplementaryView.height
    }

    private fun getThirdHeaderHeight(): Int {
        return if (!thirdHeaderEnabled) {
            0
        } else if (thirdSectionItems.isEmpty()) {
            thirdHeaderView.visibility = View.INVISIBLE
            0
        } else {
            thirdHeaderView.visibility = View.VISIBLE
            thirdHeaderView.height
        }
    }

    /**
     * Animates layoutParams.width from the view's current width to widthPx and asks for layout on
     * every frame. A hardware layer is set for the duration and removed in the end listener.
     */
    private fun getWidthAnimator(
            viewToAnimate: View, widthPx: Int
    ): ValueAnimator {
        val valueAnimator = ValueAnimator.ofInt(viewToAnimate.width, widthPx)
        valueAnimator.interpolator = FastOutSlowInInterpolator()
        viewToAnimate.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                viewToAnimate.setLayerType(View.LAYER_TYPE_NONE, null)
            }
        })
        valueAnimator.addUpdateListener {
            val layoutParams = viewToAnimate.layoutParams
            layoutParams.width = it.animatedValue as Int
            viewToAnimate.requestLayout()
        }
        return valueAnimator
    }

    /**
     * Full rebuild: every existing holder is removed from the layout and released, then each
     * section is recreated and bound at positions 0 until its count. A null adapter or a zero
     * count leaves the section empty.
     */
    private fun initItems() {
        for (viewHolder in firstSectionItems) {
            removeView(viewHolder.rootView)
            viewHolder.release()
        }
        for (viewHolder in secondSectionItems) {
            removeView(viewHolder.rootView)
            viewHolder.release()
        }
        for (viewHolder in thirdSectionItems) {
            removeView(viewHolder.rootView)
            viewHolder.release()
        }
        for (viewHolder in fourthSectionItems) {
            removeView(viewHolder.rootView)
            viewHolder.release()
        }
        firstSectionItems.clear()
        secondSectionItems.clear()
        thirdSectionItems.clear()
        fourthSectionItems.clear()

        val firstCount = adapter?.firstSectionCount ?: 0
        for (i in 0 until firstCount) {
            val viewHolder = createViewHolderFromAdapter(0)
            adapter?.bindFirstSectionView(viewHolder, i)
            viewHolder?.run { firstSectionItems.add(this) }
        }

        val secondCount = adapter?.secondSectionCount ?: 0
        for (i in 0 until secondCount) {
            val viewHolder = createViewHolderFromAdapter(1)
            adapter?.bindSeconSectionView(viewHolder, i)
            viewHolder?.run { secondSectionItems.add(this) }
        }

        val thirdCount = adapter?.thirdSectionCount ?: 0
        for (i in 0 until thirdCount) {
            val viewHolder = createViewHolderFromAdapter(2)
            adapter?.bindThirdSection(viewHolder, i)
            viewHolder?.run { thirdSectionItems.add(this) }
        }

        val fourthCount = adapter?.fourthSectionCount ?: 0
        for (i in 0 until fourthCount) {
            val viewHolder = createViewHolderFromAdapter(3)
            adapter?.bindFourthSection(viewHolder, i)
            viewHolder?.run { fourthSectionItems.add(viewHolder) }
        }
    }

    /**
     * True while any of the three animator sets is running; setSelectedItem uses it to decide
     * whether to cancel first.
     */
    private fun isAnimationRunning(): Boolean {
        return (primaryAnimatorSet != null && primaryAnimatorSet!!.isRunning
                || resetAnimatorSet != null && resetAnimatorSet!!.isRunning
                || multiSelectAnimatorSet != null && multiSelectAnimatorSet!!.isRunning)
    }

    /**
     * The callback fires once until multiSelectNotified is cleared by a reset or onChanged. Half a
     * second later the selected view's layout params go back to full width and wrap-content
     * height, whatever the width animator left.
     */
    private fun multiSelectAnimationFinished(absoluteIndex: Int, singleItem: Boolean) {
        if (!multiSelectNotified) {
            multiSelectCallback.onMultiAnimationEnded(selectedSection, this.selectedIndex, absoluteIndex, singleItem)
            multiSelectNotified = true
        }
        val posLaterThreadStart = Runnable {
            selectedView?.layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            selectedView?.requestLayout()
        }
        this@StackViewLayout.postDelayed(posLaterThreadStart, 500)
    }

    /**
     * Requests a layout and runs resetStack only after it finishes, so card and header heights are
     * current. The optional runnable runs when the reset animation ends.
     */
    private fun postResetStack(b: Runnable? = null) {
        requestLayout()
        Util.registerForLayout(
                this@StackViewLayout,
                object : Util.LayoutDoneListener<View> {
                    override fun onLayoutFinished(view: View) {
                        resetStack(b)
                    }
                }
        )
    }

    /**
     * Rebinds by index without checking the list size, so the list must already hold at least
     * firstSectionCount holders; callers run reuseOrCreateViewsForSection first. Each reInitialize
     * method also schedules its own reset.
     */
    private fun reInitializeFirst() {
        val firstCount = adapter?.firstSectionCount ?: 0
        for (i in 0 until firstCount) {
            adapter?.bindFirstSectionView(firstSectionItems[i], i)
        }
        postResetStack()
    }

    private fun reInitializeFourth() {
        val fourthCount = adapter?.fourthSectionCount ?: 0
        for (i in 0 until fourthCount) {
            adapter?.bindFourthSection(fourthSectionItems[i], i)
        }
        postResetStack()
    }

    private fun reInitializeSecond() {
        val secondCount = adapter?.secondSectionCount ?: 0
        for (i in 0 until secondCount) {
            adapter?.bindSeconSectionView(secondSectionItems[i], i)
        }
        postResetStack()
    }

    private fun reInitializeThird() {
        val thirdCount = adapter?.thirdSectionCount ?: 0
        for (i in 0 until thirdCount) {
            adapter?.bindThirdSection(thirdSectionItems[i], i)
        }
        postResetStack()
    }

    /**
     * Re-runs whichever state is showing, so a changed scale factor or header setting takes effect
     * at once.
     */
    private fun refreshStack() {
        if (selectionActive) {
            selectedView?.let { setSelectedItem(it) }
        } else {
            resetStack()
        }
    }

    /**
     * Lays the resting stack top to bottom: first header at 0, then each section below its header,
     * each header at the y returned for the section above. Example: first header 40 tall and two
     * cards of 200 with overlap 61 put the cards at 40 and 101, so the second header goes to 301.
     * Everything plays together for 400ms.
     */
    private fun resetStack(d: Runnable? = null) {
        // Cleared before any scale is computed so the resting minimumScaleFactor applies; it is
        // also cleared before cancelAnimations, which does not depend on it.
        selectionActive = false
        cancelAnimations()
        restoreSelectedItemElevation()

        val animators = LinkedList<Animator>()


        //animate in the first header
        var holders = AnimationUtil.calcPropertyHolderYandAlpha(0f, 1f)
        var animator = ObjectAnimator.ofPropertyValuesHolder(firstHeaderView, *holders)
        animators.add(animator)

        //animate in the first section items, return height...
        val secHeaderTop =
                addStackAnimatorsToViews(
                        getFirstHeaderHeight(),
                        animators,
                        firstSectionItems
                )

        //animate in second header
        holders = AnimationUtil.calcPropertyHolderYandAlpha(
                secHeaderTop.toFloat(),
                1f
        )
        animator = ObjectAnimator.ofPropertyValuesHolder(
                secondHeaderView, *holders
        )
        animators.add(animator)

        //animate in the second section items, return height...
        val thirdHeaderTop =
                addStackAnimatorsToViews(
                        secHeaderTop + getSecondHeaderHeight(),
                        animators,
                        secondSectionItems
                )

        //animate in third header
        holders = AnimationUtil.calcPropertyHolderYandAlpha(
                thirdHeaderTop.toFloat(),
                1f
        )
        animator = ObjectAnimator.ofPropertyValuesHolder(thirdHeaderView, *holders)
        animators.add(animator)

        val fourthHeaderTop = addStackAnimatorsToViews(
                thirdHeaderTop + getThirdHeaderHeight(),
                animators,
                thirdSectionItems
        )

        //animate in fourth header
        holders = AnimationUtil.calcPropertyHolderYandAlpha(
                fourthHeaderTop.toFloat(),
                1f
        )
        animator = ObjectAnimator.ofPropertyValuesHolder(fourthHeaderView, *holders)
        animators.add(animator)

        val bottomGroupTop =
                fourthHeaderTop + getFourthHeaderHeight()

        //animate out of view the supplementary view
        holders = AnimationUtil.calcPropertyHolderYandAlpha(
                bottomGroupTop.toFloat(),
                0f
        )
        animator = ObjectAnimator.ofPropertyValuesHolder(supplementaryView, *holders)
        animators.add(animator)

        addStackAnimatorsToViews(bottomGroupTop, animators, fourthSectionItems)

        // Runs as soon as the animation is built, not when it ends.
        signalViewShownWhenNormal()

        resetAnimatorSet = AnimatorSet()
        resetAnimatorSet!!.setDuration(400)
        resetAnimatorSet!!.setInterpolator(LinearOutSlowInInterpolator())
        resetAnimatorSet!!.playTogether(animators)

        resetAnimatorSet!!.addListener(
                object : AnimatorListenerAdapter() {
                    // On end the hardware layers are cleared. An unselect notice is sent only if a
                    // selection was reported, and then the caller's runnable runs, which is how
                    // setSelection starts its selection after the reset settles.
                    override fun onAnimationEnd(animation: Animator) {
                        restoreLayers()
                        if (multiSelectNotified) {
                            selectionObserver.onStackItemUnSelected(this@StackViewLayout.selectedSection, this@StackViewLayout.selectedIndex)
                            multiSelectNotified = false
                        }
                        d?.run()
                    }

                    // The measured height switches back to the resting formula, so a layout is
                    // requested, and the scroll lock set during selection is removed.
                    override fun onAnimationStart(animation: Animator) {
                        requestLayout()
                        restoreScrolling()
                    }
                }
        )

        resetAnimatorSet?.start()
    }

    private fun restoreLayers() {
        for (viewHolder in firstSectionItems) {
            viewHolder.rootView.setLayerType(View.LAYER_TYPE_NONE, null)
        }
        for (viewHolder in secondSectionItems) {
            viewHolder.rootView.setLayerType(View.LAYER_TYPE_NONE, null)
        }
        for (viewHolder in thirdSectionItems) {
            viewHolder.rootView.setLayerType(View.LAYER_TYPE_NONE, null)
        }
        for (viewHolder in fourthSectionItems) {
            viewHolder.rootView.setLayerType(View.LAYER_TYPE_NONE, null)
        }
    }

    /**
     * Acts only when the direct parent is a ScrollView; removing the touch listener lets it scroll
     * again.
     */
    private fun restoreScrolling() {
        val scrollParent = parent
        if (scrollParent is ScrollView) {
            scrollParent.setOnTouchListener(null)
        }
    }

    /**
     * selectedView stays set after a reset, so this restores the elevation of the last selected
     * card each time resetStack runs.
     */
    private fun restoreSelectedItemElevation() {
        val selectedItem = selectedView
        if (selectedItem is CardView) {
            selectedItem.cardElevation = selectedElevation
        }
    }

    /**
     * Brings one section's holder count in line with the adapter's count by removing views from
     * the end or creating new ones. It does not bind, and any section number outside 0..3 is
     * ignored.
     */
    private fun reuseOrCreateViewsForSection(section: Int) {
        when (section) {
            0 -> {
                val firstSize = firstSectionItems.size
                val firstNewSize = adapter?.firstSectionCount ?: 0
                val sizeDiff = firstSize - firstNewSize
                if (sizeDiff != 0) {
                    if (sizeDiff > 0) {
                        shrinkViewList(firstSectionItems, firstNewSize)
                    } else {
                        expandViewList(0, firstSectionItems, firstNewSize)
                    }
                }
            }
            1 -> {
                val secondSize = secondSectionItems.size
                val secondNewSize = adapter?.secondSectionCount ?: 0
                val sizeDiff = secondSize - secondNewSize
                if (sizeDiff != 0) {
                    if (sizeDiff > 0) {
                        shrinkViewList(secondSectionItems, secondNewSize)
                    } else {
                        expandViewList(1, secondSectionItems, secondNewSize)
                    }
                }
            }
            2 -> {
                val thirdSize = thirdSectionItems.size
                val bottomNewSize = adapter?.thirdSectionCount ?: 0
                val sizeDiff = thirdSize - bottomNewSize
                if (sizeDiff != 0) {
                    if (sizeDiff > 0) {
                        shrinkViewList(thirdSectionItems, bottomNewSize)
                    } else {
                        expandViewList(2, thirdSectionItems, bottomNewSize)
                    }
                }
            }
            3 -> {
                val fourthSize = fourthSectionItems.size
                val fourthNewSize = adapter?.fourthSectionCount ?: 0
                val sizeDiff = fourthSize - fourthNewSize
                if (sizeDiff != 0) {
                    if (sizeDiff > 0) {
                        shrinkViewList(fourthSectionItems, fourthNewSize)
                    } else {
                        expandViewList(3, fourthSectionItems, fourthNewSize)
                    }
                }
            }
        }
    }

    // Scrolls the parent to the top and blocks touch scrolling until restoreScrolling() is called.
    internal fun scrollParentToTop() {

        val scrollParent = parent
        if (scrollParent is ScrollView) {
            scrollParent.smoothScrollTo(0, 0)
            // The listener returns true for every event, consuming all touches so the ScrollView
            // cannot be dragged until restoreScrolling.
            scrollParent.setOnTouchListener { _, _ -> true }
        }
    }

    /**
     * A running animation is cancelled before the selection animation starts, so two sets never
     * drive the same views.
     */
    private fun setSelectedItem(viewToSelect: View) {
        if (selectionEnabled) {
            if (isAnimationRunning()) {
                cancelAnimations()
            }
            doMultiSelectAnimation(viewToSelect)
        }
    }

    /**
     * shrink a given view list to the `newSize` (number of views to show) by detaching the extra views
     * from this view.
     */
    private fun shrinkViewList(viewHolders: LinkedList<ViewHolder>, newSize: Int) {
        // Removes root views at positions newSize until size from this layout and then truncates
        // the list through subList. Example: size 5 and newSize 3 drop positions 3 and 4. The
        // dropped holders are not released here.
        val size = viewHolders.size
        for (i in newSize until size) {
            removeView(viewHolders[i].rootView)
        }
        viewHolders.subList(newSize, size).clear()
        Timber.v("New size %d", viewHolders.size)
    }

    /**
     * Only the last card of each non-empty section is shown in full in the resting stack; the
     * cards above it are partly covered.
     */
    private fun signalViewShownWhenNormal() {
        if (!firstSectionItems.isEmpty()) firstSectionItems.last.onFullyVisible()
        if (!secondSectionItems.isEmpty()) secondSectionItems.last.onFullyVisible()
        if (!thirdSectionItems.isEmpty()) thirdSectionItems.last.onFullyVisible()
        if (!fourthSectionItems.isEmpty()) fourthSectionItems.last.onFullyVisible()
    }

    /**
     * -1 whenever no selection is active, even though selectedIndex keeps its last value.
     */
    val selectedItemIndex: Int
        get() = if (selectionActive) this.selectedIndex else -1

    /**
     * Cancels without listeners, so no end callbacks run after detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        recycledViewCache?.dropCache()
        cancelAnimations()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * The resting height matches resetStack's layout. Each non-empty section adds n × overlap +
     * (last height − overlap); two cards of 200 with overlap 61 add 122 + 139 = 261, which is 61 +
     * 200. The header heights and vertical padding are added on top.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)


        var heightPx = -1

        val isFirstSectionNonEmpty = !firstSectionItems.isEmpty()
        val isSecondSectionNonEmpty = !secondSectionItems.isEmpty()
        val isThirdSectionNonEmpty = !thirdSectionItems.isEmpty()
        val isFourthSectionNonEmpty = !fourthSectionItems.isEmpty()

        val paddingYPx = paddingTop + paddingBottom

        if (!selectionActive) {
            val headerHeightPx = getFirstHeaderHeight()
            val secondHeaderHeight = getSecondHeaderHeight()
            val thirdHeaderHeight = getThirdHeaderHeight()
            val fourthHeaderHeight = getFourthHeaderHeight()

            val firstSectionHeight = if (isFirstSectionNonEmpty) {
                firstSectionItems.size * itemOverlapPx + (firstSectionItems.last.rootView.height - itemOverlapPx)
            } else 0

            val secondSectionHeight =
                    if (isSecondSectionNonEmpty) secondSectionItems.size * itemOverlapPx + (secondSectionItems.last.rootView.height - itemOverlapPx) else 0

            val thirdSectionHeight =
                    if (isThirdSectionNonEmpty) thirdSectionItems.size * itemOverlapPx + (thirdSectionItems.last.rootView.height - itemOverlapPx) else 0

            val fourthSectionHeight =
                    if (isFourthSectionNonEmpty) fourthSectionItems.size * itemOverlapPx + (fourthSectionItems.last.rootView.height - itemOverlapPx) else 0

            val itemsHeightPx =
                    firstSectionHeight + secondSectionHeight + thirdSectionHeight + fourthSectionHeight
            heightPx =
                    headerHeightPx + secondHeaderHeight + thirdHeaderHeight + fourthHeaderHeight + itemsHeightPx + paddingYPx
            setMeasuredDimension(measuredWidth, heightPx)
        } else {
            // The selected-state height is the selected card, the supplementary view, (total cards
            // − 2) × stackGapSelectedPx and one more card height, plus padding. Six cards with a
            // gap of 12 give 48 for the list part.
            val modalContentHeightPx = if (selectedView == null) 0 else selectedView!!.height
            val supplementalViewHeightPx = getSupplementaryViewHeight()
            val sizeOfList =
                    firstSectionItems.size + secondSectionItems.size + thirdSectionItems.size + fourthSectionItems.size - 2
            // Each later section with two or more cards overwrites the value, so the
            // second-to-last card of the last such section wins.
            var finalItemHeight = 0
            if (firstSectionItems.size > 1) {
                finalItemHeight = firstSectionItems[firstSectionItems.size - 2].rootView.height
            }
            if (secondSectionItems.size > 1) {
                finalItemHeight = secondSectionItems[secondSectionItems.size - 2].rootView.height
            }
            if (thirdSectionItems.size > 1) {
                finalItemHeight = thirdSectionItems[thirdSectionItems.size - 2].rootView.height
            }
            if (fourthSectionItems.size > 1) {
                finalItemHeight = fourthSectionItems[fourthSectionItems.size - 2].rootView.height
            }

            val listHeightPx = sizeOfList * stackGapSelectedPx

            heightPx = modalContentHeightPx + supplementalViewHeightPx + listHeightPx + finalItemHeight + paddingYPx

            setMeasuredDimension(measuredWidth, heightPx)
        }
    }

    /**
     * Public entry to schedule a reset after layout; endRunnable runs once the reset animation
     * ends.
     */
    fun requestResetStack(endRunnable: Runnable?) {
        postResetStack(endRunnable)
    }

    /**
     * Both scale setters redraw the current state at once through refreshStack.
     */
    fun setMinimumScaleFactor(minimumScaleFactor: Float) {
        this.minimumScaleFactor = minimumScaleFactor
        refreshStack()
    }

    fun setMinimumScaleFactorSelected(minimumScaleFactor: Float) {
        this.minimumScaleFactorSelected = minimumScaleFactor
        refreshStack()
    }

    fun setSecondHeaderText(res: Int) {
        secondHeaderView.setText(res)
    }

    /**
     * Not applied to a selection already on screen; the new gap is used by the next selection
     * animation and measure.
     */
    fun setStackGapSelectedPx(stackGapSelectedPx: Int) {
        this.stackGapSelectedPx = stackGapSelectedPx
    }

    /**
     * Replaces the supplementary view and inserts the new one at child index
     * firstSectionItems.size + 1 with alpha 0. After it is laid out, the current state is rebuilt
     * so its height is taken into account.
     */
    fun setSupplementaryViewLayout(supplementaryLayout: Int): View {
        removeView(supplementaryView)
        supplementaryView =
                LayoutInflater.from(context).inflate(supplementaryLayout, this, false)
        supplementaryView.alpha = 0f

        addView(supplementaryView, firstSectionItems.size + 1)

        Util.registerForLayout(supplementaryView, object : Util.LayoutDoneListener<View> {
            override fun onLayoutFinished(view: View) {
                if (selectionActive) {
                    selectedView?.let { setSelectedItem(it) }
                } else {
                    resetStack()
                }
            }
        })

        return supplementaryView
    }

    /**
     * The top header's visibility is decided in getFirstHeaderHeight during the refresh that
     * follows.
     */
    fun showTopHeader(showTopHeader: Boolean) {
        topHeaderShown = showTopHeader
        refreshStack()
    }



    /**
     * Maps the index from the range 0..maxSize onto the 4dp..12dp elevation range. Indexes stop at
     * maxSize − 1, so the last card stays just under the maximum.
     */
    private fun getElevationForPosition(
            itemIndex: Int, maxSize: Int
    ): Float {
        // low index means more toward background means lower elevation
        return Util.mapValueFromRangeToRange(
                itemIndex.toDouble(),
                0.0,
                maxSize.toDouble(),
                minElevationPx.toDouble(),
                maxElevationPx.toDouble()
        )
                .toFloat()
    }

    /**
     * Same mapping onto minimum scale..1.0. The minimum comes from minimumScaleFactorSelected or
     * minimumScaleFactor depending on selectionActive at call time.
     */
    private fun getScaleForPosition(
            itemIndex: Int, maxSize: Int
    ): Float {
        // low index means more toward background means lower scale
        return Util.mapValueFromRangeToRange(
                itemIndex.toDouble(), 0.0, maxSize.toDouble(),
                if (selectionActive) minimumScaleFactorSelected.toDouble() else minimumScaleFactor.toDouble(), 1.0
        )
                .toFloat()
    }

    /**
     * Any card click during a selection returns to the resting stack; otherwise the clicked card
     * becomes the selection.
     */
    private inner class ViewClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            if (selectionActive) {
                resetStack()
            } else {
                setSelectedItem(view)
            }
        }
    }

    /**
     * onChanged resizes all four sections before rebinding them, since the rebind indexes by the
     * new counts. It then schedules one more reset and clears the notified flag.
     */
    private inner class ViewDataObserver : StackViewLayout.AdapterDataObserver() {
        override fun onChanged() {
            reuseOrCreateViewsForSection(0)
            reuseOrCreateViewsForSection(1)
            reuseOrCreateViewsForSection(2)
            reuseOrCreateViewsForSection(3)
            reInitializeFirst()
            reInitializeSecond()
            reInitializeThird()
            reInitializeFourth()
            postResetStack()
            multiSelectNotified = false
        }

        /**
         * Touches only section 0; the other sections keep their holders and bindings.
         */
        override fun onTopSectionReset() {
            reuseOrCreateViewsForSection(0)
            reInitializeFirst()
        }

        /**
         * Resets first, and the runnable selects the card only after the reset animation ends.
         * index must be valid for that section's current list.
         */
        override fun setSelection(sectionType: Int, index: Int) {
            postResetStack(
                    Runnable {
                        when (sectionType) {
                            0 -> setSelectedItem(firstSectionItems[index].rootView)
                            1 -> setSelectedItem(secondSectionItems[index].rootView)
                            2 -> setSelectedItem(thirdSectionItems[index].rootView)
                            3 -> setSelectedItem(fourthSectionItems[index].rootView)
                        }
                    }
            )
        }

        override fun setSelectionObserver(stackSelectionObserver: StackViewLayout.StackSelectionObserver) {
            selectionObserver = stackSelectionObserver
        }
    }

    /**
     * Contract between the adapter's observable and this layout; ViewDataObserver is its only
     * implementation here.
     */
    abstract class AdapterDataObserver {
        abstract fun onChanged()

        abstract fun onTopSectionReset()

        abstract fun setSelection(sectionType: Int, index: Int)

        abstract fun setSelectionObserver(stackSelectionObserver: StackViewLayout.StackSelectionObserver)
    }

    /**
     * Sends each call to every observer registered through Observable.registerObserver, walking
     * the list from the end.
     */
    class AdapterDataObservable : Observable<StackViewLayout.AdapterDataObserver>() {
        fun notifyChanged() {
            for (i in mObservers.size - 1 downTo 0) {
                mObservers[i]?.onChanged()
            }
        }

        fun notifyTopListReset() {
            for (i in mObservers.size - 1 downTo 0) {
                mObservers[i]?.onTopSectionReset()
            }
        }

        fun setSelection(sectionType: Int, index: Int) {
            for (i in mObservers.size - 1 downTo 0) {
                mObservers[i]?.setSelection(sectionType, index)
            }
        }

        fun setSelectionObserver(stackSelectionObserver: StackViewLayout.StackSelectionObserver) {
            for (i in mObservers.size - 1 downTo 0) {
                mObservers[i]?.setSelectionObserver(stackSelectionObserver)
            }
        }
    }

    /**
     * Told once per selection with the card's section, its index in the section, its position
     * across sections, and whether it is the only item.
     */
    interface MultiSelectCallback {
        fun onMultiAnimationEnded(
                section: Int,
                index: Int,
                absoluteIndex: Int,
                singleItem: Boolean)
    }

    /**
     * Told when a reset ends after a selection was reported, with that selection's section and
     * position.
     */
    interface StackSelectionObserver {
        fun onStackItemUnSelected(sectionType: Int, position: Int)
    }

    /**
     * dp sizes are converted to pixels once with Util.dpToPx and shared by all instances.
     */
    companion object {
        private val defaultItemHeightPx = Util.dpToPx(61.0)
        private val stackGapPx = Util.dpToPx(12.0)
        private val minElevationPx = Util.dpToPx(4.0).toFloat()
        private val maxElevationPx = Util.dpToPx(12.0).toFloat()

        /**
         * Shared interpolator for the selected card's final move and narrowing.
         */
        private val springInterpolator = SpringInterpolator(.2, 4.0)
    }

    init {

        // The no-op observer and callback let reset and selection code call them before setAdapter
        // supplies real ones.
        viewDataObserver = ViewDataObserver()
        selectionObserver = object : StackSelectionObserver {
            override fun onStackItemUnSelected(sectionType: Int, position: Int) {
            }
        }
        multiSelectCallback = object : MultiSelectCallback {
            override fun onMultiAnimationEnded(
                    section: Int,
                    index: Int,
                    absoluteIndex: Int,
                    singleItem: Boolean) {
            }
        }

        viewClickListener = ViewClickListener()

        itemOverlapPx = defaultItemHeightPx
        stackGapSelectedPx = stackGapPx

        val layoutInflater = LayoutInflater.from(context)

        selectionActive = false
        multiSelectNotified = false

        firstHeaderView = layoutInflater.inflate(R.layout.section_header, this, false) as TextView

        secondHeaderView = layoutInflater.inflate(R.layout.section_header, this, false) as TextView

        thirdHeaderView = layoutInflater.inflate(R.layout.section_header, this, false) as TextView

        fourthHeaderView = layoutInflater.inflate(R.layout.section_header, this, false) as TextView

        // The four headers and the supplementary view are the first five children, which
        // expandViewList's insertion offset counts on.
        addView(thirdHeaderView)
        addView(firstHeaderView)
        addView(secondHeaderView)
        addView(fourthHeaderView)

        supplementaryView =
                layoutInflater.inflate(R.layout.default_focused_action_layout, this, false)

        if (supplementaryView != null)
            supplementaryView.alpha = 0f

        addView(supplementaryView)

        // Scheduled before any adapter is set, so this first reset places only the headers and the
        // supplementary view.
        postResetStack()
        recycledViewCache = ViewCache.newInstance()
    }
}
