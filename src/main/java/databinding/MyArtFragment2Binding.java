package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evrarel.jalnonor.R;

/**
 * Binding for the tab of the arts the user coloured, MyArtFragment2 (my_art_fragment2). The fragment looks up the grid and the loading views by id.
 */
public final class MyArtFragment2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private MyArtFragment2Binding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyArtFragment2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.my_art_fragment2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyArtFragment2Binding bind(@NonNull View rootView) {
    return new MyArtFragment2Binding((FrameLayout) rootView);
  }
}
