/*
 * Node that creates one event instance from its exported event reference at setup and can start it
 * straight away. Each update copies the node's world position and orientation into that instance.
 * A null reference or description leaves the instance null, so update and destroy then do no audio
 * work.
 */
package dev.duplicat.lumix.node.impl.audio;

import dev.duplicat.lumix.audio.impl.EventDescription;
import dev.duplicat.lumix.audio.impl.EventInstance;
import dev.duplicat.lumix.audio.reference.impl.EventReference;
import dev.duplicat.lumix.node.Export;
import dev.duplicat.lumix.node.impl.Node3D;

import org.joml.Vector3f;

public class AudioEmitter extends Node3D {
    @Export
    private EventReference eventReference;
    @Export
    private boolean playOnSetup = true;
    @Export
    private boolean stopOnDestroy = true;
    protected EventInstance eventInstance;

    @Override
    public void setup() {
        super.setup();

        if (eventReference == null)
            return;

        EventDescription eventDescription = eventReference.get();
        if (eventDescription == null)
            return;

        eventInstance = eventDescription.createInstance();

        if (playOnSetup)
            eventInstance.start();
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // Forward is local +Z and up is local +Y, both turned into world space by the world
        // rotation; an identity rotation gives (0,0,1) and (0,1,0).
        if (eventInstance != null)
            eventInstance.set3dAttributes(
                    getWorldPosition(),
                    new Vector3f(0f, 0f, 1f).rotate(getWorldRotation()),
                    new Vector3f(0f, 1f, 0f).rotate(getWorldRotation())
            );
    }

    @Override
    public void destroy() {
        super.destroy();

        if (eventInstance != null) {
            if (stopOnDestroy)
                eventInstance.stop();
            // Release runs whether or not the instance was stopped first.
            eventInstance.release();
        }
    }

    public EventInstance getEventInstance() {
        return eventInstance;
    }

}
