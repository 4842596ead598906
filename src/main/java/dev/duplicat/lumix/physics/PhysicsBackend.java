/*
 * Brings up the Jolt native library: loads it, starts the native object cleaner and default
 * allocator, installs default assert and trace callbacks, then creates the factory and registers
 * types.
 */
package dev.duplicat.lumix.physics;

import com.github.stephengold.joltjni.Jolt;
import com.github.stephengold.joltjni.JoltPhysicsObject;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.util.JoltLoader;

public class PhysicsBackend {
	public void init() {
		JoltLoader.init();
		this.registerAllocator();
		this.registerCallbacks();
		boolean success = Jolt.newFactory();
		// Without a factory, type registration is skipped and only a warning is logged.
		if (!success) {
			Core.instance.getLogManager().log(LogType.WARNING, "Unable to create jolt factory.");
			return;
		}
		Jolt.registerTypes();
	}

	private void registerAllocator() {
		JoltPhysicsObject.startCleaner();
		Jolt.registerDefaultAllocator();
	}

	private void registerCallbacks() {
		Jolt.installDefaultAssertCallback();
		Jolt.installDefaultTraceCallback();
	}
}
