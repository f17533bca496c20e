/*
 * Holds references to a detail page rooted in a RevealFrameLayout. The page has header, left,
 * right, top and bottom layouts, a frame container, five images and an image button, plain and
 * autofit labels, two dividers, a WebView, and two included panels using the same nested binding
 * types and IDs as RecyclerPageBinding. bind runs twenty-six lookups in a fixed order and builds
 * the binding only when all of them succeed. It binds the two includes through
 * LoadingOverlayBinding and TwoImageBinding as it reaches them. inflate builds the layout from its
 * resource and delegates to bind, so both entry points end in the same checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrarel.jalnonor.widget.AutofitTextView;

import io.codetail.widget.RevealFrameLayout;

public final class RevealPageBinding implements ViewBinding {
  @NonNull
  private final RevealFrameLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final LinearLayout rightLayout;

  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final ConstraintLayout bottomLayout;

  /**
   * Nested binding for the included overlay, found under the same ID that RecyclerPageBinding uses
   * for its overlay, so the loading frame is reached the same way on both pages.
   */
  @NonNull
  public final LoadingOverlayBinding loadingPanel;

  @NonNull
  public final TwoImageBinding tabPanel;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final ImageView imageFirst;

  /**
   * The only ImageButton here; because the field has that type, bind fails with ClassCastException
   * if the view under this ID is a plain ImageView.
   */
  @NonNull
  public final ImageButton actionButton;

  @NonNull
  public final ImageView imageSecond;

  @NonNull
  public final ImageView imageThird;

  @NonNull
  public final ImageView imageFourth;

  @NonNull
  public final ImageView imageFifth;

  @NonNull
  public final TextView labelPrimary;

  /**
   * The AutofitTextView fields require that widget class; a plain TextView under any of their IDs
   * would fail the assignment in bind.
   */
  @NonNull
  public final AutofitTextView autofitTitle;

  @NonNull
  public final TextView labelSecond;

  @NonNull
  public final TextView labelThird;

  @NonNull
  public final AutofitTextView autofitOne;

  @NonNull
  public final AutofitTextView autofitTwo;

  @NonNull
  public final AutofitTextView autofitThree;

  @NonNull
  public final AutofitTextView autofitFour;

  /**
   * Declared as plain View, so any view class works for the two dividers.
   */
  @NonNull
  public final View dividerTop;

  @NonNull
  public final View dividerBottom;

  /**
   * Looked up under the same ID that WebViewBinding uses for its WebView.
   */
  @NonNull
  public final WebView webContent;

  /**
   * Private and takes every reference already looked up, so an instance can only come from bind,
   * which has checked that none of these arguments is null.
   */
  private RevealPageBinding(@NonNull RevealFrameLayout rootView, @NonNull LinearLayout headerLayout,
      @NonNull TextView titleText, @NonNull LinearLayout leftLayout,
      @NonNull LinearLayout rightLayout, @NonNull ConstraintLayout topLayout,
      @NonNull ConstraintLayout bottomLayout, @NonNull LoadingOverlayBinding loadingPanel,
      @NonNull TwoImageBinding tabPanel, @NonNull FrameLayout frameContainer,
      @NonNull ImageView imageFirst, @NonNull ImageButton actionButton,
      @NonNull ImageView imageSecond, @NonNull ImageView imageThird, @NonNull ImageView imageFourth,
      @NonNull ImageView imageFifth, @NonNull TextView labelPrimary,
      @NonNull AutofitTextView autofitTitle, @NonNull TextView labelSecond,
      @NonNull TextView labelThird, @NonNull AutofitTextView autofitOne,
      @NonNull AutofitTextView autofitTwo, @NonNull AutofitTextView autofitThree,
      @NonNull AutofitTextView autofitFour, @NonNull View dividerTop,
      @NonNull View dividerBottom, @NonNull WebView webContent) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.titleText = titleText;
    this.leftLayout = leftLayout;
    this.rightLayout = rightLayout;
    this.topLayout = topLayout;
    this.bottomLayout = bottomLayout;
    this.loadingPanel = loadingPanel;
    this.tabPanel = tabPanel;
    this.frameContainer = frameContainer;
    this.imageFirst = imageFirst;
    this.actionButton = actionButton;
    this.imageSecond = imageSecond;
    this.imageThird = imageThird;
    this.imageFourth = imageFourth;
    this.imageFifth = imageFifth;
    this.labelPrimary = labelPrimary;
    this.autofitTitle = autofitTitle;
    this.labelSecond = labelSecond;
    this.labelThird = labelThird;
    this.autofitOne = autofitOne;
    this.autofitTwo = autofitTwo;
    this.autofitThree = autofitThree;
    this.autofitFour = autofitFour;
    this.dividerTop = dividerTop;
    this.dividerBottom = dividerBottom;
    this.webContent = webContent;
  }

  @Override
  @NonNull
  public RevealFrameLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and does not attach, so the root's layout_ attributes are not turned into
   * LayoutParams and the caller must add the view itself.
   */
  @NonNull
  public static RevealPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, it only supplies LayoutParams during inflation; attaching happens
   * afterwards through addView, so inflating and attaching stay two separate steps.
   */
  @NonNull
  public static RevealPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558444, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RevealPageBinding bind(@NonNull View rootView) {
    // id holds the current lookup so a missing view can be named in the exception.
    int id;
    // Lookups run strictly in this order, and the first null breaks out with id naming that view.
    // For example, a layout lacking only the WebView passes twenty-five checks and reports the
    // last ID.
    missingId: {
      id = 2131361962;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131361968;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131361976;
      LinearLayout leftLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftLayout == null) {
        break missingId;
      }

      id = 2131361977;
      LinearLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }

      // This is the same ID that CardBinding binds as contentLayout; here it is bound as
      // topLayout, and both expect a ConstraintLayout.
      id = 2131362010;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = 2131362021;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = 2131362097;
      View loadingPanel = ViewBindings.findChildViewById(rootView, id);
      if (loadingPanel == null) {
        break missingId;
      }
      // The overlay is bound as soon as it is found; its own bind throws the same exception type
      // for its inner IDs, so the message may name a view inside the overlay rather than one on
      // this page.
      LoadingOverlayBinding binding_loadingPanel = LoadingOverlayBinding.bind(loadingPanel);

      id = 2131362098;
      View tabPanel = ViewBindings.findChildViewById(rootView, id);
      if (tabPanel == null) {
        break missingId;
      }
      TwoImageBinding binding_tabPanel = TwoImageBinding.bind(tabPanel);

      id = 2131362121;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = 2131362256;
      ImageView imageFirst = ViewBindings.findChildViewById(rootView, id);
      if (imageFirst == null) {
        break missingId;
      }

      id = 2131362259;
      ImageButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131362275;
      ImageView imageSecond = ViewBindings.findChildViewById(rootView, id);
      if (imageSecond == null) {
        break missingId;
      }

      id = 2131362276;
      ImageView imageThird = ViewBindings.findChildViewById(rootView, id);
      if (imageThird == null) {
        break missingId;
      }

      id = 2131362277;
      ImageView imageFourth = ViewBindings.findChildViewById(rootView, id);
      if (imageFourth == null) {
        break missingId;
      }

      id = 2131362284;
      ImageView imageFifth = ViewBindings.findChildViewById(rootView, id);
      if (imageFifth == null) {
        break missingId;
      }

      // Uses the same ID as titleText in CardBinding; here it only has to resolve to a TextView
      // under this root.
      id = 2131362677;
      TextView labelPrimary = ViewBindings.findChildViewById(rootView, id);
      if (labelPrimary == null) {
        break missingId;
      }

      id = 2131362696;
      AutofitTextView autofitTitle = ViewBindings.findChildViewById(rootView, id);
      if (autofitTitle == null) {
        break missingId;
      }

      id = 2131362697;
      TextView labelSecond = ViewBindings.findChildViewById(rootView, id);
      if (labelSecond == null) {
        break missingId;
      }

      id = 2131362730;
      TextView labelThird = ViewBindings.findChildViewById(rootView, id);
      if (labelThird == null) {
        break missingId;
      }

      id = 2131362734;
      AutofitTextView autofitOne = ViewBindings.findChildViewById(rootView, id);
      if (autofitOne == null) {
        break missingId;
      }

      id = 2131362735;
      AutofitTextView autofitTwo = ViewBindings.findChildViewById(rootView, id);
      if (autofitTwo == null) {
        break missingId;
      }

      id = 2131362737;
      AutofitTextView autofitThree = ViewBindings.findChildViewById(rootView, id);
      if (autofitThree == null) {
        break missingId;
      }

      id = 2131362738;
      AutofitTextView autofitFour = ViewBindings.findChildViewById(rootView, id);
      if (autofitFour == null) {
        break missingId;
      }

      id = 2131362762;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = 2131362763;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = 2131362787;
      WebView webContent = ViewBindings.findChildViewById(rootView, id);
      if (webContent == null) {
        break missingId;
      }

      // Arguments follow the constructor order exactly; the root cast to RevealFrameLayout comes
      // last, after all twenty-six lookups.
      return new RevealPageBinding((RevealFrameLayout) rootView, headerLayout, titleText, leftLayout,
          rightLayout, topLayout, bottomLayout, binding_loadingPanel, binding_tabPanel, frameContainer,
          imageFirst, actionButton, imageSecond, imageThird, imageFourth, imageFifth, labelPrimary,
          autofitTitle, labelSecond, labelThird, autofitOne, autofitTwo, autofitThree, autofitFour,
          dividerTop, dividerBottom, webContent);
    }
    // Reached only from a break, never after a successful return, so id is always the lookup that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
