/*
 * Builds a linked OpenGL program from a list of shader sources and then sets uniforms on it. The
 * constructor compiles and attaches each stage, links once, and then detaches and deletes the
 * stage objects. Uniform locations are looked up once through createUniform and stored by name.
 * Every setUniform overload reads that map, so each uniform must be created after construction and
 * before it is set. glUniform calls act on the program currently in use, so bind() must come
 * before any setUniform.
 */
package dev.duplicat.lumix.render.shader;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix3x2f;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryStack;

import static dev.duplicat.lumix.util.ResourceUtil.loadStringFromResources;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL21.*;
import static org.lwjgl.opengl.GL30.*;

public class ShaderProgram {

    private final int programId;
    private final Map<String, Integer> uniforms = new HashMap<>();

    /**
     * If glCreateProgram returns 0, no shader is compiled and programId stays 0, which cleanUp
     * checks.
     */
    public ShaderProgram(List<ShaderData> shaderData) {
        this.programId = glCreateProgram();

        if (this.programId == 0) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to create shader program.");

            return;
        }
        List<Integer> shaderIds = new ArrayList<>();

        for (ShaderData data : shaderData) {
            int shaderId = createShader(loadStringFromResources(data.getShaderFile()), data.getShaderType());

            // A stage that failed to create or compile returns -1 and has already been cleaned up,
            // so it is left out of the list that link() detaches.
            if (shaderId < 0) continue;

            shaderIds.add(shaderId);
        }
        // Linking runs once, after all the stages are attached, even if some of them were skipped.
        link(shaderIds);
    }

    public void bind() {
        glUseProgram(programId);
    }

    public void unbind() {
        glUseProgram(0);
    }

    public void cleanUp() {
        unbind();
        if (programId != 0) glDeleteProgram(programId);
    }

    private int createShader(String shaderSource, int shaderType) {
        int shaderId = glCreateShader(shaderType);

        if (shaderId == 0) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to create shader: '" + shaderType + "'");
            return -1;
        }
        glShaderSource(shaderId, shaderSource);
        glCompileShader(shaderId);

        if (glGetShaderi(shaderId, GL_COMPILE_STATUS) == 0) {
            String infoLog = glGetShaderInfoLog(shaderId);
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to compile shader code: '" + infoLog + "'");
            glDeleteShader(shaderId);
            return -1;
        }
        // Attribute bindings are only read at the next glLinkProgram, so these calls must run
        // before link(); repeating them for each stage sets the same values again.
        glAttachShader(programId, shaderId);

        glBindAttribLocation(programId, 0, "inPosition");
        glBindAttribLocation(programId, 1, "inNormal");
        glBindAttribLocation(programId, 1, "inColor");
        glBindAttribLocation(programId, 2, "inUV");
        glBindAttribLocation(programId, 3, "inBitangent");
        glBindAttribLocation(programId, 4, "inTangent");

        return shaderId;
    }

    /**
     * Once the program is linked, the stage objects are no longer needed. Detaching and deleting
     * them frees them whether or not linking succeeded.
     */
    private void link(List<Integer> shaderIds) {
        glLinkProgram(programId);

        if (glGetProgrami(programId, GL_LINK_STATUS) == 0) {
            String infoLog = glGetProgramInfoLog(programId);
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to link shader code: " + infoLog + "'");
        }

        for (int shaderId : shaderIds) {
            glDetachShader(programId, shaderId);
            glDeleteShader(shaderId);
        }
    }

    /**
     * A name that is missing or optimised away gives a location of -1 and is not stored. Later
     * setUniform calls for it log an error and pass -1, which OpenGL ignores.
     */
    public void createUniform(String name) {
        int uniformLocation = glGetUniformLocation(this.programId, name);

        if (uniformLocation < 0) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to get uniform location for '" + name + "'.");
            return;
        }
        uniforms.put(name, uniformLocation);
    }

    public void setUniform(String name, Matrix4f value) {
        // The 16-float buffer lives on LWJGL's thread-local stack and is popped when the try block
        // ends, so the upload has to happen inside it.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            glUniformMatrix4fv(getUniformLocation(name), false, value.get(stack.mallocFloat(16)));
        }
    }

    public void setUniform(String name, Matrix3x2f value) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // JOML writes the 3x2 matrix column-major into 6 floats, which matches
            // transpose=false.
            glUniformMatrix3x2fv(getUniformLocation(name), false, value.get(stack.mallocFloat(6)));
        }
    }

    public void setUniform(String name, Vector4f value) {
        glUniform4f(getUniformLocation(name), value.x, value.y, value.z, value.w);
    }

    public void setUniform(String name, Vector3f value) {
        glUniform3f(getUniformLocation(name), value.x, value.y, value.z);
    }

    public void setUniform(String name, Vector2f value) {
        glUniform2f(getUniformLocation(name), value.x, value.y);
    }

    public void setUniform(String name, int value) {
        glUniform1i(getUniformLocation(name), value);
    }

    public void setUniform(String name, float value) {
        glUniform1f(getUniformLocation(name), value);
    }

    public void setUniform(String name, boolean value) {
        // A boolean uniform is uploaded as an int: true becomes 1 and false becomes 0.
        glUniform1i(getUniformLocation(name), value ? 1 : 0);
    }

    /**
     * Returns -1 for a name that was never created, and logs an error.
     */
    public int getUniformLocation(String name) {
        Integer location = uniforms.get(name);

        if (location == null) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to find uniform '" + name + "'.");
            return -1;
        }
        return location;
    }
}
