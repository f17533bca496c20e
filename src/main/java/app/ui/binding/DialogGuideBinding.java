/*
 * Provides typed references to the guide dialog's pager, dot row and skip button. inflate builds
 * the tree from dialog_guide, and bind looks the three up in that order. Any missing id aborts
 * with a NullPointerException that carries its resource name, so a holder exists only with all
 * three views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.evrarel.jalnonor.R;

/**
 * Binding for R.layout.dialog_guide (a FrameLayout root), used by GuideDialogFragment: the guide
 * pager, its page dots and the skip button. All views are required.
 */
public final class DialogGuideBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager vpGuide;

  @NonNull
  public final LinearLayout dotContainer;

  @NonNull
  public final TextView skipButton;

  private DialogGuideBinding(@NonNull FrameLayout rootView, @NonNull ViewPager vpGuide,
      @NonNull LinearLayout dotContainer, @NonNull TextView skipButton) {
    this.rootView = rootView;
    this.vpGuide = vpGuide;
    this.dotContainer = dotContainer;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view as the layout root for bind. A true
    // attachToParent then adds it to parent, which must not be null.
    View root = inflater.inflate(R.layout.dialog_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGuideBinding bind(@NonNull View rootView) {
    // id holds the current lookup so a missing view can be named in the exception.
    int id;
    // The block ends early at the first null lookup; the return inside it runs only when all three
    // views are found.
    missingId: {
      id = R.id.vpGuide;
      ViewPager vpGuide = ViewBindings.findChildViewById(rootView, id);
      if (vpGuide == null) {
        break missingId;
      }

      id = R.id.dotContainer;
      LinearLayout dotContainer = ViewBindings.findChildViewById(rootView, id);
      if (dotContainer == null) {
        break missingId;
      }

      id = R.id.skipButton;
      TextView skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // The layout root must be a FrameLayout, or this cast throws ClassCastException.
      return new DialogGuideBinding((FrameLayout) rootView, vpGuide, dotContainer, skipButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
