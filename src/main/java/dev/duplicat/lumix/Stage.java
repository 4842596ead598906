package dev.duplicat.lumix;

import dev.duplicat.lumix.asset.AssetID;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.impl.Environment;

import java.util.List;

public class Stage {

	private Stage() {
	}

	private static dev.duplicat.lumix.stage.StageContext getCurrent() {
		return Core.instance.getStageManager().get();
	}
	
	public static String getName() {
		return getCurrent().getName();
	}

	public static dev.duplicat.lumix.node.Node getRoot() {
		return getCurrent().getRoot();
	}

	public static AssetID getAssetID() {
		return getCurrent().getAssetID();
	}

	public static dev.duplicat.lumix.node.impl.Camera getActiveCamera() {
		return getCurrent().getActiveCamera();
	}

	public static Environment getEnvironment() {
		return getCurrent().getEnvironment();
	}

	public static dev.duplicat.lumix.stage.StageContext.StageLights getLights() {
		return getCurrent().getLights();
	}

	public static <T extends dev.duplicat.lumix.node.Node> T findNodeByName(String name, Class<T> type) {
		return getCurrent().findNodeByName(name, type);
	}

	public static <T extends dev.duplicat.lumix.node.Node> java.util.List<T> findNodesByName(String name, Class<T> type) {
		return getCurrent().findNodesByName(name, type);
	}

	public static <T extends dev.duplicat.lumix.node.Node> T findNodeById(java.util.UUID id, Class<T> type) {
		return getCurrent().findNodeById(id, type);
	}

	public static <T extends dev.duplicat.lumix.node.Node> T findNodeByType(Class<T> type) {
		return getCurrent().findNodeByType(type);
	}

	public static <T extends dev.duplicat.lumix.node.Node> List<T> findNodesByType(Class<T> type) {
		return getCurrent().findNodesByType(type);
	}
	
	public static Node createInstance(AssetID assetID) {
		return Core.instance.getPrefabManager().createInstance(assetID);
	}
	
	public static void load(AssetID assetID) {
		Core core = Core.instance;
		core.destroy();
		core.getStageManager().load(assetID);
		core.setup();
	}

}
