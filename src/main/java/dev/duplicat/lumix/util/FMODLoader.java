/*
 * Extracts and loads the bundled FMOD core and studio native libraries into the directory named by
 * LWJGL's library path property. init checks that path once, then calls load twice. Each load
 * builds its own snaploader loader with a per-platform resource table. If the path is missing or
 * empty, neither library is loaded.
 */
package dev.duplicat.lumix.util;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;

import electrostatic4j.snaploader.LibraryInfo;
import electrostatic4j.snaploader.LoadingCriterion;
import electrostatic4j.snaploader.NativeBinaryLoader;
import electrostatic4j.snaploader.filesystem.DirectoryPath;
import electrostatic4j.snaploader.platform.NativeDynamicLibrary;
import electrostatic4j.snaploader.platform.util.PlatformPredicate;

public class FMODLoader {
    
    public static void init() {
        final String libraryPath = System.getProperty("org.lwjgl.librarypath");
        
        if (libraryPath == null || libraryPath.isEmpty()) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to get LWJGL library path.");
            return;
        }
        
        DirectoryPath extractionPath = new DirectoryPath(libraryPath);
        
        // Core is requested before studio. A loadLibrary failure in the first call is only logged,
        // so the studio load is still attempted.
        load("core", extractionPath);
        load("studio", extractionPath);
    }
    
    private static void load(String type, DirectoryPath extractionPath) {
        // Maps the type to the library base name: "core" gives "fmod", and "studio" gives
        // "fmodstudio".
        final String name = type.equals("core") ? "fmod" : "fmod" + type;
        
        LibraryInfo info = new LibraryInfo(null, name, extractionPath);
        NativeBinaryLoader loader = new NativeBinaryLoader(info);
        
        NativeDynamicLibrary[] libraries;
        
        // Resource directories follow "fmod/<type>/<os>/<arch>", so for example studio on an ARM
        // Linux machine resolves to "fmod/studio/linux/aarch64". Five platform variants are
        // listed, one predicate each.
        libraries = new NativeDynamicLibrary[] {
                new NativeDynamicLibrary("fmod/"+type+"/linux/x86-64", PlatformPredicate.LINUX_X86_64),
                new NativeDynamicLibrary("fmod/"+type+"/linux/aarch64", PlatformPredicate.LINUX_ARM_64),
                new NativeDynamicLibrary("fmod/"+type+"/osx/aarch64", PlatformPredicate.MACOS_ARM_64),
                new NativeDynamicLibrary("fmod/"+type+"/osx/x86-64", PlatformPredicate.MACOS_X86_64),
                new NativeDynamicLibrary("fmod/"+type+"/windows/x86-64", PlatformPredicate.WIN_X86_64),
        };
        
        loader.registerNativeLibraries(libraries).initPlatformLibrary();
        
        try {
            // The warning text names the library as "fmod" plus the type, so core failures read
            // "fmodcore" even though the loaded name is "fmod".
            loader.loadLibrary(LoadingCriterion.CLEAN_EXTRACTION);
        } catch (Exception e) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to load fmod"+type+" native library: " + e.getMessage());
        }
    }
}
