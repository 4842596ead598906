/*
 * Loads the jolt-jni native library from the directory LWJGL is configured to load natives from.
 * init reads the org.lwjgl.librarypath property and logs an error and returns if it is unset or
 * empty. Otherwise it registers one native binary path per listed platform and lets snaploader
 * select the current one. Loading uses the CLEAN_EXTRACTION criterion, and failures are logged as
 * warnings rather than thrown. Core.instance must exist, since all logging goes through it.
 */
package dev.duplicat.lumix.util;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;

import electrostatic4j.snaploader.LibraryInfo;
import electrostatic4j.snaploader.LoadingCriterion;
import electrostatic4j.snaploader.NativeBinaryLoader;
import electrostatic4j.snaploader.NativeBinaryLoadingListener;
import electrostatic4j.snaploader.filesystem.DirectoryPath;
import electrostatic4j.snaploader.platform.NativeDynamicLibrary;
import electrostatic4j.snaploader.platform.util.PlatformPredicate;
import electrostatic4j.snaploader.util.CallingStackMetaData;

public class JoltLoader {

    public static void init() {
        final String libraryPath = System.getProperty("org.lwjgl.librarypath");

        if (libraryPath == null || libraryPath.isEmpty()) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to get LWJGL library path.");
            return;
        }

        // The library is named joltjni, and the LWJGL native directory serves as its directory.
        LibraryInfo info = new LibraryInfo(null, "joltjni", new DirectoryPath(libraryPath));
        NativeBinaryLoader loader = new NativeBinaryLoader(info);

        // Each entry pairs a directory path with a platform predicate; only these five platforms
        // are covered.
        NativeDynamicLibrary[] libraries = new NativeDynamicLibrary[] {
                new NativeDynamicLibrary("linux/x86-64/com/github/stephengold", PlatformPredicate.LINUX_X86_64),
                new NativeDynamicLibrary("linux/aarch64/com/github/stephengold", PlatformPredicate.LINUX_ARM_64),
                new NativeDynamicLibrary("osx/aarch64/com/github/stephengold", PlatformPredicate.MACOS_ARM_64),
                new NativeDynamicLibrary("osx/x86-64/com/github/stephengold", PlatformPredicate.MACOS_X86_64),
                new NativeDynamicLibrary("windows/x86-64/com/github/stephengold", PlatformPredicate.WIN_X86_64),
        };

        loader.registerNativeLibraries(libraries).initPlatformLibrary();
        // The listener is attached after platform selection but before loadLibrary runs.
        loader.setNativeBinaryLoadingListener(new NativeBinaryLoadingListener() {
            @Override
            public void onLoadingSuccess(NativeBinaryLoader nativeBinaryLoader, CallingStackMetaData callingStackMetaData) {
            }

            @Override
            public void onLoadingFailure(NativeBinaryLoader nativeBinaryLoader, CallingStackMetaData callingStackMetaData) {
                // Failures reported through the listener are logged as warnings, the same as
                // exceptions caught below.
                Core.instance.getLogManager().log(LogType.WARNING, "Unable to load jolt-jni native library: " + callingStackMetaData.getErrorCause().getMessage());
            }

            @Override
            public void onRetryCriterionExecution(NativeBinaryLoader nativeBinaryLoader, CallingStackMetaData callingStackMetaData) {
            }
        });

        try {
            loader.loadLibrary(LoadingCriterion.CLEAN_EXTRACTION);
        } catch (Exception e) {
            // Any exception ends up only in the log, so init returns normally and the caller gets
            // no other signal.
            Core.instance.getLogManager().log(LogType.WARNING, "Unable to load jolt-jni native library: " + e.getMessage());
        }
    }
}
