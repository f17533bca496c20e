/*
 * Holds typed references to the views of a tab screen laid out in a ConstraintLayout: a tab bar, a
 * shadow panel, an included toolbar, five labels and a pager. The static bind method looks up each
 * child by resource ID in a fixed order and binds the included toolbar through
 * ToolbarButtonsBinding. Only after all lookups succeed does it build the instance through the
 * private constructor, so every public field is set once and is non-null. The class has no inflate
 * method, so callers must already hold the root view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrarel.jalnonor.widget.BottomTabView;
import com.evrarel.jalnonor.widget.NoTouchViewPager;
import com.evrarel.jalnonor.widget.ShadowLayoutDaily;

public final class BottomTabBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomTabView bottomTabs;

  @NonNull
  public final ShadowLayoutDaily shadowPanel;

  /**
   * This is the nested binding of an included toolbar layout, not a view, so the toolbar's own
   * children are reached through this field rather than through the root.
   */
  @NonNull
  public final ToolbarButtonsBinding includedBar;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final TextView labelFive;

  @NonNull
  public final NoTouchViewPager pager;

  private BottomTabBinding(@NonNull ConstraintLayout rootView, @NonNull BottomTabView bottomTabs,
      @NonNull ShadowLayoutDaily shadowPanel, @NonNull ToolbarButtonsBinding includedBar,
      @NonNull TextView labelOne, @NonNull TextView labelTwo, @NonNull TextView labelThree,
      @NonNull TextView labelFour, @NonNull TextView labelFive, @NonNull NoTouchViewPager pager) {
    this.rootView = rootView;
    this.bottomTabs = bottomTabs;
    this.shadowPanel = shadowPanel;
    this.includedBar = includedBar;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.pager = pager;
  }

  /**
   * Returns the ConstraintLayout that bind received, cast once; every field above is a descendant
   * of it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomTabBinding bind(@NonNull View rootView) {
    // id holds the current lookup so a missing view can be named in the exception.
    int id;
    // Any lookup that finds nothing breaks out of this labeled block with id still holding that
    // lookup's ID, so control skips the constructor and falls through to the exception below;
    // reaching the return means all eight lookups succeeded.
    missingId: {
      id = 2131361978;
      // findChildViewById searches below rootView, not rootView itself, and its generic result is
      // cast by the assignment, so a view of another class under this ID would throw
      // ClassCastException here instead of the missing-view exception.
      BottomTabView bottomTabs = ViewBindings.findChildViewById(rootView, id);
      if (bottomTabs == null) {
        break missingId;
      }

      id = 2131362009;
      ShadowLayoutDaily shadowPanel = ViewBindings.findChildViewById(rootView, id);
      if (shadowPanel == null) {
        break missingId;
      }

      id = 2131362020;
      View includedBar = ViewBindings.findChildViewById(rootView, id);
      if (includedBar == null) {
        break missingId;
      }
      // The found view is handed to ToolbarButtonsBinding.bind, and the constructor stores the
      // resulting binding rather than the raw view.
      ToolbarButtonsBinding binding_includedBar = ToolbarButtonsBinding.bind(includedBar);

      id = 2131362671;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = 2131362672;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = 2131362679;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = 2131362681;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = 2131362698;
      TextView labelFive = ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = 2131362761;
      NoTouchViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all children are found, so a root of
      // another type fails with ClassCastException rather than with the missing-view message.
      return new BottomTabBinding((ConstraintLayout) rootView, bottomTabs, shadowPanel,
          binding_includedBar, labelOne, labelTwo, labelThree, labelFour, labelFive, pager);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message says
    // which view the layout lacks; the exception type is NullPointerException even though nothing
    // was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
