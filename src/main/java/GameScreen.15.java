import javax.microedition.lcdui.Canvas;

/**
 * Each instance is a world entity, and posX, posY and bounds use 12 fraction bits (4096 per tile).
 * player, allyPrimary and allySecondary are shared by all instances. In flags, bit 0 is facing and
 * 0x20000000 marks climbing.
 */
public final class GameScreen extends Canvas implements Runnable {
    public int posX;
    public int posY;
    public int layer;
    public int kind;
    public int flags;
    public int state;
    public int subState;
    public int cooldown;
    public boolean active;
    public SpriteSheet sprite;
    public int action;
    public int frameIndex;
    public int[] bounds;
    public int[] stats;
    public static GameScreen player;
    public static GameScreen allyPrimary;
    public static GameScreen allySecondary;

    private static boolean isFacingTarget(GameScreen target) {
        // Uses the static player, not this entity. It is true when the player faces target; bit 0
        // clear faces toward larger X.
        if (player.posX < target.posX && (player.flags & 1) == 0) {
            return true;
        }
        if (player.posX > target.posX && (player.flags & 1) == 1) {
            return true;
        }
        return false;
    }

    private boolean checkSpecialTile(int offset) {
        // Only offset 5 can return true, and the tile checked is then four rows above posY's row.
        if (offset != 5) {
            return false;
        }
        int tile;
        if ((tile = getTileAt(posX >> 12, (posY >> 12) - offset + 1)) == 8) {
            return true;
        }
        return false;
    }

    private void alignToLedge(int gridX, int gridY) {
        /**
         * Lines the character up with the ledge at gridX, gridY, then switches to state 9.
         */
        if (stats[41] != 1 && state != 11) {
            // Skipped when stats[41] is 1 or in state 11. posX is put 1.5 tiles (6144) or half a
            // tile (2048) from the gridX column edge, and is left as it is when neither spot has
            // room.
            if ((flags & 1) == 0) {
                // facing right
                if (!isBlockingTile(getTileAt(gridX, gridY + 1))) {
                    // With gridX 10 this gives 40960 - 6144 = 34816, which is 8.5 tiles.
                    posX = (gridX << 12) - 6144;
                } else if (!isBlockingTile(getTileAt(gridX + 1, gridY + 1))
                        && !isWallTile(getTileAt(gridX - 1, gridY))) {
                    posX = (gridX << 12) - 2048;
                }
            } else if (!isBlockingTile(getTileAt(gridX - 1, gridY + 1))) {
                // facing left
                posX = (gridX << 12) + 6144;
            } else if (!isBlockingTile(getTileAt(gridX - 2, gridY + 1))
                    && !isWallTile(getTileAt(gridX + 1, gridY))) {
                posX = (gridX << 12) + 2048;
            }
        }
        // The subState set here selects the move in updateState5: state 6 gives 0 (move 17 or
        // 128), any other state gives 1 (move 16 or 127). The first step runs in this same frame.
        if (state == 6) {
            state = 9;
            subState = 0;
        } else {
            state = 9;
            subState = 1;
        }
        updateState5();
    }
    private void updateMovement(int moveAction) {
        /**
         * Per-frame step of a climb move.
         * moveAction — the action shown while the move runs
         */
        if (cooldown != 0) {
            cooldown = 0;
        }
        setState(moveAction);
        // Positions carry 12 fraction bits, one tile being 4096. Adding half a tile rounds to the
        // nearest column, so posX 43060 (about 10.51 tiles) gives column 11.
        int newGrid = posX + 2048 >> 12;
        int snapGrid = newGrid;
        if ((flags & 1) == 0) {
            snapGrid = newGrid + 1;
        } else {
            snapGrid = newGrid - 2;
        }
        int playerGridY = posY >> 12;
        // && binds tighter than ||, so subState 4 only excuses stats[22]; any nonzero lock blocks
        // climb entry whatever subState is.
        if (GameWorld.pauseTimer != 0 || GameWorld.fadeTimer != 0 || GameWorld.messageTimer != 0 || stats[22] != 0 && subState != 4) {
            // a lock is set — no climb entry this frame
        } else if ((isPortalTile(getTileAt(newGrid, playerGridY)) || isPortalTile(getTileAt(newGrid, playerGridY - 1))) && isPortalTile(getTileAt(newGrid, playerGridY - 3))) {
            posX = (newGrid << 12) + 2048;
            setState(20);
            state = 11;
            flags |= 0x20000000;
            return;
        } else if ((isPortalTile(getTileAt(newGrid - 1, playerGridY)) || isPortalTile(getTileAt(newGrid - 1, playerGridY - 1))) && isPortalTile(getTileAt(newGrid - 1, playerGridY - 3))) {
            posX = (newGrid << 12) - 2048;
            setState(20);
            state = 11;
            flags |= 0x20000000;
            return;
        } else if ((isPortalTile(getTileAt(newGrid, playerGridY + 1)) || isPortalTile(getTileAt(newGrid, playerGridY))) && isPortalTile(getTileAt(newGrid, playerGridY - 2))) {
            posX = (newGrid << 12) + 2048;
            posY = playerGridY + 1 << 12;
            setState(20);
            state = 11;
            flags |= 0x20000000;
            return;
        } else if ((isPortalTile(getTileAt(newGrid - 1, playerGridY + 1)) || isPortalTile(getTileAt(newGrid - 1, playerGridY))) && isPortalTile(getTileAt(newGrid - 1, playerGridY - 2))) {
            posX = (newGrid - 1 << 12) + 2048;
            posY = playerGridY + 1 << 12;
            setState(20);
            state = 11;
            flags |= 0x20000000;
            return;
        }
        // 999 marks that no pattern matched. The snap below runs only on a match while input
        // points up or toward the facing side. Columns are tried in the order listed, and a
        // two-row match beats a three-row one, which beats a one-row one; the last two are tried
        // only for moves 16, 17, 127 and 128.
        int adjustX = 999;
        int wallStepY = 2;
        if ((flags & 1) != 0) {
            if (isMatchPatternClear(newGrid, newGrid + 1, playerGridY - 2, playerGridY - 3)) {
                adjustX = 2;
                wallStepY = 2;
            } else if (isMatchPatternClear(newGrid - 1, newGrid, playerGridY - 2, playerGridY - 3)) {
                adjustX = 1;
                wallStepY = 2;
            } else if (isMatchPatternClear(newGrid - 2, newGrid - 1, playerGridY - 2, playerGridY - 3)) {
                adjustX = 0;
                wallStepY = 2;
            } else if (moveAction == 17 || moveAction == 16 || moveAction == 127 || moveAction == 128) {
                if (isMatchPatternClear(newGrid, newGrid + 1, playerGridY - 3, playerGridY - 4)) {
                    adjustX = 2;
                    wallStepY = 1;
                } else if (isMatchPatternClear(newGrid - 1, newGrid, playerGridY - 3, playerGridY - 4)) {
                    adjustX = 1;
                    wallStepY = 1;
                } else if (isMatchPatternClear(newGrid - 2, newGrid - 1, playerGridY - 3, playerGridY - 4)) {
                    adjustX = 0;
                    wallStepY = 1;
                } else if (isMatchPattern(newGrid, newGrid + 1, playerGridY - 1, playerGridY - 2)) {
                    adjustX = 2;
                    wallStepY = 0;
                } else if (isMatchPattern(newGrid - 1, newGrid, playerGridY - 1, playerGridY - 2)) {
                    adjustX = 1;
                    wallStepY = 0;
                } else if (isMatchPattern(newGrid - 2, newGrid - 1, playerGridY - 1, playerGridY - 2)) {
                    adjustX = 0;
                    wallStepY = 0;
                }
            }
        } else if (isMatchPatternClear(newGrid - 1, newGrid - 2, playerGridY - 2, playerGridY - 3)) {
            adjustX = -2;
            wallStepY = 2;
        } else if (isMatchPatternClear(newGrid, newGrid - 1, playerGridY - 2, playerGridY - 3)) {
            adjustX = -1;
            wallStepY = 2;
        } else if (isMatchPatternClear(newGrid + 1, newGrid, playerGridY - 2, playerGridY - 3)) {
            adjustX = 0;
            wallStepY = 2;
        } else if (moveAction == 17 || moveAction == 16 || moveAction == 127 || moveAction == 128) {
            if (isMatchPatternClear(newGrid - 1, newGrid - 2, playerGridY - 3, playerGridY - 4)) {
                adjustX = -2;
                wallStepY = 1;
            } else if (isMatchPatternClear(newGrid, newGrid - 1, playerGridY - 3, playerGridY - 4)) {
                adjustX = -1;
                wallStepY = 1;
            } else if (isMatchPatternClear(newGrid + 1, newGrid, playerGridY - 3, playerGridY - 4)) {
                adjustX = 0;
                wallStepY = 1;
            } else if (isMatchPattern(newGrid - 1, newGrid - 2, playerGridY - 1, playerGridY - 2)) {
                adjustX = -2;
                wallStepY = 0;
            } else if (isMatchPattern(newGrid, newGrid - 1, playerGridY - 1, playerGridY - 2)) {
                adjustX = -1;
                wallStepY = 0;
            } else if (isMatchPattern(newGrid + 1, newGrid, playerGridY - 1, playerGridY - 2)) {
                adjustX = 0;
                wallStepY = 0;
            }
        }
        if (adjustX != 999 && ((GameWorld.keysHeld & 0x404) != 0 || (GameWorld.keysHeld & 0x2040) != 0 && (flags & 1) == 0
                || (GameWorld.keysHeld & 8) != 0 && (flags & 1) == 0 || (GameWorld.keysHeld & 0x1010) != 0 && (flags & 1) != 0
                || (GameWorld.keysHeld & 2) != 0 && (flags & 1) != 0)) {
            posX = newGrid + adjustX << 12;
            // Rows are added before the shift, then 256 (1/16 tile) is taken off so the entity
            // stands just above the row boundary: playerGridY 10 and wallStepY 2 give 12 * 4096 -
            // 256 = 48896.
            posY = (playerGridY + wallStepY << 12) - 256;
            flags &= ~0x20000;
            if (wallStepY != 0) {
                state = 10;
                setState(29);
                stats[22] = 0;
            }
            return;
        }
        // snapGrid is one column ahead when facing right (bit 0 clear) and two columns back when
        // facing left. A wall there at the feet or one row up ends the move in state 4.
        boolean blockRight = isWallTile(getTileAt(snapGrid, playerGridY));
        boolean blockRightUp = isWallTile(getTileAt(snapGrid, playerGridY - 1));
        if (blockRight || blockRightUp) {
            posX = newGrid << 12;
            stats[22] = 0;
            state = 4;
            // The mask clears bits 0x20000 and 0x2000000 and keeps all others.
            flags = flags & 0xfdfdffff;
            return;
        }
        boolean blockLeft;
        if ((flags & 1) == 1) {
            blockLeft = isWallTile(getTileAt(snapGrid, playerGridY));
        } else {
            blockLeft = isWallTile(getTileAt(newGrid, playerGridY));
        }
        boolean blockLeftUp = isWallTile(getTileAt(newGrid - 1, playerGridY));
        if (blockLeft || blockLeftUp) {
            posX = newGrid << 12;
            posY = (playerGridY << 12) - 256;
            if (isRestState()) {
                setAction(149, 1);
            } else {
                setAction(40, 1);
            }
            stats[22] = 0;
            return;
        }
        if (moveAction == 18 || moveAction == 129) {
            if (frameIndex == 1) {
                int probeX;
                if ((flags & 1) == 0) {
                    // The probe is 15/16 tile in when facing right and 1/16 tile in when facing
                    // left. Unless both the probe column and the one left of it have a blocking
                    // tile below, and while stats[7] is 0, the move drops into state 4.
                    probeX = posX + 3840 >> 12;
                } else {
                    probeX = posX + 256 >> 12;
                }
                int probeY = posY >> 12;
                boolean deadRight = isBlockingTile(getTileAt(probeX, probeY + 1));
                boolean deadLeft = isBlockingTile(getTileAt(probeX - 1, probeY + 1));
                if (!(deadRight && deadLeft) && stats[7] == 0) {
                    stats[4] = 0;
                    state = 4;
                    flags = flags & 0xfdfdffff;
                    stats[22] = 0;
                    return;
                }
            }
            // From the second frame any key ends the move early: direction held toward the facing
            // side chains into state 6, anything else returns to idle.
            if (frameIndex >= 2 && (GameWorld.keysPressed != 0 || GameWorld.keysHeld != 0)) {
                if ((GameWorld.keysPressed & 0x2040) != 0 && (flags & 1) == 0 || (GameWorld.keysPressed & 0x1010) != 0 && (flags & 1) != 0) {
                    // direction toward the facing side: go on moving
                    state = 6;
                    subState = 0;
                    updateState4();
                } else {
                    resetToIdle();
                    state = 1;
                    updateFrame();
                }
                stats[22] = 0;
            }
            if (isAtLastFrame()) {
                state = 1;
                stats[22] = 0;
            }
        } else if (moveAction == 39) {
            if (frameIndex == 1) {
                int probeX;
                if ((flags & 1) == 0) {
                    // The probe is 1.25 tiles ahead when facing right or 0.25 tile behind when
                    // facing left, at posY's row. With no portal tile in that column or the one
                    // left of it, the move falls into state 4 on its first frame.
                    probeX = posX + 5120 >> 12;
                } else {
                    probeX = posX - 1024 >> 12;
                }
                int probeY = posY >> 12;
                boolean portalRight = isPortalTile(getTileAt(probeX, probeY));
                boolean portalLeft = isPortalTile(getTileAt(probeX - 1, probeY));
                if (!portalRight && !portalLeft) {
                    stats[4] = 0;
                    state = 4;
                    flags = flags & 0xfdfdffff;
                    stats[22] = 0;
                    return;
                }
            }
            // Move 39 always ends in state 4, even when the probe found a portal tile.
            if (isAtLastFrame()) {
                stats[4] = 0;
                state = 4;
                flags = flags & 0xfdfdffff;
                stats[22] = 0;
            }
        } else {
            // The follow-up move is picked by subState: 2 leads to 4 (move 39), anything else to 3
            // (move 18 or 129).
            if (isAtLastFrame()) {
                if (subState == 2) {
                    subState = 4;
                } else {
                    subState = 3;
                }
            }
        }
    }
    private static boolean hasFlagMatch(int flagBits, int input) {
        /** Returns true if flagBits matches input movement/action flags. */
        if ((flagBits & 0x404) == 0 && ((flagBits & 8) == 0 || (input & 1) != 0) && ((flagBits & 2) == 0 || (input & 1) == 0)) {
            return false;
        }
        return true;
    }

    private static boolean checkDirectionFlags(int flagBits, int input) {
        /** Returns true if flagBits matches input direction flags. */
        if ((flagBits & 512) != 0 && (input & 1) == 0 || (flagBits & 128) != 0 && (input & 1) != 0) {
            return true;
        }
        return false;
    }
    private void adjustForCeiling() {
        int tileXRight = posX + 2048 >> 12;
        int tileY = posY >> 12;
        // Snaps down when a wall is two rows up but not one row up, in either column around the
        // rounded X, except on the listed frames of actions 16, 17, 127 and 128. tileY 10 gives 11
        // * 4096 - 256 = 44800, 1/16 tile above the next row.
        if ((isWallTile(getTileAt(tileXRight, tileY - 2)) && !isWallTile(getTileAt(tileXRight, tileY - 1)) || isWallTile(getTileAt(tileXRight - 1, tileY - 2)) && !isWallTile(getTileAt(tileXRight - 1, tileY - 1))) && (action != 16 || frameIndex != 4 && frameIndex != 3) && (action != 17 || frameIndex != 2) && (action != 127 || frameIndex != 4 && frameIndex != 3) && (action != 128 || frameIndex != 2)) {
            posY = (tileY + 1 << 12) - 256;
        }
    }

    private boolean isTargetInRange() {
        /*Returns true if the target is close enough vertically and lies on the side this entity faces.*/
        GameScreen target = null;
        // stats[64] picks the list (0 largeTargets, 1 smallTargets) and stats[60] the index. -1, an index past
        // the end, or any other stats[64] value means no target.
        if (stats[64] == 0) {
            if (stats[60] == -1 || stats[60] >= GameWorld.largeTargets.length) {
            } else {
                target = GameWorld.largeTargets[stats[60]];
            }
        } else if (stats[64] == 1) {
            if (stats[60] == -1 || stats[60] >= GameWorld.smallTargets.length) {
            } else {
                target = GameWorld.smallTargets[stats[60]];
            }
        }
        if (target == null) {
            return false;
        }
        // 2560 is 5/8 of a tile.
        if (GameWorld.abs(posY - target.posY) > 2560) {
            return false;
        }
        if (target != null && posX < target.posX && (flags & 1) == 0) {
            return true;
        }
        if (posX > target.posX && (flags & 1) != 0) {
            return true;
        }
        return false;
    }

    private boolean isPathClear2() {
        /** Returns true if no entity or piece with flag 4 stands between this entity and the target near the player's height. */
        GameScreen target = null;
        if (stats[64] == 0) {
            if (stats[60] == -1 || stats[60] >= GameWorld.largeTargets.length) {
            } else {
                target = GameWorld.largeTargets[stats[60]];
            }
        } else if (stats[64] == 1) {
            if (stats[60] == -1 || stats[60] >= GameWorld.smallTargets.length) {
            } else {
                target = GameWorld.smallTargets[stats[60]];
            }
        }
        if (target == null) {
            return false;
        }
        for (int i = 0; i < GameWorld.enemyCount; ++i) {
            GameScreen entity;
            if (!(entity = GameWorld.enemies[i]).hasFlag(4)) {
                continue;
            }
            // 3276800 is 800 tiles and 8192 is two tiles. The height test uses the player's posY,
            // not this entity's. The first entity or piece with flag 4 that passes blocks the
            // path.
            if (!(entity.posX > target.posX - 3276800 && entity.posX < posX || entity.posX < target.posX + 3276800 && entity.posX > posX) || GameWorld.abs(player.posY - entity.posY) >= 8192) {
                continue;
            }
            return false;
        }
        for (int i = 0; i < GameWorld.pieceCount; ++i) {
            GameScreen piece;
            if (!(piece = GameWorld.pieces[i]).hasFlag(4)) {
                continue;
            }
            if (!(piece.posX > target.posX - 3276800 && piece.posX < posX || piece.posX < target.posX + 3276800 && piece.posX > posX) || GameWorld.abs(player.posY - piece.posY) >= 8192) {
                continue;
            }
            return false;
        }
        return true;
    }
    private void updateState5() {
        /** Update after alignToLedge: either moves beside the current target or runs the climb move chosen by subState. */
        if (stats[41] == 1) {
            resetTargetState();
        }
        updateCollision();
        stats[3] = posY;
        // stats[26] must be 1, and actions 58 and 24 never take this branch. Both checks look up
        // the same target from stats[64] and stats[60].
        if (stats[26] == 1 && action != 58 && action != 24 && stats[60] != -1
                && isPathClear2() && isTargetInRange()) {
            // target reachable: place this entity right next to it
            snapToGround();
            if ((flags & 1) == 0) {
                if (stats[64] == 0) {
                    // bounds[0] is used when facing right and bounds[2] when facing left, and the
                    // entity ends 1.5 tiles (6144) beyond that value. stats[60] was already
                    // range-checked by isPathClear2.
                    posX = GameWorld.largeTargets[stats[60]].bounds[0] - 6144;
                } else if (stats[64] == 1) {
                    posX = GameWorld.smallTargets[stats[60]].bounds[0] - 6144;
                }
            } else if (stats[64] == 0) {
                posX = GameWorld.largeTargets[stats[60]].bounds[2] + 6144;
            } else if (stats[64] == 1) {
                posX = GameWorld.smallTargets[stats[60]].bounds[2] + 6144;
            }
            updateChase2();
        } else {
            switch (subState) {
                case 0 -> {
                    adjustForCeiling();
                    // stats[5] of 4 or 32 switches cases 0, 1 and 3 to the second move set (128,
                    // 127, 129).
                    if (stats[5] != 4 && stats[5] != 32) {
                        // The extra GameScreen is made only while action is not yet 17 and
                        // stats[75] is 0. Its flags copy this entity's, facing bit included, and
                        // its position goes in as 1/16-tile units (posX >> 8).
                        if (action != 17 && stats[75] == 0) {
                            int[] targetData = new int[]{66, 0, 1};
                            GameScreen jet;
                            (jet = new GameScreen(8, 1, posX >> 8, posY >> 8, targetData)).flags = flags;
                        }
                        updateMovement(17);
                        return;
                    }
                    if (action != 128 && stats[75] == 0) {
                        int[] targetData = new int[]{69, 0, 1};
                        GameScreen jet;
                        (jet = new GameScreen(8, 1, posX >> 8, posY >> 8, targetData)).flags = flags;
                    }
                    updateMovement(128);
                    return;
                }
                case 1 -> {
                    adjustForCeiling();
                    if (stats[5] != 4 && stats[5] != 32) {
                        if (action != 16 && stats[75] == 0) {
                            int[] targetData = new int[]{65, 0, 1};
                            GameScreen jet;
                            (jet = new GameScreen(8, 1, posX >> 8, posY >> 8, targetData)).flags = flags;
                        }
                        updateMovement(16);
                        return;
                    }
                    if (action != 127 && stats[75] == 0) {
                        int[] targetData = new int[]{68, 0, 1};
                        GameScreen jet;
                        (jet = new GameScreen(8, 1, posX >> 8, posY >> 8, targetData)).flags = flags;
                    }
                    updateMovement(127);
                    return;
                }
                case 2 -> {
                    adjustForCeiling();
                    updateMovement(65);
                    return;
                }
                case 3 -> {
                    if (stats[5] != 4 && stats[5] != 32) {
                        updateMovement(18);
                    } else {
                        updateMovement(129);
                    }
                    return;
                }
                case 4 -> updateMovement(39);
            }
        }
    }

    private void handleAttackCollision() {
        // Frame 1 of action 96 or 195 hits allyPrimary; frame 6 (action 96) or frame 9 (action
        // 195) hits allySecondary. The last argument is 14 under 96 and 20 under 195;
        // allySecondary gets 15 under 96.
        if (action == 96 && frameIndex == 1 || action == 195 && frameIndex == 1) {
            if (allyPrimary != null && (allyPrimary.kind == 19211 || allyPrimary.kind == 17420)) {
                // The second argument is 1 when the target's facing bit is clear and 0 when it is
                // set.
                allyPrimary.applyHit(3, (allyPrimary.flags & 1) == 0 ? 1 : 0, action == 96 ? 14 : 20);
                for (int i = 0; i < GameWorld.enemyCount; ++i) {
                    GameScreen entity;
                    // other entities of kind 19211 close by are hit as well
                    if (!((entity = GameWorld.enemies[i]).kind != 19211 || GameWorld.abs(posX - entity.posX) > 9216
                            || entity.state == 2 || GameWorld.abs(posY - entity.posY) > 5632
                            || entity == allyPrimary || entity == allySecondary)) {
                        entity.applyHit(3, (entity.flags & 1) == 0 ? 1 : 0, action == 96 ? 14 : 20);
                    }
                }
            } else if (allyPrimary != null && allyPrimary.kind == 92) {
                allyPrimary.state = 4;
            }
        } else if ((action == 96 && frameIndex == 6 || action == 195 && frameIndex == 9) && allySecondary != null) {
            if (allySecondary.kind == 19211 || allySecondary.kind == 17420) {
                allySecondary.applyHit(3, (allySecondary.flags & 1) == 0 ? 1 : 0, action == 96 ? 15 : 20);
                for (int i = 0; i < GameWorld.enemyCount; ++i) {
                    GameScreen entity;
                    // Only allySecondary is left out of this loop.
                    if (!((entity = GameWorld.enemies[i]).kind != 19211 || GameWorld.abs(posX - entity.posX) > 9216
                            || entity.state == 2 || GameWorld.abs(posY - entity.posY) > 5632
                            || entity == allySecondary)) {
                        entity.applyHit(3, (entity.flags & 1) == 0 ? 1 : 0, action == 96 ? 14 : 20);
                    }
                }
            } else if (allySecondary.kind == 92) {
                allySecondary.state = 4;
            }
        }
        if (isAtLastFrame()) {
            state = 1;
            resetToIdle();
        }
    }

    private void handleBlockHit() {
        setState(7);
        // Frame 5 hits allySecondary and kind 19211 entities on the facing side; frame 2 hits
        // allyPrimary and those behind. Frame 8 only plays a sound.
        if (action == 7 && frameIndex == 5) {
            if (allySecondary != null && allySecondary.kind != 92) {
                // A target not already ahead is turned round and loses bit 0x20000 before
                // setActionWithFlag(52, 2, true).
                if (!allySecondary.isAhead(this)) {
                    allySecondary.flags &= ~0x20000;
                    allySecondary.flags ^= 1;
                }
                allySecondary.setActionWithFlag(52, 2, true);
                // On frame 5 the ally adds to knockoutCount only; on frame 2 it also adds to summonTotal.
                ++GameWorld.knockoutCount;
                for (int i = 0; i < GameWorld.enemyCount; ++i) {
                    GameScreen entity;
                    if (!((entity = GameWorld.enemies[i]).kind != 19211 || !GameScreen.intersects(entity.buildBounds(), buildBounds())
                            || entity.state == 2 || GameWorld.abs(posY - entity.posY) > 5632)
                            && ((flags & 1) == 0 && posX < entity.posX
                            || (flags & 1) != 0 && posX > entity.posX)) {
                        if (!entity.isAhead(this)) {
                            entity.flags &= ~0x20000;
                            entity.flags ^= 1;
                        }
                        entity.setActionWithFlag(52, 2, true);
                        ++GameWorld.knockoutCount;
                        ++GameWorld.summonTotal;
                    }
                }
                for (int i = 0; i < GameWorld.pieceCount; ++i) {
                    GameScreen piece;
                    // A piece needs flag 4, stats[9] other than 1 and an overlap with buildBounds.
                    // It gets state 7 and stats[17] reset, and adds to summonTotal but not knockoutCount.
                    if (!(piece = GameWorld.pieces[i]).hasFlag(4) || piece.stats[9] == 1
                            || !GameScreen.intersects(piece.buildBounds(), buildBounds())
                            || GameWorld.abs(posY - piece.posY) > 5632) {
                        continue;
                    }
                    if (!piece.isAhead(this)) {
                        piece.flags ^= 1;
                    }
                    piece.state = 7;
                    piece.stats[17] = 0;
                    ++GameWorld.summonTotal;
                }
            } else if (allySecondary != null && allySecondary.kind == 92) {
                allySecondary.state = 4;
            }
        } else if (action == 7 && frameIndex == 2) {
            if (allyPrimary != null && allyPrimary.kind != 92) {
                if (!allyPrimary.isAhead(this)) {
                    allyPrimary.flags &= ~0x20000;
                    allyPrimary.flags ^= 1;
                }
                allyPrimary.setActionWithFlag(52, 2, true);
                ++GameWorld.knockoutCount;
                ++GameWorld.summonTotal;
                for (int i = 0; i < GameWorld.enemyCount; ++i) {
                    GameScreen entity;
                    if (!((entity = GameWorld.enemies[i]).kind != 19211 || !GameScreen.intersects(entity.buildBounds(), buildBounds())
                            || entity.state == 2 || GameWorld.abs(posY - entity.posY) > 5632)
                            && ((flags & 1) == 0 && posX > entity.posX
                            || (flags & 1) != 0 && posX < entity.posX)) {
                        if (!entity.isAhead(this)) {
                            entity.flags &= ~0x20000;
                            entity.flags ^= 1;
                        }
                        entity.setActionWithFlag(52, 2, true);
                        ++GameWorld.knockoutCount;
                        ++GameWorld.summonTotal;
                    }
                }
                for (int i = 0; i < GameWorld.pieceCount; ++i) {
                    GameScreen piece;
                    if (!(piece = GameWorld.pieces[i]).hasFlag(4) || piece.stats[9] == 1
                            || !GameScreen.intersects(piece.buildBounds(), buildBounds())
                            || GameWorld.abs(posY - piece.posY) > 5632) {
                        continue;
                    }
                    if (!piece.isAhead(this)) {
                        piece.flags ^= 1;
                    }
                    piece.state = 7;
                    piece.stats[17] = 0;
                    ++GameWorld.summonTotal;
                }
            } else if (allyPrimary != null && allyPrimary.kind == 92) {
                allyPrimary.state = 4;
            }
        } else {
            if (action == 7 && frameIndex == 8) {
                GameWorld.playSound(23);
            }
        }
        if (action == 7 && isAtLastFrame()) {
            state = 1;
            resetToIdle();
        }
    }
    private void enterStunState() {
        setState(20);
        flags |= 0x20000000;
        state = 11;
    }

    private void handleInput2() {
        // Climbing update (action 20 / 21).
        // Reads jump / up / down / left / right / special input to climb up or down,
        // jump off, step off at the top or bottom, or start another move.
        boolean jumpPressed;
        boolean upPressed;
        boolean downPressed;
        boolean leftPressed;
        boolean rightPressed;
        boolean specialPressed;

        jumpPressed    = (GameWorld.keysPressed & 0x4020) != 0;
        upPressed      = (GameWorld.keysHeld & 0x0404) != 0;
        downPressed    = (GameWorld.keysHeld & 0x0900) != 0;
        leftPressed    = (GameWorld.keysPressed & 0x1012) != 0;
        rightPressed   = (GameWorld.keysPressed & 0x2048) != 0;
        specialPressed = (GameWorld.keysPressed & 0x8000) != 0;

        // stats[21] counts consecutive frames with down held and drops to 0 on release.
        if (!downPressed) {
            stats[21] = 0;
        } else {
            stats[21]++;
        }

        if (stats[21] >= 2) {
            // down held for two frames or more — fast descent with its sound
            GameWorld.playSound(25);
            // Sound 25 is started again on every such frame, not once per hold.
            setState(21);
            spawnAttachments(6);
            spawnAttachments(7);
        } else {
            setState(20);
        }

        flags |= 0x20000000; // climbing flag

        // jump: turn around first when nothing can be reached on the facing side
        if (jumpPressed && countFreeTiles(posX, posY, flags & 1) == 0) {
            // If the other side has no free tiles either, the turn stays, no jump happens, and up,
            // down and the other keys are handled instead.
            flags ^= 1;
        }
        if (jumpPressed && countFreeTiles(posX, posY, flags & 1) != 0) {
            // jump off the climb
            state = 19;
            cooldown = 20;
            // XOR acts as a clear here only because the climbing bit was set just above in this
            // frame.
            flags ^= 0x20000000;
            // The jump action comes from player.stats[5], not this entity's. 1 and 2 share 95, 8
            // and 16 share 117, and any other value leaves the action unchanged.
            if (player.stats[5] == 1) {
                player.setState(95);
            } else if (player.stats[5] == 2) {
                player.setState(95);
            } else if (player.stats[5] == 4) {
                player.setState(115);
            } else if (player.stats[5] == 32) {
                player.setState(182);
            } else if (player.stats[5] == 8) {
                player.setState(117);
            } else if (player.stats[5] == 16) {
                player.setState(117);
            }
            resetDirectionFlag();
            stats[24] = 1;
        } else if (upPressed) {
            // climb up
            int tileX = posX >> 12;
            int tileYUp = (posY >> 12) - 3;
            // Checks three rows up. A blocking tile there still plays the climb animation, but
            // posY moves only under a portal tile, half a tile (2048) per frame.
            if (isPortalTile(getTileAt(tileX, tileYUp)) || isBlockingTile(getTileAt(tileX, tileYUp))) {
                // still something above — advance the animation and move up
                frameIndex++;
                if (frameIndex >= sprite.sequenceLengths[action]) {
                    frameIndex = 0;
                }
                if (isPortalTile(getTileAt(posX >> 12, (posY >> 12) - 3))) {
                    posY -= 2048;
                }
            } else {
                // top reached — stop climbing
                stats[21] = 0;
                cooldown = 0;
                flags &= ~0x20000;
                // The climbing bit is cleared only when a blocking tile sits to either side two
                // rows up; otherwise it stays set.
                if (isBlockingTile(getTileAt((posX >> 12) - 1, (posY >> 12) - 2))
                        || isBlockingTile(getTileAt((posX >> 12) + 1, (posY >> 12) - 2))) {
                    setAction(25, 1);
                    flags &= ~0x20000000;
                }
            }
        } else if (downPressed) {
            // climb down
            int tileX = posX >> 12;
            int tileYDown = (posY >> 12) + 1;
            if (isPortalTile(getTileAt(tileX, tileYDown))) {
                onLadderStep(false);
                // From the fourth held frame the entity drops a full tile per frame with the
                // animation held at frame 0. Before that the animation runs backwards and it moves
                // half a tile.
                if (stats[21] >= 4) {
                    // held long enough — fast descent
                    frameIndex = 0;
                    if (isPortalTile(getTileAt(posX >> 12, (posY >> 12) + 1))) {
                        posY += 4096;
                    }
                } else {
                    frameIndex--;
                    if (frameIndex < 0) {
                        frameIndex = sprite.sequenceLengths[action] - 1;
                    }
                    if (isPortalTile(getTileAt(posX >> 12, (posY >> 12) + 1))) {
                        posY += 2048;
                    }
                }
            } else if (isBlockingTile(getTileAt(tileX, tileYDown))) {
                // solid floor below — land in normal idle state
                stats[21] = 0;
                state = 1;
                flags &= ~0x20000000;
                flags &= ~0x20000;
                cooldown = 0;
                resetToIdle();
            } else {
                // nothing below — snap to cell bottom and enter falling state 4
                flags &= ~0x20000000;
                stats[21] = 0;
                state = 4;
                flags &= 0xfdfdffff;
                stats[4] = 0;
                // Floors posY to its tile row, then adds one tile: 0x5A00 (5.625 tiles) becomes
                // 0x6000 (6 tiles).
                posY = (posY & 0xFFFFF000) + 4096;
            }
        } else if (leftPressed) {
            tryLedgeGrabForward();
        } else if (rightPressed) {
            tryLedgeGrabBackward();
        } else if (specialPressed) {
            cycleWeapon();
        }
    }

    private void resetDirectionFlag() {
        // Either branch flips the facing bit, and only when allyPrimary exists and allySecondary
        // is null; otherwise flags stay as they are.
        if ((flags & 1) == 0) {
            if (allyPrimary != null && allySecondary == null) {
                flags |= 1;
                return;
            }
        } else if ((flags & 1) != 0 && allyPrimary != null && allySecondary == null) {
            flags ^= 1;
        }
    }

}
