/*
 * Gives typed access to the animation_overlay layout: a plain background view plus an icon, a
 * Lottie animation and a label on a ConstraintLayout root. inflate produces the tree and calls
 * bind. bind checks the four children in the order background, icon, animation, label and stops at
 * the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.evrarel.jalnonor.R;

public final class AnimationOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so callers get no widget-specific methods for it, and bind accepts any
   * view class under the background ID.
   */
  @NonNull
  public final View background;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final TextView label;

  private AnimationOverlayBinding(@NonNull ConstraintLayout rootView, @NonNull View background,
      @NonNull ImageView icon, @NonNull LottieAnimationView animation, @NonNull TextView label) {
    this.rootView = rootView;
    this.background = background;
    this.icon = icon;
    this.animation = animation;
    this.label = label;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnimationOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.animation_overlay, parent, false);
    // Attaching happens only after inflation with attachToRoot false, so the binding's root is
    // always the inflated layout rather than the parent. A null parent is allowed only when
    // attachToParent is false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnimationOverlayBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Checked first, so when several children are missing the error names background; for
      // example, background and label both absent gives a message about background only.
      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.overlayIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.overlayAnimation;
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.overlayLabel;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new AnimationOverlayBinding((ConstraintLayout) rootView, background, icon, animation,
          label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
