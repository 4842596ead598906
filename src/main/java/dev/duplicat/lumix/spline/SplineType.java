/*
 * Selects how SplineCurve interpolates between its control points: straight segments or a
 * Catmull-Rom curve.
 */
package dev.duplicat.lumix.spline;

public enum SplineType {
	LINEAR,
	CATMULL_ROM
}
