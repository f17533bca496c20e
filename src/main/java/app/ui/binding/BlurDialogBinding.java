/*
 * Binds the blur_dialog layout: a confirm button, an icon, a Lottie animation, a BlurBgLayout
 * background, and title and message text views, all under a ConstraintLayout root. inflate creates
 * the tree and defers to bind, which resolves the six children in a fixed order. The binding is
 * built only after every lookup succeeds, and callers then reach the widgets through public final
 * fields that never change after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.evrarel.jalnonor.R;
import com.evrarel.jalnonor.widget.BlurBgLayout;

public final class BlurDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final BlurBgLayout blurBackground;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView messageView;

  private BlurDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button confirmButton,
      @NonNull ImageView icon, @NonNull LottieAnimationView animation,
      @NonNull BlurBgLayout blurBackground, @NonNull TextView titleView,
      @NonNull TextView messageView) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.icon = icon;
    this.animation = animation;
    this.blurBackground = blurBackground;
    this.titleView = titleView;
    this.messageView = messageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlurDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; attaching is a separate addView step, so the method
    // always returns a binding rooted at the layout's own root.
    View root = inflater.inflate(R.layout.blur_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlurDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // The lookup order here, not the field order, decides which ID the error names: a dialog
      // missing both the button and the title reports confirmButton.
      id = R.id.confirmButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.dialogIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.dialogAnimation;
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.blurBackground;
      // The generic lookup returns the view already typed, so a view of another class under
      // blurBackground fails with ClassCastException at this assignment rather than with the
      // missing-view message.
      BlurBgLayout blurBackground = ViewBindings.findChildViewById(rootView, id);
      if (blurBackground == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.dialogMessage;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      return new BlurDialogBinding((ConstraintLayout) rootView, confirmButton, icon, animation,
          blurBackground, titleView, messageView);
    }
    // Reached only through a break, so id holds the ID of the failed lookup; getResourceName turns
    // it into package:id/name text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
