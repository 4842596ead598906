/*
 * Starts a game-mode Core, opens the project rooted at the current working directory, and runs it.
 */
package dev.duplicat.lumix;

import dev.duplicat.lumix.project.GameProject;

import java.nio.file.Path;

public class GameLauncher {

    public static void main(String[] args) {

        Core core = new Core(Core.RunMode.GAME);

        core.getProjectManager().openProject(new GameProject(Path.of(".")));
        core.run();

    }

}
