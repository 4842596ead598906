/*
 * Opens a GLFW window with an OpenGL 3.3 core, forward-compatible context and forwards input and
 * file drops to the Core event bus as events. It also provides the steps of a render loop. init
 * must run first, because every other method uses the handle it stores, and dispose must run last.
 * Each callback fires from inside glfwPollEvents, which startFrame calls. The framebuffer-size
 * callback keeps width and height in pixels, so the viewport in clearBuffer follows resizes.
 * computeDelta and resetDelta share lastTime to measure the seconds between calls.
 */
package dev.duplicat.lumix.window;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.impl.SettingsAsset;
import dev.duplicat.lumix.event.impl.ExternalFileDropEvent;
import dev.duplicat.lumix.event.impl.input.CursorPositionEvent;
import dev.duplicat.lumix.event.impl.input.CursorScrollEvent;
import dev.duplicat.lumix.event.impl.input.KeyPressEvent;
import dev.duplicat.lumix.event.impl.input.MousePressEvent;
import dev.duplicat.lumix.project.Project;
import org.lwjgl.glfw.Callbacks;
import org.lwjgl.glfw.GLFWDropCallback;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.MemoryStack;

import java.nio.IntBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;

public class Window {

    private final String title;
    /**
     * Holds the requested size until init, then the framebuffer size in pixels, which can differ
     * from the window size on scaled displays.
     */
    private int width;
    private int height;
    /**
     * Stays 0 until init creates the window; the other GLFW calls here pass it as is.
     */
    private long handle;
    /**
     * The glfwGetTime value in seconds from the last computeDelta or resetDelta call.
     */
    private double lastTime;

    /**
     * Only stores the values and makes no GLFW calls, so a Window can be built before GLFW is
     * initialized.
     */
    public Window(String title, int width, int height) {
        this.title = title;
        this.width = width;
        this.height = height;
    }

    public void init() {
        // Set before glfwInit so that a failure during initialization is already printed to
        // standard error; dispose frees this callback.
        GLFWErrorCallback.createPrint(System.err).set();

        if (!glfwInit()) {
            throw new IllegalStateException("Unable to initialize GLFW");
        }

        glfwDefaultWindowHints();
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 3);
        glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
        glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE);
        // The sample count is read only when the window is created, so a later change to the
        // project setting has no effect on this window. With no open project, or a project without
        // settings, antialiasing counts as on and 4 samples are requested.
        glfwWindowHint(GLFW_SAMPLES, isAntialiasing() ? 4 : 0);

        this.handle = glfwCreateWindow(this.width, this.height, this.title, 0, 0);
        if (this.handle == 0) {
            throw new IllegalStateException("Unable to create the GLFW window");
        }

        // GL.createCapabilities needs this context to be current on the calling thread, and the GL
        // calls in clearBuffer need the capabilities.
        glfwMakeContextCurrent(this.handle);
        // An interval of 1 waits for one screen refresh per buffer swap, so on a 60 Hz display
        // computeDelta returns about 0.0167.
        glfwSwapInterval(1);
        GL.createCapabilities();

        // Reads the real pixel size instead of trusting the constructor values; for example, an
        // 800x600 window at 2x scale has a 1600x1200 framebuffer. The stack buffers are released
        // when the try block ends.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer w = stack.mallocInt(1);
            IntBuffer h = stack.mallocInt(1);
            glfwGetFramebufferSize(this.handle, w, h);
            this.width = w.get(0);
            this.height = h.get(0);
        }

        glfwSetFramebufferSizeCallback(this.handle, (window, w, h) -> {
            this.width = w;
            this.height = h;
        });
        // Each callback reads Core.instance when it fires, so a Core must be set before startFrame
        // polls events.
        glfwSetCursorPosCallback(this.handle, (window, x, y) -> Core.instance.getEventBus().fire(new CursorPositionEvent(x, y)));
        glfwSetScrollCallback(this.handle, (window, x, y) -> Core.instance.getEventBus().fire(new CursorScrollEvent(x, y)));
        // Scancode and modifiers are dropped; only the key and the action reach the event.
        glfwSetKeyCallback(this.handle, (window, key, scancode, action, mods) -> Core.instance.getEventBus().fire(new KeyPressEvent(key, action)));
        glfwSetMouseButtonCallback(this.handle, (window, button, action, mods) -> Core.instance.getEventBus().fire(new MousePressEvent(button, action)));
        // The name strings are copied into Path objects inside the callback, because GLFW owns
        // that memory only while the callback runs; a single drop of several files fires one
        // event.
        glfwSetDropCallback(this.handle, (window, count, names) -> {
            List<Path> files = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                files.add(Path.of(GLFWDropCallback.getName(names, i)));
            }
            Core.instance.getEventBus().fire(new ExternalFileDropEvent(files));
        });

        glfwShowWindow(this.handle);
        // Without this reset, the first computeDelta would measure from GLFW start-up and include
        // the whole time spent in init.
        resetDelta();
    }

    private boolean isAntialiasing() {
        Project project = Core.instance.getProjectManager().getCurrentProject();
        SettingsAsset settings = project == null ? null : project.getProjectSettings();
        return settings == null || settings.isAntialiasing();
    }

    public boolean shouldClose() {
        return glfwWindowShouldClose(this.handle);
    }

    /**
     * Returns seconds elapsed and moves lastTime forward, so a second call in the same frame
     * returns almost 0. For example, lastTime 1.000 and time 1.016 give 0.016.
     */
    public float computeDelta() {
        double time = glfwGetTime();
        float delta = (float) (time - this.lastTime);
        this.lastTime = time;
        return delta;
    }

    public void resetDelta() {
        this.lastTime = glfwGetTime();
    }

    public void clearBuffer() {
        // The viewport is set on every call from the fields that the resize callback updates, so a
        // resize takes effect on the next frame.
        glViewport(0, 0, this.width, this.height);
        glClearColor(0, 0, 0, 1);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
    }

    public void startFrame() {
        glfwPollEvents();
    }

    public void renderFrame() {
        // glFlush only submits the queued commands; the image becomes visible at the swap in
        // renderBuffer.
        glFlush();
    }

    public void renderBuffer() {
        glfwSwapBuffers(this.handle);
    }

    /**
     * Frees the callbacks while the handle is still valid, then destroys the window and terminates
     * GLFW, and last clears and frees the error callback that init set. The handle is stale
     * afterwards.
     */
    public void dispose() {
        Callbacks.glfwFreeCallbacks(this.handle);
        glfwDestroyWindow(this.handle);
        glfwTerminate();
        GLFWErrorCallback callback = glfwSetErrorCallback(null);
        if (callback != null) {
            callback.free();
        }
    }

    public long getHandle() {
        return handle;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
