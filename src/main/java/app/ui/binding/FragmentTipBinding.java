/*
 * Turns the fragment_tip view tree into typed fields. inflate builds the tree and passes it to
 * bind, which looks up six views in a fixed order and only then builds the binding. Callers reach
 * each view through its public final field, and getRoot returns the FrameLayout the tree was
 * inflated into.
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
 * Binding for R.layout.fragment_tip (a FrameLayout root), used by TipDialogFragment: the tool
 * picture, the watch-ad button (with its icon and label) and the subscribe and close buttons. All
 * views are required.
 */
public final class FragmentTipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView tipImage;

  @NonNull
  public final LinearLayout watchAdButton;

  @NonNull
  public final ImageView adIcon;

  @NonNull
  public final TextView watchAdText;

  @NonNull
  public final TextView subscribeButton;

  private FragmentTipBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeButton,
      @NonNull ImageView tipImage, @NonNull LinearLayout watchAdButton, @NonNull ImageView adIcon,
      @NonNull TextView watchAdText, @NonNull TextView subscribeButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.tipImage = tipImage;
    this.watchAdButton = watchAdButton;
    this.adIcon = adIcon;
    this.watchAdText = watchAdText;
    this.subscribeButton = subscribeButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the root afterwards keeps the parent's layout params
    // on the root while letting the caller decide. With attachToParent true the parent must not be
    // null.
    View root = inflater.inflate(R.layout.fragment_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTipBinding bind(@NonNull View rootView) {
    // id holds the current lookup so a missing view can be named in the exception.
    int id;
    // Each failed lookup leaves the labelled block and skips the constructor. Lookups run in field
    // order, so if both adIcon and watchAdText were absent, only adIcon is reported.
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.tipImage;
      ImageView tipImage = ViewBindings.findChildViewById(rootView, id);
      if (tipImage == null) {
        break missingId;
      }

      id = R.id.watchAdButton;
      LinearLayout watchAdButton = ViewBindings.findChildViewById(rootView, id);
      if (watchAdButton == null) {
        break missingId;
      }

      id = R.id.adIcon;
      ImageView adIcon = ViewBindings.findChildViewById(rootView, id);
      if (adIcon == null) {
        break missingId;
      }

      id = R.id.watchAdText;
      TextView watchAdText = ViewBindings.findChildViewById(rootView, id);
      if (watchAdText == null) {
        break missingId;
      }

      id = R.id.subscribeButton;
      TextView subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      // Casting to FrameLayout throws ClassCastException if the given root is some other view
      // type, so bind suits a tree from this layout.
      return new FragmentTipBinding((FrameLayout) rootView, closeButton, tipImage, watchAdButton,
          adIcon, watchAdText, subscribeButton);
    }
    // getResourceName gives the full package:id/name form, for example ending in id/tipImage when
    // that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
