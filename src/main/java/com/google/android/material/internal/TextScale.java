/*
 * Animates a TextView's uniform scale. Both capture phases record scaleX under one key.
 * createAnimator then builds a ValueAnimator between the two recorded values and writes each frame
 * to both scaleX and scaleY of the end view. A pair whose two sides are not both TextViews, or
 * whose scales are equal, gets no animator.
 */
package com.google.android.material.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

import java.util.Map;

public class TextScale extends Transition {
    /**
     * Views that are not TextViews record nothing, so createAnimator later falls back to 1.0F for them.
     */
    private void captureValues(TransitionValues transitionValues) {
        View view = transitionValues.view;
        if (view instanceof TextView) {
            TextView textView = (TextView)view;
            // Only scaleX is stored and the animator sets both axes to the same value, so a view
            // whose X and Y scales differ ends up with equal scales.
            transitionValues.values.put("android:textscale:scale", textView.getScaleX());
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        // Start and end record the same key, so createAnimator finds it on both sides.
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if (startValues != null && endValues != null) {
            View startView = startValues.view;
            if (startView instanceof TextView) {
                View endView = endValues.view;
                if (endView instanceof TextView) {
                    final TextView textView = (TextView)endView;
                    Map startMap = startValues.values;
                    Map endMap = endValues.values;
                    // A missing key falls back to 1.0F. For example, a start of 0.8 with no end
                    // value animates from 0.8 to 1.0.
                    float startScale = startMap.get("android:textscale:scale") != null ? (Float)startMap.get("android:textscale:scale") : 1.0F;
                    float endScale = endMap.get("android:textscale:scale") != null ? (Float)endMap.get("android:textscale:scale") : 1.0F;
                    if (startScale == endScale) {
                        // Returning null tells the transition framework there is nothing to
                        // animate for this pair.
                        return null;
                    } else {
                        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{startScale, endScale});
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float scale = (Float)animation.getAnimatedValue();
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
            // Either side is null when the view exists in only one scene, so appearing and
            // disappearing views are not scaled.
            return null;
        }
    }
}
