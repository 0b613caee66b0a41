/*
 * Animates a fraction from 0 to 1 while holding a Path, which callers sample through pathMeasure
 * at that fraction of its length. The path runs from start toward end and finishes at end as
 * clamped by SdkUtils.clampToSide. It is two straight lines when end falls outside the reachable
 * area, and otherwise a quadratic curve with end as its control point, which gets an
 * ArcInterpolator when it turns sharply.
 */
package com.quatetra.sdk.floating;

import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;

import com.quatetra.sdk.helper.SdkUtils;

public class PathAnimator extends ValueAnimator {

    public final Path path = new Path();
    public final PathMeasure pathMeasure = new PathMeasure();
    public final float[] position = new float[2];
    public final float[] tangent = new float[2];

    public PathAnimator(int align, float[] bounds, float[] viewSize, float[] start, float[] end) {
        super();
        setFloatValues(0f, 1f);
        setInterpolator(new DecelerateInterpolator());

        float[] clamp = SdkUtils.clampToSide(align, bounds, viewSize, end[0], end[1]);
        // The reachable area is the bounds minus the view size, since positions are the view's
        // top-left corner.
        RectF boundsRect = new RectF(0f, 0f, bounds[0] - viewSize[0], bounds[1] - viewSize[1]);
        if (!boundsRect.contains(end[0], end[1])) {
            float yDiff = end[1] - start[1];
            float xDiff = end[0] - start[0];
            // Points on the line through start and end satisfy x·yDiff − y·xDiff = b, which gives
            // each edge crossing. For start (100,100), end (1100,600) and right edge 900, b =
            // −50000 and the right crossing is (900, 500).
            float b = start[0] * yDiff - start[1] * xDiff;
            float[] rightCross = new float[]{boundsRect.right, (boundsRect.right * yDiff - b) / xDiff};
            float[] leftCross = new float[]{0f, -b / xDiff};
            float[] bottomCross = new float[]{(boundsRect.bottom * xDiff + b) / yDiff, boundsRect.bottom};
            float[] topCross = new float[]{b / yDiff, 0f};
            RectF startEndRect = new RectF(start[0], start[1], end[0], end[1]);
            startEndRect.sort();
            // A zero xDiff or yDiff gives infinite or NaN crossings, which the checks reject; the
            // area's edges count as inside. If no candidate passes, the bend stays at end.
            float[] corner = end;
            // The first candidate inside the area and between start and end becomes the bend; in
            // that example (900, 500) passes.
            for (float[] candidate : new float[][]{rightCross, leftCross, bottomCross, topCross}) {
                if (candidate[0] >= 0f && candidate[0] <= boundsRect.right
                        && candidate[1] >= 0f && candidate[1] <= boundsRect.bottom &&
                        startEndRect.contains(candidate[0], candidate[1])) {
                    corner = candidate;
                    break;
                }
            }
            path.moveTo(start[0], start[1]);
            path.lineTo(corner[0], corner[1]);
            path.lineTo(clamp[0], clamp[1]);

            pathMeasure.setPath(path, false);
            return;
        }

        path.moveTo(start[0], start[1]);
        path.quadTo(end[0], end[1], clamp[0], clamp[1]);
        pathMeasure.setPath(path, false);

        float[] v1 = new float[]{start[0] - end[0], start[1] - end[1]};
        float[] v2 = new float[]{clamp[0] - end[0], clamp[1] - end[1]};
        float v1m = (float) Math.sqrt(v1[0] * v1[0] + v1[1] * v1[1]);
        float v2m = (float) Math.sqrt(v2[0] * v2[0] + v2[1] * v2[1]);
        // This is the angle at end between the directions to start and to clamp. If end equals
        // clamp the division gives NaN, the check below fails and deceleration stays.
        double cosT = (v1[0] * v2[0] + v1[1] * v2[1]) / (v1m * v2m);
        double angle = Math.toDegrees(Math.acos(cosT));
        // Sharp turns use an interpolator fitted to the turning point of the path.
        if (angle < 60) {
            // An angle of 30 against threshold 60 gives ArcInterpolator a multiply of 0.5.
            setInterpolator(new ArcInterpolator(pathMeasure, (float) angle, 60));
        }
    }
}
