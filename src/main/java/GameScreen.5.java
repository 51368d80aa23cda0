import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas
        implements Runnable {
    public int posX;
    public int posY;
    public int prevY;
    public int energy;
    public int fallTimer;
    public int gravity;
    public int phase;
    public int counter2;

    public int kind;
    public int flags;
    public int groupId;
    public int mode;
    public int direction;
    public int state;
    public int subState;
    public int cooldown;
    public boolean active;
    public int health;
    public SpriteSheet sprite;
    public int action;
    public int frameIndex;
    public int combo;
    public int[] bounds;
    public int[] stats;

    public GameScreen owner;
    public GameScreen childActor;
    public GameScreen companion;
    public static int[] delayTable;
    public static int[] cosTable;
    public static int[] colliderX;
    public static int[] moveXTable;
    public static int[] angleTable;
    public static int[] cacheX;
    public static GameScreen player;
    public static GameScreen allyPrimary;
    public static boolean slowMotion;
    public static int currentTarget;
    public static int worldTick;
    public static int worldFlag;
    public static int worldScore;

    // Converts the raw hit box to world coordinates around the current position.
    private void scaleHitBox() {
        if (bounds != null) {
            // Bounds are rewritten in place, so a second call would scale the already converted
            // values again. Example: raw 11 becomes 176 / 22 = 8, then posX is added. Division
            // truncates toward zero for negative offsets.
            bounds[0] = (bounds[0] << 4) / 22 + posX;
            bounds[1] = (bounds[1] << 4) / 22 + posY;
            bounds[2] = (bounds[2] << 4) / 22 + posX;
            bounds[3] = (bounds[3] << 4) / 22 + posY;
        }
    }

    public GameScreen(int animIndex, int x, int y, int phase) {
        counter2 = -1;
        active = false;
        // Positions carry 8 fractional bits. Example: x = 10 gives posX = 2560.
        posX = x << 8;
        posY = y << 8;
        this.phase = phase;
        kind = 5;
        sprite = lookupAnimation(animIndex);
        action = 0;
        frameIndex = 0;
        combo = 0;
        flags = 32;
    }

    public GameScreen(int x, int y, SpriteSheet level) {
        counter2 = -1;
        active = false;
        posX = x << 8;
        posY = y << 8;
        phase = 0;
        kind = 5;
        sprite = level;
        // This mutates the SpriteSheet passed in. A null level throws here.
        sprite.activeMap = -1;
        action = 0;
        frameIndex = 0;
        combo = 0;
        flags = 32;
    }

    public final void enterState(int targetType, int x, int y, boolean isInvisible, int startFlags, int playerState) {
        GameWorld.playerMaxHealth += 0;
        health = GameWorld.playerMaxHealth;
        // Armor starts at 2 and gains 1 for each of upgrades 1, 4, 5 and 6, so it ranges from 2 to
        // 6.
        GameWorld.armor = 2;
        if (GameWorld.cheats[1] == 1) {
            ++GameWorld.armor;
        }
        if (GameWorld.cheats[4] == 1) {
            ++GameWorld.armor;
        }
        if (GameWorld.cheats[5] == 1) {
            ++GameWorld.armor;
        }
        if (GameWorld.cheats[6] == 1) {
            ++GameWorld.armor;
        }
        stats[23] = 0;
        slowMotion = false;
        if (GameWorld.specialMode) {
            // In special mode the reset goes to the static player, not this actor, and state and
            // subState here stay unchanged.
            player.resetState(playerState);
        } else {
            state = 1;
            subState = 0;
        }
        // Bit 0 also chooses which key mask counts as fire in isFireHeld and isAltFireHeld, and
        // tick3 rewrites it by comparing stats[1] with posX.
        if (isInvisible) {
            flags |= 1;
        } else {
            flags &= 0xFFFFFFFE;
        }
        // Clears 0x20000, which tick3 sets on the key cancel, and 0x20000000, which otherwise
        // stops tick3 from advancing frames.
        flags &= 0xFFFDFFFF;
        flags &= 0xDFFFFFFF;
        flags &= 0xFF7FFFFF;
        resetToIdle();
        owner = null;
        companion = null;
        posX = x;
        // x and y are stored as given here, unlike the constructors, which shift by 8, so callers
        // must pass coordinates already in the shifted form. posY starts 1792 below y.
        posY = y - 1792;
        if (targetType == 18954) {
            GameWorld.screenLocked = false;
            GameWorld.areaLockPending = false;
            stats[25] = 0;
            if (GameWorld.savedState[0] == 0) {
                stats[4] = 0;
                stats[7] = 0;
                stats[8] = 0;
                stats[9] = 0;
                stats[10] = 0;
                stats[26] = 0;
                stats[34] = 0;
                stats[49] = 0;
                stats[28] = 0;
                stats[66] = 0;
                stats[38] = 0;
                stats[44] = 0;
                stats[30] = 0;
                stats[29] = 0;
                stats[33] = 0;
                stats[37] = 0;
                stats[39] = 0;
                stats[40] = 0;
                stats[61] = 0;
                stats[62] = 0;
                stats[63] = 0;
                stats[68] = 0;
                stats[69] = 0;
                stats[70] = 0;
                stats[71] = 0;
                stats[72] = 0;
                stats[50] = -1;
                stats[60] = -1;
                stats[64] = -1;
                // stats[63] is assigned twice in this block; the later -1 is what remains.
                stats[63] = -1;
                stats[31] = 0;
                stats[67] = -1;
                stats[32] = 0;
                stats[74] = -1;
                stats[21] = 0;
                stats[22] = 0;
                stats[51] = -1;
                stats[52] = 0;
                stats[75] = 0;
                stats[76] = 0;
                stats[77] = 0;
                stats[13] = 0;
                stats[14] = 0;
                stats[42] = 0;
                // applyFlags reads stats[6], so it must be written before that call.
                stats[6] = startFlags;
                applyFlags();
                GameWorld.score = 0;
                GameWorld.killCount = 0;
                GameWorld.comboTimer = 0;
                GameWorld.hudDirty = true;
                GameWorld.statusDirty = true;
                GameWorld.timeLimit = 10000;
                GameWorld.itemsDirty = true;
                GameWorld.bonusCount = 0;
                GameWorld.coins = 0;
                GameWorld.specialItemCount = 0;
            } else {
                player.stats[6] = startFlags;
                // Values are derived first and then overwritten by the saved ones, so the restored
                // values win. The writes go to player, while applyFlags reads this actor's
                // stats[6].
                applyFlags();
                player.stats[5] = GameWorld.savedState[1];
                player.stats[6] = GameWorld.savedState[2];
                player.stats[13] = GameWorld.savedState[3];
                player.stats[14] = GameWorld.savedState[4];
                player.stats[35] = GameWorld.savedState[5];
                GameWorld.score = GameWorld.savedState[9];
                GameWorld.killCount = GameWorld.savedState[10];
                player.stats[43] = GameWorld.savedState[11];
                GameWorld.continues = GameWorld.savedState[12];
                GameWorld.coins = GameWorld.savedState[13];
                GameWorld.specialItemCount = GameWorld.savedState[14];
                GameWorld.bonusCount = 0;
                GameWorld.comboTimer = 0;
                GameWorld.hudDirty = true;
            }
            if (!GameWorld.specialMode) {
                snapToGround();
            }
        }
        if (GameWorld.specialMode) {
            // Special mode forces stats[5] to 8 after applyFlags, overriding whatever the flags
            // gave.
            stats[5] = 8;
        }
        // Snapshot of the final position. tick3 compares stats[1] against posX, so this must
        // follow every position change above.
        stats[1] = posX;
        stats[2] = posY;
        stats[3] = posY;

        GameWorld.soundTimer = -1;
        // This only requests a collection; the VM may ignore it.
        System.gc();
    }

    private static void applyUpgrades() {
        if (GameWorld.cheats[10] == 1) {
            player.stats[6] |= 32;
            player.stats[14] = 8;
            if (GameWorld.cheats[11] == 1) {
                player.stats[14] += 8;
            }
            player.stats[5] = 32;
        }
    }

    public final void clearAttributes() {
        stats[5] = 1;
        stats[43] = 0;
        stats[13] = 0;
        stats[35] = 0;
        stats[14] = 0;
        applyUpgrades();
    }

    public final void applyFlags() {
        int flags = stats[6];
        // Each later bit overwrites stats[5], so the priority is 32, then 16 or 8, then 4, then 2,
        // then 1. Example: flags 6 give stats[5] = 4, stats[43] = 40 and stats[13] = 10 without
        // upgrade 14. With no bit set, stats[5] keeps its old value.
        if ((flags & 1) != 0) {
            stats[5] = 1;
        }
        if ((flags & 2) != 0) {
            stats[5] = 2;
            if (GameWorld.cheats[14] == 1) {
                stats[43] = 99;
            } else {
                stats[43] = 40;
            }
        } else {
            stats[43] = 0;
        }
        if ((flags & 4) != 0) {
            if (GameWorld.cheats[14] == 1) {
                stats[13] = 99;
            } else {
                stats[13] = 10;
            }
            stats[5] = 4;
        } else {
            stats[13] = 0;
        }
        if ((flags & 8) != 0 || (flags & 16) != 0) {
            if (GameWorld.cheats[14] == 1) {
                stats[35] = 99;
            } else if ((flags & 8) != 0) {
                stats[35] = 30;
            } else {
                stats[35] = 60;
            }
            if ((flags & 8) != 0) {
                stats[5] = 8;
            } else {
                stats[5] = 16;
            }
        } else {
            stats[35] = 0;
        }
        if ((flags & 32) != 0) {
            stats[14] = 8;
            if (GameWorld.cheats[11] == 1) {
                stats[14] += 8;
            }
            if (GameWorld.cheats[14] == 1) {
                stats[14] = 99;
            }
            stats[5] = 32;
        } else {
            stats[14] = 0;
        }
        // This runs last, so its writes win. Example: upgrades 10, 11 and 14 all set leave
        // stats[14] at 16, not 99, and stats[5] at 32.
        applyUpgrades();
    }

    private static void storeSlots(int[] data) {
        if (data[0] != 0) {
            cosTable[GameWorld.stageId] = data[0];
        }
        if (data[1] != 0) {
            colliderX[GameWorld.stageId] = data[1];
        }
        if (data[2] != 0) {
            moveXTable[GameWorld.stageId] = data[2];
        }
        if (data[3] != 0) {
            angleTable[GameWorld.stageId] = data[3];
        }
        if (data[4] != 0) {
            cacheX[GameWorld.stageId] = data[4];
        }
        if (data[5] != 0) {
            delayTable[0] = data[5];
        }
        if (data[6] != 0) {
            delayTable[1] = data[6];
        }
        if (data[7] != 0) {
            delayTable[2] = data[7];
        }
        // Slot 3 always takes data[7], even when it is zero, unlike the guarded slots above. Zero
        // entries elsewhere leave the stored value as it was. data needs at least 8 entries.
        delayTable[3] = data[7];
    }

    private static int pickDigit(int n) {
        int result = 0;
        if (GameWorld.difficulty == 0) {
            // Digit 0 selects hundreds, 1 tens, anything else units. Example: n = 472 with
            // difficulty 1 gives 7. A negative n yields negative digits.
            result = n / 100 % 10;
        } else if (GameWorld.difficulty == 1) {
            result = n / 10 % 10;
        } else {
            result = n % 10;
        }
        // A digit of 2 becomes 5 when the current slot's boost flag is set.
        if (result - 1 == 1 && GameWorld.slotReady[GameWorld.stageId] == 1) {
            return 5;
        }
        return result;
    }

    private static int slotState() {
        if (GameWorld.difficulty == 0) {
            // Returns 0 when the slot's cleared flag is 1, and 1 otherwise.
            return GameWorld.slotFlagsA[GameWorld.stageId] == 1 ? 0 : 1;
        } else if (GameWorld.difficulty == 1) {
            return GameWorld.slotFlagsB[GameWorld.stageId] == 1 ? 0 : 1;
        } else {
            return GameWorld.slotFlagsC[GameWorld.stageId] == 1 ? 0 : 1;
        }
    }

    private static SpriteSheet lookupAnimation(int index) {
        // Only negative indices give null. An index past the array's end throws.
        if (index < 0) {
            return null;
        }
        return GameWorld.ANIM_TABLE[index];
    }

    private boolean isFireHeld() {
        // The two masks swap with bit 0 of flags, so for any facing, fire and alt fire read
        // opposite masks.
        if ((flags & 1) == 0) {
            if ((GameWorld.keysHeld & 4112) != 0) {
                return true;
            }
            return false;
        } else if ((GameWorld.keysHeld & 8256) != 0) {
            return true;
        }
        return false;
    }

    private boolean isAltFireHeld() {
        if ((flags & 1) != 0) {
            if ((GameWorld.keysHeld & 4112) != 0) {
                return true;
            }
            return false;
        } else if ((GameWorld.keysHeld & 8256) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isMatchPattern(int y1, int y2, int x1, int x2) {
        // getTileAt takes the row first. The top-left tile must be a wall, and the other three
        // corners must equal 6.
        if (isWallTile(getTileAt(y1, x1)) && getTileAt(y1, x2) == 6 && getTileAt(y2, x1) == 6 && getTileAt(y2, x2) == 6)
            return true;
        return false;
    }

    private static boolean isMatchPatternClear(int y1, int y2, int x1, int x2) {
        // The three tiles right of x1 on row y2 must also be free of walls.
        if (isMatchPattern(y1, y2, x1, x2)
                && !isWallTile(getTileAt(y2, x1 + 1)) && !isWallTile(getTileAt(y2, x1 + 2))
                && !isWallTile(getTileAt(y2, x1 + 3)))
            return true;
        return false;
    }

    public final void tick3() {
        if (sprite == null) {
            return;
        }
        if (combo < 0) {
            return;
        }
        if ((flags & 0x20000000) != 0) {
            return;
        }
        int duration = sprite.getFrameParam(action, frameIndex);
        // A zero duration freezes the animation on this frame.
        if (duration == 0) {
            return;
        }
        ++combo;
        // combo counts calls since the last frame step. Example: duration 3 advances the frame on
        // every third call. A negative combo halts animation entirely.
        if (duration > combo) {
            return;
        }
        combo = 0;
        // For this kind in states 0, 3 or 12, a slope hit with a finished animation turns the
        // actor toward its stored x, switches to 198 and stops this tick.
        if (kind == 19211 && (state == 0 || state == 3 || state == 12)) {
            moveAndCollide();
            if (handleSlopeMovement() && canFinishAnim()) {
                if (stats[1] < posX) {
                    flags &= 0xFFFFFFFE;
                } else {
                    flags |= 1;
                }
                setState(198);
                state = 4;
                return;
            }
        }
        if (kind == 18954 && (action == 40 || action == 149) && (GameWorld.keysPressed & 0x900) != 0) {
            flags |= 0x20000;
            state = 1;
            resetToIdle();
        }
        if (kind == 19211 || kind == 17421) {
            // stats[33] arms a one-shot effect at frame stats[32]. stats[34] then blocks repeats
            // until update or enterState clears it.
            if (stats[33] == 1 && frameIndex >= stats[32] && stats[34] == 0) {
                spawnEffect(stats[30], stats[47]);
                stats[33] = 0;
                if (hasFlag(4)) {
                    spawnAttachments(1);
                }
                // Fires on every 13th hit; a count of zero is excluded.
                if (GameWorld.killCount % 13 == 0 && GameWorld.killCount > 0) {
                    player.spawnProjectile(5, true);
                }
                if (owner != null && owner.kind == 17474) {
                    GameWorld.summonCount--;
                    // Reaching zero resets the counter to -1 and clears summonState.
                    if (GameWorld.summonCount == 0) {
                        GameWorld.summonState = 0;
                        GameWorld.summonCount = -1;
                    }
                }
                stats[34] = 1;
            }
        } else if ((kind == 17420 || kind == 17474) && stats[19] == 1 && frameIndex >= stats[18] && stats[34] == 0) {
            stats[19] = 0;
            if (hasFlag(4)) {
                spawnAttachments(1);
            }
            if (GameWorld.killCount % 13 == 0 && GameWorld.killCount > 0) {
                player.spawnProjectile(5, true);
            }
            if (owner != null && owner.kind == 17474) {
                GameWorld.summonCount--;
                if (GameWorld.summonCount == 0) {
                    GameWorld.summonState = 0;
                    GameWorld.summonCount = -1;
                }
            }
            stats[34] = 1;
        }
        ++frameIndex;
        // Wrapping to frame 0 also resets fallTimer and gravity.
        if (frameIndex >= sprite.getSequenceLength(action)) {
            frameIndex = 0;
            fallTimer = 0;
            gravity = 0;
        }
        // Set in update for the listed actions, so movement happens once per frame step rather
        // than once per tick.
        if ((flags & 0x2000000) != 0) {
            moveAndCollide();
        }
    }

    public final void update() {
        try {
            // This flag skips the whole update, including the cooldown countdown.
            if ((flags & 0x80000) != 0) {
                return;
            }
            // cooldown decrements every tick with no floor and goes negative.
            --cooldown;
            // Clears 0x8000 and 0x10000 every tick. The state 0 branch below sets them again, so
            // they hold only on ticks that pass through it.
            flags &= 0xFFFE7FFF;
            if (kind == 18954) {
                if (owner != null && owner.kind == 1044 && action == 97 && frameIndex == 4) {
                    owner.onTrigger(1);
                    // Clearing owner makes the trigger fire only once.
                    owner = null;
                    GameWorld.playSound(24);
                }
                if (stats[9] == 1 && state != 0 && state != 2 && state != 3) {
                    stompNearby(false);
                }
                if (GameWorld.screenLocked) {
                    // Clamps to a window that moves with the camera. Example: scrollX 1024 keeps
                    // posX within 3072 to 39936.
                    if (posX < 4096 - GameWorld.scrollX) {
                        posX = 4096 - GameWorld.scrollX;
                    }
                    if (posX > 40960 - GameWorld.scrollX) {
                        posX = 40960 - GameWorld.scrollX;
                    }
                    if (posY < 4096 - GameWorld.cameraY) {
                        posY = 4096 - GameWorld.cameraY;
                    }
                    if (posY > 55296 - GameWorld.cameraY) {
                        posY = 55296 - GameWorld.cameraY;
                    }
                }
            }
            // 18954, 19211, 17420, 17421 and 17474 all have bit 0x4000, so in state 0 these kinds
            // take this branch and skip the switch.
            if ((kind & 0x4000) != 0 && state == 0) {
                checkPickups();
                if (combo == 0 && kind == 18954) {
                    if (action == 52 && frameIndex == 8) {
                        GameWorld.playSound(23);
                    }
                    if (action == 50 && frameIndex == 4) {
                        if (player.stats[59] == 53) {
                            spawnAttachments(16);
                        } else {
                            spawnAttachments(16);
                        }
                        GameWorld.playSound(24);
                    }
                    if (action == 63 && frameIndex == 2) {
                        spawnAttachments(18);
                    }
                    if (action == 96 && frameIndex == 3 || action == 195 && frameIndex == 2) {
                        spawnAttachments(19);
                    }
                    if (action == 83 && frameIndex == 3 || action == 85 && frameIndex == 3 || action == 97 && frameIndex == 3 || action == 58 && frameIndex == 3 || action == 96 && frameIndex == 8 || action == 195 && frameIndex == 10) {
                        spawnAttachments(17);
                        GameWorld.playSound(24);
                    }
                    if (action == 87 && frameIndex == 5) {
                        GameWorld.playSound(21);
                    }
                }
                if (kind == 18954) {
                    if (action == 26 || action == 25 || action == 35 || action == 36 || action == 37 || action == 143 || action == 145 || action == 146 || action == 32 || action == 33 || action == 34 || action == 30 || action == 31) {
                        flags |= 0x2000000;
                    } else {
                        // The mask includes 0x2000000, 0x8000 and 0x10000 plus the two top bits.
                        flags |= 0xC2018000;
                    }
                }
                if (kind == 19211) {
                    flags |= 0x2008000;
                }
                // At the last frame the queued subState becomes the state and the queue is
                // emptied.
                if (isAtLastFrame()) {
                    state = subState;
                    subState = 0;
                }
            } else {
                // Per-kind behaviour
                switch (kind) {
                    case 7:
                        moveStep();
                        break;
                    case 8:
                        resolveCollisions();
                        break;
                    case 9:
                        updateState8();
                        break;
                    case 17:
                        applyGravity();
                        break;
                    case 28:
                        performMove(true);
                        break;
                    case 54:
                        updateChase();
                        break;
                    case 57:
                        updateDoorZone();
                        break;
                    case 58:
                        updateSlamAttack2();
                        break;
                    case 64:
                        updateCancel();
                        break;
                    case 65:
                        updateHazard();
                        break;
                    case 67:
                        updateDashAttack();
                        break;
                    case 73:
                        updatePath();
                        break;
                    case 74:
                        updateJumpAttack();
                        break;
                    case 75:
                        updateGuardTrigger();
                        break;
                    case 76:
                        updateGapZone();
                        break;
                    case 77:
                        updateBossSpawn();
                        break;
                    case 78:
                        updateSpitShot();
                        break;
                    case 80:
                        updateBehaviour();
                        break;
                    case 82:
                        updatePassageZone();
                        break;
                    case 83:
                        updateAi2();
                        break;
                    case 84:
                        updateCycle();
                        break;
                    case 85:
                        startIdle();
                        break;
                    case 87:
                        scanNearby();
                        break;
                    case 89:
                        updateTrade();
                        break;
                    case 90:
                        updateRollingBarrel();
                        break;
                    case 92:
                        updateAi3();
                        break;
                    case 93:
                        checkTouchZone();
                        break;
                    case 95:
                        updateOneShot();
                        break;
                    case 96:
                        updateLifecycle();
                        break;
                    case 99:
                        updateBlockCycle();
                        break;
                    case 100:
                        savePrevPosition();
                        break;
                    case 102:
                        scrollLinkedSprites();
                        break;
                    case 105:
                        retire();
                        break;
                    case 106:
                        updatePressureZone();
                        break;
                    case 107:
                        updateHitZone();
                        break;
                    case 108:
                        updateRetreatAttack();
                        break;
                    case 111:
                        updateState7();
                        break;
                    case 112:
                        updateTrigger();
                        break;
                    case 113:
                        updateBehavior3();
                        break;
                    case 114:
                        updateCollision2();
                        break;
                    case 116:
                        updateTunnelZone();
                        break;
                    case 117:
                        runStageScript();
                        break;
                    case 119:
                        updateState2();
                        break;
                    case 120:
                        if (action == 4 && isAtLastFrame()) {
                            // The actor removes itself once action 4 finishes.
                            GameWorld.removeEntity(this);
                        }
                        break;
                    case 121:
                        updateFollower();
                        break;
                    case 122:
                        updateSlamAttack();
                        break;
                    case 123:
                        updateLeapAttack();
                        break;
                    case 124:
                        updateSweepAttack();
                        break;
                    case 125:
                        updateChargeAttack();
                        break;
                    case 127:
                        updateFacing();
                        break;
                    case 128:
                        updateChase3();
                        break;
                    case 129:
                        updateFollow();
                        break;
                    case 135:
                        updateSignal();
                        break;
                    case 136:
                        updateShadows();
                        break;
                    case 1025:
                        updateWarp();
                        break;
                    case 1026:
                        updateAction();
                        break;
                    case 1027:
                        updateMusicEvent();
                        break;
                    case 1040:
                        updateTarget();
                        break;
                    case 1044:
                        updateLever();
                        break;
                    case 1045:
                        updateIdle();
                        break;
                    case 1046:
                        updateRetreat();
                        break;
                    case 1084:
                        updateAlert();
                        break;
                    case 1092:
                        updatePatrol();
                        break;
                    case 1093:
                        updateBarrel();
                        break;
                    case 1095:
                        updateSpawner();
                        break;
                    case 1096:
                        updateMovement();
                        break;
                    case 17420:
                        updateSummon();
                        break;
                    case 17421:
                        updateAttackWindup();
                        break;
                    case 17474:
                        updateGather();
                        break;
                    case 18954: {
                        // tick runs before the per-tick stats are cleared. stats[17] keeps the
                        // previous tick's stats[9].
                        tick();
                        stats[7] = 0;
                        stats[17] = stats[9];
                        stats[9] = 0;
                        stats[8] = 0;
                        stats[10] = 0;
                        stats[26] = 0;
                        stats[60] = -1;
                        stats[64] = -1;
                        stats[34] = 0;
                        stats[49] = 0;
                        stats[29] = 0;
                        stats[33] = 0;
                        stats[28] = 0;
                        stats[32] = 0;
                        stats[37] = 0;
                        stats[38] = 0;
                        stats[39] = 0;
                        stats[40] = 0;
                        stats[61] = 0;
                        stats[66] = 0;
                        stats[68] = 0;
                        stats[69] = 0;
                        stats[70] = 0;
                        stats[71] = 0;
                        stats[72] = 0;
                        stats[31] = 0;
                        stats[67] = -1;
                        stats[32] = 0;
                        stats[74] = -1;
                        break;
                    }
                    case 19211: {
                        updateBehavior();
                        if (!GameWorld.specialMode && groupId == 0) {
                            checkFallDeath();
                        }
                        stats[9] = 0;
                        stats[10] = 0;
                        break;
                    }
                    default:
                        break;
                }
            }
            if (kind == 18954 || kind == 19211) {
                // Refreshed every tick, so tick3's facing test uses this tick's position.
                stats[1] = posX;
                stats[2] = posY;
            }
            if (kind == 19211 && state == 3) {
                stats[1] = posX;
                stats[2] = posY;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
