/*
 * Checks the GameWorld rules the other tests depend on. These are how entities join and leave the
 * master list and the typed lists, how removal requested during updateWorld is deferred, how the
 * reader lays out test level 99, how tileAt and setTile treat the map's edges, and that nextRandom
 * never goes negative. New entities register themselves when constructed, so each test compares
 * list contents against the count taken after loadLevel. The tests that load level 99 reload level
 * 0 before they finish. indexOf is also used by StageTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of GameWorld that the jobs rest on. Each test holds the world's lock, so the game's
 * own loop runs no frame in between.
 */
public class WorldTest {

    @BeforeClass
    public static void start() throws Exception {
        StartTest.start();
    }

    /**
     * This compares by identity, not equals, and looks only at the first count slots, which are
     * the live part of the array. It returns -1 when e is not there.
     */
    static int indexOf(GameScreen[] list, int count, GameScreen e) {
        for (int i = 0; i < count; i++) {
            if (list[i] == e) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void registerSortsEntitiesIntoTheirListsAndRemoveTakesThemOut() {
        synchronized (GameWorld.class) {
            GameWorld.loadLevel(0);
            // The count after loading level 0 is the baseline. Once everything created here is
            // removed, the count must return to exactly this value.
            int others = GameWorld.entityCount;
            GameScreen enemy = new GameScreen(19211, 52, 100, 170, new int[14]);
            GameScreen crate = new GameScreen(54, 0, 120, 170, null);
            // Constructing the kind-19211 entity puts it in entities, enemies and fighters. The
            // kind-54 crate goes into entities but not into enemies.
            assertTrue(indexOf(GameWorld.entities, GameWorld.entityCount, enemy) >= 0);
            assertTrue(indexOf(GameWorld.enemies, GameWorld.enemyCount, enemy) >= 0);
            assertTrue(indexOf(GameWorld.fighters, GameWorld.fighterCount, enemy) >= 0);
            assertEquals(-1, indexOf(GameWorld.enemies, GameWorld.enemyCount, crate));
            // a kind-54 object sits at its group id, and the next one gets the next id
            assertSame(crate, GameWorld.largeTargets[crate.groupId]);
            // Each kind-54 object takes the current groupForKind54 as its slot in largeTargets,
            // and the counter then goes up by one.
            assertEquals(crate.groupId + 1, GameWorld.groupForKind54);

            GameWorld.removeEntity(enemy);
            GameWorld.removeEntity(crate);
            // Removing the same entity a second time must not lower the count below the baseline.
            GameWorld.removeEntity(enemy);
            // the player stays, first of the master list
            assertEquals(others, GameWorld.entityCount);
            assertSame(GameScreen.player, GameWorld.entities[0]);
            // The scan goes one slot past enemyCount, so a copy of the enemy left in the freed
            // slot would also fail the test.
            assertEquals(-1, indexOf(GameWorld.enemies, GameWorld.enemyCount + 1, enemy));
            assertNull(GameWorld.largeTargets[crate.groupId]);
        }
    }

    @Test
    public void removalAskedForDuringTheUpdateTakesEffectAfterIt() {
        synchronized (GameWorld.class) {
            GameWorld.loadLevel(0);
            int others = GameWorld.entityCount;
            GameScreen spark = new GameScreen(8, 1, 60, 150, new int[] {0, 0, 0});
            // Because next is created after spark, it sits right behind spark in the entity list.
            GameScreen next = new GameScreen(8, 1, 80, 150, new int[] {0, 0, 0});
            // the spark is at its last frame: its update removes it
            spark.frameIndex = spark.sprite.getSequenceLength(0) - 1;
            spark.frameTicks = spark.sprite.getFrameDuration(0, spark.frameIndex) - 1;
            GameWorld.updateWorld();
            assertEquals(-1, indexOf(GameWorld.entities, GameWorld.entityCount, spark));
            // spark was at index others and next at others + 1. Once spark is removed, next moves
            // down into index others.
            assertEquals(others, indexOf(GameWorld.entities, GameWorld.entityCount, next));
            // the entity behind it still ran in the same frame
            assertEquals(1, next.frameTicks);
        }
    }

    @Test
    public void levelReaderGivesTilesSpawnsAndStartAsWritten() {
        synchronized (GameWorld.class) {
            // Level 99 is a 6×4 map holding the player and two spawns. Spawn coordinates are
            // scaled by 256, so a spawn at 40 sits at 40 << 8 = 10240.
            GameWorld.loadLevel(99);
            assertEquals(6, GameWorld.mapWidth);
            assertEquals(4, GameWorld.mapHeight);
            assertEquals(8, GameWorld.tileAt(0, 0));
            assertEquals(6, GameWorld.tileAt(1, 0));
            assertEquals(4, GameWorld.tileAt(2, 2));
            assertEquals(16, GameWorld.tileAt(3, 1));
            assertEquals(3, GameWorld.entityCount);
            assertEquals(8, GameWorld.entities[1].kind);
            assertEquals(40 << 8, GameWorld.entities[1].posX);
            assertEquals(54, GameWorld.entities[2].kind);
            // The kind-54 spawn is the first in the level, so it takes slot 0 of largeTargets.
            assertSame(GameWorld.entities[2], GameWorld.largeTargets[0]);
            assertEquals(18954, GameScreen.player.kind);
            assertEquals(48 << 8, GameScreen.player.posX);
            assertEquals(1, GameScreen.player.stats[6]);
            GameWorld.loadLevel(0);
        }
    }

    @Test
    public void tileQueriesAtAndBeyondTheMapEdge() {
        synchronized (GameWorld.class) {
            GameWorld.loadLevel(99);
            // Tile (5, 3) is the last one on the map. Any coordinate outside 0–5 across or 0–3
            // down reads as -1.
            assertEquals(8, GameWorld.tileAt(5, 3));
            assertEquals(-1, GameWorld.tileAt(-1, 0));
            assertEquals(-1, GameWorld.tileAt(6, 0));
            assertEquals(-1, GameWorld.tileAt(0, 4));
            assertEquals(-1, GameWorld.tileAt(0, -1));
            GameWorld.setTile(1, 0, (byte) 8);
            assertEquals(8, GameWorld.tileAt(1, 0));
            // a tile off the map stays off the map
            GameWorld.setTile(6, 0, (byte) 8);
            assertEquals(-1, GameWorld.tileAt(6, 0));
            // Reloading level 0 undoes the tile edit and gives the following tests the usual
            // stage.
            GameWorld.loadLevel(0);
        }
    }

    @Test
    public void nextRandomIsNeverNegative() {
        // This runs without the world's lock and draws 10,000 values, each of which must be zero
        // or more.
        for (int i = 0; i < 10000; i++) {
            assertTrue(GameWorld.nextRandom() >= 0);
        }
    }
}
