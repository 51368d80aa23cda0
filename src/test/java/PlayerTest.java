/*
 * Exercises the player on level 1 by resetting with newGame, sending key masks through frames or
 * real key events through the world's handlers, then reading back position, facing bit, state,
 * action and stats. The at and frames helpers are also what the other test classes use: at places
 * the player on a tile, and frames runs updateWorld and returns GameScreen.player. Positions are
 * checked in tiles by shifting posX or posY right by 12. The camera test checks how the view is
 * clamped at the map's edges.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The player's jobs on the first level, through GameWorld's own frame: keys in, positions and
 * states out. Tiles are 4096 units; the player stands at (3, 11), the floor is row 12. Each test
 * holds the world's lock, so the game's own loop runs no frame in between.
 */
public class PlayerTest {
    static final int TILE = 4096;

    @BeforeClass
    public static void start() throws Exception {
        StartTest.start();
    }

    @Before
    public void freshLevel() {
        synchronized (GameWorld.class) {
            // newGame rather than loadLevel: the pit test's START_LIVES - 1 expects each test to
            // start from the game's opening lives.
            GameWorld.newGame();
        }
    }

    /** n frames with keys held; they count as pressed in the first. */
    static GameScreen frames(int keys, int n) {
        synchronized (GameWorld.class) {
            for (int i = 0; i < n; i++) {
                GameWorld.keysHeld = keys;
                // Keys are held on every frame but count as pressed only in the first, so one call
                // is one press. Tests that need a second press make a separate call after idle
                // frames, as the weapon test does.
                GameWorld.keysPressed = i == 0 ? keys : 0;
                GameWorld.updateWorld();
            }
            // Both masks are cleared on the way out, so direct updateWorld calls and the key-event
            // test see no keys left over from a frames call.
            GameWorld.keysHeld = GameWorld.keysPressed = 0;
            return GameScreen.player;
        }
    }

    static GameScreen at(int tileX, int tileY) {
        synchronized (GameWorld.class) {
            GameScreen p = GameScreen.player;
            // The player is centred across the tile, with posY 256 units above its bottom edge
            // (4096 - 3840). For example, at(3, 11) gives posX 14336 and posY 48896, then one
            // frame runs before the player is returned.
            p.posX = (tileX << 12) + 2048;
            p.posY = (tileY << 12) + 3840;
            return frames(0, 1);
        }
    }

    @Test
    public void rightAndSixWalkForwardLeftTurnsAndWalksBack() {
        synchronized (GameWorld.class) {
            int x = GameScreen.player.posX;
            GameScreen p = frames(0x2000, 16);
            assertTrue(p.posX >= x + TILE);
            assertEquals(0, p.flags & 1);
            x = p.posX;
            p = frames(0x40, 8);
            assertTrue(p.posX > x);
            x = p.posX;
            p = frames(0x1000, 16);
            // Bit 0 of flags is the facing: 0 after walking right, 1 once the 0x1000 mask has
            // turned him.
            assertEquals(1, p.flags & 1);
            assertTrue(p.posX < x);
        }
    }

    @Test
    public void upJumpsAndLandsOnTheFloor() {
        synchronized (GameWorld.class) {
            int y = GameScreen.player.posY;
            GameScreen p = frames(0x404, 4);
            assertTrue(p.posY < y);
            p = frames(0, 30);
            assertEquals(y, p.posY);
            assertEquals(1, p.state);
        }
    }

    @Test
    public void downCrouches() {
        synchronized (GameWorld.class) {
            GameScreen p = frames(0x900, 1);
            assertTrue((p.flags & 0x20000) != 0);
            assertEquals(2, p.action);
        }
    }

    @Test
    public void diagonalsJumpForwardAndRoll() {
        synchronized (GameWorld.class) {
            int x = GameScreen.player.posX;
            GameScreen p = frames(0x8, 1);
            assertEquals(9, p.state);
            p = frames(0, 30);
            assertTrue(p.posX >= x + 2 * TILE);
            x = p.posX;
            p = frames(0x200, 1);
            assertEquals(8, p.state);
            assertEquals(46, frames(0, 2).action);
            p = frames(0, 20);
            assertTrue(p.posX > x + TILE);
        }
    }

    @Test
    public void fireShootsAndSpendsAmmunitionThatTheHudShows() {
        synchronized (GameWorld.class) {
            GameScreen p = GameScreen.player;
            assertEquals(2, p.stats[5]);
            int ammo = p.stats[43];
            frames(0x4020, 1);
            p = frames(0, 3);
            assertEquals(ammo - 1, p.stats[43]);
            boolean shot = false;
            for (int i = 0; i < GameWorld.entityCount; i++) {
                shot |= GameWorld.entities[i].kind == 7;
            }
            assertTrue(shot);
            // fired with the muzzle in the block of column 24, the shot meets the block there
            frames(0, 8);
            // at(23, 11) gives posX 96256; adding 1536 makes 97792, 512 units short of column 24
            // at 98304. That puts the muzzle inside the block ahead of him.
            at(23, 11).posX += 1536;
            frames(0x4020, 1);
            frames(0, 3);
            for (int i = 0; i < GameWorld.entityCount; i++) {
                GameScreen e = GameWorld.entities[i];
                assertTrue(e.kind != 8 || e.posX >> 12 == 24);
            }
        }
    }

    @Test
    public void weaponKeySwitchesWeapon() {
        synchronized (GameWorld.class) {
            GameScreen p = frames(0x8000, 1);
            assertEquals(1, p.stats[5]);
            p = frames(0, 2);
            p = frames(0x8000, 1);
            assertEquals(2, p.stats[5]);
            // with the pistol alone, the key keeps it
            p.stats[6] = 2;
            p = frames(0, 2);
            p = frames(0x8000, 1);
            assertEquals(2, p.stats[5]);
        }
    }

    @Test
    public void afterTheWeaponKeyThePlayerWalksAndTurnsWithEitherWeapon() {
        synchronized (GameWorld.class) {
            GameWorld world = Gloft13_2.world;
            GameScreen p = GameScreen.player;
            for (int weapon : new int[] {1, 2}) {
                // the host reports the release of '#' as that of '3', and the next press as a
                // repeat
                if (weapon == 1) {
                    world.keyPressed(Canvas.KEY_POUND);
                } else {
                    world.keyRepeated(Canvas.KEY_POUND);
                }
                // One updateWorld between the press and the release lets a frame see the key down
                // before keyReleased arrives with the code of '3'.
                GameWorld.updateWorld();
                world.keyReleased(Canvas.KEY_NUM3);
                GameWorld.updateWorld();
                assertEquals(weapon, p.stats[5]);
                int x = p.posX;
                // getKeyCode turns the RIGHT game action into the device's key code, so the walk
                // goes through the same handler a real key would.
                world.keyPressed(world.getKeyCode(Canvas.RIGHT));
                for (int i = 0; i < 16; i++) {
                    GameWorld.updateWorld();
                }
                world.keyReleased(world.getKeyCode(Canvas.RIGHT));
                assertTrue(p.posX >= x + TILE);
                world.keyPressed(world.getKeyCode(Canvas.LEFT));
                for (int i = 0; i < 16; i++) {
                    GameWorld.updateWorld();
                }
                world.keyReleased(world.getKeyCode(Canvas.LEFT));
                assertEquals(1, p.flags & 1);
                frames(0, 4);
            }
        }
    }

    @Test
    public void pitKillsAndALifeBringsThePlayerBack() {
        synchronized (GameWorld.class) {
            at(29, 11);
            GameScreen p = frames(0x2000, 20);
            assertEquals(0, p.health);
            // DEATH_FRAMES + 1 frames complete the respawn: one life is spent, health is back at
            // 100, and he stands in column 3, his starting column.
            p = frames(0, GameWorld.DEATH_FRAMES + 1);
            assertEquals(GameWorld.START_LIVES - 1, GameScreen.lives);
            assertEquals(100, p.health);
            assertEquals(3, p.posX >> 12);
        }
    }

    @Test
    public void deathWithNoLivesTakesAContinueElseTheStageRestarts() {
        synchronized (GameWorld.class) {
            GameScreen.lives = 0;
            GameScreen.player.health = 0;
            frames(0, GameWorld.DEATH_FRAMES + 1);
            assertEquals(GameWorld.START_CONTINUES - 1, GameWorld.continues);
            assertEquals(GameWorld.START_LIVES, GameScreen.lives);
            GameWorld.continues = 0;
            GameScreen.lives = 0;
            GameScreen.player.health = 0;
            // With no lives and no continues left, continues stays 0, health returns to 100 and
            // stageId ends at 0.
            GameScreen p = frames(0, GameWorld.DEATH_FRAMES + 1);
            assertEquals(0, GameWorld.continues);
            assertEquals(100, p.health);
            assertEquals(0, GameWorld.stageId);
        }
    }

    @Test
    public void upClimbsTheLadderOntoThePlatform() {
        synchronized (GameWorld.class) {
            at(13, 11);
            GameScreen p = frames(0x404, 3);
            assertEquals(11, p.state);
            p = frames(0x404, 16);
            p = frames(0, 10);
            // standing on the platform of row 5
            assertEquals(4, p.posY >> 12);
            assertEquals(1, p.state);
            // from the column before it, facing it, he steps onto the ladder at once
            at(12, 11);
            p = frames(0x404, 1);
            assertEquals(11, p.state);
            // Starting from column 12, one frame of 0x404 already puts him on the ladder, in
            // column 14.
            assertEquals(14, p.posX >> 12);
        }
    }

    @Test
    public void upAtAHighWallHangsFromTheLedgeAndClimbsIt() {
        synchronized (GameWorld.class) {
            at(22, 11);
            GameScreen p = frames(0x404, 1);
            assertEquals(27, p.action);
            boolean hung = false;
            for (int i = 0; i < 12; i++) {
                hung |= frames(0, 1).action == 30;
            }
            assertTrue(hung);
            p = frames(0, 20);
            // on top of the block of rows 8 to 11
            assertEquals(7, p.posY >> 12);
            assertTrue(p.posX >> 12 >= 24);
        }
    }

    @Test
    public void cameraFollowsThePlayerWithinTheMap() {
        synchronized (GameWorld.class) {
            GameScreen camera = GameScreen.camera;
            at(3, 11);
            assertEquals(0, camera.posX);
            at(20, 11);
            int width = camera.bounds[2] - camera.bounds[0];
            // With the player in column 20 (posX 83968), the view's left edge is his posX minus
            // half the view width, and camera.posX is that edge negated.
            assertEquals(-(GameScreen.player.posX - width / 2), camera.posX);
            at(GameWorld.mapWidth - 5, 11);
            // Near the right end the view is clamped so its right edge meets the map's, at
            // mapWidth * TILE. bounds[0] then agrees with that left edge.
            assertEquals(-(GameWorld.mapWidth * TILE - width), camera.posX);
            assertEquals(camera.bounds[0], -camera.posX);
        }
    }
}
