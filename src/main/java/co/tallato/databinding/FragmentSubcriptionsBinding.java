/*
 * Holds typed references to the subscriptions list views, whose root is itself the
 * EmptyStateLayout. inflate creates the view tree without attaching it and hands its root to bind.
 * bind finds the two children by id and either returns a new instance or throws, naming the first
 * view it could not find.
 */
package co.tallato.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.tallato.widgets.emptystateview.EmptyStateLayout;

import org.octa.tallato.R;

/**
 * Typed references to the views of the subscriptions list (res/layout/fragment_subcriptions.xml);
 * its root is the empty state layout.
 */
public final class FragmentSubcriptionsBinding implements ViewBinding {
  @NonNull
  private final EmptyStateLayout rootView;

  @NonNull
  public final EmptyStateLayout emptyStateLayout;

  @NonNull
  public final RecyclerView subscriptionRecyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentSubcriptionsBinding(@NonNull EmptyStateLayout rootView,
      @NonNull EmptyStateLayout emptyStateLayout, @NonNull RecyclerView subscriptionRecyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.emptyStateLayout = emptyStateLayout;
    this.subscriptionRecyclerView = subscriptionRecyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public EmptyStateLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubcriptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind gets the layout's own root rather than the parent.
    // When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_subcriptions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws on the first missing view and names it in the message.
   */
  @NonNull
  public static FragmentSubcriptionsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id holding the missing view's id, which the
    // code after the block turns into the message.
    missingId: {
      // The root is the empty state layout, so a root of another type fails here with
      // ClassCastException before any lookup.
      EmptyStateLayout emptyStateLayout = (EmptyStateLayout) rootView;

      id = R.id.subscriptionRecyclerView;
      // findChildViewById searches the root's descendants and returns null when none has this id.
      // The list is checked first, so if both views are missing the message names the list.
      RecyclerView subscriptionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionRecyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      return new FragmentSubcriptionsBinding((EmptyStateLayout) rootView, emptyStateLayout,
          subscriptionRecyclerView, swipeRefreshLayout);
    }
    // getResourceName gives the full name in package:type/entry form, so the message identifies
    // the exact id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
