package dev.duplicat.lumix.event.impl.project;

import dev.duplicat.lumix.event.Event;
import dev.duplicat.lumix.project.Project;

/**
 * This event is fired just before a project opens.
 */
public class PreOpenProjectEvent implements Event {

    /**
     * Fixed at construction; every listener sees the project before it opens.
     */
    private final Project project;

    public PreOpenProjectEvent(Project project) {
        this.project = project;
    }

    /**
     * Gets the project being opened
     * @return Project
     */
    public Project getProject() {
        return project;
    }
}
