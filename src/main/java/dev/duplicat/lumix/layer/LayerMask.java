/*
 * Stores layer membership as an int bit mask, bit n meaning layer n; includes tests a bit and
 * toggle flips one.
 */
package dev.duplicat.lumix.layer;

import dev.duplicat.lumix.node.Export;

public class LayerMask {

	@Export
	private int mask;

	public LayerMask() {
		// -1 sets all 32 bits, so every layer is included.
		mask = -1;
	}

	public LayerMask(int... layers) {
		for (int layer : layers) {
			mask |= (1 << layer);
		}
	}

	public boolean includes(int layer) {
		return (this.mask & (1 << layer)) != 0;
	}

	public void toggle(int layer) {
		this.mask ^= (1 << layer);
	}

	public int getMask() {
		return mask;
	}
}
