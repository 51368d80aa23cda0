import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hazards, pickups and scenery of stage 2 through GameWorld's own frame and paint: the
 * hazards 65 of each type stand on the floor, the pickups past them, the scenery in the air.
 */
public class HazardTest {
    static final int LEVEL = 2;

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

    /** The first entity of a kind whose type (a hazard's stats[5], else subState) is type; any when type < 0. */
    static GameScreen find(int kind, int type) {
        for (int i = 0; i < GameWorld.entityCount; i++) {
            GameScreen e = GameWorld.entities[i];
            if (e.kind == kind && (type < 0 || (kind == 65 ? e.stats[5] : e.subState) == type)) {
                return e;
            }
        }
        return null;
    }

    /** The world painted as its loop paints it; the colour at x, y. */
    static int paint(int x, int y) {
        Image screen = Image.createImage(240, 320);
        Gloft13_2.world.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** n frames, each painted (the laser's beam hits while it is drawn). */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            PlayerTest.frames(0, 1);
            paint(0, 0);
        }
    }

    @Test
    public void eachDamagingHazardHurtsThePlayer() {
        synchronized (GameWorld.class) {
            // the type (spike, mine, turret, laser, blast) and the player's distance from it in tiles
            int[][] cases = {{0, 0}, {1, 0}, {2, -3}, {3, -2}, {4, 0}};
            for (int[] c : cases) {
                GameWorld.loadLevel(LEVEL);
                GameScreen p = LiftThrowTest.near(find(65, c[0]), c[1]);
                for (int i = 0; i < 60 && p.health == 100; i++) {
                    frames(1);
                }
                assertTrue("type " + c[0], p.health < 100);
            }
        }
    }

    @Test
    public void aPickupRaisesTheAmmunitionOrHealthThatTheHudShowsAndShowsItsIcon() {
        synchronized (GameWorld.class) {
            GameScreen p = GameScreen.player;
            int ammo = p.stats[43];
            int start = GameWorld.respawnX;
            GameScreen pistol = find(1040, 5);
            LiftThrowTest.near(pistol, 0).posX = pistol.posX;
            frames(1);
            // the pistol in hand, the ammunition the HUD shows for it 40 up, the icon at (2, 315)
            // over the world for a few frames
            assertEquals(2, p.stats[5]);
            assertEquals(ammo + 40, p.stats[43]);
            int icon = paint(4, 310);
            frames(10);
            assertTrue(paint(4, 310) != icon);
            // a dropped pickup has no point (0, 0), the start stays the respawn point
            assertEquals(start, GameWorld.respawnX);
            p.health = 40;
            GameScreen health = find(1040, 4);
            LiftThrowTest.near(health, 0).posX = health.posX;
            frames(1);
            assertEquals(90, p.health);
            assertEquals(health.stats[0], GameWorld.respawnX);
            assertEquals(health.stats[1], GameWorld.respawnY);
        }
    }

    @Test
    public void phaseOnePaintsBehindThePlayerAndPhaseTwoInFront() {
        synchronized (GameWorld.class) {
            GameScreen p = PlayerTest.frames(0, 1);
            int x = -2 + ((p.posX + GameScreen.camera.posX) * 22 >> 4 >> 8);
            int y = ((p.posY + GameScreen.camera.posY) * 22 >> 4 >> 8) - 4;
            int player = paint(x, y);
            // scenery of layer 0 (phase 1), then of layer 1 (phase 2), on the player
            GameScreen behind = find(94, -1);
            behind.posX = p.posX;
            behind.posY = p.posY;
            assertEquals(player, paint(x, y));
            GameScreen front = find(97, -1);
            front.posX = p.posX;
            front.posY = p.posY;
            assertTrue(paint(x, y) != player);
        }
    }

    @Test
    public void theLoaderListsAGrenadeTheFlashRingKeepsItsLast32AndScriptsRunInPlay() {
        synchronized (GameWorld.class) {
            assertEquals(1, EnemyTest.count(28));
            // flashes left in state 0: each new one takes the place of its slot's last
            for (int i = 0; i < 40; i++) {
                // the count wraps at 32, as their creator wraps it
                if (GameWorld.projectileCount >= 32) {
                    GameWorld.projectileCount = 0;
                }
                new GameScreen(64, 0, 0, 0, new int[0]);
            }
            assertEquals(32, EnemyTest.count(64));
            // a music zone sees the player come in
            GameScreen zone = find(1027, -1);
            LiftThrowTest.near(zone, 0);
            assertEquals(1, zone.subState);
        }
    }
}
