/*
 * Gives the create page typed access to its thirteen views: the four canvas tiles canvas_16 to
 * canvas_128, the import and take-photo tiles, three PRO badge images and four size labels.
 * inflate builds the tree from creating.xml, and bind resolves each id in turn and wraps the
 * results with the ScrollView root. The first id not found ends the lookup with a
 * NullPointerException that names it. Only bind calls the private constructor, so every field of a
 * built holder is set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrarel.jalnonor.R;

/**
 * Binding for the create page (creating.xml, CreatingFragment): the four blank canvases with their
 * size labels, the camera and import cards, and the PRO badges shown to non-subscribers.
 */
public final class CreatingBinding implements ViewBinding {
  /**
   * The root is a ScrollView, unlike the FrameLayout roots of the other bindings, so getRoot
   * returns that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FrameLayout canvas16;

  @NonNull
  public final FrameLayout canvas32;

  @NonNull
  public final FrameLayout canvas64;

  @NonNull
  public final FrameLayout canvas128;

  /**
   * Only the 128, 64 and import tiles have a PRO badge in this binding; the 16 and 32 tiles have
   * none.
   */
  @NonNull
  public final FrameLayout canvasImport;

  @NonNull
  public final ImageView proBadge128;

  @NonNull
  public final ImageView proBadge64;

  @NonNull
  public final ImageView proBadgeImport;

  @NonNull
  public final FrameLayout takePhoto;

  @NonNull
  public final TextView tvSize128;

  @NonNull
  public final TextView tvSize16;

  @NonNull
  public final TextView tvSize32;

  @NonNull
  public final TextView tvSize64;

  /**
   * Parameters follow the field order, which lists the size labels as 128, 16, 32, 64. bind passes
   * them by position in the same order, so swapping two TextView arguments would still compile but
   * mislabel tiles.
   */
  private CreatingBinding(@NonNull ScrollView rootView, @NonNull FrameLayout canvas16,
      @NonNull FrameLayout canvas32, @NonNull FrameLayout canvas64,
      @NonNull FrameLayout canvas128, @NonNull FrameLayout canvasImport,
      @NonNull ImageView proBadge128, @NonNull ImageView proBadge64,
      @NonNull ImageView proBadgeImport, @NonNull FrameLayout takePhoto,
      @NonNull TextView tvSize128, @NonNull TextView tvSize16, @NonNull TextView tvSize32,
      @NonNull TextView tvSize64) {
    this.rootView = rootView;
    this.canvas16 = canvas16;
    this.canvas32 = canvas32;
    this.canvas64 = canvas64;
    this.canvas128 = canvas128;
    this.canvasImport = canvasImport;
    this.proBadge128 = proBadge128;
    this.proBadge64 = proBadge64;
    this.proBadgeImport = proBadgeImport;
    this.takePhoto = takePhoto;
    this.tvSize128 = tvSize128;
    this.tvSize16 = tvSize16;
    this.tvSize32 = tvSize32;
    this.tvSize64 = tvSize64;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CreatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This is inflated with attachToParent false and added afterwards, so bind receives the new
    // ScrollView root rather than the parent. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.creating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreatingBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, after a break, it names the view that was missing.
    int id;
    missingId: {
      id = R.id.canvas_16;
      FrameLayout canvas16 = ViewBindings.findChildViewById(rootView, id);
      if (canvas16 == null) {
        break missingId;
      }

      id = R.id.canvas_32;
      FrameLayout canvas32 = ViewBindings.findChildViewById(rootView, id);
      if (canvas32 == null) {
        break missingId;
      }

      id = R.id.canvas_64;
      FrameLayout canvas64 = ViewBindings.findChildViewById(rootView, id);
      if (canvas64 == null) {
        break missingId;
      }

      id = R.id.canvas_128;
      FrameLayout canvas128 = ViewBindings.findChildViewById(rootView, id);
      if (canvas128 == null) {
        break missingId;
      }

      id = R.id.canvas_import;
      FrameLayout canvasImport = ViewBindings.findChildViewById(rootView, id);
      if (canvasImport == null) {
        break missingId;
      }

      id = R.id.pro_badge_128;
      ImageView proBadge128 = ViewBindings.findChildViewById(rootView, id);
      if (proBadge128 == null) {
        break missingId;
      }

      id = R.id.pro_badge_64;
      ImageView proBadge64 = ViewBindings.findChildViewById(rootView, id);
      if (proBadge64 == null) {
        break missingId;
      }

      id = R.id.pro_badge_import;
      ImageView proBadgeImport = ViewBindings.findChildViewById(rootView, id);
      if (proBadgeImport == null) {
        break missingId;
      }

      id = R.id.take_photo;
      FrameLayout takePhoto = ViewBindings.findChildViewById(rootView, id);
      if (takePhoto == null) {
        break missingId;
      }

      // The size labels are looked up 128 first, then 16, 32 and 64, so when several are absent
      // the exception names tv_size_128.
      id = R.id.tv_size_128;
      TextView tvSize128 = ViewBindings.findChildViewById(rootView, id);
      if (tvSize128 == null) {
        break missingId;
      }

      id = R.id.tv_size_16;
      TextView tvSize16 = ViewBindings.findChildViewById(rootView, id);
      if (tvSize16 == null) {
        break missingId;
      }

      id = R.id.tv_size_32;
      TextView tvSize32 = ViewBindings.findChildViewById(rootView, id);
      if (tvSize32 == null) {
        break missingId;
      }

      id = R.id.tv_size_64;
      TextView tvSize64 = ViewBindings.findChildViewById(rootView, id);
      if (tvSize64 == null) {
        break missingId;
      }

      // The cast requires creating.xml's root to be a ScrollView; any other root type throws
      // ClassCastException.
      return new CreatingBinding((ScrollView) rootView, canvas16, canvas32, canvas64, canvas128,
          canvasImport, proBadge128, proBadge64, proBadgeImport, takePhoto, tvSize128, tvSize16,
          tvSize32, tvSize64);
    }
    // For example, with take_photo absent the message reads "Missing required view with ID:
    // <package>:id/take_photo", and the views after it in the order are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
