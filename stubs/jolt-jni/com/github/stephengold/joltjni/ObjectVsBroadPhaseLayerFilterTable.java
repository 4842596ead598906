// Stand-in for jolt-jni (no native code): broad-phase layers are not modelled (ObjectLayerPairFilterTable decides).
package com.github.stephengold.joltjni;

public class ObjectVsBroadPhaseLayerFilterTable {
    public ObjectVsBroadPhaseLayerFilterTable(BroadPhaseLayerInterfaceTable layerMap, int numBroadPhaseLayers, ObjectLayerPairFilterTable pairFilter, int numObjectLayers) {
    }
}
