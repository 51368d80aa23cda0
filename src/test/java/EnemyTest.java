import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The enemies of the first level against the player, through GameWorld's own frame. The
 * soldiers stand at columns 50 (rifleman), 62 (knife), 74 (grenadier), 86 (flamer), 98
 * (machine-gunner) and 110 (sniper), the ambush at 122, the guard of the spawner pair at 140,
 * the heavy soldier at 160; all face left, towards the player coming from the left.
 */
public class EnemyTest {

    @BeforeClass
    public static void start() throws Exception {
        StartTest.start();
    }

    /** The first entity of a kind whose column is tile. */
    static GameScreen find(int kind, int tile) {
        for (int i = 0; i < GameWorld.entityCount; i++) {
            GameScreen e = GameWorld.entities[i];
            if (e.kind == kind && e.posX >> 12 == tile) {
                return e;
            }
        }
        return null;
    }

    static int count(int kind) {
        int n = 0;
        for (int i = 0; i < GameWorld.entityCount; i++) {
            n += GameWorld.entities[i].kind == kind ? 1 : 0;
        }
        return n;
    }

    static boolean listed(GameScreen e) {
        return WorldTest.indexOf(GameWorld.entities, GameWorld.entityCount, e) >= 0;
    }

    /** Fires at e, facing it, until it is down or n frames have run. */
    static void shoot(GameScreen e, int n) {
        GameScreen p = GameScreen.player;
        for (int i = 0; i < n && (e.kind == 92 ? e.stats[24] : e.health) > 0; i++) {
            p.health = 100;
            if (p.state == 1) {
                p.flags = e.posX < p.posX ? p.flags | 1 : p.flags & ~1;
            }
            PlayerTest.frames(i % 4 == 0 ? 0x4000 : 0, 1);
        }
    }

    @Test
    public void eachFamilyAndTheHeavyNoticeThePlayerTheyFaceAndHurtHimAgainAndAgain() {
        synchronized (GameWorld.class) {
            // the soldier's (or heavy's) column and the player's distance from it, in tiles
            int[][] cases = {{50, 4}, {62, 5}, {74, 2}, {86, 2}, {86, 7}, {98, 4}, {110, 4}, {160, 5}, {160, 8}};
            for (int[] c : cases) {
                GameWorld.newGame();
                GameScreen enemy = find(c[0] == 160 ? 92 : 19211, c[0]);
                GameScreen p = PlayerTest.at(c[0] - c[1], 11);
                boolean noticed = false;
                int hits = 0;
                for (int i = 0; i < 300 && hits < 2; i++) {
                    int health = p.health;
                    PlayerTest.frames(0, 1);
                    noticed |= enemy.kind == 92 ? enemy.state == 3 : enemy.state == 6 || enemy.state == 7;
                    if (p.health < health) {
                        // the hit blinks the player for a while; then he comes back for more
                        assertTrue(p.stats[57] > 0);
                        hits++;
                        PlayerTest.frames(0, 12);
                        p = PlayerTest.at(c[0] - c[1], 11);
                    }
                }
                assertTrue("noticed " + c[0], noticed);
                assertEquals("hit twice " + c[0] + " " + c[1], 2, hits);
            }
        }
    }

    @Test
    public void shotsKillASoldierWhichFallsIsRemovedAndLeavesItsDropOnce() {
        synchronized (GameWorld.class) {
            // a fresh level, with no frame of the game's own loop before the test's
            GameWorld.newGame();
            GameScreen soldier = find(19211, 50);
            GameScreen p = PlayerTest.at(46, 11);
            shoot(soldier, 100);
            assertEquals(0, soldier.health);
            PlayerTest.frames(0, 60);
            assertFalse(listed(soldier));
            assertTrue(count(1040) >= 1);
            // the drop 660: ammunition for the pistol
            GameScreen drop = find(1040, 50);
            int ammo = p.stats[43];
            p.posX = drop.posX;
            PlayerTest.frames(0, 20);
            assertEquals(ammo + 40, p.stats[43]);
            // the heavy soldier takes many shots and drops its item once
            GameScreen heavy = find(92, 160);
            PlayerTest.at((heavy.posX >> 12) - 4, 11);
            for (int i = 0; i < 200 && heavy.stats[24] > 0; i++) {
                // the heavy patrols: the player keeps close behind it
                p.posX = Math.min(p.posX, heavy.posX - 3 * PlayerTest.TILE);
                shoot(heavy, 1);
            }
            PlayerTest.frames(0, 60);
            assertFalse(listed(heavy));
            int health = 0;
            for (int i = 0; i < GameWorld.entityCount; i++) {
                health += GameWorld.entities[i].kind == 1040 && GameWorld.entities[i].subState == 4 ? 1 : 0;
            }
            assertEquals(1, health);
        }
    }

    @Test
    public void anAmbushHoldsTheViewUntilItsWaveIsDead() {
        synchronized (GameWorld.class) {
            // a fresh level, with no frame of the game's own loop before the test's
            GameWorld.newGame();
            GameScreen p = PlayerTest.at(119, 11);
            PlayerTest.frames(0x2000, 20);
            assertTrue(GameWorld.screenLocked);
            int view = GameScreen.camera.posX;
            for (int i = 0; i < 40 && GameWorld.summonCount > 0; i++) {
                for (int j = 0; j < GameWorld.entityCount; j++) {
                    GameScreen e = GameWorld.entities[j];
                    if (e.kind == 19211 && e.owner != null && e.owner.kind == 17474 && e.health > 0) {
                        // each comes in at an edge of the still view
                        assertEquals(view, GameScreen.camera.posX);
                        shoot(e, 60);
                    }
                }
                PlayerTest.frames(0, 10);
            }
            assertEquals(-1, GameWorld.summonCount);
            assertFalse(GameWorld.screenLocked);
            p.posX += 4 * PlayerTest.TILE;
            PlayerTest.frames(0, 1);
            assertTrue(GameScreen.camera.posX != view);
        }
    }

    @Test
    public void setTriggerReachesTheEntitiesOfItsGroupAndNoneOfGroupZero() {
        synchronized (GameWorld.class) {
            // a fresh level, with no frame of the game's own loop before the test's
            GameWorld.newGame();
            GameScreen dropIn = find(17421, 136);
            GameScreen hatch = find(17420, 146);
            GameScreen rifleman = find(19211, 50);
            GameWorld.setTrigger(0, 1);
            assertTrue(rifleman.action != 170);
            GameWorld.setTrigger(101, 1);
            assertEquals(3, dropIn.state);
            assertEquals(18, hatch.action);
            // the guard's death switches its spawners off
            GameWorld.setTrigger(101, 0);
            assertEquals(0, dropIn.health);
            assertEquals(0, hatch.health);
        }
    }
}
