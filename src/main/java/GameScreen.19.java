import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas implements Runnable {
    public int posX;
    public int posY;
    public int prevX;
    public int prevY;
    public int flags;
    public int state;
    public int subState;
    public boolean active;
    public int health;
    public SpriteSheet sprite;
    public int action;
    public int frameIndex;
    public int[] bounds;
    public int[] stats;
    public GameScreen companion;
    public static GameScreen player;
    public static GameScreen allyPrimary;
    public static GameScreen allySecondary;
    public static boolean slowMotion;

    private void updateLever() {
        // && binds tighter than ||, so the counter starts from -1 only when the player is linked
        // to this lever, overlaps it and the lever is in state 1. Once stats[5] is 0 or more, it
        // advances on every call until it is clamped at 8.
        if (state == 1 && player.owner == this && intersects(buildBounds(), player.buildBounds()) && stats[5] == -1 || stats[5] >= 0) {
            stats[5]++;
        }
        if (stats[5] > 8) {
            stats[5] = 8;
        }
        if (state == 1) {
            if (stats[0] == 0) {
                setState(9);
            }
        } else if (state == 2) {
            if (stats[0] == 0) {
                setState(10);
            }
        } else if (state == 0 && isAtLastFrame()) {
            GameWorld.playSound(26);
            state = 2;
            if (stats[2] > 100) {
                // A stats[2] above 100 names an object that is reset to 0. Values 0..99 with
                // stats[4] > 0 are written as the state of object 251. Exactly 100 does neither.
                GameWorld.setTrigger(stats[2], 0);
            } else if (stats[2] < 100 && stats[2] >= 0 && stats[4] > 0) {
                GameWorld.setTrigger(251, stats[2]);
            }
            if (stats[0] == 0) {
                GameWorld.setTrigger(stats[1], 1);
                if (stats[9] != 0) {
                    GameWorld.setTrigger(stats[9], stats[7]);
                }
            } else {
                GameWorld.setTrigger(stats[1], stats[0]);
            }
            // State 3 matches none of the branches above, so the lever stays inert on later calls.
            if (stats[10] > 100) {
                GameWorld.setTrigger(stats[10], 0);
                state = 3;
            }
            if (stats[11] > 100) {
                GameWorld.setTrigger(stats[11], 0);
            }
        }
        // stats[8] is cleared so the scene finishes only once.
        if (cooldown <= 0 && GameWorld.levelTimer < -1 && stats[8] == 1) {
            GameWorld.finishScene();
            stats[8] = 0;
        }
    }

    // Keeps the other object out of this one's horizontal extent; returns true on contact.
    private boolean blockObject(GameScreen other, int halfWidth) {
        if (other == null) {
            return false;
        }
        other.bounds = other.buildBounds();
        bounds = buildBounds();
        if (kind == 89 && other.kind == 18954) {
            // Other is tested as a vertical line at its x, against this object's span shrunk by
            // 256 on each side.
            if (rectsOverlap(posX - halfWidth + 256, posX + halfWidth - 256, bounds[1], bounds[3], other.posX, other.posX, other.bounds[1], other.bounds[3])) {
                return true;
            }
            return false;
        }
        if (kind == 1093 && (other.kind == 7 || other.kind == 8)) {
            return false;
        }
        if (kind == 1050 && other.kind == 18954 && (other.action == 24 || other.action == 150)) {
            return false;
        }
        if (kind == 54 && other.kind == 18954 && (other.action == 24 || other.action == 150 || other.action == 83 || other.action == 58)) {
            return false;
        }
        if (kind == 83 && other.kind == 18954 && (other.action == 24 || other.action == 150 || other.action == 83 || other.action == 58)) {
            return false;
        }
        sprite.computeFrameQuad(bounds, action, frameIndex, 0, 0, flags, 0, 0);
        scaleHitBox();
        if (kind == 113 && other.kind == 18954) {
            bounds[1] = posY;
            bounds[3] = posY + 10240;
        }
        // Same line test as above, now against the frame bounds just recomputed.
        if (rectsOverlap(posX - halfWidth + 256, posX + halfWidth - 256, bounds[1], bounds[3], other.posX, other.posX, other.bounds[1], other.bounds[3])) {
            if (other.kind == 18954 && other.posY > bounds[3] && (other.state == 9 || playerPassesThrough())) {
                return false;
            }
            if (kind == 1046 && other.kind == 18954 && (slowMotion || other.state == 9 || other.state == 4)) {
                applyHit(999, flags ^ 1, 0);
                return false;
            }
            if (kind == 1046 && other.kind == 19211 && other.stats[12] == 1 && other.state == 7 && other.subState == 3) {
                applyHit(999, flags ^ 1, 0);
                return false;
            }
            // The other's facing bit picks the side it is pushed to: a clear bit sends it to the
            // left edge (posX - halfWidth), a set bit to the right edge.
            if (other.kind != 1093 && (other.flags & 1) == 0) {
                // For types 19211 and 17420 this branch is taken only when this object is not in
                // state 3, 12 or 0. In those states their stats[1] decides the side instead.
                if (other.kind != 19211 && other.kind != 17420 || state != 3 && state != 12 && state != 0) {
                    if (other.kind == 19211) {
                        // It is pushed back only if it crossed posX since the previous frame, and
                        // goes to the side it came from.
                        if (other.prevX < posX && other.posX >= posX) {
                            other.posX = posX - halfWidth;
                        }
                        if (other.prevX > posX && other.posX <= posX) {
                            other.posX = posX + halfWidth;
                        }
                    } else {
                        int facing = other.flags & 1;
                        if (other.kind == 18954) {
                            // In these states and actions the player is not pushed to the facing
                            // side. When facing and input differ, it is placed on the opposite
                            // edge, and no contact is reported.
                            if (other.state == 12 || other.state == 11 || other.action == 26 || other.action == 25 || other.action == 20 || isMovingAway(other)) {
                                if (facing != other.energy) {
                                    if (other.state == 9 && other.subState == 1) {
                                        return false;
                                    }
                                    other.posX = posX + halfWidth;
                                }
                                return false;
                            }
                            // Clears the 0x02000000 flag bit and puts the player back in state 1
                            // before it is pushed out.
                            other.flags &= 0xfdffffff;
                            other.state = 1;
                            if (canResetPlayer()) {
                                resetToIdle();
                            }
                        }
                        other.posX = posX - halfWidth;
                    }
                } else if (other.stats[1] <= posX && other.posX > posX) {
                    other.posX = posX - halfWidth;
                } else if (other.stats[1] >= posX && other.posX < posX) {
                    other.posX = posX + halfWidth;
                } else if (GameWorld.abs(other.posX - posX) < halfWidth) {
                    other.posX = other.stats[1];
                } else {
                    if (other.prevX < posX && other.posX >= posX) {
                        other.posX = posX - halfWidth;
                    }
                    if (other.prevX > posX && other.posX <= posX) {
                        other.posX = posX + halfWidth;
                    }
                }
            } else if (other.kind != 1093 && (other.flags & 1) != 0) {
                if (other.kind != 19211 && other.kind != 17420 || state != 3 && state != 12 && state != 0) {
                    if (other.kind == 19211) {
                        if (other.prevX < posX && other.posX >= posX) {
                            other.posX = posX - halfWidth;
                        }
                        if (other.prevX > posX && other.posX <= posX) {
                            other.posX = posX + halfWidth;
                        }
                    } else {
                        int facing = other.flags & 1;
                        if (other.kind == 18954) {
                            if (other.state == 12 || other.state == 11 || other.action == 26 || other.action == 25 || other.action == 20 || isMovingAway(other)) {
                                if (facing != other.energy) {
                                    if (other.state == 9 && other.subState == 1) {
                                        return false;
                                    }
                                    other.posX = posX - halfWidth;
                                }
                                return false;
                            }
                            other.flags &= 0xfdffffff;
                            other.state = 1;
                            if (canResetPlayer()) {
                                resetToIdle();
                            }
                        }
                        other.posX = posX + halfWidth;
                    }
                } else if (other.stats[1] <= posX && other.posX > posX) {
                    other.posX = posX - halfWidth;
                } else if (other.stats[1] >= posX && other.posX < posX) {
                    other.posX = posX + halfWidth;
                } else if (GameWorld.abs(other.posX - posX) < halfWidth) {
                    other.posX = other.stats[1];
                } else {
                    if (other.prevX < posX && other.posX >= posX) {
                        other.posX = posX - halfWidth;
                    }
                    if (other.prevX > posX && other.posX <= posX) {
                        other.posX = posX + halfWidth;
                    }
                }
            }
            // These two types stop the player on contact, whatever side it is on.
            if (kind == 1084 && other.kind == 18954 && other.action != 97) {
                other.state = 1;
                if (canResetPlayer()) {
                    resetToIdle();
                }
                other.flags &= 0xfdffffff;
            }
            if (kind == 1092 && other.kind == 18954) {
                other.state = 1;
                if (canResetPlayer()) {
                    resetToIdle();
                }
                other.flags &= 0xfdffffff;
            }
            if (other.kind == 19211) {
                other.flags &= 0xfdffffff;
            } else if (other.kind == 18954) {
                // updateWalk(false) may rewrite player.stats[3], which checkLanding uses as the
                // start height of a fall. It is saved and restored so this probe leaves that
                // reference unchanged.
                int savedStat = player.stats[3];
                boolean released = !other.updateWalk(false);
                player.stats[3] = savedStat;
                if (released) {
                    if (other.state == 9) {
                        other.resetTargetState();
                        other.state = 1;
                        resetToIdle();
                    } else if (other.action != 26 && other.action != 25 && other.action != 35 && other.action != 36 && other.action != 37 && other.action != 143
                            && other.action != 145 && other.action != 146 && other.action != 32 && other.action != 33 && other.action != 34 && other.action != 30
                            && other.action != 31 && other.action != 46 && other.action != 53) {
                        other.flags &= 0xfdffffff;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True when the player is in state 9 substate 1, or when its facing bit differs from its input
     * direction.
     */
    private static boolean isMovingAway(GameScreen other) {
        int facing = other.flags & 1;
        if (other.state == 9 && other.subState == 1) {
            return true;
        }
        if (facing != other.energy) {
            return true;
        }
        return false;
    }

    /**
     * Type 90 never resets the player's input.
     */
    private boolean canResetPlayer() {
        if (kind == 90) {
            return false;
        }
        return true;
    }

    // Area covered by a type 73 platform, as {left, top, right, bottom}.
    private static int[] getPlatformArea(GameScreen other) {
        if (other.kind != 73) {
            return null;
        }
        // Stat sizes are scaled by (s << 8) / 22 * 16, and the division truncates before the
        // multiply. For example, 11 gives 2816 / 22 = 128, and 128 * 16 = 2048.
        int left = other.posX + (other.stats[8] << 8) / 22 * 16;
        int top = other.posY + (other.stats[9] << 8) / 22 * 16;
        int right = left + (other.stats[10] << 8) / 22 * 16;
        int bottom = top + (other.stats[11] << 8) / 22 * 16;
        return new int[]{left, top, right, bottom};
    }

    private boolean isOnPlatform(GameScreen other, GameScreen platform) {
        if (other != null) {
            if (other.kind == 73) {
                return false;
            }
            if (platform != null) {
                if (platform.kind != 73) {
                    return false;
                }
                // platform is type 73 here, so the area is never null.
                int[] area = getPlatformArea(platform);
                // The horizontal test is strict, so a position exactly on an edge is outside. The
                // second clause catches a pass through the top this frame: prevY <= bottom and
                // posY >= top.
                if (other.posX > area[0] && other.posX < area[2] && other.posY <= area[1] && other.posY >= area[3]
                        || other.posX > area[0] && other.posX < area[2] && other.prevY <= area[3] && other.posY >= area[1]) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    private void checkLanding(GameScreen other) {
        if (other.kind == 18954 && (other.action == 18 || other.action == 129 || other.action == 39 || other.action == 148) && isOnPlatform(other, this)) {
            // Snaps the player onto the platform: stats[9] shifted by 8, less 2816.
            player.posY = posY + (stats[9] << 8) - 2816;
            player.stats[41] = 1;
            if (isRestState()) {
                player.setState(149);
            } else {
                player.setState(40);
            }
            // Subtraction binds tighter than >>, so the whole drop is shifted: 9 or more means a
            // drop of at least 36864 (9 << 12). The fatal branch still falls through to the
            // landing bookkeeping below.
            int fallHeight = player.posY - player.stats[3] >> 12;
            if (fallHeight >= 9) {
                player.health = 0;
                // Sets the upper 16 bits of the status flags.
                GameWorld.redrawFlags |= 0xffff0000;
                player.setState(51);
                player.state = 2;
            }
            player.child = this;
            state = 2;
            setState(stats[13]);
            // A stats[12] of 66 picks sound 28 instead of 4.
            if (stats[12] == 66) {
                GameWorld.playSound(28);
                return;
            }
            GameWorld.playSound(4);
        }
    }

    private void collideWith(GameScreen other) {
        if (kind == 83) {
            // Half-widths per type are 8192 for 83 and 54, 10240 for 70 and 14336 for 90. Types 70
            // and 90 in state 3 block only in subState 1.
            blockObject(other, 8192);
        } else if (kind == 70) {
            if (subState == 1 && state == 3) {
                blockObject(other, 10240);
            } else if (state != 3) {
                blockObject(other, 10240);
            }
        } else if (kind == 90) {
            if (subState == 1 && state == 3) {
                blockObject(other, posX > other.posX ? 14336 : 14336);
            } else if (state != 3) {
                int i = 0;
                int i1 = 0;
                blockObject(other, 14336);
            }
        } else if (kind == 54) {
            blockObject(other, 8192);
        }
        if (other.kind == 18954) {
            int reach;
            // Reach for the player checks below; type 83 reaches 16384, twice its blocking
            // half-width.
            if (kind == 83) {
                reach = 16384;
            } else if (kind == 70) {
                reach = 10240;
            } else if (kind == 90) {
                if (posX < other.posX) {
                    reach = 14336;
                } else {
                    reach = 14336;
                }
            } else {
                reach = 16384;
            }
            // Near window: the vertical distance from 4096 below the other's y is under 11520, and
            // x is within reach of the centre. The wider window below (15360) measures from this
            // object's right edge instead.
            if (GameWorld.abs(posY - (other.posY + 4096)) < 11520 && GameWorld.abs(posX - other.posX) <= reach) {
                // Nothing is flagged on the other during action 24. Types 54 and 83 record their
                // groupId and a 0/1 kind in stats[60] and stats[64].
                if (other.action != 24) {
                    if (kind != 54 && kind != 83) {
                        if (kind == 70 && state != 3) {
                            other.stats[34] = 1;
                        } else if (kind == 90 && state != 3) {
                            other.stats[49] = 1;
                        }
                    } else {
                        other.stats[26] = 1;
                        other.stats[60] = groupId;
                        other.stats[64] = kind == 54 ? 0 : 1;
                    }
                }
                // A hit lands only on frame 3 of player action 83, while this object is not in
                // state 2 and not immune, and the other faces it. stats[0] becomes ±2304 from the
                // player's facing bit, which sets the direction used in later pushes.
                if (player.action == 83 && player.frameIndex == 3 && state != 2 && !isImmune() && other.isAhead(this)) {
                    GameWorld.playSound(24);
                    state = 2;
                    if (kind == 70 || kind == 90) {
                        GameWorld.focusEntity = this;
                    }
                    if ((player.flags & 1) == 0) {
                        stats[0] = 2304;
                        return;
                    }
                    stats[0] = -2304;
                    return;
                }
            } else if (GameWorld.abs(posY - (other.posY + 4096)) < 15360 && GameWorld.abs(bounds[2] - other.posX) <= reach) {
                if (other.action != 24) {
                    if (kind != 54 && kind != 83) {
                        if (kind == 70 && state != 3) {
                            other.stats[34] = 1;
                        } else if (kind == 90 && state != 3) {
                            other.stats[49] = 1;
                        }
                    } else {
                        other.stats[26] = 1;
                        other.stats[60] = groupId;
                        other.stats[64] = kind == 54 ? 0 : 1;
                    }
                }
                if (player.action == 83 && player.frameIndex == 3 && state != 2 && !isImmune() && other.isAhead(this)) {
                    GameWorld.playSound(24);
                    state = 2;
                    if ((player.flags & 1) == 0) {
                        stats[0] = 2304;
                        return;
                    }
                    stats[0] = -2304;
                    return;
                }
            }
        } else if (other.kind == 19211) {
            // The other's box is widened to 8192 on each side of its x.
            int[] area = other.buildBounds();
            area[0] = other.posX - 8192;
            area[2] = other.posX + 8192;
            if (intersects(bounds, area)) {
                // A moving object only affects things beyond its leading edge. Moving left
                // (stats[0] < 0) skips anything right of its left edge; moving right skips
                // anything left of its right edge.
                if (stats[0] < 0 && other.posX > bounds[0] || stats[0] > 0 && other.posX < bounds[2]) {
                    return;
                }
                // It is turned to face away before the knockdown action.
                if (other.isAhead(this)) {
                    other.flags ^= 1;
                }
                other.setActionWithFlag(54, 2, true);
                GameWorld.knockdownCount++;
                // Types 54 and 83 go to state 4 after their first knockdown.
                if (kind == 54 || kind == 83) {
                    GameWorld.playSound(21);
                    state = 4;
                    return;
                }
            }
        } else if (other.kind == 92 && intersects(bounds, other.buildBounds())) {
            if (stats[0] < 0 && other.posX > bounds[0] || stats[0] > 0 && other.posX < bounds[2]) {
                return;
            }
            if (other.isAhead(this)) {
                other.flags ^= 1;
            }
            other.state = 7;
            other.stats[17] = 0;
            if (kind == 54 || kind == 83) {
                GameWorld.playSound(21);
                state = 4;
            }
        }
    }

    private void checkTouchZone() {
        // State 3 turns the zone off.
        if (state == 3) {
            return;
        }
        // stats[2..5] hold x, y, width and height; bounds becomes {left, top, right, bottom}.
        bounds[0] = stats[2];
        bounds[1] = stats[3];
        bounds[2] = stats[4] + bounds[0];
        bounds[3] = stats[5] + bounds[1];
        if (intersects(player.buildBounds(), bounds)) {
            spawnChild();
        }
    }

    private void updatePressureZone() {
        bounds[0] = stats[2];
        bounds[1] = stats[3];
        bounds[2] = stats[4] + bounds[0];
        bounds[3] = stats[5] + bounds[1];
        if (intersects(player.buildBounds(), bounds)) {
            // With stats[9] == -1 the zone acts as a switch. stats[8] records that it is pressed,
            // so the target is set once on entry and once on leaving rather than every frame. The
            // target is stats[7] when non-zero, otherwise stats[6].
            if (stats[8] == 0 && stats[9] == -1) {
                if (stats[7] == stats[6]) {
                    GameWorld.setTrigger(stats[7], 1);
                    stats[8] = 1;
                } else if (stats[7] != 0) {
                    GameWorld.setTrigger(stats[7], 1);
                    stats[8] = 1;
                } else {
                    GameWorld.setTrigger(stats[6], 1);
                    stats[8] = 1;
                }
            } else if (stats[9] == 1) {
                GameWorld.zoneFlagOne = 1;
            } else if (stats[9] == 2) {
                GameWorld.zoneFlagTwo = 1;
            } else if (stats[9] == 0) {
                GameWorld.zoneFlagZero = 1;
            }
        } else if (stats[9] == 1 && GameWorld.zoneFlagOne != 0) {
            GameWorld.zoneFlagOne = 0;
        } else if (stats[9] == 2 && GameWorld.zoneFlagTwo != 0) {
            GameWorld.zoneFlagTwo = 0;
        } else if (stats[9] == 0 && GameWorld.zoneFlagZero != 0) {
            GameWorld.zoneFlagZero = 0;
        } else if (stats[8] == 1 && stats[9] == -1) {
            if (stats[7] == stats[6]) {
                GameWorld.setTrigger(stats[7], 0);
                stats[8] = 0;
            } else if (stats[7] != 0) {
                GameWorld.setTrigger(stats[7], 0);
                stats[8] = 0;
            } else {
                GameWorld.setTrigger(stats[6], 1);
                stats[8] = 0;
            }
        }
        // While pressed with two distinct targets, once object stats[6] leaves state 0, the
        // stats[7] target is reset and this zone removes itself.
        if (stats[8] == 1 && stats[6] != 0 && stats[7] != 0 && stats[7] != stats[6]) {
            for (int i = 0; i < GameWorld.entityCount; i++) {
                GameScreen other = GameWorld.entities[i];
                if (other.groupId == stats[6] && other.state != 0) {
                    GameWorld.setTrigger(stats[7], 0);
                    GameWorld.removeEntity(this);
                }
            }
        }
    }

    private void updateOneShot() {
        // A finished animation removes the object when it is in state 6; from any other state it
        // moves to state 4.
        if (isAtLastFrame() && state == 6) {
            state = 0;
            GameWorld.removeEntity(this);
            return;
        }
        if (isAtLastFrame()) {
            state = 4;
        }
    }

    private void updateDoorZone() {
        if (state == 0) {
            int[] area = new int[4];
            area[0] = posX;
            area[1] = posY;
            area[2] = area[0] + 2304;
            area[3] = area[1] + 21760;
            // Entry needs the player outside state 9, the flag not yet raised, and an ally within
            // 12288 horizontally. An ally of type 92 in state 4 or 5 cancels the flag again.
            if (intersects(area, player.buildBounds()) && player.state != 9 && player.stats[28] == 0
                    && (allyPrimary != null && GameWorld.abs(player.posX - allyPrimary.posX) <= 12288 || allySecondary != null && GameWorld.abs(player.posX - allySecondary.posX) <= 12288)) {
                player.stats[28] = 1;
                if (allyPrimary != null && allyPrimary.kind == 92 && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                    player.stats[28] = 0;
                }
                if (allySecondary != null && allySecondary.kind == 92 && (allySecondary.state == 4 || allySecondary.state == 5)) {
                    player.stats[28] = 0;
                    return;
                }
            }
        } else if (state == 1) {
            if (player.action == 144) {
                if (player.isAtLastFrame()) {
                    player.setAction(47, state);
                    playEffect(2);
                    state = 2;
                    // The effect is spawned only if the object is not already in that action.
                    if (action != 2) {
                        int[] params = {80, 0, 1};
                        GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, params);
                        effect.flags = flags;
                    }
                    setState(2);
                }
                // The flag is cleared while action 144 is playing, not only when it ends.
                if (player.stats[28] == 1) {
                    player.stats[28] = 0;
                    return;
                }
            }
        } else if (state == 2 && action == 2 && isAtLastFrame()) {
            if (action != 3) {
                int[] params = {81, 1, 1};
                GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, params);
                effect.flags = flags;
                effect.phase = 1;
                effect.counter2 = -1;
            }
            setState(3);
        }
    }

    private void updateTunnelZone() {
        if (state == 0) {
            int[] area = new int[4];
            area[0] = posX;
            // This area starts 5120 above posY, unlike the other zones, which start at posY.
            area[1] = posY - 5120;
            area[2] = area[0] + 17664;
            area[3] = area[1] + 9984;
            if (intersects(area, player.buildBounds()) && player.state != 9 && player.stats[66] == 0
                    && (allyPrimary != null && GameWorld.abs(player.posX - allyPrimary.posX) <= 12288 || allySecondary != null && GameWorld.abs(player.posX - allySecondary.posX) <= 12288)) {
                player.stats[66] = 1;
                if (allyPrimary != null && allyPrimary.kind == 92 && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                    player.stats[66] = 0;
                }
                if (allySecondary != null && allySecondary.kind == 92 && (allySecondary.state == 4 || allySecondary.state == 5)) {
                    player.stats[66] = 0;
                    return;
                }
            }
        } else if (state == 1) {
            state = 2;
            if (player.stats[66] == 1) {
                player.stats[66] = 0;
                return;
            }
        } else if (state == 2) {
            GameWorld.removeEntity(this);
        }
    }

    private void updatePassageZone() {
        if (state == 0) {
            int[] area = new int[4];
            area[0] = posX;
            area[1] = posY;
            area[2] = area[0] + 3328;
            area[3] = area[1] + 21760;
            if (intersects(area, player.buildBounds()) && player.state != 9) {
                if (player.stats[44] == 0
                        && (allyPrimary != null && GameWorld.abs(player.posX - allyPrimary.posX) <= 12288 || allySecondary != null && GameWorld.abs(player.posX - allySecondary.posX) <= 12288)) {
                    // stats[50] records which zone raised stats[44], so only that zone clears it
                    // when the player leaves.
                    player.stats[50] = groupId;
                    player.stats[44] = 1;
                    if (allyPrimary != null && allyPrimary.kind == 92 && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                        player.stats[44] = 0;
                    }
                    if (allySecondary != null && allySecondary.kind == 92 && (allySecondary.state == 4 || allySecondary.state == 5)) {
                        player.stats[44] = 0;
                        return;
                    }
                }
            } else if (player.stats[50] == groupId) {
                player.stats[44] = 0;
                return;
            }
        } else if (state == 1) {
            state = 2;
            if (player.stats[44] == 1) {
                player.stats[44] = 0;
                return;
            }
        } else if (state == 2) {
            spawnAttachments(3);
            GameWorld.removeEntity(this);
        }
    }

    private void updateGapZone() {
        if (state == 0) {
            int[] area = new int[4];
            area[0] = posX;
            area[1] = posY;
            area[2] = area[0] + 7424;
            area[3] = area[1] + 10240;
            if (intersects(area, player.buildBounds()) && player.state != 9 && player.stats[38] == 0
                    && (allyPrimary != null && GameWorld.abs(player.posX - allyPrimary.posX) <= 12288 || allySecondary != null && GameWorld.abs(player.posX - allySecondary.posX) <= 12288)) {
                player.stats[38] = 1;
                if (allyPrimary != null && allyPrimary.kind == 92 && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                    player.stats[38] = 0;
                }
                if (allySecondary != null && allySecondary.kind == 92 && (allySecondary.state == 4 || allySecondary.state == 5)) {
                    player.stats[38] = 0;
                    return;
                }
            }
        } else if (state == 1) {
            // The zone waits for player action 87 before moving on.
            if (player.action == 87) {
                state = 2;
                if (player.stats[38] == 1) {
                    player.stats[38] = 0;
                    return;
                }
            }
        } else if (state == 2) {
            spawnAttachments(3);
            GameWorld.removeEntity(this);
        }
    }
}
