// Stand-in for jolt-jni (no native code): which object layers collide (symmetric, all off at first).
package com.github.stephengold.joltjni;

public class ObjectLayerPairFilterTable {
    private final boolean[][] table;

    public ObjectLayerPairFilterTable(int numObjectLayers) {
        this.table = new boolean[numObjectLayers][numObjectLayers];
    }

    public void enableCollision(int layer1, int layer2) {
        table[layer1][layer2] = table[layer2][layer1] = true;
    }

    public void disableCollision(int layer1, int layer2) {
        table[layer1][layer2] = table[layer2][layer1] = false;
    }

    boolean shouldCollide(int layer1, int layer2) {
        return table[layer1][layer2];
    }
}
