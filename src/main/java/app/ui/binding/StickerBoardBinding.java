/*
 * Binds the views of a layout rooted at a ConstraintLayout to typed final fields: bind looks up
 * twenty-seven children, among them a CreateBoardView, a StickerView, a StrawView, a
 * ColorPickerView, a SlidingUpPanelLayout, a RecyclerView, a NoTouchViewPager and a
 * CustomSmartTabLayout. inflate builds the tree and passes its root to bind, which also accepts a
 * root inflated elsewhere. The getter block gives a second name to most fields without any lookup
 * of its own, so a field and its getter return the same instance. bind returns a fully populated
 * binding or throws a NullPointerException naming the first missing view in ascending-ID order.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrarel.jalnonor.drawboard.CreateBoardView;
import com.evrarel.jalnonor.widget.CustomSmartTabLayout;
import com.evrarel.jalnonor.widget.NoTouchViewPager;
import com.evrarel.jalnonor.widget.TouchLinearLayout;
import com.evrarel.jalnonor.widget.colorpicker.ColorPickerView;
import com.evrarel.jalnonor.widget.slidingup.SlidingUpPanelLayout;
import com.evrarel.jalnonor.widget.staw.StrawView;
import com.evrarel.jalnonor.widget.sticker.StickerView;

public final class StickerBoardBinding implements ViewBinding {
  /**
   * Returned by getRoot; it comes from casting the argument to bind, unlike canvasLayoutRoot2, a
   * ConstraintLayout found by ID.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, as are panel and panel1, so any view class under these IDs satisfies
   * bind.
   */
  @NonNull
  public final View bottomQuickPanel;

  @NonNull
  public final ImageButton btnBrush;

  @NonNull
  public final ImageView btnColorFilter;

  @NonNull
  public final ImageView btnColorMatrix;

  @NonNull
  public final ImageButton btnCopy;

  @NonNull
  public final ImageView btnEraser;

  @NonNull
  public final ImageView btnLight;

  @NonNull
  public final ImageView btnSaturation;

  @NonNull
  public final ImageButton btnSave;

  @NonNull
  public final ImageView btnSettings;

  /**
   * Also returned by getBtnStraw, which therefore hands callers this TouchLinearLayout, not a
   * button class.
   */
  @NonNull
  public final TouchLinearLayout canvasLayoutRoot;

  @NonNull
  public final ConstraintLayout canvasLayoutRoot2;

  @NonNull
  public final StrawView canvasStraw;

  @NonNull
  public final ColorPickerView colorPicker;

  /**
   * Also returned by getDrawingBoardView; the lookup in bind casts the view at its ID to
   * CreateBoardView.
   */
  @NonNull
  public final CreateBoardView content;

  @NonNull
  public final FrameLayout drawingBoardContainer;

  @NonNull
  public final ImageButton imageView13;

  @NonNull
  public final ImageView imageView14;

  @NonNull
  public final ImageButton moveLayer;

  @NonNull
  public final ImageView movePanelHandler;

  @NonNull
  public final RecyclerView moveToolRv;

  /**
   * Here the sliding panel is a child found by ID, not the root, so a missing one is reported by
   * name like any other view.
   */
  @NonNull
  public final SlidingUpPanelLayout moveToolsPanel;

  @NonNull
  public final StickerView movingBoard;

  @NonNull
  public final View panel;

  @NonNull
  public final View panel1;

  @NonNull
  public final NoTouchViewPager toolboxVp;

  @NonNull
  public final CustomSmartTabLayout toolbarTab;

  /**
   * Arguments are assigned one-for-one, and many parameters share a type such as ImageView or
   * ImageButton, so the argument order in bind must match this list exactly or views land in the
   * wrong fields without a compile error.
   */
  private StickerBoardBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomQuickPanel,
      @NonNull ImageButton btnBrush, @NonNull ImageView btnColorFilter,
      @NonNull ImageView btnColorMatrix, @NonNull ImageButton btnCopy,
      @NonNull ImageView btnEraser, @NonNull ImageView btnLight, @NonNull ImageView btnSaturation,
      @NonNull ImageButton btnSave, @NonNull ImageView btnSettings,
      @NonNull TouchLinearLayout canvasLayoutRoot, @NonNull ConstraintLayout canvasLayoutRoot2,
      @NonNull StrawView canvasStraw, @NonNull ColorPickerView colorPicker,
      @NonNull CreateBoardView content, @NonNull FrameLayout drawingBoardContainer,
      @NonNull ImageButton imageView13, @NonNull ImageView imageView14,
      @NonNull ImageButton moveLayer, @NonNull ImageView movePanelHandler,
      @NonNull RecyclerView moveToolRv, @NonNull SlidingUpPanelLayout moveToolsPanel,
      @NonNull StickerView movingBoard, @NonNull View panel, @NonNull View panel1,
      @NonNull NoTouchViewPager toolboxVp, @NonNull CustomSmartTabLayout toolbarTab) {
    this.rootView = rootView;
    this.bottomQuickPanel = bottomQuickPanel;
    this.btnBrush = btnBrush;
    this.btnColorFilter = btnColorFilter;
    this.btnColorMatrix = btnColorMatrix;
    this.btnCopy = btnCopy;
    this.btnEraser = btnEraser;
    this.btnLight = btnLight;
    this.btnSaturation = btnSaturation;
    this.btnSave = btnSave;
    this.btnSettings = btnSettings;
    this.canvasLayoutRoot = canvasLayoutRoot;
    this.canvasLayoutRoot2 = canvasLayoutRoot2;
    this.canvasStraw = canvasStraw;
    this.colorPicker = colorPicker;
    this.content = content;
    this.drawingBoardContainer = drawingBoardContainer;
    this.imageView13 = imageView13;
    this.imageView14 = imageView14;
    this.moveLayer = moveLayer;
    this.movePanelHandler = movePanelHandler;
    this.moveToolRv = moveToolRv;
    this.moveToolsPanel = moveToolsPanel;
    this.movingBoard = movingBoard;
    this.panel = panel;
    this.panel1 = panel1;
    this.toolboxVp = toolboxVp;
    this.toolbarTab = toolbarTab;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Always the ConstraintLayout passed to bind, never a child view.
    return rootView;
  }

  // The names CreateArtActivity reads these views under.
  @NonNull public CreateBoardView getDrawingBoardView() { return content; }
  @NonNull public StickerView getStickerView() { return movingBoard; }
  @NonNull public StrawView getStrawView() { return canvasStraw; }
  @NonNull public NoTouchViewPager getViewPager() { return toolboxVp; }
  @NonNull public CustomSmartTabLayout getTabIndicator() { return toolbarTab; }
  @NonNull public SlidingUpPanelLayout getSlidingLayout() { return moveToolsPanel; }
  @NonNull public RecyclerView getColorRecyclerView() { return moveToolRv; }
  @NonNull public TouchLinearLayout getBtnStraw() { return canvasLayoutRoot; }
  /**
   * getAdContainer returns canvasLayoutRoot2, so callers receive that ConstraintLayout directly.
   */
  @NonNull public ConstraintLayout getAdContainer() { return canvasLayoutRoot2; }
  @NonNull public View getTagsPanel() { return panel; }
  @NonNull public View getLoadingView() { return panel1; }
  /**
   * getVipBadge, getBtnBucket and getBtnPen return ImageView fields, so callers get the views held
   * in imageView14, btnColorFilter and btnColorMatrix.
   */
  @NonNull public ImageView getVipBadge() { return imageView14; }
  @NonNull public ImageView getBtnBucket() { return btnColorFilter; }
  @NonNull public ImageView getBtnPen() { return btnColorMatrix; }
  @NonNull public ImageButton getBtnMove() { return moveLayer; }
  @NonNull public ImageView getBtnMoreColors() { return movePanelHandler; }
  @NonNull public ImageButton getBtnDone() { return btnSave; }
  /**
   * getBtnBack returns imageView13 and getBtnRestart returns btnCopy; both are ImageButton fields
   * set in bind.
   */
  @NonNull public ImageButton getBtnBack() { return imageView13; }
  @NonNull public ImageButton getBtnRestart() { return btnCopy; }
  @NonNull public ImageView getBtnTags() { return btnSettings; }
  @NonNull public ImageView getBtnCloseTags() { return btnLight; }
  /**
   * The five fields without a getter, bottomQuickPanel, btnBrush, btnEraser, colorPicker and
   * drawingBoardContainer, are reachable only through the public fields.
   */
  @NonNull public ImageView getBtnApplyStickers() { return btnSaturation; }

  @NonNull
  public static StickerBoardBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no parent layout params and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StickerBoardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding afterwards applies parent's layout params but
    // still returns the layout root itself; attachToParent true requires a non-null parent.
    View root = inflater.inflate(2131558434, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StickerBoardBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each lookup assigns id first and breaks out on null, so the constructor call is reached only
    // when all twenty-seven views exist.
    missingId: {
      // Sixteen of the IDs looked up here are the same numbers DrawPanelBinding uses, bound under
      // other field names and for one ID a different class, so the ID and not the field name ties
      // a field to the layout.
      id = 2131361935;
      View bottomQuickPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomQuickPanel == null) {
        break missingId;
      }

      id = 2131361950;
      ImageButton btnBrush = ViewBindings.findChildViewById(rootView, id);
      if (btnBrush == null) {
        break missingId;
      }

      id = 2131361952;
      ImageView btnColorFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnColorFilter == null) {
        break missingId;
      }

      id = 2131361953;
      ImageView btnColorMatrix = ViewBindings.findChildViewById(rootView, id);
      if (btnColorMatrix == null) {
        break missingId;
      }

      id = 2131361957;
      ImageButton btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = 2131361958;
      ImageView btnEraser = ViewBindings.findChildViewById(rootView, id);
      if (btnEraser == null) {
        break missingId;
      }

      id = 2131361959;
      ImageView btnLight = ViewBindings.findChildViewById(rootView, id);
      if (btnLight == null) {
        break missingId;
      }

      id = 2131361963;
      ImageView btnSaturation = ViewBindings.findChildViewById(rootView, id);
      if (btnSaturation == null) {
        break missingId;
      }

      id = 2131361967;
      ImageButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = 2131361973;
      ImageView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = 2131362008;
      TouchLinearLayout canvasLayoutRoot = ViewBindings.findChildViewById(rootView, id);
      if (canvasLayoutRoot == null) {
        break missingId;
      }

      id = 2131362017;
      ConstraintLayout canvasLayoutRoot2 = ViewBindings.findChildViewById(rootView, id);
      if (canvasLayoutRoot2 == null) {
        break missingId;
      }

      id = 2131362030;
      StrawView canvasStraw = ViewBindings.findChildViewById(rootView, id);
      if (canvasStraw == null) {
        break missingId;
      }

      id = 2131362046;
      ColorPickerView colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      id = 2131362086;
      // The assignment casts to CreateBoardView; a view of another class at this ID, for example a
      // DrawingBoardView, throws ClassCastException rather than taking the missing-view path.
      CreateBoardView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = 2131362123;
      FrameLayout drawingBoardContainer = ViewBindings.findChildViewById(rootView, id);
      if (drawingBoardContainer == null) {
        break missingId;
      }

      id = 2131362215;
      ImageButton imageView13 = ViewBindings.findChildViewById(rootView, id);
      if (imageView13 == null) {
        break missingId;
      }

      id = 2131362227;
      ImageView imageView14 = ViewBindings.findChildViewById(rootView, id);
      if (imageView14 == null) {
        break missingId;
      }

      id = 2131362229;
      ImageButton moveLayer = ViewBindings.findChildViewById(rootView, id);
      if (moveLayer == null) {
        break missingId;
      }

      id = 2131362309;
      ImageView movePanelHandler = ViewBindings.findChildViewById(rootView, id);
      if (movePanelHandler == null) {
        break missingId;
      }

      id = 2131362493;
      RecyclerView moveToolRv = ViewBindings.findChildViewById(rootView, id);
      if (moveToolRv == null) {
        break missingId;
      }

      id = 2131362538;
      // Must be a SlidingUpPanelLayout somewhere below the root; the root itself is never matched
      // by these lookups.
      SlidingUpPanelLayout moveToolsPanel = ViewBindings.findChildViewById(rootView, id);
      if (moveToolsPanel == null) {
        break missingId;
      }

      id = 2131362576;
      StickerView movingBoard = ViewBindings.findChildViewById(rootView, id);
      if (movingBoard == null) {
        break missingId;
      }

      id = 2131362636;
      View panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = 2131362756;
      View panel1 = ViewBindings.findChildViewById(rootView, id);
      if (panel1 == null) {
        break missingId;
      }

      id = 2131362784;
      NoTouchViewPager toolboxVp = ViewBindings.findChildViewById(rootView, id);
      if (toolboxVp == null) {
        break missingId;
      }

      id = 2131362785;
      CustomSmartTabLayout toolbarTab = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTab == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all twenty-seven lookups succeed, so a root
      // of another class that still holds every ID fails here with ClassCastException.
      return new StickerBoardBinding((ConstraintLayout) rootView, bottomQuickPanel, btnBrush,
          btnColorFilter, btnColorMatrix, btnCopy, btnEraser, btnLight, btnSaturation, btnSave,
          btnSettings, canvasLayoutRoot, canvasLayoutRoot2, canvasStraw, colorPicker, content,
          drawingBoardContainer, imageView13, imageView14, moveLayer, movePanelHandler, moveToolRv,
          moveToolsPanel, movingBoard, panel, panel1, toolboxVp, toolbarTab);
    }
    // Reached only by a break, id still holding the failed lookup's ID; in ascending-ID order,
    // with several views missing the lowest ID is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
