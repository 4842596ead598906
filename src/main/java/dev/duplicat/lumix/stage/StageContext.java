/*
 * Holds a named stage with its root node and asset id, and answers queries by walking the node
 * tree in pre-order. Subclasses report the asset type. reloadScripts and reloadPrefabs rebuild
 * nodes in post-order, swap them into their parents, and report each swap as a ReplaceNodeEvent on
 * the core event bus.
 */
package dev.duplicat.lumix.stage;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.Asset;
import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.asset.impl.PrefabAsset;
import dev.duplicat.lumix.event.impl.ReplaceNodeEvent;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.node.impl.Environment;
import dev.duplicat.lumix.node.impl.Light;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class StageContext {
	private final String name;
	private final Node root;
	private final AssetID assetID;

	public StageContext(String name, Node root, AssetID assetID) {
		this.name = name;
		this.root = root;
		this.assetID = assetID;
	}

	public String getName() {
		return name;
	}

	public Node getRoot() {
		return root;
	}

	public AssetID getAssetID() {
		return assetID;
	}

	public abstract Class<? extends Asset> getType();

	public Camera getActiveCamera() {
		Camera active = null;

		// Starts at the lowest int so the first active camera wins the first comparison; a camera
		// whose priority is Integer.MIN_VALUE is never chosen.
		int priority = Integer.MIN_VALUE;
		for (Node node : root.traverse(Node.TraversalOrder.PRE)) {
			// Because the comparison is strict, the camera met first in pre-order is kept among
			// equal priorities; null is returned if no camera is active in the hierarchy.
			if (node instanceof Camera camera && camera.isActiveInHierarchy() && camera.getPriority() > priority) {
				priority = camera.getPriority();
				active = camera;
			}
		}

		return active;
	}

	public Environment getEnvironment() {
		Environment active = null;

		// Prefer the lastly included environment node in the tree
		for (Node node : root.traverse(Node.TraversalOrder.PRE)) {
			// Active state is not checked here.
			if (node instanceof Environment environment) {
				active = environment;
			}
		}

		return active;
	}

	public StageLights getLights() {
		StageLights lights = new StageLights();

		for (Node node : root.traverse(Node.TraversalOrder.PRE)) {
			if (node instanceof Light light && light.isActiveInHierarchy()) {
				switch (light.getType()) {
					// Only one directional light is kept, and a later one in pre-order replaces an
					// earlier one.
					case DIRECTIONAL -> lights.directionalLight = light;
					case POINT -> lights.pointLights.add(light);
					case SPOT -> lights.spotLights.add(light);
				}
			}
		}

		return lights;
	}

	public <T extends Node> T findNodeByName(String name, Class<T> type) {
		for (Node node : root.traverse(Node.TraversalOrder.PRE)) {
			// Returns the first match in pre-order, or null if no node matches both name and type.
			if (node.getName().equals(name) && type.isInstance(node)) {
				return type.cast(node);
			}
		}
		return null;
	}

	public <T extends Node> List<T> findNodesByName(String name, Class<T> type) {
		List<T> nodes = new ArrayList<>();

		for (Node node : root.traverse(Node.TraversalOrder.PRE)) {
			if (node.getName().equals(name) && type.isInstance(node)) {
				nodes.add(type.cast(node));
			}
		}

		return nodes;
	}

	public <T extends Node> T findNodeById(UUID id, Class<T> type) {
		for (Node node : root.traverse(Node.TraversalOrder.PRE)) {
			if (node.getId().equals(id) && type.isInstance(node)) {
				return type.cast(node);
			}
		}
		return null;
	}

	public <T extends Node> T findNodeByType(Class<T> type) {
		for (Node node : root.traverse(Node.TraversalOrder.PRE)) {
			// isInstance also accepts subclasses, so the first node of any subtype in pre-order
			// can be returned.
			if (type.isInstance(node)) {
				return type.cast(node);
			}
		}
		return null;
	}

	public <T extends Node> List<T> findNodesByType(Class<T> type) {
		List<T> nodes = new ArrayList<>();

		for (Node node : root.traverse(Node.TraversalOrder.PRE)) {
			if (type.isInstance(node)) {
				nodes.add(type.cast(node));
			}
		}

		return nodes;
	}

	public void reloadScripts() {
		// Post-order visits children before their parent.
		for (Node node : root.traverse(Node.TraversalOrder.POST)) {
			if (!Core.instance.getNodeManager().isScriptNode(node.getClass())) {
				continue;
			}

			Node parent = node.getParent();
			Class<? extends Node> newClass = Core.instance.getNodeManager().getNewScriptClass(node.getClass());
			// A script class with no replacement is detached from its parent and reported with
			// null as the new node.
			if (newClass == null) {
				if (parent != null) {
					parent.removeChild(node);
				}
				Core.instance.getEventBus().fire(new ReplaceNodeEvent(node, null));
				continue;
			}

			// A node whose class is unchanged is left in place and fires no event.
			if (newClass == node.getClass()) {
				continue;
			}

			// Serialize and deserialize
			Object serialized = Core.instance.getSerializerManager().serialize(node, (Class<Node>) node.getClass());
			Node newNode = Core.instance.getSerializerManager().deserialize(serialized, newClass);

			// Update parent
			if (parent != null && newNode != null) {
				parent.replaceChild(node, newNode);
			}

			// Notify listeners of the replacement
			Core.instance.getEventBus().fire(new ReplaceNodeEvent(node, newNode));
		}
	}

	public void reloadPrefabs() {
		for (Node node : root.traverse(Node.TraversalOrder.POST)) {
			if (node.isPrefabRoot()) {
				reloadPrefab(node);
			}
		}
	}

	private void reloadPrefab(Node node) {
		if (!node.isPrefabRoot()) {
			return;
		}

		AssetReference<PrefabAsset> prefabReference = node.getPrefabReference();
		// Builds a fresh copy of the prefab from its asset; a missing asset or a null root leaves
		// the scene node untouched.
		PrefabAsset prefabAsset = Core.instance.getAssetManager().instantiate(prefabReference.getId(), PrefabAsset.class);
		if (prefabAsset == null || prefabAsset.getRoot() == null) {
			return;
		}

		Node prefabRoot = prefabAsset.getRoot();

		// Reload nested prefabs first
		for (Node internalChild : prefabRoot.traverse(Node.TraversalOrder.POST)) {
			if (!prefabRoot.equals(internalChild) && internalChild.isPrefabRoot()) {
				reloadPrefab(internalChild);
			}
		}

		// Carry the dirty state over to the new root
		if (node.isDirty()) {
			prefabRoot.markDirty();
		}

		// Copy the overrides from the scene node to the new root node
		prefabRoot.copyPrefabOverrides(node);
		prefabRoot.applyPrefabOverrides();

		Node parent = node.getParent();
		// A prefab root without a parent cannot be swapped into the tree, so no replacement or
		// event happens for it.
		if (parent == null) {
			return;
		}

		// Keep the prefab reference on the new root
		prefabRoot.setPrefabReference(prefabReference);
		parent.replaceChild(node, prefabRoot);

		// Notify listeners of the replacements
		Core.instance.getEventBus().fire(new ReplaceNodeEvent(node, prefabRoot));
	}

	/**
	 * Result of getLights; the enclosing class fills its fields directly, and the getters return
	 * the live lists.
	 */
	public static class StageLights {
		private Light directionalLight;
		private final List<Light> pointLights = new ArrayList<>();
		private final List<Light> spotLights = new ArrayList<>();

		public Light getDirectionalLight() {
			return directionalLight;
		}

		public List<Light> getPointLights() {
			return pointLights;
		}

		public List<Light> getSpotLights() {
			return spotLights;
		}
	}
}
