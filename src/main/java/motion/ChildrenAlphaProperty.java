package motion;

import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.R;

/**
 * A {@link Property} that sets the alpha of all children of a {@link ViewGroup}. This does not get
 * the alpha of the {@link ViewGroup}.
 *
 * <p>Note: that this will overwrite {@link View#getAlpha()} of all affected children View.
 */
public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

  /**
   * Shared instance for animators; the constructor is private so this is the only one.
   */
  public static final Property<ViewGroup, Float> childrenAlpha = new ChildrenAlphaProperty("childrenAlpha");

  private ChildrenAlphaProperty(String name) {
    super(Float.class, name);
  }

  @Override
  public Float get(ViewGroup viewGroup) {
    // The last value set is kept in a view tag, because the children may not share one alpha.
    Float alpha = (Float) viewGroup.getTag(R.id.mtrl_internal_children_alpha_tag);
    // A group that was never set reads as fully opaque.
    return alpha != null ? alpha : 1f;
  }

  @Override
  public void set(ViewGroup viewGroup, Float alpha) {
    // Unboxing here means a null alpha throws before anything is changed.
    float value = alpha;
    viewGroup.setTag(R.id.mtrl_internal_children_alpha_tag, value);
    int childCount = viewGroup.getChildCount();
    // Only children present now are updated; children added later keep their own alpha until the
    // next set.
    for (int i = 0; i < childCount; i++) {
      View child = viewGroup.getChildAt(i);
      child.setAlpha(value);
    }
  }
}
