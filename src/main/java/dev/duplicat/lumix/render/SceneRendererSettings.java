/*
 * Holds fog and ambient flags, both true by default with no setters, handed to the render context
 * every frame.
 */
package dev.duplicat.lumix.render;

public class SceneRendererSettings
{
    private boolean fog = true;
    private boolean ambient = true;

    public boolean isFog()
    {
        return this.fog;
    }

    public boolean isAmbient()
    {
        return this.ambient;
    }
}
