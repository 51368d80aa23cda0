import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas implements Runnable {

    private void tick() {
        // A paused world skips the whole tick, so prevX and prevY keep the values from the last
        // unpaused tick.
        if (GameWorld.isPaused()) return;

        updateCollision();

        if (isAtLastFrame()) resetActionState();

        if (child != null && subState == 2 && !isOnPlatform(this, child)) {
            resetTargetState();
        }

        // Record the position before any state handler moves the object, so prevX and prevY always
        // hold the previous tick's position.
        prevX = posX;
        prevY = posY;
        // Copies only bit 0 of flags, the bit updateAim reads to choose the sign of its horizontal
        // offsets.
        energy = flags & 1;

        if (state != 30 && GameWorld.aimOffset != 0) GameWorld.aimOffset = 0;
        if (GameWorld.ignoreInput && GameWorld.keysPressed != 0) GameWorld.ignoreInput = false;

        // While the scene is locked or an overlay is shown, states 11 and 19 go to state 20 and
        // everything else idles; no state handler runs.
        if (GameWorld.sceneLocked || GameWorld.overlay != null) {
            if (state == 11 || state == 19) {
                setState(20);
                flags |= 0x20000000;
            } else {
                resetToIdle();
            }
            return;
        }

        // Counts up once per tick and stays at 12.
        if (stats[58] < 12) stats[58]++;
        if (state != 11 && state != 7 && state != 8 && state != 15) {
            stats[21] = 0;
        }
        // stats[52] counts consecutive ticks of the same action and restarts at 0 when the action
        // changes.
        if (stats[51] != action) {
            stats[51] = action;
            stats[52] = 0;
        } else {
            stats[52]++;
        }

        if (GameWorld.specialMode) { updateByState(); return; }

        findNearestEnemies();
        findTargetsWithRange(true);

        // When stats[41] is 1, only this short state dispatch runs. The flag rewrite, the action
        // 55/57 handling and the death check below are all skipped.
        if (stats[41] == 1) {
            stats[3] = posY;
            findTargetsWithRange(false);
            if ((action == 40 || action == 149 || action == 18 || action == 55 || action == 129)
                    && isAtLastFrame()) {
                resetToIdle();
                state = 1;
            }
            switch (state) {
                case 1: dispatchAction(); break;
                case 5: handleMove(); break;
                case 6: handleMoveAlt(); break;
                case 8: updateHanging(); break;
                case 15: updateAi(); break;
                case 20: moveAside(); break;
                case 33: updateAlign(); break;
            }
            return;
        }

        if (sceneIndex > 0) sceneIndex--;
        if (cursorX > 0) cursorX--;

        if (slowMotion && action != 150 && stats[25] == 0) resetSlowMotion();

        if (GameWorld.pendingFinish && allySecondary == null && allyPrimary == null
                && GameWorld.finishDelay <= 0 && stats[25] == 0) {
            GameWorld.pendingFinish = false;
            GameWorld.gameState = 3;
        }

        // Sets bits 31, 30, 25 and 15 every tick. The next two steps may then clear bits 15 and 16
        // and set bit 16 again, so their order matters.
        flags = flags | 0xC2008000;

        if (state == 4 || state == 11 || state == 12 || stats[9] == 1 || stats[22] == 1) {
            flags = flags & 0xFFFE7FFF;
        }

        if (action == 67) flags |= 0x10000;

        // Until action 55 or 57 reaches its last frame, the tick ends here, before the death check
        // and the state handlers.
        if (action == 57 || action == 55) {
            if (((GameWorld.keysPressed & 0x900) != 0 || (GameWorld.keysHeld & 0x900) != 0) && action == 55) {
                flags |= 0x20000;
                setState(57);
            }
            if (isAtLastFrame()) {
                cooldown = 0; state = 1; resetToIdle();
            } else return;
        }

        if (state != 2 && state != 4 && action != 51 && action != 92 && action != 151
                && action != 92 && action != 92 && action != 67) {
            // posY keeps 8 fractional bits, so >> 12 gives a 16-pixel row. For example, 0x5000 is
            // row 5, and death starts once row - 3 reaches mapHeight.
            if (health <= 0 || ((posY >> 12) - 3 >= GameWorld.mapHeight)) {
                health = 0;
                setActionWithFlag(51, 2, false);
                spawnAttachments(1);
            }
        }

        switch (state) {
            case 1: updateFrame(); break;
            case 2: updateGroundState(); break;
            case 3: updateLanding(); break;
            case 4: updateFall(); break;
            case 5: handleAction(); break;
            case 6: updateState4(); break;
            case 7: searchTargets(); break;
            case 8: updateOnGround(); break;
            case 9: updateState5(); break;
            case 10: jumpToNextTile(); break;
            case 11: handleInput2(); break;
            case 12: enterStunState(); break;
            case 15: updateAi(); break;
            case 18: handleAttackCollision(); break;
            case 19: handleInput3(); break;
            case 21: updateInteract(); break;
            case 26: updateUse(); break;
            case 27: updateJump(); break;
            case 28: updateClimb(); break;
            case 29: updateHurt(); break;
            case 30: updateAim(); break;
            case 31: handleBlockHit(); break;
            case 32: updateSwing(); break;
            case 33: updateAlign(); break;
        }

        // Read after the state handlers, which may have flipped bit 0.
        stats[48] = flags & 0x1;
    }

    /**
     * stats[75] is 1 if any obstacle overlaps bounds; the scan stops at the first hit.
     */
    private void updateCollision() {
        stats[75] = 0;
        for (int i = 0; i < GameWorld.obstacleCount; i++) {
            if (intersects(bounds, GameWorld.obstacles[i].buildBounds())) {
                stats[75] = 1; return;
            }
        }
    }

    private boolean hasCollision() {
        return stats[75] == 1;
    }

    private void updateInteract() {
        setState(113);
        if (GameWorld.keysHeld != 0) { state = 1; resetToIdle(); }
        if (isAtLastFrame()) { state = 1; resetToIdle(); }
    }

    private void updateUse() {
        setState(121);
        // Running updateFrame straight away lets the same key press take effect this tick rather
        // than the next one.
        if (GameWorld.keysHeld != 0) { state = 1; resetToIdle(); updateFrame(); }
        if (isAtLastFrame()) { state = 1; resetToIdle(); }
    }

    private void updateSwing() {
        setState(56);
        if (GameWorld.keysHeld != 0) { state = 1; resetToIdle(); updateFrame(); }
        if (isAtLastFrame()) { state = 1; resetToIdle(); }
    }

    private void updateJump() {
        setState(122);
        if (GameWorld.keysHeld != 0) { state = 1; resetToIdle(); updateFrame(); }
        if (isAtLastFrame()) { state = 1; resetToIdle(); }
    }

    private void updateClimb() {
        setState(123);
        if (GameWorld.keysHeld != 0) { state = 1; resetToIdle(); updateFrame(); }
        if (isAtLastFrame()) { state = 1; resetToIdle(); }
    }

    private void updateHurt() {
        setState(124);
        if (GameWorld.keysHeld != 0) {
            state = 1; resetToIdle();
            if (stats[41] == 1) dispatchAction();
            else updateFrame();
        }
        if (isAtLastFrame()) { state = 1; resetToIdle(); }
    }

    private void updateAim() {
        // The companion is created on first use and copies position and flags every tick.
        if (companion == null)
            companion = new GameScreen(137, 29, posX >> 8, posY >> 8, new int[]{0});
        if (companion != null) {
            companion.posX = posX;
            companion.posY = posY;
            companion.flags = flags;
        }

        if (action != 137) {
            setState(136);
            if (GameWorld.aimOffset == 0) {
                int offset = ((flags & 1) == 0) ? 0x1300 : -0x1300;
                GameWorld.aimOffset = (offset < 0) ? -79 : 79;
                // Scales the sum by 22/16 and drops the 8 fractional bits. A sum of 0x10000 gives
                // 0x10000 * 22 >> 4 >> 8 = 352, so aimX is 350. The offset 0x1300 is 19 pixels,
                // and 0x3000 lifts aimY by 48 pixels.
                GameWorld.aimX = -2 + ((posX + offset + camera.posX) * 22 >> 4 >> 8);
                GameWorld.aimY = 0 + ((posY - 0x3000 + camera.posY) * 22 >> 4 >> 8);
            }
        }
        if (GameWorld.aimOffset != 0) {
            // keep the aim point in front of the facing direction
            int offset = ((flags & 1) == 0) ? 0x1300 : -0x1300;
            GameWorld.aimOffset = (offset < 0) ? -79 : 79;
            GameWorld.aimX = -2 + ((posX + offset + camera.posX) * 22 >> 4 >> 8);
            GameWorld.aimY = 0 + ((posY - 0x3000 + camera.posY) * 22 >> 4 >> 8);
        }
        if (action == 137 && isAtLastFrame()) {
            flags |= 0x20000; resetToIdle(); state = 1; GameWorld.aimOffset = 0;
            if (companion != null) companion.setState(0);
        }

        boolean leftPressed  = (GameWorld.keysPressed & 0x4020) != 0;
        boolean rightPressed = (GameWorld.keysHeld & 0x404) != 0;
        boolean rollPressed  = (GameWorld.keysHeld & 0x900) != 0;
        boolean d7 = isAltFireHeld();
        boolean d6 = isFireHeld();
        boolean d5 = ((GameWorld.keysHeld & 8) != 0 && (flags & 1) == 0)
                  || ((GameWorld.keysHeld & 2) != 0 && (flags & 1) != 0);
        boolean c5 = hasFlagMatch(GameWorld.keysHeld, flags ^ 1);
        boolean t5 = checkDirectionFlags(GameWorld.keysHeld, flags);
        boolean t5b = checkDirectionFlags(GameWorld.keysHeld, flags ^ 1);

        boolean a1 = (GameWorld.keysPressed & 2) != 0;
        boolean a2 = (GameWorld.keysPressed & 8) != 0;
        boolean a3 = (GameWorld.keysPressed & 0x80) != 0;
        boolean a4 = (GameWorld.keysPressed & 0x200) != 0;

        GameScreen toShoot;
        // Fires only when a target is selected, the key bits 0x4020 are pressed, and the target is
        // not already in state 2. Each shot takes one from the target's stats[0], and at 0 or
        // below the target enters state 2.
        if (!((toShoot = GameWorld.targets[stats[63]]) == null || !leftPressed || toShoot.state == 2)) {
            if (toShoot != null) {
                toShoot.stats[0]--;
                if (toShoot.stats[0] <= 0) { toShoot.stats[1] = 0; toShoot.state = 2; }
            }
            GameWorld.triggerEffect(16);
            // The spawn point is 31 pixels above the pixel position.
            int yOff = (posY >> 8) - 38 + 7;
            int xOff = posX >> 8;
            int attachSCr = ((flags & 1) != 0) ? -0x800 : 0x800;
            GameScreen att = new GameScreen(7, 3, xOff, yOff,
                    new int[]{attachSCr, -0x800, 0, 0, 26, 0, 0});
            stats[24] = 0;
            att.flags = att.flags | (flags & 0x1);
            att.owner = this;
            att.update();
            if ((flags & 1) != 0) {
                GameScreen a = new GameScreen(8, 1, (posX >> 8) - 16, (posY >> 8) - 55,
                        new int[]{40, 0, 1});
                a.flags = a.flags | 0x1;
                a.phase = 1;
            } else {
                GameScreen a = new GameScreen(8, 1, (posX >> 8) + 16, (posY >> 8) - 55,
                        new int[]{40, 0, 1});
                a.flags = a.flags & ~0x1;
                a.phase = 1;
            }
            if (action != 137) {
                GameScreen a = new GameScreen(8, 1, posX >> 8, posY >> 8, new int[]{70, 0, 1});
                a.flags = flags;
            }
            setState(137);
            if (companion != null) companion.setState(1);
            GameWorld.notifyEvent(3);
            cooldown = 0; return;
        } else if (rightPressed) { state = 1; resetToIdle(); }
        else if (a1) {
            if ((flags & 1) == 0) flags = flags | 1;
            state = 1; resetToIdle();
        } else if (a2) {
            if ((flags & 1) != 0) flags = flags & ~1;
            state = 1; resetToIdle();
        } else if (a3) {
            if ((flags & 1) == 0) flags = flags | 0x1;
            flags |= 0x20000;
            state = 8;
        } else if (a4) {
            if ((flags & 1) != 0) flags = flags & ~1;
            flags |= 0x20000;
            state = 8;
        } else if (rollPressed) {
            flags |= 0x20000;
            state = 8;
        } else if (t5 || d7 || d5) {
        } else if (t5b || d6 || c5) {
            if (((flags & 1) != 0) ? ((flags = flags & ~1) == flags)
                    : ((flags = flags | 0x1) == flags)) {}
            if (companion != null) {
                if ((companion.flags & 1) != 0) companion.flags &= ~1;
                if ((companion.flags & 1) == 0) companion.flags |= 1;
            }
        }
    }

    /**
     * Returns false without changing the selection in state 15 or during the listed actions.
     */
    private boolean cycleWeapon() {
        if (state == 15 || action == 13 || action == 11 || action == 74
                || action == 76 || action == 74 || action == 79 || action == 99
                || action == 101 || action == 138 || action == 139 || action == 141) return false;

        boolean switched = false;
        // stats[5] must be 0 or a single bit from 1 to 32. Any other value never comes back to
        // itself in the rotation below, so if nothing qualifies the loop never ends.
        int iStartIndex = stats[5];
        int firstIndex = iStartIndex;
        do {
            iStartIndex = iStartIndex << 1;
            // Rotates through bits 1, 2, 4, 8, 16 and 32, then wraps to 1.
            if (iStartIndex > 32) iStartIndex = 1;
            if ((stats[6] & iStartIndex) != 0) {
                // Bit 4 needs stats[13] > 0 and bit 32 needs stats[14] > 0, even when stats[6] has
                // them.
                if (iStartIndex != 4 || stats[13] > 0) {
                    if (iStartIndex != 32 || stats[14] > 0) {
                        GameWorld.redrawFlags = GameWorld.redrawFlags | 0xFFFF0000;
                        stats[5] = iStartIndex;
                        if (iStartIndex == 8) player.sprite.activeMap = 1;
                        else if (iStartIndex == 2) player.sprite.activeMap = 2;
                        else if (iStartIndex == 16) player.sprite.activeMap = 4;
                        else if (iStartIndex == 4) player.sprite.activeMap = 3;
                        else if (iStartIndex == 32) player.sprite.activeMap = 5;
                        else player.sprite.activeMap = 0;
                        switched = true;
                    }
                }
            }
        } while (!switched && iStartIndex != firstIndex);
        // When the search ends on the starting bit, the selection falls back to bit 1.
        if (iStartIndex == firstIndex) { GameWorld.redrawFlags = GameWorld.redrawFlags | 0xFFFF0000; stats[5] = 1; }
        return switched;
    }

    public int posX;
    public int posY;
    public int prevX;
    public int prevY;
    public int energy;
    public int phase;
    public int counter2;
    public int flags;
    public int mode;
    public int state;
    public int subState;
    public int cooldown;
    public boolean active;
    public int health;
    public SpriteSheet sprite;

    public int action;
    public int[] bounds;
    public int[] stats;
    public GameScreen owner;
    public GameScreen child;
    public GameScreen companion;

    public static final int[][] ANIM_TABLE;

    public static int[] cosTable;
    public static int[] angleTable;
    public static GameScreen camera;
    public static GameScreen player;
    public static GameScreen allyPrimary;
    public static GameScreen allySecondary;
    public static boolean slowMotion;
    public static int sceneIndex;
    public static int cursorX;
}
