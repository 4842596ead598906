/*
 * Holds an immutable pair: a resource path to shader source and the OpenGL shader stage constant;
 * ShaderProgram compiles one stage from each pair.
 */
package dev.duplicat.lumix.render.shader;

public class ShaderData {

    private final String shaderFile;
    private final int shaderType;

    public ShaderData(String shaderFile, int shaderType) {
        this.shaderFile = shaderFile;
        this.shaderType = shaderType;
    }

    public String getShaderFile() {
        return shaderFile;
    }

    public int getShaderType() {
        return shaderType;
    }
}
