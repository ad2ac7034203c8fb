/*
 * Spins the view two full turns with a property animator each time start() is called, then calls
 * the registered AnimListener, if any, when the animation ends.
 */
package org.garvivo.android.simplekaomoji.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The gacha capsule: start() spins it, and the listener hears once when the spin has ended.
 */
public class GachaAnimImageView extends ImageView {
    public interface AnimListener {
        void onAnimFinished();
    }

    /**
     * Over 2000 ms the 720-degree sweep runs at one full turn per second.
     */
    private static final long DURATION_MILLIS = 2000L;
    private AnimListener listener;

    public GachaAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnListener(AnimListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Animates the View rotation property by name from 0 to 720 degrees, so the capsule ends
        // upright where it began. A new animator is made on every call, so calling start() twice
        // runs two spins at once and the listener hears twice.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 720f);
        animator.setDuration(DURATION_MILLIS);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is read when the spin ends, not when it starts, so a listener set or
                // cleared mid-spin is the one that counts.
                if (listener != null) {
                    listener.onAnimFinished();
                }
            }
        });
        animator.start();
    }
}
