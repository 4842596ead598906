/*
 * Gathers collide-shape hits reported by Jolt and keeps only those whose second body sits on a
 * collision layer the mask includes; a null mask keeps every hit.
 */
package dev.duplicat.lumix.physics.overlap;

import com.github.stephengold.joltjni.CollideShapeResult;
import com.github.stephengold.joltjni.CustomCollideShapeCollector;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.layer.LayerMask;
import dev.duplicat.lumix.node.impl.physics.body.PhysicsBody;

import java.util.ArrayList;
import java.util.List;

public class LayerCollideShapeCollector extends CustomCollideShapeCollector {
    private final LayerMask layerMask;

    public LayerCollideShapeCollector(LayerMask layerMask) {
        this.layerMask = layerMask;
    }

    private final List<CollideShapeResult> hits = new ArrayList<>();

    @Override
    public void addHit(long resultVa) {
        CollideShapeResult result = new CollideShapeResult(resultVa);
        // The bridge maps the Jolt body id to the engine's PhysicsBody, and the layer test below
        // needs that body to be found.
        PhysicsBody physicsBody = Core.instance.getPhysicsManager().getPhysicsBridge().get(result.getBodyId2());
        if (layerMask != null && !layerMask.includes(physicsBody.getCollisionLayer().getIndex()))
            return;
        hits.add(result);
    }

    public List<CollideShapeResult> getHits() {
        // Returns the live list, so hits added later also show up in it.
        return hits;
    }
}
