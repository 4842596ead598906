/*
 * Writes game folders whose bank files are text lines, each pairing an FMOD path with an
 * AudioGUID. It runs them with TestGame.run and checks through AudioManager which banks and
 * entries load, and that bus, VCA and instance settings made in one frame read back in the next.
 * It also checks which errors are logged when a bank or event is missing while the game keeps
 * running. game writes the banks and the settings, master and strings build the bank contents, and
 * errors collects the ERROR messages.
 */
package dev.duplicat.lumix.audio;

import dev.duplicat.lumix.Core;
import dev.duplicat.lumix.TestGame;
import dev.duplicat.lumix.audio.entry.AudioEntry;
import dev.duplicat.lumix.audio.entry.AudioEntryType;
import dev.duplicat.lumix.audio.impl.AudioGUID;
import dev.duplicat.lumix.audio.impl.Bank;
import dev.duplicat.lumix.audio.impl.Bus;
import dev.duplicat.lumix.audio.impl.EventDescription;
import dev.duplicat.lumix.audio.impl.EventInstance;
import dev.duplicat.lumix.audio.reference.impl.BankReference;
import dev.duplicat.lumix.audio.reference.impl.EventReference;
import dev.duplicat.lumix.log.LogEntry;
import dev.duplicat.lumix.log.LogType;
import dev.duplicat.lumix.node.Node;
import dev.duplicat.lumix.node.impl.Node3D;
import dev.duplicat.lumix.node.impl.audio.AudioBank;
import dev.duplicat.lumix.node.impl.audio.AudioEmitter;
import dev.duplicat.lumix.node.impl.audio.AudioListener;
import dev.duplicat.lumix.stage.StageContext;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.fmod.FMODStudio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The settings' FMOD banks load through the FMOD stand-in and the audio nodes and handles work in the game loop. */
class AudioTest {

    /**
     * Fixed GUIDs shared by the bank contents, the node references and the expected messages.
     */
    static final AudioGUID MASTER = new AudioGUID(1, (short) 1, (short) 1, 1L);
    static final AudioGUID MUSIC = new AudioGUID(2, (short) 2, (short) 2, 2L);
    static final AudioGUID MISSING = new AudioGUID(3, (short) 3, (short) 3, 3L);
    static final AudioGUID THEME = new AudioGUID(0xABCDEF01, (short) 0xF00D, (short) 4, 0x8000000000000004L);
    static final AudioGUID AMBIENCE = new AudioGUID(5, (short) 5, (short) 5, 5L);
    static final AudioGUID MASTER_BUS = new AudioGUID(6, (short) 6, (short) 6, 6L);
    static final AudioGUID SFX = new AudioGUID(7, (short) 7, (short) 7, 7L);
    static final AudioGUID VOICES = new AudioGUID(8, (short) 8, (short) 8, 8L);

    @TempDir
    Path folder;

    /** Writes the game: settings whose banks folder is banks/Desktop (relative to the src path, plus the platform),
     *  holding the named bank files as the stand-in reads them; the scene holds the root. */
    Core game(Node root, String... banks) throws IOException {
        Core core = new Core(Core.RunMode.GAME);
        Path dir = Files.createDirectories(folder.resolve("banks").resolve("Desktop"));
        // The arguments come in name/content pairs, so an odd count makes banks[i + 1] throw.
        for (int i = 0; i < banks.length; i += 2) {
            Files.writeString(dir.resolve(banks[i] + ".bank"), banks[i + 1]);
        }
        TestGame.writeGame(core, folder, root, settings -> TestGame.set(settings, "fmodBanks", Path.of("banks")));
        return core;
    }

    static String master() {
        // The master bank lists one event, the root bus, the SFX bus and the Voices VCA. The
        // strings bank adds bank paths with GUIDs, so a bank reference such as MUSIC resolves to
        // bank:/Music.
        return "event:/Ambience " + AMBIENCE + "\nbus:/ " + MASTER_BUS + "\nbus:/SFX " + SFX + "\nvca:/Voices " + VOICES + "\n";
    }

    static String strings() {
        return master() + "bank:/Master " + MASTER + "\nbank:/Music " + MUSIC + "\nbank:/Missing " + MISSING + "\n";
    }

    static List<String> errors(Core core) {
        return core.getLogManager().getLogEntries().stream()
                .filter(entry -> entry.getLevel() == LogType.ERROR).map(LogEntry::getMessage).toList();
    }

    @Test
    void banksLoadAndEmitterBankBusVcaAndInstancesWork() throws IOException {
        Node root = new Node("Root");
        AudioBank musicBank = new AudioBank();
        TestGame.set(musicBank, "bankReference", new BankReference(MUSIC));
        root.addChildSilent(musicBank);
        Node3D holder = new Node3D("Holder");
        holder.setPosition(new Vector3f(1, 0, 0));
        AudioEmitter emitter = new AudioEmitter();
        TestGame.set(emitter, "eventReference", new EventReference(THEME));
        emitter.setPosition(new Vector3f(0, 2, 3));
        holder.addChildSilent(emitter);
        root.addChildSilent(holder);
        root.addChildSilent(new AudioListener());
        Core core = game(root, "Master", master(), "Master.strings", strings(), "Music", "event:/Music/Theme " + THEME + "\n");
        AudioManager audio = core.getAudioManager();
        List<String> seen = new ArrayList<>();
        EventInstance[] theme = new EventInstance[1];
        EventDescription[] description = new EventDescription[1];

        TestGame.run(core, folder, 5, frame -> {
            StageContext stage = core.getStageManager().get();
            switch (frame) {
                case 0 -> {
                    // In frame 0, the expected record lists the three loaded banks in load order
                    // and the event entries, of which only event:/Ambience is expected. It also
                    // shows that the MUSIC GUID maps to bank:/Music.
                    seen.add(audio.getLoadedBanks().stream().map(Bank::getPath).toList() + " "
                            + audio.getAudioEntryManager().getByType(AudioEntryType.EVENT).stream().map(AudioEntry::getPath).toList() + " "
                            + audio.getAudioEntryManager().get(MUSIC).getPath());
                    // The emitter already holds an instance in the first frame, and its state is
                    // expected to be playing.
                    theme[0] = stage.findNodeByType(AudioEmitter.class).getEventInstance();
                    seen.add(theme[0].getPlaybackState() + "");

                    // Every value set here is read back in frame 1 as "0.5 true 0.25 0.6 1.5
                    // true", and the oneshot must have a playing instance.
                    audio.setGlobalParameter("Intensity", 0.75f);
                    audio.getBus("bus:/SFX").setVolume(0.5f);
                    audio.getBus("bus:/SFX").setPaused(true);
                    audio.getVCA("vca:/Voices").setVolume(0.25f);
                    theme[0].setVolume(0.6f);
                    theme[0].setPitch(1.5f);
                    theme[0].setPaused(true);
                    audio.playOneshot("event:/Ambience");
                }
                case 1 -> {
                    // In frame 0 the bus and VCA are found by path, and here by GUID; both routes
                    // reach the same settings.
                    Bus sfx = audio.getBus(SFX);
                    seen.add(sfx.getVolume() + " " + sfx.isPaused() + " " + audio.getVCA(VOICES).getVolume() + " "
                            + theme[0].getVolume() + " " + theme[0].getPitch() + " " + theme[0].isPaused() + " "
                            + audio.getEventDescription("event:/Ambience").getEventInstances().getFirst().isPlaying());
                    // Discarding the emitter in frame 1 releases its instance, so frame 2 counts 0
                    // Theme instances.
                    stage.findNodeByType(AudioEmitter.class).discard();
                }
                case 2 -> {
                    description[0] = audio.getEventDescription("event:/Music/Theme");
                    seen.add("instances " + description[0].getInstanceCount());
                    // Discarding the AudioBank node unloads Music, so frame 3 lists only the
                    // master and strings banks.
                    stage.findNodeByType(AudioBank.class).discard();
                }
                case 3 -> seen.add(audio.getLoadedBanks().stream().map(Bank::getPath).toList().toString());
                default -> {
                }
            }
            return true;
        });

        assertEquals(List.of(
                "[bank:/Master, bank:/Master.strings, bank:/Music] [event:/Ambience] bank:/Music",
                FMODStudio.FMOD_STUDIO_PLAYBACK_PLAYING + "",
                "0.5 true 0.25 0.6 1.5 true true",
                "instances 0",
                "[bank:/Master, bank:/Master.strings]"), seen);
        assertEquals(List.of(), errors(core));
        // the game's end released the FMOD system, so the kept description's handle is no longer valid
        assertEquals(0, description[0].getInstanceCount());
    }

    @Test
    void missingMasterBankAndUnknownEventIdAreLoggedAndTheGameGoesOn() throws IOException {
        Node root = new Node("Root");
        AudioEmitter emitter = new AudioEmitter();
        TestGame.set(emitter, "eventReference", new EventReference(THEME));
        root.addChildSilent(emitter);
        Core core = game(root);
        int[] frames = {0};

        // The counter rises every frame and the predicate stays true, so only maxFrames ends the
        // run; a count of 3 shows that the game went on after the errors.
        TestGame.run(core, folder, 3, frame -> ++frames[0] > 0);

        assertEquals(3, frames[0]);
        assertEquals(List.of(
                "Unable to load bank file 'Master': File not found.",
                "Unable to load bank file 'Master.strings': File not found.",
                "Unable to load event description '" + THEME + "': "
                        + "The requested event, parameter, bus or vca could not be found."), errors(core));
    }

    @Test
    void missingBankOfAnAudioBankAndUnknownEventPathAreLoggedAndTheGameGoesOn() throws IOException {
        Node root = new Node("Root");
        AudioBank missing = new AudioBank();
        TestGame.set(missing, "bankReference", new BankReference(MISSING));
        TestGame.set(missing, "preLoadSampleData", true);
        root.addChildSilent(missing);
        Core core = game(root, "Master", master(), "Master.strings", strings());
        int[] frames = {0};

        TestGame.run(core, folder, 3, frame -> {
            // A oneshot with an unknown path logs an error instead of stopping the game.
            if (frame == 0) core.getAudioManager().playOneshot("event:/Nope");
            return ++frames[0] > 0;
        });

        assertEquals(3, frames[0]);
        assertEquals(List.of(
                "Unable to load bank file 'Missing': File not found.",
                "Unable to load event description 'event:/Nope': "
                        + "The requested event, parameter, bus or vca could not be found."), errors(core));
    }
}
