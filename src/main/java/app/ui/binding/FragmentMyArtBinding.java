package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evrarel.jalnonor.R;

/**
 * Binding for the tab of the user's own creations, MyArtFragment3 (fragment_my_art). The fragment looks up the grid and the loading views by id.
 */
public final class FragmentMyArtBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentMyArtBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyArtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_my_art, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyArtBinding bind(@NonNull View rootView) {
    return new FragmentMyArtBinding((FrameLayout) rootView);
  }
}
