/*
 * Tests stage progression against the running game, driving it frame by frame through
 * PlayerTest.frames and reading GameWorld's fields afterwards. Every test takes the GameWorld
 * class lock, and freshGame calls newGame before each test, so each one starts from a new game.
 * armed writes known values into the player's stats and the score, and assertKept checks that
 * exactly those values survive a stage end, a death and a continue. The stage loop loads every
 * stage in turn and follows its warp, while other tests build warp, event and music zones directly
 * and watch stageId, the player's position and SoundPlayer's current track.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game from stage to stage, through GameWorld's own frame and the stages' level files. */
public class StageTest {

    @BeforeClass
    public static void start() throws Exception {
        // StartTest.start only launches the emulator while Gloft13_2.world is null, so every test
        // class that calls it shares a single running game.
        StartTest.start();
    }

    @Before
    public void freshGame() {
        // Holding the class lock here keeps the game's own loop from running a frame while newGame
        // resets the state.
        synchronized (GameWorld.class) {
            GameWorld.newGame();
        }
    }

    /** Spends ammunition, scores and takes the grenades, as a stage would. */
    static GameScreen armed() {
        GameScreen p = GameScreen.player;
        // The OR sets only bit 32 and leaves the other bits of stats[6] alone, which is why
        // assertKept masks with 32 instead of comparing the whole value.
        p.stats[6] |= 32;
        p.stats[14] = 5;
        p.stats[43] = 17;
        GameWorld.score = 1234;
        return p;
    }

    static void assertKept(GameScreen p) {
        assertEquals(17, p.stats[43]);
        assertEquals(5, p.stats[14]);
        assertEquals(32, p.stats[6] & 32);
        assertEquals(1234, GameWorld.score);
    }

    @Test
    public void theStageScriptsLastTextEndsTheStageAndTheNextKeepsTheWeapons() {
        synchronized (GameWorld.class) {
            armed();
            GameWorld.showText(251, 0);
            // This stops early as soon as stageId leaves 0. If 100 frames pass without a change,
            // the loop just ends and the assertion below fails.
            for (int i = 0; i < 100 && GameWorld.stageId == 0; i++) {
                PlayerTest.frames(0, 1);
            }
            assertEquals(1, GameWorld.stageId);
            assertKept(GameScreen.player);
        }
    }

    @Test
    public void everyStageLoadsAndItsWarpsLeadOnOrItsBossEndsIt() {
        synchronized (GameWorld.class) {
            for (int stage = 0; stage < GameWorld.STAGE_COUNT; stage++) {
                GameWorld.loadLevel(stage);
                assertEquals(stage, GameWorld.stageId);
                // The shift by 12 turns a position into tile coordinates, at 4096 units per tile.
                // The player's start tile must not be tile 8.
                assertTrue(GameWorld.tileAt(GameScreen.player.posX >> 12, GameScreen.player.posY >> 12) != 8);
                GameScreen warp = null;
                int bosses = 0;
                for (int i = 0; i < GameWorld.entityCount; i++) {
                    GameScreen e = GameWorld.entities[i];
                    // This keeps the last entity of kind 1025 whose stats[2] is below STAGE_COUNT,
                    // so a warp that names no real stage is never taken as the way on.
                    warp = e.kind == 1025 && e.stats[2] < GameWorld.STAGE_COUNT ? e : warp;
                    // Because && binds tighter than ||, the stats[9] == 1 check applies only to
                    // kind 92. Kinds 80 and 113 count as bosses whatever their stats.
                    bosses += e.kind == 80 || e.kind == 92 && e.stats[9] == 1 || e.kind == 113 ? 1 : 0;
                }
                // A stage passes either with a valid warp, or with exactly one boss together with
                // a non-null markers[0].
                assertTrue(warp != null || bosses == 1 && GameWorld.markers[0] != null);
                if (warp != null) {
                    // This puts the player half a tile to the right of the warp and two tiles
                    // below it (2048 and 8192 units). After two frames the stage must be the one
                    // named in warp.stats[2].
                    GameScreen.player.posX = warp.posX + 2048;
                    GameScreen.player.posY = warp.posY + 8192;
                    PlayerTest.frames(0, 2);
                    assertEquals(warp.stats[2], GameWorld.stageId);
                }
            }
        }
    }

    @Test
    public void pastTheLastStageTheGameBeginsAgain() {
        synchronized (GameWorld.class) {
            GameWorld.loadLevel(GameWorld.STAGE_COUNT - 1);
            armed();
            GameWorld.showText(251, 13);
            for (int i = 0; i < 100 && GameWorld.stageId != 0; i++) {
                PlayerTest.frames(0, 1);
            }
            assertEquals(0, GameWorld.stageId);
            // Going past the last stage clears savedState[0], the score and the lives, unlike an
            // ordinary stage end, where the armed values are kept.
            assertEquals(0, GameWorld.savedState[0]);
            assertEquals(0, GameWorld.score);
            assertEquals(GameWorld.START_LIVES, GameScreen.lives);
        }
    }

    @Test
    public void aWarpToAPointOfTheStageKeepsTheStageAndBringsThePlayerBackThere() {
        synchronized (GameWorld.class) {
            GameScreen p = GameScreen.player;
            // The warp is registered on creation and names 254, which is not a stage. The test
            // therefore expects the stage to stay 0 and the warp's point to become the place where
            // the player returns after a death.
            GameScreen warp = new GameScreen(1025, -1, 400, 140, new int[] {32, 51, 254, 0, 1});
            p.posX = warp.posX + 2048;
            PlayerTest.frames(0, 2);
            assertEquals(0, GameWorld.stageId);
            p.health = 0;
            // The player that frames returns is used from here on. DEATH_FRAMES + 1 frames lets
            // the whole death sequence run through to the respawn.
            p = PlayerTest.frames(0, GameWorld.DEATH_FRAMES + 1);
            // 400 >> 4 is 25. A position of 400 << 8 = 102400 shifted right by 12 also gives tile
            // 25, so the player must come back in the warp's tile column.
            assertEquals(400 >> 4, p.posX >> 12);
        }
    }

    @Test
    public void anEventZoneRaisesItsEventOnceAndAnAlarmSoundsEvenIfAnotherFollows() throws Exception {
        synchronized (GameWorld.class) {
            GameScreen zone = new GameScreen(1026, -1, 400, 140, new int[] {32, 51, 248, 10, 0, 0, 0});
            GameScreen.player.posX = zone.posX + 2048;
            // Clearing the track first means the wait below can only succeed on a track started
            // after this point.
            SoundPlayer.currentTrack = -1;
            PlayerTest.frames(0, 1);
            // The zone is entered first and event 14 is raised afterwards, yet track 10 must still
            // be the one playing. The zone must also be gone from entities, so it fires only once.
            GameWorld.triggerEvent(14);
            // waitFor polls for at most about one second and never fails by itself, so the
            // assertion on the next line is the real check.
            StartTest.waitFor(() -> SoundPlayer.getCurrentTrack() == 10);
            assertEquals(10, SoundPlayer.getCurrentTrack());
            assertEquals(-1, WorldTest.indexOf(GameWorld.entities, GameWorld.entityCount, zone));
        }
    }

    @Test
    public void aMusicZonePlaysItsTrackWhileThePlayerIsInside() throws Exception {
        synchronized (GameWorld.class) {
            // stage 6's zone and stage 9's, each with its own track
            for (int stage : new int[] {6, 9}) {
                GameWorld.loadLevel(stage);
                GameScreen zone = null;
                for (int i = 0; i < GameWorld.entityCount; i++) {
                    // This keeps the last kind-1027 entity. If the stage had none, zone would stay
                    // null and reading zone.stats would throw.
                    zone = GameWorld.entities[i].kind == 1027 ? GameWorld.entities[i] : zone;
                }
                int track = zone.stats[4];
                SoundPlayer.currentTrack = -1;
                // Places the player one tile column inside the zone's left tile, on row 11.
                GameScreen p = PlayerTest.at((zone.posX >> 12) + 1, 11);
                StartTest.waitFor(() -> SoundPlayer.getCurrentTrack() == track);
                assertEquals(track, SoundPlayer.getCurrentTrack());
                // subState is 1 while the player is inside the zone and goes back to 0 one frame
                // after he moves four tiles to the left.
                assertEquals(1, zone.subState);
                p.posX -= 4 * PlayerTest.TILE;
                PlayerTest.frames(0, 1);
                assertEquals(0, zone.subState);
            }
        }
    }

    @Test
    public void aDeathTakesALifeAndKeepsTheWeapons() {
        synchronized (GameWorld.class) {
            GameScreen p = armed();
            p.health = 0;
            PlayerTest.frames(0, GameWorld.DEATH_FRAMES + 1);
            assertEquals(GameWorld.START_LIVES - 1, GameScreen.lives);
            assertKept(p);
            // and so does the stage begun again with a continue
            GameScreen.lives = 0;
            p.health = 0;
            p = PlayerTest.frames(0, GameWorld.DEATH_FRAMES + 1);
            assertTrue(p != null);
            assertKept(GameScreen.player);
        }
    }
}
