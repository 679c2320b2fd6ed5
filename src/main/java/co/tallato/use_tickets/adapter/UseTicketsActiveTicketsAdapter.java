/*
 * RecyclerView adapter that shows one card per pass: the card's label is the pass's label name,
 * followed by one row for each organization-wide single-item row configuration whose item is not
 * empty. Dependencies are injected from the application component in the constructor, so
 * confHelper is set before any binding happens. Because holders are recycled, bind strips the rows
 * a holder added earlier before onBindViewHolder appends new ones, so rows from one pass never
 * pile onto another's card.
 */
package co.tallato.use_tickets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.tallato.CustomerMobileApp;
import co.tallato.R;
import co.tallato.helpers.ConfHelper;
import co.tallato.sdk.Pass;
import co.tallato.sdk.model.config.PassViewRowConfiguration;
import co.tallato.sdk.model.config.RowType;
import co.tallato.use_tickets.passview.BaseItemRowHolder;
import co.tallato.use_tickets.passview.PassViewFactory;
import co.tallato.use_tickets.passview.SingleItemRowHolder;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class UseTicketsActiveTicketsAdapter extends RecyclerView.Adapter<UseTicketsActiveTicketsAdapter.MyViewHolder> {

    @Inject
    ConfHelper confHelper;

    @Inject
    PassViewFactory passViewFactory;

    /**
     * Replaced wholesale by setPasses; isEmpty and getItemCount treat a null list as holding no
     * passes.
     */
    private List<Pass> passes = new ArrayList<>();
    private Context context;

    public UseTicketsActiveTicketsAdapter(Context context) {
        this.context = context;
        // Must run before any binding, because onBindViewHolder reads confHelper.
        CustomerMobileApp.Companion.getComponent().inject(this);
    }

    public boolean isEmpty() {
        return passes != null ? passes.isEmpty() : true;
    }

    /**
     * Keeps the caller's list itself and does not notify the adapter, so the view refreshes only
     * when the caller notifies it.
     */
    public void setPasses(List<Pass> passes) { this.passes = passes; }

    @Override
    public UseTicketsActiveTicketsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int section) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.active_tickets_single_row, parent, false);

        return new UseTicketsActiveTicketsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UseTicketsActiveTicketsAdapter.MyViewHolder holder, int position) {
        Pass pass = passes.get(position);
        // Runs first so rows left on this recycled holder from a previous position are removed
        // before new rows are appended.
        holder.bind(pass.getLabelName());

        if(confHelper.getOrganizationPassRowConfigs() != null) {
            for(PassViewRowConfiguration ele: confHelper.getOrganizationPassRowConfigs()){
                // Null configurations, ones without a single-item row type and ones whose item is
                // empty are skipped; for example, three configurations with one null and one empty
                // item add a single row.
                if (ele != null && ele.getSingleItemRowType() != null) {
                    if(!ele.getSingleItemRowType().getItem().isEmpty()) {
                        holder.addSingleItemRow(ele.getSingleItemRowType(), position);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return passes != null ? passes.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView passType;
        CardView card;
        LinearLayout singleProduct;
        /**
         * Tracks only the rows this holder appended, so bind removes exactly those and leaves the
         * layout's own children in place.
         */
        List<View> singleItemRows = new ArrayList<>();

        public MyViewHolder(View itemView) {
            super(itemView);

            passType = itemView.findViewById(R.id.pass_type);
            card = itemView.findViewById(R.id.card);
            singleProduct = itemView.findViewById(R.id.single_product);

            card.setOnClickListener(v -> {
            });
        }

        void bind(String passName) {
            passType.setText(passName);
            for (View row : singleItemRows) {
                singleProduct.removeView(row);
            }
            singleItemRows.clear();
        }

        void addSingleItemRow(RowType singleItemRow, int position) {
            if(singleItemRow != null) {
                BaseItemRowHolder baseItemRowHolder = new SingleItemRowHolder(singleItemRow, card);
                // Looks the pass up again by position in the adapter's list, so the list must not
                // change between binding the label and adding rows.
                baseItemRowHolder.bindPass(passes.get(position), false);
                singleProduct.addView(baseItemRowHolder.rootView);
                singleItemRows.add(baseItemRowHolder.rootView);
            }
        }
    }
}
