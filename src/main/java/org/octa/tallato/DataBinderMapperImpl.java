/*
 * Maps the app's data-binding layouts to their binding classes and back. getDataBinder takes a
 * layout id and the root view, checks the view's tag against the one tag expected for that id and
 * builds the matching binding; getLayoutId runs the same table from tag to id; convertBrIdToString
 * turns BR variable ids into names. getDataBinder and getLayoutId hold the same id and tag pairs
 * and have to stay so: a layout present in one and not the other binds by id but not by tag, or
 * the reverse.
 */
package org.octa.tallato;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.tallato.databinding.CardViewProductsBindingImpl;
import co.tallato.databinding.FragmentBuyTicketsBindingImpl;
import co.tallato.databinding.FragmentCardActionBindingImpl;
import co.tallato.databinding.FragmentNotificationDetailBindingImpl;
import co.tallato.databinding.FragmentSelectAgencyBindingImpl;
import co.tallato.databinding.FragmentSignInBindingImpl;
import co.tallato.databinding.ItemAgencyBindingImpl;
import co.tallato.databinding.FragmentFareCappingBindingImpl;
import co.tallato.databinding.ItemFareCapStateNoProgressBindingImpl;
import co.tallato.databinding.ItemFareCapInProgressBindingImpl;
import co.tallato.databinding.ItemFareCapStateCompleteBindingImpl;

/**
 * Written by hand in place of the mapper the data binding compiler generates for the app: layout
 * id -> binding class, checked against the root tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Each branch matches the id first and then insists on its tag, so a view whose tag belongs to
   * another layout throws instead of getting a binding of the wrong type.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    Object tag = view.getTag();
    // This check comes before any id is compared, so an untagged view throws even when its id is
    // not in the table and would otherwise give null.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    if (layoutId == R.layout.fragment_sign_in) {
      if ("layout/fragment_sign_in_0".equals(tag)) {
        return new FragmentSignInBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for fragment_sign_in is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.fragment_notification_detail) {
      if ("layout/fragment_notification_detail_0".equals(tag)) {
        return new FragmentNotificationDetailBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for fragment_notification_detail is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.fragment_select_agency) {
      if ("layout/fragment_select_agency_0".equals(tag)) {
        return new FragmentSelectAgencyBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for fragment_select_agency is invalid. Received: " + tag);
    }
    // For example, R.layout.item_agency with tag "layout/item_agency_0" builds an
    // ItemAgencyBindingImpl, while the same id with "layout/fragment_sign_in_0" throws
    // IllegalArgumentException.
    if (layoutId == R.layout.item_agency) {
      if ("layout/item_agency_0".equals(tag)) {
        return new ItemAgencyBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for item_agency is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.fragment_buy_tickets) {
      if ("layout/fragment_buy_tickets_0".equals(tag)) {
        return new FragmentBuyTicketsBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for fragment_buy_tickets is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.card_view_products) {
      if ("layout/card_view_products_0".equals(tag)) {
        return new CardViewProductsBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for card_view_products is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.fragment_card_action) {
      if ("layout/fragment_card_action_0".equals(tag)) {
        return new FragmentCardActionBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for fragment_card_action is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.fragment_fare_capping) {
      if ("layout/fragment_fare_capping_0".equals(tag)) {
        return new FragmentFareCappingBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for fragment_fare_capping is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.item_fare_cap_state_no_progress) {
      if ("layout/item_fare_cap_state_no_progress_0".equals(tag)) {
        return new ItemFareCapStateNoProgressBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for item_fare_cap_state_no_progress is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.item_fare_cap_in_progress) {
      if ("layout/item_fare_cap_in_progress_0".equals(tag)) {
        return new ItemFareCapInProgressBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for item_fare_cap_in_progress is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.item_fare_cap_state_complete) {
      if ("layout/item_fare_cap_state_complete_0".equals(tag)) {
        return new ItemFareCapStateCompleteBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for item_fare_cap_state_complete is invalid. Received: " + tag);
    }
    // A tagged view whose id is none of the eleven layouts above gives null, because this mapper
    // has no binding for it.
    return null;
  }

  /**
   * The overload for layouts bound through several root views gives null for every id.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  /**
   * Reverse lookup by exact string: "layout/fragment_card_action_0" gives
   * R.layout.fragment_card_action, while a null or unknown tag falls through every check.
   */
  @Override
  public int getLayoutId(String tag) {
    if ("layout/fragment_sign_in_0".equals(tag)) {
      return R.layout.fragment_sign_in;
    }
    if ("layout/fragment_notification_detail_0".equals(tag)) {
      return R.layout.fragment_notification_detail;
    }
    if ("layout/fragment_select_agency_0".equals(tag)) {
      return R.layout.fragment_select_agency;
    }
    if ("layout/item_agency_0".equals(tag)) {
      return R.layout.item_agency;
    }
    if ("layout/fragment_buy_tickets_0".equals(tag)) {
      return R.layout.fragment_buy_tickets;
    }
    if ("layout/card_view_products_0".equals(tag)) {
      return R.layout.card_view_products;
    }
    if ("layout/fragment_card_action_0".equals(tag)) {
      return R.layout.fragment_card_action;
    }
    if ("layout/fragment_fare_capping_0".equals(tag)) {
      return R.layout.fragment_fare_capping;
    }
    if ("layout/item_fare_cap_state_no_progress_0".equals(tag)) {
      return R.layout.item_fare_cap_state_no_progress;
    }
    if ("layout/item_fare_cap_in_progress_0".equals(tag)) {
      return R.layout.item_fare_cap_in_progress;
    }
    if ("layout/item_fare_cap_state_complete_0".equals(tag)) {
      return R.layout.item_fare_cap_state_complete;
    }
    // Resource ids are never 0, so 0 marks a tag with no layout.
    return 0;
  }

  /**
   * Names a BR id by switching on the BR constants. Because each case must be distinct, two BR
   * fields given the same number would stop this class compiling.
   */
  @Override
  public String convertBrIdToString(int localId) {
    switch (localId) {
      case BR._all: return "_all";
      case BR.alphaValue: return "alphaValue";
      case BR.config: return "config";
      case BR.emailError: return "emailError";
      case BR.formattedLoginCredential: return "formattedLoginCredential";
      case BR.model: return "model";
      case BR.passwordError: return "passwordError";
      case BR.notification: return "notification";
      case BR.adapter: return "adapter";
      case BR.agency: return "agency";
      case BR.bindingData: return "bindingData";
      // viewModel is 17 while the rest run 0 to 11; a switch goes by value, not order, so the gap
      // changes no lookup.
      case BR.viewModel: return "viewModel";
      case BR.uiConfig: return "uiConfig";
      // Numbers with no BR field, such as 12 to 16 or 18, give null.
      default: return null;
    }
  }
}
