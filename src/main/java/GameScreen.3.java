import javax.microedition.lcdui.Canvas;

/**
 * Each instance is one game entity. Positions are in units of 1/256: frame offsets are shifted
 * left 8 before they are added, and positions are shifted right 8 when effects are spawned. A map
 * tile is 4096 units wide (>> 12), so 2048 is half a tile.
 */
public final class GameScreen extends Canvas implements Runnable {

    // --- static tables, most of them indexed by GameWorld.stageId ---
    public static final int[][] ANIM_TABLE;
    public static int[] delayTable;
    public static int[] cosTable;
    public static int[] colliderX;
    public static int[] moveXTable;
    public static int[] angleTable;
    public static int[] cacheX;
    public static int[] cacheY;
    public static int[] offsetTable;
    public static int[] angleTable2;
    public static int[] blinkTicks;
    public static int[] alphaTable;
    public static int[] brightnessTable;
    public static int[] contrastTable;

    // --- per-instance fields ---
    public int posX, posY, prevY;
    public int energy, fallTimer, gravity, counter2;
    public int kind, flags;
    public int groupId, mode, direction, state, subState;
    public boolean active;
    public int health;
    public SpriteSheet sprite;
    public int action, frameIndex, combo;
    public int[] bounds;
    public int[] stats;
    public GameScreen owner, target, child;

    public static GameScreen camera;
    public static GameScreen player;
    public static GameScreen allyPrimary;
    public static boolean slowMotion;

    public final void setState(int newAction) {
        if (newAction < 0) return;
        if (sprite == null || sprite.sequenceLengths == null) return;
        if (newAction >= sprite.sequenceLengths.length) return;
        if (newAction != action) {
            action = newAction;
            frameIndex = 0;
            combo = 0;
            fallTimer = 0;
            gravity = 0;
            // For these player actions, remember the last frame's offset as a pending motion
            if (this == player && (
                    action == 24 || action == 32 || action == 33 || action == 34 ||
                    action == 27 || action == 52 || action == 58 || action == 35 ||
                    action == 36 || action == 37 || action == 143 || action == 145 ||
                    action == 146 || player.action == 16 || player.action == 17 ||
                    player.action == 18 || player.action == 127 || player.action == 128 ||
                    player.action == 129)) {
                // Starts a pending motion only when none is running, so an active one is never
                // overwritten. Each frame takes 5 ints; entries 2 and 3 are its x and y offsets.
                if (GameWorld.motionTimer == 0) {
                    GameWorld.motionFrames = sprite.sequenceLengths[action];
                    int idx = (sprite.sequenceStarts[action] + (GameWorld.motionFrames - 1)) * 5;
                    GameWorld.motionDx = sprite.frameRecords[idx + 2] << 8;
                    GameWorld.motionDy = sprite.frameRecords[idx + 3] << 8;
                    GameWorld.motionTimer = GameWorld.motionFrames;
                    if ((flags & 1) == 0) GameWorld.motionDx = GameWorld.motionDx;
                    if ((flags & 2) == 0) GameWorld.motionDy = -GameWorld.motionDy;
                }
            }
            // fallTimer and gravity were zeroed above, so moveAndCollide subtracts no stale offset
            // from the previous action.
            if ((flags & 0x2000000) != 0) moveAndCollide();
        }
    }

    /**
     * Removes the offset applied for the previous frame, then applies the current frame's offset,
     * mirrored by flag bits 1 (x) and 2 (y). With flag 32768 or 65536 set and kind bit 2048,
     * landing in a wall in either of the two columns under the entity reverts x or y.
     */
    public final void moveAndCollide() {
        int prevX = posX;
        int prevYL = posY;
        posX -= fallTimer;
        posY -= gravity;
        int idx = (sprite.sequenceStarts[action] + frameIndex) * 5;
        fallTimer = sprite.frameRecords[idx + 2] << 8;
        if ((flags & 1) != 0) fallTimer = -fallTimer;
        gravity = sprite.frameRecords[idx + 3] << 8;
        if ((flags & 2) != 0) gravity = -gravity;
        posX += fallTimer;
        posY += gravity;
        if ((flags & 98304) != 0) {
            int ty = posY >> 12;
            if ((kind & 2048) != 0) {
                int tx = (posX + 2048) >> 12;
                if (isWallTile(getTileAt(tx, ty)) || isWallTile(getTileAt(tx - 1, ty))) {
                    if ((flags & 32768) != 0) posX = prevX;
                    if ((flags & 65536) != 0) posY = prevYL;
                }
            }
        }
    }

    /**
     * True on the last frame once combo has reached the frame's last tick, or right away when the
     * frame has no tick count.
     */
    public final boolean isAtLastFrame() {
        if (frameIndex != sprite.getSequenceLength(action) - 1) return false;
        int nodeIdx = sprite.getFrameParam(action, frameIndex);
        if (nodeIdx == 0 || combo == nodeIdx - 1) return true;
        return false;
    }

    private int[] buildBounds() {
        if (bounds == null) bounds = new int[4];
        // This fixed 768 x 512 box lies above the position when stats[2] is negative and below it
        // otherwise. It stands only while sprite is null; otherwise renderFrame recomputes bounds.
        if (kind == 17) {
            if (stats[2] < 0) {
                bounds[0] = posX; bounds[1] = posY - 512;
                bounds[2] = posX + 768; bounds[3] = posY;
            } else {
                bounds[0] = posX; bounds[1] = posY;
                bounds[2] = posX + 768; bounds[3] = posY + 512;
            }
        }
        if (sprite != null) renderFrame();
        return bounds;
    }

    public final int getBoundsWidth() {
        int[] box = buildBounds();
        return box[2] - box[0];
    }

    // Fetches the sprite's box for the current frame and converts it to world coordinates
    private void renderFrame() {
        if (action >= sprite.sequenceLengths.length) action = 0;
        if (combo >= 0) {
            sprite.computeFrameQuad(bounds, action, frameIndex, 0, 0, flags, 0, 0);
        } else if (action >= 0) {
            sprite.computeFrameBox(bounds, action, 0, 0);
        } else if (frameIndex >= 0) {
            sprite.computePartQuad(bounds, frameIndex, 0, 0, flags, 0, 0);
        }
        // Scales sprite box units by 16/22 before moving them to world position. For example, an
        // edge of 22 becomes 16 and an edge of 11 becomes 8.
        bounds[0] = (bounds[0] << 4) / 22 + posX;
        bounds[1] = (bounds[1] << 4) / 22 + posY;
        bounds[2] = (bounds[2] << 4) / 22 + posX;
        bounds[3] = (bounds[3] << 4) / 22 + posY;
        // Shifts the box down by 1792 units (7 << 8).
        if ((kind & 512) != 0) { bounds[1] += 1792; bounds[3] += 1792; }
    }

    /**
     * Returns the percentage of a's width that b covers. For example, a spanning 0..100 and b
     * spanning 60..200 gives 40. A must have nonzero width, or the division throws
     * ArithmeticException.
     */
    private static int overlapPercentX(int[] a, int[] b) {
        if (b[0] >= a[2] && b[2] <= a[0]) return 0;
        int widthA = a[2] - a[0];
        int widthB = 0;
        if (b[0] < a[2] && b[0] > a[0]) widthB = a[2] - b[0];
        if (b[2] > a[0] && b[2] < a[2]) widthB = b[2] - a[0];
        if (b[0] >= a[0] && b[0] < a[2] && b[2] <= a[2] && b[2] > a[0]) widthB = widthA;
        return (widthB * 100) / widthA;
    }

    private static int overlapPercentY(int[] a, int[] b) {
        if (b[1] >= a[3] && b[3] <= a[1]) return 0;
        int heightA = a[3] - a[1];
        int heightB = 0;
        if (b[1] < a[3] && b[1] > a[1]) heightB = a[3] - b[1];
        if (b[3] > a[1] && b[3] < a[3]) heightB = b[3] - a[1];
        if (b[1] >= a[1] && b[1] < a[3] && b[3] <= a[3] && b[3] > a[1]) heightB = heightA;
        return (heightB * 100) / heightA;
    }

    /**
     * Boxes are left, top, right, bottom. Edges are inclusive, so boxes that only touch count as
     * overlapping.
     */
    private static boolean intersects(int[] a, int[] b) {
        if (a[0] > b[2]) return false;
        if (a[2] < b[0]) return false;
        if (a[1] > b[3]) return false;
        if (a[3] < b[1]) return false;
        return true;
    }

    /** Tests two boxes for overlap; each is given as left, right, top, bottom: (x1, y1, x2, y2) and (x3, y3, x4, y4). */
    public static boolean rectsOverlap(int x1, int y1, int x2, int y2,
                                        int x3, int y3, int x4, int y4) {
        if (x1 > y3) return false;
        if (y1 < x3) return false;
        if (x2 > y4) return false;
        if (y2 < x4) return false;
        return true;
    }

    private static boolean containsPoint(int x, int y, int[] box) {
        if (x < box[0]) return false;
        if (x > box[2]) return false;
        if (y < box[1]) return false;
        if (y > box[3]) return false;
        return true;
    }

    /**
     * A failure while building bounds is swallowed, and the previous bounds are kept. Mode becomes
     * 5 on overlap with the camera box, so hasFlag(1) and hasFlag(4) both hold. It becomes 1 when
     * only the position lies inside camera.stats, which is read as a box and so needs at least 4
     * entries.
     */
    public final void refreshCollision() {
        try { buildBounds(); } catch (Exception e) { }
        mode = 0;
        if (intersects(bounds, camera.bounds)) {
            mode += 5;
            return;
        }
        if (containsPoint(posX, posY, camera.stats)) mode++;
    }

    public final boolean hasFlag(int flag) {
        if ((mode & flag) != 0) return true;
        return false;
    }

    private void setAction(int newAction, int sub) {
        setState(newAction);
        state = 0;
        subState = sub;
        if (kind == 19211 || kind == 17421) {
            stats[1] = posX;
            stats[2] = posY;
        }
        if ((kind == 19211 || kind == 17420) && sub == 2) counter2 = -1;
        if (sub == 2 || sub == 4) {
            if (kind == 19211 || kind == 17421) {
                // Stats must have at least 34 entries for these kinds; the constructor's 4 are not
                // enough.
                if (newAction == 56) stats[32] = 7;
                else if (newAction == 52) stats[32] = 5;
                else if (newAction == 161) stats[32] = 2;
                else stats[32] = 0;
                stats[33] = 1;
            } else if (kind == 17474 || kind == 17420) {
                if (newAction == 56) stats[32] = 7;
                else if (newAction == 52) stats[32] = 5;
                else if (newAction == 161) stats[32] = 2;
                else stats[32] = 0;
                stats[19] = 1;
            }
        }
    }

    public final void setActionWithFlag(int newAction, int sub, boolean flagged) {
        // Action 59 is replaced by one of three variants at random
        if (newAction == 59) {
            int r = GameWorld.nextRandom();
            int mod = r % 3;
            if (mod == 0) newAction = 59;
            else if (mod == 1) newAction = 144;
            else if (mod == 2) newAction = 169;
        }
        // Records the position before moveWithRevert can move it.
        if (kind == 19211 || kind == 17421) {
            stats[1] = posX;
            stats[2] = posY;
        }
        moveWithRevert(newAction);
        state = 3;
        subState = sub;
        if ((kind == 19211 || kind == 17420) && sub == 2) counter2 = -1;
        stats[4] = 0;
        if (flagged) stats[18] = 1;
        else stats[18] = 0;
        if (sub == 2 || sub == 4) {
            if (kind == 19211 || kind == 17421) {
                if (newAction == 56) stats[32] = 7;
                else if (newAction == 52) stats[32] = 5;
                else if (newAction == 161) stats[32] = 2;
                else stats[32] = 0;
                stats[33] = 1;
            } else if (kind == 17474 || kind == 17420) {
                if (newAction == 56) stats[32] = 7;
                else if (newAction == 52) stats[32] = 5;
                else if (newAction == 161) stats[32] = 2;
                else stats[32] = 0;
                stats[19] = 1;
            }
        }
        if (kind == 19211 && (sub == 2 || sub == 4)) health = 0;
    }

    // Returns a dummy entity of kind -1 if a wall lies between the two, else the first entity in range, else null
    private static GameScreen findEntityBetween(GameScreen a, GameScreen b, int yMax, int yMin) {
        int minXT = a.posX >> 12;
        int maxXT = b.posX >> 12;
        int minYT = a.posY >> 12;
        int maxYT = a.posY >> 12;
        if (minXT > maxXT) { int tmp = minXT; minXT = maxXT; maxXT = tmp; }
        if (minYT > maxYT) { int tmp = minYT; minYT = maxYT; maxYT = tmp; }
        for (int tx = minXT; tx <= maxXT; tx++) {
            for (int ty = minYT; ty <= maxYT; ty++) {
                if (isWallTile(getTileAt(tx, ty))) {
                    GameScreen wall = new GameScreen();
                    wall.kind = -1;
                    return wall;
                }
            }
        }
        int minX = a.posX, maxX = b.posX;
        int minY = yMax,  maxY = yMin;
        if (minX > maxX) { int tmp = minX; minX = maxX; maxX = tmp; }
        if (minY > maxY) { int tmp = minY; minY = maxY; maxY = tmp; }
        for (int i = 0; i < GameWorld.doorCount; i++) {
            if (GameWorld.doors[i] != a && GameWorld.doors[i] != b &&
                GameWorld.doors[i].posX >= minX && GameWorld.doors[i].posX <= maxX &&
                GameWorld.doors[i].posY >= minY && GameWorld.doors[i].posY <= maxY) {
                return GameWorld.doors[i];
            }
        }
        return null;
    }

    public final void snapToGround() {
        int ty;
        if (kind == 18954) {
            if (stats[9] == 1) return;
            if (state == 11 || state == 12) return;
        }
        if (kind == 19211) {
            if (stats[9] == 1) return;
            if (state == 4) return;
        }
        int tx = (posX + 2048) >> 12;
        ty = posY >> 12;
        // Walks down until either column holds a wall, capped at mapHeight - 1. Then it walks back
        // up out of the wall, stopping at 0.
        while (!isWallTile(getTileAt(tx - 1, ty)) && !isWallTile(getTileAt(tx, ty))) {
            if (++ty >= GameWorld.mapHeight - 1) break;
        }
        while (isWallTile(getTileAt(tx - 1, ty)) || isWallTile(getTileAt(tx, ty))) {
            if (--ty <= 0) break;
        }
        // Places the entity 15 pixels into tile ty. For example, ty = 5 gives 20480 + 3840 =
        // 24320.
        posY = (ty << 12) + 3840;
    }

    private boolean isAhead(GameScreen other) {
        // Flag bit 1 means facing toward smaller x.
        if ((flags & 1) != 0) { if (other.posX < posX) return true; }
        else { if (other.posX > posX) return true; }
        return false;
    }

    private void turnIfBlocked(GameScreen other) {
        // Flips facing whenever the other entity is not in front.
        if (!isAhead(other)) flags ^= 1;
    }

    private boolean updateWalk(boolean allowStep) {
        // Records the last walking height; updateApproach measures the fall from it in tiles.
        stats[3] = posY;
        if (stats[9] == 1) return false;
        if (stats[7] == 1) return false;
        if (stats[10] == 1) return false;
        if (state == 0) return false;
        int tx = (posX + 2048) >> 12;
        int ty = posY >> 12;
        if (ty - 3 >= GameWorld.mapHeight) return false;
        boolean leftSolid  = isBlockingTile(getTileAt(tx, ty + 1));
        boolean rightSolid = isBlockingTile(getTileAt(tx - 1, ty + 1));
        if (leftSolid && rightSolid) {
            posY = (ty << 12) + 3840;
            return false;
        }
        if (!leftSolid && !rightSolid) {
            stats[4] = 0;
            state = 4;
            // Clearing 0x20000 makes moveWithRevert also check two tiles above.
            flags &= ~0x20000;
            updateFall();
            return true;
        }
        if (!allowStep) return false;
        if (isWallTile(getTileAt(tx, ty + 1)) && (rightSolid == ((flags & 1) != 0))) {
            posX = tx << 12;
            posY = (ty << 12) + 3840;
            state = 5;
            stats[11] = 4;
            subState = 0;
            // Clears 0x2000000 so setState no longer calls moveAndCollide.
            flags &= 0xfdffffff;
        } else {
            posX = tx << 12;
            posY = (ty << 12) + 3840;
            if ((flags & 1) == 0) posX += 2048; else posX -= 2048;
            if (isWallTile(getTileAt((posX + 2048) >> 12, ty + 1))) {
                if ((flags & 1) == 0) posX += 2048; else posX -= 2048;
            }
            posY += 4096;
            state = 4;
            flags &= ~0x20000;
            flags &= 0xfdffffff;
            stats[4] = 0;
        }
        return true;
    }

    private void updateApproach() {
        // Distance fallen in whole tiles. More than 2 stomps nearby; more than 9, or health
        // already 0, runs the death sequence.
        int dist = (posY - stats[3]) >> 12;
        if (dist > 2) stompNearby(true);
        if (dist > 9 || health == 0) {
            health = 0;
            GameWorld.redrawFlags = GameWorld.redrawFlags | 0xffff0000;
            setActionWithFlag(51, 2, false);
            GameWorld.triggerEvent(13);
            spawnAttachments(1);
            return;
        }
        if (dist > 1) {
            if (isRestState()) setAction(149, 1);
            else setAction(40, 1);
            // Nudges the player 1792 units forward only while the player faces toward larger x.
            if ((player.flags & 1) == 0) player.posX += 1792;
        } else if (canStand(true)) {
            if (isRestState()) setAction(149, 1);
            else setAction(40, 1);
        } else {
            flags |= 0x20000;
            state = 1;
            resetToIdle();
            alignToEdge();
        }
    }

    private void alignToEdge() {
        int tx = posX >> 12;
        int ty = posY >> 12;
        int step = ((player.flags & 1) == 0) ? 1 : -1;
        boolean atTile = isWallTile(getTileAt(tx, ty));
        boolean ahead  = isWallTile(getTileAt(tx + step, ty));
        // Snaps the player to the tile's left edge, only when facing toward larger x.
        if (!atTile && ahead && step == 1) player.posX = tx << 12;
    }

    private static boolean isFloorClear(int x, int y) {
        int tx = (x + 2048) >> 12;
        int ty = y >> 12;
        return !isWallTile(getTileAt(tx, ty)) && !isWallTile(getTileAt(tx - 1, ty));
    }

    private boolean canStand(boolean checkAbove) {
        if (state == 11) return true;
        int tx = (posX + 2048) >> 12;
        int ty = posY >> 12;
        if (isWallTile(getTileAt(tx, ty)) || isWallTile(getTileAt(tx - 1, ty))) return false;
        if (checkAbove) {
            if (isWallTile(getTileAt(tx, ty - 2)) || isWallTile(getTileAt(tx - 1, ty - 2))) return false;
        }
        return true;
    }

    private boolean isPitAhead() {
        int tx = posX >> 12;
        int ty = posY >> 12;
        int step = ((player.flags & 1) == 0) ? 1 : -1;
        boolean atTile = isWallTile(getTileAt(tx, ty - 2));
        boolean ahead  = isWallTile(getTileAt(tx + step, ty - 2));
        return !atTile && !ahead;
    }

    private void moveWithRevert(int newAction) {
        int savedX = posX;
        int savedY = posY;
        setState(newAction);
        // Reverts the position and clears 0x2000000 when the new frame leaves the entity inside a
        // wall.
        if (!canStand((flags & 0x20000) == 0)) {
            posX = savedX;
            posY = savedY;
            flags &= 0xfdffffff;
        }
    }

    /** Packs the entity's runtime state into an int[] snapshot. */
    public final int[] saveState() {
        // The layout is 13 header ints followed by all of stats.
        int len = 13 + (stats != null ? stats.length : 0);
        int[] save = new int[len];
        save[0] = direction;
        save[1] = posX;
        save[2] = posY;
        save[3] = fallTimer;
        save[4] = gravity;
        save[5] = flags;
        save[6] = state;
        save[7] = subState;
        save[8] = health;
        save[9] = action;
        save[10] = frameIndex;
        save[11] = combo;
        save[12] = kind;
        for (int i = 0; i < len - 13; i++) save[13 + i] = stats[i];
        return save;
    }

    /** Restores state from a snapshot produced by saveState(), if the kind matches. */
    public final void restoreState(int[] save) {
        if (kind != save[12]) return;
        posX      = save[1];
        posY      = save[2];
        fallTimer = save[3];
        gravity   = save[4];
        flags     = save[5];
        state     = save[6];
        subState  = save[7];
        health    = save[8];
        action    = save[9];
        frameIndex = save[10];
        combo     = save[11];
        kind      = save[12];
        // Stats must hold at least save.length - 13 entries, or the copy throws.
        if (stats != null) {
            int tail = save.length - 13;
            for (int i = 0; i < tail; i++) stats[i] = save[13 + i];
        }
    }

    /** Per-level value for the entity's type (stats[12]), scaled by difficulty. */
    private int getMoveSpeed() {
        int spd = 5;
        if (owner != null && owner.kind == 17421) {
            spd = 20;
        } else if (stats[12] == 0) {
            spd = cosTable[GameWorld.stageId];
        } else if (stats[12] == 1) {
            spd = colliderX[GameWorld.stageId];
        } else if (stats[12] == 2) {
            spd = moveXTable[GameWorld.stageId];
        } else if (stats[12] == 3) {
            spd = cacheY[GameWorld.stageId];
        } else if (stats[12] == 4) {
            spd = angleTable[GameWorld.stageId];
        } else if (stats[12] == 5) {
            spd = cacheX[GameWorld.stageId];
        }
        // Scales by (difficulty + 2) / 2. For example, 5 at difficulty 1 gives 15 / 2 = 7, and
        // difficulty 2 doubles it. Types outside 0..5 keep 5. Each table needs an entry for every
        // level.
        return (spd * (GameWorld.difficulty + 2)) / 2;
    }

    /** Value for the entity's type depending on level and difficulty. */
    private int getAttackRange() {
        int range = 0;
        if (GameWorld.difficulty == 3) {
            if (stats[12] == 3) range = 1;
            else if (stats[12] == 4) range = 5;
        } else {
            // Levels outside 0..13 give 0. At difficulty 3, types other than 3 and 4 also get 0.
            switch (GameWorld.stageId) {
                case 0: case 1: case 2: case 3: case 4:
                    range = (stats[12] == 3) ? 1 : 8;
                    break;
                case 5: case 6: case 7:
                    if (stats[12] == 3) range = 1;
                    else if (stats[12] == 4) range = 7;
                    else range = 4;
                    break;
                case 8: case 9: case 10: case 11: case 12: case 13:
                    if (stats[12] == 3) range = 1;
                    else if (stats[12] == 4) range = 5;
                    else if (stats[12] == 2) range = 8;
                    else range = 1;
                    break;
            }
        }
        return range;
    }

    /** Value for the entity's type depending on level and difficulty. */
    private int getDamage() {
        int dmg = 0;
        if (GameWorld.difficulty == 3) {
            if (stats[12] == 3) dmg = 1;
            else if (stats[12] == 4) dmg = 10;
            else dmg = 5;
        } else {
            // Levels outside 0..13 give 0.
            switch (GameWorld.stageId) {
                case 0: case 1: case 2: case 3: case 4:
                    dmg = (stats[12] == 3) ? 1 : 10;
                    break;
                case 5: case 6: case 7: case 8:
                    if (stats[12] == 3) dmg = 1;
                    else if (stats[12] == 4) dmg = 10;
                    else dmg = 7;
                    break;
                case 9: case 10: case 11: case 12: case 13:
                    if (stats[12] == 3) dmg = 1;
                    else if (stats[12] == 4 || stats[12] == 2) dmg = 10;
                    else dmg = 5;
                    break;
            }
        }
        return dmg;
    }

    /** Value depending on level and difficulty; always 1 for type 3. */
    private int getCooldown() {
        int frames = 0;
        if (GameWorld.difficulty == 3) {
            frames = (stats[12] == 3) ? 1 : 8;
        } else {
            // Levels outside 0..13 give 0 unless the type is 3.
            switch (GameWorld.stageId) {
                case 0: case 1: case 2: case 3: case 4:  frames = 15; break;
                case 5: case 6: case 7:                   frames = 10; break;
                case 8: case 9: case 10: case 11: case 12: case 13: frames = 8; break;
            }
        }
        if (stats[12] == 3) frames = 1;
        return frames;
    }

    /** Per-level value for the entity's type (stats[12]). */
    private int getStageValue() {
        int val = 0;
        if (stats[12] == 0) val = offsetTable[GameWorld.stageId];
        else if (stats[12] == 1) val = angleTable2[GameWorld.stageId];
        else if (stats[12] == 2) val = blinkTicks[GameWorld.stageId];
        else if (stats[12] == 3) val = contrastTable[GameWorld.stageId];
        else if (stats[12] == 4) val = alphaTable[GameWorld.stageId];
        else if (stats[12] == 5) val = brightnessTable[GameWorld.stageId];
        return val;
    }

    /** Spawns an effect at the entity's position; counted calls may also spawn object 444 while the meter is low. */
    private void spawnEffect(int effectId, int creditKill) {
        if (effectId != 0) {
            int[] p = {effectId, 0, 0, 0};
            // The spawn point is in whole pixels, 7 below the entity.
            new GameScreen(1040, 4, posX >> 8, (posY >> 8) + 7, p);
        }
        // Credited kills are counted even at difficulty 3, before the early return.
        if (creditKill != 0) GameWorld.dropCounter++;
        final int KILL_THRESHOLD = 40;
        if (GameWorld.difficulty == 3) return;
        // Each level has 4 slotCosts slots, one per difficulty. For example, level 2 at
        // difficulty 1 reads index 9. A bonus needs at least 2 counted kills and resets the count.
        if (creditKill != 0 && GameWorld.chargeCount + GameWorld.slotCosts[GameWorld.stageId * 4 + GameWorld.difficulty] < KILL_THRESHOLD && GameWorld.dropCounter >= 2) {
            GameWorld.dropCounter = 0;
            int[] p = {444, 0, 0, 0};
            new GameScreen(1040, 4, posX >> 8, (posY >> 8) + 7, p);
        }
    }

    public GameScreen() {
        counter2 = -1;
        active = false;
        bounds = new int[4];
        stats = new int[4];
        // With stats[3] at MAX_VALUE, a fall distance measured before updateWalk records a height
        // is not positive for any non-negative posY.
        stats[1] = Integer.MIN_VALUE;
        stats[3] = Integer.MAX_VALUE;
    }
}
