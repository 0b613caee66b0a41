/*
 * Turns animation time into progress along a path as two sine pieces joined at the path's turning
 * point. The constructor finds that point by repeated narrowing with findTurnPoint and stores it
 * as a fraction of the length. Without such a point, getInterpolation falls back to deceleration.
 */
package com.quatetra.sdk.floating;

import android.graphics.PathMeasure;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * ArcInterpolator follows the graph of sin(x).
 */
public class ArcInterpolator implements Interpolator {

    public final double rampAngle;
    public final double peakSine;
    public final double endAngle;
    public final double halfPi;
    public final double endSine;
    public final double angleSpan;
    public final double sineRange;
    public final Interpolator decelerator = new DecelerateInterpolator();
    public Float turnPoint;

    /**
     * Fits the interpolation to the turning point of the path.
     *
     * @param pathMeasure Measurer of the path.
     * @param startAngle  Angle of the turn, in degrees.
     * @param half        Threshold angle, in degrees.
     */
    public ArcInterpolator(PathMeasure pathMeasure, float startAngle, float half) {
        // The ratio of turn angle to threshold sets the width of the sine segment. Angle 30 with
        // threshold 60 gives multiply 0.5, rampAngle 3π/8 and endAngle -3π/8; angle 0 gives ±π/2.
        double multiply = (1 - startAngle / half);
        rampAngle = Math.PI / 4 + Math.PI / 4 * multiply;
        peakSine = Math.sin(rampAngle);
        endAngle = -Math.PI / 4 - Math.PI / 4 * multiply;
        halfPi = Math.PI / 2;
        endSine = Math.sin(endAngle);
        angleSpan = halfPi - endAngle;
        sineRange = 1 - endSine;
        float pathLength = (float) pathMeasure.getLength();
        float[] maxiPointDistanceRange;
        float[] miniPointDistanceRange;
        // Each search keeps a window two slices wide, so three passes shrink the range to 0.2³ of
        // the length, which is 8 units on a 1000-long path. turnPoint stays null if any pass finds
        // no extreme.
        if (((maxiPointDistanceRange = findTurnPoint(pathMeasure, 0, pathLength, 10)) != null) &&
                ((maxiPointDistanceRange = findTurnPoint(pathMeasure, maxiPointDistanceRange[0], maxiPointDistanceRange[1], 10)) != null) &&
                ((miniPointDistanceRange = findTurnPoint(pathMeasure, maxiPointDistanceRange[0], maxiPointDistanceRange[1], 10)) != null)) {
            turnPoint = (miniPointDistanceRange[0] + miniPointDistanceRange[1]) / 2 / pathLength;
        }
    }

    /**
     * Samples positions at startAt + range·i/slices. It returns the positions of samples i-2 and i
     * around the first middle sample that is a local maximum or minimum in x or y, or null when
     * there is none.
     */
    public final float[] findTurnPoint(PathMeasure pathMeasure, float startAt, float endAt, int slices) {
        float range = endAt - startAt;
        float[] p1 = new float[2];
        float[] p2 = new float[2];
        float[] p3 = new float[2];
        float[] tangent = new float[2];

        pathMeasure.getPosTan(startAt, p1, tangent);
        pathMeasure.getPosTan(startAt + range * 1 / slices, p2, tangent);
        float[] ret = null;
        for (int i = 2; i < 10; i++) {
            float pos = startAt + range * i / slices;
            pathMeasure.getPosTan(pos, p3, tangent);
            boolean maxX = p1[0] < p2[0] && p2[0] > p3[0] || p1[0] > p2[0] && p2[0] < p3[0];
            boolean maxY = p1[1] < p2[1] && p2[1] > p3[1] || p1[1] > p2[1] && p2[1] < p3[1];
            if (maxX || maxY) {
                ret = new float[2];
                ret[0] = startAt + range * (i - 2) / slices;
                ret[1] = startAt + range * i / slices;
                break;
            }
            // Rotating the three buffers reuses them: the oldest array becomes p3 and is
            // overwritten on the next pass.
            float[] temp = p1;
            p1 = p2;
            p2 = p3;
            p3 = temp;
        }
        return ret;
    }

    @Override
    public float getInterpolation(float input) {
        if (turnPoint == null) {
            return decelerator.getInterpolation(input);
        }
        if (input < turnPoint) {
            // Both pieces give turnPoint at input turnPoint, and the second gives 1 at input 1.
            // With turnPoint 0.4, input 0.2 and rampAngle 3π/8, the result is sin(0.589)/0.924·0.4
            // ≈ 0.24.
            return (float) (Math.sin((input / turnPoint) * rampAngle) / peakSine * turnPoint.floatValue());
        } else {
            return (float) ((Math.sin(endAngle + angleSpan * ((input - turnPoint) / (1 - turnPoint))) - endSine) / sineRange) * (1 - turnPoint) + turnPoint;
        }
    }

}
