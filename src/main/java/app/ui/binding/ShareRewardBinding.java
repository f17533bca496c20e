/*
 * Wraps a share_reward view tree in typed fields. inflate builds it, and bind looks up the
 * background, the brush and bucket texts and the close button in order, creating the binding once
 * all four are found. Callers use the public fields and show getRoot.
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

import com.evrarel.jalnonor.R;

/**
 * Binding for R.layout.share_reward (a FrameLayout root), used by ShareRewardDialogFragment: the
 * background picture, the brush and bucket rewards and the close button. All views are required.
 */
public final class ShareRewardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final TextView tvBrush;

  @NonNull
  public final TextView tvBucket;

  @NonNull
  public final TextView btnClose;

  private ShareRewardBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivBackground,
      @NonNull TextView tvBrush, @NonNull TextView tvBucket, @NonNull TextView btnClose) {
    this.rootView = rootView;
    this.ivBackground = ivBackground;
    this.tvBrush = tvBrush;
    this.tvBucket = tvBucket;
    this.btnClose = btnClose;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes the parent's layout params but is not attached by the inflater. The optional
    // addView below does that and requires a non-null parent.
    View root = inflater.inflate(R.layout.share_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareRewardBinding bind(@NonNull View rootView) {
    // id holds the current lookup so a missing view can be named in the exception.
    int id;
    // A null from any lookup breaks to the throw. Lookups run background, brush, bucket, close, so
    // a layout missing tvBucket and btnClose reports only tvBucket.
    missingId: {
      id = R.id.ivBackground;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.tvBrush;
      TextView tvBrush = ViewBindings.findChildViewById(rootView, id);
      if (tvBrush == null) {
        break missingId;
      }

      id = R.id.tvBucket;
      TextView tvBucket = ViewBindings.findChildViewById(rootView, id);
      if (tvBucket == null) {
        break missingId;
      }

      id = R.id.btnClose;
      TextView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // The cast assumes the root is the layout's FrameLayout; any other view type throws
      // ClassCastException here.
      return new ShareRewardBinding((FrameLayout) rootView, ivBackground, tvBrush, tvBucket,
          btnClose);
    }
    // For example, a missing close button yields a message ending in id/btnClose.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
