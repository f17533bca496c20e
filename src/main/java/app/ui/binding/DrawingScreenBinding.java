/*
 * Holds typed references to every view of the drawing screen's layout, found once so callers need
 * no findViewById of their own. A caller either inflates the layout through inflate, which hands
 * the new root to bind, or passes an already inflated root straight to bind. bind looks up each
 * required child by id in a fixed order and wraps the two included sub-layouts in their own
 * bindings. It then runs the private constructor, after which every field is final and getRoot
 * returns the root.
 */
package app.ui.binding;

public final class DrawingScreenBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final io.codetail.widget.RevealFrameLayout rootView;

  @androidx.annotation.NonNull
  public final com.evrarel.jalnonor.widget.AnimProgressBar progressBar;

  @androidx.annotation.NonNull
  public final io.codetail.widget.RevealFrameLayout revealLayout;

  @androidx.annotation.NonNull
  public final com.evrarel.jalnonor.widget.DrawingStreetView streetView;

  @androidx.annotation.NonNull
  public final LoadingOverlayBinding statusLayout;

  @androidx.annotation.NonNull
  public final TwoImageBinding titleLayout;

  @androidx.annotation.NonNull
  public final android.widget.FrameLayout frameLayout;

  @androidx.annotation.NonNull
  public final android.widget.ImageView overlay;

  @androidx.annotation.NonNull
  public final android.widget.ImageButton redoButton;

  @androidx.annotation.NonNull
  public final android.widget.ImageButton undoButton;

  @androidx.annotation.NonNull
  public final androidx.recyclerview.widget.RecyclerView colorList;

  @androidx.annotation.NonNull
  public final android.widget.TextView statusText;

  @androidx.annotation.NonNull
  public final android.widget.TextView titleText;

  @androidx.annotation.NonNull
  public final android.view.View toolTop;

  /**
   * Arguments are positional and several share a type (two ImageButtons, two TextViews), so a
   * swapped pair in bind still compiles but binds the wrong view.
   */
  private DrawingScreenBinding(@androidx.annotation.NonNull io.codetail.widget.RevealFrameLayout rootView,
      @androidx.annotation.NonNull com.evrarel.jalnonor.widget.AnimProgressBar progressBar,
      @androidx.annotation.NonNull io.codetail.widget.RevealFrameLayout revealLayout,
      @androidx.annotation.NonNull com.evrarel.jalnonor.widget.DrawingStreetView streetView,
      @androidx.annotation.NonNull LoadingOverlayBinding statusLayout,
      @androidx.annotation.NonNull TwoImageBinding titleLayout,
      @androidx.annotation.NonNull android.widget.FrameLayout frameLayout,
      @androidx.annotation.NonNull android.widget.ImageView overlay,
      @androidx.annotation.NonNull android.widget.ImageButton redoButton,
      @androidx.annotation.NonNull android.widget.ImageButton undoButton,
      @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView colorList,
      @androidx.annotation.NonNull android.widget.TextView statusText,
      @androidx.annotation.NonNull android.widget.TextView titleText,
      @androidx.annotation.NonNull android.view.View toolTop) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.revealLayout = revealLayout;
    this.streetView = streetView;
    this.statusLayout = statusLayout;
    this.titleLayout = titleLayout;
    this.frameLayout = frameLayout;
    this.overlay = overlay;
    this.redoButton = redoButton;
    this.undoButton = undoButton;
    this.colorList = colorList;
    this.statusText = statusText;
    this.titleText = titleText;
    this.toolTop = toolTop;
  }

  /** StreetActivity's names: the street's backdrop image, the area below the top bar, the level title. */
  public android.widget.ImageView getPreviewImage() { return overlay; }
  /**
   * Like the two accessors beside it, this returns an existing field with no new lookup, so it is
   * usable as soon as bind has returned.
   */
  public android.widget.FrameLayout getViewBg() { return frameLayout; }
  public android.widget.TextView getTvTitle() { return statusText; }

  @Override
  @androidx.annotation.NonNull
  public io.codetail.widget.RevealFrameLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static DrawingScreenBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout params built from a
    // parent.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static DrawingScreenBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
      @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because when it attaches it returns the parent
    // instead of the layout's root, and bind needs the root. Passing parent still lets the
    // inflater build the root's layout params from it.
    android.view.View root = inflater.inflate(2131558443, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static DrawingScreenBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
    // Each lookup stores its id first so the failing one can be reported below.
    int id;
    // Any failed lookup breaks out of this labeled block to the code after it, where id still
    // holds the id that failed. Because the lookups run in order, only the first missing view is
    // reported.
    missingId: {
      id = 2131361893;
      com.evrarel.jalnonor.widget.AnimProgressBar progressBar =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast runs before the remaining lookups, so a root of another type fails here with a
      // ClassCastException, not with the missing-view message.
      io.codetail.widget.RevealFrameLayout revealLayout = (io.codetail.widget.RevealFrameLayout) rootView;

      id = 2131362087;
      com.evrarel.jalnonor.widget.DrawingStreetView streetView =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (streetView == null) {
        break missingId;
      }

      id = 2131362097;
      android.view.View statusLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }
      // The nested bind checks the included layout's own children and can throw its own
      // missing-view exception for them.
      LoadingOverlayBinding statusLayoutBinding = LoadingOverlayBinding.bind(statusLayout);

      id = 2131362098;
      android.view.View titleLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      TwoImageBinding titleLayoutBinding = TwoImageBinding.bind(titleLayout);

      id = 2131362121;
      android.widget.FrameLayout frameLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = 2131362216;
      android.widget.ImageView overlay = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = 2131362259;
      android.widget.ImageButton redoButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (redoButton == null) {
        break missingId;
      }

      id = 2131362280;
      android.widget.ImageButton undoButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (undoButton == null) {
        break missingId;
      }

      id = 2131362496;
      androidx.recyclerview.widget.RecyclerView colorList =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (colorList == null) {
        break missingId;
      }

      id = 2131362714;
      android.widget.TextView statusText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = 2131362722;
      android.widget.TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362764;
      android.view.View toolTop = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (toolTop == null) {
        break missingId;
      }

      // The cast root is passed twice, once as rootView and once as revealLayout.
      return new DrawingScreenBinding(revealLayout, progressBar, revealLayout, streetView,
          statusLayoutBinding, titleLayoutBinding, frameLayout, overlay, redoButton, undoButton,
          colorList, statusText, titleText, toolTop);
    }
    // getResourceName turns the numeric id into its resource name, so the message names the
    // missing view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
