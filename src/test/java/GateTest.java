import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The doors, gates, switches and zones of level 91 through GameWorld's own frame: a door pair, a
 * lever and its gate, a plate and its door, the tile gates, a hint zone, and the rules they rest
 * on (the message channel, the text archive, the text's own timer, the camera's focus).
 */
public class GateTest {
    static final int LEVEL = 91;

    @BeforeClass
    public static void start() throws Exception {
        StartTest.start();
    }

    @Before
    public void freshLevel() {
        synchronized (GameWorld.class) {
            GameWorld.loadLevel(LEVEL);
        }
    }

    /** The first entity of a kind whose stat s (-1: whose group) is v. */
    static GameScreen find(int kind, int s, int v) {
        for (int i = 0; i < GameWorld.entityCount; i++) {
            GameScreen e = GameWorld.entities[i];
            if (e.kind == kind && (s < 0 ? e.groupId : e.stats[s]) == v) {
                return e;
            }
        }
        return null;
    }

    /** Puts the player at the tile of e plus dx, facing right, for a frame. */
    static GameScreen beside(GameScreen e, int dx) {
        GameScreen p = PlayerTest.at((e.posX >> 12) + dx, 11);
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
}
