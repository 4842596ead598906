/*
 * Fits an orthographic light projection to each slice of the camera frustum for cascaded shadows.
 * update divides the near-far range by blending logarithmic and uniform spacing. It rebuilds each
 * slice's eight world-space corners from the inverse camera projection-view and wraps them in a
 * bounding sphere. Each CascadeShadow gets an orthographic box of that radius looking along the
 * light, plus the depth where its slice ends. The cascade objects are created once and updated in
 * place.
 */
package dev.duplicat.lumix.render.shadow;

import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.node.impl.Light;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class CascadeShadowManager {

    /**
     * Weight of the logarithmic split against the uniform one; 0.95 leans almost fully
     * logarithmic.
     */
    private static final float SPLIT_LAMBDA = 0.95f;

    private final int shadowMapCascadeCount;
    private final List<CascadeShadow> cascadeShadows = new ArrayList<>();

    public CascadeShadowManager(int shadowMapCascadeCount) {
        this.shadowMapCascadeCount = shadowMapCascadeCount;
        for (int i = 0; i < shadowMapCascadeCount; i++) {
            cascadeShadows.add(new CascadeShadow());
        }
    }

    public void update(Camera camera, Light light, int width, int height) {
        // With no light the cascades keep their previous matrices.
        if (light == null) return;

        float near = camera.getClippingPlanes().getNearClip();
        float far = camera.getClippingPlanes().getFarClip();
        Matrix4f inverseProjectionView = camera.getProjectionMatrix(width, height).mul(camera.getViewMatrix()).invert();

        // Direction the light travels, as BasePass computes it
        Vector3f direction = new Vector3f(0f, 0f, -1f).rotate(light.getWorldRotation()).normalize();
        // Switches the up vector when the light points nearly straight up or down, where the
        // default up would be almost parallel to the direction.
        Vector3f up = Math.abs(direction.y) > 0.99f ? new Vector3f(0f, 0f, 1f) : new Vector3f(0f, 1f, 0f);

        float lastSplit = 0f;
        for (int i = 0; i < shadowMapCascadeCount; i++) {
            // Split between logarithmic and uniform distribution
            float p = (i + 1) / (float) shadowMapCascadeCount;
            float logSplit = near * (float) Math.pow(far / near, p);
            float uniformSplit = near + (far - near) * p;
            // Split as a fraction of the range; e.g. near 1, far 100, two cascades, i = 0: p =
            // 0.5, log 10, uniform 50.5, split = (0.95 * (10 - 50.5) + 50.5 - 1) / 99 ≈ 0.11.
            float split = (SPLIT_LAMBDA * (logSplit - uniformSplit) + uniformSplit - near) / (far - near);

            // Corners of the camera frustum slice in world space
            Vector3f[] corners = new Vector3f[8];
            for (int j = 0; j < 8; j++) {
                // The bits of j choose -1 or 1 for x, y and NDC z, so corners 0-3 lie on the near
                // plane and corners 4-7 on the far plane.
                Vector4f corner = new Vector4f((j & 1) * 2 - 1, (j >> 1 & 1) * 2 - 1, (j >> 2) * 2 - 1, 1f).mul(inverseProjectionView);
                corners[j] = new Vector3f(corner.x, corner.y, corner.z).div(corner.w);
            }
            for (int j = 0; j < 4; j++) {
                Vector3f edge = new Vector3f(corners[j + 4]).sub(corners[j]);
                corners[j + 4] = new Vector3f(corners[j]).fma(split, edge);
                // Each near-far edge is cut at lastSplit and split; corner j + 4 is computed
                // before corner j is moved, so both use the original edge.
                corners[j].fma(lastSplit, edge);
            }

            // Bounding sphere of the slice, seen along the light direction
            Vector3f center = new Vector3f();
            for (Vector3f corner : corners) center.add(corner);
            center.div(8f);
            float radius = 0f;
            for (Vector3f corner : corners) radius = Math.max(radius, corner.distance(center));
            // Rounds the radius up to a multiple of 1/16; e.g. 3.01 becomes 3.0625.
            radius = (float) Math.ceil(radius * 16f) / 16f;

            Matrix4f lightView = new Matrix4f().lookAlong(direction, up).translate(-center.x, -center.y, -center.z);
            CascadeShadow cascadeShadow = cascadeShadows.get(i);
            // The depth range runs from -2 * radius to radius, 3 * radius in total, around the
            // sphere center.
            cascadeShadow.projectionViewMatrix.setOrtho(-radius, radius, -radius, radius, -2f * radius, radius).mul(lightView);
            // Negative depth of the slice's far end; e.g. near 1, far 100 and split 0.11 give
            // about -(1 + 0.11 * 99) ≈ -12.
            cascadeShadow.splitDistance = -(near + split * (far - near));

            lastSplit = split;
        }
    }

    public int getShadowMapCascadeCount() {
        return shadowMapCascadeCount;
    }

    public List<CascadeShadow> getCascadeShadows() {
        return cascadeShadows;
    }
}
