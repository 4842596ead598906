// Stand-in for jolt-jni (no native code): compound settings: the sub-shapes bound the compound.
package com.github.stephengold.joltjni;

public class StaticCompoundShapeSettings {
    private final Shape shape = new Shape();

    public void addShape(Vec3 offset, Quat rotation, Shape subShape) {
        shape.add(subShape, Shape.transform(offset, rotation));
    }

    /**
     * Jolt needs at least two sub-shapes; no count check here.
     */
    public ShapeResult create() {
        return new ShapeResult(shape);
    }
}
