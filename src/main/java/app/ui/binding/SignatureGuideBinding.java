/*
 * Turns a signature_guide view tree into typed fields. inflate creates the tree and hands it to
 * bind, which resolves five views in a fixed order and builds the binding only after all are
 * found. The animation view is held as a LottieAnimationView, so callers can drive it without
 * casting, and getRoot returns the FrameLayout itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.evrarel.jalnonor.R;

/**
 * Binding for R.layout.signature_guide (a FrameLayout root), used by SignatureGuideDialogFragment:
 * the guide animation, the tip and the action, skip and close buttons. All views are required.
 */
public final class SignatureGuideBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final TextView tipView;

  @NonNull
  public final TextView btnAction;

  @NonNull
  public final TextView btnSkip;

  private SignatureGuideBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClose,
      @NonNull LottieAnimationView lottieView, @NonNull TextView tipView,
      @NonNull TextView btnAction, @NonNull TextView btnSkip) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.lottieView = lottieView;
    this.tipView = tipView;
    this.btnAction = btnAction;
    this.btnSkip = btnSkip;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignatureGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater only borrows the parent's layout params. The root is added
    // below when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.signature_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignatureGuideBinding bind(@NonNull View rootView) {
    // id holds the current lookup so a missing view can be named in the exception.
    int id;
    // Each lookup either stores its view or breaks to the throw. If the layout lacked both
    // lottieView and btnSkip, only lottieView, being checked earlier, appears in the message.
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.lottieView;
      // findChildViewById returns the found view cast to the declared type. A view with this id
      // but of another class therefore fails here with ClassCastException rather than taking the
      // missing-id path.
      LottieAnimationView lottieView = ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = R.id.tipView;
      TextView tipView = ViewBindings.findChildViewById(rootView, id);
      if (tipView == null) {
        break missingId;
      }

      id = R.id.btnAction;
      TextView btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btnSkip;
      TextView btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast.
      return new SignatureGuideBinding((FrameLayout) rootView, btnClose, lottieView, tipView,
          btnAction, btnSkip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
