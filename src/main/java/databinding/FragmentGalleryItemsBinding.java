/*
 * Wraps the root FrameLayout of fragment_gallery_items: inflate builds the view tree and hands it
 * to bind, which casts the root and keeps it for getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evrarel.jalnonor.R;

/**
 * Binding for one gallery tab page (fragment_gallery_items). GalleryItemsFragment looks up the
 * grid and the loading views by id.
 */
public final class FragmentGalleryItemsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentGalleryItemsBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, so the view gets added once, by the step below;
    // attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.fragment_gallery_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryItemsBinding bind(@NonNull View rootView) {
    // A root that is not a FrameLayout throws ClassCastException.
    return new FragmentGalleryItemsBinding((FrameLayout) rootView);
  }
}
