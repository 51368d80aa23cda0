import javax.microedition.lcdui.Canvas;

/**
 * An entity driven by the state machines below, each keyed on state. Positions and bounds are
 * fixed point with 8 fractional bits, so 256 is one pixel and posX >> 8 gives whole pixels. Bounds
 * and hit areas are {left, top, right, bottom}.
 */
public final class GameScreen extends Canvas implements Runnable {

    public int posX;
    public int posY;
    public int prevX;
    public int prevY;

    public int phase;
    public int counter2;
    public int kind;
    public int flags;
    public int groupId;

    public int mode;

    public int state;

    public int subState;

    public int cooldown;

    public boolean active;

    public SpriteSheet sprite;

    public int action;
    public int frameIndex;

    public int[] bounds;

    /**
     * A general slot array whose meaning depends on the entity. The moving attacks read stats[0]
     * and stats[1] as per-update velocity, while scrollLinkedSprites reads them as indices into
     * GameWorld.enemies.
     */
    public int[] stats;

    public GameScreen owner;
    public GameScreen target;

    /**
     * Shared by every entity. The update methods dereference player with no null check, so it must
     * be set before any of them runs.
     */
    public static GameScreen player;
    /**
     * Only one ally is consulted per trigger: when the first-checked ally is non-null, the other
     * is ignored. Which ally is checked first differs between methods.
     */
    public static GameScreen allyPrimary;
    public static GameScreen allySecondary;
    /**
     * When set, shots move a third of their velocity per update, unless cooldown is positive.
     */
    public static boolean slowMotion;

    /**
     * State 0 sets the player's stats[39] while the player is near, and goes to state 2 when an
     * enemy of kind 19211 in state 3 overlaps it. State 1 waits for the player's action 97. State
     * 2 plays the animation and strikes enemies.
     */
    private void updateGuardTrigger() {
        if (state == 0) {

            int area[] = new int[4];
            // The area is the own bounds widened by 5632 (22 * 256, so 22 pixels) on each side
            // horizontally, with the height unchanged.
            area[0] = bounds[0] - 5632;

            area[1] = bounds[1];

            area[2] = bounds[2] + 5632;



            area[3] = bounds[3];


            if (intersects(area, player.buildBounds()) == true) {
                // A player in state 9 never sets the flag, and a flag that is already set is left
                // alone.
                if (player.state != 9 && player.stats[39] == 0) {
                    player.stats[39] = 1;
                }
            }



            boolean hit = false;
            for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                GameScreen other;
                // Tested against the own bounds, not the widened area, and only enemies in state 3
                // count.
                if ((other = GameWorld.enemies[idx]).kind == 19211
                        && GameWorld.enemies[idx].state == 3
                         && intersects(bounds, other.buildBounds()) == true) {
                        if (hit == false) {
                            // An enemy in action 52 only counts from frame 7 on. The hit variable
                            // limits this to the first such enemy.
                            if (other.action != 52 || other.frameIndex >= 7) {
                                hit = true;
                                state = 2;
                                // subState picks the animation: 0 and 2 use 4, 1 uses 1, and any
                                // other value leaves it unchanged.
                                if (subState == 0) {
                                    setState(4);
                                } else if (subState == 1) {
                                    setState(1);
                                } else if (subState == 2) {
                                    setState(4);
                                }

                                spawnAttachments(3);
                                // Sound 19 is skipped when it is already the current sound.
                                if (GameWorld.currentSound() != 19) {
                                    GameWorld.playSound(19);
                                }

                                // Clears the flag set in state 0, so it doesn't stay set after the
                                // trigger fires.
                                player.stats[39] = 0;
                            }
                        }
                }
            }
        } else if (state == 1) {
            if (player.action == 97) {
                if (player.frameIndex >= 2) {
                    // Bit 0 is inverted when the player's bit 0 is set, and kept otherwise.
                    if ((player.flags & 1) != 0) {
                        flags ^= (1 << 0);
                    }
                    state = 2;
                    if (GameWorld.currentSound() != 19) {
                        GameWorld.playSound(19);
                    }

                    if (subState == 0) {
                        setState(4);
                    } else if (subState == 1) {
                        setState(1);
                    } else if (subState == 2) {
                        setState(4);
                    }

                    spawnAttachments(3);
                }

                // Runs whenever the player is in action 97, even before frame 2, so the flag is
                // cleared before the frame check above can pass.
                if (player.stats[39] == 1) {
                    player.stats[39] = 0;
                    return;
                }
            }
        } else if (state == 2) {
            // Re-applies the subState animation on each update until action is 8, 2 or 5.
            if (action != 8
                    && action != 2
                    && action != 5) {
                 if (subState == 0) {
                                setState(4);
                            } else if (subState == 1) {
                                setState(1);
                            } else if (subState == 2) {
                                setState(4);
                            }
            }

            if (action == 4 || action == 1
                || action == 4) {
                // Only the first overlapping enemy is struck per update. Enemies in states 2, 3,
                // 12 and 14 are skipped.
                boolean hit = false;

                for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                    GameScreen other;
                    if ((other = GameWorld.enemies[idx]).kind == 19211
                            && GameWorld.enemies[idx].state != 2 && GameWorld.enemies[idx].state != 3
                            && GameWorld.enemies[idx].state != 12 && GameWorld.enemies[idx].state != 14
                            && intersects(bounds, other.buildBounds()) == true) {
                        if (hit == false) {
                            hit = true;
                            other.setActionWithFlag(59, 2, true);
                            GameWorld.killCount++;
                        }
                    }
                }

                // subState picks the end animation: 0 uses 8, 1 uses 2, 2 uses 5.
                if (isAtLastFrame() == true) {
                    if (subState == 0) {
                        setState(8);
                    } else if (subState == 1) {
                        setState(2);
                    } else if (subState == 2) {
                        setState(5);
                    }

                    if (subState == 1 || subState == 2) {
                        GameScreen other;
                        (other = new GameScreen(124,
                                48, posX >> 8, posY >> 8, null)
                                ).snapToGround();

                        // The spawned entity is raised 5 pixels (5 * 256) above the ground it was
                        // snapped to.
                        other.posY -= 5 * 256;
                        other.counter2 = 0;
                        other.spawnMarker(5, 6, -10);
                    }
                }
            }
        }
    }

    /**
     * Dash attack. State 0 sets the player's stats[33] when the player is near, state 1 launches,
     * state 2 flies and strikes, and state 3 finishes. The jump, retreat and slam attacks follow
     * the same pattern with other sizes, slots and numbers.
     */
    private void updateDashAttack() {
         if (state == 0) {
             int[] area = new int[4];

             area[0] = posX;

             area[1] = posY;

             // The trigger area is 17 by 23 pixels from the own top-left corner. For example, posX
             // 2560 gives a right edge of 2560 + 4352 = 6912.
             area[2] = area[0] + 17 * 256;

             area[3] = area[1] + 23 * 256;

             if (intersects(area, player.buildBounds()) == true) {
                 if (player.state != 9 && player.stats[33] == 0) {
                     // With an ally present, the flag is set only while the ally has bit 2. An
                     // ally of kind 92 in state 4 or 5 clears it again in the same call.
                     if (allyPrimary != null) {
                         if (allyPrimary.hasFlag(1 << 2)) {
                             player.stats[33] = 1;
                         } else {
                             return;
                         }

                         if (allyPrimary.kind == 92
                             && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                             player.stats[33] = 0;
                             return;
                         }
                     } else if (allySecondary != null) {
                         if (allySecondary.hasFlag(1 << 2)) {
                             player.stats[33] = 1;
                         } else {
                            return;
                         }

                         if (allySecondary.kind == 92
                             && (allySecondary.state == 4 || allySecondary.state == 5)) {
                             player.stats[33] = 0;
                             return;
                         }
                     } else {
                         player.stats[33] = 1;
                     }
                 }
             }
         } else if (state == 1) {
             // Launches on exactly frame 6 of player action 49. The flag clear after it ends the
             // call.
             if (player.action == 49
                    && player.frameIndex == 6) {
                 state = 2;
                 phase = 2;
                 if (player.stats[33] == 1) {
                    player.stats[33] = 0;
                    return;
                 }
             }
         } else if (state == 2) {
             // A wall ahead or isTargetInRange2 ends the flight before any movement this update.
             if (hasWallAhead() == true || isTargetInRange2() == true) {
                 setState(3);
                 spawnBurst(14);
                 // State 3 below waits for action 3, the same number passed to setState here, to
                 // reach its last frame.
                 state = 3;
                 phase = 2;
                 spawnAttachments(3);
                 return;
             }

             setState(2);
             spawnBurst(12);

             boolean hit = false;

             if (slowMotion && cooldown <= 0) {
                 // Integer division truncates toward zero: a velocity of -512 becomes -170, and
                 // 512 becomes 170.
                 posX += stats[0] / 3;
                 posY += stats[1] / 3;
             } else {
                 posX += stats[0];
                 posY += stats[1];
             }

             hit = false;
             for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.enemies[idx]).kind == 19211
                            && GameWorld.enemies[idx].state != 2
                            && GameWorld.enemies[idx].state != 3
                            && intersects(bounds, other.buildBounds()) == true) {
                        if (hit == false) {
                                 hit = true;
                                 // When isAhead(player) is false, the enemy gets action 132,
                                 // stats[39] set and sound 24. Otherwise it gets action 59. Both
                                 // count a hit.
                                 if (other.isAhead(player) == false) {
                                     other.stats[39] = 1;
                                     other.setActionWithFlag(132, 2, true);
                                     GameWorld.killCount++;
                                     GameWorld.playSound(24);
                                 } else {
                                     other.setActionWithFlag(59, 2, true);
                                     GameWorld.killCount++;
                                 }

                                 GameWorld.eventCount++;

                                 setState(3);
                                 spawnBurst(14);
                                // Moving to state 3 doesn't end this call: the breakable loop and
                                // the bit 2 check below still run.
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                        }
                    }
             }

             // There is no single-hit guard here. Every overlapping breakable not in state 4 or 7
             // is set to state 4 this update, and each one repeats the end-of-flight steps.
             for (int idx = 0; idx < GameWorld.breakableCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.breakables[idx]).state != 4
                            && other.state != 7
                            && intersects(bounds, other.buildBounds()) == true) {

                                other.state = 4;
                                other.stats[17] = other.stats[25];


                                setState(3);
                                spawnBurst(14);
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                    }
             }

             // An entity whose bit 2 is cleared is removed at once, even mid-flight.
             if (hasFlag(1 << 2) == false) {
                 GameWorld.removeEntity(this);
                 return;
             }
         } else if (state == 3) {
             if (action == 3) {
                if (isAtLastFrame() == true) {
                     GameWorld.playSound(24);
                     GameWorld.removeEntity(this);
                 }
             }
         }
    }

    /**
     * Same structure as updateDashAttack, with a 25 by 28 pixel area, stats[37], player action 86,
     * flight animation 1 and end animation 2.
     */
    private void updateJumpAttack() {
        if (state == 0) {
            int[] area = new int[4];
            area[0] = posX;

            area[1] = posY;

            area[2] = area[0] + 25 * 256;

            area[3] = area[1] + 28 * 256;

            if (intersects(area, player.buildBounds()) == true) {
                if (player.state != 9 && player.stats[37] == 0) {
                    if (allyPrimary != null) {
                        if (allyPrimary.hasFlag(1 << 2)) {
                            player.stats[37] = 1;
                        } else {
                            return;
                        }

                        if (allyPrimary.kind == 92
                                && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                            player.stats[37] = 0;
                            return;
                        }
                    } else if (allySecondary != null) {
                        if (allySecondary.hasFlag(1 << 2)) {
                            player.stats[37] = 1;
                        } else {
                            return;
                        }

                        if (allySecondary.kind == 92
                                && (allySecondary.state == 4 || allySecondary.state == 5)) {
                            player.stats[37] = 0;
                            return;
                        }
                    } else {
                        player.stats[37] = 1;
                    }
                }
            }
        } else if (state == 1) {
            if (player.action == 86
                    && player.frameIndex == 6) {
                state = 2;
                phase = 2;
                if (player.stats[37] == 1) {
                    player.stats[37] = 0;
                    return;
                }
            }
        } else if (state == 2) {
            if (hasWallAhead() == true || isTargetInRange2() == true) {
             setState(2);
             spawnBurst(14);
             state = 3;
             phase = 2;
             spawnAttachments(3);
             return;
            }
            setState(1);

            spawnBurst(12);
            boolean hit = false;
            if (slowMotion && cooldown <= 0) {
                posX += stats[0] / 3;
                posY += stats[1] / 3;
            } else {
                posX += stats[0];
                posY += stats[1];
            }

             hit = false;
             for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.enemies[idx]).kind == 19211
                            && GameWorld.enemies[idx].state != 2
                            && GameWorld.enemies[idx].state != 3
                            && intersects(bounds, other.buildBounds()) == true) {
                        if (hit == false) {
                                 hit = true;
                                 if (other.isAhead(player) == false) {
                                     other.stats[39] = 1;
                                     other.setActionWithFlag(132, 2, true);
                                     GameWorld.killCount++;
                                     GameWorld.playSound(24);
                                 } else {
                                     other.setActionWithFlag(59, 2, true);
                                     GameWorld.killCount++;
                                 }

                                 GameWorld.eventCount++;

                                 setState(2);
                                 spawnBurst(14);
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                        }
                    }
             }
             for (int idx = 0; idx < GameWorld.breakableCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.breakables[idx]).state != 4
                            && other.state != 7
                            && intersects(bounds, other.buildBounds()) == true) {

                                other.state = 4;
                                other.stats[17] = other.stats[25];


                                setState(2);
                                spawnBurst(14);
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                    }
             }

             if (hasFlag(1 << 2) == false) {
                 GameWorld.removeEntity(this);
                 return;
             }
        } else if (state == 3) {
             // Waits on action 2, the value given to setState when the flight ends.
             if (action == 2) {
                 if (isAtLastFrame() == true) {
                     GameWorld.playSound(24);
                     GameWorld.removeEntity(this);
                 }
             }
        }

    }

    /**
     * State 0 records the position in stats[2] and stats[3] on each update. Only with subState 1
     * does it set the player's stats[40], storing this groupId in the player's stats[50].
     */
    private void updateSpitShot() {
        if (state == 0) {
            stats[2] = posX;
            stats[3] = posY;

            int[] area = new int[4];
            area[0] = posX;

            area[1] = posY;

            // The area is 38 pixels wide and 10 high from the own top-left corner.
            area[2] = posX + 38 * 256;

            area[3] = posY + 10 * 256;

            if (intersects(area, player.buildBounds()) == true) {
                if (player.state != 9 && subState == 1 && player.stats[40] == 0) {
                    player.stats[50] = groupId;
                    player.stats[40] = 1;
                }
            }
        } else if (state == 1) {
            if (player.action == 88 && player.frameIndex == 6) {
                state = 2;
                phase = 2;
                if (player.stats[40] == 1) {
                    player.stats[40] = 0;
                    return;
                }
            }
        } else if (state == 2) {
            // There is no wall check: the shot flies until it hits a prop or creature, or loses
            // bit 2.
            setState(5);
            spawnBurst(13);
            boolean hit = false;
            if (slowMotion && cooldown <= 0) {
                posX += stats[0] / 3;
                posY += stats[1] / 3;
            } else {
                posX += stats[0];
                posY += stats[1];
            }

            hit = false;
            for (int idx = 0; idx < GameWorld.propCount; idx++) {
                GameScreen other;
                // Only the first idle prop of kind 77 is hit per update. Setting it to state 1
                // keeps it from being hit again. Action 63 switches to 64; any other action
                // switches to 60 and spawns a projectile.
                if ((other = GameWorld.props[idx]).kind == 77
                        && other.state == 0
                        && intersects(bounds, other.buildBounds()) == true) {
                    if (hit == false) {
                        hit = true;
                        other.state = 1;
                        if (other.action == 63) {
                            other.setState(64);
                        } else {
                            other.setState(60);
                            spawnProjectile(4, true);
                        }

                        state = 3;
                        phase = 2;
                    }
                }
            }

            // There is no single-hit guard: every overlapping creature in state 0 is dispatched,
            // and each one spawns a projectile and triggers effect 16.
            for (int idx = 0; idx < GameWorld.triggerCount; idx++) {
                GameScreen other;
                if ((other = GameWorld.triggers[idx]).state == 0
                        && intersects(bounds, other.buildBounds()) == true) {
                    other.target = null;
                    // Passes this entity's flags with bit 0 inverted.
                    other.onHit(9, flags ^ (1 << 0), 13);
                    GameWorld.shakeScreen(16, 16);
                    state = 3;
                    phase = 2;
                    spawnProjectile(4, true);
                }
            }

            if (hasFlag(1 << 2) == false) {
                GameWorld.removeEntity(this);
            }
        } else if (state == 3) {
            // State 3 lasts one update: the burst is spawned, then the entity is removed.
            spawnBurst(15);
            GameWorld.removeEntity(this);
        }
    }

    /**
     * Moves this entity and up to two linked enemies one pixel (256) to the right. Here stats[0]
     * and stats[1] are indices into GameWorld.enemies, with -1 meaning none.
     */
    private void scrollLinkedSprites() {
        posX += 256;

        if (stats[0] != -1 && GameWorld.enemies[stats[0]] != null) {
            GameWorld.enemies[stats[0]].posX += 256;
        }

        if (stats[1] != -1 && GameWorld.enemies[stats[1]] != null) {
            GameWorld.enemies[stats[1]].posX += 256;
        }
    }

    /**
     * With subState 59, blockObject is called for the player at 9984 (39 pixels), widened to 50
     * pixels while the player is in state 9. Other subStates skip the player and use 24 pixels for
     * actors.
     */
    private void updateBossSpawn() {
        if (state == 0) {
            if (subState == 59) {
                int range = 9984;
                if (player.state == 9) {
                    range = 50 * 256;
                }

                blockObject(player, range);
            }

            // Only actors of kind 19211 or 17420 with bit 2 set are checked.
            for (int idx = 0; idx < GameWorld.entityCount; idx++) {
                GameScreen other;
                if (((other = GameWorld.entities[idx]).kind == 19211
                        || other.kind == 17420) && other.hasFlag(1 << 2)) {
                    if (subState == 59) {
                        blockObject(other, 9984);
                    } else {
                        blockObject(other, 24 * 256);
                    }
                }
            }
        } else if (state == 1) {
            if (action == 60) {
                 if (isAtLastFrame() == true) {
                     setState(61);
                     spawnAttachments(4);
                     // Arguments for a spawned entity of type 8, with the same values as the
                     // action 64 effect below.
                     int[] effectArgs = new int[3];

                     effectArgs[0] = 14;
                     effectArgs[1] = 0;
                     effectArgs[2] = 1;
                     new GameScreen(8, 1,
                             posX >> 8, posY >> 8, effectArgs);
                     // Every overlapping enemy not in state 2 is struck, with no single-hit limit.
                     for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                         GameScreen other;
                         if ((other = GameWorld.enemies[idx]).kind == 19211
                                 && intersects(bounds, other.buildBounds()) == true) {
                             if (other.state != 2) {
                                 other.setActionWithFlag(59, 2, true);
                                 GameWorld.killCount++;
                                 GameWorld.eventCount++;
                             }
                         }
                     }
                 }
            }

            if (action == 61) {
                 if (isAtLastFrame() == true) {
                     GameWorld.removeEntity(this);
                 }
            }

            if (action == 64) {
                 if (isAtLastFrame() == true) {
                     GameWorld.playSound(24);
                     GameWorld.removeEntity(this);

                     spawnAttachments(4);
                     int[] effectArgs = new int[3];
                     effectArgs[0] = 14;
                     effectArgs[1] = 0;
                     effectArgs[2] = 1;
                     // Placed 8 pixels right of and 42 pixels below this entity's pixel position.
                     new GameScreen(8, 1,
                             (posX >> 8) + 8,
                             (posY >> 8) + 42, effectArgs);
                 }
            }
        }
    }

    /**
     * Skipped entirely while events are disabled or before difficulty reaches stats[6]. In that
     * case prevX and prevY also keep their old values.
     */
    private void updateFacing() {
        if (GameWorld.eventsEnabled == false
                    || stats[6] > GameWorld.difficulty) {
        } else {
            int[] ownBounds = buildBounds();
            // compare against the vertical middle of this entity
            ownBounds[1] += (ownBounds[3] - ownBounds[1]) >> 1;

            int[] playerBounds = player.buildBounds();
            // Phase 2 is set when the player's bottom edge is above the midpoint; for example, top
            // 2560 and bottom 7680 give 5120. A player in state 25 always gives phase 1.
            if (playerBounds[3] < ownBounds[1] && player.state != 25) {
                phase = 2;
            } else {
                phase = 1;
            }

            prevX = posX;
            prevY = posY;
        }
    }

    /**
     * Same structure as updateDashAttack, but allySecondary is checked first. It uses a 21 by 41
     * pixel area, stats[61], player actions 135 and 134, flight animation 5 and end animation 6.
     */
    private void updateRetreatAttack() {
        if (state == 0) {
            int[] area = new int[4];

            area[0] = posX;

            area[1] = posY;

            area[2] = area[0] + 21 * 256;

            area[3] = area[1] + 41 * 256;

            if (intersects(area, player.buildBounds()) == true) {
                if (player.state != 9 && player.stats[61] == 0) {
                    if (allySecondary != null) {
                        if (allySecondary.hasFlag(1 << 2)) {
                            player.stats[61] = 1;
                        } else {
                            return;
                        }

                        if (allySecondary.kind == 92
                                && (allySecondary.state == 4 || allySecondary.state == 5)) {
                            player.stats[61] = 0;
                            return;
                        }
                    } else if (allyPrimary != null) {
                        if (allyPrimary.hasFlag(1 << 2)) {
                            player.stats[61] = 1;
                        } else {
                            return;
                        }

                        if (allyPrimary.kind == 92
                                && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                            player.stats[61] = 0;
                            return;
                        }
                    } else {
                        player.stats[61] = 1;
                    }
                }
            }
        } else if (state == 1) {
            if (player.action == 135
                    && player.frameIndex == 6) {
                state = 2;
                phase = 2;
                if (player.stats[61] == 1) {
                    player.stats[61] = 0;
                    return;
                }
            } else if (player.action == 134) {
                if (player.frameIndex == 5) {
                    spawnAttachments(8);
                }

                if (player.isAtLastFrame() == true) {
                    state = 3;
                }
                if (player.stats[61] == 1) {
                    player.stats[61] = 0;
                    return;
                }
            }
        } else if (state == 2) {
            if (hasWallAhead() == true || isTargetInRange2() == true) {
            setState(6);
            spawnBurst(14);
            state = 3;
            phase = 2;
            spawnAttachments(3);
            return;
            }
            setState(5);
            spawnBurst(12);
            boolean hit = false;

             if (slowMotion && cooldown <= 0) {
                 posX += stats[0] / 3;
                 posY += stats[1] / 3;
             } else {
                 posX += stats[0];
                 posY += stats[1];
             }

             hit = false;
             for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.enemies[idx]).kind == 19211
                            && GameWorld.enemies[idx].state != 2
                            && GameWorld.enemies[idx].state != 3
                            && intersects(bounds, other.buildBounds()) == true) {
                        if (hit == false) {
                                 hit = true;
                                 if (other.isAhead(player) == false) {
                                     other.stats[39] = 1;
                                     other.setActionWithFlag(132, 2, true);
                                     GameWorld.killCount++;
                                     GameWorld.playSound(24);
                                 } else {
                                     other.setActionWithFlag(59, 2, true);
                                     GameWorld.killCount++;
                                 }

                                 GameWorld.eventCount++;

                                 setState(6);
                                 spawnBurst(14);
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                        }
                    }
             }

             for (int idx = 0; idx < GameWorld.breakableCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.breakables[idx]).state != 4
                            && other.state != 7
                            && intersects(bounds, other.buildBounds()) == true) {

                                other.state = 4;
                                other.stats[17] = other.stats[25];


                                setState(6);
                                spawnBurst(14);
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                    }
             }

             if (hasFlag(1 << 2) == false) {
                 GameWorld.removeEntity(this);
                 return;
             }
        } else if (state == 3) {
            // Only action 6 waits for its last frame. Any other action removes the entity at once,
            // which covers a state 3 reached through action 134.
            if (action == 6) {
                if (isAtLastFrame() == true) {
                    GameWorld.removeEntity(this);
                    GameWorld.playSound(24);
                }
            } else if (action != 6) {
                GameWorld.removeEntity(this);
            }
        }
    }

    /**
     * Same structure as updateRetreatAttack, with allySecondary checked first, a 23 by 34 pixel
     * area, stats[29], player actions 48 and 54, flight animation 3 and end animation 4.
     */
    private void updateSlamAttack2() {
        if (state == 0) {
            int[] area = new int[4];

            area[0] = posX;

            area[1] = posY;

            area[2] = area[0] + 23 * 256;

            area[3] = area[1] + 34 * 256;

            if (intersects(area, player.buildBounds()) == true) {
                if (player.state != 9 && player.stats[29] == 0) {
                    if (allySecondary != null) {
                        if (allySecondary.hasFlag(1 << 2)) {
                            player.stats[29] = 1;
                        } else {
                            return;
                        }

                        if (allySecondary.kind == 92
                                && (allySecondary.state == 4 || allySecondary.state == 5)) {
                            player.stats[29] = 0;
                            return;
                        }
                    } else if (allyPrimary != null) {
                        if (allyPrimary.hasFlag(1 << 2)) {
                            player.stats[29] = 1;
                        } else {
                            return;
                        }

                        if (allyPrimary.kind == 92
                                && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                            player.stats[29] = 0;
                            return;
                        }
                    } else {
                        player.stats[29] = 1;
                    }
                }
            }
        } else if (state == 1) {
            if (player.action == 48
                    && player.frameIndex == 6) {
                state = 2;
                phase = 2;
                if (player.stats[29] == 1) {
                    player.stats[29] = 0;
                    return;
                }
            } else if (player.action == 54) {
                if (player.isAtLastFrame() == true) {
                    state = 3;
                }
                if (player.stats[29] == 1) {
                    player.stats[29] = 0;
                    return;
                }
            }
        } else if (state == 2) {
            if (hasWallAhead() == true || isTargetInRange2() == true) {
            // The type 8 effect is spawned only while action isn't 4, and it takes this entity's
            // flags.
            if (action != 4) {
            int[] effectArgs = new int[] {
                    79, 0, 1
            };
            (new GameScreen(8, 1,
                    posX >> 8, posY >> 8, effectArgs)
                    ).flags = flags;
            }

            setState(4);
            spawnBurst(14);
            state = 3;
            phase = 2;
            spawnAttachments(3);
            return;
            }
            setState(3);
            spawnBurst(12);
            boolean hit = false;
             boolean extraHit = false;
             if (slowMotion && cooldown <= 0) {
                 posX += stats[0] / 3;
                 posY += stats[1] / 3;
             } else {
                 posX += stats[0];
                 posY += stats[1];
             }

             hit = false;
             for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.enemies[idx]).kind == 19211
                            && GameWorld.enemies[idx].state != 2
                            && GameWorld.enemies[idx].state != 3
                            && intersects(bounds, other.buildBounds()) == true) {
                        if (hit == false) {
                                 hit = true;
                                 if (other.isAhead(player) == false) {
                                     other.stats[39] = 1;
                                     other.setActionWithFlag(132, 2, true);
                                     GameWorld.killCount++;
                                 } else {
                                     other.setActionWithFlag(59, 2, true);
                                     GameWorld.killCount++;
                                 }

                                 GameWorld.eventCount++;

                                 if (action != 4) {
                                     int[] effectArgs = new int[] {
                                             79, 0, 1
                                     };
                                     (new GameScreen(8, 1,
                                             posX >> 8, posY >> 8, effectArgs)
                                             ).flags = flags;
                                     }

                                     // Unlike the other attacks, sound 24 plays for every enemy
                                     // hit, not only when isAhead is false.
                                     GameWorld.playSound(24);

                                         setState(4);
                                         spawnBurst(14);
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                        }
                    }
             }

              for (int idx = 0; idx < GameWorld.breakableCount; idx++) {
                 GameScreen other;
                    if ((other = GameWorld.breakables[idx]).state != 4
                            && other.state != 7
                            && intersects(bounds, other.buildBounds()) == true) {

                                other.state = 4;
                                other.stats[17] = other.stats[25];

                                     if (action != 4) {
                                     int[] effectArgs = new int[] {
                                             79, 0, 1
                                     };
                                     (new GameScreen(8, 1,
                                             posX >> 8, posY >> 8, effectArgs)).flags = flags;
                                     }

                                         setState(4);
                                         spawnBurst(14);
                                state = 3;
                                phase = 2;
                                if (posX < other.posX) {
                                    posX = other.posX;
                                } else {
                                    posX = other.posX;
                                }



                                spawnAttachments(3);
                    }
             }

             if (hasFlag(1 << 2) == false) {
                 GameWorld.removeEntity(this);
                 return;
             }
        } else if (state == 3) {
             // Action 4 waits for its last frame. Any other action removes the entity at once.
             if (action == 4) {
                 if (isAtLastFrame() == true) {
                     GameWorld.playSound(24);
                     GameWorld.removeEntity(this);
                 }
             } else if (action != 4) {
                 GameWorld.removeEntity(this);
             }  
        }
    }
}
