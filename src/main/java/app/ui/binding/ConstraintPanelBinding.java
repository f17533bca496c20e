/*
 * Wraps a layout with a ConstraintLayout root, giving final, non-null fields for 23 views found
 * beneath it, including a RecyclerView and a ViewStub. inflate creates the tree from a layout
 * resource, attaches it to a parent if asked, and delegates to bind. bind walks the ids in a fixed
 * order, and the first null result aborts the whole binding. Nothing is built partially: the
 * constructor runs only once every lookup has succeeded, and the object holds plain references
 * with no other state. The same id values for the icons, content layout, frame, images, lists and
 * texts also appear in RevealLayoutBinding2.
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

public final class ConstraintPanelBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot; bind casts the incoming view to ConstraintLayout, so this field
   * always has that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final ImageView secondIcon;

  /**
   * A second ConstraintLayout found by id beneath the root, so it is a different object from the
   * one getRoot returns.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FrameLayout frame;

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

  /**
   * Typed as plain View, so bind accepts a view of any class at these ids.
   */
  @NonNull
  public final View viewOne;

  @NonNull
  public final View viewTwo;

  @NonNull
  public final View viewThree;

  /**
   * The lookup needs the ViewStub itself to still be in the tree, because a ViewStub replaces
   * itself in its parent when it is inflated; call bind before inflating the stub.
   */
  @NonNull
  public final ViewStub stub;

  /**
   * Private and reached only from bind, which supplies 24 references it has already checked for
   * null.
   */
  private ConstraintPanelBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView firstIcon,
      @NonNull ImageView secondIcon, @NonNull ConstraintLayout contentLayout,
      @NonNull FrameLayout frame, @NonNull ImageView imageA, @NonNull ImageView imageB,
      @NonNull ImageView imageC, @NonNull ImageView imageD, @NonNull ImageView imageE,
      @NonNull LinearLayout linearOne, @NonNull LinearLayout linearTwo,
      @NonNull RecyclerView recyclerView, @NonNull TextView textOne, @NonNull TextView textTwo,
      @NonNull TextView textThree, @NonNull TextView textFour, @NonNull TextView textFive,
      @NonNull TextView textSix, @NonNull TextView textSeven, @NonNull View viewOne,
      @NonNull View viewTwo, @NonNull View viewThree, @NonNull ViewStub stub) {
    this.rootView = rootView;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.contentLayout = contentLayout;
    this.frame = frame;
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
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root's layout params from XML are not generated and the root is not
   * attached anywhere.
   */
  @NonNull
  public static ConstraintPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConstraintPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater uses parent only to create layout params; attaching is done
    // just below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(2131558440, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstraintPanelBinding bind(@NonNull View rootView) {
    // Stays at the id of the last lookup tried; the error path after the labeled block reads it to
    // build the message.
    int id;
    missingId: {
      id = 2131361966;
      // The generic lookup's result is cast on assignment, so a view of another class at this id
      // throws ClassCastException here rather than reaching the missing-id message.
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = 2131361969;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      // Searched beneath rootView, so it must be a descendant of the root and not the root view
      // itself.
      id = 2131362053;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362125;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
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

      // Same id value that BlurPanelBinding uses for secondImage, so both lookups resolve the same
      // resource name.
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

      // Order decides the error message: if both this list and textOne are missing, only this id
      // is reported, because the block exits at the first null.
      id = 2131362494;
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
      // Last lookup, so a missing stub is reported only after all 22 earlier views have been
      // found.
      ViewStub stub = ViewBindings.findChildViewById(rootView, id);
      if (stub == null) {
        break missingId;
      }

      // The root cast runs only after every lookup has passed, so a root of the wrong type fails
      // here with ClassCastException.
      return new ConstraintPanelBinding((ConstraintLayout) rootView, firstIcon, secondIcon,
          contentLayout, frame, imageA, imageB, imageC, imageD, imageE, linearOne, linearTwo,
          recyclerView, textOne, textTwo, textThree, textFour, textFive, textSix, textSeven,
          viewOne, viewTwo, viewThree, stub);
    }
    // getResourceName resolves the id held when the block was left; for a stub that is missing
    // alone, it names the stub's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
