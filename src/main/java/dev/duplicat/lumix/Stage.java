/*
 * Static facade over the currently loaded stage, used for reading its name, root, asset ID, active
 * camera, environment and lights, and for finding nodes by name, id or type. Each query fetches
 * the stage context from the stage manager again, so after load the facade reports the new stage.
 */
package dev.duplicat.lumix;

import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.node.impl.Environment;
import dev.duplicat.lumix.stage.StageContext;

import java.util.List;
import java.util.UUID;

public class Stage {

	private Stage() {
	}

	/**
	 * Fetched fresh on every call; holding a StageContext reference across load would leave it
	 * pointing at the replaced stage.
	 */
	private static StageContext getCurrent() {
		return Core.instance.getStageManager().get();
	}
	
	public static String getName() {
		return getCurrent().getName();
	}

	public static Node getRoot() {
		return getCurrent().getRoot();
	}

	public static AssetID getAssetID() {
		return getCurrent().getAssetID();
	}

	public static Camera getActiveCamera() {
		return getCurrent().getActiveCamera();
	}

	public static Environment getEnvironment() {
		return getCurrent().getEnvironment();
	}

	public static StageContext.StageLights getLights() {
		return getCurrent().getLights();
	}

	/**
	 * Name and type are forwarded to the context; matching rules and the not-found result come
	 * from StageContext.
	 */
	public static <T extends Node> T findNodeByName(String name, Class<T> type) {
		return getCurrent().findNodeByName(name, type);
	}

	public static <T extends Node> List<T> findNodesByName(String name, Class<T> type) {
		return getCurrent().findNodesByName(name, type);
	}

	public static <T extends Node> T findNodeById(UUID id, Class<T> type) {
		return getCurrent().findNodeById(id, type);
	}

	public static <T extends Node> T findNodeByType(Class<T> type) {
		return getCurrent().findNodeByType(type);
	}

	public static <T extends Node> List<T> findNodesByType(Class<T> type) {
		return getCurrent().findNodesByType(type);
	}
	
	/**
	 * Same forwarding as Prefab.createInstance, offered here for convenience.
	 */
	public static Node createInstance(AssetID assetID) {
		return Core.instance.getPrefabManager().createInstance(assetID);
	}
	
	/**
	 * The order matters: the core is destroyed first, then the new stage is loaded, and setup runs
	 * last so it operates on the newly loaded stage rather than the old one.
	 */
	public static void load(AssetID assetID) {
		Core core = Core.instance;
		core.destroy();
		core.getStageManager().load(assetID);
		core.setup();
	}

}
