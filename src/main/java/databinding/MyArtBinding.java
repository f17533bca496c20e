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
 * Binding for the favourites tab of My Art, MyArtFragment (my_art). The fragment looks up the grid and the loading views by id.
 */
public final class MyArtBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private MyArtBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyArtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.my_art, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyArtBinding bind(@NonNull View rootView) {
    return new MyArtBinding((FrameLayout) rootView);
  }
}
