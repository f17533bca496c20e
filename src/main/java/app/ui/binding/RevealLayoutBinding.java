/*
 * Binds a layout whose root is a RevealFrameLayout to typed final fields, covering seventeen
 * looked-up children plus the root itself. Two of those children are included sub-layouts: bind
 * finds their root views and hands each to the bind method of LoadingOverlayBinding or
 * TwoImageBinding, keeping the nested binding objects instead of the raw views. inflate builds the
 * view tree and passes its root to bind, which also serves a root inflated elsewhere. The outcome
 * is a binding with every field set or a NullPointerException naming the first required view
 * missing in ascending-ID order.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.evrarel.jalnonor.widget.AnimProgressBar;
import com.evrarel.jalnonor.widget.ArtImageView;
import com.evrarel.jalnonor.widget.ArtLottieView;
import com.evrarel.jalnonor.widget.ShadowLayoutDaily;

import io.codetail.widget.RevealFrameLayout;

public final class RevealLayoutBinding implements ViewBinding {
  @NonNull
  private final RevealFrameLayout rootView;

  /**
   * The same object as rootView; bind casts the root rather than searching for it.
   */
  @NonNull
  public final RevealFrameLayout animView;

  /**
   * A nested binding, not a view, built in bind from the child found under its ID.
   */
  @NonNull
  public final LoadingOverlayBinding animViewHeader;

  @NonNull
  public final AnimProgressBar animViewPb;

  /**
   * Also a nested binding; the views inside it are reached through this object, not through fields
   * of this class.
   */
  @NonNull
  public final TwoImageBinding animViewRightBtns;

  @NonNull
  public final RecyclerView animViewRv;

  @NonNull
  public final ArtImageView previewImage;

  @NonNull
  public final FrameLayout previewImageBoard;

  @NonNull
  public final ShadowLayoutDaily previewImageMargin;

  @NonNull
  public final ArtLottieView previewLottie;

  @NonNull
  public final FrameLayout previewLottieBoard;

  @NonNull
  public final ImageView previewLottieClose;

  @NonNull
  public final ImageView previewLottieDraw;

  @NonNull
  public final ImageButton previewLottieLike;

  @NonNull
  public final ImageButton previewLottieShare;

  @NonNull
  public final ImageView previewLottieUnlock;

  @NonNull
  public final LottieAnimationView previewLottieView;

  @NonNull
  public final TextView previewLottieView2;

  @NonNull
  public final TextView previewLottieView3;

  /**
   * Parameters are assigned in order, and several share a type such as ImageView, ImageButton or
   * TextView, so a reordered call in bind would still compile but mix up the fields.
   */
  private RevealLayoutBinding(@NonNull RevealFrameLayout rootView, @NonNull RevealFrameLayout animView,
      @NonNull LoadingOverlayBinding animViewHeader, @NonNull AnimProgressBar animViewPb,
      @NonNull TwoImageBinding animViewRightBtns, @NonNull RecyclerView animViewRv,
      @NonNull ArtImageView previewImage, @NonNull FrameLayout previewImageBoard,
      @NonNull ShadowLayoutDaily previewImageMargin, @NonNull ArtLottieView previewLottie,
      @NonNull FrameLayout previewLottieBoard, @NonNull ImageView previewLottieClose,
      @NonNull ImageView previewLottieDraw, @NonNull ImageButton previewLottieLike,
      @NonNull ImageButton previewLottieShare, @NonNull ImageView previewLottieUnlock,
      @NonNull LottieAnimationView previewLottieView, @NonNull TextView previewLottieView2,
      @NonNull TextView previewLottieView3) {
    this.rootView = rootView;
    this.animView = animView;
    this.animViewHeader = animViewHeader;
    this.animViewPb = animViewPb;
    this.animViewRightBtns = animViewRightBtns;
    this.animViewRv = animViewRv;
    this.previewImage = previewImage;
    this.previewImageBoard = previewImageBoard;
    this.previewImageMargin = previewImageMargin;
    this.previewLottie = previewLottie;
    this.previewLottieBoard = previewLottieBoard;
    this.previewLottieClose = previewLottieClose;
    this.previewLottieDraw = previewLottieDraw;
    this.previewLottieLike = previewLottieLike;
    this.previewLottieShare = previewLottieShare;
    this.previewLottieUnlock = previewLottieUnlock;
    this.previewLottieView = previewLottieView;
    this.previewLottieView2 = previewLottieView2;
    this.previewLottieView3 = previewLottieView3;
  }

  @Override
  @NonNull
  public RevealFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RevealLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no parent layout params and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RevealLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding afterwards applies parent's layout params but
    // still returns the layout root; attachToParent true requires a non-null parent.
    View root = inflater.inflate(2131558432, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RevealLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each lookup assigns id first and breaks on null; falling through to the return means all
    // seventeen children were found.
    missingId: {
      id = 2131361893;
      AnimProgressBar animViewPb = ViewBindings.findChildViewById(rootView, id);
      if (animViewPb == null) {
        break missingId;
      }

      id = 2131361982;
      RecyclerView animViewRv = ViewBindings.findChildViewById(rootView, id);
      if (animViewRv == null) {
        break missingId;
      }

      // The cast comes after the first two lookups, so when either of those views is missing the
      // NullPointerException is thrown before a root of the wrong class is noticed.
      RevealFrameLayout animView = (RevealFrameLayout) rootView;

      id = 2131362097;
      // Only the included layout's root is checked here; the views inside it are checked by the
      // nested bind call below.
      View animViewHeader = ViewBindings.findChildViewById(rootView, id);
      if (animViewHeader == null) {
        break missingId;
      }
      // Bound straight away, before the later lookups, so any exception from
      // LoadingOverlayBinding.bind leaves this method at once and views with higher IDs are never
      // checked.
      LoadingOverlayBinding binding_animViewHeader = LoadingOverlayBinding.bind(animViewHeader);

      id = 2131362098;
      View animViewRightBtns = ViewBindings.findChildViewById(rootView, id);
      if (animViewRightBtns == null) {
        break missingId;
      }
      // Same pattern for the second include; if TwoImageBinding.bind throws, none of the remaining
      // lookups run.
      TwoImageBinding binding_animViewRightBtns = TwoImageBinding.bind(animViewRightBtns);

      id = 2131362121;
      FrameLayout previewImageBoard = ViewBindings.findChildViewById(rootView, id);
      if (previewImageBoard == null) {
        break missingId;
      }

      id = 2131362196;
      // The assignment casts to ArtImageView, so a view of another class under this ID throws
      // ClassCastException rather than taking the missing-view path.
      ArtImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = 2131362197;
      FrameLayout previewLottieBoard = ViewBindings.findChildViewById(rootView, id);
      if (previewLottieBoard == null) {
        break missingId;
      }

      id = 2131362198;
      ShadowLayoutDaily previewImageMargin = ViewBindings.findChildViewById(rootView, id);
      if (previewImageMargin == null) {
        break missingId;
      }

      id = 2131362200;
      ArtLottieView previewLottie = ViewBindings.findChildViewById(rootView, id);
      if (previewLottie == null) {
        break missingId;
      }

      id = 2131362218;
      ImageView previewLottieClose = ViewBindings.findChildViewById(rootView, id);
      if (previewLottieClose == null) {
        break missingId;
      }

      id = 2131362229;
      ImageView previewLottieDraw = ViewBindings.findChildViewById(rootView, id);
      if (previewLottieDraw == null) {
        break missingId;
      }

      id = 2131362259;
      ImageButton previewLottieLike = ViewBindings.findChildViewById(rootView, id);
      if (previewLottieLike == null) {
        break missingId;
      }

      id = 2131362260;
      ImageButton previewLottieShare = ViewBindings.findChildViewById(rootView, id);
      if (previewLottieShare == null) {
        break missingId;
      }

      id = 2131362289;
      ImageView previewLottieUnlock = ViewBindings.findChildViewById(rootView, id);
      if (previewLottieUnlock == null) {
        break missingId;
      }

      id = 2131362290;
      // Typed as LottieAnimationView while previewLottie above is an ArtLottieView; each lookup's
      // cast checks only the class found at its own ID.
      LottieAnimationView previewLottieView = ViewBindings.findChildViewById(rootView, id);
      if (previewLottieView == null) {
        break missingId;
      }

      id = 2131362713;
      TextView previewLottieView2 = ViewBindings.findChildViewById(rootView, id);
      if (previewLottieView2 == null) {
        break missingId;
      }

      id = 2131362714;
      TextView previewLottieView3 = ViewBindings.findChildViewById(rootView, id);
      if (previewLottieView3 == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as animView, and the two nested bindings take
      // the second and fourth parameter slots after the root.
      return new RevealLayoutBinding((RevealFrameLayout) rootView, animView, binding_animViewHeader,
          animViewPb, binding_animViewRightBtns, animViewRv, previewImage, previewImageBoard,
          previewImageMargin, previewLottie, previewLottieBoard, previewLottieClose,
          previewLottieDraw, previewLottieLike, previewLottieShare, previewLottieUnlock,
          previewLottieView, previewLottieView2, previewLottieView3);
    }
    // getResourceName turns the failed ID back into its resource name for the message; the throw
    // is always a NullPointerException, whichever view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
