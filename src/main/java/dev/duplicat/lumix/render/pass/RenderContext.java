/*
 * Collects, for one rendering step, the items to draw along with the environment, lights and
 * settings that passes read through the getters. Callers fill it with the add and set methods,
 * pass it to RenderPass.render, and call clear before reuse.
 */
package dev.duplicat.lumix.render.pass;

import dev.duplicat.lumix.node.impl.Environment;
import dev.duplicat.lumix.render.SceneRendererSettings;
import dev.duplicat.lumix.stage.StageContext;

import java.util.ArrayList;
import java.util.List;

public class RenderContext
{
    /**
     * Kept in insertion order; getRenderItems returns this same list, not a copy.
     */
    private final List<RenderItem> renderItems = new ArrayList<>();

    private Environment environment;
    private StageContext.StageLights lights;
    private SceneRendererSettings settings;

    public void addRenderItem(RenderItem renderItem)
    {
        this.renderItems.add(renderItem);
    }

    public void setEnvironment(Environment environment)
    {
        this.environment = environment;
    }

    public void setLights(StageContext.StageLights lights)
    {
        this.lights = lights;
    }

    public void setSettings(SceneRendererSettings settings)
    {
        this.settings = settings;
    }

    public List<RenderItem> getRenderItems()
    {
        return this.renderItems;
    }

    public Environment getEnvironment()
    {
        return this.environment;
    }

    public StageContext.StageLights getLights()
    {
        return this.lights;
    }

    public SceneRendererSettings getSettings()
    {
        return this.settings;
    }

    public void clear()
    {
        // After clear the item list is empty and each getter returns null until its setter is
        // called again.
        this.renderItems.clear();
        this.environment = null;
        this.lights = null;
        this.settings = null;
    }
}
