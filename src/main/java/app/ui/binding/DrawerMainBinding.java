/*
 * Binds a layout whose root is a DrawerLayout, exposing a nested BottomTabBinding, a
 * CustomNavigationView and one more view. inflate creates and optionally attaches the tree, then
 * calls bind. bind looks up each child by id, wraps the header in its own binding, and throws a
 * NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evrarel.jalnonor.widget.CustomNavigationView;

public final class DrawerMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final BottomTabBinding header;

  /**
   * The same object as the root: bind fills both this field and rootView from one cast of the
   * passed view.
   */
  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final CustomNavigationView navigationView;

  @NonNull
  public final View overlay;

  private DrawerMainBinding(@NonNull DrawerLayout rootView, @NonNull BottomTabBinding header,
      @NonNull DrawerLayout drawer, @NonNull CustomNavigationView navigationView,
      @NonNull View overlay) {
    this.rootView = rootView;
    this.header = header;
    this.drawer = drawer;
    this.navigationView = navigationView;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558438, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131361895;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header view is found by id here and then passed to BottomTabBinding's own bind, which
      // resolves the nested views inside it.
      BottomTabBinding bindingHeader = BottomTabBinding.bind(header);

      // This cast runs before the remaining lookups, so a root that is not a DrawerLayout fails
      // here, before the navigation view is searched.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = 2131362421;
      CustomNavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = 2131362573;
      // Typed as plain View, so any view class is accepted at this id; it is stored in the overlay
      // field.
      View stubView = ViewBindings.findChildViewById(rootView, id);
      if (stubView == null) {
        break missingId;
      }

      return new DrawerMainBinding((DrawerLayout) rootView, bindingHeader, drawer, navigationView,
          stubView);
    }
    // id still holds the value from the failed lookup; for example, a missing navigation view
    // reports that resource even though the header was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
