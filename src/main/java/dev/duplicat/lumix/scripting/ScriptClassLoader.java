package dev.duplicat.lumix.scripting;

/**
 * Resolves engine and game script classes. A game's script classes are on the class path beside the engine.
 */
public class ScriptClassLoader {

    /**
     * The loader that loaded this class is reused, so game script classes resolve from the same
     * class path as the engine.
     */
    private final ClassLoader classLoader = ScriptClassLoader.class.getClassLoader();

    public ClassLoader getClassLoader() {
        return classLoader;
    }
}
