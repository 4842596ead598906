/*
 * Ray-cast counterpart of the collide-shape collector. Each reported hit is wrapped, its body is
 * looked up through the physics bridge, and the hit is kept only if the mask is null or includes
 * that body's collision layer.
 */
package dev.duplicat.lumix.physics.raycast;

import com.github.stephengold.joltjni.CustomCastRayCollector;
import com.github.stephengold.joltjni.RayCastResult;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.layer.LayerMask;
import dev.duplicat.lumix.node.impl.physics.body.PhysicsBody;

import java.util.ArrayList;
import java.util.List;

public class LayerCastRayCollector extends CustomCastRayCollector {
    private final LayerMask layerMask;

    public LayerCastRayCollector(LayerMask layerMask) {
        this.layerMask = layerMask;
    }

    private final List<RayCastResult> hits = new ArrayList<>();

    @Override
    public void addHit(long resultVa) {
        RayCastResult result = new RayCastResult(this, resultVa);
        PhysicsBody physicsBody = Core.instance.getPhysicsManager().getPhysicsBridge().get(result.getBodyId());
        if (layerMask != null && !layerMask.includes(physicsBody.getCollisionLayer().getIndex()))
            return;
        // Hits stay in the order Jolt reports them, and nothing here sorts them by distance.
        hits.add(result);
    }

    public List<RayCastResult> getHits() {
        return hits;
    }
}
