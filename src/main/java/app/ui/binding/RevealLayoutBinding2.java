/*
 * Binds a layout whose root is a RevealFrameLayout and exposes 27 child references, two of which
 * are nested bindings built from included views. The id values and order for the icons, content
 * layout, images, lists, texts, plain views and stub match ConstraintPanelBinding, with the
 * header, footer and an extra frame added. inflate creates the tree and forwards it to bind; bind
 * resolves each id in turn and builds the object only when none are missing. The first missing id
 * ends the search with a NullPointerException that names its resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.codetail.widget.RevealFrameLayout;

public final class RevealLayoutBinding2 implements ViewBinding {
  /**
   * Returned by getRoot; bind also stores the same cast instance in revealLayout.
   */
  @NonNull
  private final RevealFrameLayout rootView;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final ImageView secondIcon;

  /**
   * Not looked up by id: this is the root itself, so it and getRoot() are the same object.
   */
  @NonNull
  public final RevealFrameLayout revealLayout;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * A nested binding built by LoadingOverlayBinding.bind from the view found at its id, so its own
   * children are resolved inside that subtree.
   */
  @NonNull
  public final LoadingOverlayBinding headerBinding;

  @NonNull
  public final TwoImageBinding footerBinding;

  @NonNull
  public final FrameLayout frameOne;

  /**
   * Uses the same id value as frame in ConstraintPanelBinding, while frameOne has an id that the
   * other bindings do not use.
   */
  @NonNull
  public final FrameLayout frameTwo;

  @NonNull
  public final ImageView imageA;

  @NonNull
  public final ImageView imageB;

  @NonNull
  public final ImageView imageC;

  @NonNull
  public final ImageView imageD;

  @NonNull
  public final ImageView imageE;

  @NonNull
  public final LinearLayout linearOne;

  @NonNull
  public final LinearLayout linearTwo;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textOne;

  @NonNull
  public final TextView textTwo;

  @NonNull
  public final TextView textThree;

  @NonNull
  public final TextView textFour;

  @NonNull
  public final TextView textFive;

  @NonNull
  public final TextView textSix;

  @NonNull
  public final TextView textSeven;

  @NonNull
  public final View viewOne;

  @NonNull
  public final View viewTwo;

  @NonNull
  public final View viewThree;

  /**
   * The lookup needs the ViewStub itself still in the tree, since a ViewStub replaces itself when
   * inflated; bind before inflating it.
   */
  @NonNull
  public final ViewStub stub;

  /**
   * Private; only bind calls it, passing references already checked for null, and every field is
   * final.
   */
  private RevealLayoutBinding2(@NonNull RevealFrameLayout rootView, @NonNull ImageView firstIcon,
      @NonNull ImageView secondIcon, @NonNull RevealFrameLayout revealLayout,
      @NonNull ConstraintLayout contentLayout, @NonNull LoadingOverlayBinding headerBinding,
      @NonNull TwoImageBinding footerBinding, @NonNull FrameLayout frameOne,
      @NonNull FrameLayout frameTwo, @NonNull ImageView imageA, @NonNull ImageView imageB,
      @NonNull ImageView imageC, @NonNull ImageView imageD, @NonNull ImageView imageE,
      @NonNull LinearLayout linearOne, @NonNull LinearLayout linearTwo,
      @NonNull RecyclerView recyclerView, @NonNull TextView textOne, @NonNull TextView textTwo,
      @NonNull TextView textThree, @NonNull TextView textFour, @NonNull TextView textFive,
      @NonNull TextView textSix, @NonNull TextView textSeven, @NonNull View viewOne,
      @NonNull View viewTwo, @NonNull View viewThree, @NonNull ViewStub stub) {
    this.rootView = rootView;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.revealLayout = revealLayout;
    this.contentLayout = contentLayout;
    this.headerBinding = headerBinding;
    this.footerBinding = footerBinding;
    this.frameOne = frameOne;
    this.frameTwo = frameTwo;
    this.imageA = imageA;
    this.imageB = imageB;
    this.imageC = imageC;
    this.imageD = imageD;
    this.imageE = imageE;
    this.linearOne = linearOne;
    this.linearTwo = linearTwo;
    this.recyclerView = recyclerView;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.textFour = textFour;
    this.textFive = textFive;
    this.textSix = textSix;
    this.textSeven = textSeven;
    this.viewOne = viewOne;
    this.viewTwo = viewTwo;
    this.viewThree = viewThree;
    this.stub = stub;
  }

  @Override
  @NonNull
  public RevealFrameLayout getRoot() {
    return rootView;
  }

  /**
   * Calls the three-argument form with no parent and no attaching, so the root gets no layout
   * params derived from a parent.
   */
  @NonNull
  public static RevealLayoutBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RevealLayoutBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false lets parent shape the layout params only; addView below attaches when
    // asked and needs a non-null parent in that case.
    View root = inflater.inflate(2131558439, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RevealLayoutBinding2 bind(@NonNull View rootView) {
    // Keeps the id of the lookup in progress so the error path after the block can name the view
    // that was missing.
    int id;
    missingId: {
      id = 2131361966;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = 2131361969;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      // The cast comes before the remaining lookups, so a non-RevealFrameLayout root fails here
      // with ClassCastException even if views further on are also missing.
      RevealFrameLayout revealLayout = (RevealFrameLayout) rootView;

      id = 2131362053;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362097;
      // Only the included view is looked up here; its inner views are resolved by the nested bind
      // call that follows.
      View headerBinding = ViewBindings.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }
      LoadingOverlayBinding bindingHeaderBinding = LoadingOverlayBinding.bind(headerBinding);

      id = 2131362098;
      View footerBinding = ViewBindings.findChildViewById(rootView, id);
      if (footerBinding == null) {
        break missingId;
      }
      // If the header was found but this footer view is missing, the block exits with id holding
      // the footer's value, so the error names the footer's resource.
      TwoImageBinding bindingFooterBinding = TwoImageBinding.bind(footerBinding);

      id = 2131362121;
      // A view found at this id that is not a FrameLayout throws ClassCastException on assignment,
      // not the missing-id error.
      FrameLayout frameOne = ViewBindings.findChildViewById(rootView, id);
      if (frameOne == null) {
        break missingId;
      }

      id = 2131362125;
      FrameLayout frameTwo = ViewBindings.findChildViewById(rootView, id);
      if (frameTwo == null) {
        break missingId;
      }

      id = 2131362212;
      ImageView imageA = ViewBindings.findChildViewById(rootView, id);
      if (imageA == null) {
        break missingId;
      }

      id = 2131362214;
      ImageView imageB = ViewBindings.findChildViewById(rootView, id);
      if (imageB == null) {
        break missingId;
      }

      id = 2131362254;
      ImageView imageC = ViewBindings.findChildViewById(rootView, id);
      if (imageC == null) {
        break missingId;
      }

      id = 2131362263;
      ImageView imageD = ViewBindings.findChildViewById(rootView, id);
      if (imageD == null) {
        break missingId;
      }

      id = 2131362311;
      ImageView imageE = ViewBindings.findChildViewById(rootView, id);
      if (imageE == null) {
        break missingId;
      }

      id = 2131362335;
      LinearLayout linearOne = ViewBindings.findChildViewById(rootView, id);
      if (linearOne == null) {
        break missingId;
      }

      id = 2131362338;
      LinearLayout linearTwo = ViewBindings.findChildViewById(rootView, id);
      if (linearTwo == null) {
        break missingId;
      }

      id = 2131362494;
      // Order matters for reporting: with both this list and the text views below missing, only
      // this id is named.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362692;
      TextView textOne = ViewBindings.findChildViewById(rootView, id);
      if (textOne == null) {
        break missingId;
      }

      id = 2131362694;
      TextView textTwo = ViewBindings.findChildViewById(rootView, id);
      if (textTwo == null) {
        break missingId;
      }

      id = 2131362711;
      TextView textThree = ViewBindings.findChildViewById(rootView, id);
      if (textThree == null) {
        break missingId;
      }

      id = 2131362718;
      TextView textFour = ViewBindings.findChildViewById(rootView, id);
      if (textFour == null) {
        break missingId;
      }

      id = 2131362719;
      TextView textFive = ViewBindings.findChildViewById(rootView, id);
      if (textFive == null) {
        break missingId;
      }

      id = 2131362720;
      TextView textSix = ViewBindings.findChildViewById(rootView, id);
      if (textSix == null) {
        break missingId;
      }

      id = 2131362721;
      TextView textSeven = ViewBindings.findChildViewById(rootView, id);
      if (textSeven == null) {
        break missingId;
      }

      id = 2131362765;
      View viewOne = ViewBindings.findChildViewById(rootView, id);
      if (viewOne == null) {
        break missingId;
      }

      id = 2131362768;
      View viewTwo = ViewBindings.findChildViewById(rootView, id);
      if (viewTwo == null) {
        break missingId;
      }

      id = 2131362770;
      View viewThree = ViewBindings.findChildViewById(rootView, id);
      if (viewThree == null) {
        break missingId;
      }

      id = 2131362786;
      // Last lookup, so it is reached only after every other view, including both nested bindings,
      // has been resolved.
      ViewStub stub = ViewBindings.findChildViewById(rootView, id);
      if (stub == null) {
        break missingId;
      }

      // The same root reference is passed twice, once as rootView and once as revealLayout.
      return new RevealLayoutBinding2((RevealFrameLayout) rootView, firstIcon, secondIcon,
          revealLayout, contentLayout, bindingHeaderBinding, bindingFooterBinding, frameOne,
          frameTwo, imageA, imageB, imageC, imageD, imageE, linearOne, linearTwo, recyclerView,
          textOne, textTwo, textThree, textFour, textFive, textSix, textSeven, viewOne, viewTwo,
          viewThree, stub);
    }
    // Resolves the held id to its resource name; the NullPointerException message is the fixed
    // prefix followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
