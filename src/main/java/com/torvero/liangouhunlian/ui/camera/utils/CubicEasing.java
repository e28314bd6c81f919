package com.torvero.liangouhunlian.ui.camera.utils;

/**
 * Cubic easing functions.
 */
public final class CubicEasing {

    /**
     * Ease-out
     *
     * @param t the current animation time
     * @param startVal the start value at the beginning time
     * @param endVal the difference between the end and start values
     * @param duration the total duration of the animation
     *
     * @return the interpolated value
     */
    public static float easeOut(float t, float startVal, float endVal, float duration) {
        // Maps t into [-1, 0], so the cube grows fastest at the start. At t = 0 the result is
        // startVal; at t = duration it is startVal + endVal.
        t = (t/duration) - 1f;
        return endVal * (t*t*t + 1) + startVal;
    }

    /**
     * Ease-in
     *
     * @param t the current animation time
     * @param startVal the start value at the beginning time
     * @param endVal the difference between the end and start values
     * @param duration the total duration of the animation
     *
     * @return the interpolated value
     */
    public static float easeIn(float t, float startVal, float endVal, float duration) {
        // A zero duration yields infinity or NaN rather than an exception. At half the duration
        // this gives startVal + 0.125 * endVal.
        t = t / duration;
        return endVal * t*t*t + startVal;
    }

    /**
     * Ease-in-out
     *
     * @param t the current animation time
     * @param startVal the start value at the beginning time
     * @param endVal the difference between the end and start values
     * @param duration the total duration of the animation
     *
     * @return the interpolated value
     */
    public static float easeInOut(float t, float startVal, float endVal, float duration) {
        // t is measured in half-durations. The first half is an ease-in that reaches startVal +
        // endVal/2 at the midpoint.
        if ((t /= duration * 0.5f) < 1) {
            return endVal * 0.5f * t*t*t + startVal;
        } else {
            // Maps the second half from [1, 2] to [-1, 0]; at t = 2 the result is startVal +
            // endVal.
            t -= 2;
            return endVal * 0.5f * (t*t*t + 2) + startVal;
        }
    }
}
