/*
 * Binds main_layout, a ConstraintLayout root with an app bar, an included header, a coordinator, a
 * ViewPager and a tab strip. bind looks up each child in turn. For the header, it hands the found
 * view to HeaderBarBinding.bind, so the nested binding is built and checked in the same pass. The
 * header is therefore exposed as a binding object rather than a raw view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.evrarel.jalnonor.R;
import com.evrarel.jalnonor.widget.CustomSmartTabLayout;
import com.google.android.material.appbar.AppBarLayout;

public final class MainLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Nested binding whose root is the view under the header ID, not this layout's root.
   */
  @NonNull
  public final HeaderBarBinding header;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final CustomSmartTabLayout tabs;

  private MainLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull HeaderBarBinding header, @NonNull CoordinatorLayout coordinator,
      @NonNull ViewPager pager, @NonNull CustomSmartTabLayout tabs) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.header = header;
    this.coordinator = coordinator;
    this.pager = pager;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.header;
      // Kept as a plain View because it is only passed on to the nested bind.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Any child missing inside the header throws here with a header ID, before the coordinator,
      // pager and tabs are checked. A header view that is not a ConstraintLayout throws
      // ClassCastException from the nested bind.
      HeaderBarBinding headerBinding = HeaderBarBinding.bind(header);

      id = R.id.coordinator;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // Found by the tabs ID, which PagerTabsBinding also uses, while the pager uses the pager ID
      // here and tabPager there.
      id = R.id.tabs;
      CustomSmartTabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      return new MainLayoutBinding((ConstraintLayout) rootView, appBar, headerBinding, coordinator,
          pager, tabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
