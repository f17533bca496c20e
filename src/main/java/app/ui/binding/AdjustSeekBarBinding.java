/*
 * Gives typed, final references to the views of one inflated layout whose root is a
 * ConstraintLayout with seven required children: two seek bars, two image views, a progress bar, a
 * ShadowLayoutDaily and a text view. inflate builds the view tree and hands its root to bind, and
 * bind can also take a root inflated elsewhere. bind looks up each child by resource ID and either
 * returns a fully populated binding or throws a NullPointerException naming the first view it
 * could not find. Five more fields repeat views already held, so those views have two names.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrarel.jalnonor.widget.ShadowLayoutDaily;

public final class AdjustSeekBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SeekBar adjustSeekBar;

  @NonNull
  public final ImageView buttonCancel;

  @NonNull
  public final ImageView buttonConfirm;

  @NonNull
  public final AppCompatSeekBar imageView14;

  @NonNull
  public final ProgressBar pbOperation;

  @NonNull
  public final ShadowLayoutDaily tvAdjustSeekBarValue;

  @NonNull
  public final TextView tvCurrentOperation;

  /** ImagePixelActivity's names for these views: the create button, the preview, the grid-size
   *  bar, the colour bar and the progress. */
  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final AppCompatSeekBar appSeekBar;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private, so instances come only from bind, which passes views already checked to be non-null.
   */
  private AdjustSeekBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull SeekBar adjustSeekBar, @NonNull ImageView buttonCancel,
      @NonNull ImageView buttonConfirm, @NonNull AppCompatSeekBar imageView14,
      @NonNull ProgressBar pbOperation, @NonNull ShadowLayoutDaily tvAdjustSeekBarValue,
      @NonNull TextView tvCurrentOperation) {
    this.rootView = rootView;
    this.adjustSeekBar = adjustSeekBar;
    this.buttonCancel = buttonCancel;
    this.buttonConfirm = buttonConfirm;
    this.imageView14 = imageView14;
    this.pbOperation = pbOperation;
    this.tvAdjustSeekBarValue = tvAdjustSeekBarValue;
    this.tvCurrentOperation = tvCurrentOperation;
    // No new views here: leftIcon, ivImage, appSeekBar, seekBar and progressBar are the same
    // objects as buttonCancel, buttonConfirm, imageView14, adjustSeekBar and pbOperation, so a
    // listener or state set through one name shows through the other.
    this.leftIcon = buttonCancel;
    this.ivImage = buttonConfirm;
    this.appSeekBar = imageView14;
    this.seekBar = adjustSeekBar;
    this.progressBar = pbOperation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdjustSeekBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdjustSeekBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding afterwards applies parent's layout params but
    // still returns the layout root, not parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(2131558436, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdjustSeekBarBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each step sets id before its lookup and leaves the block on a null result, so reaching the
    // return means all seven views were found.
    missingId: {
      id = 2131361969;
      ImageView buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = 2131361970;
      ShadowLayoutDaily tvAdjustSeekBarValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAdjustSeekBarValue == null) {
        break missingId;
      }

      id = 2131362257;
      ImageView buttonConfirm = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirm == null) {
        break missingId;
      }

      id = 2131362346;
      ProgressBar pbOperation = ViewBindings.findChildViewById(rootView, id);
      if (pbOperation == null) {
        break missingId;
      }

      id = 2131362518;
      SeekBar adjustSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (adjustSeekBar == null) {
        break missingId;
      }

      id = 2131362519;
      AppCompatSeekBar imageView14 = ViewBindings.findChildViewById(rootView, id);
      if (imageView14 == null) {
        break missingId;
      }

      id = 2131362667;
      TextView tvCurrentOperation = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentOperation == null) {
        break missingId;
      }

      // The cast needs the root to be a ConstraintLayout; any other class throws
      // ClassCastException here, after every lookup has passed.
      return new AdjustSeekBarBinding((ConstraintLayout) rootView, adjustSeekBar, buttonCancel,
          buttonConfirm, imageView14, pbOperation, tvAdjustSeekBarValue, tvCurrentOperation);
    }
    // Reached only through a break, with id still holding the failed lookup's ID; lookups run in
    // ascending ID order, so with two views missing the lower ID is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
