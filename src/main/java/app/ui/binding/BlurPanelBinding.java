/*
 * Gives typed, null-checked access to the views of one inflated layout whose root is a
 * ConstraintLayout. Callers either call inflate, which creates the tree and hands it to bind, or
 * pass an existing tree straight to bind. bind looks up eight child views by id in a fixed order
 * and builds the binding only when every lookup succeeds. The first missing view stops the lookups
 * with a NullPointerException that names that id's resource.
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

import com.evrarel.jalnonor.widget.BlurBgLayout;

public final class BlurPanelBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, which returns this same instance on every call.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final BlurBgLayout firstBlurLayout;

  @NonNull
  public final BlurBgLayout secondBlurLayout;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  /**
   * Private, so bind is the only way to create an instance, and it passes only views it has
   * already checked for null; every field is final, so the references never change afterwards.
   */
  private BlurPanelBinding(@NonNull ConstraintLayout rootView, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull ImageView firstImage,
      @NonNull ImageView secondImage, @NonNull BlurBgLayout firstBlurLayout,
      @NonNull BlurBgLayout secondBlurLayout, @NonNull TextView firstText,
      @NonNull TextView secondText) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.firstBlurLayout = firstBlurLayout;
    this.secondBlurLayout = secondBlurLayout;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is passed, so the inflater cannot build layout params for the root from its XML
   * attributes, and the root is left unattached.
   */
  @NonNull
  public static BlurPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlurPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so parent only supplies layout params; attaching is done
    // separately below, and parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(2131558437, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlurPanelBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; a null result leaves the labeled block with id still set, and
    // the code after the block turns it into a resource name.
    int id;
    missingId: {
      id = 2131361954;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      // Example: if firstButton is found but this lookup returns null, id still holds this value
      // at the break, so the error names this resource rather than the first button's.
      id = 2131361964;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = 2131362246;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = 2131362263;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = 2131362336;
      BlurBgLayout firstBlurLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstBlurLayout == null) {
        break missingId;
      }

      id = 2131362339;
      BlurBgLayout secondBlurLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondBlurLayout == null) {
        break missingId;
      }

      id = 2131362715;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = 2131362736;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      // The cast runs only after all eight lookups succeed, so a root that is not a
      // ConstraintLayout fails here with ClassCastException instead of the missing-id message.
      return new BlurPanelBinding((ConstraintLayout) rootView, firstButton, secondButton,
          firstImage, secondImage, firstBlurLayout, secondBlurLayout, firstText, secondText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
