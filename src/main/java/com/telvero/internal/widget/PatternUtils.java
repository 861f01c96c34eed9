/*
 * Encodes a drawn pattern as a string with one digit per cell, so that equal patterns always give
 * equal strings.
 */
package com.telvero.internal.widget;

import com.telvero.internal.Point;

import java.util.List;

public class PatternUtils {

    /**
     * One digit per cell, row * 3 + column; null for an empty pattern.
     */
    public static String patternToString(List<Point> pattern) {
        if (pattern == null || pattern.isEmpty())
            return null;
        StringBuilder result = new StringBuilder();
        for (Point point : pattern)
            result.append(point.row * 3 + point.column);
        return result.toString();
    }
}
