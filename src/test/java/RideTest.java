import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stages whose view scrolls by itself, through GameWorld's own frame: the ride (stage 3, special
 * mode), where the player rides his level's mount past an obstacle, a ramp, a pickup and a trap, and
 * stage 10 until its third lever.
 */
public class RideTest {
    static final int LEVEL = 3;
    static final int LEVERS = 10;

    @BeforeClass
    public static void start() throws Exception {
        StartTest.start();
    }

    @After
    public void leave() {
        synchronized (GameWorld.class) {
            GameWorld.difficulty = 0;
            GameWorld.newGame();
        }
    }

    /** The ride as stage 3's loading starts it: special mode, its obstacles live, the least speed. */
    static GameScreen ride() {
        GameWorld.loadLevel(LEVEL);
        return GameScreen.player;
    }

    /** Frames with no key until done holds, at most n. */
    static void until(BooleanSupplier done, int n) {
        for (int i = 0; i < n && !done.getAsBoolean(); i++) {
            PlayerTest.frames(0, 1);
        }
        assertTrue(done.getAsBoolean());
    }

    static GameScreen find(int kind, int type) {
        for (int i = 0; i < GameWorld.entityCount; i++) {
            GameScreen e = GameWorld.entities[i];
            if (e.kind == kind && (kind != 127 || e.stats[1] == type)) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void theViewScrollsByItselfTheRiderJumpsTheRampAndTheObstacleAndTheTrapHurtHim() {
        synchronized (GameWorld.class) {
            GameScreen p = ride();
            GameScreen mount = find(100, 0);
            assertEquals(22, p.state);
            // the view moves on by the speed that the rider's keys set the frame before, at its y
            for (int keys : new int[] {0, 0x2000, 0x2000, 0x1000, 0}) {
                int x = GameScreen.camera.posX;
                int speed = GameWorld.scrollSpeed;
                PlayerTest.frames(keys, 1);
                assertEquals(x - speed, GameScreen.camera.posX);
                assertEquals(0, GameScreen.camera.posY);
                assertEquals(p.posX, mount.posX);
            }
            GameScreen obstacle = find(127, 0);
            until(() -> p.health < 100, 100);
            assertEquals(14, p.state);
            assertTrue(Math.abs(mount.posX - obstacle.posX) < 4096);
            // over the ramp he leaves his line, leaps and lands on it again
            GameScreen ramp = find(127, 1);
            int y = p.posY;
            until(() -> p.state == 25, 100);
            until(() -> p.posY < y - 4096, 20);
            until(() -> p.state == 22, 40);
            assertEquals(y, p.posY);
            assertTrue(p.posX > ramp.posX);
            // the trap bursts under him
            GameScreen trap = find(65, 0);
            until(() -> !EnemyTest.listed(trap), 100);
            assertTrue(p.health < 75);
            assertTrue(p.posX > -GameScreen.camera.posX && p.posX < -GameScreen.camera.posX + (11 << 12));
        }
    }

    @Test
    public void aPickupRiddenOverIsTakenOnceInTheSlotOfItsStageAndDifficulty() {
        synchronized (GameWorld.class) {
            GameWorld.difficulty = 1;
            java.util.Arrays.fill(GameWorld.collected, 0);
            ride();
            GameScreen pickup = find(1040, 0);
            until(() -> !EnemyTest.listed(pickup), 40);
            assertEquals(2, GameWorld.collected[40 + pickup.groupId]);
            // the stage again: the pickup has the same slot, and stays
            ride();
            GameScreen again = find(1040, 0);
            assertEquals(pickup.groupId, again.groupId);
            until(() -> GameScreen.player.posX > again.posX + 4096, 40);
            assertTrue(EnemyTest.listed(again));
        }
    }

    @Test
    public void stageTenScrollsByItselfUntilTheThirdLever() {
        synchronized (GameWorld.class) {
            // as stage 10's loading starts it
            GameWorld.loadLevel(LEVERS);
            GameScreen p = GameScreen.player;
            for (int k = 0; k < 3; k++) {
                int x = GameScreen.camera.posX;
                PlayerTest.frames(0, 1);
                assertEquals(x - 256, GameScreen.camera.posX);
                // the player standing still is pushed along in the view until the lever is in reach
                GameScreen lever = GameWorld.tokens[k];
                until(() -> lever.posX - 1024 <= 40960 - GameScreen.camera.posX, 400);
                assertTrue(p.posX >= 4096 - GameScreen.camera.posX);
                // FIRE at the lever, facing it
                p.posX = lever.posX - 1024;
                p.flags &= ~1;
                PlayerTest.frames(0x4000, 1);
                final int pulled = k + 1;
                until(() -> GameWorld.keyEntities[0].stats[2] == pulled, 20);
            }
            until(() -> !GameWorld.autoScroll, 2);
            // the view stops: it holds while the player stands
            PlayerTest.frames(0, 1);
            int x = GameScreen.camera.posX;
            PlayerTest.frames(0, 4);
            assertEquals(x, GameScreen.camera.posX);
        }
    }
}
