/*
 * Binds the views of a layout whose root is a SlidingUpPanelLayout to typed final fields: bind
 * looks up twenty children, among them a DrawingBoardView, a StrawView, a ColorPickerView, a
 * RibbonView, a RecyclerView and a TouchLinearLayout, and takes the panel layout from the root
 * itself. inflate creates the tree and passes its root to bind, which also accepts a root inflated
 * elsewhere. The result is either a binding with every field set or a NullPointerException naming
 * the first child not found. No static state exists; each binding only refers to the views of the
 * tree it was built from.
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

import com.evrarel.jalnonor.drawboard.DrawingBoardView;
import com.evrarel.jalnonor.widget.RibbonView;
import com.evrarel.jalnonor.widget.TouchLinearLayout;
import com.evrarel.jalnonor.widget.colorpicker.ColorPickerView;
import com.evrarel.jalnonor.widget.slidingup.SlidingUpPanelLayout;
import com.evrarel.jalnonor.widget.staw.StrawView;

public final class DrawPanelBinding implements ViewBinding {
  /**
   * Also stored in touchLayout; both fields and getRoot return the same object.
   */
  @NonNull
  private final SlidingUpPanelLayout rootView;

  @NonNull
  public final View anchorPoint;

  @NonNull
  public final ImageButton btnSave;

  @NonNull
  public final StrawView canvasStraw;

  @NonNull
  public final FrameLayout drawingBoardContainer;

  @NonNull
  public final ColorPickerView holder;

  @NonNull
  public final ImageView imageView14;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageButton imageView5;

  @NonNull
  public final ImageButton imageView6;

  /**
   * Typed as plain View, so any view class carrying this ID satisfies bind without a cast check.
   */
  @NonNull
  public final View linearLayout6;

  @NonNull
  public final ImageView movePanelHandler;

  @NonNull
  public final RibbonView ribbon;

  @NonNull
  public final View toolHeader;

  @NonNull
  public final TextView toolName;

  @NonNull
  public final RecyclerView toolRv;

  @NonNull
  public final ImageView toolbarTarget;

  @NonNull
  public final TouchLinearLayout toolsPanel;

  /**
   * Same instance as rootView, taken from the root in bind rather than found by ID.
   */
  @NonNull
  public final SlidingUpPanelLayout touchLayout;

  @NonNull
  public final View view;

  @NonNull
  public final TextView widthText;

  @NonNull
  public final DrawingBoardView wysCanvas;

  /**
   * Arguments are assigned one-for-one, so this parameter order must stay in step with the call in
   * bind; many parameters share a type, and swapping two would compile yet put views in the wrong
   * fields.
   */
  private DrawPanelBinding(@NonNull SlidingUpPanelLayout rootView, @NonNull View anchorPoint,
      @NonNull ImageButton btnSave, @NonNull StrawView canvasStraw,
      @NonNull FrameLayout drawingBoardContainer, @NonNull ColorPickerView holder,
      @NonNull ImageView imageView14, @NonNull ImageView imageView3,
      @NonNull ImageButton imageView5, @NonNull ImageButton imageView6,
      @NonNull View linearLayout6, @NonNull ImageView movePanelHandler, @NonNull RibbonView ribbon,
      @NonNull View toolHeader, @NonNull TextView toolName, @NonNull RecyclerView toolRv,
      @NonNull ImageView toolbarTarget, @NonNull TouchLinearLayout toolsPanel,
      @NonNull SlidingUpPanelLayout touchLayout, @NonNull View view, @NonNull TextView widthText,
      @NonNull DrawingBoardView wysCanvas) {
    this.rootView = rootView;
    this.anchorPoint = anchorPoint;
    this.btnSave = btnSave;
    this.canvasStraw = canvasStraw;
    this.drawingBoardContainer = drawingBoardContainer;
    this.holder = holder;
    this.imageView14 = imageView14;
    this.imageView3 = imageView3;
    this.imageView5 = imageView5;
    this.imageView6 = imageView6;
    this.linearLayout6 = linearLayout6;
    this.movePanelHandler = movePanelHandler;
    this.ribbon = ribbon;
    this.toolHeader = toolHeader;
    this.toolName = toolName;
    this.toolRv = toolRv;
    this.toolbarTarget = toolbarTarget;
    this.toolsPanel = toolsPanel;
    this.touchLayout = touchLayout;
    this.view = view;
    this.widthText = widthText;
    this.wysCanvas = wysCanvas;
  }

  @Override
  @NonNull
  public SlidingUpPanelLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no parent layout params and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding afterwards applies parent's layout params but
    // still returns the layout root itself; attachToParent true requires a non-null parent.
    View root = inflater.inflate(2131558433, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawPanelBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each lookup assigns id first and breaks out on null, so only a complete set of twenty views
    // reaches the constructor call.
    missingId: {
      id = 2131361935;
      View anchorPoint = ViewBindings.findChildViewById(rootView, id);
      if (anchorPoint == null) {
        break missingId;
      }

      id = 2131361950;
      // Locals are declared in ascending ID order, not field order; the constructor call below
      // puts them back into parameter order.
      ImageButton imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = 2131361952;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = 2131361953;
      ImageView toolbarTarget = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTarget == null) {
        break missingId;
      }

      id = 2131361957;
      ImageButton imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = 2131361967;
      ImageButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = 2131362008;
      TouchLinearLayout toolsPanel = ViewBindings.findChildViewById(rootView, id);
      if (toolsPanel == null) {
        break missingId;
      }

      id = 2131362030;
      StrawView canvasStraw = ViewBindings.findChildViewById(rootView, id);
      if (canvasStraw == null) {
        break missingId;
      }

      id = 2131362046;
      ColorPickerView holder = ViewBindings.findChildViewById(rootView, id);
      if (holder == null) {
        break missingId;
      }

      id = 2131362086;
      // The generic result is cast to DrawingBoardView on assignment, so a view of another class
      // under this ID throws ClassCastException instead of giving null, and bind does not catch
      // it.
      DrawingBoardView wysCanvas = ViewBindings.findChildViewById(rootView, id);
      if (wysCanvas == null) {
        break missingId;
      }

      id = 2131362123;
      FrameLayout drawingBoardContainer = ViewBindings.findChildViewById(rootView, id);
      if (drawingBoardContainer == null) {
        break missingId;
      }

      id = 2131362227;
      ImageView imageView14 = ViewBindings.findChildViewById(rootView, id);
      if (imageView14 == null) {
        break missingId;
      }

      id = 2131362278;
      View linearLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout6 == null) {
        break missingId;
      }

      id = 2131362309;
      ImageView movePanelHandler = ViewBindings.findChildViewById(rootView, id);
      if (movePanelHandler == null) {
        break missingId;
      }

      id = 2131362478;
      RibbonView ribbon = ViewBindings.findChildViewById(rootView, id);
      if (ribbon == null) {
        break missingId;
      }

      id = 2131362493;
      RecyclerView toolRv = ViewBindings.findChildViewById(rootView, id);
      if (toolRv == null) {
        break missingId;
      }

      // The root is the panel layout itself, so it is cast rather than looked up; a root of
      // another class throws ClassCastException here, before the remaining four lookups run.
      SlidingUpPanelLayout touchLayout = (SlidingUpPanelLayout) rootView;

      id = 2131362636;
      View toolHeader = ViewBindings.findChildViewById(rootView, id);
      if (toolHeader == null) {
        break missingId;
      }

      id = 2131362660;
      TextView toolName = ViewBindings.findChildViewById(rootView, id);
      if (toolName == null) {
        break missingId;
      }

      id = 2131362664;
      TextView widthText = ViewBindings.findChildViewById(rootView, id);
      if (widthText == null) {
        break missingId;
      }

      id = 2131362756;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // rootView goes in twice, once as the root and once as touchLayout, which is why both fields
      // refer to one object.
      return new DrawPanelBinding((SlidingUpPanelLayout) rootView, anchorPoint, btnSave,
          canvasStraw, drawingBoardContainer, holder, imageView14, imageView3, imageView5,
          imageView6, linearLayout6, movePanelHandler, ribbon, toolHeader, toolName, toolRv,
          toolbarTarget, toolsPanel, touchLayout, view, widthText, wysCanvas);
    }
    // getResourceName turns the failed ID back into its resource name for the message; callers
    // handling a missing view must catch NullPointerException, the type thrown here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
