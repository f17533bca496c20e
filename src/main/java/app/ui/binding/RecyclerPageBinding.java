/*
 * Wraps a page rooted in a RevealFrameLayout that holds a RecyclerView, a frame container, an
 * image and two included panels. bind looks up the five children in a fixed order and turns the
 * two included views into LoadingOverlayBinding and TwoImageBinding as soon as each is found. As a
 * result, a failure inside either nested bind surfaces before later siblings are checked. Two
 * inflate overloads create the layout and pass it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.codetail.widget.RevealFrameLayout;

public final class RecyclerPageBinding implements ViewBinding {
  @NonNull
  private final RevealFrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A nested binding, so the overlay's frame and image are reached as loadingPanel.loadingFrame
   * and loadingPanel.imageView.
   */
  @NonNull
  public final LoadingOverlayBinding loadingPanel;

  @NonNull
  public final TwoImageBinding tabPanel;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final ImageView imageView;

  private RecyclerPageBinding(@NonNull RevealFrameLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull LoadingOverlayBinding loadingPanel,
      @NonNull TwoImageBinding tabPanel, @NonNull FrameLayout frameContainer,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.loadingPanel = loadingPanel;
    this.tabPanel = tabPanel;
    this.frameContainer = frameContainer;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public RevealFrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the root gets no parent-derived LayoutParams and the
   * caller must add it to a hierarchy itself.
   */
  @NonNull
  public static RecyclerPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558488, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerPageBinding bind(@NonNull View rootView) {
    // id holds the current lookup so a missing view can be named in the exception.
    int id;
    // Five lookups share this block, and the first null jumps past the constructor to the
    // exception.
    missingId: {
      id = 2131361982;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362097;
      View loadingPanel = ViewBindings.findChildViewById(rootView, id);
      if (loadingPanel == null) {
        break missingId;
      }
      // Binding the include here, before frameContainer is searched, means a missing child of the
      // overlay is reported ahead of any missing sibling on this page.
      LoadingOverlayBinding binding_loadingPanel = LoadingOverlayBinding.bind(loadingPanel);

      id = 2131362098;
      View tabPanel = ViewBindings.findChildViewById(rootView, id);
      if (tabPanel == null) {
        break missingId;
      }
      TwoImageBinding binding_tabPanel = TwoImageBinding.bind(tabPanel);

      id = 2131362121;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = 2131362255;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // RevealFrameLayout is the required root type; a root of another class passes every lookup
      // but fails this cast.
      return new RecyclerPageBinding((RevealFrameLayout) rootView, recyclerView, binding_loadingPanel,
          binding_tabPanel, frameContainer, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
