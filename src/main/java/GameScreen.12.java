import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas implements Runnable {
	/** Position */
    public int posX;
    public int posY;
    public int elaspedTime;
    public int kind;
    public int type;

    /** Sprite/Animation */
    public SpriteSheet sprite;

    /** Game Attribute */

    /** Link other entities */
    public GameScreen owner;
    public GameScreen child;

    public static int[] rotXTbl;
    public static int[] rotYTbl;

    /** Entity references */

    public static int prjCount;

    private void updateState() {
        if (chooseAction()) {
            // When chooseAction returns true, a shot is counted in both bonusShotCount and
            // shotCount, unless action is 104 or 125 or stats[25] is nonzero. Mode
            // selection is then skipped.
            if (action != 104 && action != 125 && stats[25] == 0) {
                GameWorld.bonusShotCount++;
                GameWorld.shotCount++;
            }
            return;
        }
        // stats[21] counts consecutive updates with state 15 and resets to 0 otherwise.
        if (state == 15) {
            stats[21]++;
        } else {
            stats[21] = 0;
        }
        // stats[5] holds one mode value: 1, 2, 4, 8, 16 or 32. Modes 32, 2 and 16 also need
        // their counter above zero (stats[14], [43], [35]); modes 1, 4 and 8 do not. Any
        // other case falls back to state 1.
        if (stats[5] == 1) {
            cooldown = 6;
            state = 15;
        } else if (stats[5] == 4) {
            cooldown = 10;
            state = 15;
        } else if (stats[5] == 32 && stats[14] > 0) {
            cooldown = 8;
            state = 15;
        } else if (stats[5] == 8) {
            cooldown = 3;
            state = 15;
        } else if (stats[5] == 2 && stats[43] > 0) {
            cooldown = 6;
            state = 15;
        } else if (stats[5] == 16 && stats[35] > 0) {
            cooldown = 6;
            state = 15;
        } else {
            state = 1;
        }
        // Marks an action as pending for updateAi.
        stats[24] = 1;
    }

    private void updateAi() {
        // Read once, before the key checks below change bit 0x20000. This tick's firing uses the
        // crouch state it started with.
        boolean crouched = (flags & 0x20000) != 0;
        // On even counts, the effect argument is 0 at count 2 and 2 from count 4 on. For example,
        // counts 2, 4, 6 give 0, 2, 2.
        if (stats[21] >= 2 && stats[21] % 2 == 0) {
            if (stats[21] < 4) {
                GameWorld.shakeScreen(0, stats[21] - 2);
            } else {
                GameWorld.shakeScreen(0, 2);
            }
        }
        // Keys in mask 2304 enter crouch (bit 0x20000) and drop the pending action.
        if ((GameWorld.keysPressed & 2304) != 0) {
            flags |= 131072;
            state = 1;
            resetToIdle();
            stats[24] = 0;
        }
        // Keys in mask 1028 leave crouch if crouched, else call seekTarget. Either way the pending
        // action is dropped.
        if ((GameWorld.keysPressed & 1028) != 0) {
            if ((flags & 0x20000) != 0) {
                flags ^= 131072;
                state = 1;
                resetToIdle();
            } else {
                seekTarget();
            }
            stats[24] = 0;
        }
        // stats[24] is 1 while an action is pending. Each firing branch clears it when its
        // shot or burst completes.
        if (stats[24] == 1) {
            // Pick the nearer entity of each pair
            GameScreen nearA;
            // Ties go to helpScreen because the comparison is strict. nearA is null only when both
            // are null.
            if (allyPrimary != null && helpScreen != null) {
                if (GameWorld.abs(posX - allyPrimary.posX) < GameWorld.abs(posX - helpScreen.posX)) {
                    nearA = allyPrimary;
                } else {
                    nearA = helpScreen;
                }
            } else if (allyPrimary != null) {
                nearA = allyPrimary;
            } else {
                nearA = helpScreen;
            }
            GameScreen nearB;
            // Ties go to aboutScreen. nearB is null only when both are null.
            if (allySecondary != null && aboutScreen != null) {
                if (GameWorld.abs(posX - allySecondary.posX) < GameWorld.abs(posX - aboutScreen.posX)) {
                    nearB = allySecondary;
                } else {
                    nearB = aboutScreen;
                }
            } else if (allySecondary != null) {
                nearB = allySecondary;
            } else {
                nearB = aboutScreen;
            }
            int nextState;
            if (stats[5] == 32) {
                for (int n = 0; n < GameWorld.breakableCount; n++) {
                    GameScreen other;
                    // Throwing is cancelled while any actor whose state is not 4 overlaps
                    // player within 8192 by 4096 units, which is 32 by 16 pixels. Returning
                    // here skips setState and the last-frame reset below.
                    if ((other = GameWorld.breakables[n]).state != 4 && player.isAhead(other) && GameWorld.abs(posX - other.posX) < 8192 && GameWorld.abs(posY - other.posY) < 4096) {
                        state = 1;
                        return;
                    }
                }
                for (int n = 0; n < GameWorld.propCount; n++) {
                    GameScreen other;
                    // Props with state 0 block the throw the same way, but the vertical reach is
                    // 12288 units, or 48 pixels.
                    if ((other = GameWorld.props[n]).state == 0 && player.isAhead(other) && GameWorld.abs(posX - other.posX) < 8192 && GameWorld.abs(posY - other.posY) < 12288) {
                        state = 1;
                        return;
                    }
                }
                if (crouched) {
                    nextState = 141;
                } else {
                    nextState = 139;
                }
            } else if (stats[5] == 16) {
                if (crouched) {
                    nextState = 111;
                } else if (action == 79) {
                    nextState = 112;
                } else if (action == 112) {
                    if (nearA == null && nearB != null && nearB.hasFlag(4)) {
                        if (isAtLastFrame()) {
                            nextState = 110;
                            if ((flags & 1) != 0) {
                                flags |= 1;
                            }
                        } else nextState = 112;
                    } else if (nearA != null && nearA.hasFlag(4) && nearB == null) {
                        if (isAtLastFrame()) {
                            nextState = 110;
                            if ((flags & 1) == 0) {
                                flags |= 1;
                            }
                        } else nextState = 112;
                    } else if (nearA != null && nearA.hasFlag(4) && nearB != null && nearB.hasFlag(4)) {
                        nextState = 112;
                    } else nextState = 112;
                } else if (nearB != null && nearB.hasFlag(4) && nearB.state != 0 && nearA != null && nearA.hasFlag(4) && nearA.state != 0) {
                    nextState = 112;
                } else if (nearB != null && nearB.hasFlag(4) && nearB.state != 0 && nearA == null) {
                    nextState = 110;
                } else if (nearA != null && nearA.hasFlag(4) && nearA.state != 0 && nearB == null) {
                    // When only nearA qualifies, facing bit 0 is toggled.
                    nextState = 110;
                    if ((flags & 1) == 0) {
                        flags |= 1;
                    } else flags &= -2;
                } else nextState = 110;
            } else if (stats[5] == 8) {
                if (crouched) {
                    nextState = 108;
                } else if (action == 60) {
                    nextState = 109;
                } else if (action == 109) {
                    nextState = 109;
                } else if (action == 119) {
                    nextState = 109;
                } else if (nearA != null && nearA.hasFlag(4) && nearB == null) {
                    nextState = 119;
                } else if (nearA != null && nearA.hasFlag(4) && nearB != null && nearB.hasFlag(4)) {
                    if (GameWorld.abs(posX - nearA.posX) < GameWorld.abs(posX - nearB.posX)) {
                        nextState = 119;
                    } else nextState = 107;
                } else nextState = 107;
            } else if (stats[5] == 4) {
                if (crouched) {
                    nextState = 101;
                } else if (action == 60) {
                    nextState = 106;
                } else if (action == 106) {
                    nextState = 106;
                } else if (action == 120) {
                    nextState = 106;
                } else if (nearA != null && nearA.hasFlag(4) && nearB == null && (action == 98 || action == 106 || action == 142)) {
                    nextState = 120;
                } else if (nearA != null && nearA.hasFlag(4) && nearB != null && nearB.hasFlag(4) && (action == 98 || action == 106)) {
                    if (GameWorld.abs(posX - nearA.posX) < GameWorld.abs(posX - nearB.posX)) {
                        nextState = 120;
                    } else nextState = 99;
                } else nextState = 99;
            } else if (stats[5] == 2) {
                if (crouched) {
                    nextState = 77;
                } else if (action == 79) {
                    nextState = 80;
                } else if (action == 80) {
                    if (nearA == null && nearB != null && nearB.hasFlag(4)) {
                        if (isAtLastFrame()) {
                            nextState = 75;
                            if ((flags & 1) != 0) {
                                flags |= 1;
                            }
                        } else nextState = 80;
                    } else if (nearA != null && nearA.hasFlag(4) && nearB == null) {
                        if (isAtLastFrame()) {
                            nextState = 75;
                            if ((flags & 1) == 0) {
                                flags |= 1;
                            }
                        } else nextState = 80;
                    } else if (nearA != null && nearA.hasFlag(4) && nearB != null && nearB.hasFlag(4)) {
                        nextState = 80;
                    } else nextState = 80;
                } else if (nearB != null && nearB.hasFlag(4) && nearB.state != 0 && nearA != null && nearA.hasFlag(4) && nearA.state != 0) {
                    nextState = 80;
                } else if (nearB != null && nearB.hasFlag(4) && nearB.state != 0 && nearA == null) {
                    nextState = 75;
                } else if (nearA != null && nearA.hasFlag(4) && nearA.state != 0 && nearB == null) {
                    nextState = 75;
                    if ((flags & 1) == 0) {
                        flags |= 1;
                    } else flags &= -2;
                } else nextState = 75;
            } else if (crouched) {
                nextState = 14;
            } else if (action == 60) {
                nextState = 61;
            } else if (nearA != null && nearA.hasFlag(4) && nearB == null) {
                nextState = 119;
            } else if (nearA != null && nearA.hasFlag(4) && nearB != null && nearB.hasFlag(4)) {
                if (GameWorld.abs(posX - nearA.posX) < GameWorld.abs(posX - nearB.posX)) {
                    nextState = 119;
                } else nextState = 12;
            } else if (action == 119) {
                nextState = 61;
            } else nextState = 12;
            if (nextState == 139) {
                // The effect spawns only on entering the state, not on every tick spent in it.
                if (action != 139) {
                    GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, new int[]{71, 0, 1});
                    effect.flags = flags;
                }
            } else if (nextState == 141) {
                if (action != 141) {
                    GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, new int[]{72, 0, 1});
                    effect.flags = flags;
                }
            } else if (nextState == 182) {
                if (action != 182) {
                    GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, new int[]{73, 0, 1});
                    effect.flags = flags;
                }
            }
            setState(nextState);
            if (stats[5] == 32) {
                int[] throwArgs = new int[4];
                // Frames 0 to 2 are the wind-up. While any key in 0x4020 is held, nothing is
                // thrown and stats[24] stays 1. Releasing early gives the short throw (512)
                // and jumps to frame 3. Past frame 2 the throw is always the long one (1536).
                if (frameIndex <= 2) {
                    if ((GameWorld.keysHeld & 0x4020) == 0) {
                        throwArgs[0] = (flags & 1) != 0 ? -512 : 512;
                        throwArgs[1] = -1536;
                        throwArgs[2] = 0;
                        throwArgs[3] = 512;
                        frameIndex = 3;
                        stats[24] = 0;
                    }
                } else {
                    throwArgs[0] = (flags & 1) != 0 ? -1536 : 1536;
                    throwArgs[1] = -1536;
                    throwArgs[2] = 0;
                    throwArgs[3] = 512;
                    stats[24] = 0;
                }
                if (stats[24] == 0) {
                    GameWorld.shakeScreen(8, 8);
                    // The throw starts 32 pixels ahead on the facing side and 41 pixels up (48 -
                    // 7).
                    int throwX = (posX >> 8) + ((flags & 1) != 0 ? -32 : 32);
                    int throwY = (posY >> 8) - 48 + 7;
                    GameScreen thrown = new GameScreen(28, 3, throwX, throwY, throwArgs);
                    ++GameWorld.shotCount;
                    GameWorld.register(thrown);
                    thrown.owner = this;
                    // Only bit 0 is copied, so the thrown entity takes the facing without taking
                    // crouch bit 0x20000.
                    thrown.flags |= flags & 0x1;
                    thrown.performMove(false);
                    decrementCounter(32, 1);
                    // -65536 is 0xFFFF0000. It sets the upper 16 bits of redrawFlags and leaves
                    // the lower 16 alone.
                    GameWorld.redrawFlags |= -65536;
                }
            } else if ((frameIndex == 0 && combo == 0 && action != 119 || frameIndex == 1 && combo == 0 && action == 119) && stats[5] == 1) {
                spawnAttachments(0);
                GameWorld.playSound(15);
                nextState = 0;
                int shotY;
                if (!crouched) {
                    // The muzzle sits 31 pixels above posY when standing (38 - 7) and 19 when
                    // crouched (26 - 7).
                    shotY = (posY >> 8) - 38 + 7;
                } else shotY = (posY >> 8) - 26 + 7;
                int shotX = posX >> 8;
                // States 61 and 119 shoot backwards: the shell and bullet offsets swap sides, the
                // velocity changes sign, and each such shot bumps prjCount.
                if (action == 61) {
                    shotX += (flags & 1) != 0 ? 20 : -20;
                } else if (action == 119) {
                    shotX += (flags & 1) != 0 ? 20 : -20;
                } else shotX += (flags & 1) != 0 ? -20 : 20;
                // The shell argument stays in fixed point: 1792 is 7 pixels (7 * 256) below posY.
                GameScreen shell = new GameScreen(17, -1, shotX, shotY, new int[]{posY + 1792});
                shell.flags |= flags & 0x1;
                if (action == 61) {
                    shotX = (posX >> 8) + ((flags & 1) != 0 ? 24 : -24);
                } else if (action == 119) shotX = (posX >> 8) + ((flags & 1) != 0 ? 24 : -24);
                else shotX = (posX >> 8) + ((flags & 1) != 0 ? -24 : 24);
                shotX = findSafeLandingColumn(shotX, shotY);
                // The sign follows facing: bit 0 set gives -4096.
                int[] bulletArgs = new int[]{(flags & 1) != 0 ? -4096 : 4096, 0, 0, 0, 0, 0, 0};
                if (action == 61 || action == 119) {
                    bulletArgs[0] = (flags & 1) != 0 ? 4096 : -4096;
                    ++prjCount;
                }
                bulletArgs[4] = 0;
                GameScreen bullet = new GameScreen(7, 3, shotX, shotY, bulletArgs);
                stats[24] = 0;
                ++GameWorld.shotCount;
                bullet.owner = this;
                bullet.update();
            } else if (stats[5] == 8 && (frameIndex == 0 || frameIndex == 1 || frameIndex == 2) && canClimbTile(8)) {
                if (frameIndex == 0) {
                    spawnAttachments(0);
                }
                if (frameIndex == 0) {
                    GameWorld.playSound(17);
                }
                nextState = 0;
                int shotY;
                if (!crouched) {
                    shotY = (posY >> 8) - 38 + 7;
                } else shotY = (posY >> 8) - 26 + 7;
                int shotX = posX >> 8;
                if (action != 109) {
                    shotX += (flags & 1) != 0 ? -20 : 20;
                } else shotX += (flags & 1) != 0 ? 20 : -20;
                GameScreen shell = new GameScreen(17, -1, shotX, shotY, new int[]{posY + 1792});
                shell.flags |= flags & 0x1;
                if (action == 109) {
                    shotX = (posX >> 8) + ((flags & 1) != 0 ? 24 : -24);
                } else shotX = (posX >> 8) + ((flags & 1) != 0 ? -24 : 24);
                shotX = findSafeLandingColumn(shotX, shotY);
                int[] bulletArgs = new int[]{(flags & 1) != 0 ? -4096 : 4096, 0, 0, 0, 0, 0, 0};
                if (action == 109) {
                    bulletArgs[0] = (flags & 1) != 0 ? 4096 : -4096;
                    ++prjCount;
                }
                // bulletArgs[4] is 11 for modes 8 and 16 and 0 for modes 1 and 2.
                bulletArgs[4] = 11;
                GameScreen bullet = new GameScreen(7, 3, shotX, shotY, bulletArgs);
                if (frameIndex == 2) {
                    stats[24] = 0;
                }
                ++GameWorld.shotCount;
                decrementCounter(8, 1);
                bullet.owner = this;
                bullet.update();
            } else if (stats[5] == 16 && (frameIndex == 0 || frameIndex == 0 || frameIndex == 1 || frameIndex == 2 || frameIndex == 3) && canClimbTile(16)) {
                if (frameIndex == 0) {
                    GameWorld.playSound(17);
                }
                nextState = 0;
                int shotY;
                if (!crouched) {
                    shotY = (posY >> 8) - 40 + 7;
                } else shotY = (posY >> 8) - 26 + 7;
                int shotX;
                int shellX = shotX = posX >> 8;
                if (action != 112) {
                    if (frameIndex == 0) {
                        if (action == 112) {
                            shotX += (flags & 1) != 0 ? -50 : 50;
                        } else {
                            shotX += (flags & 1) != 0 ? -46 : 46;
                        }
                        spawnAttachments(0);
                        // Outside state 112, a burst takes 1, 2, 2, 1 from the counter over frames
                        // 0 to 3, six in all.
                        decrementCounter(8, 1);
                    } else if (frameIndex == 1) {
                        // Frames 1 to 3 aim 5 pixels lower. Frame 1 also fires toward the opposite
                        // side.
                        shotY += 5;
                        if (action == 112) {
                            shotX += (flags & 1) != 0 ? -50 : 50;
                        } else shotX += (flags & 1) != 0 ? 46 : -46;
                        decrementCounter(8, 2);
                    } else if (frameIndex == 2) {
                        shotY += 5;
                        if (action == 112) {
                            shotX += (flags & 1) != 0 ? -50 : 50;
                        } else shotX += (flags & 1) != 0 ? -46 : 46;
                        decrementCounter(8, 2);
                    } else if (frameIndex == 3) {
                        shotY += 5;
                        if (action == 112) {
                            shotX += (flags & 1) != 0 ? -50 : 50;
                        } else shotX += (flags & 1) != 0 ? -46 : 46;
                        decrementCounter(8, 1);
                        stats[24] = 0;
                        GameWorld.redrawFlags |= -65536;
                    }
                } else if (frameIndex != 3) {
                    // Fire one bullet to each side
                    int rightX = (posX >> 8) + 10;
                    int[] rightArgs = new int[]{4096, 0, 0, 0, 0, 0, 0};
                    rightArgs[4] = 11;
                    int rightLandX = findSafeLandingColumn(rightX, shotY);
                    GameScreen rightBullet = new GameScreen(7, 3, rightLandX, shotY, rightArgs);
                    ++GameWorld.shotCount;
                    rightBullet.owner = this;
                    rightBullet.update();
                    int leftX = (posX >> 8) - 10;
                    int[] leftArgs = new int[]{-4096, 0, 0, 0, 0, 0, 0};
                    leftArgs[4] = 11;
                    shotX = findSafeLandingColumn(leftX, shotY);
                    GameScreen leftBullet = new GameScreen(7, 3, shotX, shotY, leftArgs);
                    ++GameWorld.shotCount;
                    leftBullet.owner = this;
                    leftBullet.update();
                    decrementCounter(8, 2);
                    if (frameIndex == 2) {
                        stats[24] = 0;
                        GameWorld.redrawFlags |= -65536;
                    }
                }
                if (action != 112) {
                    shotX = (posX >> 8) + ((flags & 1) != 0 ? -24 : 24);
                }
                int landX = findSafeLandingColumn(shotX, shotY);
                int[] bulletArgs = new int[]{(flags & 1) != 0 ? -4096 : 4096, 0, 0, 0, 0, 0, 0};
                bulletArgs[4] = 11;
                if (action != 112) {
                    GameScreen bullet = new GameScreen(7, 3, landX, shotY, bulletArgs);
                    ++GameWorld.shotCount;
                    bullet.owner = this;
                    bullet.update();
                    // Frames 1 and 2 add a second bullet 5 pixels higher, at the frame-0 height.
                    // That is why those frames take 2 from the counter.
                    if (frameIndex == 1 || frameIndex == 2) {
                        bullet = new GameScreen(7, 3, landX, shotY - 5, bulletArgs);
                        ++GameWorld.shotCount;
                        bullet.owner = this;
                        bullet.update();
                    }
                }
                int[] shellArgs = new int[]{posY + 1792};
                if (action != 112) {
                    shellX += (flags & 1) != 0 ? -20 : 20;
                } else if (frameIndex != 3) {
                    // State 112 ejects shells 30 pixels right and 30 pixels left of posX.
                    shellX += 30;
                    new GameScreen(17, -1, shellX, shotY, shellArgs);
                    shellX -= 60;
                    GameScreen sideShell = new GameScreen(17, -1, shellX, shotY, shellArgs);
                    sideShell.flags |= flags & 0x1;
                }
                GameScreen shell = new GameScreen(17, -1, shellX, shotY, shellArgs);
                shell.flags |= flags & 0x1;
            } else if (stats[5] == 2 && (frameIndex == 0 || frameIndex == 3)) {
                GameWorld.playSound(15);
                nextState = 0;
                int shotY;
                if (!crouched) {
                    shotY = (posY >> 8) - 38 + 7;
                } else shotY = (posY >> 8) - 26 + 7;
                int shotX = posX >> 8;
                int baseX = shotX;
                if (frameIndex == 0) {
                    if (action == 80) {
                        shotX = baseX + ((flags & 1) != 0 ? -50 : 50);
                    } else shotX = baseX + ((flags & 1) != 0 ? -46 : 46);
                    spawnAttachments(0);
                    decrementCounter(2, 1);
                } else if (frameIndex == 3) {
                    if (action == 80) {
                        shotX = baseX + ((flags & 1) != 0 ? -50 : 50);
                    } else shotX = baseX + ((flags & 1) != 0 ? 46 : -46);
                    spawnAttachments(0);
                    decrementCounter(2, 1);
                    stats[24] = 0;
                    GameWorld.redrawFlags |= -65536;
                }
                if (frameIndex == 0 && action == 80) {
                    // The two 50-pixel steps cancel, so in state 80 frame 0 the bullet starts at
                    // posX itself. Every other case starts 24 pixels ahead.
                    shotX = (flags & 1) != 0 ? shotX + 50 : shotX - 50;
                } else shotX = (posX >> 8) + ((flags & 1) != 0 ? -24 : 24);
                shotX = findSafeLandingColumn(shotX, shotY);
                int[] bulletArgs = new int[]{(flags & 1) != 0 ? -4096 : 4096, 0, 0, 0, 0, 0, 0};
                // In state 80, frame 0 fires backwards and frame 3 fires forwards. Both count
                // toward prjCount.
                if (action == 80) {
                    if (frameIndex == 3) {
                        bulletArgs[0] = (flags & 1) != 0 ? -4096 : 4096;
                        ++prjCount;
                    } else if (frameIndex == 0) {
                        bulletArgs[0] = (flags & 1) != 0 ? 4096 : -4096;
                        ++prjCount;
                    }
                }
                bulletArgs[4] = 0;
                GameScreen bullet = new GameScreen(7, 3, shotX, shotY, bulletArgs);
                ++GameWorld.shotCount;
                bullet.owner = this;
                bullet.update();
                int shellX = baseX;
                if (frameIndex == 0) {
                    if (action == 80) {
                        shellX = baseX + ((flags & 1) != 0 ? 30 : -30);
                    } else shellX = baseX + ((flags & 1) != 0 ? -20 : 20);
                } else if (frameIndex == 3) {
                    if (action == 80) {
                        shellX = baseX + ((flags & 1) != 0 ? -30 : 30);
                    } else shellX = baseX + ((flags & 1) != 0 ? -20 : 20);
                }
                GameScreen shell = new GameScreen(17, -1, shellX, shotY, new int[]{posY + 1792});
                shell.flags |= flags & 0x1;
            } else if (frameIndex == 0 && combo == 0 && stats[5] == 4 && action != 120) {
                spawnAttachments(0);
                GameWorld.playSound(16);
                GameWorld.shakeScreen(8, 8);
                decrementCounter(4, 1);
                GameWorld.redrawFlags |= -65536;
                nextState = 0;
                int blastY = posY >> 8;
                int blastX = posX >> 8;
                if (crouched) {
                    blastY -= 12;
                    if ((flags & 1) == 0) {
                        blastX += 21;
                    } else blastX -= 21;
                } else if (action != 106 && action != 120) {
                    blastY -= 23;
                    if ((flags & 1) == 0) {
                        blastX += 20;
                    } else blastX -= 20;
                } else {
                    blastY -= 33;
                    blastX += (flags & 1) != 0 ? 45 : -45;
                }
                GameScreen blast = new GameScreen(87, 7, blastX, blastY, new int[0]);
                if ((flags & 1) != 0) {
                    blast.flags |= 1;
                }
                // In states 106 and 120 the blast sits behind, so its facing bit is flipped to
                // match.
                if (action == 106 || action == 120) {
                    blast.flags ^= 1;
                }
                stats[24] = 0;
                // cooldown, set per mode in updateState, is cleared once the blast goes off.
                cooldown = 0;
            }
        }
        // This runs whether or not an action was pending. At the last frame the mode may revert,
        // and state returns to 1.
        if (isAtLastFrame()) {
            resetActionState();
            state = 1;
        }
    }

    /**
     * When the current mode's counter is used up, stats[5] reverts to mode 1 and the upper
     * 16 bits of redrawFlags are set. Counters: mode 32 uses stats[14], 4 uses [13], 8 and
     * 16 share [35], 2 uses [43].
     */
    private void resetActionState() {
        if (stats[5] == 32 && stats[14] <= 0) {
            stats[5] = 1;
            GameWorld.redrawFlags |= -65536;
        } else if (stats[5] == 4 && stats[13] <= 0) {
            // Stages 2, 5, 8 and 12 use ANIM_TABLE[53]; all other stages use ANIM_TABLE[51].
            if (GameWorld.stageId != 2 && GameWorld.stageId != 5 && GameWorld.stageId != 8 && GameWorld.stageId != 12) {
                GameWorld.ANIM_TABLE[51].activeMap = 0;
            } else GameWorld.ANIM_TABLE[53].activeMap = 0;
            stats[5] = 1;
            GameWorld.redrawFlags |= -65536;
        } else if ((stats[5] == 8 || stats[5] == 16) && stats[35] <= 0) {
            if (GameWorld.stageId != 2 && GameWorld.stageId != 5 && GameWorld.stageId != 8 && GameWorld.stageId != 12) {
                GameWorld.ANIM_TABLE[51].activeMap = 0;
            } else GameWorld.ANIM_TABLE[53].activeMap = 0;
            stats[6] &= ~8;
            stats[6] &= ~0x10;
            stats[5] = 1;
            GameWorld.redrawFlags |= -65536;
        } else if (stats[5] == 2 && stats[43] <= 0) {
            // -3 clears bit 1 (value 2) of stats[6].
            stats[6] &= -3;
            stats[5] = 1;
            GameWorld.redrawFlags |= -65536;
        }
    }

    private void dispatchAction() {
        // States 55 and 57 replay until their last frame, and keys are not processed meanwhile.
        if ((action == 55 || action == 57) && !isAtLastFrame()) {
            setState(action);
        } else {
            // The crouch bit picks the idle-state update over the animation-state update.
            if ((flags & 0x20000) == 0) {
                updateAnimState();
            } else {
                updateIdleState();
            }
            processKeys();
        }
    }

    private void resetTargetState() {
        // Only kind 18954 records posY into stats[3] and zeroes stats[41]. child is
        // cleared for every kind.
        if (kind == 18954) {
            stats[3] = posY;
            stats[41] = 0;
        }
        if (child != null) {
            child = null;
        }
    }
}
