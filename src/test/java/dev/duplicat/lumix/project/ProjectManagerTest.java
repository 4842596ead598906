/*
 * Checks project opening and closing through the core's ProjectManager and event bus, and the
 * folder layout that Project and GameProject report. The first test saves a settings asset with
 * one core, then opens the same folder with a second core, which finds those settings there and
 * fires the pre-open, open and close events. The second test compares each path getter with the
 * folder it should resolve to. The third test covers closing with nothing open, a project with no
 * usable settings, and a file that blocks the trash folder, and then checks the exact log
 * messages.
 */
package dev.duplicat.lumix.project;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.TestGame;
import dev.duplicat.lumix.asset.impl.SettingsAsset;
import dev.duplicat.lumix.event.impl.project.CloseProjectEvent;
import dev.duplicat.lumix.event.impl.project.OpenProjectEvent;
import dev.duplicat.lumix.event.impl.project.PreOpenProjectEvent;
import dev.duplicat.lumix.log.LogEntry;
import dev.duplicat.lumix.log.LogType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Opening and closing a project fire their events; a project names its folders. */
class ProjectManagerTest {

    @TempDir
    Path folder;

    @Test
    void openAndCloseFireTheirEventsAndTheProjectsAssetsLoad() {
        Core setup = new Core(Core.RunMode.GAME);
        setup.getProjectManager().openProject(folder);
        // A full Project puts its source root at src/main, so the settings asset sits at
        // src/main/project.
        SettingsAsset settings = new SettingsAsset(setup.getProjectManager().getCurrentProject().getSrcPath().resolve("project"));
        TestGame.set(settings, "fmodBanks", Path.of("audio/banks"));
        setup.getAssetManager().create(settings);

        Core core = new Core(Core.RunMode.GAME);
        ProjectManager projects = core.getProjectManager();
        List<String> events = new ArrayList<>();
        // This listener records two things: whether the project is already current, and whether
        // its settings are loaded. The expected "pre-open true false" means the project becomes
        // current before this event and its settings load after it.
        core.getEventBus().register(PreOpenProjectEvent.class, event -> events.add("pre-open " + (event.getProject() == projects.getCurrentProject())
                + " " + (event.getProject().getProjectSettings() != null)));
        core.getEventBus().register(OpenProjectEvent.class, event -> events.add("open " + (event.getProject() == projects.getCurrentProject())));
        // The expected "close false" shows the project is already marked closed when the close
        // event fires.
        core.getEventBus().register(CloseProjectEvent.class, event -> events.add("close " + projects.isProjectOpen()));

        Project project = new Project(folder);
        projects.openProject(project);
        assertSame(project, projects.getCurrentProject());
        assertTrue(projects.isProjectOpen());
        assertEquals(settings.getId(), project.getProjectSettings().getId());
        // src/main plus audio/banks plus Desktop gives src/main/audio/banks/Desktop.
        assertEquals(folder.resolve("src/main/audio/banks/Desktop"), project.getFMODBanksPath());

        projects.closeProject();
        assertNull(projects.getCurrentProject());
        assertEquals(List.of("pre-open true false", "open true", "close false"), events);
    }

    @Test
    void projectAndGameFolders() {
        // Constructing a Project creates the .trash directory, as the isDirectory check confirms.
        Project project = new Project(folder);
        assertEquals(folder.resolve("src/main"), project.getSrcPath());
        assertEquals(folder.resolve("src/main/resources"), project.getResourcesPath());
        assertEquals(folder.resolve("src/main/java"), project.getScriptPath());
        assertEquals(folder.resolve("build"), project.getBuildPath());
        assertEquals(folder.resolve("build/classes"), project.getBuildClassesPath());
        assertEquals(folder.resolve("build/libs"), project.getBuildLibsPath());
        assertEquals(folder.resolve(".trash"), project.getTrashPath());
        assertTrue(Files.isDirectory(folder.resolve(".trash")));

        // A GameProject uses the folder itself as its source root, resources directly under it,
        // and no script, build or trash folders.
        GameProject game = new GameProject(folder);
        assertEquals(folder, game.getSrcPath());
        assertEquals(folder.resolve("resources"), game.getResourcesPath());
        assertNull(game.getScriptPath());
        assertNull(game.getBuildPath());
        assertNull(game.getTrashPath());
    }

    @Test
    void missingSettingsClosedProjectAndBlockedTrashAreHandled() throws IOException {
        Core core = new Core(Core.RunMode.GAME);
        ProjectManager projects = core.getProjectManager();
        List<Object> closed = new ArrayList<>();
        core.getEventBus().register(CloseProjectEvent.class, closed::add);
        // Closing with no project open fires no event. It only logs the warning expected first in
        // the message list.
        projects.closeProject();
        assertTrue(closed.isEmpty());

        projects.openProject(new GameProject(folder));
        Project project = projects.getCurrentProject();
        // A GameProject with no settings asset, and then with one that sets no banks path, both
        // give null.
        assertNull(project.getFMODBanksPath());
        core.getAssetManager().create(new SettingsAsset(folder.resolve("game")));
        assertNull(project.getFMODBanksPath());

        // A plain file named .trash blocks the directory, so getTrashPath returns null and a
        // warning is logged.
        Files.writeString(folder.resolve(".trash"), "a file in the way");
        assertNull(new Project(folder).getTrashPath());

        assertEquals(List.of("Project not opened. Nothing to close.", "Loaded assets successfully.", "Failed to create .trash directory."),
                core.getLogManager().getLogEntries().stream().map(LogEntry::getMessage).toList());
        // Of the three messages, the two warnings are the nothing-to-close and the .trash ones,
        // since "Loaded assets successfully." is not counted here.
        assertEquals(2, core.getLogManager().getLogLevelCount(LogType.WARNING));
    }
}
