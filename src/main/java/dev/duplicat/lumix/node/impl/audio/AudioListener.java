/*
 * Node that drives one audio listener. Setup sets the manager's listener count to the number of
 * AudioListener nodes in the current stage and applies this node's weight. Each update sends that
 * listener's world position, velocity and forward and up vectors. The rigid body reference is tied
 * by @Depend to useVelocity.
 */
package dev.duplicat.lumix.node.impl.audio;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.audio.AudioManager;
import dev.duplicat.lumix.audio.listener.Listener;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.NodeReference;
import dev.duplicat.lumix.node.annotations.Depend;
import dev.duplicat.lumix.node.impl.Node3D;
import dev.duplicat.lumix.node.impl.physics.body.impl.RigidBody;
import dev.duplicat.lumix.stage.StageManager;

import org.joml.Vector3f;

public class AudioListener extends Node3D {
    @Export
    private Listener listener;
    @Export
    private float listenerWeight = 1f;
    @Export
    private boolean useVelocity;
    @Export
    @Depend(field = "useVelocity", value = "true")
    private NodeReference<RigidBody> rigidBody;

    @Override
    public void setup() {
        super.setup();

        AudioManager audioManager = Core.instance.getAudioManager();
        StageManager stageManager = Core.instance.getStageManager();

        // Each listener recounts at its own setup, so with three listeners in the stage the count
        // is written three times, ending at 3.
        int listenerAmount = stageManager.get().findNodesByType(AudioListener.class).size();
        audioManager.setNumListeners(listenerAmount);

        audioManager.setListenerWeight(listener, listenerWeight);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // Velocity comes from the linked rigid body when enabled; otherwise the listener is treated as stationary.
        Vector3f velocity = (useVelocity && rigidBody != null) ? rigidBody.get().getLinearVelocity() : new Vector3f();

        // Uses the same axes as AudioEmitter: local +Z as forward and local +Y as up, both turned
        // by the world rotation.
        Core.instance.getAudioManager().setListenerAttributes(
                listener,
                getWorldPosition(),
                velocity,
                new Vector3f(0f, 0f, 1f).rotate(getWorldRotation()),
                new Vector3f(0f, 1f, 0f).rotate(getWorldRotation())
        );
    }

}
