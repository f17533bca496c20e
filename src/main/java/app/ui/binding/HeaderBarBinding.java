/*
 * Binds a header bar whose ConstraintLayout root holds an inner ConstraintLayout, a close button,
 * left and right icons and a title. Only bind is offered, so the view must already exist, as when
 * MainLayoutBinding binds the view it found under the header ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrarel.jalnonor.R;

public final class HeaderBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Inner layout found under the layout ID; it is a separate view from rootView, since
   * findChildViewById skips the root.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final TextView titleView;

  private HeaderBarBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout layout,
      @NonNull ImageButton closeButton, @NonNull ImageView leftIcon,
      @NonNull ImageView rightIcon, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.layout = layout;
    this.closeButton = closeButton;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * When called from MainLayoutBinding with the included header view, a missing child here throws
   * from inside MainLayoutBinding.bind, naming an ID from this layout such as headerTitle.
   */
  @NonNull
  public static HeaderBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.layout;
      ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.leftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.rightIcon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      // The title is found under headerTitle, not titleView, so the field name and the layout ID
      // differ.
      id = R.id.headerTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root cast means the view found under the header ID must itself be a ConstraintLayout.
      return new HeaderBarBinding((ConstraintLayout) rootView, layout, closeButton, leftIcon,
          rightIcon, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
