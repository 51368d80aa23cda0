import javax.microedition.lcdui.Canvas;

/**
 * Each instance is one actor, and the static fields are world state shared by all of them.
 * Positions are fixed point with 8 fractional bits: pos >> 8 gives whole units and pos >> 12 a
 * tile index, so one tile is 4096, or 16 units. Bit 0 of flags set means facing negative x.
 */
public final class GameScreen extends Canvas implements Runnable {
    public static int[] delayTable;
    public int posX, posY;
    public int state;
    public int phase;
    public int subState;
    public int counter2;
    public int kind;
    public int health;
    public int cooldown;
    public int groupId;
    public int action;
    public int frameIndex;
    public int flags;
    public boolean active;
    public int[] stats;
    public GameScreen owner;
    public int[] bounds;

    public static GameScreen camera;

    // 0 = no separation, 1 = push the player away, 2 = move this actor away from the player
    private int chooseMoveMode() {

        // Checks run in order and the first match wins, so moving a test changes which mode
        // applies.
        if (player.state == 2) return 0;
        if (player.state == 26 || player.state == 27 || player.state == 28 || player.state == 29 || player.state == 32) return 2;
        if (player.stats[41] == 1) return 2;
        if (allyPrimary != null && allySecondary != null) {
            if (GameWorld.abs(player.posX - allyPrimary.posX) < 8192 && GameWorld.abs(player.posX - allySecondary.posX) < 8192) return 2;
        }
        if (this.groupId != 0 && (player.state == 11 || player.action == 67)) return 0;
        if (player.state != 11 && player.state != 12 && player.action != 26 && player.action != 20 && player.action != 25 && player.action != 21 && player.action != 67 && player.action != 102 && player.action != 103 && player.action != 104 && player.state != 34) {
            if (player.state == 12) return 0;
            if (player.action != 50 && player.action != 97 && player.action != 96 && player.action != 195) {
                if ((this.kind == 19211 && (this.state == 2 || this.state == 4)) || (this.kind == 92 && (this.state == 7 || this.state == 4 || this.state == 6 || this.state == 3 && this.subState == 4))) return 0;
                // The rules below apply unless slowMotion or GameWorld.screenLocked holds and the
                // player is within 8192 (32 units) of either edge of the 45056-wide view starting
                // at -camera.posX. In that held case, a kind 19211 actor that is not finishing
                // action 8 answers 2, so the actor moves and the player is not pushed.
                if (!slowMotion && !GameWorld.screenLocked || player.posX >= -camera.posX + 8192 && player.posX <= -camera.posX + 45056 - 8192 || this.kind != 19211 || this.state == 8 && !isAtLastFrame()) {
                    if (player.stats[26] == 1 && (this.state == 2 || this.subState == 2)) return 0;
                    if (player.action == 58 || player.action == 24) {
                        if (player.stats[26] == 1) return 2;
                    }
                    if (this.kind == 19211 && this.state == 3 && this.health <= 0) return 0;
                    if (this.kind == 19211 && this.state == 8 && !isAtLastFrame()) return 0;
                    if (this.kind == 92 && this.state == 3 && (this.subState == 2 || this.subState == 3)) return 0;
                    // The default is 1. These player actions answer 2, so the actor moves instead
                    // of the player.
                    return player.action != 32 && player.action != 33 && player.action != 34 && player.action != 27 && player.action != 28 && player.action != 30 && player.action != 24 && player.action != 35 && player.action != 36 && player.action != 37 && player.action != 143 && player.action != 145 && player.action != 146 && player.action != 31 && player.action != 39 && player.action != 148 && player.action != 40 && player.action != 149 ? 1 : 2;
                } else {
                    return 2;
                }
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }

    /**
     * Fires trigger stats[22] + 100 with stats[42] once, then zeroes stats[22] so repeat calls do
     * nothing. Zero or negative means nothing is pending.
     */
    private void clearPendingEffect() {
        if(this.stats[22] > 0) {
            GameWorld.setTrigger(this.stats[22] + 100, this.stats[42]);
            this.stats[22] = 0;
        }

    }

    /**
     * Only event 6 acts, and only for stats[12] 0 to 5 on levels 0 to 13. Both branches are
     * identical: stats[14] becomes -1 for an owner of kind 17420, 17421 or 17474, otherwise
     * getAttackRange(). Other levels leave stats[14] unchanged. stats[14] is later passed to
     * spawnEffect on death.
     */
    private void updateTargetSlot(int eventId) {
        switch(eventId) {
            case 6:
                switch(this.stats[12]) {
                    case 0:
                    case 5:
                        switch(GameWorld.stageId) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                                if(this.owner != null && (this.owner.kind == 17421 || this.owner.kind == 17420 || this.owner.kind == 17474)) {
                                    this.stats[14] = -1;
                                } else {
                                    this.stats[14] = this.getAttackRange();
                                }
                            // Levels 0 to 13 fall through into this break, and outer cases 0 and 5
                            // fall through into the outer default.
                            default:
                                break;
                        }
                    default:
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        switch(GameWorld.stageId) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                                if(this.owner != null && (this.owner.kind == 17421 || this.owner.kind == 17420 || this.owner.kind == 17474)) {
                                    this.stats[14] = -1;
                                } else {
                                    this.stats[14] = this.getAttackRange();
                                }
                            default:
                                break;
                        }
                }
            default:
        }
    }

    private boolean isBlockedAhead() {
        // The probe sits 32 units ahead in the facing direction and 41 units (48 - 7) above posY,
        // turned back into tile indices. Any tile value other than 8 counts as blocked.
        if(getTileAt((this.posX >> 8) + (int)((this.flags & 1) != 0 ? -32 : 32) << 8 >> 12, (this.posY >> 8) - 48 + 7 << 8 >> 12) != 8) {
            return true;
        }
        return false;
    }

    /**
     * Snaps posX to a tile boundary when the probed tile one row up has value 8. Walking probes
     * the facing side, action 18 probes the opposite side, and actions 134/62 probe two tiles
     * away. Example: posX 0x5A00 is tile 5 and becomes 0x5000 or 0x6000.
     */
    private void snapToTileEdge() {
        int tileX = this.posX >> 12;
        int tileY = this.posY >> 12;
        if(this.action != 18 && this.action != 134 && this.action != 62 && (this.flags & 1) == 0 && getTileAt(tileX + 1, tileY - 1) == 8) {
            this.posX = tileX << 12;
        }

        if(this.action != 18 && this.action != 134 && this.action != 62 && (this.flags & 1) != 0 && getTileAt(tileX - 1, tileY - 1) == 8) {
            this.posX = tileX + 1 << 12;
        }

        if(this.action == 18 && (this.flags & 1) != 0 && getTileAt(tileX + 2, tileY - 1) == 8) {
            this.posX = tileX << 12;
        }

        if(this.action == 18 && (this.flags & 1) == 0 && getTileAt(tileX - 1, tileY - 1) == 8) {
            this.posX = tileX + 1 << 12;
        }

        if((this.action == 134 || this.action == 62) && (this.flags & 1) != 0 && getTileAt(tileX - 2, tileY - 1) == 8) {
            this.posX = tileX + 1 << 12;
        }

        if((this.action == 134 || this.action == 62) && (this.flags & 1) == 0 && getTileAt(tileX + 2, tileY - 1) == 8) {
            this.posX = tileX - 1 << 12;
        }

    }

    private void updateAi3() {

        // phase is 2 while the player is in state 11, otherwise 1.
        this.phase = player.state == 11 ? 2 : 1;

        this.snapToTileEdge();
        // Boss zones are checked in whole units (pos >> 8): level 2 at x ≥ 1127 and y ≥ 448, level
        // 5 at x ≥ 2795, and level 12 at x ≥ 1151 and y ≤ 210. Entry raises stats[24] to at least
        // stats[32] and never lowers it.
        if(GameWorld.bossActive == 0 && this.state != 7 && this.stats[9] == 1) {
            if(GameWorld.stageId == 2 && player.posX >> 8 >= 1127 && player.posY >> 8 >= 448) {
                GameWorld.bossActive = 1;
                if(this.stats[24] < this.stats[32]) {
                    this.stats[24] = this.stats[32];
                }
            } else if(GameWorld.stageId == 5 && player.posX >> 8 >= 2795) {
                GameWorld.bossActive = 1;
                if(this.stats[24] < this.stats[32]) {
                    this.stats[24] = this.stats[32];
                }
            } else if(GameWorld.stageId == 12 && player.posX >> 8 >= 1151 && player.posY >> 8 <= 210) {
                GameWorld.bossActive = 1;
                if(this.stats[24] < this.stats[32]) {
                    this.stats[24] = this.stats[32];
                }
            }
        }

        this.snapToGround();
        int moveMode = this.chooseMoveMode();
        if(moveMode != 0) {
            int distY = player.posY - this.posY;
            boolean inContact = false;
            // Contact means less than 10240 (40 units) apart vertically and less than 8192 (32
            // units) horizontally. That is the same 32 units the push restores, so one push ends
            // contact.
            if(GameWorld.abs(distY) < 10240 && GameWorld.abs(this.posX - player.posX) < 8192) {
                inContact = true;
            }

            if(inContact) {
                int savedX;
                int offset;
                int tileX;
                int tileY;
                if(moveMode == 1) {
                    savedX = player.posX;
                    offset = 8192;
                    // The player keeps the side it is already on. On an exact tie it is placed 32
                    // units to the right.
                    if(player.posX < this.posX) {
                        offset = -8192;
                    }

                    player.posX = this.posX + offset;
                    tileX = player.posX + 2048 >> 12;
                    tileY = player.posY >> 12;
                    // The 2048 (half tile) bias rounds the landing point to the nearest tile edge.
                    // If either tile under that edge is not blocking, the player stands over a
                    // gap.
                    if(!isBlockingTile(getTileAt(tileX - 1, tileY + 1)) || !isBlockingTile(getTileAt(tileX, tileY + 1))) {
                        int fallTiles;
                        // The drop is measured from player.stats[3] in whole tiles, and more
                        // than 9 tiles kills. A difference of 40960 gives 10 and kills; 36864
                        // gives 9 and only falls.
                        if((fallTiles = player.posY - player.stats[3] >> 12) > 9) {
                            player.health = 0;
                            GameWorld.redrawFlags = GameWorld.redrawFlags | '\uffff' << 16;
                            player.setState(51);
                            // state is written after setState(51), so it ends at 2 whatever
                            // setState set. chooseMoveMode answers 0 for a player in state 2, so
                            // no further separation moves the body.
                            player.state = 2;
                        } else if(!isPortalTile(getTileAt(tileX - 1, tileY + 1)) && !isPortalTile(getTileAt(tileX, tileY + 1))) {
                            player.setAction(39, 1);
                        }
                    }

                    // The pushed position is reverted if the player cannot stand there, but the
                    // fall or death decided above is kept.
                    if(!player.canStand(true)) {
                        player.posX = savedX;
                    }
                } else if(moveMode == 2) {
                    savedX = this.posX;
                    offset = 8192;
                    // The actor goes to the far side of the player. On an exact tie it lands 32
                    // units to the right of the player.
                    if(player.posX > this.posX) {
                        offset = -8192;
                    }

                    this.posX = player.posX + offset;
                    if(!this.canStand(true)) {
                        this.posX = savedX;
                    }

                    // After the move, both tiles under the new spot must block, so the actor is
                    // never left over a gap. Otherwise it goes back and bit 25 of the player's
                    // flags is cleared.
                    boolean p1 = isBlockingTile(getTileAt(this.posX + 2048 >> 12, (this.posY >> 12) + 1));
                    boolean p2 = isBlockingTile(getTileAt((this.posX + 2048 >> 12) - 1, (this.posY >> 12) + 1));
                    if(!p1 || !p2) {
                        this.posX = savedX;
                        // -33554433 is ~(1 << 25), which clears bit 25 only.
                        player.flags &= -33554433;
                    }
                } else if(moveMode == 3) {
                    player.flags &= -33554433;
                    this.flags &= -33554433;
                }
            }
        }

        // States 1 to 6 run only when stats[9] is 0, or when the boss fight is on and stats[45] is
        // 1. An actor with stats[9] at 1 stands still until then. State 7 runs regardless.
        switch(this.state) {
            case 1:
                if(GameWorld.bossActive != 1 || this.stats[45] != 1) {
                    if(this.stats[9] == 0) {
                        this.updateIdleState2();
                    }
                    break;
                }

                this.updateIdleState2();
                break;
            case 2:
                if(GameWorld.bossActive != 1 || this.stats[45] != 1) {
                    if(this.stats[9] == 0) {
                        this.updateReturnState();
                    }
                    break;
                }

                this.updateReturnState();
                break;
            case 3:
                if(GameWorld.bossActive != 1 || this.stats[45] != 1) {
                    if(this.stats[9] == 0) {
                        this.updateChaseState();
                    }
                    break;
                }

                this.updateChaseState();
                break;
            case 4:
                if(GameWorld.bossActive != 1 || this.stats[45] != 1) {
                    if(this.stats[9] == 0) {
                        this.updateSummonState();
                    }
                    break;
                }

                this.updateSummonState();
                break;
            case 5:
                if(GameWorld.bossActive != 1 || this.stats[45] != 1) {
                    if(this.stats[9] == 0) {
                        this.updateHideState();
                    }
                    break;
                }

                this.updateHideState();
                break;
            case 6:
                if(GameWorld.bossActive != 1 || this.stats[45] != 1) {
                    if(this.stats[9] == 0) {
                        this.updateStunState();
                    }
                    break;
                }

                this.updateStunState();
                break;
            case 7:
                this.updateAttackState();
                break;
            default:
        }

    }

    /**
     * Patrols between stats[4] (left end) and stats[5] (right end). subState 2 walks right, 0
     * waits at the right end for stats[7] ticks, 3 walks left, and 1 waits at the left end for
     * stats[6] ticks. subState 4 re-picks from facing and position. A negative wait never expires.
     */
    private void updateIdleState2() {
        if(this.stats[27] == 1) {
            this.stats[27] = 0;
        }

        if(this.stats[26] == 1) {
            this.stats[26] = 0;
        }

        // stats[10] is the reach that canStepTo tests. It is reset from stats[11] every tick in
        // states 1 to 3.
        this.stats[10] = this.stats[11];
        if(this.tryStartChase()) {
        } else {
            switch(this.subState) {
                case 0:
                    this.setState(0);
                    // -2 is ~1, which clears bit 0 so the actor faces positive x.
                    this.flags &= -2;
                    if(this.stats[17] < 0) {
                    } else {
                        --this.stats[17];
                        if(this.stats[17] > 0) {
                        } else {
                            this.flags |= 1;
                            this.subState = 3;
                            this.setState(3);
                        }
                    }
                    break;
                case 1:
                    this.setState(0);
                    this.flags |= 1;
                    if(this.stats[17] < 0) {
                    } else {
                        --this.stats[17];
                        if(this.stats[17] > 0) {
                        } else {
                            this.flags &= -2;
                            this.subState = 2;
                            this.setState(3);
                        }
                    }
                    break;
                case 2:
                    // A running action 3 finishes before walking resumes.
                    if(this.action == 3 && !this.isAtLastFrame()) {
                    } else {
                        if(this.posX >= this.stats[5]) {
                            this.posX = this.stats[5];
                            this.subState = 0;
                            this.stats[17] = this.stats[7];
                        } else {
                            this.flags &= -2;
                            this.setState(127);
                        }
                    }
                    break;
                case 3:
                    if(this.action == 3 && !this.isAtLastFrame()) {
                    } else {
                        if(this.posX <= this.stats[4]) {
                            this.posX = this.stats[4];
                            this.subState = 1;
                            this.stats[17] = this.stats[6];
                        } else {
                            this.flags |= 1;
                            this.setState(127);
                        }
                    }
                    break;
                case 4:
                    this.setState(0);
                    // Off the row recorded in stats[19], the patrol range collapses to the current
                    // x with endless waits, so the actor stands and no longer turns.
                    if(this.stats[19] != this.posY) {
                        this.stats[4] = this.posX;
                        this.stats[5] = this.posX;
                        this.stats[6] = -1;
                        this.stats[7] = -1;
                    }

                    if((this.flags & 1) == 0) {
                        if(this.posX < this.stats[5]) {
                            this.subState = 2;
                        } else {
                            this.subState = 0;
                            this.stats[17] = this.stats[7];
                        }
                    } else if(this.posX > this.stats[4]) {
                        this.subState = 3;
                    } else {
                        this.subState = 1;
                        this.stats[17] = this.stats[6];
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * The chase starts only when canStepTo passes and the actor is inside the view, inset by
     * stats[12] on both sides. stats[17] = 3 is the pause counted by updateReturnState.
     */
    private boolean tryStartChase() {
        if(this.canStepTo(this.stats[10], true, false, false) && this.posX >= -camera.posX + this.stats[12] && this.posX <= -camera.posX + 45056 - this.stats[12]) {
            this.state = 2;
            if(this.stats[9] != 1) {
                this.spawnAttachments(5);
            }

            this.stats[17] = 3;
            return true;
        } else {
            return false;
        }
    }

    /**
     * State 2 pauses for stats[17] ticks. Then the same reach and view test chooses between chase
     * (state 3) and patrol re-entry (subState 4).
     */
    private void updateReturnState() {
        this.stats[10] = this.stats[11];
        this.setState(0);
        turnIfBlocked(player);
        --this.stats[17];
        if(this.stats[17] <= 0) {
            if(!this.canStepTo(this.stats[10], true, false, false) || this.posX < -camera.posX + this.stats[12] || this.posX > -camera.posX + 45056 - this.stats[12]) {
                this.state = 1;
                this.subState = 4;
                return;
            }

            this.state = 3;
            this.subState = 0;
            this.stats[17] = 1;
        }

    }

    private void updateChaseState() {
        this.stats[10] = this.stats[11];
        if(this.subState == 0) {
            if(this.action == 116 && this.isAtLastFrame()) {
                this.setState(114);
            } else if(this.action == 114 && this.isAtLastFrame()) {
                this.setState(0);
            }

            // The decision runs when stats[17] runs out and the player's health is not negative.
            // Either stats[26] or stats[27] set skips the reach and view test. stats[39] counts
            // shots: under 2 fires again; at 2 a boss charges and any other actor may slam.
            --this.stats[17];
            if(this.stats[17] <= 0 && player.health >= 0) {
                if(this.canStepTo(this.stats[10], true, false, false) && this.posX >= -camera.posX + this.stats[12] && this.posX <= -camera.posX + 45056 - this.stats[12] || this.stats[26] != 0 || this.stats[27] != 0) {
                    if(this.stats[26] == 0 && this.stats[27] == 0) {
                        if(this.stats[39] < 2) {
                            this.stats[17] = 1;
                            this.subState = 1;
                        } else {
                            if(this.stats[9] == 1) {
                                this.stats[39] = 0;
                                this.stats[27] = 1;
                                turnIfBlocked(player);
                                this.setState(117);
                                this.stats[17] = 4;
                                this.subState = 2;
                            } else if(this.stats[9] == 0) {
                                // A slam needs the actor inside stats[43]..stats[44], or outside
                                // it but facing back toward it. The player must also be within the
                                // patrol range and more than 12800 (50 units) away. Otherwise the
                                // shot count resets and the actor fires again.
                                if((this.posX <= this.stats[44] && this.posX >= this.stats[43] || this.posX > this.stats[44] && (this.flags & 1) != 0 || this.posX < this.stats[43] && (this.flags & 1) == 0) && player.posX <= this.stats[5] && player.posX >= this.stats[4] && GameWorld.abs(player.posX - this.posX) > 12800) {
                                    this.stats[41] = 0;
                                    this.stats[39] = 0;
                                    this.stats[27] = 1;
                                    this.subState = 4;
                                    this.stats[17] = 0;
                                } else {
                                    this.stats[41] = 0;
                                    this.stats[39] = 0;
                                    this.stats[17] = 1;
                                    this.subState = 1;
                                }
                            }
                        }
                    } else if(this.stats[26] == 1) {
                        turnIfBlocked(player);
                        this.setState(128);
                        this.stats[17] = 4;
                        this.subState = 3;
                    } else if(this.stats[27] == 1) {
                        if(this.stats[9] == 1) {
                            turnIfBlocked(player);
                            this.setState(117);
                            this.stats[17] = 4;
                            this.subState = 2;
                        } else if((this.posX <= this.stats[44] && this.posX >= this.stats[43] || this.posX > this.stats[44] && (this.flags & 1) != 0 || this.posX < this.stats[43] && (this.flags & 1) == 0) && player.posX <= this.stats[5] && player.posX >= this.stats[4] && GameWorld.abs(player.posX - this.posX) > 12800) {
                            this.stats[41] = 0;
                            this.stats[39] = 0;
                            this.stats[27] = 1;
                            this.subState = 4;
                            this.stats[17] = 0;
                        } else {
                            this.stats[41] = 0;
                            this.stats[39] = 0;
                            this.stats[17] = 1;
                            this.subState = 1;
                        }
                    }
                } else {
                    this.state = 1;
                    this.subState = 4;
                    this.stats[39] = 0;
                    return;
                }

                // Facing toward the player is set after the subState is chosen. The early return
                // above leaves facing unchanged.
                if(player.posX < this.posX) {
                    if((this.flags & 1) == 0) {
                        this.flags |= 1;
                    }
                } else if((this.flags & 1) != 0) {
                    this.flags &= -2;
                }
            }
        }

        switch(this.subState) {
            case 0:
            default:
                break;
            case 1:
                if(this.action != 18) {
                    this.setState(16);
                }

                if(player.action == 46 && this.stats[9] == 0 && intersects(player.buildBounds(), this.buildBounds()) && this.action != 18) {
                    this.setState(18);
                }

                // During action 18, a non-boss that has crossed a patrol end is clamped to it and
                // switches to the 128 attack.
                if(this.action == 18 && this.stats[9] == 0) {
                    if(this.posX < this.stats[4]) {
                        this.posX = this.stats[4];
                        turnIfBlocked(player);
                        this.setState(128);
                        this.stats[17] = 4;
                        this.subState = 3;
                        return;
                    }

                    if(this.posX > this.stats[5]) {
                        this.posX = this.stats[5];
                        turnIfBlocked(player);
                        this.setState(128);
                        this.stats[17] = 4;
                        this.subState = 3;
                        return;
                    }
                }

                // The shot leaves at frame 3 of action 16, placed 25 units ahead and 30 above in
                // whole units, and takes this actor's facing. It also counts toward stats[39].
                if(this.action == 16 && this.frameIndex == 3) {
                    ++this.stats[39];
                    this.spawnAttachments(0);
                    GameWorld.shakeScreen(8, 8);
                    int emptyLength = 0;
                    int spawnY = this.posY >> 8;
                    int spawnX = this.posX >> 8;
                    spawnY -= 30;
                    if((this.flags & 1) == 0) {
                        spawnX += 25;
                    } else {
                        spawnX -= 25;
                    }

                    int[] emptyArray = new int[emptyLength];

                    GameScreen projectile;
                    (projectile = new GameScreen(87, 7, spawnX, spawnY, emptyArray)).owner = this;
                    if((this.flags & 1) != 0) {
                        projectile.flags |= 1;
                    } else {
                        projectile.flags &= -2;
                    }
                }

                // Whatever action is running, its last frame ends the shot phase and sets a
                // 24-tick wait.
                if(this.isAtLastFrame()) {
                    this.setState(116);
                    this.subState = 0;
                    this.stats[17] = 24;
                }
                break;
            case 2:
                // stats[27] is zeroed when the charge starts and then serves as a once-per-charge
                // hit latch.
                if(this.action == 117 && this.isAtLastFrame()) {
                    this.setState(118);
                    this.stats[27] = 0;
                }

                if(this.action == 118) {
                    if((this.flags & 1) == 0) {
                        // The charge moves 4096 (one tile) per tick and stops at the patrol end it
                        // faces.
                        this.posX += 4096;
                        if(this.posX >= this.stats[5]) {
                            this.posX = this.stats[5];
                            this.setState(119);
                        }
                    } else {
                        this.posX -= 4096;
                        if(this.posX <= this.stats[4]) {
                            this.posX = this.stats[4];
                            this.setState(119);
                        }
                    }

                    this.bounds = this.buildBounds();
                    // While charging, bounds[1] grows by 2560 (10 units). The box is kept in
                    // this.bounds, which subState 3 reads again.
                    this.bounds[1] += 2560;
                    if(intersects(this.bounds, player.buildBounds()) && this.stats[27] == 0) {
                        ++this.stats[27];
                        // -131073 is ~(1 << 17), which clears bit 17 only.
                        if((player.flags & 131072) != 0) {
                            player.flags &= -131073;
                        }

                        // The player is turned to face this actor.
                        if(player.posX > this.posX) {
                            if((player.flags & 1) == 0) {
                                player.flags |= 1;
                            }
                        } else if((player.flags & 1) != 0) {
                            player.flags &= -2;
                        }

                        // Only a boss charge hurts. The player is forced into state 33 unless in
                        // state 11 or 19 or action 67, but onHit is sent in every case.
                        // The direction argument is 0 when this actor faces positive x, otherwise
                        // 1.
                        if(this.stats[9] == 1) {
                            if(player.state != 11 && player.state != 19 && player.action != 67) {
                                player.state = 33;
                                player.setState(179);
                            }

                            player.onHit(this.stats[22], (this.flags & 1) == 0 ? 0 : 1, 5);
                        }

                        this.setState(119);
                    }
                }

                if(this.action == 119 && this.isAtLastFrame()) {
                    this.stats[27] = 0;
                    this.stats[26] = 0;
                    this.setState(114);
                    this.subState = 0;
                    this.stats[17] = 24;
                    turnIfBlocked(player);
                }
                break;
            case 3:
                if(this.action == 128 && this.frameIndex == 2 && intersects(this.bounds, player.buildBounds())) {
                    player.state = 33;
                    player.setState(179);
                    player.onHit(this.stats[22], (this.flags & 1) == 0 ? 0 : 1, 5);
                }

                if(this.action == 128 && this.isAtLastFrame()) {
                    this.stats[27] = 0;
                    this.stats[26] = 0;
                    this.setState(114);
                    this.subState = 0;
                    this.stats[17] = 24;
                    turnIfBlocked(player);
                }
                break;
            case 4:
                if(this.posX > this.stats[5]) {
                    this.posX = this.stats[5];
                }

                if(this.posX < this.stats[4]) {
                    this.posX = this.stats[4];
                }

                if(this.action != 136) {
                    turnIfBlocked(player);
                    this.setState(136);
                }

                if(this.action == 136 && this.frameIndex == 14) {
                    GameWorld.shakeScreen(8, 8);
                    this.spawnAttachments(14);
                    this.spawnAttachments(15);
                    // Frame 14 hits a player within 22 units across and 44 up or down. Frame 9
                    // hits on box overlap and skips a player already in state 33.
                    if(GameWorld.abs(this.posX - player.posX) >> 8 <= 22 && GameWorld.abs(this.posY - player.posY) >> 8 <= 44 && player.state != 8) {
                        if(player.state != 11 && player.state != 19 && player.action != 67) {
                            player.state = 33;
                            player.setState(179);
                        }

                        player.onHit(this.stats[22], (this.flags & 1) == 0 ? 0 : 1, 5);
                    }
                }

                if(this.action == 136 && this.frameIndex == 9 && intersects(this.buildBounds(), player.buildBounds()) && player.state != 8 && player.state != 33) {
                    if(player.state != 11 && player.state != 19 && player.action != 67) {
                        player.state = 33;
                        player.setState(179);
                    }

                    player.onHit(this.stats[22], (this.flags & 1) == 0 ? 0 : 1, 5);
                }

                if(this.action == 136 && this.isAtLastFrame()) {
                    this.stats[41] = 0;
                    this.stats[27] = 0;
                    this.stats[26] = 0;
                    this.state = 2;
                    this.stats[17] = 6;
                    turnIfBlocked(player);
                }
        }

    }

    /**
     * State 7 is entered from applyDamage when stats[24] reaches 0, with stats[17] reset so it
     * counts ticks here.
     */
    private void updateAttackState() {
        if(this.stats[29] == 1) {
            GameWorld.setTrigger(this.stats[28], 0);
            this.stats[29] = 0;
        }

        if(this.stats[9] == 1) {
            int index;
            // This runs only until action 62 is set. Every kind 19211 is zeroed and kinds 17420,
            // 17421 and 17474 are removed. The loop below zeroes kind 19211 again on every tick.
            if(this.action != 62) {
                for(index = 0; index < GameWorld.entityCount; ++index) {
                    GameScreen entity;
                    if((entity = GameWorld.entities[index]).kind == 19211) {
                        entity.state = 2;
                        entity.stats[29] = 0;
                        entity.health = 0;
                    } else if(entity.kind == 17420 || entity.kind == 17421 || entity.kind == 17474) {
                        GameWorld.removeEntity(entity);
                    }
                }
            }

            this.setState(62);

            for(index = 0; index < GameWorld.entityCount; ++index) {
                GameScreen entity;
                if((entity = GameWorld.entities[index]).kind == 19211) {
                    entity.state = 2;
                    entity.stats[29] = 0;
                    entity.health = 0;
                }
            }
        } else {
            this.setState(134);
        }

        if((this.action == 62 || this.action == 134) && this.frameIndex == 0) {
            this.spawnAttachments(1);
            this.spawnEffect(this.stats[14], this.stats[46]);
            player.stats[25] = 0;
        }

        ++this.stats[17];
        // A boss stays in the world after action 62, while any other actor is removed after action
        // 134.
        if(this.action == 62 && this.isAtLastFrame()) {
            GameWorld.bossActive = 0;
        }

        if(this.action == 134 && this.isAtLastFrame()) {
            GameWorld.bossActive = 0;
            GameWorld.removeEntity(this);
        }
    }

    private void updateStunState() {
        // Action 120 or 129 is picked at random, and a running one is never replaced. stats[17] =
        // 0 makes the chase decide on the next tick.
        if(GameWorld.nextRandom() % 2 == 0 && this.action != 120 && this.action != 129) {
            this.setState(120);
        } else if(this.action != 120 && this.action != 129) {
            this.setState(129);
        }

        if((this.action == 120 || this.action == 129) && this.isAtLastFrame()) {
            this.setState(114);
            this.state = 3;
            this.subState = 0;
            if(this.stats[27] == 0 && this.stats[26] == 0) {
                this.stats[17] = 0;
            } else {
                this.stats[17] = 0;
            }
        }

    }

    private void updateSummonState() {
        // stats[29] latches the summon. Group stats[28] is placed 15360 (60 units) above this
        // actor and its trigger is set once. stats[28] = 0 means there is no group.
        // updateAttackState and updateHideState switch the trigger off.
        if(this.stats[29] == 0 && this.stats[28] != 0) {
            for(int index = 0; index < GameWorld.entityCount; ++index) {
                GameScreen entity;
                if((entity = GameWorld.entities[index]).groupId == this.stats[28]) {
                    entity.posX = this.posX;
                    entity.posY = this.posY - 15360;
                }
            }

            GameWorld.setTrigger(this.stats[28], 1);
            this.stats[29] = 1;
        }

        // stats[30] delays action 115. After that, stats[17] must also run out and 115 must finish
        // before the actor returns to state 2.
        --this.stats[30];
        if(this.stats[30] <= 0) {
            this.setState(115);
            --this.stats[17];
            if(this.stats[17] <= 0 && this.action == 115 && this.isAtLastFrame()) {
                GameWorld.setTrigger(this.stats[28], 0);
                this.stats[29] = 0;
                this.state = 2;
                this.stats[17] = 3;
            }
        }

    }

    private void updateHideState() {
        if(this.stats[29] == 1) {
            GameWorld.setTrigger(this.stats[28], 0);
            this.stats[29] = 0;
        }

        turnIfBlocked(player);
        this.setState(18);
        if(this.posX <= this.stats[4]) {
            this.posX = this.stats[4];
        } else if(this.posX >= this.stats[5]) {
            this.posX = this.stats[5];
        }

        // With stats[26] clear, the actor sets stats[27], which forces the special move at the
        // next chase decision. With stats[26] set, it resumes the chase at once.
        if(this.action == 18 && this.isAtLastFrame()) {
            if(this.stats[26] != 1) {
                this.stats[27] = 1;
                this.state = 2;
                this.stats[17] = 3;
            } else {
                this.updateLifeTimer();
                this.setState(114);
                this.state = 3;
                this.subState = 0;
            }

        }
    }

    /**
     * A boss loses exactly 1 from stats[24] per hit whatever damage is, and hides (state 5) while
     * any remains. Other actors lose damage and set stats[27], but keep their current state until
     * stats[24] reaches 0. GameWorld.hitCount grows on every call.
     */
    private void applyDamage(int damage) {
        if(this.stats[9] == 1) {
            ++GameWorld.hitCount;
            --this.stats[24];
            if(this.stats[24] > 0) {
                this.state = 5;
                return;
            }

            if(this.stats[24] <= 0) {
                this.state = 7;
                this.stats[17] = 0;
                return;
            }
        } else {
            this.stats[24] -= damage;
            this.stats[27] = 1;
            ++GameWorld.hitCount;
            if(this.stats[24] <= 0) {
                this.state = 7;
                this.stats[17] = 0;
            }
        }

    }
}
