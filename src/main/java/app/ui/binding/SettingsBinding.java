/*
 * Holds typed references to the views of a scrolling settings screen: six section containers, a
 * text input, two icons, a close button, four switches and twelve text views. inflate builds the
 * layout and passes its root to bind, or a caller passes an existing root to bind directly. bind
 * looks up every child by id in ascending id order and stops at the first one that is absent,
 * throwing an exception that names it. Only when all are found does it cast the root and run the
 * private constructor. The object keeps references only; it sets no text, listeners or switch
 * states.
 */
package app.ui.binding;

public final class SettingsBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.ScrollView rootView;

  @androidx.annotation.NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout sectionFive;

  @androidx.annotation.NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout sectionFour;

  @androidx.annotation.NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout sectionOne;

  @androidx.annotation.NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout sectionSix;

  @androidx.annotation.NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout sectionThree;

  @androidx.annotation.NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout sectionTwo;

  @androidx.annotation.NonNull
  public final android.widget.EditText nameInput;

  @androidx.annotation.NonNull
  public final android.widget.ImageView iconLeft;

  @androidx.annotation.NonNull
  public final android.widget.ImageView iconRight;

  /**
   * Each of the four switches is a separate SwitchCompat field. The binding only stores the
   * reference, so any checked state comes from the layout or from code that uses this binding.
   */
  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.SwitchCompat autoSaveSwitch;

  @androidx.annotation.NonNull
  public final android.widget.ImageButton closeButton;

  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.SwitchCompat darkModeSwitch;

  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.SwitchCompat soundSwitch;

  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.SwitchCompat vibrateSwitch;

  /**
   * Ten labels plus summaryText and titleText make twelve TextView fields of one type, all passed
   * positionally.
   */
  @androidx.annotation.NonNull
  public final android.widget.TextView labelEight;

  @androidx.annotation.NonNull
  public final android.widget.TextView labelFive;

  @androidx.annotation.NonNull
  public final android.widget.TextView labelFour;

  @androidx.annotation.NonNull
  public final android.widget.TextView labelNine;

  @androidx.annotation.NonNull
  public final android.widget.TextView labelOne;

  @androidx.annotation.NonNull
  public final android.widget.TextView labelSeven;

  @androidx.annotation.NonNull
  public final android.widget.TextView labelSix;

  @androidx.annotation.NonNull
  public final android.widget.TextView labelTen;

  @androidx.annotation.NonNull
  public final android.widget.TextView labelThree;

  @androidx.annotation.NonNull
  public final android.widget.TextView labelTwo;

  @androidx.annotation.NonNull
  public final android.widget.TextView summaryText;

  @androidx.annotation.NonNull
  public final android.widget.TextView titleText;

  /**
   * The constructor runs only from bind, after every view has been found, so no field is ever null
   * once an instance exists.
   */
  private SettingsBinding(@androidx.annotation.NonNull android.widget.ScrollView rootView,
      @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout sectionFive,
      @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout sectionFour,
      @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout sectionOne,
      @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout sectionSix,
      @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout sectionThree,
      @androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout sectionTwo,
      @androidx.annotation.NonNull android.widget.EditText nameInput,
      @androidx.annotation.NonNull android.widget.ImageView iconLeft,
      @androidx.annotation.NonNull android.widget.ImageView iconRight,
      @androidx.annotation.NonNull androidx.appcompat.widget.SwitchCompat autoSaveSwitch,
      @androidx.annotation.NonNull android.widget.ImageButton closeButton,
      @androidx.annotation.NonNull androidx.appcompat.widget.SwitchCompat darkModeSwitch,
      @androidx.annotation.NonNull androidx.appcompat.widget.SwitchCompat soundSwitch,
      @androidx.annotation.NonNull androidx.appcompat.widget.SwitchCompat vibrateSwitch,
      @androidx.annotation.NonNull android.widget.TextView labelEight,
      @androidx.annotation.NonNull android.widget.TextView labelFive,
      @androidx.annotation.NonNull android.widget.TextView labelFour,
      @androidx.annotation.NonNull android.widget.TextView labelNine,
      @androidx.annotation.NonNull android.widget.TextView labelOne,
      @androidx.annotation.NonNull android.widget.TextView labelSeven,
      @androidx.annotation.NonNull android.widget.TextView labelSix,
      @androidx.annotation.NonNull android.widget.TextView labelTen,
      @androidx.annotation.NonNull android.widget.TextView labelThree,
      @androidx.annotation.NonNull android.widget.TextView labelTwo,
      @androidx.annotation.NonNull android.widget.TextView summaryText,
      @androidx.annotation.NonNull android.widget.TextView titleText) {
    this.rootView = rootView;
    this.sectionFive = sectionFive;
    this.sectionFour = sectionFour;
    this.sectionOne = sectionOne;
    this.sectionSix = sectionSix;
    this.sectionThree = sectionThree;
    this.sectionTwo = sectionTwo;
    this.nameInput = nameInput;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.autoSaveSwitch = autoSaveSwitch;
    this.closeButton = closeButton;
    this.darkModeSwitch = darkModeSwitch;
    this.soundSwitch = soundSwitch;
    this.vibrateSwitch = vibrateSwitch;
    this.labelEight = labelEight;
    this.labelFive = labelFive;
    this.labelFour = labelFour;
    this.labelNine = labelNine;
    this.labelOne = labelOne;
    this.labelSeven = labelSeven;
    this.labelSix = labelSix;
    this.labelTen = labelTen;
    this.labelThree = labelThree;
    this.labelTwo = labelTwo;
    this.summaryText = summaryText;
    this.titleText = titleText;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.ScrollView getRoot() {
    // Narrows the interface's View return type to ScrollView, so callers can use scrolling methods
    // without a cast.
    return rootView;
  }

  @androidx.annotation.NonNull
  public static SettingsBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
    // Shortcut with no parent and no attaching, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static SettingsBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
      @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because it would then return the parent, not the
    // layout's root that bind needs. Passing parent still gives the root layout params suited to
    // that parent.
    android.view.View root = inflater.inflate(2131558442, parent, false);
    if (attachToParent) {
      // Attaching is done by hand here, so parent must be non-null whenever attachToParent is
      // true.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static SettingsBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
    // Each lookup stores its id first so the failing one can be reported below.
    int id;
    // A missing view breaks out of this block and leaves id holding the id that failed, which the
    // code after the block reports. If several views are missing, only the first in this order is
    // named.
    missingId: {
      // Lookups are scoped to this root, so the same numeric id used in another layout's binding
      // does not clash with this one.
      id = 2131362006;
      androidx.constraintlayout.widget.ConstraintLayout sectionFive =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (sectionFive == null) {
        break missingId;
      }

      id = 2131362007;
      androidx.constraintlayout.widget.ConstraintLayout sectionFour =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (sectionFour == null) {
        break missingId;
      }

      id = 2131362012;
      androidx.constraintlayout.widget.ConstraintLayout sectionOne =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (sectionOne == null) {
        break missingId;
      }

      id = 2131362015;
      androidx.constraintlayout.widget.ConstraintLayout sectionSix =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (sectionSix == null) {
        break missingId;
      }

      id = 2131362016;
      androidx.constraintlayout.widget.ConstraintLayout sectionThree =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (sectionThree == null) {
        break missingId;
      }

      id = 2131362021;
      androidx.constraintlayout.widget.ConstraintLayout sectionTwo =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (sectionTwo == null) {
        break missingId;
      }

      // Found with the same typed lookup as the others; if the view with this id has a different
      // class, the assignment fails with a ClassCastException, not the missing-view message.
      id = 2131362104;
      android.widget.EditText nameInput = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = 2131362212;
      android.widget.ImageView iconLeft = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = 2131362213;
      android.widget.ImageView iconRight = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      id = 2131362250;
      androidx.appcompat.widget.SwitchCompat autoSaveSwitch =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (autoSaveSwitch == null) {
        break missingId;
      }

      // This id value also appears for redoButton in DrawingScreenBinding. Each binding searches
      // only its own root, so the two do not interfere.
      id = 2131362259;
      android.widget.ImageButton closeButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = 2131362306;
      androidx.appcompat.widget.SwitchCompat darkModeSwitch =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (darkModeSwitch == null) {
        break missingId;
      }

      id = 2131362307;
      androidx.appcompat.widget.SwitchCompat soundSwitch =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (soundSwitch == null) {
        break missingId;
      }

      id = 2131362308;
      androidx.appcompat.widget.SwitchCompat vibrateSwitch =
          androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (vibrateSwitch == null) {
        break missingId;
      }

      id = 2131362653;
      android.widget.TextView labelEight = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (labelEight == null) {
        break missingId;
      }

      id = 2131362658;
      android.widget.TextView labelFive = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = 2131362680;
      android.widget.TextView labelFour = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = 2131362688;
      android.widget.TextView labelNine = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (labelNine == null) {
        break missingId;
      }

      id = 2131362700;
      android.widget.TextView labelOne = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = 2131362701;
      android.widget.TextView labelSeven = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (labelSeven == null) {
        break missingId;
      }

      id = 2131362717;
      android.widget.TextView labelSix = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      id = 2131362718;
      android.widget.TextView labelTen = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (labelTen == null) {
        break missingId;
      }

      // This id value is shared with titleText in DrawingScreenBinding. As with every lookup here,
      // only the view under this root is found.
      id = 2131362722;
      android.widget.TextView labelThree = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = 2131362727;
      android.widget.TextView labelTwo = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = 2131362728;
      android.widget.TextView summaryText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      // Last required lookup; reaching the return below means every one of the twenty-six children
      // was found.
      id = 2131362729;
      android.widget.TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast only now, after all lookups, so a wrong root type yields a
      // ClassCastException rather than a missing-view message.
      return new SettingsBinding((android.widget.ScrollView) rootView, sectionFive,
          sectionFour, sectionOne, sectionSix, sectionThree, sectionTwo, nameInput, iconLeft,
          iconRight, autoSaveSwitch, closeButton, darkModeSwitch, soundSwitch, vibrateSwitch,
          labelEight, labelFive, labelFour, labelNine, labelOne, labelSeven, labelSix,
          labelTen, labelThree, labelTwo, summaryText, titleText);
    }
    // Converts the failing id into its resource name so the exception message points at the view
    // that the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
