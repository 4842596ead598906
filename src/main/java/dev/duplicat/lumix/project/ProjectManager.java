/*
 * Tracks one active project and announces changes on the event bus. Opening replaces any current
 * project without firing a close event, then fires PreOpenProjectEvent and OpenProjectEvent in
 * that order. Closing when no project is open only logs a warning.
 */
package dev.duplicat.lumix.project;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.event.impl.project.CloseProjectEvent;
import dev.duplicat.lumix.event.impl.project.OpenProjectEvent;
import dev.duplicat.lumix.event.impl.project.PreOpenProjectEvent;
import dev.duplicat.lumix.log.LogType;

import java.nio.file.Path;

public class ProjectManager {
    private Project activeProject;

    public void openProject(Project project) {
        // Set before the events fire, so listeners to both already see the new project through
        // getCurrentProject.
        activeProject = project;

        Core.instance.getEventBus().fire(new PreOpenProjectEvent(activeProject));
        Core.instance.getEventBus().fire(new OpenProjectEvent(activeProject));
    }

    public void openProject(Path path) {
        openProject(new Project(path));
    }

    public void closeProject() {
        if (activeProject == null) {
            Core.instance.getLogManager().log(LogType.WARNING, "Project not opened. Nothing to close.");
            return;
        }

        activeProject = null;
        // Cleared first, so close listeners see isProjectOpen as false.
        Core.instance.getEventBus().fire(new CloseProjectEvent());
    }

    public Project getCurrentProject() {
        return activeProject;
    }

    public boolean isProjectOpen() {
        return activeProject != null;
    }
}
