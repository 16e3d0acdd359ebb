/*
 * Static helpers for slide and fade animations on Android screens and views. Two helpers set the
 * activity's pending transition to paired slide resources. Two start a slide-out on one view and a
 * slide-in on another, and return the slide-out animation. Two fade a single view's alpha with a
 * linear ValueAnimator. Each call loads or builds its own animations, and no state is kept between
 * calls.
 */
package com.ce.view.floatingsearchview.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.ce.view.R;

/**
 * Utility class. Provides different animations
 */
public class AnimationMethods
{
    /**
     * Takes effect only when called right after startActivity or finish: the incoming screen
     * enters from the right as the current one leaves to the left.
     */
    public static void slideAnimationToTheLeftFromTheRight( Activity activity )
    {
        activity.overridePendingTransition(
                R.anim.slide_on_screen_from_right, R.anim.slide_off_screen_to_the_left
        );
    }

    public static void slideAnimationToTheRightFromTheLeft( Activity activity )
    {
        activity.overridePendingTransition(
                R.anim.slide_on_screen_from_left, R.anim.slide_off_screen_to_right
        );
    }

    public static Animation runSlideAnimationRightToLeft(
            Activity activity,
            View viewToRemove,
            View viewToAdd
    )
    {
        Animation animationSlideOutLeft = AnimationUtils.loadAnimation(
                activity,  R.anim.slide_off_screen_to_the_left
        );

        Animation animationSlideInRight = AnimationUtils.loadAnimation(
                activity, R.anim.slide_on_screen_from_right
        );

        // Both durations are set to 200 ms, replacing whatever the anim resources declare, so the
        // two views move in step.
        animationSlideInRight.setDuration( 200 );
        animationSlideOutLeft.setDuration( 200 );

        viewToAdd.startAnimation( animationSlideInRight );
        viewToRemove.startAnimation( animationSlideOutLeft );

        // Only the outgoing animation is returned, so a listener attached to it learns when
        // viewToRemove has left the screen.
        return animationSlideOutLeft;
    }

    public static Animation runSlideAnimationLeftToRight(
            Activity activity,
            final View viewToRemove,
            final View viewToAdd
    )
    {
        Animation animationSlideOutRight = AnimationUtils.loadAnimation(
                activity,  R.anim.slide_off_screen_to_right
        );
        animationSlideOutRight.setDuration( 200 );

        Animation animationSlideInLeft = AnimationUtils.loadAnimation(
                activity, R.anim.slide_on_screen_from_left
        );
        animationSlideInLeft.setDuration( 200 );

        viewToRemove.startAnimation( animationSlideOutRight );
        viewToAdd.startAnimation( animationSlideInLeft );

        return animationSlideOutRight;
    }

    public static void hideAView( final View view )
    {
        // Goes from fully opaque to transparent at a constant rate over 300 ms.
        ValueAnimator va = ValueAnimator.ofFloat(1, 0);
        va.setInterpolator( new LinearInterpolator() );
        va.setDuration( 300 );
        va.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate( ValueAnimator animation )
            {
                Float val = (Float) animation.getAnimatedValue();
                view.setAlpha( val );

                // With a linear interpolator, the final frame of ofFloat(1, 0) evaluates to
                // exactly 0, so GONE is set once, when the fade completes.
                if ( val == 0 )
                {
                    view.setVisibility( View.GONE );
                    // Resets alpha while the view is GONE, so a later plain setVisibility(VISIBLE)
                    // does not show a fully transparent view.
                    view.setAlpha( 255.0f );
                }
            }
        } );
        va.start();
    }

    public static void showAView( final View view )
    {
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setInterpolator( new LinearInterpolator() );
        va.setDuration( 500 );

        // Alpha is zeroed before VISIBLE is set, so the view doesn't flash at full opacity before
        // the first frame.
        view.setAlpha( 0 );
        view.setVisibility( View.VISIBLE );

        va.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate( ValueAnimator animation )
            {
                float val = (Float) animation.getAnimatedValue();
                view.setAlpha( val );
            }
        } );
        va.start();
    }
}
