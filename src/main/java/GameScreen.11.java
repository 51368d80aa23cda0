import javax.microedition.lcdui.Canvas;

/**
 * Besides drawing, instances act as the world's objects. The player, both allies and every entry
 * of the GameWorld arrays read below are GameScreen values, and spawned objects are created with new
 * GameScreen.
 */
public final class GameScreen extends Canvas implements Runnable {
    /**
     * Positions are scaled by 256, since the spawn calls pass posX >> 8 and posY >> 8 to the
     * constructor. An offset of 9216 is therefore 36 in constructor units.
     */
    public int posX;
    public int posY;
    public int prevY;
    public int energy;
    public int counter2;
    public int kind;
    /**
     * Bit 0 is the facing bit. Thrown items get stats[0] of +8192 when it is clear and -8192 when
     * it is set, and drones must share it to match. Bit 0x20000 is cleared before most turns
     * toward an ally and selects action 63 in the ally fallback.
     */
    public int flags;
    public int groupId;
    public int state;
    public int subState;
    public boolean active;
    public SpriteSheet sprite;
    public int action;
    /**
     * bounds follows the same layout as the boxes built below: [0] and [2] are x limits, [1] and
     * [3] are y limits. Carried items are placed at bounds[1] + 2560.
     */
    public int[] bounds;
    /**
     * In chooseAction, indices 26 to 72 act as ability switches that fire at 1. stats[58] is the
     * counter that must reach 12, and on a thrown item stats[0] holds its horizontal speed.
     */
    public int[] stats;
    public GameScreen owner;
    public GameScreen companion;
    public static final int[][] ANIM_TABLE;
    public static GameScreen player;
    public static GameScreen allyPrimary;
    public static GameScreen allySecondary;

    /**
     * Picks a context action for this character from its active ability flags,
     * the objects it overlaps and the allies nearby. Returns true if an action was started.
     */
    private boolean chooseAction() {
        // While player.stats[41] is 1, no character starts any action here.
        if (player.stats[41] == 1) {
            return false;
        }
        // Only the first ability whose switch is 1 is tried on a call. Later abilities are not
        // checked even when that one finds no target. The gate switch is cleared before its test,
        // so it is used up even when the gate is out of reach. A gate miss falls through to the
        // token and ally checks at the end. A blocked hero slot returns false instead.
        if (stats[62] == 1) {
            stats[62] = 0;
            GameScreen other;
            if ((other = GameWorld.targets[stats[63]]).stats[0] > 0 && intersects(other.buildBounds(), buildBounds()) && GameWorld.heroSlots[0] != null) {
                // This passes whenever hero slot 0 is in neither state 8 nor state 9.
                if (GameWorld.heroSlots[0].state != 9 && GameWorld.heroSlots[0].state != 8 || GameWorld.heroSlots[0].state == 3 && subState != 3) {
                    // The character lands 9216 (36 units) past the gate's posX, always on the
                    // higher-x side, whichever side it came from.
                    posX = other.posX + 9216;
                    state = 30;
                    // The companion is moved onto the same spot, so the two stay together through
                    // the gate.
                    if (companion != null) {
                        companion.posX = posX;
                        companion.posY = posY;
                    }
                    GameWorld.queueSound(2);
                    return true;
                }
                return false;
            }
        } else if (stats[26] == 1) {
            // The first qualifying target in largeTargets, then in smallTargets, starts the action. stats[26]
            // is left at 1, so this check runs again on later calls.
            for (int idx = 0; idx < GameWorld.largeTargetCount; idx++) {
                GameScreen other;
                // Null slots are skipped, because the combined test passes only for a non-null
                // entry with flag 1. The vertical window is measured from posY + 4096.
                // Horizontally, either the target's posX or its bounds[2] may be within 8192, so a
                // wide target counts when either x edge is near.
                if (((other = GameWorld.largeTargets[idx]) == null || other.hasFlag(1)) && other != null && isAhead(other) && GameWorld.abs(other.posY - (posY + 4096)) < 12800
                        && (GameWorld.abs(other.posX - posX) <= 8192 || GameWorld.abs(other.bounds[2] - posX) <= 8192) && isPathClear(other)) {
                    setAction(83, state);
                    return true;
                }
            }
            for (int idx = 0; idx < GameWorld.smallTargetCount; idx++) {
                GameScreen other;
                if (((other = GameWorld.smallTargets[idx]) == null || other.hasFlag(1)) && other != null && isAhead(other) && GameWorld.abs(other.posY - (posY + 4096)) < 12800
                        && (GameWorld.abs(other.posX - posX) <= 8192 || GameWorld.abs(other.bounds[2] - posX) <= 8192) && isPathClear(other)) {
                    setAction(83, state);
                    return true;
                }
            }
        } else if (stats[34] == 1) {
            // Unlike the enemy scan, walkers are not null-checked, so every slot below walkerCount
            // must hold an object. The window is also wider: 15360 vertically and 10240
            // horizontally.
            for (int idx = 0; idx < GameWorld.walkerCount; idx++) {
                GameScreen other;
                if ((other = GameWorld.walkers[idx]).hasFlag(1) && isAhead(other) && GameWorld.abs(other.posY - (posY + 4096)) < 15360
                        && (GameWorld.abs(other.posX - posX) <= 10240 || GameWorld.abs(other.bounds[2] - posX) <= 10240)) {
                    setAction(83, state);
                    return true;
                }
            }
        } else if (stats[49] == 1) {
            for (int idx = 0; idx < GameWorld.droneCount; idx++) {
                GameScreen other;
                if ((other = GameWorld.drones[idx]).hasFlag(1)) {
                    int facing = 0;
                    int spare = 0;
                    // Drones must also share this character's facing bit. The reach is 14336
                    // horizontally and 11520 vertically. This ability is used once: stats[49] is
                    // cleared when it fires.
                    if (isAhead(other) && GameWorld.abs(other.posY - (posY + 4096)) < 11520
                            && (GameWorld.abs(other.posX - posX) <= 14336 || GameWorld.abs(other.bounds[2] - posX) <= 14336) && (flags & 1) == (other.flags & 1)) {
                        setAction(83, state);
                        stats[49] = 0;
                        return true;
                    }
                }
            }
        } else if (stats[31] == 1) {
            for (int idx = 0; idx < GameWorld.anchorObjectCount; idx++) {
                GameScreen other;
                // The ahead test here is made from the player, not from this character.
                if ((other = GameWorld.anchorObjects[idx]).hasFlag(1) && GameWorld.abs(other.posX - posX) < 10240 && GameWorld.abs(other.posY - (posY + 4096)) < 12800 && player.isAhead(other)) {
                    // A hazard in state 0 moves this character to exactly 10240 from it, on the
                    // side it already stood. Equal posX puts it on the higher side.
                    if (other.state == 0) {
                        if (other.posX > posX) {
                            posX = other.posX - 10240;
                        } else {
                            posX = other.posX + 10240;
                        }
                        setAction(97, state);
                        return true;
                    }
                    // A hazard in any other state clears the ability and writes -1 to
                    // player.stats[67]. The loop keeps scanning, so a later hazard in state 0 can
                    // still fire in the same call.
                    if (other.state != 0) {
                        stats[31] = 0;
                        player.stats[67] = -1;
                    }
                }
            }
        } else if (stats[27] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other;
                if ((other = GameWorld.items[idx]).kind == 1096) {
                    int[] box;
                    (box = other.buildBounds())[0] = other.posX - 4096;
                    box[1] = other.posY;
                    box[2] = other.posX + 4096;
                    box[3] = other.posY;
                    // The two position cases both reduce to isAhead(other). The item must be in
                    // state 0 and is set to 1 below, so each item fires this only once.
                    if (intersects(buildBounds(), box) && action != 89 && other.state == 0 && (posX <= other.posX && isAhead(other) || posX > other.posX && isAhead(other))) {
                        other.state = 1;
                        if (action != 89) {
                            int[] box1 = {67, 0, 1};
                            GameScreen spawned;
                            (spawned = new GameScreen(8, 1, posX >> 8, posY >> 8, box1)).flags = flags;
                        }
                        setAction(89, state);
                        stats[58] = 0;
                        stats[27] = 0;
                        // Bit 0x20000 of this character is toggled, not set, whenever the player
                        // has it.
                        if ((player.flags & 0x20000) != 0) {
                            flags ^= 0x20000;
                        }
                        return true;
                    }
                }
            }
        } else if (stats[28] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other;
                int[] box;
                (box = (other = GameWorld.items[idx]).buildBounds())[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 2304;
                box[3] = box[1] + 21760;
                if (other.kind == 57 && other.state == 0 && intersects(buildBounds(), box)) {
                    // allySecondary is tried before allyPrimary, and each must be within 12288
                    // horizontally. If neither is in range, nothing fires and the scan moves to
                    // the next item with the ability still set.
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288) {
                        // The turn toward the item happens first, and the check on the ally runs
                        // last, so the ally decides the final facing.
                        if (!isAhead(other)) {
                            turnIfBlocked(other);
                        }
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        setAction(144, state);
                        stats[58] = 0;
                        stats[28] = 0;
                        other.state = 1;
                        // An ally of kind 92 does not get action 52. Unless it is in state 7, it
                        // goes to state 4 with stats[30] = 6 and stats[17] copied from stats[25].
                        // Only other kinds add to knockoutCount and summonTotal.
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288) {
                        if (!isAhead(other)) {
                            turnIfBlocked(other);
                        }
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        setAction(144, state);
                        stats[58] = 0;
                        stats[28] = 0;
                        other.state = 1;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                }
            }
        } else if (stats[66] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other;
                int[] box;
                (box = (other = GameWorld.items[idx]).buildBounds())[0] = other.posX;
                // The box starts 5120 lower in y than the item and is 17664 wide and 9984 high.
                box[1] = other.posY - 5120;
                box[2] = box[0] + 17664;
                box[3] = box[1] + 9984;
                // Either ally within 12288 is enough, but neither ally is changed. The item goes
                // to state 2 rather than 1, and this character's state is set directly instead of
                // through setAction.
                if (other.kind == 116 && other.state == 0 && intersects(buildBounds(), box)
                        && (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 || allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288)) {
                    flags &= ~0x20000;
                    stats[58] = 0;
                    stats[66] = 0;
                    other.state = 2;
                    state = 31;
                    GameWorld.playSound(23);
                    return true;
                }
            }
        } else if (stats[44] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 3328;
                box[3] = box[1] + 21760;
                // Only an item whose groupId equals stats[50] qualifies, which ties this ability
                // to one group.
                if (other.kind == 82 && stats[50] == other.groupId && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288) {
                        if (!isAhead(other)) {
                            turnIfBlocked(other);
                        }
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        setAction(93, state);
                        spawnBurst(0);
                        stats[58] = 0;
                        stats[44] = 0;
                        other.state = 1;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288) {
                        if (!isAhead(other)) {
                            turnIfBlocked(other);
                        }
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        setAction(93, state);
                        spawnBurst(0);
                        stats[58] = 0;
                        stats[44] = 0;
                        other.state = 1;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                }
            }
        } else if (stats[38] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 7424;
                box[3] = box[1] + 10240;
                if (other.kind == 76 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288) {
                        if (!isAhead(other)) {
                            turnIfBlocked(other);
                        }
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        setAction(87, state);
                        spawnBurst(1);
                        stats[58] = 0;
                        stats[38] = 0;
                        other.state = 1;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288) {
                        if (!isAhead(other)) {
                            turnIfBlocked(other);
                        }
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        setAction(87, state);
                        spawnBurst(1);
                        stats[58] = 0;
                        stats[38] = 0;
                        other.state = 1;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                }
            }
        } else if (stats[39] == 1) {
            // Traps need no counter. The trap goes to state 1, but stats[39] stays 1.
            for (int idx = 0; idx < GameWorld.trapCount; idx++) {
                GameScreen other;
                if ((other = GameWorld.traps[idx]).hasFlag(1) && isAhead(other) && (GameWorld.abs(other.posX - posX) <= 6144 || GameWorld.abs(other.bounds[2] - posX) <= 6144)) {
                    other.state = 1;
                    setAction(97, state);
                    return true;
                }
            }
        } else if (stats[29] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other;
                int[] box;
                (box = (other = GameWorld.items[idx]).buildBounds())[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 5888;
                box[3] = box[1] + 8704;
                // There are three tiers. An ally in range whose state is not 0 gives the joint
                // action 54. Failing that, any existing ally, near or far, active or not, gives
                // the throw 48. With no ally at all, the throw still happens.
                if (other.kind == 58 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 && allySecondary.state != 0) {
                        other.state = 1;
                        // No extra object is spawned when action is already 54.
                        if (action != 54) {
                            int[] box1 = {78, 0, 1};
                            GameScreen spawned;
                            (spawned = new GameScreen(8, 1, posX >> 8, posY >> 8, box1)).flags = flags;
                        }
                        setAction(54, state);
                        spawnBurst(5);
                        stats[58] = 0;
                        stats[29] = 0;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288 && allyPrimary.state != 0) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.state = 1;
                        if (action != 54) {
                            int[] box1 = {78, 0, 1};
                            GameScreen spawned;
                            (spawned = new GameScreen(8, 1, posX >> 8, posY >> 8, box1)).flags = flags;
                        }
                        setAction(54, state);
                        spawnBurst(5);
                        stats[58] = 0;
                        stats[29] = 0;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                    if (allySecondary != null) {
                        other.flags = flags;
                        other.posX = posX;
                        // The item is moved onto this character at bounds[1] + 2560. Its speed
                        // sign is read after any turn toward the ally: +8192 with bit 0 clear,
                        // -8192 with it set.
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(48, state);
                        spawnBurst(4);
                        stats[58] = 0;
                        stats[29] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(48, state);
                        spawnBurst(4);
                        stats[58] = 0;
                        stats[29] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    // With no ally, bit 0x20000 is cleared and the throw keeps the current facing.
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(48, state);
                    spawnBurst(4);
                    stats[58] = 0;
                    stats[29] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[68] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 4352;
                box[3] = box[1] + 7936;
                if (other.kind == 119 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 && allySecondary.state != 0) {
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(8);
                        stats[58] = 0;
                        stats[68] = 0;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288 && allyPrimary.state != 0) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(8);
                        stats[58] = 0;
                        stats[68] = 0;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                    // The far tiers test for more than 12288. An ally that is within range but in
                    // state 0 matches neither the near tier nor the far tier, so the throw goes on
                    // to the next tier or to the no-ally block.
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) > 12288) {
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(9);
                        stats[58] = 0;
                        stats[68] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) > 12288) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(9);
                        stats[58] = 0;
                        stats[68] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(10, state);
                    spawnBurst(9);
                    stats[58] = 0;
                    stats[68] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[69] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 5888;
                box[3] = box[1] + 4608;
                if (other.kind == 122 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 && allySecondary.state != 0) {
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(17);
                        stats[58] = 0;
                        stats[69] = 0;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288 && allyPrimary.state != 0) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(17);
                        stats[58] = 0;
                        stats[69] = 0;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) > 12288) {
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(16);
                        stats[58] = 0;
                        stats[69] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) > 12288) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(16);
                        stats[58] = 0;
                        stats[69] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(10, state);
                    spawnBurst(16);
                    stats[58] = 0;
                    stats[69] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[70] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 8448;
                box[3] = box[1] + 8448;
                if (other.kind == 123 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 && allySecondary.state != 0) {
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(19);
                        stats[58] = 0;
                        stats[70] = 0;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288 && allyPrimary.state != 0) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(19);
                        stats[58] = 0;
                        stats[70] = 0;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) > 12288) {
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(18);
                        stats[58] = 0;
                        stats[70] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) > 12288) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(18);
                        stats[58] = 0;
                        stats[70] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(10, state);
                    spawnBurst(18);
                    stats[58] = 0;
                    stats[70] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[71] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 4352;
                box[3] = box[1] + 5376;
                if (other.kind == 124 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 && allySecondary.state != 0) {
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(21);
                        stats[58] = 0;
                        stats[71] = 0;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288 && allyPrimary.state != 0) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.state = 1;
                        setAction(9, state);
                        spawnBurst(21);
                        stats[58] = 0;
                        stats[71] = 0;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) > 12288) {
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(20);
                        stats[58] = 0;
                        stats[71] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) > 12288) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(20);
                        stats[58] = 0;
                        stats[71] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(10, state);
                    spawnBurst(20);
                    stats[58] = 0;
                    stats[71] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[72] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other;
                int[] box;
                (box = (other = GameWorld.items[idx]).buildBounds())[0] = box[0] - 5632;
                box[2] += 5632;
                if (other.kind == 125 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null) {
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(22);
                        stats[58] = 0;
                        stats[72] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(10, state);
                        spawnBurst(22);
                        stats[58] = 0;
                        stats[72] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(10, state);
                    spawnBurst(22);
                    stats[58] = 0;
                    stats[72] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[61] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 5376;
                box[3] = box[1] + 10496;
                // For kind 108, the thrown item keeps its own posY, and only posX is moved to this
                // character.
                if (other.kind == 108 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 && allySecondary.state != 0) {
                        other.state = 1;
                        setAction(134, state);
                        spawnBurst(7);
                        stats[58] = 0;
                        stats[61] = 0;
                        if (allySecondary.kind != 92) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags &= ~0x20000;
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allySecondary.state != 7) {
                            if (!allySecondary.isAhead(this)) {
                                allySecondary.flags ^= 1;
                            }
                            allySecondary.state = 4;
                            allySecondary.stats[30] = 6;
                            allySecondary.stats[17] = allySecondary.stats[25];
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288 && allyPrimary.state != 0) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.state = 1;
                        setAction(134, state);
                        spawnBurst(7);
                        stats[58] = 0;
                        stats[61] = 0;
                        if (allyPrimary.kind != 92) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags &= ~0x20000;
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.setActionWithFlag(52, 2, true);
                            GameWorld.knockoutCount++;
                            GameWorld.summonTotal++;
                        } else if (allyPrimary.state != 7) {
                            if (!allyPrimary.isAhead(this)) {
                                allyPrimary.flags ^= 1;
                            }
                            allyPrimary.state = 4;
                            allyPrimary.stats[30] = 6;
                            allyPrimary.stats[17] = allyPrimary.stats[25];
                        }
                        return true;
                    }
                    if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) > 12288) {
                        other.flags = flags;
                        other.posX = posX;
                        other.state = 1;
                        setAction(135, state);
                        spawnBurst(6);
                        stats[58] = 0;
                        stats[61] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) > 12288) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.state = 1;
                        setAction(135, state);
                        spawnBurst(6);
                        stats[58] = 0;
                        stats[61] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.state = 1;
                    setAction(135, state);
                    spawnBurst(6);
                    stats[58] = 0;
                    stats[61] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[33] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 4352;
                box[3] = box[1] + 5888;
                if (other.kind == 67 && other.state == 0 && intersects(buildBounds(), box)) {
                    // Kinds 67 and 74 have no near-ally tier, so an existing ally only changes
                    // which way this character faces.
                    if (allySecondary != null) {
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(49, state);
                        spawnBurst(10);
                        stats[58] = 0;
                        stats[33] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(49, state);
                        spawnBurst(10);
                        stats[58] = 0;
                        stats[33] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(49, state);
                    spawnBurst(10);
                    stats[58] = 0;
                    stats[33] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[37] == 1 && stats[58] >= 12) {
            for (int idx = 0; idx < GameWorld.itemCount; idx++) {
                GameScreen other = GameWorld.items[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = box[0] + 6400;
                box[3] = box[1] + 7168;
                if (other.kind == 74 && other.state == 0 && intersects(buildBounds(), box)) {
                    if (allySecondary != null) {
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(86, state);
                        spawnBurst(11);
                        stats[58] = 0;
                        stats[37] = 0;
                        if (!isAhead(allySecondary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    if (allyPrimary != null) {
                        if (!isAhead(allyPrimary)) {
                            flags &= ~0x20000;
                            flags ^= 1;
                        }
                        other.flags = flags;
                        other.posX = posX;
                        other.posY = bounds[1] + 2560;
                        other.state = 1;
                        setAction(86, state);
                        spawnBurst(11);
                        stats[58] = 0;
                        stats[37] = 0;
                        if ((flags & 1) == 0) {
                            other.stats[0] = 8192;
                        } else {
                            other.stats[0] = -8192;
                        }
                        return true;
                    }
                    flags &= ~0x20000;
                    other.flags = flags;
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    setAction(86, state);
                    spawnBurst(11);
                    stats[58] = 0;
                    stats[37] = 0;
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        } else if (stats[40] == 1) {
            // Chests need no counter and leave stats[40] set. Bit 0 is cleared before the speed is
            // chosen, so a chest is always thrown at +8192.
            for (int idx = 0; idx < GameWorld.chestCount; idx++) {
                GameScreen other = GameWorld.chests[idx];
                int[] box;
                (box = new int[4])[0] = other.posX;
                box[1] = other.posY;
                box[2] = other.posX + 9728;
                box[3] = other.posY + 5376;
                // The chest box is 9728 wide and 5376 high, measured from the chest's position.
                if (other.kind == 78 && other.state == 0 && intersects(buildBounds(), box)) {
                    other.posX = posX;
                    other.posY = bounds[1] + 2560;
                    other.state = 1;
                    if ((flags & 1) != 0) {
                        flags ^= 1;
                    }
                    setAction(88, state);
                    spawnBurst(3);
                    if ((flags & 1) == 0) {
                        other.stats[0] = 8192;
                    } else {
                        other.stats[0] = -8192;
                    }
                    return true;
                }
            }
        }
        // This is reached when no ability branch returned. A token in state 1 that overlaps this
        // character and is ahead of it becomes owner. Action 97 then starts with 1 as its second
        // argument rather than the current state.
        int[] box = buildBounds();
        for (int idx = 0; idx < GameWorld.tokenCount; idx++) {
            GameScreen other;
            if ((other = GameWorld.tokens[idx]).state == 1 && intersects(box, other.buildBounds()) && isAhead(other)) {
                owner = other;
                setAction(97, 1);
                return true;
            }
        }
        // When both allies are active and within 12288, state 18 is set before setState. setState
        // gets 195 only when nextRandom() is a multiple of 3 and cheats[8] is 1, and 96 otherwise.
        if (allySecondary != null && GameWorld.abs(posX - allySecondary.posX) <= 12288 && allySecondary.state != 0 && allyPrimary != null && GameWorld.abs(posX - allyPrimary.posX) <= 12288 && allyPrimary.state != 0) {
            state = 18;
            if (GameWorld.nextRandom() % 3 == 0 && GameWorld.cheats[8] == 1) {
                setState(195);
            } else {
                setState(96);
            }
            return true;
        }
        // Entry needs only one active ally, but the target is allySecondary whenever it is
        // non-null, even in state 0. The variable flipped is set to 1 only when allyPrimary
        // becomes the target.
        if (allySecondary != null && allySecondary.state != 0 || allyPrimary != null && allyPrimary.state != 0) {
            int toward = 0;
            int flipped = 0;
            GameScreen target;
            if (allySecondary != null) {
                target = allySecondary;
            } else {
                target = allyPrimary;
                flipped = 1;
            }
            // A kind-92 target in state 4 or 5 is ignored. The ahead test is made from the target
            // toward this character.
            if (target.kind == 92 && target.state != 4 && target.state != 5 && target.isAhead(this) || target.kind != 92 && target.isAhead(this)) {
                // Close means within 9216 horizontally and 5632 vertically. If the target is ahead
                // but farther away, the method returns false without trying the behind branch.
                if (GameWorld.abs(posX - target.posX) <= 9216 && GameWorld.abs(posY - target.posY) <= 5632) {
                    if (GameWorld.nextRandom() % 2 == 0) {
                        toward = 1;
                    }
                    // Both arms flip bit 0, so choosing allyPrimary always turns this character
                    // around.
                    if (flipped != 0) {
                        if ((flags & 1) == 0) {
                            flags |= 1;
                        } else {
                            flags ^= 1;
                        }
                    }
                    // Bit 0x20000 overrides the nextRandom choice and gives action 63. Otherwise an even
                    // nextRandom() gives 97 and an odd one gives 50.
                    if ((flags & 0x20000) != 0) {
                        setAction(63, state);
                    } else if (toward != 0) {
                        setAction(97, state);
                    } else {
                        setAction(50, state);
                    }
                    // Levers of kind 19211 in the same window and not in state 2 take a hit of
                    // type 3. The direction argument is 1 when the lever's bit 0 is clear. The
                    // last argument is 14 when toward is set and 18 otherwise, even if action 63
                    // was chosen.
                    for (int idx2 = 0; idx2 < GameWorld.enemyCount; idx2++) {
                        GameScreen other;
                        if ((other = GameWorld.enemies[idx2]).kind == 19211 && GameWorld.abs(posX - other.posX) <= 9216 && other.state != 2
                                && GameWorld.abs(posY - other.posY) <= 5632) {
                            if (toward != 0) {
                                other.applyHit(3, (other.flags & 1) == 0 ? 1 : 0, 14);
                            } else {
                                other.applyHit(3, (other.flags & 1) == 0 ? 1 : 0, 18);
                            }
                        }
                    }
                    // Guards are matched on horizontal distance only. A kind-92 guard outside
                    // states 4 to 7 and not in action 117, 118, 119 or 128 goes to state 5, or to
                    // 6 when its stats[9] is 1, and gets stats[26] = 1.
                    for (int idx2 = 0; idx2 < GameWorld.heroCount; idx2++) {
                        GameScreen other;
                        if ((other = GameWorld.heroes[idx2]).kind == 92 && GameWorld.abs(posX - other.posX) <= 9216 && other.state != 4 && other.state != 7 && other.state != 5
                                && other.state != 6 && (other.action != 117 && other.action != 118 && other.action != 119 && other.action != 128)) {
                            if (other.stats[9] != 1) {
                                other.state = 5;
                            } else {
                                other.state = 6;
                            }
                            other.stats[26] = 1;
                        }
                    }
                    return true;
                }
            } else if ((target.kind == 92 && target.state != 4 && target.state != 5 && !target.isAhead(this) || target.kind != 92 && !target.isAhead(this))
                    && GameWorld.abs(posX - target.posX) <= 9216 && GameWorld.abs(posY - target.posY) <= 5632) {
                // Here the target is behind and close. The lever direction argument is the reverse
                // of the ahead case, and the hit uses 15. The action is 97 unless bit 0x20000
                // selects 63.
                GameWorld.nextRandom();
                if (flipped != 0) {
                    if ((flags & 1) == 0) {
                        flags |= 1;
                    } else {
                        flags ^= 1;
                    }
                }
                if ((flags & 0x20000) != 0) {
                    setAction(63, state);
                } else {
                    setAction(97, state);
                }
                for (int idx2 = 0; idx2 < GameWorld.enemyCount; idx2++) {
                    GameScreen other;
                    if ((other = GameWorld.enemies[idx2]).kind == 19211 && GameWorld.abs(posX - other.posX) <= 9216 && GameWorld.abs(posY - other.posY) <= 5632 && other.state != 2) {
                        other.applyHit(3, (other.flags & 1) == 0 ? 0 : 1, 15);
                    }
                }
                for (int idx2 = 0; idx2 < GameWorld.heroCount; idx2++) {
                    GameScreen other;
                    if ((other = GameWorld.heroes[idx2]).kind == 92 && GameWorld.abs(posX - other.posX) <= 9216 && other.state != 4 && other.state != 7 && other.state != 5
                            && other.state != 6 && (other.action != 117 && other.action != 118 && other.action != 119 && other.action != 128)) {
                        if (other.stats[9] != 1) {
                            other.state = 5;
                        } else {
                            other.state = 6;
                        }
                        other.stats[26] = 1;
                    }
                }
                // This returns true whether or not any lever or guard was affected.
                return true;
            }
        }
        // This is also reached when an active ally is too far away or when no ally is active.
        return false;
    }
}
