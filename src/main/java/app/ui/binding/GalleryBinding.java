/*
 * Binds a fragment_gallery tree. inflate creates it, and bind resolves the mask and header views
 * and keeps them next to the FrameLayout root. Both fields are typed as plain View, so any view
 * class in the layout satisfies them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrarel.jalnonor.R;

/**
 * Binding for the gallery page (fragment_gallery): the collapsing header part and the mask that
 * takes touches while the header animates. GalleryFragment looks up the other views by id.
 */
public final class GalleryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View maskView;

  @NonNull
  public final View headerLayout;

  private GalleryBinding(@NonNull FrameLayout rootView, @NonNull View maskView,
      @NonNull View headerLayout) {
    this.rootView = rootView;
    this.maskView = maskView;
    this.headerLayout = headerLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the root is added to parent here, so parent must not be null in
    // that case.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so the exception can name whichever one is missing.
    // maskView is checked before headerLayout.
    int id;
    missingId: {
      id = R.id.maskView;
      View maskView = ViewBindings.findChildViewById(rootView, id);
      if (maskView == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      View headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // Reached only when both lookups found a view. A root that is not a FrameLayout fails this
      // cast.
      return new GalleryBinding((FrameLayout) rootView, maskView, headerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
