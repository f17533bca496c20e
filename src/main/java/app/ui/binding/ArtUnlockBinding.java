/*
 * Turns the art_unlock layout into a holder of typed references for the unlock dialog. inflate
 * builds the tree and passes its root to bind, which fetches six views by id in a fixed order and
 * wraps them with the root. A single missing id stops the lookup and raises a NullPointerException
 * carrying that id's resource name, so a holder is only made with all six views present.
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
import com.evrarel.jalnonor.widget.ArtImageView;

/**
 * Binding for R.layout.art_unlock (a FrameLayout root), used by ArtUnlockDialog: the art, the ad
 * tip, the unlock-by-ad button (with its label) and the subscribe and close buttons. All views are
 * required.
 */
public final class ArtUnlockBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ArtImageView artImage;

  @NonNull
  public final TextView adTip;

  @NonNull
  public final LinearLayout unlockButton;

  @NonNull
  public final TextView unlockText;

  @NonNull
  public final TextView subscribeButton;

  private ArtUnlockBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeButton,
      @NonNull ArtImageView artImage, @NonNull TextView adTip, @NonNull LinearLayout unlockButton,
      @NonNull TextView unlockText, @NonNull TextView subscribeButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.artImage = artImage;
    this.adTip = adTip;
    this.unlockButton = unlockButton;
    this.unlockText = unlockText;
    this.subscribeButton = subscribeButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArtUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating, since inflate with attach set to true would
    // return the parent rather than this layout's root. The parent still supplies layout params,
    // and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.art_unlock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArtUnlockBinding bind(@NonNull View rootView) {
    // id holds the current lookup so a missing view can be named in the exception.
    int id;
    // Each lookup sets id first, so breaking out of this block leaves id naming the view that was
    // not found. The success path returns from inside the block and never reaches the throw.
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.artImage;
      ArtImageView artImage = ViewBindings.findChildViewById(rootView, id);
      if (artImage == null) {
        break missingId;
      }

      id = R.id.adTip;
      TextView adTip = ViewBindings.findChildViewById(rootView, id);
      if (adTip == null) {
        break missingId;
      }

      id = R.id.unlockButton;
      LinearLayout unlockButton = ViewBindings.findChildViewById(rootView, id);
      if (unlockButton == null) {
        break missingId;
      }

      id = R.id.unlockText;
      TextView unlockText = ViewBindings.findChildViewById(rootView, id);
      if (unlockText == null) {
        break missingId;
      }

      id = R.id.subscribeButton;
      TextView subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a FrameLayout; a root of another type throws
      // ClassCastException here.
      return new ArtUnlockBinding((FrameLayout) rootView, closeButton, artImage, adTip,
          unlockButton, unlockText, subscribeButton);
    }
    // getResourceName gives the package:type/entry form, so a missing adTip yields "Missing
    // required view with ID: <package>:id/adTip".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
