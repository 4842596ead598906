/*
 * Holds one integer layer index, marked with Export; the no-argument constructor leaves it 0.
 */
package dev.duplicat.lumix.layer;

import dev.duplicat.lumix.node.Export;

public class Layer {

	@Export
	private int index;

	public Layer() {
	}

	public Layer(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
