/*
 * Binds the colour-painting screen's layout to typed fields. inflate builds the view tree from
 * activity_color_paint and hands its root to bind. bind looks up the board, the two tool buttons
 * and the palette list by id and wraps them with the root in one holder. bind throws a
 * NullPointerException naming the first id it cannot find, so a caller gets either every view or
 * none.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrarel.jalnonor.R;
import com.evrarel.jalnonor.drawboard.ColorBoardView;

/**
 * Holds the views of activity_color_paint (ColorPaintActivity): the board, the brush and bucket
 * buttons and the palette list. The loading views it includes are looked up by LoadingActivity.
 */
public final class ActivityColorPaintBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ColorBoardView boardView;

  @NonNull
  public final TextView brushButton;

  @NonNull
  public final TextView bucketButton;

  @NonNull
  public final RecyclerView colorList;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so none of the fields is ever
   * null.
   */
  private ActivityColorPaintBinding(@NonNull FrameLayout rootView, @NonNull ColorBoardView boardView,
      @NonNull TextView brushButton, @NonNull TextView bucketButton, @NonNull RecyclerView colorList) {
    this.rootView = rootView;
    this.boardView = boardView;
    this.brushButton = brushButton;
    this.bucketButton = bucketButton;
    this.colorList = colorList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityColorPaintBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to resolve the layout root's layout_ attributes
    // against, so they are dropped; use the three-argument form when a parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityColorPaintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This inflates unattached even when attachToParent is true, because attaching here would make
    // inflate return the parent instead of the new root that bind needs. A true attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_color_paint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityColorPaintBinding bind(@NonNull View rootView) {
    // id holds the current lookup so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.boardView;
      ColorBoardView boardView = ViewBindings.findChildViewById(rootView, id);
      if (boardView == null) {
        break missingId;
      }

      id = R.id.brushButton;
      TextView brushButton = ViewBindings.findChildViewById(rootView, id);
      if (brushButton == null) {
        break missingId;
      }

      id = R.id.bucketButton;
      TextView bucketButton = ViewBindings.findChildViewById(rootView, id);
      if (bucketButton == null) {
        break missingId;
      }

      id = R.id.colorList;
      RecyclerView colorList = ViewBindings.findChildViewById(rootView, id);
      if (colorList == null) {
        break missingId;
      }

      return new ActivityColorPaintBinding((FrameLayout) rootView, boardView, brushButton,
          bucketButton, colorList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
