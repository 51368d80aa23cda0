/*
 * Boots the MIDlet once inside MicroEmulator's headless host on a resizable 240×320 device, then
 * polls until the game's world is the displayed canvas. The other test classes start through this
 * same method, and its null check keeps them all on one instance. The tests check the running
 * loop, the key bitfields across a host pause and resume, the sound thread, and the archive
 * reader. waitFor is a shared poll that gives up quietly, so every use of it is followed by its
 * own assertion.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the README's headless start does, and
 * waits for the splash to hand over to the game's canvas.
 */
public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        if (Gloft13_2.world == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "Gloft13_2"});
        }
        // This polls up to 100 times at 100 ms, about ten seconds, without failing. The tests
        // assert afterwards that the world is displayed.
        for (int i = 0; i < 100 && (Gloft13_2.world == null || GameScreen.currentDisplayable() != Gloft13_2.world); i++) {
            Thread.sleep(100);
        }
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // This gives up after 50 tries at 20 ms, about one second, and returns without an error.
        for (int i = 0; i < 50 && !condition.call(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void splashHandsOverToRunningWorldWithSounds() throws Exception {
        assertNotNull(Gloft13_2.world);
        assertSame(Gloft13_2.world, GameScreen.currentDisplayable());
        assertTrue(GameScreen.getTime() > 0);
        // the loop takes a press away once a frame has seen it
        GameWorld.keysPressed = 0x20;
        waitFor(() -> GameWorld.keysPressed == 0);
        assertEquals(0, GameWorld.keysPressed);
        // sound 5 was loaded from /s and the sound thread plays it
        GameWorld.playSound(5);
        waitFor(() -> SoundPlayer.getCurrentTrack() == 5);
        assertEquals(5, SoundPlayer.getCurrentTrack());
    }

    @Test
    public void hostPauseAndResumeHoldKeysInBothBitfields() throws Exception {
        GameWorld world = Gloft13_2.world;
        MIDletAccess host = MIDletBridge.getMIDletAccess(Gloft13_2.instance);
        host.pauseApp();
        assertTrue(GameWorld.isPaused());
        // The test waits two frame lengths after pausing before it clears both key fields and
        // starts pressing keys.
        Thread.sleep(2 * GameWorld.FRAME_MS);
        GameWorld.keysHeld = 0;
        GameWorld.keysPressed = 0;
        world.keyPressed(Canvas.KEY_NUM5);
        world.keyPressed(world.getKeyCode(Canvas.UP));
        world.keyPressed(Canvas.KEY_POUND);
        // These two assertions give the key mapping: 5 is 0x20, UP is 0x400 and # is 0x8000. Later
        // lines show LEFT is 0x1000 and FIRE is 0x4000. Each press sets its bit in both fields.
        assertEquals(0x20 | 0x400 | 0x8000, GameWorld.keysHeld);
        assertEquals(0x20 | 0x400 | 0x8000, GameWorld.keysPressed);
        world.keyReleased(world.getKeyCode(Canvas.UP));
        world.keyReleased(Canvas.KEY_NUM5);
        assertEquals(0x8000, GameWorld.keysHeld);
        // A release clears its bit only in keysHeld. keysPressed keeps every press until a frame
        // takes it away.
        assertEquals(0x20 | 0x400 | 0x8000, GameWorld.keysPressed);
        world.keyPressed(world.getKeyCode(Canvas.LEFT));
        world.keyPressed(world.getKeyCode(Canvas.FIRE));
        assertEquals(0x8000 | 0x1000 | 0x4000, GameWorld.keysHeld);
        // a paused game holds still, keys or not
        int x = GameScreen.player.posX;
        // For four frame lengths, LEFT is held but the player's x does not change, because no
        // frame runs while the game is paused.
        Thread.sleep(4 * GameWorld.FRAME_MS);
        assertEquals(x, GameScreen.player.posX);
        host.startApp();
        assertTrue(!GameWorld.isPaused());
        assertSame(world, GameScreen.currentDisplayable());
        waitFor(() -> GameWorld.keysPressed == 0);
        assertEquals(0, GameWorld.keysPressed);
        // LEFT, FIRE and # would otherwise stay held for the tests that run after this one.
        GameWorld.keysHeld = 0;
    }

    @Test
    public void archiveReaderReadsEntriesAndUnpacks() {
        GameWorld.openArchive("/s", false);
        // The second argument says whether to unpack the entry. The first entry of /s starts with
        // a RIFF header, entry 30 is the last one present, and index 31 reads as null.
        byte[] first = GameWorld.readEntry(0, false);
        assertEquals("RIFF", new String(first, 0, 4));
        assertNotNull(GameWorld.readEntry(30, false));
        assertNull(GameWorld.readEntry(31, false));
        GameWorld.closeArchive();
        // After closeArchive, every read returns null.
        assertNull(GameWorld.readEntry(0, false));

        GameWorld.openArchive("/packed", false);
        String plain = new String(GameWorld.readEntry(0, true));
        assertTrue(plain.startsWith("packed entry of the archive reader test "));
        // Unpacked, entry 0 comes out as exactly 160 characters.
        assertEquals(160, plain.length());
        // an entry of no bytes is a missing one
        assertNull(GameWorld.readEntry(1, false));
        GameWorld.closeArchive();

        // Opening an archive that does not exist does not throw. Reads from it simply return null.
        GameWorld.openArchive("/no-such-archive", false);
        assertNull(GameWorld.readEntry(0, false));
    }
}
