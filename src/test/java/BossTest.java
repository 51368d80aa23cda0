import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bosses through GameWorld's own frame, each in its stage's arena: stage 1's boss 80, the
 * boss 92 of stage 2 (as of 5 and 12), and on stage 8 the boss 113 (as of 13) and the heavy
 * vehicle 111.
 */
public class BossTest {
    static final int LEVEL_80 = 1;
    static final int LEVEL_92 = 2;
    static final int LEVEL_113 = 8;

    @BeforeClass
    public static void start() throws Exception {
        StartTest.start();
    }

    static void load(int stage) {
        GameWorld.newGame();
        GameWorld.loadLevel(stage);
    }

    /** The first entity of a kind, in the level's order. */
    static GameScreen first(int kind) {
        for (int i = 0; i < GameWorld.entityCount; i++) {
            if (GameWorld.entities[i].kind == kind) {
                return GameWorld.entities[i];
            }
        }
        return null;
    }

    /** The soldiers that the boss 92's spawner brought. */
    static int summoned() {
        int n = 0;
        for (int i = 0; i < GameWorld.entityCount; i++) {
            GameScreen e = GameWorld.entities[i];
            n += e.kind == 19211 && e.owner != null && e.owner.kind == 17421 ? 1 : 0;
        }
        return n;
    }

    /** The weapon key until the player holds weapon w. */
    static void hold(int w) {
        for (int i = 0; i < 6 && GameScreen.player.stats[5] != w; i++) {
            PlayerTest.frames(0x8000, 1);
            PlayerTest.frames(0, 2);
        }
    }

    /** n frames with FIRE every fourth, the player kept alive. */
    static void fire(int n) {
        for (int i = 0; i < n; i++) {
            GameScreen.player.health = 100;
            PlayerTest.frames(i % 4 == 0 ? 0x4000 : 0, 1);
        }
    }

    /** Frames until the condition holds, at most n; the player kept alive. */
    static void until(java.util.function.BooleanSupplier done, int n) {
        for (int i = 0; i < n && !done.getAsBoolean(); i++) {
            GameScreen.player.health = 100;
            PlayerTest.frames(0, 1);
        }
    }

    /** FIRE from x, facing e; then frames until done. */
    static void attack(int x, GameScreen e, java.util.function.BooleanSupplier done) {
        GameScreen p = GameScreen.player;
        p.posX = x;
        p.flags = e.posX < x ? p.flags | 1 : p.flags & ~1;
        PlayerTest.frames(0x4000, 1);
        until(done, 30);
    }

    /** Mounts the gun (again when its recoil ends) and fires a shot at a time from it, until done. */
    static void gunUntil(GameScreen gun, java.util.function.BooleanSupplier done) {
        GameScreen p = GameScreen.player;
        for (int i = 0; i < 4000 && !done.getAsBoolean(); i++) {
            int keys = p.state == 30 && EnemyTest.count(7) == 0 ? 0x4000 : 0;
            if (p.state == 1 && i % 4 == 0) {
                p.posX = gun.posX + (5 << 8);
                keys = 0x4000;
            }
            p.health = 100;
            PlayerTest.frames(keys, 1);
        }
    }

    @Test
    public void stageOneBossWakesFiresOnceItsLeverArmsItLosesHealthInBandsDrivesOffAndTheStageEnds() {
        synchronized (GameWorld.class) {
            load(LEVEL_80);
            GameScreen boss = first(80);
            GameScreen lever = first(1044);
            GameScreen lift = first(25);
            // past x 2574 it wakes, and its throwers throw their bombs
            GameScreen p = PlayerTest.at((lever.posX >> 12) - 1, lever.posY >> 12);
            assertEquals(1, GameWorld.bossPhase);
            // the lever, pulled from the lift, arms it; the lift of its group carries the player
            // up with the keys off, and its stop gives them back
            PlayerTest.frames(0x4000, 1);
            until(() -> boss.stats[4] == 1, 20);
            assertFalse(GameWorld.inputEnabled);
            until(() -> GameWorld.inputEnabled, 40);
            assertTrue(GameWorld.inputEnabled);
            assertEquals(lift.stats[0], p.posY);
            // it fires at the player's level: below here, then on the ledge
            for (int level : new int[] {lever.posY >> 12, (lever.posY >> 12) - 4}) {
                PlayerTest.at((boss.posX >> 12) - 4, level);
                until(() -> GameScreen.player.health < 100, 80);
                assertTrue(GameScreen.player.health < 100);
            }
            // a shot takes 2, and its first hit the first of 5 bands
            p = PlayerTest.at((boss.posX >> 12) - 4, lever.posY >> 12);
            hold(2);
            fire(8);
            assertEquals(4, boss.stats[0]);
            assertTrue(boss.stats[14] < 115 && boss.stats[14] % 2 == 1);
            // a kicked bomb takes 23
            GameScreen bomb = null;
            for (int i = 0; i < GameWorld.entityCount; i++) {
                GameScreen e = GameWorld.entities[i];
                bomb = e.kind == 1096 && e.posY >> 8 == (p.posY >> 8) + 1 ? e : bomb;
            }
            PlayerTest.frames(0, 12);
            int health = boss.stats[14];
            p.posX = bomb.posX - 3072;
            p.flags &= ~1;
            PlayerTest.frames(0x4000, 1);
            PlayerTest.frames(0, 16);
            assertEquals(health - 23, boss.stats[14]);
            // grenades wear it down through its bands
            hold(32);
            for (int i = 0; i < 200 && boss.state != 3; i++) {
                fire(1);
            }
            assertTrue(boss.stats[0] <= 0);
            // it drives off, and on the way starts the stage script, which ends the stage
            int x = boss.posX;
            until(() -> GameWorld.markers[0].stats[3] >= 0, 80);
            assertTrue(boss.posX > x && GameWorld.markers[0].stats[3] >= 0);
            until(() -> GameWorld.stageId != 1, 120);
            assertTrue(GameWorld.stageId != 1);
            assertTrue(first(80) == null);
        }
    }

    @Test
    public void bossOfStageTwoWakesInItsPitIsStunnedByAThrowSummonsLosesAHitToEachGrenadeAndDies() {
        synchronized (GameWorld.class) {
            load(LEVEL_92);
            GameScreen boss = first(92);
            // the object to throw in its pit: the first past the pit's zone
            GameScreen prop = null;
            for (int i = GameWorld.entityCount - 1; i >= 0; i--) {
                GameScreen e = GameWorld.entities[i];
                prop = e.kind == 58 && e.posX > first(106).posX ? e : prop;
            }
            assertTrue(GameWorld.heavySoldiers[0] == boss);
            // in the pit its zone starts the fight, and the pit's zone of its group arms it
            GameScreen p = PlayerTest.at(prop.posX >> 12, prop.posY >> 12);
            assertEquals(1, GameWorld.bossActive);
            assertEquals(1, boss.stats[45]);
            int health = p.health;
            until(() -> GameScreen.player.health < 100, 200);
            assertTrue(p.health < health);
            // an object thrown at it stuns it, and it summons its soldiers
            hold(2);
            int x = prop.posX + (6 << 8);
            // the player standing, the boss in view and clear of its push
            until(() -> Math.abs(boss.posX - x) >> 8 > 40 && Math.abs(boss.posX - x) >> 8 < 80 && GameScreen.player.state == 1, 300);
            attack(x, boss, () -> boss.state == 4);
            assertEquals(4, boss.state);
            until(() -> summoned() > 0, 30);
            assertEquals(1, summoned());
            // a grenade stuns it, a second while it is stunned costs one of its 3 hits; at 0 it
            // dies, and its soldiers
            for (int hits = 2; hits >= 0; hits--) {
                final int left = hits;
                hold(32);
                // ten frames before its next attack (stats[17]), so that its wait holds no stun
                until(() -> boss.state == 3 && boss.action == 0 && boss.stats[17] == 10, 100);
                attack(boss.posX - (50 << 8), boss, () -> boss.state == 4);
                assertEquals(left + 1, boss.stats[24]);
                // the second, thrown once the first has landed, finds it still stunned
                attack(boss.posX - (50 << 8), boss, () -> boss.stats[24] == left);
                assertEquals(left, boss.stats[24]);
            }
            assertEquals(7, boss.state);
            until(() -> GameWorld.bossActive == 0, 30);
            assertTrue(boss.action == 62 && boss.isAtLastFrame());
            int drops = 0;
            for (int i = 0; i < GameWorld.entityCount; i++) {
                GameScreen e = GameWorld.entities[i];
                assertTrue(e.kind != 19211 || e.health == 0);
                drops += e.kind == 1040 && e.subState == 4 && e.posX > first(106).posX ? 1 : 0;
            }
            // its drop: health, once
            assertEquals(1, drops);
            // the stage script sees it dead, counts down and shows its message
            until(() -> GameWorld.textTimer > 0, 120);
            assertTrue(GameWorld.textTimer > 0);
            assertEquals(-1, GameWorld.markers[0].stats[3]);
            // and the next stage follows
            until(() -> GameWorld.stageId == 3, 120);
            assertEquals(3, GameWorld.stageId);
        }
    }

    @Test
    public void bossOfStageEightWakesInItsZoneStrikesWithItsUnitsFallsToTheMountedGunAndLeaves() {
        synchronized (GameWorld.class) {
            load(LEVEL_113);
            GameScreen boss = first(113);
            GameScreen gun = first(112);
            assertTrue(GameWorld.stageBosses[0] == boss);
            GameScreen p = PlayerTest.at(gun.posX >> 12, gun.posY >> 12);
            assertEquals(1, GameWorld.bossActive);
            hold(2);
            // over the player it shoots below itself; summoning, it wakes its units, which strike
            PlayerTest.at(boss.posX >> 12, gun.posY >> 12);
            boolean[] seen = new boolean[2];
            until(() -> {
                for (int k = 0; k < GameWorld.entityCount; k++) {
                    GameScreen e = GameWorld.entities[k];
                    seen[0] |= e.kind == 114 && e.stats[4] == 1 && e.action == 58;
                    seen[1] |= e.kind == 114 && e.owner == boss;
                }
                return seen[0] && seen[1];
            }, 1000);
            assertTrue(seen[0] && seen[1]);
            // the mounted gun's hit costs it 20 and sends it down, where the player's shots reach it
            gunUntil(gun, () -> boss.stats[24] < 100);
            assertTrue(boss.stats[24] % 20 == 0 && boss.state == 8);
            // UP takes the player off the gun
            PlayerTest.frames(0x400, 1);
            until(() -> boss.state == 9, 60);
            int health = boss.stats[24];
            for (int i = 0; i < 80 && boss.stats[24] == health; i++) {
                p.posX = boss.posX - (60 << 8);
                p.flags &= ~1;
                fire(1);
            }
            assertEquals(health - 2, boss.stats[24]);
            // the gun finishes it: it rises, and the stage script takes it away and shows its message
            gunUntil(gun, () -> boss.state == 7);
            int y = boss.posY;
            until(() -> GameWorld.textTimer > 0, 150);
            assertTrue(boss.posY < y && boss.action == 11);
            assertTrue(GameWorld.textTimer > 0);
            assertFalse(EnemyTest.listed(boss));
        }
    }

    @Test
    public void heavyVehicleSeesThePlayerThrowsGrenadesFallsToShotsAndLeavesDebrisToThrow() {
        synchronized (GameWorld.class) {
            load(LEVEL_113);
            GameScreen vehicle = first(111);
            // walking into it from the right, he stops at its edge
            GameScreen p = PlayerTest.at((vehicle.posX >> 12) + 4, vehicle.posY >> 12);
            PlayerTest.frames(0x1000, 20);
            PlayerTest.frames(0, 2);
            assertEquals(vehicle.posX + 9728, p.posX);
            p = PlayerTest.at((vehicle.posX >> 12) - 8, vehicle.posY >> 12);
            assertEquals(4, vehicle.state);
            until(() -> GameScreen.player.health < 100, 100);
            assertTrue(p.health < 100);
            // each shot costs it one of its 12
            hold(2);
            for (int i = 0; i < 200 && vehicle.state != 3; i++) {
                p.flags &= ~1;
                fire(1);
            }
            assertEquals(0, vehicle.stats[8]);
            until(() -> first(123) != null, 30);
            // its debris: FIRE picks it up and throws it
            GameScreen debris = first(123);
            p.posX = debris.posX + (8 << 8);
            PlayerTest.frames(0, 12);
            PlayerTest.frames(0x4000, 1);
            until(() -> debris.state == 2, 30);
            assertEquals(2, debris.state);
        }
    }
}
