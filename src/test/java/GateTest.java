/*
 * Checks stage 1's doors, levers, plates, tile gates, texts and camera focus. Each test reloads
 * the level, finds entities by kind and stat, puts the player beside one of them and runs frames
 * with key masks through PlayerTest.frames. Linked entities are found in a chain: one entity's
 * stat (a door's stats[0], a lever's stats[1], stats[2] or stats[9], a plate's stats[7]) gives the
 * group of the next. The assertions read entity states, GameWorld's message and timers, map tiles
 * and the camera's posX. Every test body holds the GameWorld.class lock, and PlayerTest's helpers
 * re-enter it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The doors, gates, switches and zones of stage 1 through GameWorld's own frame: a door pair, a
 * lever and its gate, a plate and its door, the tile gates, a hint zone, the way on to the boss,
 * and the rules they rest on (the message channel, the text archive, the text's own timer, the
 * camera's focus).
 */
public class GateTest {
    static final int LEVEL = 1;

    @BeforeClass
    public static void start() throws Exception {
        StartTest.start();
    }

    @Before
    public void freshLevel() {
        synchronized (GameWorld.class) {
            // Reloading before every test keeps what one test changes (opened gates, the player's
            // place, a focus or a running text) out of the next.
            GameWorld.loadLevel(LEVEL);
        }
    }

    /** The first entity of a kind whose stat s (-1: whose group; -2: any) is v. */
    static GameScreen find(int kind, int s, int v) {
        for (int i = 0; i < GameWorld.entityCount; i++) {
            GameScreen e = GameWorld.entities[i];
            // When s is below -1, v is ignored and any entity of the kind matches. When s is -1,
            // groupId is compared, and when s is 0 or more, stats[s] is. For example, find(1044,
            // 0, 0) gives the earliest kind-1044 entity in list order whose stats[0] is 0. When
            // nothing matches, the result is null.
            if (e.kind == kind && (s < -1 || (s < 0 ? e.groupId : e.stats[s]) == v)) {
                return e;
            }
        }
        return null;
    }

    /** Puts the player on the floor below the tile of e plus dx, facing right, for a frame. */
    static GameScreen beside(GameScreen e, int dx) {
        // near already runs one frame, so clearing bit 0 of flags afterwards only turns the player
        // right from the next frame the test runs; PlayerTest reads that bit as 1 after walking
        // left.
        GameScreen p = LiftThrowTest.near(e, dx);
        p.flags &= ~1;
        return p;
    }

    @Test
    public void upAtADoorTakesThePlayerToItsPortalInTheSameLevel() {
        synchronized (GameWorld.class) {
            GameScreen door = find(89, -1, 1);
            GameScreen portal = find(89, -1, door.stats[0]);
            beside(door, 0);
            GameScreen p = PlayerTest.frames(0x400, 1);
            assertEquals(34, p.state);
            // The wait is capped at 60 frames, so a portal that is never reached fails on the
            // assertion below instead of hanging. The wait ends only on an exact posX match.
            for (int i = 0; i < 60 && p.posX != portal.posX; i++) {
                PlayerTest.frames(0, 1);
            }
            assertEquals(portal.posX, p.posX);
            assertEquals(LEVEL, GameWorld.stageId);
            assertTrue(EnemyTest.listed(door));
            // the way back
            PlayerTest.frames(0, 40);
            PlayerTest.frames(0x400, 1);
            for (int i = 0; i < 60 && p.posX != door.posX; i++) {
                PlayerTest.frames(0, 1);
            }
            assertEquals(door.posX, p.posX);
        }
    }

    @Test
    public void pastTheDoorsTheWayLeadsOnToTheBoss() {
        synchronized (GameWorld.class) {
            beside(find(89, -1, 2), 1);
            PlayerTest.frames(0x2000, 1000);
            assertEquals(1, GameWorld.bossPhase);
        }
    }

    @Test
    public void fireAtALeverOpensItsGateShowsItsMessageAndSignalsItsSecondGroup() {
        synchronized (GameWorld.class) {
            // Everything hangs off the first lever whose stats[0] is 0. Its stats[1] gives the
            // gate's group, its stats[9] the group that the sign and the signal entity share, and
            // its stats[2] the line of section 251 it shows.
            GameScreen lever = find(1044, 0, 0);
            GameScreen gate = find(1045, -1, lever.stats[1]);
            GameScreen sign = find(81, -1, lever.stats[9]);
            GameScreen signal = find(135, -1, lever.stats[9]);
            beside(lever, -1);
            PlayerTest.frames(0x4000, 1);
            PlayerTest.frames(0, 20);
            assertEquals(4, gate.state);
            assertEquals(GameWorld.getText(251, lever.stats[2]), GameWorld.message);
            assertTrue(GameWorld.textTimer > 0);
            assertEquals(1, sign.stats[1]);
            assertFalse(EnemyTest.listed(signal));
            // the open gate lets the player through
            GameScreen p = PlayerTest.frames(0x2000, 40);
            assertTrue(p.posX > gate.posX);
        }
    }

    @Test
    public void aPlateHoldsItsDoorOpenWhileThePlayerStandsOnItAndTheViewLooksAtTheDoor() {
        synchronized (GameWorld.class) {
            // The plate's stats[7] gives the group of both the door and a marker. The marker's
            // state runs opposite to the door's: 0 while the door is open, 1 once it has closed.
            GameScreen plate = find(106, -1, 0);
            GameScreen door = find(1092, -1, plate.stats[7]);
            GameScreen marker = find(86, -1, plate.stats[7]);
            beside(plate, 0);
            int centred = GameScreen.camera.posX;
            boolean looked = false;
            for (int i = 0; i < 30 && door.state != 4; i++) {
                PlayerTest.frames(0, 1);
                // camera.posX is minus the view's left edge, as PlayerTest's camera test shows, so
                // a drop below centred means the view has moved toward larger x. The flag keeps
                // that even after the view has come back.
                looked |= GameScreen.camera.posX < centred;
            }
            assertEquals(4, door.state);
            assertTrue(looked);
            assertEquals(0, marker.state);
            PlayerTest.frames(0, 30);
            assertEquals(centred, GameScreen.camera.posX);
            beside(plate, -3);
            PlayerTest.frames(0, 20);
            assertEquals(0, door.state);
            assertEquals(1, marker.state);
        }
    }

    @Test
    public void fireKicksADoorOpenAGrenadeTopplesABarrierAndAShotBreaksAWall() {
        synchronized (GameWorld.class) {
            GameScreen door = find(1084, -1, 0);
            beside(door, -2);
            PlayerTest.frames(0x4000, 1);
            PlayerTest.frames(0, 16);
            assertEquals(2, door.state);
            // the level starts with the grenades in hand
            GameScreen barrier = find(77, -1, 0);
            beside(barrier, -3);
            PlayerTest.frames(0x4000, 1);
            PlayerTest.frames(0, 40);
            assertFalse(EnemyTest.listed(barrier));
            GameScreen wall = find(1046, -1, 0);
            beside(wall, -3);
            // There are two weapon-key presses with two idle frames between them, as in
            // PlayerTest's weapon test. The second press must leave stats[5] at 2 before the fire
            // that breaks the wall.
            PlayerTest.frames(0x8000, 1);
            PlayerTest.frames(0, 2);
            assertEquals(2, PlayerTest.frames(0x8000, 1).stats[5]);
            PlayerTest.frames(0x4000, 1);
            PlayerTest.frames(0, 16);
            assertEquals(2, wall.state);
        }
    }

    @Test
    public void aLeverOpensATileGateThatOpensTheNextInTurn() {
        synchronized (GameWorld.class) {
            GameScreen first = find(99, -2, 0);
            GameScreen lever = find(1044, 1, first.groupId);
            GameScreen second = find(84, -1, first.stats[0]);
            GameScreen last = find(120, -1, second.groupId + 1);
            // Tiles are 4096 units, so posX >> 12 gives the column. A first gate with posX 40960
            // (column 10) is checked at column 12, one row above its own. Before the lever acts
            // that tile is 8, the value near treats as floor.
            int x = (first.posX >> 12) + 2;
            int y = (first.posY >> 12) - 1;
            assertEquals(8, GameWorld.tileAt(x, y));
            beside(lever, -1);
            PlayerTest.frames(0x4000, 1);
            PlayerTest.frames(0, 20);
            assertEquals(6, GameWorld.tileAt(x, y));
            assertEquals(6, GameWorld.tileAt((second.posX >> 12) + 1, (second.posY >> 12) + 1));
            assertFalse(EnemyTest.listed(last));
        }
    }

    @Test
    public void aHintZoneShowsItsBubbleWithItsTextFromTheArchive() {
        synchronized (GameWorld.class) {
            beside(find(93, -1, 0), 1);
            GameScreen bubble = find(96, -1, 0);
            assertEquals("Hint 381", GameWorld.getText(bubble.stats[1], bubble.stats[0]));
            // the lines of each section, "" past the end of a section or for a missing one
            assertEquals("Remark 390", GameWorld.getText(2, 390));
            assertEquals("Hint 1", GameWorld.getText(3, 1));
            assertEquals("Message 99", GameWorld.getText(251, 99));
            assertEquals("", GameWorld.getText(251, 100));
            assertEquals("", GameWorld.getText(7, 0));
        }
    }

    @Test
    public void theMessageChannelShowsATextThatLeavesTheLadderFree() {
        synchronized (GameWorld.class) {
            GameWorld.setTrigger(251, 12);
            assertEquals("Message 12", GameWorld.message);
            assertEquals(GameWorld.MESSAGE_FRAMES, GameWorld.textTimer);
            // the foot of the first ladder
            int x = 0;
            int y = 0;
            while (GameWorld.tileAt(x, y) != 4 || GameWorld.tileAt(x, y + 1) != 8) {
                // The scan runs down each column in turn: when ++y reaches mapHeight, the division
                // adds 1 to x and the modulo wraps y to 0. With mapHeight 16, the step from (0,
                // 15) gives (1, 0). The loop has no bound, so it relies on such a ladder foot
                // existing.
                x += ++y / GameWorld.mapHeight;
                y %= GameWorld.mapHeight;
            }
            GameScreen p = PlayerTest.at(x - 1, y);
            assertEquals(0, GameWorld.messageTimer);
            // UP climbs the ladder, where the door's signal would make him jump
            p = PlayerTest.frames(0x404, 1);
            assertEquals(11, p.state);
            PlayerTest.frames(0, GameWorld.MESSAGE_FRAMES);
            assertEquals(0, GameWorld.textTimer);
        }
    }

    @Test
    public void theViewPansToTheFocusAndBackOnceItIsReleased() {
        synchronized (GameWorld.class) {
            GameScreen door = find(89, -1, 1);
            GameScreen p = beside(door, 38);
            int centred = GameScreen.camera.posX;
            GameWorld.focusEntity = door;
            PlayerTest.frames(0, 1);
            // A single frame with a focus raises camera.posX by exactly one tile, 4096. That pans
            // the view left, toward the door 38 tiles behind the player.
            assertEquals(centred + 4096, GameScreen.camera.posX);
            PlayerTest.frames(0, 60);
            assertEquals(door.posX - p.posX, GameWorld.focusOffset);
            GameWorld.focusEntity = null;
            // Release takes both steps: clearing focusEntity and setting focusReleased. Within 60
            // frames the camera returns and the flag is cleared again.
            GameWorld.focusReleased = true;
            PlayerTest.frames(0, 60);
            assertEquals(centred, GameScreen.camera.posX);
            assertFalse(GameWorld.focusReleased);
            // a new level starts with no focus and no text on the screen
            GameWorld.focusEntity = door;
            GameWorld.setTrigger(251, 7);
            GameWorld.loadLevel(LEVEL + 1);
            assertNull(GameWorld.focusEntity);
            assertEquals(0, GameWorld.focusOffset);
            assertEquals(0, GameWorld.textTimer);
        }
    }
}
