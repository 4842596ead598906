/*
 * Base node that stands for itself in the simulation as a Jolt body. Setup gets creation settings
 * from the subclass hook and adds the collision layer, the sensor flag and the node's world
 * transform. It then creates, adds and activates the body and registers its id with the physics
 * bridge against this node. Each update passes the body interface to the subclass to sync
 * transforms, and destroy removes, unregisters and destroys the body. Setup stops at the first
 * missing piece (inactive node, no manager, no shape, null settings) and leaves joltBody null.
 */
package dev.duplicat.lumix.node.impl.physics.body;

import com.github.stephengold.joltjni.Body;
import com.github.stephengold.joltjni.BodyCreationSettings;
import com.github.stephengold.joltjni.BodyInterface;
import com.github.stephengold.joltjni.Quat;
import com.github.stephengold.joltjni.RVec3;
import com.github.stephengold.joltjni.enumerate.EActivation;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.layer.Layer;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.NodeReference;
import dev.duplicat.lumix.node.impl.Node3D;
import dev.duplicat.lumix.node.impl.physics.shape.CollisionShape;
import dev.duplicat.lumix.physics.PhysicsManager;
import dev.duplicat.lumix.physics.contact.Contact;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class PhysicsBody extends Node3D {
    @Export
    private NodeReference<CollisionShape> collisionShape;
    @Export
    private Layer collisionLayer = new Layer();
    @Export
    private boolean sensor;
    /**
     * Null until setup succeeds and again after destroy; the body methods check it before use.
     */
    protected Body joltBody;
    /**
     * Cached at setup for subclass helpers and set even when setup returns early later on; update
     * and destroy fetch the manager again instead.
     */
    protected PhysicsManager physicsManager;

    @Override
    public void setup() {
        super.setup();

        if (!isActive())
            return;

        physicsManager = Core.instance.getPhysicsManager();
        if (physicsManager == null)
            return;

        CollisionShape shape = collisionShape != null ? collisionShape.get() : null;
        if (shape == null)
            return;

        BodyCreationSettings bodyCreationSettings = createBodyCreationSettings(shape);
        if (bodyCreationSettings == null)
            return;

        // A null layer falls back to object layer 0.
        int collisionLayerIndex = collisionLayer != null ? collisionLayer.getIndex() : 0;
        bodyCreationSettings.setObjectLayer(collisionLayerIndex);
        bodyCreationSettings.setIsSensor(sensor);

        Vector3f worldPosition = getWorldPosition();
        Quaternionf worldRotation = getWorldRotation();

        // JOML and Jolt both order quaternion parts x, y, z, w, so the fields copy across
        // directly.
        bodyCreationSettings.setPosition(new RVec3(worldPosition.x, worldPosition.y, worldPosition.z));
        bodyCreationSettings.setRotation(new Quat(worldRotation.x, worldRotation.y, worldRotation.z, worldRotation.w));

        BodyInterface bodyInterface = physicsManager.getPhysicsSystem().getBodyInterface();
        joltBody = bodyInterface.createBody(bodyCreationSettings);
        // Adding with Activate makes the body take part in the simulation at once instead of
        // starting asleep.
        bodyInterface.addBody(joltBody, EActivation.Activate);
        // The mapping is keyed by body id, and destroy passes the same id to unregister.
        physicsManager.getPhysicsBridge().register(joltBody.getId(), this);
    }

    /**
     * Returning null stops setup without creating a body; otherwise setup writes layer, sensor
     * flag, position and rotation over whatever the returned settings hold.
     */
    protected abstract BodyCreationSettings createBodyCreationSettings(CollisionShape shape);

    @Override
    public void update(float delta) {
        super.update(delta);

        PhysicsManager physicsManager = Core.instance.getPhysicsManager();
        if (physicsManager == null)
            return;

        BodyInterface bodyInterface = physicsManager.getPhysicsSystem().getBodyInterface();
        syncTransform(bodyInterface);
    }

    /**
     * Called on every update, even before a body exists, so implementations must handle a null
     * joltBody.
     */
    protected abstract void syncTransform(BodyInterface bodyInterface);

    @Override
    public void destroy() {
        super.destroy();

        // If setup returned early, no body was created and there is nothing to remove.
        if (joltBody == null)
            return;

        PhysicsManager physicsManager = Core.instance.getPhysicsManager();
        if (physicsManager == null)
            return;

        BodyInterface bodyInterface = physicsManager.getPhysicsSystem().getBodyInterface();
        // Order is remove from the simulation, drop the id mapping, then destroy; the id is read
        // each time before joltBody is cleared.
        bodyInterface.removeBody(joltBody.getId());
        physicsManager.getPhysicsBridge().unregister(joltBody.getId());
        bodyInterface.destroyBody(joltBody.getId());
        joltBody = null;
    }

    /**
     * Empty hooks that subclasses override; the base body ignores contacts.
     */
    public void onContactAdd(Contact contact) {
    }

    public void onContactPersist(Contact contact) {
    }

    public void onContactRemove(Contact contact) {
    }

    public Layer getCollisionLayer() {
        return collisionLayer;
    }

}
