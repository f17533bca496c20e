/*
 * Binds a ConstraintLayout overlay holding a LoadingFrameLayout and one image, and serves as the
 * nested overlay binding of both page bindings. bind finds the frame first and then the image, and
 * throws naming the first absent ID. It has no inflate, so it only wraps an existing view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrarel.jalnonor.widget.LoadingFrameLayout;

public final class LoadingOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingFrameLayout loadingFrame;

  @NonNull
  public final ImageView imageView;

  private LoadingOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingFrameLayout loadingFrame, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.loadingFrame = loadingFrame;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingOverlayBinding bind(@NonNull View rootView) {
    // id holds the current lookup so a missing view can be named in the exception.
    int id;
    // If the frame lookup fails, the image is never searched and the message names the frame's ID.
    missingId: {
      id = 2131362110;
      LoadingFrameLayout loadingFrame = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrame == null) {
        break missingId;
      }

      id = 2131362261;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // When called from an outer binding, rootView is the included view that binding found, so
      // that view must itself be a ConstraintLayout or this cast throws.
      return new LoadingOverlayBinding((ConstraintLayout) rootView, loadingFrame, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
