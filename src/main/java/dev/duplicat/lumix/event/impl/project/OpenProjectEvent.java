package dev.duplicat.lumix.event.impl.project;

import dev.duplicat.lumix.event.Event;
import dev.duplicat.lumix.project.Project;

/**
 * Event to fire when opening a project
 */
public class OpenProjectEvent implements Event {

    /**
     * Fixed at construction; every listener of one event sees the same project.
     */
    private final Project project;

    public OpenProjectEvent(Project project) {
        this.project = project;
    }

    /**
     * Gets the associated {@link Project}
     * @return Project
     */
    public Project getProject() {
        return project;
    }
}
