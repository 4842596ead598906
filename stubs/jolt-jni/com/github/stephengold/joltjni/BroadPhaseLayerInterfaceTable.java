// Stand-in for jolt-jni (no native code): broad-phase layers are not modelled (ObjectLayerPairFilterTable decides).
package com.github.stephengold.joltjni;

public class BroadPhaseLayerInterfaceTable {
    public BroadPhaseLayerInterfaceTable(int numObjectLayers, int numBroadPhaseLayers) {
    }

    public void mapObjectToBroadPhaseLayer(int objectLayer, int broadPhaseLayer) {
    }
}
