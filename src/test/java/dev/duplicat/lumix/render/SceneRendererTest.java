/*
 * Renders real frames through the engine and checks pixels read back with glReadPixels. Each test
 * calls start() to get a core with a GameProject in a temp folder and builds assets and nodes with
 * the helpers. scene() then saves a scene plus a settings asset that names it as the main scene.
 * render() runs frames and copies the framebuffer once a frame has been drawn. pixel() and
 * project() turn that buffer and world points into RGB triples, which the assertions compare with
 * tolerances. render fills width, height and pixels, and camera must hold the main camera before
 * project is called.
 */
package dev.duplicat.lumix.render;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.TestGame;
import dev.duplicat.lumix.asset.Asset;
import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.asset.impl.CubemapAsset;
import dev.duplicat.lumix.asset.impl.MaterialAsset;
import dev.duplicat.lumix.asset.impl.MeshAsset;
import dev.duplicat.lumix.asset.impl.SceneAsset;
import dev.duplicat.lumix.asset.impl.SettingsAsset;
import dev.duplicat.lumix.asset.impl.TextureAsset;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.impl.Camera;
import dev.duplicat.lumix.node.impl.Environment;
import dev.duplicat.lumix.node.impl.Light;
import dev.duplicat.lumix.node.impl.Surface;
import dev.duplicat.lumix.project.GameProject;
import dev.duplicat.lumix.render.pass.RenderQueue;
import dev.duplicat.lumix.serializer.SerializerManager;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.BufferUtils;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL11.*;

/** The scene drawn by the active camera, with lights, shadows, fog, transparency and the skybox. */
class SceneRendererTest {

    @TempDir
    Path dir;
    private Core core;
    private Camera camera;
    private int width, height;
    /**
     * Holds RGBA bytes, row by row, starting from the bottom row.
     */
    private ByteBuffer pixels;

    @Test
    void drawsLitShadowedFoggedSceneWithTheHighestPriorityCamera() {
        start();
        MeshAsset cube = cube();
        Environment environment = set(new Environment(), "fogColor", new Color(0, 0, 120), "fogDensity", 0.03f);
        // From (0,3,8), looking at the red cube's centre (0,0.5,0) means a drop of 2.5 over 8, so
        // the pitch is -atan2(2.5, 8).
        camera = camera("Main", 5, new Color(10, 20, 30), new Vector3f(0, 3, 8), new Quaternionf().rotationX(-(float) Math.atan2(2.5, 8)));
        // Low has a lower priority and Off is inactive despite the higher 9, so Main at 5 must be
        // the camera that draws. The background check relies on this.
        Camera low = camera("Low", 1, new Color(200, 0, 0), new Vector3f(), new Quaternionf());
        Camera off = camera("Off", 9, new Color(0, 200, 0), new Vector3f(), new Quaternionf());
        off.setActive(false);
        Light sun = set(new Light("Sun"), "type", Light.LightType.DIRECTIONAL, "shadowStrength", 1f);
        // The light turns from -Z to (1,-1,-1), so it travels toward +x and -z. The cube's shadow
        // therefore lands at (1,0,-1), while (-1,0,-1) stays lit.
        sun.setRotation(new Quaternionf().rotationTo(new Vector3f(0, 0, -1), new Vector3f(1, -1, -1)));
        Surface glass = surface(cube, material(new Color(0, 0, 255, 128), RenderQueue.TRANSPARENT), new Vector3f(-3, 0.5f, 1.5f), new Vector3f(1));
        glass = set(glass, "castShadow", false);
        scene(environment, low, camera, off, sun, glass,
                surface(cube, material(Color.RED, RenderQueue.OPAQUE), new Vector3f(0, 0.5f, 0), new Vector3f(1)),
                surface(cube, material(Color.WHITE, RenderQueue.OPAQUE), new Vector3f(0, -0.05f, 0), new Vector3f(120, 0.1f, 120)));

        render();

        int[] centre = pixel(width / 2, height / 2);
        assertTrue(centre[0] > 120 && centre[1] < 40 && centre[2] < 60, "lit red cube at the centre: " + str(centre));
        // With a bottom-left origin, height - 3 is near the top of the frame, above the ground,
        // where only the background shows.
        assertColor(new Color(10, 20, 30), pixel(width / 2, height - 3), "background of the highest-priority active camera");
        int[] lit = project(-1, 0, -1), shadow = project(1, 0, -1), far = project(0, 0, -40), blend = project(-3, 0.5f, 1.5f);
        assertTrue(sum(shadow) < sum(lit) / 2, "shadow " + str(shadow) + " beside lit plane " + str(lit));
        // At z -40 the fog colour (0,0,120) should dominate, so red falls below half the near
        // value and blue exceeds red by more than 40.
        assertTrue(far[0] < lit[0] / 2 && far[2] > far[0] + 40, "fog far away " + str(far) + ", near " + str(lit));
        // The half-transparent blue glass over the lit white ground should keep some red but
        // clearly more blue.
        assertTrue(blend[2] > blend[0] + 40 && blend[0] > 40 && blend[0] < lit[0] * 3 / 4, "blended glass " + str(blend));
        assertTrue(core.getLogManager().getLogEntries().stream().noneMatch(e -> e.getLevel() == LogType.ERROR
                && e.getMessage().toLowerCase().matches(".*(shader|uniform).*")), "no ShaderProgram error");
    }

    @Test
    void skyboxFillsWhatTheSceneLeavesAndPointAndSpotLightsLight() {
        start();
        Color back = new Color(40, 160, 220);
        // faces[i] and names[i] pair up, so each cubemap field gets a one-pixel texture of the
        // matching colour.
        Color[] faces = {Color.RED, Color.ORANGE, Color.YELLOW, Color.BLACK, Color.MAGENTA, back};
        String[] names = {"right", "left", "top", "bottom", "front", "back"};
        CubemapAsset cubemap = new CubemapAsset(dir.resolve("sky"));
        for (int i = 0; i < 6; i++) {
            // set returns a newly deserialized cubemap, so the variable is reassigned each time.
            // Only the last copy, which holds all six references, is created.
            cubemap = set(cubemap, names[i], new AssetReference<>(create(texture(faces[i], names[i])).getId(), TextureAsset.class));
        }
        create(cubemap);
        Environment environment = set(new Environment(), "fog", false, "skybox", new AssetReference<>(cubemap.getId(), CubemapAsset.class));
        camera = camera("Main", 0, new Color(90, 90, 90), new Vector3f(), new Quaternionf());
        Light bulb = set(new Light("Bulb"), "type", Light.LightType.POINT, "color", Color.GREEN, "intensity", 2f);
        Light spot = set(new Light("Spot"), "type", Light.LightType.SPOT, "color", Color.RED, "intensity", 2f, "cutOffAngle", 0.9f);
        // Away is turned π about Y, so it points away from the cube. Its blue should not reach the
        // cube, which keeps the centre's blue low.
        Light away = set(new Light("Away"), "type", Light.LightType.SPOT, "color", Color.BLUE, "intensity", 2f, "cutOffAngle", 0.9f);
        away.setRotation(new Quaternionf().rotationY((float) Math.PI));
        // All three lights sit at z -3, 1.5 in front of the cube's near face at z -4.5.
        for (Light light : new Light[] {bulb, spot, away}) light.setPosition(new Vector3f(0, 0, -3));
        scene(environment, camera, bulb, spot, away, surface(cube(), material(Color.WHITE, RenderQueue.OPAQUE), new Vector3f(0, 0, -5), new Vector3f(1)));

        render();

        int[] centre = pixel(width / 2, height / 2);
        // Green from the point light and red from the facing spot light add up, so red and green
        // are both high and blue stays low.
        assertTrue(centre[0] > 150 && centre[1] > 150 && centre[2] < 60, "cube lit by the point and the facing spot light only: " + str(centre));
        assertColor(back, pixel(5, height - 5), "skybox face -Z behind the scene");
    }

    // ===== Scene building through the project's own code ===== //

    private void start() {
        core = new Core(Core.RunMode.GAME);
        core.getProjectManager().openProject(new GameProject(dir));
    }

    private <T extends Asset> T create(T asset) {
        core.getAssetManager().create(asset);
        return asset;
    }

    /** Sets exported fields the way a scene file does: through the serializer. */
    @SuppressWarnings("unchecked")
    private static <T> T set(T object, Object... fields) {
        // Works by round-tripping: the object is serialized to a map, the named entries are
        // replaced, and a new object is deserialized. The result is a different instance, so
        // callers must use the return value. Arguments come in name and value pairs. A value must
        // be non-null because getClass is called on it.
        SerializerManager serializer = Core.instance.getSerializerManager();
        Class<T> type = (Class<T>) object.getClass();
        Map<String, Object> data = (Map<String, Object>) serializer.serialize(object, type), values = data;
        while (values.containsKey("_value")) values = (Map<String, Object>) values.get("_value"); // a node nests its fields
        for (int i = 0; i < fields.length; i += 2) {
            values.put((String) fields[i], serializer.serialize(fields[i + 1], (Class<Object>) fields[i + 1].getClass()));
        }
        return serializer.deserialize(data, type);
    }

    private static Camera camera(String name, int priority, Color background, Vector3f position, Quaternionf rotation) {
        Camera camera = set(new Camera(name), "priority", priority, "backgroundColor", background);
        camera.setPosition(position);
        camera.setRotation(rotation);
        return camera;
    }

    private MaterialAsset material(Color color, RenderQueue queue) {
        MaterialAsset material = set(new MaterialAsset(dir.resolve("material")), "renderQueue", queue, "roughness", 1f);
        material.setAlbedoColor(color);
        return create(material);
    }

    private Surface surface(MeshAsset mesh, MaterialAsset material, Vector3f position, Vector3f scale) {
        Surface surface = new Surface("Surface");
        surface.setMeshAsset(new AssetReference<>(mesh.getId(), MeshAsset.class));
        surface.setMaterialAsset(new AssetReference<>(material.getId(), MaterialAsset.class));
        surface.setPosition(position);
        surface.setScale(scale);
        return surface;
    }

    private TextureAsset texture(Color color, String name) {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        assertDoesNotThrow(() -> ImageIO.write(image, "png", png));
        TextureAsset texture = new TextureAsset(dir.resolve(name));
        texture.setData(png.toByteArray());
        return texture;
    }

    /** Unit cube with normals, uvs, tangents and bitangents, counter-clockwise faces. */
    private MeshAsset cube() {
        float[] v = new float[72], n = new float[72], t = new float[72], b = new float[72], uv = new float[48];
        int[] indices = new int[36];
        for (int f = 0; f < 6; f++) {
            // Face f takes axis f / 2, positive for even f. The tangent lies on the next axis, and
            // the bitangent is normal × tangent. For f = 0 this gives normal +X, tangent +Y and
            // bitangent +Z.
            Vector3f normal = new Vector3f().setComponent(f / 2, f % 2 == 0 ? 1 : -1);
            Vector3f tangent = new Vector3f().setComponent((f / 2 + 1) % 3, 1);
            Vector3f bitangent = new Vector3f(normal).cross(tangent);
            for (int c = 0; c < 4; c++) {
                int k = f * 4 + c;
                // Bit 0 of c picks the tangent sign and bit 1 the bitangent sign. For f = 0 and c
                // = 0 the corner is (+1,-1,-1)/2 = (0.5,-0.5,-0.5).
                float su = (c & 1) * 2 - 1, sv = (c >> 1) * 2 - 1;
                Vector3f p = new Vector3f(normal).add(new Vector3f(tangent).mul(su)).add(new Vector3f(bitangent).mul(sv)).mul(0.5f);
                for (int i = 0; i < 3; i++) {
                    v[k * 3 + i] = p.get(i);
                    n[k * 3 + i] = normal.get(i);
                    t[k * 3 + i] = tangent.get(i);
                    b[k * 3 + i] = bitangent.get(i);
                }
                uv[k * 2] = su * 0.5f + 0.5f;
                uv[k * 2 + 1] = sv * 0.5f + 0.5f;
            }
            // Corners 0,1,3 and 0,3,2 run counter-clockwise when seen from outside, because
            // tangent × bitangent equals the normal.
            int[] quad = {0, 1, 3, 0, 3, 2};
            for (int i = 0; i < 6; i++) indices[f * 6 + i] = f * 4 + quad[i];
        }
        // The bounds -0.5 to 0.5 match the corner positions computed above.
        return create(new MeshAsset(dir.resolve("cube"), v, n, uv, indices, b, t, new Vector3f(-0.5f), new Vector3f(0.5f)));
    }

    private void scene(Node... nodes) {
        Node root = new Node("Root");
        for (Node node : nodes) root.addChild(node);
        SceneAsset scene = create(new SceneAsset(dir.resolve("main"), root));
        create(set(new SettingsAsset(dir.resolve("settings")), "mainScene", new AssetReference<>(scene.getId(), SceneAsset.class)));
    }

    // ===== Pixels ===== //

    private void render() {
        // Frame 0 is skipped, so the read happens after at least one frame has been drawn.
        // Returning false then ends the run inside its limit of 3.
        TestGame.run(core, dir, 3, frame -> {
            if (frame < 1) return true;
            width = core.getWindow().getWidth();
            height = core.getWindow().getHeight();
            pixels = BufferUtils.createByteBuffer(width * height * 4);
            glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
            return false;
        });
        assertNotNull(pixels, "a frame was drawn");
    }

    private int[] pixel(int x, int y) {
        // Four bytes per pixel, row-major from the bottom row. Masking with 255 turns signed bytes
        // into 0 to 255.
        int i = (y * width + x) * 4;
        return new int[] {pixels.get(i) & 255, pixels.get(i + 1) & 255, pixels.get(i + 2) & 255};
    }

    /** The pixel where the main camera sees a world point (bottom-left origin, as glReadPixels). */
    private int[] project(float x, float y, float z) {
        // The point is taken to clip space with projection times view. After the divide by w, the
        // range -1 to 1 maps to 0 to width, so an NDC x of 0 lands at width / 2. Points off screen
        // are not clamped.
        Vector4f clip = new Vector4f(x, y, z, 1).mul(camera.getProjectionMatrix(width, height).mul(camera.getViewMatrix()));
        return pixel((int) ((clip.x / clip.w * 0.5f + 0.5f) * width), (int) ((clip.y / clip.w * 0.5f + 0.5f) * height));
    }

    private static void assertColor(Color expected, int[] actual, String what) {
        // Each channel may differ by at most 3 from the expected colour.
        assertTrue(Math.abs(expected.getRed() - actual[0]) <= 3 && Math.abs(expected.getGreen() - actual[1]) <= 3
                && Math.abs(expected.getBlue() - actual[2]) <= 3, what + ": " + str(actual));
    }

    private static int sum(int[] rgb) {
        return rgb[0] + rgb[1] + rgb[2];
    }

    private static String str(int[] rgb) {
        return "(" + rgb[0] + "," + rgb[1] + "," + rgb[2] + ")";
    }
}
