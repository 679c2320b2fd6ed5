/*
 * A bottom sheet that lists fare media and reports the one the user picks. The primary constructor
 * carries the cards, display flags and callback. onViewCreated builds a FareMediumSelectionAdapter
 * from them, and a pick invokes selectionListener and then dismisses. Each dismiss, whether from
 * the close button or a pick, is delayed by 200 ms through the overridden dismiss.
 */
package co.tallato.manage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.tallato.databinding.FareMediumSelectionBottomSheetBinding
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.helpers.ConfHelper
import co.tallato.transfer_virtual_card.FareMediumSelectionAdapter
import co.tallato.widgets.util.postDelay
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class FareMediumSelectionBottomSheet(
    private val confHelper: ConfHelper?,
    private val fareMediumList: List<FareMedium>,
    private val title: String,
    private val showRiderTypes: Boolean,
    private val showRemainingTransfer: Boolean,
    private val showPasses: Boolean,
    val selectionListener: (fareMedium: FareMedium) -> Unit
) : BottomSheetDialogFragment() {

    /** The system re-creates a sheet that was showing with this; having no cards or listener, it closes. */
    constructor() : this(null, emptyList(), "", false, false, false, {})

    /**
     * Assigned in onCreateView, so reading it before then throws.
     */
    lateinit var binding: FareMediumSelectionBottomSheetBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FareMediumSelectionBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null confHelper only comes from the no-argument constructor. The sheet then closes
        // without wiring any views.
        if (confHelper == null) return dismissAllowingStateLoss()

        binding.closeButton.setOnClickListener {
            dismiss()
        }

        // The heading comes from the fragment's tag and is empty when the sheet was shown without
        // one.
        binding.titleText.text = tag ?: ""
        binding.fareMediumRecyclerView.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.fareMediumRecyclerView.adapter = FareMediumSelectionAdapter(
            fareMediumList,
            confHelper,
            2,
            showRiderTypes,
            showRemainingTransfer,
            showPasses
        ) {
            // The listener runs immediately, while the sheet stays visible for the 200 ms dismiss
            // delay.
            selectionListener.invoke(it)
            dismiss()
        }
    }

    /**
     * Only this path is delayed. The dismissAllowingStateLoss call in onViewCreated closes the
     * sheet at once.
     */
    override fun dismiss() {
        // Dismiss after a short delay
        postDelay(200) {
            super.dismiss()
        }
    }
}
