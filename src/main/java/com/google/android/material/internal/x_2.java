package com.google.android.material.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.transition.Transition;
import androidx.transition.m_2;

import java.util.Map;

/**
 * Animates a TextView's scale between two captured states. It stores the view's scaleX in the
 * values map under one key and replays it on both axes.
 */
public class x_2 extends Transition {
    /**
     * Views that are not TextViews record nothing, so m later falls back to 1.0F for them.
     */
    private void b0(m_2 transitionValues) {
        View view = transitionValues.b;
        if (view instanceof TextView) {
            TextView textView = (TextView)view;
            transitionValues.a.put("android:textscale:scale", textView.getScaleX());
        }
    }

    @Override
    public void f(m_2 transitionValues) {
        // f and i record the same key, so m finds it on both sides.
        this.b0(transitionValues);
    }

    @Override
    public void i(m_2 transitionValues) {
        this.b0(transitionValues);
    }

    @Override
    public Animator m(ViewGroup sceneRoot, m_2 startValues, m_2 endValues) {
        if (startValues != null && endValues != null) {
            View startView = startValues.b;
            if (startView instanceof TextView) {
                View endView = endValues.b;
                if (endView instanceof TextView) {
                    final TextView textView = (TextView)endView;
                    Map startMap = startValues.a;
                    Map endMap = endValues.a;
                    // A missing key counts as an unscaled 1.0F, so a view captured on only one
                    // side still animates from or to normal size.
                    float startScale = startMap.get("android:textscale:scale") != null ? (Float)startMap.get("android:textscale:scale") : 1.0F;
                    float endScale = endMap.get("android:textscale:scale") != null ? (Float)endMap.get("android:textscale:scale") : 1.0F;
                    // Equal scales need no animation; returning null skips this view in the
                    // transition.
                    if (startScale == endScale) {
                        return null;
                    } else {
                        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{startScale, endScale});
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float scale = (Float)animation.getAnimatedValue();
                                // Both axes get the scaleX value, so a text view that was
                                // stretched on one axis ends up scaled evenly.
                                textView.setScaleX(scale);
                                textView.setScaleY(scale);
                            }
                        });
                        return animator;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
