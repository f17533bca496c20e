/*
 * Collects the reward dialog's five views into one holder with the FrameLayout root. inflate
 * builds the tree from dialog_reward and passes the root to bind, which finds the close button, ad
 * button, hint, tip and subscribe button by id in that order. If any is absent, the lookup stops
 * there and a NullPointerException names its resource, so a built holder never has a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrarel.jalnonor.R;

/**
 * Binding for R.layout.dialog_reward (a FrameLayout root), used by RewardDialogFragment: the ad
 * button (with its hint), the tip under it and the subscribe and close buttons. All views are
 * required.
 */
public final class DialogRewardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final LinearLayout adButton;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView tipView;

  @NonNull
  public final TextView subscribeButton;

  private DialogRewardBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeButton,
      @NonNull LinearLayout adButton, @NonNull TextView hintText, @NonNull TextView tipView,
      @NonNull TextView subscribeButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.adButton = adButton;
    this.hintText = hintText;
    this.tipView = tipView;
    this.subscribeButton = subscribeButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflation because inflate with attach set to true returns the
    // parent, not the root that bind expects. parent is required when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRewardBinding bind(@NonNull View rootView) {
    // id holds the current lookup so a missing view can be named in the exception.
    int id;
    // Breaking out skips the constructor and falls through to the throw, with id still set to the
    // failed lookup.
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.adButton;
      LinearLayout adButton = ViewBindings.findChildViewById(rootView, id);
      if (adButton == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.tipView;
      TextView tipView = ViewBindings.findChildViewById(rootView, id);
      if (tipView == null) {
        break missingId;
      }

      id = R.id.subscribeButton;
      TextView subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      // Casting to FrameLayout requires dialog_reward's root to be that type.
      return new DialogRewardBinding((FrameLayout) rootView, closeButton, adButton, hintText,
          tipView, subscribeButton);
    }
    // With hintText absent, for instance, the message is "Missing required view with ID:
    // <package>:id/hintText", and tipView and subscribeButton are not searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
