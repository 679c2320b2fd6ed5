/*
 * Adapts a list of passes to a RecyclerView, where the pass positions come first and a single Load
 * More position may follow them. getItemViewType, getItemCount and onBindViewHolder all count
 * passes through passCount, so a null list counts as no rows. Each bind prepares a recycled
 * SingleItemViewHolder: it resets the pass's accessibility text, hands over the list, pass type
 * and listener, clears the old rows and appends one row per usable configured row type. confHelper
 * is injected in the constructor, and clickListener is read only when a card or the Load More row
 * is tapped.
 */
package co.tallato.use_tickets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.tallato.CustomerMobileApp;
import co.tallato.helpers.ConfHelper;
import co.tallato.sdk.Pass;
import co.tallato.sdk.model.config.PassViewRowConfiguration;
import co.tallato.use_tickets.PassType;
import co.tallato.use_tickets.viewholder.SingleItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.octa.tallato.R;

/**
 * Lists passes as cards, one SingleItemViewHolder each, with a row for every configured single-item
 * row type. A Load More row follows the passes while showLoadMoreButton(true) is in force.
 */
public class UseTicketsAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Pass rows take positions 0 to passCount - 1, so the Load More row, when shown, is always at
     * position passCount.
     */
    private static final int VIEW_TYPE_PASS = 0;
    private static final int VIEW_TYPE_LOAD_MORE = 1;

    @Inject
    ConfHelper confHelper;

    /**
     * Starts empty; setPasses may store null, which isEmpty and passCount read as no passes.
     */
    private List<Pass> passes = new ArrayList<>();
    private PassType passType;
    private ClickListener clickListener;
    /**
     * Adds one position after the passes in getItemCount; only showLoadMoreButton changes it, and
     * it redraws the whole list.
     */
    private boolean showLoadMore;

    public UseTicketsAdapterNew(Context context) {
        // Fills confHelper, which onBindViewHolder reads, so it is ready before any bind; the
        // context argument is not kept.
        CustomerMobileApp.Companion.getComponent().inject(this);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public PassType getPassType() {
        return passType;
    }

    public void setPassType(PassType passType) {
        this.passType = passType;
    }

    /**
     * Keeps the caller's list; the caller notifies the change.
     */
    public void setPasses(List<Pass> passes) {
        this.passes = passes;
    }

    public void setPassesAndNotify(List<Pass> passes) {
        this.passes = passes;
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return passes == null || passes.isEmpty();
    }

    /**
     * Puts the given pass in place of the listed pass with the same uuid.
     */
    public void replace(Pass pass) {
        // Linear search by uuid: only the first match is replaced, and a pass with no match is not
        // added. The list is changed in place with no notify, so the caller refreshes the row.
        for (int i = 0; i < passes.size(); i++) {
            if (passes.get(i).getUuid().equals(pass.getUuid())) {
                passes.set(i, pass);
                return;
            }
        }
    }

    public Pass getPassWithUUID(String uuid) {
        for (Pass pass : passes) {
            if (pass.getUuid().equals(uuid)) {
                return pass;
            }
        }
        // Also reached for a null uuid, because equals(null) is false for every listed uuid.
        return null;
    }

    public void showLoadMoreButton(boolean show) {
        showLoadMore = show;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 passes and Load More shown, positions 0 to 2 are passes and position 3
        // is the Load More row.
        return position < passCount() ? VIEW_TYPE_PASS : VIEW_TYPE_LOAD_MORE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            View itemView = inflater.inflate(R.layout.use_tickets_load_more_row, parent, false);
            // clickListener is read at tap time, not here, so it must be set before the row can be
            // tapped.
            itemView.setOnClickListener(v -> clickListener.onLoadMoreClick());
            // The Load More row has nothing to bind, so a plain anonymous holder is enough.
            return new RecyclerView.ViewHolder(itemView) { };
        }
        return new SingleItemViewHolder(inflater.inflate(R.layout.use_tickets_pass_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Skipping non-pass holders also keeps passes.get from being called at position passCount.
        if (!(viewHolder instanceof SingleItemViewHolder)) {
            return;
        }
        SingleItemViewHolder holder = (SingleItemViewHolder) viewHolder;
        Pass pass = passes.get(position);
        // The rows append to the pass's accessibility text, so it starts empty on every bind.
        pass.getAccessibilityText().setLength(0);
        holder.setPasses(passes);
        holder.setPassType(passType);
        holder.setClickListener(clickListener);
        // Dots are shown for every pass type but UNATTACHED, including a null pass type.
        holder.showDots(passType != PassType.UNATTACHED);
        // Holders are recycled, so rows added on an earlier bind are removed before this bind
        // appends new ones.
        holder.removeRows();
        holder.bind(pass);
        // Rows are added in configuration order. Null rows, rows with no single-item type and
        // types with an empty item are skipped, and with no configuration the card shows only what
        // bind draws.
        if (confHelper.getOrganizationPassRowConfigs() != null) {
            for (PassViewRowConfiguration row : confHelper.getOrganizationPassRowConfigs()) {
                if (row != null && row.getSingleItemRowType() != null
                        && !row.getSingleItemRowType().getItem().isEmpty()) {
                    holder.addSingleItemRow(row.getSingleItemRowType(), position);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: no passes with Load More shown gives 1, a list holding only the Load More row.
        return passCount() + (showLoadMore ? 1 : 0);
    }

    private int passCount() {
        return passes != null ? passes.size() : 0;
    }

    public interface ClickListener {
        /**
         * A tap on a pass card: the pass, its selection overlay, the card, and how many passes the
         * list holds.
         */
        void onClick(Pass pass, LinearLayout selectionOverlay, View card, int noOfPasses);

        void onMoreDotsClick(Pass pass);

        void onLoadMoreClick();
    }
}
