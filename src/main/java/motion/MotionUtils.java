package motion;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public abstract class MotionUtils {

  // Transition progress interpolators.
  public static final TimeInterpolator linear = new LinearInterpolator();

  // Transition easing interpolators.
  public static final TimeInterpolator fastOutSlowIn = new FastOutSlowInInterpolator();
  public static final TimeInterpolator linearOutSlowIn = new LinearOutSlowInInterpolator();
  public static final TimeInterpolator fastOutLinearIn = new FastOutLinearInInterpolator();
  public static final TimeInterpolator decelerate = new DecelerateInterpolator();

  /** Linear interpolation between {@code startValue} and {@code endValue} by {@code fraction}. */
  public static float lerp(float startValue, float endValue, float fraction) {
    // Unclamped: a fraction outside 0..1 extrapolates, e.g. lerp(10, 20, 0.25) = 12.5 and lerp(10,
    // 20, 1.5) = 25.
    return startValue + (fraction * (endValue - startValue));
  }

  /**
   * Linear interpolation between {@code startValue} and {@code endValue} by {@code fraction}
   * constrained within {@code startFraction} and {@code endFraction}.
   */
  public static float lerpClamped(
      float startValue,
      float endValue,
      float startFraction,
      float endFraction,
      float fraction) {

    // When startFraction equals endFraction, one of these two checks always returns, so the
    // division below never divides by zero.
    if (fraction <= startFraction) {
      return startValue;
    }
    if (fraction >= endFraction) {
      return endValue;
    }
    // The window is rescaled to 0..1, e.g. values 0..100 over fractions 0.2..0.6 at fraction 0.4
    // gives 0.5, so 50.
    return lerp(startValue, endValue, (fraction - startFraction) / (endFraction - startFraction));
  }

  /** Linear interpolation between {@code startValue} and {@code endValue} by {@code fraction}. */
  public static int lerpInt(int startValue, int endValue, float fraction) {
    // Math.round rounds halves up, e.g. 0 to 3 at fraction 0.5 gives round(1.5) = 2.
    return startValue + Math.round(fraction * (endValue - startValue));
  }
}
