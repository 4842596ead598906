/*
 * Extracts and loads the bundled "lumixcocoa" native library on macOS through snaploader. The
 * extraction directory comes from LWJGL's library path property. If that property is missing or
 * empty, it logs an error and loads nothing.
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

public class CocoaLoader {
    
    public static void init() {
        // The same directory LWJGL was told to use also receives this library, so both sets of
        // natives sit side by side.
        final String libraryPath = System.getProperty("org.lwjgl.librarypath");
        
        if (libraryPath == null || libraryPath.isEmpty()) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to get LWJGL library path.");
            return;
        }
        
        final DirectoryPath extractionPath = new DirectoryPath(libraryPath);
        
        LibraryInfo info = new LibraryInfo(null, "lumixcocoa", extractionPath);
        NativeBinaryLoader loader = new NativeBinaryLoader(info);
        
        NativeDynamicLibrary[] libraries;
        
        // Both macOS entries use the same "cocoa/osx" resource directory. Each predicate only ties
        // that directory to one CPU architecture.
        libraries = new NativeDynamicLibrary[] {
                new NativeDynamicLibrary("cocoa/osx", PlatformPredicate.MACOS_ARM_64),
                new NativeDynamicLibrary("cocoa/osx", PlatformPredicate.MACOS_X86_64),
        };
        
        loader.registerNativeLibraries(libraries).initPlatformLibrary();
        
        // A load failure is logged as a warning and swallowed, so init returns normally and
        // startup continues.
        try {
            loader.loadLibrary(LoadingCriterion.CLEAN_EXTRACTION);
        } catch (Exception e) {
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to load cocoa native library: " + e.getMessage());
        }
    }
}
