/*
 * Evaluates a curve through local-space control points, either as straight segments or as
 * Catmull-Rom, and maps each result into world space by scale, then rotation, then translation.
 * evaluate is the core: length, nearest-point search and transformed point access are all built on
 * it. setPoint applies the inverse transform so that the stored points stay in local space.
 */
package dev.duplicat.lumix.spline;

import dev.duplicat.lumix.node.Export;

import java.util.List;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class SplineCurve {
	@Export
	private List<Vector3f> points;

	@Export
	private SplineType type;

	public Vector3f evaluate(float t, Vector3f position, Quaternionf rotation, Vector3f scale) {
		if (points.isEmpty()) {
			// With no points, the origin is returned without any transform.
			return new Vector3f();
		}
		if (points.size() == 1) {
			// The point is copied first because mul, rotate and add change the vector they are
			// called on, which would otherwise alter the stored point.
			return new Vector3f(points.getFirst())
				.mul(scale).rotate(rotation).add(position);
		}

		// Restricts t to [0, 1], so values outside that range give the curve's end points.
		t = org.joml.Math.clamp(0.0f, 1.0f, t);

		Vector3f localPosition = switch (type) {
			case LINEAR -> evaluateLinear(t);
			case CATMULL_ROM -> evaluateCatmullRom(t);
		};

		return localPosition
				.mul(scale).rotate(rotation).add(position);
	}

	public float getLength(int resolution, Vector3f position, Quaternionf rotation, Vector3f scale) {
		if (points.size() < 2) {
			return 0;
		}

		float length = 0;
		// Sums the chord lengths between resolution + 1 evenly spaced samples, which never exceeds
		// the curve's true length; a resolution of zero or less returns 0.
		Vector3f previousPosition = evaluate(0, position, rotation, scale);

		for (int i = 1; i <= resolution; i++) {
			float t = (float) i / resolution;
			Vector3f currentPosition = evaluate(t, position, rotation, scale);
			length += previousPosition.distance(currentPosition);
			previousPosition = currentPosition;
		}

		return length;
	}

	public float findNearestT(Vector3f target, Vector3f position, Quaternionf rotation, Vector3f scale) {
		if (points.size() < 2) {
			return -1;
		}

		float nearestT = 0;
		float nearestDistance = Float.POSITIVE_INFINITY;

		float length = getLength(50, position, rotation, scale);
		// The sample count scales with world length at about ten per unit, with a floor of 10;
		// e.g. a length of 3.2 gives 32 steps, so 33 samples.
		int resolution = Math.max(10, (int) (length * 10));

		for (int i = 0; i <= resolution; i++) {
			float t = (float) i / resolution;
			Vector3f point = evaluate(t, position, rotation, scale);
			float distance = point.distance(target);

			// The strict comparison keeps the smallest t among equally near samples.
			if (distance < nearestDistance) {
				nearestT = t;
				nearestDistance = distance;
			}
		}

		return nearestT;
	}

	public Vector3f findNearestPoint(Vector3f target, Vector3f position, Quaternionf rotation, Vector3f scale) {
		float nearestT = findNearestT(target, position, rotation, scale);
		// -1 is the marker that findNearestT returns when the curve has fewer than two points.
		return nearestT == -1 ? new Vector3f() : evaluate(nearestT, position, rotation, scale);
	}

	private Vector3f evaluateLinear(float t) {
		// @formatter:off
		int segmentCount = points.size() - 1;
		// Maps t onto a segment: 4 points give 3 segments, so t = 0.5 becomes 1.5, which is index
		// 1 with localT 0.5, halfway from point 1 to point 2.
		int index = (int)(t * segmentCount);
		float localT = (t * segmentCount) - index;
		// Only t = 1 gets here, giving index 3 in that example; it is pulled back to the last
		// segment at its end.
		if (index >= segmentCount) {
			index = segmentCount - 1;
			localT = 1;
		}

		Vector3f p0 = points.get(index);
		Vector3f p1 = points.get(index + 1);
		// @formatter:on

		return p0.lerp(p1, localT, new Vector3f());
	}

	/**
	 * Builds the point by repeated linear interpolation with knots at -1, 0, 1 and 2; each lerp
	 * factor is where t sits between its two knots, e.g. (t + 1) / 2 spans -1 to 1. At t = 0 the
	 * result is p1, and at t = 1 it is p2.
	 */
	private Vector3f calculateCatmullRom(Vector3f p0, Vector3f p1, Vector3f p2, Vector3f p3, float t) {
		// @formatter:off
		Vector3f l1 = p0.lerp(p1, t + 1, new Vector3f());
		Vector3f l2 = p1.lerp(p2, t, new Vector3f());
		Vector3f l3 = p2.lerp(p3, t - 1, new Vector3f());
		Vector3f s1 = l1.lerp(l2, (t + 1) * 0.5f, new Vector3f());
		Vector3f s2 = l2.lerp(l3, t * 0.5f, new Vector3f());

		return s1.lerp(s2, t, new Vector3f());
		// @formatter:on
	}

	private Vector3f evaluateCatmullRom(float t) {
		// @formatter:off
		int segmentCount = points.size() - 1;
		int index = (int)(t * segmentCount);
		float localT = (t * segmentCount) - index;
		if (index >= segmentCount) {
			index = segmentCount - 1;
			localT = 1;
		}

		Vector3f p1 = points.get(index);
		Vector3f p2 = points.get(index + 1);
		// At either end, the missing neighbour is mirrored through the end point, e.g. p1 =
		// (0,0,0) and p2 = (1,0,0) give p0 = (-1,0,0).
		Vector3f p0 = index == 0 ? new Vector3f(p1).sub(new Vector3f(p2).sub(p1)) : points.get(index - 1);
		Vector3f p3 = index + 2 >= points.size() ? new Vector3f(p2).add(new Vector3f(p2).sub(p1)) : points.get(index + 2);
		// @formatter:on

		return calculateCatmullRom(p0, p1, p2, p3, localT);
	}

	public Vector3f getPoint(int index) {
		// Returns the stored vector itself, in local space, so changing it changes the curve.
		return points.get(index);
	}

	public Vector3f getPoint(int index, Vector3f position, Quaternionf rotation, Vector3f scale) {
		Vector3f point = points.get(index);
		return new Vector3f(point).mul(scale).rotate(rotation).add(position);
	}

	public void setPoint(int index, Vector3f point,
						 Vector3f position, Quaternionf rotation, Vector3f scale) {
		// Undoes the world transform in reverse order. conjugate writes into a new quaternion, so
		// the caller's rotation is left untouched, and it acts as the inverse only for unit
		// quaternions. A zero scale component gives infinite or NaN coordinates.
		points.set(index, new Vector3f(point).sub(position).rotate(rotation.conjugate(new Quaternionf())).div(scale));
	}

	public int getPointCount() {
		return points.size();
	}
}
