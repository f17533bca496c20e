/*
 * Gives typed access to a subscribe_dialog tree. inflate builds it and passes the root to bind,
 * which finds the close button, title, content, the subscribe container and its two texts in that
 * order. The binding is created only when all six exist; callers then work through the public
 * fields and getRoot.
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
 * Binding for R.layout.subscribe_dialog (a FrameLayout root), used by SubscribeDialog: title,
 * content, the subscribe button (with its two labels) and the close button. All views are
 * required.
 */
public final class SubscribeDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final LinearLayout btnSubscribe;

  @NonNull
  public final TextView tvButton;

  @NonNull
  public final TextView tvSubButton;

  private SubscribeDialogBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClose,
      @NonNull TextView tvTitle, @NonNull TextView tvContent, @NonNull LinearLayout btnSubscribe,
      @NonNull TextView tvButton, @NonNull TextView tvSubButton) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.tvTitle = tvTitle;
    this.tvContent = tvContent;
    this.btnSubscribe = btnSubscribe;
    this.tvButton = tvButton;
    this.tvSubButton = tvSubButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscribeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the parent's layout params on the root. The addView below
    // attaches it only on request, and needs a non-null parent.
    View root = inflater.inflate(R.layout.subscribe_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscribeDialogBinding bind(@NonNull View rootView) {
    // id holds the current lookup so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out to the throw before later views are searched, so only the first
    // missing view in this order is reported. For example, tvTitle is named when both it and
    // tvButton are absent.
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.btnSubscribe;
      // btnSubscribe is a LinearLayout, not a TextView. An element with this id but of another
      // class fails with ClassCastException at this assignment rather than being reported as
      // missing.
      LinearLayout btnSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscribe == null) {
        break missingId;
      }

      id = R.id.tvButton;
      TextView tvButton = ViewBindings.findChildViewById(rootView, id);
      if (tvButton == null) {
        break missingId;
      }

      id = R.id.tvSubButton;
      TextView tvSubButton = ViewBindings.findChildViewById(rootView, id);
      if (tvSubButton == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast.
      return new SubscribeDialogBinding((FrameLayout) rootView, btnClose, tvTitle, tvContent,
          btnSubscribe, tvButton, tvSubButton);
    }
    // The message carries the full resource name, such as one ending in id/tvSubButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
