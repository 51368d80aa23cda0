import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lifts and the things to lift, throw and kick of stage 2, and the takedown spots, the trap
 * and the takedown zone of stage 4, through GameWorld's own frame. Each thing has its own stretch
 * of floor, with a soldier a few tiles to its right that faces away, so the player comes up from
 * behind it.
 */
public class LiftThrowTest {
    static final int LEVEL = 2;
    /** The stage of the takedown spots, the trap and the takedown zone. */
    static final int LEVEL_4 = 4;

    @BeforeClass
    public static void start() throws Exception {
        StartTest.start();
    }

    /** The level afresh; its first of a kind. */
    static GameScreen load(int kind) {
        GameWorld.loadLevel(LEVEL);
        return next(-1, kind);
    }

    /** The player on the floor under e's row, dx tiles from e's column. */
    static GameScreen near(GameScreen e, int dx) {
        int x = (e.posX >> 12) + dx;
        int y = e.posY >> 12;
        while (GameWorld.tileAt(x, y + 1) != 8) {
            y++;
        }
        return PlayerTest.at(x, y);
    }

    /** The first entity of a kind right of x. */
    static GameScreen next(int x, int kind) {
        GameScreen found = null;
        for (int i = 0; i < GameWorld.entityCount; i++) {
            GameScreen e = GameWorld.entities[i];
            if (e.kind == kind && e.posX > x && (found == null || e.posX < found.posX)) {
                found = e;
            }
        }
        return found;
    }

    /** n frames with the player's health kept up. */
    static void frames(int keys, int n) {
        for (int i = 0; i < n; i++) {
            GameScreen.player.health = 100;
            PlayerTest.frames(i == 0 ? keys : 0, 1);
        }
    }

    @Test
    public void theElevatorCarriesThePlayerUpAndDownAndItsStopGivesTheKeysBack() {
        synchronized (GameWorld.class) {
            GameScreen lift = load(25);
            GameScreen p = near(lift, 0);
            p.posX = lift.posX;
            frames(0, 2);
            assertEquals(lift.stats[1], p.posY);
            // UP at the lower stop calls it; it carries him over the shaft to the upper stop
            frames(0x400, 20);
            assertEquals(lift.stats[0], lift.posY);
            assertEquals(lift.posY, p.posY);
            // DOWN at the upper stop
            frames(0x800, 20);
            assertEquals(lift.stats[1], lift.posY);
            assertEquals(lift.posY, p.posY);
            // its group calls it with 1 at the lower stop; keys switched off come back at the stop
            GameWorld.setEnabled(false);
            GameWorld.setTrigger(lift.groupId, 1);
            frames(0, 20);
            assertEquals(lift.stats[0], p.posY);
            assertTrue(GameWorld.inputEnabled);
        }
    }

    @Test
    public void thePlatformCatchesThePlayerWalkingOffTheLedgeAndCarriesHimAcrossThePit() {
        synchronized (GameWorld.class) {
            GameScreen platform = load(73);
            GameScreen p = near(platform, -2);
            int floor = p.posY;
            PlayerTest.frames(0x2000, 16);
            for (int i = 0; i < 80 && platform.state != 4; i++) {
                frames(0, 1);
            }
            assertEquals(4, platform.state);
            assertTrue(p.posX > platform.stats[3]);
            assertEquals(floor, p.posY);
            // he walks off onto the far ledge
            PlayerTest.frames(0x2000, 16);
            frames(0, 30);
            assertEquals(0, p.stats[41]);
            assertEquals(floor, p.posY);
        }
    }

    @Test
    public void eachThingLiftedAndThrownKillsTheSoldierAheadAndTheChestSetsOffABarrel() {
        for (int kind : new int[] {58, 67, 74, 108, 119, 122, 123, 124, 125, 78}) {
            synchronized (GameWorld.class) {
                GameScreen thing = load(kind);
                GameScreen soldier = next(thing.posX, 19211);
                GameScreen barrel = next(thing.posX, 1093);
                near(thing, 0).posX = thing.posX + 1024;
                // a lift waits 12 frames after the last one
                frames(0, 14);
                frames(0x4000, 40);
                if (kind == 78) {
                    assertTrue(barrel.state != 0);
                }
                // each soldier falls, the chest's, beyond the barrel, to the barrel's blast
                assertEquals("" + kind, 0, soldier.health);
            }
        }
        synchronized (GameWorld.class) {
            // a soldier within three tiles is knocked out where he stands, and counts in both
            GameScreen thing = load(122);
            GameScreen soldier = next(thing.posX, 19211);
            near(thing, 0).posX = thing.posX + 1024;
            frames(0, 14);
            soldier.posX = GameScreen.player.posX + 8192;
            int knockouts = GameWorld.knockoutCount;
            int summons = GameWorld.summonTotal;
            frames(0x4000, 40);
            assertEquals(0, soldier.health);
            assertEquals(knockouts + 1, GameWorld.knockoutCount);
            assertEquals(summons + 1, GameWorld.summonTotal);
        }
    }

    @Test
    public void aSoldierKnockedIntoAnotherHitsItAndLands() {
        synchronized (GameWorld.class) {
            GameScreen thing = load(58);
            GameScreen soldier = next(thing.posX, 19211);
            GameScreen other = next(soldier.posX, 19211);
            near(thing, 0).posX = thing.posX + 1024;
            frames(0, 14);
            // the thrown thing knocks the soldier into the next one, which stands against it in
            // the while that a hit below half health gives (stats[43]), when hits only spark
            for (int i = 0; i < 60 && soldier.state != 2; i++) {
                other.posX = soldier.posX;
                other.stats[43] = 30;
                frames(i == 0 ? 0x4000 : 0, 1);
            }
            assertEquals(2, soldier.state);
        }
    }

    @Test
    public void kickedThingsDownTheSoldierAheadAndTheBarrelsBreakWhatStopsThem() {
        for (int kind : new int[] {54, 83, 90, 70, 1096}) {
            synchronized (GameWorld.class) {
                GameScreen thing = load(kind);
                GameScreen soldier = next(thing.posX, 19211);
                GameScreen stop = next(thing.posX, 1046);
                GameScreen p = near(thing, -4);
                for (int i = 0; i < 30 && p.posX < thing.posX - 2560; i++) {
                    frames(0x2000, 1);
                }
                frames(0, 14);
                frames(0x4000, 80);
                assertTrue("" + kind, soldier.health <= 0);
                if (kind == 90 || kind == 70) {
                    assertTrue("stop " + kind, stop.state != 0);
                    // its smoke rises once, and the world's list keeps room
                    frames(0, 200);
                    assertTrue(EnemyTest.count(8) < 10);
                }
            }
        }
    }

    @Test
    public void theKickJumpAtALargeThingTurnsTheBoss92BesideItAndSendsItIntoState5() {
        synchronized (GameWorld.class) {
            // the boss, facing away, stands nearer the large thing than its soldier
            GameScreen thing = load(54);
            GameScreen boss = next(thing.posX, 92);
            boss.posX = thing.posX + 4096;
            boss.posY = thing.posY;
            boss.flags &= ~1;
            GameScreen p = near(thing, -4);
            for (int i = 0; i < 30 && p.posX < thing.posX - 2560; i++) {
                frames(0x2000, 1);
            }
            // UP beside it: as beside a small thing, the boss turns to him and goes to state 5
            frames(0x404, 10);
            assertEquals(5, boss.state);
            assertEquals(1, boss.flags & 1);
        }
    }

    @Test
    public void theJumpAtALargeThingPutsHimBesideItWithASoldierOrTheBoss92BehindHim() {
        for (int kind : new int[] {19211, 92}) {
            synchronized (GameWorld.class) {
                // three tiles short of it, with its soldier (or the boss, the soldier taking the
                // boss's place) three tiles behind him: only what is toward the thing is in the way
                GameScreen thing = load(54);
                GameScreen soldier = next(thing.posX, 19211);
                GameScreen behind = next(thing.posX, kind);
                GameScreen p = near(thing, -3);
                soldier.posX = behind.posX;
                behind.posX = p.posX - 12288;
                behind.posY = p.posY;
                frames(0x404, 2);
                assertEquals("" + kind, 24, p.action);
            }
        }
    }

    @Test
    public void theTakedownSpotsTheTrapAndTheZoneDownTheirSoldierAtOneFire() {
        for (int kind : new int[] {57, 76, 82, 75, 116}) {
            synchronized (GameWorld.class) {
                GameWorld.loadLevel(LEVEL_4);
                GameScreen thing = next(-1, kind);
                GameScreen soldier = next(thing.posX - 1, 19211);
                // he walks up to it (the trap's soldier stands on it and stops him) and acts once:
                // a plain blow would take 3
                GameScreen p = near(thing, -4);
                for (int i = 0; i < 40 && p.posX < thing.posX + 1024; i++) {
                    frames(0x2000, 1);
                }
                frames(0x4000, 40);
                assertTrue("" + kind, soldier.health <= 0);
            }
        }
    }

    @Test
    public void triggersHoldWhatTheirHitBreaksAndNoOpenedDoorOrBurstBarrelStaysInTheWay() {
        synchronized (GameWorld.class) {
            GameWorld.loadLevel(LEVEL);
            GameScreen wall = new GameScreen(1046, 0, 100, 191, new int[] {0, 0, 0, 1});
            GameScreen barrel = new GameScreen(1093, 0, 140, 191, new int[] {7});
            GameScreen door = new GameScreen(1084, 0, 180, 191, new int[] {0});
            // what hits triggers takes their target away and hits with type 13, which breaks both
            assertTrue(WorldTest.indexOf(GameWorld.triggers, GameWorld.triggerCount, wall) >= 0);
            assertTrue(WorldTest.indexOf(GameWorld.triggers, GameWorld.triggerCount, barrel) >= 0);
            // the readers of push blocks and ride blockers test no state
            assertEquals(-1, WorldTest.indexOf(GameWorld.pushBlocks, GameWorld.pushBlockCount, door));
            assertEquals(-1, WorldTest.indexOf(GameWorld.rideBlockers, GameWorld.rideBlockerCount, barrel));
        }
    }
}
