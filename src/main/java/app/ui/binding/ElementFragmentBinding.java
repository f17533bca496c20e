/*
 * Binds the sticker tab's layout. inflate builds it from element_fragment, and bind finds the
 * loading view, retry image, tab strip and pager by id, in that order, and wraps them with the
 * FrameLayout root. A missing id stops the lookup and throws a NullPointerException with its
 * resource name, so a holder is made only when all four views exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.evrarel.jalnonor.R;
import com.evrarel.jalnonor.widget.CustomSmartTabLayout;

/**
 * Binding for R.layout.element_fragment (the sticker tab of the create-art panel): the category
 * tab strip, their pager, and the loading and retry views.
 */
public final class ElementFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This field is typed as a plain View, so any view class with this id binds here.
   */
  @NonNull
  public final View loadingView;

  @NonNull
  public final ImageView retryImage;

  @NonNull
  public final CustomSmartTabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  private ElementFragmentBinding(@NonNull FrameLayout rootView, @NonNull View loadingView,
      @NonNull ImageView retryImage, @NonNull CustomSmartTabLayout tabLayout,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.retryImage = retryImage;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElementFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so bind receives the new root. When attachToParent is true
    // it is added to parent afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.element_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ElementFragmentBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup so the throw can name the first view that was not found.
    int id;
    missingId: {
      id = R.id.loadingView;
      View loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.retryImage;
      ImageView retryImage = ViewBindings.findChildViewById(rootView, id);
      if (retryImage == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      CustomSmartTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires element_fragment's root to be a FrameLayout.
      return new ElementFragmentBinding((FrameLayout) rootView, loadingView, retryImage, tabLayout,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
