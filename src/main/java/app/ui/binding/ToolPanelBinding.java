/*
 * Gives typed access to a panel layout made of a constraint root, icon images, two rows, a list,
 * text views, two divider views and a view stub. inflate builds the layout and hands its root to
 * bind, or a caller passes an existing root to bind directly. bind looks each required child up by
 * id in ascending order, stops at the first that is absent and throws naming it. Otherwise it
 * casts the root and builds the binding through the private constructor. All fields are final, so
 * the references stay valid for the binding's lifetime.
 */
package app.ui.binding;

public final class ToolPanelBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  /**
   * Six ImageView fields are declared here, so the positional constructor call must keep them in
   * order or icons get swapped silently.
   */
  @androidx.annotation.NonNull
  public final android.widget.ImageView badgeIcon;

  @androidx.annotation.NonNull
  public final android.widget.ImageView bottomIcon;

  @androidx.annotation.NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;

  @androidx.annotation.NonNull
  public final android.widget.FrameLayout frameLayout;

  @androidx.annotation.NonNull
  public final android.widget.ImageView leftIcon;

  @androidx.annotation.NonNull
  public final android.widget.ImageView middleIcon;

  @androidx.annotation.NonNull
  public final android.widget.ImageView overlayIcon;

  @androidx.annotation.NonNull
  public final android.widget.ImageView rightIcon;

  @androidx.annotation.NonNull
  public final android.widget.ImageView topIcon;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout bottomRow;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout topRow;

  @androidx.annotation.NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  @androidx.annotation.NonNull
  public final android.widget.TextView countText;

  @androidx.annotation.NonNull
  public final android.widget.TextView footerText;

  @androidx.annotation.NonNull
  public final android.widget.TextView subtitleText;

  @androidx.annotation.NonNull
  public final android.widget.TextView titleText;

  @androidx.annotation.NonNull
  public final android.view.View dividerBottom;

  @androidx.annotation.NonNull
  public final android.view.View dividerTop;

  /**
   * Holds the ViewStub itself. Once a ViewStub is inflated, the platform removes it from its
   * parent, so the inflated content must be taken from inflate's return value, not from this
   * field.
   */
  @androidx.annotation.NonNull
  public final android.view.ViewStub stubView;

  /**
   * Called only from bind once all nineteen children are found, so no field can be null.
   */
  private ToolPanelBinding(@androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
      @androidx.annotation.NonNull android.widget.ImageView badgeIcon,
      @androidx.annotation.NonNull android.widget.ImageView bottomIcon,
      @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout contentLayout,
      @androidx.annotation.NonNull android.widget.FrameLayout frameLayout,
      @androidx.annotation.NonNull android.widget.ImageView leftIcon,
      @androidx.annotation.NonNull android.widget.ImageView middleIcon,
      @androidx.annotation.NonNull android.widget.ImageView overlayIcon,
      @androidx.annotation.NonNull android.widget.ImageView rightIcon,
      @androidx.annotation.NonNull android.widget.ImageView topIcon,
      @androidx.annotation.NonNull android.widget.LinearLayout bottomRow,
      @androidx.annotation.NonNull android.widget.LinearLayout topRow,
      @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView recyclerView,
      @androidx.annotation.NonNull android.widget.TextView countText,
      @androidx.annotation.NonNull android.widget.TextView footerText,
      @androidx.annotation.NonNull android.widget.TextView subtitleText,
      @androidx.annotation.NonNull android.widget.TextView titleText,
      @androidx.annotation.NonNull android.view.View dividerBottom,
      @androidx.annotation.NonNull android.view.View dividerTop,
      @androidx.annotation.NonNull android.view.ViewStub stubView) {
    this.rootView = rootView;
    this.badgeIcon = badgeIcon;
    this.bottomIcon = bottomIcon;
    this.contentLayout = contentLayout;
    this.frameLayout = frameLayout;
    this.leftIcon = leftIcon;
    this.middleIcon = middleIcon;
    this.overlayIcon = overlayIcon;
    this.rightIcon = rightIcon;
    this.topIcon = topIcon;
    this.bottomRow = bottomRow;
    this.topRow = topRow;
    this.recyclerView = recyclerView;
    this.countText = countText;
    this.footerText = footerText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.stubView = stubView;
  }

  @Override
  @androidx.annotation.NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    // Returns the ConstraintLayout type rather than plain View, so callers can use it without
    // casting.
    return rootView;
  }

  @androidx.annotation.NonNull
  public static ToolPanelBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
    // Convenience form with no parent, so nothing is attached and the root gets no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ToolPanelBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
      @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so this returns the layout's own root, which bind
    // expects; the parent still shapes its layout params.
    android.view.View root = inflater.inflate(2131558441, parent, false);
    if (attachToParent) {
      // Attaching by hand means parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static ToolPanelBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
    // Each lookup stores its id first so the failing one can be reported below.
    int id;
    // Each failed lookup breaks out of this block with id still holding the failing id, so the
    // first missing view in this order is the one reported.
    missingId: {
      id = 2131361966;
      android.widget.ImageView badgeIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (badgeIcon == null) {
        break missingId;
      }

      id = 2131361969;
      android.widget.ImageView bottomIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bottomIcon == null) {
        break missingId;
      }

      id = 2131362053;
      androidx.constraintlayout.widget.ConstraintLayout contentLayout =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362125;
      android.widget.FrameLayout frameLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // The same id value is iconLeft in SettingsBinding. Because lookups are confined to this
      // root, the shared value causes no conflict.
      id = 2131362212;
      android.widget.ImageView leftIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = 2131362214;
      android.widget.ImageView middleIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (middleIcon == null) {
        break missingId;
      }

      id = 2131362254;
      android.widget.ImageView overlayIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (overlayIcon == null) {
        break missingId;
      }

      id = 2131362263;
      android.widget.ImageView rightIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = 2131362311;
      android.widget.ImageView topIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (topIcon == null) {
        break missingId;
      }

      id = 2131362335;
      android.widget.LinearLayout bottomRow = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bottomRow == null) {
        break missingId;
      }

      id = 2131362338;
      android.widget.LinearLayout topRow = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (topRow == null) {
        break missingId;
      }

      id = 2131362494;
      androidx.recyclerview.widget.RecyclerView recyclerView =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362692;
      android.widget.TextView countText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = 2131362694;
      android.widget.TextView footerText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = 2131362711;
      android.widget.TextView subtitleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131362721;
      android.widget.TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362765;
      // The two dividers are plain Views, so any View subclass under these ids satisfies the
      // lookup.
      android.view.View dividerBottom = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = 2131362770;
      android.view.View dividerTop = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = 2131362786;
      // The stub is found only while it is still in the hierarchy. Once inflated it has left its
      // parent, so binding a root whose stub was already inflated fails at this step.
      android.view.ViewStub stubView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (stubView == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a root of another type raises a
      // ClassCastException here.
      return new ToolPanelBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, badgeIcon,
          bottomIcon, contentLayout, frameLayout, leftIcon, middleIcon, overlayIcon, rightIcon, topIcon,
          bottomRow, topRow, recyclerView, countText, footerText, subtitleText, titleText, dividerBottom,
          dividerTop, stubView);
    }
    // Resolves the failing id to its resource name so the exception identifies the view that the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
