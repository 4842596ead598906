/*
 * Imports a 3D model file with Assimp and turns it into engine assets: one material asset per
 * named material, one mesh asset per mesh, and a prefab whose root node holds one surface per
 * mesh. Materials are processed first into a list indexed like the scene's material array, so each
 * mesh can then look up its material by Assimp's material index. Every material, mesh and texture
 * asset is registered with the core asset manager before an asset reference to its id is stored.
 * Only the returned prefab is not registered here. All failures are logged and reported to the
 * caller as a null result.
 */
package dev.duplicat.lumix.util;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.asset.AssetReference;
import dev.duplicat.lumix.asset.impl.MaterialAsset;
import dev.duplicat.lumix.asset.impl.MeshAsset;
import dev.duplicat.lumix.asset.impl.PrefabAsset;
import dev.duplicat.lumix.asset.impl.TextureAsset;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.node.impl.Node3D;
import dev.duplicat.lumix.node.impl.Surface;

import java.awt.Color;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;
import org.lwjgl.assimp.AIAABB;
import org.lwjgl.assimp.AIColor4D;
import org.lwjgl.assimp.AIFace;
import org.lwjgl.assimp.AIMaterial;
import org.lwjgl.assimp.AIMesh;
import org.lwjgl.assimp.AIScene;
import org.lwjgl.assimp.AIString;
import org.lwjgl.assimp.AIVector3D;
import org.lwjgl.assimp.Assimp;
import org.lwjgl.system.MemoryStack;

/**
 * Static helper only; the private constructor prevents instances.
 */
public class ModelLoader {
    private ModelLoader() {}

    /**
     * These default flags make every face a triangle and merge duplicate vertices. They also bake
     * node transforms into mesh vertices, which is why the meshes can be added as flat siblings
     * with no transform of their own, and they fill each mesh's bounding box read in processMesh.
     */
    public static PrefabAsset loadModel(Path modelPath) {
        // Default Assimp post-processing flags
        return loadModel(modelPath, Assimp.aiProcess_CalcTangentSpace | Assimp.aiProcess_JoinIdenticalVertices | Assimp.aiProcess_Triangulate
                | Assimp.aiProcess_PreTransformVertices | Assimp.aiProcess_LimitBoneWeights | Assimp.aiProcess_FixInfacingNormals
                | Assimp.aiProcess_GenBoundingBoxes);
    }

    /**
     * Returns null when the file is missing, when Assimp cannot import it, or when any exception
     * occurs while building assets. Assets created before such an exception stay registered with
     * the asset manager.
     */
    public static PrefabAsset loadModel(Path modelPath, int flags) {
        if (!Files.exists(modelPath)) {
            Core.instance.getLogManager().log(LogType.WARNING, "Model path does not exist '" + modelPath + "'");
            return null;
        }

        // The absolute path string is passed so the import does not depend on the process working
        // directory.
        AIScene aiScene = Assimp.aiImportFile(modelPath.toAbsolutePath().toString(), flags);
        try {
            if (aiScene == null) {
                Core.instance.getLogManager().log(LogType.WARNING, "Unable to load model '" + modelPath + "'");
                return null;
            }

            // For "models/car.fbx" the name is "car" and the folder path is "models/car". That
            // folder path is only used to build asset paths (for example "models/car/Body" for a
            // mesh named "Body"), and this method does not check whether it exists on disk.
            String modelName = PathUtil.removeExtension(modelPath);
            Path modelFolderPath = modelPath.resolveSibling(modelName);

            // A null is added for every material whose name cannot be read, so list position i
            // always matches Assimp material index i.
            List<MaterialAsset> materialAssets = new ArrayList<>();
            int numMaterials = aiScene.mNumMaterials();
            for (int i = 0; i < numMaterials; i++) {
                AIMaterial aiMaterial = AIMaterial.create(aiScene.mMaterials().get(i));
                AIString materialName = AIString.create();
                // Materials are keyed by their name in the asset path. An unnamed material gets no
                // asset, and meshes that use it end up without a material.
                int result = Assimp.aiGetMaterialString(aiMaterial, Assimp.AI_MATKEY_NAME, 0, 0, materialName);
                if (result == Assimp.aiReturn_SUCCESS) {
                    MaterialAsset materialAsset = processMaterial(aiMaterial, modelFolderPath.resolve(materialName.dataString()));
                    Core.instance.getAssetManager().create(materialAsset);
                    materialAssets.add(materialAsset);
                } else {
                    materialAssets.add(null);
                }
            }

            // The root node takes the model's base name, and each mesh becomes a direct child
            // surface named after the mesh.
            Node3D root = new Node3D(modelName);
            int numMeshes = aiScene.mNumMeshes();
            for (int i = 0; i < numMeshes; i++) {
                AIMesh aiMesh = AIMesh.create(aiScene.mMeshes().get(i));
                AIString meshName = aiMesh.mName();
                MeshAsset meshAsset = processMesh(aiMesh, modelFolderPath.resolve(meshName.dataString()));
                Core.instance.getAssetManager().create(meshAsset);

                Surface surface = new Surface(meshName.dataString());
                surface.setMeshAsset(new AssetReference<>(meshAsset.getId(), MeshAsset.class));

                int materialIndex = aiMesh.mMaterialIndex();
                // A mesh whose material index is out of range or points at a null placeholder
                // keeps its surface without any material reference.
                if (materialIndex >= 0 && materialIndex < materialAssets.size() && materialAssets.get(materialIndex) != null) {
                    MaterialAsset materialAsset = materialAssets.get(materialIndex);
                    surface.setMaterialAsset(new AssetReference<>(materialAsset.getId(), MaterialAsset.class));
                }

                root.addChild(surface);
            }

            // The prefab path is the model folder plus the model name, for example
            // "models/car/car".
            return new PrefabAsset(modelFolderPath.resolve(modelName), root);
        } catch (Exception e) {
            Core.instance.getLogManager().log(LogType.ERROR, "Unable to process model '" + modelPath + "': " + e.getMessage());
            return null;
        } finally {
            // This runs after every exit path once the import call has been made, including the
            // early null return above, so Assimp's native scene memory is released even when
            // processing throws.
            Assimp.aiReleaseImport(aiScene);
        }
    }

    /**
     * Reads the colour, albedo, normal, metallic and roughness properties in turn. Each property
     * is applied only when Assimp reports success, so anything missing keeps the MaterialAsset's
     * own default value.
     */
    private static MaterialAsset processMaterial(AIMaterial aiMaterial, Path materialPath) {
        // The colour and string structs live on LWJGL's thread-local stack and are freed when this
        // try block exits. Nothing that reads them may keep a reference past the return.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            MaterialAsset materialAsset = new MaterialAsset(materialPath);
            AIColor4D aiColor = AIColor4D.calloc(stack);
            // One native string is reused for every texture lookup, and each successful call
            // overwrites it before it is read.
            AIString aiTexturePath = AIString.calloc(stack);
            int result;

            /*
                Color
             */
            result = Assimp.aiGetMaterialColor(aiMaterial, Assimp.AI_MATKEY_BASE_COLOR, 0, 0, aiColor);
            // A PBR base colour is preferred, and the classic diffuse colour is used only when no
            // base colour is stored.
            if (result != Assimp.aiReturn_SUCCESS) {
                result = Assimp.aiGetMaterialColor(aiMaterial, Assimp.AI_MATKEY_COLOR_DIFFUSE, 0, 0, aiColor);
            }
            if (result == Assimp.aiReturn_SUCCESS) {
                // The float constructor of java.awt.Color throws IllegalArgumentException for
                // components outside 0 to 1. That would abort the whole model import through the
                // catch in loadModel.
                materialAsset.setAlbedoColor(new Color(aiColor.r(), aiColor.g(), aiColor.b(), aiColor.a()));
            }

            /*
                Albedo Map
             */
            result = Assimp.aiGetMaterialTexture(aiMaterial, Assimp.aiTextureType_BASE_COLOR, 0, aiTexturePath, (IntBuffer) null, null, null, null, null, null);
            // Like the colour, the base-colour texture slot is tried first, with the diffuse slot
            // as the fallback.
            if (result != Assimp.aiReturn_SUCCESS) {
                result = Assimp.aiGetMaterialTexture(aiMaterial, Assimp.aiTextureType_DIFFUSE, 0, aiTexturePath, (IntBuffer) null, null, null, null, null, null);
            }
            if (result == Assimp.aiReturn_SUCCESS) {
                // Texture paths are resolved against the directory holding the model file. For
                // material path "models/car/Paint", getParent gives "models/car", and
                // resolveSibling("tex/paint.png") gives "models/tex/paint.png".
                TextureAsset textureAsset = ImageLoader.loadImage(materialPath.getParent().resolveSibling(aiTexturePath.dataString()));
                if (textureAsset != null) {
                    // The texture must be registered before its id is used in the reference. A
                    // texture that fails to load simply leaves the map unset.
                    Core.instance.getAssetManager().create(textureAsset);
                    materialAsset.setAlbedoMap(new AssetReference<>(textureAsset.getId(), TextureAsset.class));
                }
            }

            /*
                Normal Map
             */
            result = Assimp.aiGetMaterialTexture(aiMaterial, Assimp.aiTextureType_NORMALS, 0, aiTexturePath, (IntBuffer) null, null, null, null, null, null);
            if (result == Assimp.aiReturn_SUCCESS) {
                TextureAsset textureAsset = ImageLoader.loadImage(materialPath.getParent().resolveSibling(aiTexturePath.dataString()));
                if (textureAsset != null) {
                    Core.instance.getAssetManager().create(textureAsset);
                    materialAsset.setNormalMap(new AssetReference<>(textureAsset.getId(), TextureAsset.class));
                }
            }

            /*
                Metallic Value
             */
            float[] metallic = new float[1];
            // Reads at most one float, because both the buffer and the max-count argument are
            // sized 1.
            result = Assimp.aiGetMaterialFloatArray(aiMaterial, Assimp.AI_MATKEY_METALLIC_FACTOR, 0, 0, metallic, new int[]{1});
            if (result == Assimp.aiReturn_SUCCESS) {
                materialAsset.setMetallic(metallic[0]);
            }

            /*
                Metallic Map
             */
            result = Assimp.aiGetMaterialTexture(aiMaterial, Assimp.aiTextureType_METALNESS, 0, aiTexturePath, (IntBuffer) null, null, null, null, null, null);
            if (result == Assimp.aiReturn_SUCCESS) {
                TextureAsset textureAsset = ImageLoader.loadImage(materialPath.getParent().resolveSibling(aiTexturePath.dataString()));
                if (textureAsset != null) {
                    Core.instance.getAssetManager().create(textureAsset);
                    materialAsset.setMetallicMap(new AssetReference<>(textureAsset.getId(), TextureAsset.class));
                }
            }

            /*
                Roughness Value
             */
            float[] roughness = new float[1];
            // The roughness factor is read the same way as the metallic factor, one float at most.
            result = Assimp.aiGetMaterialFloatArray(aiMaterial, Assimp.AI_MATKEY_ROUGHNESS_FACTOR, 0, 0, roughness, new int[]{1});
            if (result == Assimp.aiReturn_SUCCESS) {
                materialAsset.setRoughness(roughness[0]);
            }

            /*
                Roughness Map
             */
            result = Assimp.aiGetMaterialTexture(aiMaterial, Assimp.aiTextureType_DIFFUSE_ROUGHNESS, 0, aiTexturePath, (IntBuffer) null, null, null, null, null, null);
            // Roughness textures are read from Assimp's diffuse-roughness texture slot.
            if (result == Assimp.aiReturn_SUCCESS) {
                TextureAsset textureAsset = ImageLoader.loadImage(materialPath.getParent().resolveSibling(aiTexturePath.dataString()));
                if (textureAsset != null) {
                    Core.instance.getAssetManager().create(textureAsset);
                    materialAsset.setRoughnessMap(new AssetReference<>(textureAsset.getId(), TextureAsset.class));
                }
            }

            /*
                Normal Map
             */
            result = Assimp.aiGetMaterialTexture(aiMaterial, Assimp.aiTextureType_NORMALS, 0, aiTexturePath, (IntBuffer) null, null, null, null, null, null);
            if (result == Assimp.aiReturn_SUCCESS) {
                TextureAsset textureAsset = ImageLoader.loadImage(materialPath.getParent().resolveSibling(aiTexturePath.dataString()));
                if (textureAsset != null) {
                    Core.instance.getAssetManager().create(textureAsset);
                    materialAsset.setNormalMap(new AssetReference<>(textureAsset.getId(), TextureAsset.class));
                }
            }

            return materialAsset;
        }
    }

    /**
     * Copies all per-vertex streams into plain Java arrays before the Assimp scene is released.
     * Normals, bitangents and tangents come back as empty arrays when the mesh lacks them, so
     * MeshAsset receives arrays of length either 0 or a full per-vertex size.
     */
    private static MeshAsset processMesh(AIMesh aiMesh, Path meshPath) {
        float[] vertices = processVertices(aiMesh);
        float[] normals = processNormals(aiMesh);
        float[] uvs = processUVs(aiMesh);
        int[] indices = processIndices(aiMesh);
        float[] bitangents = processBitangents(aiMesh);
        float[] tangents = processTangents(aiMesh);

        // The bounds come from Assimp's per-mesh AABB, which is filled when
        // aiProcess_GenBoundingBoxes is part of the flags, as it is in the default set.
        AIAABB aabb = aiMesh.mAABB();
        Vector3f aabbMin = new Vector3f(aabb.mMin().x(), aabb.mMin().y(), aabb.mMin().z());
        Vector3f aabbMax = new Vector3f(aabb.mMax().x(), aabb.mMax().y(), aabb.mMax().z());

        // Meshes without UVs get zero-filled coordinates, two per vertex. For example, 12 position
        // floats means 4 vertices and gives 8 UV floats, so UVs always line up with the positions.
        if (uvs.length == 0) {
            int uvElements = (vertices.length / 3) * 2;
            uvs = new float[uvElements];
        }

        return new MeshAsset(meshPath, vertices, normals, uvs, indices, bitangents, tangents, aabbMin, aabbMax);
    }

    /**
     * Packs positions as x, y, z per vertex, so vertex i starts at index 3 * i.
     */
    private static float[] processVertices(AIMesh aiMesh) {
        float[] data = new float[aiMesh.mNumVertices() * 3];
        for (int i = 0; i < aiMesh.mNumVertices(); i++) {
            AIVector3D vertex = aiMesh.mVertices().get(i);
            data[i * 3] = vertex.x();
            data[i * 3 + 1] = vertex.y();
            data[i * 3 + 2] = vertex.z();
        }
        return data;
    }

    /**
     * Returns an empty array when the mesh has no normals; otherwise the layout matches
     * processVertices.
     */
    private static float[] processNormals(AIMesh aiMesh) {
        AIVector3D.Buffer buffer = aiMesh.mNormals();
        if (buffer == null) {
            return new float[0];
        }

        float[] data = new float[aiMesh.mNumVertices() * 3];
        for (int i = 0; i < aiMesh.mNumVertices(); i++) {
            AIVector3D normal = buffer.get(i);
            data[i * 3] = normal.x();
            data[i * 3 + 1] = normal.y();
            data[i * 3 + 2] = normal.z();
        }
        return data;
    }

    private static float[] processUVs(AIMesh aiMesh) {
        // Only the first UV channel is read, and only the x and y of each 3D texture coordinate
        // are kept.
        AIVector3D.Buffer buffer = aiMesh.mTextureCoords(0);
        if (buffer == null) {
            return new float[0];
        }

        float[] data = new float[aiMesh.mNumVertices() * 2];
        for (int i = 0; i < aiMesh.mNumVertices(); i++) {
            AIVector3D uv = buffer.get(i);
            // With the flip, an imported v of 0.25 is stored as 0.75.
            data[i * 2] = uv.x();
            data[i * 2 + 1] = 1.0f - uv.y(); // flip the V coordinate
        }
        return data;
    }

    /**
     * Concatenates every face's indices in order and does not record face boundaries. With the
     * default triangulate flag this yields three indices per triangle.
     */
    private static int[] processIndices(AIMesh aiMesh) {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < aiMesh.mNumFaces(); i++) {
            AIFace aiFace = aiMesh.mFaces().get(i);
            for (int j = 0; j < aiFace.mNumIndices(); j++) {
                indices.add(aiFace.mIndices().get(j));
            }
        }
        return indices.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Bitangents exist only if Assimp computed tangent space (the default flags ask for it);
     * otherwise an empty array is returned.
     */
    private static float[] processBitangents(AIMesh aiMesh) {
        AIVector3D.Buffer buffer = aiMesh.mBitangents();
        if (buffer == null) {
            return new float[0];
        }

        float[] data = new float[aiMesh.mNumVertices() * 3];
        for (int i = 0; i < aiMesh.mNumVertices(); i++) {
            AIVector3D bitangent = buffer.get(i);
            data[i * 3] = bitangent.x();
            data[i * 3 + 1] = bitangent.y();
            data[i * 3 + 2] = bitangent.z();
        }
        return data;
    }

    /**
     * Tangents follow the same rule as bitangents: an empty array when absent, else three floats
     * per vertex.
     */
    private static float[] processTangents(AIMesh aiMesh) {
        AIVector3D.Buffer buffer = aiMesh.mTangents();
        if (buffer == null) {
            return new float[0];
        }

        float[] data = new float[aiMesh.mNumVertices() * 3];
        for (int i = 0; i < aiMesh.mNumVertices(); i++) {
            AIVector3D tangent = buffer.get(i);
            data[i * 3] = tangent.x();
            data[i * 3 + 1] = tangent.y();
            data[i * 3 + 2] = tangent.z();
        }
        return data;
    }
}
