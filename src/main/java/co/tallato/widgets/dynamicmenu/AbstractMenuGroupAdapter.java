package co.tallato.widgets.dynamicmenu;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import co.tallato.sdk.model.menu.MenuGroup;
import co.tallato.sdk.model.menu.MenuItem;

import org.octa.tallato.R;

/**
 * The groups of a configured menu. Each group row lists its items in its
 * R.id.dynamicMenuItemRecyclerView, through the item adapter the subclass makes, and their clicks
 * go to the MenuClickManager.
 * (Java, as its Kotlin subclasses take the items both as List and as MutableList.)
 */
public abstract class AbstractMenuGroupAdapter<GH extends AbstractMenuGroupAdapter.AbstractMenuGroupHolder,
        IH extends AbstractMenuItemAdapter.AbstractMenuItemHolder> extends RecyclerView.Adapter<GH> {

    private final Context context;
    private final MenuClickManager menuClickManager;
    private List<MenuGroup> menuGroups = new ArrayList<>();

    public AbstractMenuGroupAdapter(Context context, MenuClickManager menuClickManager) {
        this.context = context;
        this.menuClickManager = menuClickManager;
    }

    public abstract AbstractMenuItemAdapter<IH> createMenuItemAdapter(Context context, MenuClickManager menuClickManager, List<MenuItem> menuItems);

    public abstract void onBindViewHolder(GH holder, int position, MenuGroup menuGroup);

    @Override
    public void onBindViewHolder(@NonNull GH holder, int position) {
        MenuGroup menuGroup = menuGroups.get(position);
        RecyclerView itemList = holder.itemView.findViewById(R.id.dynamicMenuItemRecyclerView);
        itemList.setAdapter(createMenuItemAdapter(context, menuClickManager, menuGroup.getItems()));
        onBindViewHolder(holder, position, menuGroup);
    }

    @Override
    public int getItemCount() {
        return menuGroups.size();
    }

    public List<MenuGroup> getMenuGroups() {
        return menuGroups;
    }

    /** Shows these groups; null shows none. */
    public void setMenuGroups(List<MenuGroup> menuGroups) {
        this.menuGroups = menuGroups == null ? new ArrayList<>() : menuGroups;
        notifyDataSetChanged();
    }

    public static class AbstractMenuGroupHolder extends RecyclerView.ViewHolder {
        public AbstractMenuGroupHolder(View itemView) {
            super(itemView);
        }
    }
}
