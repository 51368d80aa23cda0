import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas implements Runnable {
	/** Position */
    public int posX;
    public int posY;
    public int elaspedTime;
    public int kind;
    public int flag;
    public int type;
    public int id;
    public int extraVelX;

    /** Sprite/Animation */
    public boolean dir;
    public Level sprite;
    public int frameType;
    public int animFrame;
    public int pendingHits;

    /** Game Attribute */
    public int[] customFrame;

    /** Link other entities */
    public GameScreen owner;
    public GameScreen child;

    public static int[] rotXTbl;
    public static int[] rotYTbl;

    /** Entity references */
    public static GameScreen linkPrevFrame;
    public static GameScreen entityA;
    public static GameScreen target2;
    public static GameScreen target1;
    public static GameScreen entityB;

    public static int prjCount;

    private void updateState() {
        if (chooseAction()) {
            // When chooseAction returns true, a shot is counted in both bonusShotCount and
            // shotCount, unless frameType is 104 or 125 or customFrame[25] is nonzero. Mode
            // selection is then skipped.
            if (frameType != 104 && frameType != 125 && customFrame[25] == 0) {
                GameWorld.bonusShotCount++;
                GameWorld.shotCount++;
            }
            return;
        }
        // customFrame[21] counts consecutive updates with id 15 and resets to 0 otherwise.
        if (id == 15) {
            customFrame[21]++;
        } else {
            customFrame[21] = 0;
        }
        // customFrame[5] holds one mode value: 1, 2, 4, 8, 16 or 32. Modes 32, 2 and 16 also need
        // their counter above zero (customFrame[14], [43], [35]); modes 1, 4 and 8 do not. Any
        // other case falls back to id 1.
        if (customFrame[5] == 1) {
            extraVelX = 6;
            id = 15;
        } else if (customFrame[5] == 4) {
            extraVelX = 10;
            id = 15;
        } else if (customFrame[5] == 32 && customFrame[14] > 0) {
            extraVelX = 8;
            id = 15;
        } else if (customFrame[5] == 8) {
            extraVelX = 3;
            id = 15;
        } else if (customFrame[5] == 2 && customFrame[43] > 0) {
            extraVelX = 6;
            id = 15;
        } else if (customFrame[5] == 16 && customFrame[35] > 0) {
            extraVelX = 6;
            id = 15;
        } else {
            id = 1;
        }
        // Marks an action as pending for updateAi.
        customFrame[24] = 1;
    }

    private void updateAi() {
        // Read once, before the key checks below change bit 0x20000. This tick's firing uses the
        // crouch state it started with.
        boolean crouched = (flag & 0x20000) != 0;
        // On even counts, the effect argument is 0 at count 2 and 2 from count 4 on. For example,
        // counts 2, 4, 6 give 0, 2, 2.
        if (customFrame[21] >= 2 && customFrame[21] % 2 == 0) {
            if (customFrame[21] < 4) {
                GameWorld.triggerEffect(0, customFrame[21] - 2);
            } else {
                GameWorld.triggerEffect(0, 2);
            }
        }
        // Keys in mask 2304 enter crouch (bit 0x20000) and drop the pending action.
        if ((GameWorld.keyPressed & 2304) != 0) {
            flag |= 131072;
            id = 1;
            resetToIdle();
            customFrame[24] = 0;
        }
        // Keys in mask 1028 leave crouch if crouched, else call seekTarget. Either way the pending
        // action is dropped.
        if ((GameWorld.keyPressed & 1028) != 0) {
            if ((flag & 0x20000) != 0) {
                flag ^= 131072;
                id = 1;
                resetToIdle();
            } else {
                seekTarget();
            }
            customFrame[24] = 0;
        }
        // customFrame[24] is 1 while an action is pending. Each firing branch clears it when its
        // shot or burst completes.
        if (customFrame[24] == 1) {
            // Pick the nearer entity of each pair
            GameScreen nearA;
            // Ties go to target1 because the comparison is strict. nearA is null only when both
            // are null.
            if (entityA != null && target1 != null) {
                if (GameWorld.abs(posX - entityA.posX) < GameWorld.abs(posX - target1.posX)) {
                    nearA = entityA;
                } else {
                    nearA = target1;
                }
            } else if (entityA != null) {
                nearA = entityA;
            } else {
                nearA = target1;
            }
            GameScreen nearB;
            // Ties go to entityB. nearB is null only when both are null.
            if (target2 != null && entityB != null) {
                if (GameWorld.abs(posX - target2.posX) < GameWorld.abs(posX - entityB.posX)) {
                    nearB = target2;
                } else {
                    nearB = entityB;
                }
            } else if (target2 != null) {
                nearB = target2;
            } else {
                nearB = entityB;
            }
            int nextState;
            if (customFrame[5] == 32) {
                for (int n = 0; n < GameWorld.actorCount; n++) {
                    GameScreen other;
                    // Throwing is cancelled while any actor whose id is not 4 overlaps
                    // linkPrevFrame within 8192 by 4096 units, which is 32 by 16 pixels. Returning
                    // here skips setState and the last-frame reset below.
                    if ((other = GameWorld.actors[n]).id != 4 && linkPrevFrame.overlaps(other) && GameWorld.abs(posX - other.posX) < 8192 && GameWorld.abs(posY - other.posY) < 4096) {
                        id = 1;
                        return;
                    }
                }
                for (int n = 0; n < GameWorld.propCount; n++) {
                    GameScreen other;
                    // Props with id 0 block the throw the same way, but the vertical reach is
                    // 12288 units, or 48 pixels.
                    if ((other = GameWorld.props[n]).id == 0 && linkPrevFrame.overlaps(other) && GameWorld.abs(posX - other.posX) < 8192 && GameWorld.abs(posY - other.posY) < 12288) {
                        id = 1;
                        return;
                    }
                }
                if (crouched) {
                    nextState = 141;
                } else {
                    nextState = 139;
                }
            } else if (customFrame[5] == 16) {
                if (crouched) {
                    nextState = 111;
                } else if (frameType == 79) {
                    nextState = 112;
                } else if (frameType == 112) {
                    if (nearA == null && nearB != null && nearB.hasAttribute(4)) {
                        if (isAtLastFrame()) {
                            nextState = 110;
                            if ((flag & 1) != 0) {
                                flag |= 1;
                            }
                        } else nextState = 112;
                    } else if (nearA != null && nearA.hasAttribute(4) && nearB == null) {
                        if (isAtLastFrame()) {
                            nextState = 110;
                            if ((flag & 1) == 0) {
                                flag |= 1;
                            }
                        } else nextState = 112;
                    } else if (nearA != null && nearA.hasAttribute(4) && nearB != null && nearB.hasAttribute(4)) {
                        nextState = 112;
                    } else nextState = 112;
                } else if (nearB != null && nearB.hasAttribute(4) && nearB.id != 0 && nearA != null && nearA.hasAttribute(4) && nearA.id != 0) {
                    nextState = 112;
                } else if (nearB != null && nearB.hasAttribute(4) && nearB.id != 0 && nearA == null) {
                    nextState = 110;
                } else if (nearA != null && nearA.hasAttribute(4) && nearA.id != 0 && nearB == null) {
                    // When only nearA qualifies, facing bit 0 is toggled.
                    nextState = 110;
                    if ((flag & 1) == 0) {
                        flag |= 1;
                    } else flag &= -2;
                } else nextState = 110;
            } else if (customFrame[5] == 8) {
                if (crouched) {
                    nextState = 108;
                } else if (frameType == 60) {
                    nextState = 109;
                } else if (frameType == 109) {
                    nextState = 109;
                } else if (frameType == 119) {
                    nextState = 109;
                } else if (nearA != null && nearA.hasAttribute(4) && nearB == null) {
                    nextState = 119;
                } else if (nearA != null && nearA.hasAttribute(4) && nearB != null && nearB.hasAttribute(4)) {
                    if (GameWorld.abs(posX - nearA.posX) < GameWorld.abs(posX - nearB.posX)) {
                        nextState = 119;
                    } else nextState = 107;
                } else nextState = 107;
            } else if (customFrame[5] == 4) {
                if (crouched) {
                    nextState = 101;
                } else if (frameType == 60) {
                    nextState = 106;
                } else if (frameType == 106) {
                    nextState = 106;
                } else if (frameType == 120) {
                    nextState = 106;
                } else if (nearA != null && nearA.hasAttribute(4) && nearB == null && (frameType == 98 || frameType == 106 || frameType == 142)) {
                    nextState = 120;
                } else if (nearA != null && nearA.hasAttribute(4) && nearB != null && nearB.hasAttribute(4) && (frameType == 98 || frameType == 106)) {
                    if (GameWorld.abs(posX - nearA.posX) < GameWorld.abs(posX - nearB.posX)) {
                        nextState = 120;
                    } else nextState = 99;
                } else nextState = 99;
            } else if (customFrame[5] == 2) {
                if (crouched) {
                    nextState = 77;
                } else if (frameType == 79) {
                    nextState = 80;
                } else if (frameType == 80) {
                    if (nearA == null && nearB != null && nearB.hasAttribute(4)) {
                        if (isAtLastFrame()) {
                            nextState = 75;
                            if ((flag & 1) != 0) {
                                flag |= 1;
                            }
                        } else nextState = 80;
                    } else if (nearA != null && nearA.hasAttribute(4) && nearB == null) {
                        if (isAtLastFrame()) {
                            nextState = 75;
                            if ((flag & 1) == 0) {
                                flag |= 1;
                            }
                        } else nextState = 80;
                    } else if (nearA != null && nearA.hasAttribute(4) && nearB != null && nearB.hasAttribute(4)) {
                        nextState = 80;
                    } else nextState = 80;
                } else if (nearB != null && nearB.hasAttribute(4) && nearB.id != 0 && nearA != null && nearA.hasAttribute(4) && nearA.id != 0) {
                    nextState = 80;
                } else if (nearB != null && nearB.hasAttribute(4) && nearB.id != 0 && nearA == null) {
                    nextState = 75;
                } else if (nearA != null && nearA.hasAttribute(4) && nearA.id != 0 && nearB == null) {
                    nextState = 75;
                    if ((flag & 1) == 0) {
                        flag |= 1;
                    } else flag &= -2;
                } else nextState = 75;
            } else if (crouched) {
                nextState = 14;
            } else if (frameType == 60) {
                nextState = 61;
            } else if (nearA != null && nearA.hasAttribute(4) && nearB == null) {
                nextState = 119;
            } else if (nearA != null && nearA.hasAttribute(4) && nearB != null && nearB.hasAttribute(4)) {
                if (GameWorld.abs(posX - nearA.posX) < GameWorld.abs(posX - nearB.posX)) {
                    nextState = 119;
                } else nextState = 12;
            } else if (frameType == 119) {
                nextState = 61;
            } else nextState = 12;
            if (nextState == 139) {
                // The effect spawns only on entering the state, not on every tick spent in it.
                if (frameType != 139) {
                    GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, new int[]{71, 0, 1});
                    effect.flag = flag;
                }
            } else if (nextState == 141) {
                if (frameType != 141) {
                    GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, new int[]{72, 0, 1});
                    effect.flag = flag;
                }
            } else if (nextState == 182) {
                if (frameType != 182) {
                    GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, new int[]{73, 0, 1});
                    effect.flag = flag;
                }
            }
            setState(nextState);
            if (customFrame[5] == 32) {
                int[] throwArgs = new int[4];
                // Frames 0 to 2 are the wind-up. While any key in 0x4020 is held, nothing is
                // thrown and customFrame[24] stays 1. Releasing early gives the short throw (512)
                // and jumps to frame 3. Past frame 2 the throw is always the long one (1536).
                if (animFrame <= 2) {
                    if ((GameWorld.keyHeld & 0x4020) == 0) {
                        throwArgs[0] = (flag & 1) != 0 ? -512 : 512;
                        throwArgs[1] = -1536;
                        throwArgs[2] = 0;
                        throwArgs[3] = 512;
                        animFrame = 3;
                        customFrame[24] = 0;
                    }
                } else {
                    throwArgs[0] = (flag & 1) != 0 ? -1536 : 1536;
                    throwArgs[1] = -1536;
                    throwArgs[2] = 0;
                    throwArgs[3] = 512;
                    customFrame[24] = 0;
                }
                if (customFrame[24] == 0) {
                    GameWorld.triggerEffect(8, 8);
                    // The throw starts 32 pixels ahead on the facing side and 41 pixels up (48 -
                    // 7).
                    int throwX = (posX >> 8) + ((flag & 1) != 0 ? -32 : 32);
                    int throwY = (posY >> 8) - 48 + 7;
                    GameScreen thrown = new GameScreen(28, 3, throwX, throwY, throwArgs);
                    ++GameWorld.shotCount;
                    GameWorld.addEntity(thrown);
                    thrown.owner = this;
                    // Only bit 0 is copied, so the thrown entity takes the facing without taking
                    // crouch bit 0x20000.
                    thrown.flag |= flag & 0x1;
                    thrown.initMotion(false);
                    decrementCounter(32, 1);
                    // -65536 is 0xFFFF0000. It sets the upper 16 bits of redrawFlags and leaves
                    // the lower 16 alone.
                    GameWorld.redrawFlags |= -65536;
                }
            } else if ((animFrame == 0 && pendingHits == 0 && frameType != 119 || animFrame == 1 && pendingHits == 0 && frameType == 119) && customFrame[5] == 1) {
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
                if (frameType == 61) {
                    shotX += (flag & 1) != 0 ? 20 : -20;
                } else if (frameType == 119) {
                    shotX += (flag & 1) != 0 ? 20 : -20;
                } else shotX += (flag & 1) != 0 ? -20 : 20;
                // The shell argument stays in fixed point: 1792 is 7 pixels (7 * 256) below posY.
                GameScreen shell = new GameScreen(17, -1, shotX, shotY, new int[]{posY + 1792});
                shell.flag |= flag & 0x1;
                if (frameType == 61) {
                    shotX = (posX >> 8) + ((flag & 1) != 0 ? 24 : -24);
                } else if (frameType == 119) shotX = (posX >> 8) + ((flag & 1) != 0 ? 24 : -24);
                else shotX = (posX >> 8) + ((flag & 1) != 0 ? -24 : 24);
                shotX = findSafeLandingColumn(shotX, shotY);
                // The sign follows facing: bit 0 set gives -4096.
                int[] bulletArgs = new int[]{(flag & 1) != 0 ? -4096 : 4096, 0, 0, 0, 0, 0, 0};
                if (frameType == 61 || frameType == 119) {
                    bulletArgs[0] = (flag & 1) != 0 ? 4096 : -4096;
                    ++prjCount;
                }
                bulletArgs[4] = 0;
                GameScreen bullet = new GameScreen(7, 3, shotX, shotY, bulletArgs);
                customFrame[24] = 0;
                ++GameWorld.shotCount;
                bullet.owner = this;
                bullet.update();
            } else if (customFrame[5] == 8 && (animFrame == 0 || animFrame == 1 || animFrame == 2) && canClimbTile(8)) {
                if (animFrame == 0) {
                    spawnAttachments(0);
                }
                if (animFrame == 0) {
                    GameWorld.playSound(17);
                }
                nextState = 0;
                int shotY;
                if (!crouched) {
                    shotY = (posY >> 8) - 38 + 7;
                } else shotY = (posY >> 8) - 26 + 7;
                int shotX = posX >> 8;
                if (frameType != 109) {
                    shotX += (flag & 1) != 0 ? -20 : 20;
                } else shotX += (flag & 1) != 0 ? 20 : -20;
                GameScreen shell = new GameScreen(17, -1, shotX, shotY, new int[]{posY + 1792});
                shell.flag |= flag & 0x1;
                if (frameType == 109) {
                    shotX = (posX >> 8) + ((flag & 1) != 0 ? 24 : -24);
                } else shotX = (posX >> 8) + ((flag & 1) != 0 ? -24 : 24);
                shotX = findSafeLandingColumn(shotX, shotY);
                int[] bulletArgs = new int[]{(flag & 1) != 0 ? -4096 : 4096, 0, 0, 0, 0, 0, 0};
                if (frameType == 109) {
                    bulletArgs[0] = (flag & 1) != 0 ? 4096 : -4096;
                    ++prjCount;
                }
                // bulletArgs[4] is 11 for modes 8 and 16 and 0 for modes 1 and 2.
                bulletArgs[4] = 11;
                GameScreen bullet = new GameScreen(7, 3, shotX, shotY, bulletArgs);
                if (animFrame == 2) {
                    customFrame[24] = 0;
                }
                ++GameWorld.shotCount;
                decrementCounter(8, 1);
                bullet.owner = this;
                bullet.update();
            } else if (customFrame[5] == 16 && (animFrame == 0 || animFrame == 0 || animFrame == 1 || animFrame == 2 || animFrame == 3) && canClimbTile(16)) {
                if (animFrame == 0) {
                    GameWorld.playSound(17);
                }
                nextState = 0;
                int shotY;
                if (!crouched) {
                    shotY = (posY >> 8) - 40 + 7;
                } else shotY = (posY >> 8) - 26 + 7;
                int shotX;
                int shellX = shotX = posX >> 8;
                if (frameType != 112) {
                    if (animFrame == 0) {
                        if (frameType == 112) {
                            shotX += (flag & 1) != 0 ? -50 : 50;
                        } else {
                            shotX += (flag & 1) != 0 ? -46 : 46;
                        }
                        spawnAttachments(0);
                        // Outside state 112, a burst takes 1, 2, 2, 1 from the counter over frames
                        // 0 to 3, six in all.
                        decrementCounter(8, 1);
                    } else if (animFrame == 1) {
                        // Frames 1 to 3 aim 5 pixels lower. Frame 1 also fires toward the opposite
                        // side.
                        shotY += 5;
                        if (frameType == 112) {
                            shotX += (flag & 1) != 0 ? -50 : 50;
                        } else shotX += (flag & 1) != 0 ? 46 : -46;
                        decrementCounter(8, 2);
                    } else if (animFrame == 2) {
                        shotY += 5;
                        if (frameType == 112) {
                            shotX += (flag & 1) != 0 ? -50 : 50;
                        } else shotX += (flag & 1) != 0 ? -46 : 46;
                        decrementCounter(8, 2);
                    } else if (animFrame == 3) {
                        shotY += 5;
                        if (frameType == 112) {
                            shotX += (flag & 1) != 0 ? -50 : 50;
                        } else shotX += (flag & 1) != 0 ? -46 : 46;
                        decrementCounter(8, 1);
                        customFrame[24] = 0;
                        GameWorld.redrawFlags |= -65536;
                    }
                } else if (animFrame != 3) {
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
                    if (animFrame == 2) {
                        customFrame[24] = 0;
                        GameWorld.redrawFlags |= -65536;
                    }
                }
                if (frameType != 112) {
                    shotX = (posX >> 8) + ((flag & 1) != 0 ? -24 : 24);
                }
                int landX = findSafeLandingColumn(shotX, shotY);
                int[] bulletArgs = new int[]{(flag & 1) != 0 ? -4096 : 4096, 0, 0, 0, 0, 0, 0};
                bulletArgs[4] = 11;
                if (frameType != 112) {
                    GameScreen bullet = new GameScreen(7, 3, landX, shotY, bulletArgs);
                    ++GameWorld.shotCount;
                    bullet.owner = this;
                    bullet.update();
                    // Frames 1 and 2 add a second bullet 5 pixels higher, at the frame-0 height.
                    // That is why those frames take 2 from the counter.
                    if (animFrame == 1 || animFrame == 2) {
                        bullet = new GameScreen(7, 3, landX, shotY - 5, bulletArgs);
                        ++GameWorld.shotCount;
                        bullet.owner = this;
                        bullet.update();
                    }
                }
                int[] shellArgs = new int[]{posY + 1792};
                if (frameType != 112) {
                    shellX += (flag & 1) != 0 ? -20 : 20;
                } else if (animFrame != 3) {
                    // State 112 ejects shells 30 pixels right and 30 pixels left of posX.
                    shellX += 30;
                    new GameScreen(17, -1, shellX, shotY, shellArgs);
                    shellX -= 60;
                    GameScreen sideShell = new GameScreen(17, -1, shellX, shotY, shellArgs);
                    sideShell.flag |= flag & 0x1;
                }
                GameScreen shell = new GameScreen(17, -1, shellX, shotY, shellArgs);
                shell.flag |= flag & 0x1;
            } else if (customFrame[5] == 2 && (animFrame == 0 || animFrame == 3)) {
                GameWorld.playSound(15);
                nextState = 0;
                int shotY;
                if (!crouched) {
                    shotY = (posY >> 8) - 38 + 7;
                } else shotY = (posY >> 8) - 26 + 7;
                int shotX = posX >> 8;
                int baseX = shotX;
                if (animFrame == 0) {
                    if (frameType == 80) {
                        shotX = baseX + ((flag & 1) != 0 ? -50 : 50);
                    } else shotX = baseX + ((flag & 1) != 0 ? -46 : 46);
                    spawnAttachments(0);
                    decrementCounter(2, 1);
                } else if (animFrame == 3) {
                    if (frameType == 80) {
                        shotX = baseX + ((flag & 1) != 0 ? -50 : 50);
                    } else shotX = baseX + ((flag & 1) != 0 ? 46 : -46);
                    spawnAttachments(0);
                    decrementCounter(2, 1);
                    customFrame[24] = 0;
                    GameWorld.redrawFlags |= -65536;
                }
                if (animFrame == 0 && frameType == 80) {
                    // The two 50-pixel steps cancel, so in state 80 frame 0 the bullet starts at
                    // posX itself. Every other case starts 24 pixels ahead.
                    shotX = (flag & 1) != 0 ? shotX + 50 : shotX - 50;
                } else shotX = (posX >> 8) + ((flag & 1) != 0 ? -24 : 24);
                shotX = findSafeLandingColumn(shotX, shotY);
                int[] bulletArgs = new int[]{(flag & 1) != 0 ? -4096 : 4096, 0, 0, 0, 0, 0, 0};
                // In state 80, frame 0 fires backwards and frame 3 fires forwards. Both count
                // toward prjCount.
                if (frameType == 80) {
                    if (animFrame == 3) {
                        bulletArgs[0] = (flag & 1) != 0 ? -4096 : 4096;
                        ++prjCount;
                    } else if (animFrame == 0) {
                        bulletArgs[0] = (flag & 1) != 0 ? 4096 : -4096;
                        ++prjCount;
                    }
                }
                bulletArgs[4] = 0;
                GameScreen bullet = new GameScreen(7, 3, shotX, shotY, bulletArgs);
                ++GameWorld.shotCount;
                bullet.owner = this;
                bullet.update();
                int shellX = baseX;
                if (animFrame == 0) {
                    if (frameType == 80) {
                        shellX = baseX + ((flag & 1) != 0 ? 30 : -30);
                    } else shellX = baseX + ((flag & 1) != 0 ? -20 : 20);
                } else if (animFrame == 3) {
                    if (frameType == 80) {
                        shellX = baseX + ((flag & 1) != 0 ? -30 : 30);
                    } else shellX = baseX + ((flag & 1) != 0 ? -20 : 20);
                }
                GameScreen shell = new GameScreen(17, -1, shellX, shotY, new int[]{posY + 1792});
                shell.flag |= flag & 0x1;
            } else if (animFrame == 0 && pendingHits == 0 && customFrame[5] == 4 && frameType != 120) {
                spawnAttachments(0);
                GameWorld.playSound(16);
                GameWorld.triggerEffect(8, 8);
                decrementCounter(4, 1);
                GameWorld.redrawFlags |= -65536;
                nextState = 0;
                int blastY = posY >> 8;
                int blastX = posX >> 8;
                if (crouched) {
                    blastY -= 12;
                    if ((flag & 1) == 0) {
                        blastX += 21;
                    } else blastX -= 21;
                } else if (frameType != 106 && frameType != 120) {
                    blastY -= 23;
                    if ((flag & 1) == 0) {
                        blastX += 20;
                    } else blastX -= 20;
                } else {
                    blastY -= 33;
                    blastX += (flag & 1) != 0 ? 45 : -45;
                }
                GameScreen blast = new GameScreen(87, 7, blastX, blastY, new int[0]);
                if ((flag & 1) != 0) {
                    blast.flag |= 1;
                }
                // In states 106 and 120 the blast sits behind, so its facing bit is flipped to
                // match.
                if (frameType == 106 || frameType == 120) {
                    blast.flag ^= 1;
                }
                customFrame[24] = 0;
                // extraVelX, set per mode in updateState, is cleared once the blast goes off.
                extraVelX = 0;
            }
        }
        // This runs whether or not an action was pending. At the last frame the mode may revert,
        // and id returns to 1.
        if (isAtLastFrame()) {
            resetActionState();
            id = 1;
        }
    }

    /**
     * When the current mode's counter is used up, customFrame[5] reverts to mode 1 and the upper
     * 16 bits of redrawFlags are set. Counters: mode 32 uses customFrame[14], 4 uses [13], 8 and
     * 16 share [35], 2 uses [43].
     */
    private void resetActionState() {
        if (customFrame[5] == 32 && customFrame[14] <= 0) {
            customFrame[5] = 1;
            GameWorld.redrawFlags |= -65536;
        } else if (customFrame[5] == 4 && customFrame[13] <= 0) {
            // Stages 2, 5, 8 and 12 use hudItems[53]; all other stages use hudItems[51].
            if (GameWorld.stageId != 2 && GameWorld.stageId != 5 && GameWorld.stageId != 8 && GameWorld.stageId != 12) {
                GameWorld.hudItems[51].state = 0;
            } else GameWorld.hudItems[53].state = 0;
            customFrame[5] = 1;
            GameWorld.redrawFlags |= -65536;
        } else if ((customFrame[5] == 8 || customFrame[5] == 16) && customFrame[35] <= 0) {
            if (GameWorld.stageId != 2 && GameWorld.stageId != 5 && GameWorld.stageId != 8 && GameWorld.stageId != 12) {
                GameWorld.hudItems[51].state = 0;
            } else GameWorld.hudItems[53].state = 0;
            customFrame[6] &= ~8;
            customFrame[6] &= ~0x10;
            customFrame[5] = 1;
            GameWorld.redrawFlags |= -65536;
        } else if (customFrame[5] == 2 && customFrame[43] <= 0) {
            // -3 clears bit 1 (value 2) of customFrame[6].
            customFrame[6] &= -3;
            customFrame[5] = 1;
            GameWorld.redrawFlags |= -65536;
        }
    }

    private void dispatchAction() {
        // States 55 and 57 replay until their last frame, and keys are not processed meanwhile.
        if ((frameType == 55 || frameType == 57) && !isAtLastFrame()) {
            setState(frameType);
        } else {
            // The crouch bit picks the idle-state update over the animation-state update.
            if ((flag & 0x20000) == 0) {
                updateAnimState();
            } else {
                updateIdleState();
            }
            processKeys();
        }
    }

    private void resetTargetState() {
        // Only kind 18954 records posY into customFrame[3] and zeroes customFrame[41]. child is
        // cleared for every kind.
        if (kind == 18954) {
            customFrame[3] = posY;
            customFrame[41] = 0;
        }
        if (child != null) {
            child = null;
        }
    }
}
