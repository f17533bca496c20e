/*
 * Binds the full_panel layout, whose ConstraintLayout root carries fourteen child views: an action
 * button, three image views, a linear info layout, two ShadowLayout shadows, six text views and a
 * divider. A one-argument inflate inflates without a parent. As with the other inflate, all
 * lookups run through bind, which either returns a complete binding or throws for the first
 * missing ID. The root itself is exposed twice, through getRoot and as contentLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrarel.jalnonor.R;
import com.evrarel.jalnonor.widget.ShadowLayout;

public final class FullPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton actionButton;

  @NonNull
  public final ImageView badgeView;

  @NonNull
  public final TextView captionView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView footerView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final LinearLayout infoLayout;

  /**
   * Same object as rootView: bind assigns the root to both, so no child lookup stands behind it.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ShadowLayout shadowBottom;

  @NonNull
  public final ShadowLayout shadowTop;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final ImageView thumbView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView valueView;

  /**
   * Parameter order differs from the lookup order in bind. The call at the end of bind passes the
   * locals by position and several share a type, so swapping two TextView arguments would compile
   * and bind the wrong views.
   */
  private FullPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton actionButton, @NonNull ImageView badgeView,
      @NonNull TextView captionView, @NonNull View divider, @NonNull TextView footerView,
      @NonNull ImageView iconView, @NonNull TextView labelView,
      @NonNull LinearLayout infoLayout, @NonNull ConstraintLayout contentLayout,
      @NonNull ShadowLayout shadowBottom, @NonNull ShadowLayout shadowTop,
      @NonNull TextView subtitleView, @NonNull ImageView thumbView,
      @NonNull TextView titleView, @NonNull TextView valueView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.badgeView = badgeView;
    this.captionView = captionView;
    this.divider = divider;
    this.footerView = footerView;
    this.iconView = iconView;
    this.labelView = labelView;
    this.infoLayout = infoLayout;
    this.contentLayout = contentLayout;
    this.shadowBottom = shadowBottom;
    this.shadowTop = shadowTop;
    this.subtitleView = subtitleView;
    this.thumbView = thumbView;
    this.titleView = titleView;
    this.valueView = valueView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent-derived layout params and is never attached; the
    // caller must place it in a hierarchy itself if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so the parent only shapes layout params
    // and bind always receives the full_panel root.
    View root = inflater.inflate(R.layout.full_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullPanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.actionButton;
      ImageButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.thumbView;
      ImageView thumbView = ViewBindings.findChildViewById(rootView, id);
      if (thumbView == null) {
        break missingId;
      }

      id = R.id.badgeView;
      ImageView badgeView = ViewBindings.findChildViewById(rootView, id);
      if (badgeView == null) {
        break missingId;
      }

      // Typed as LinearLayout; a view of another class under infoLayout fails at this assignment
      // with ClassCastException rather than with the missing-view message.
      id = R.id.infoLayout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      // The root view doubles as the content layout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      // The root cast just above runs before this lookup. A root that is not a ConstraintLayout
      // therefore throws ClassCastException even if later children, such as the shadows, are also
      // missing.
      id = R.id.shadowTop;
      ShadowLayout shadowTop = ViewBindings.findChildViewById(rootView, id);
      if (shadowTop == null) {
        break missingId;
      }

      id = R.id.shadowBottom;
      ShadowLayout shadowBottom = ViewBindings.findChildViewById(rootView, id);
      if (shadowBottom == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.subtitleView;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.valueView;
      TextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      id = R.id.labelView;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.captionView;
      TextView captionView = ViewBindings.findChildViewById(rootView, id);
      if (captionView == null) {
        break missingId;
      }

      id = R.id.footerView;
      TextView footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      // Checked last, so the error names divider only when all thirteen earlier lookups succeeded.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new FullPanelBinding(contentLayout, actionButton, badgeView, captionView,
          divider, footerView, iconView, labelView, infoLayout, contentLayout,
          shadowBottom, shadowTop, subtitleView, thumbView, titleView, valueView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
