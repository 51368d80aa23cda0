import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas implements Runnable {

    public int posX;
    public int posY;
    public int prevX;
    public int prevY;
    public int kind;
    public int flags;
    public int groupId;
    public int direction;
    public int state;
    public int cooldown;
    public int health;
    public SpriteSheet sprite;
    public int action;
    public int frameIndex;
    public int[] bounds;
    public int[] stats;
    public GameScreen owner;
    public GameScreen target;
    public GameScreen child;
    public static int[] offsetTable;
    public static GameScreen camera;
    public static GameScreen player;
    public static boolean slowMotion;

    public final void spawnProjectiles() {
        // The same array is passed to all three constructor calls, with its first element
        // rewritten before each call.
        int[] params = new int[]{2, 0, 1};

        for (int index = 0; index < 3; ++index) {
            if (index == 0) {
                params[0] = 30;
            } else if (index == 1) {
                params[0] = 36;
            } else if (index == 2) {
                params[0] = 14;
            }

            // Masking with 106 (binary 1101010) gives even offsets from 0 to 106 built from 2, 8,
            // 32 and 64. Masking with 80 (1010000) gives only 0, 16, 64 or 80. The sign of each
            // axis is then picked at random.
            int offsetX = GameWorld.nextRandom() & 106;
            int offsetY = GameWorld.nextRandom() & 80;
            if ((GameWorld.nextRandom() & 1) == 0) {
                offsetX *= -1;
            }

            if ((GameWorld.nextRandom() & 1) == 0) {
                offsetY *= -1;
            }

            // Positions carry 8 fractional bits, so >> 8 gives whole pixels, to which the pixel
            // offsets are added.
            new GameScreen(8, 1, (this.posX >> 8) + offsetX, (this.posY >> 8) + offsetY, params);
        }

    }

    private void updateSummon() {
        if (this.state == 3) {
            if (this.health <= 0) {
                return;
            }

            // A child that exists and is not in state 2 blocks a new spawn. One in state 2 is
            // destroyed and replaced.
            if (this.owner != null && this.owner.state != 2) {
                return;
            }

            this.raiseAlarm();
            if (this.owner != null && this.owner.state == 2) {
                this.owner.destroy(true);
            }

            this.setAction(19, 1);
            // cooldown is read before stats[10] is overwritten with -1 below. The same stats array
            // is then passed to the constructor with that -1 in it.
            this.cooldown = this.stats[10] % 1000;
            if ((this.stats[4] & 1) != 0) {
                this.stats[10] = -1;
                this.owner = new GameScreen(19211, 52, this.stats[1], this.posY >> 8, this.stats);
            } else {
                this.stats[10] = -1;
                this.owner = new GameScreen(19211, 52, this.stats[0], this.posY >> 8, this.stats);
            }

            this.owner.owner = this;
            this.owner.cooldown = 6;
            // stats[12] is filled from stats[11] only while it is zero. The state 1 branch counts
            // it down and zeroes health on reaching 1, which stops further spawns. A zero
            // stats[11] leaves it at zero, so no such limit applies.
            if (this.stats[12] == 0 && this.stats[11] > 0) {
                this.stats[12] = this.stats[11];
            }

            // health counts the spawns still allowed; both spawn paths return early once it is 0.
            --this.health;
        } else if (this.state == 1) {
            this.setState(7);
            if (this.health <= 0) {
                return;
            }

            // Re-arms only after cooldown has gone negative, while health is below stats[9] and no
            // live child remains.
            if (this.cooldown < 0 && this.health < this.stats[9] && (this.owner == null || this.owner.state == 2)) {
                this.raiseAlarm();
                this.setAction(18, 3);
            }

            if (this.stats[12] > 1) {
                --this.stats[12];
            } else if (this.stats[12] == 1) {
                this.health = 0;
            }
        }
    }

    private void updateAttackWindup() {
        if (this.state == 3) {
            if (this.health <= 0) {
                return;
            }

            if (this.owner != null && this.owner.state != 2) {
                return;
            }

            if (this.owner != null && this.owner.state == 2) {
                this.owner.destroy(true);
            }

            this.state = 1;
            this.cooldown = this.stats[10] % 1000;
            int savedValue = this.stats[5];
            // This override applies only to the last spawn (health 1) when stats[9] is 3. It lasts
            // only across the constructor call, and the saved value is put back right after.
            if (this.health == 1 && this.stats[9] == 3) {
                this.stats[5] = 2;
            }

            if ((this.stats[4] & 1) == 0) {
                this.stats[10] = -1;
                this.owner = new GameScreen(19211, 52, this.posX >> 8, this.posY >> 8, this.stats);
            } else {
                this.stats[10] = -1;
                this.owner = new GameScreen(19211, 52, this.posX >> 8, this.posY >> 8, this.stats);
            }

            this.stats[5] = savedValue;
            this.owner.owner = this;
            this.owner.state = 8;
            this.owner.posY = this.posY;
            if (!GameWorld.skipLandingSnap) {
                this.owner.snapToGround();
            }

            this.owner.setState(64);
            // These are written after the constructor has run, so the constructor does not see
            // them.
            this.owner.stats[13] = 66560;
            this.owner.stats[17] = 0;
            if (this.owner.stats[12] == 2) {
                // With stats[6] = 3 this gives 7 when stats[12] is 2, and 15 otherwise.
                this.owner.stats[16] = 4 + this.stats[6];
            } else {
                this.owner.stats[16] = 12 + this.stats[6];
            }

            --this.health;
        } else if (this.state == 1) {
            if (this.health > 0 && this.cooldown < 0 && this.health < this.stats[9]
                    && (this.owner == null || this.owner.state == 2)) {
                this.raiseAlarm();
                this.state = 3;
            }
        }

    }

    private void raiseAlarm() {
        // Only levels 0..5 are raised, by 6, so repeated calls cannot stack: 3 becomes 9, and a
        // later call leaves 9. Negative levels are left alone.
        if (this.hasFlag(4) && GameWorld.eventStage >= 0 && GameWorld.eventStage < 6) {
            GameWorld.eventStage += 6;
        }

    }

    private void updateGather() {
        if (this.state == 3) {
            if (this.stats[10] <= 0) {
                if (this.stats[14] > 0) {
                    this.stats[5] = this.stats[16];
                    // spawn at the left screen edge when the source lies off-screen
                    if (this.stats[0] / 22 * 16 < (-camera.posX >> 8) - 0) {
                        this.stats[4] = 0;
                        this.stats[10] = -1;
                        GameScreen spawned = new GameScreen(19211, 52, (-camera.posX >> 8) - 0, this.posY >> 8, this.stats);
                        spawned.owner = this;
                        --this.stats[14];
                        player.stats[45]++;
                        if (this.stats[20] == 1) {
                            this.raiseAlarm();
                        }
                    } else {
                        --this.stats[14];
                        if (this.stats[20] == 1) {
                            this.raiseAlarm();
                        }
                    }
                }

                if (this.stats[15] > 0) {
                    this.stats[5] = this.stats[17];
                    // spawn at the right screen edge when the source lies off-screen
                    if (this.stats[1] / 22 * 16 > (-camera.posX >> 8) + 176 + 0) {
                        this.stats[4] = 1;
                        this.stats[10] = -1;
                        GameScreen spawned = new GameScreen(19211, 52, (-camera.posX >> 8) + 176 + 0, this.posY >> 8, this.stats);
                        spawned.owner = this;
                        --this.stats[15];
                        player.stats[46]++;
                        if (this.stats[20] == 1) {
                            this.raiseAlarm();
                        }
                    } else {
                        --this.stats[15];
                        if (this.stats[20] == 1) {
                            this.raiseAlarm();
                        }
                    }
                }

                // Removal does not end this update; the timer lines below still run on this frame.
                if (this.stats[14] <= 0 && this.stats[15] <= 0) {
                    GameWorld.removeEntity(this);
                }

                // The timer is reloaded even on the frame the entity is removed, then decremented
                // at once below, so a reload of N fires the next spawn N frames later. stats[8] %
                // 1000 keeps the delay below 1000; 1030 gives 30.
                this.stats[10] = this.stats[8] % 1000;
            }

            if (this.stats[10] > 0) {
                --this.stats[10];
            }
        } else if (this.state == 1) {
            int[] area = this.buildBounds();
            area[1] = this.posY - 11264;
            if (intersects(area, player.buildBounds())) {
                GameWorld.summonCount = this.stats[14] + this.stats[15];
                this.state = 3;
                // Zeroing the timer makes the first spawn happen on the next update, because
                // spawning only runs in state 3.
                this.stats[10] = 0;
                if (this.health > 0 && this.stats[20] == 1) {
                    GameWorld.triggerEvent(248, 10);
                }

                if (this.stats[21] == 0) {
                    return;
                }

                if (this.stats[21] == 1) {
                    GameWorld.firstUnlock = 1;
                } else if (this.stats[21] == 2) {
                    GameWorld.secondUnlock = 1;
                } else if (this.stats[21] == 3) {
                    GameWorld.thirdUnlock = 1;
                }
            }
        }

    }

    private void savePrevPosition() {
        if (this.child != null) {
            this.child.tick3();
            this.child.posX = this.posX;
            this.child.posY = this.posY;
        }

        this.prevX = this.posX;
        this.prevY = this.posY;
    }

    private boolean hasWallAhead() {
        // posX >> 12 is the 16-pixel tile index: 20480 is pixel 80, which is tile 5. When bit 0 of
        // flags is clear, the check looks two tiles toward increasing x.
        int tileX = this.posX >> 12;
        int tileY = this.posY >> 12;
        if ((this.flags & 1) == 0) {
            if (getTileAt(tileX + 2, tileY) == 8) {
                return true;
            }
        } else if (getTileAt(tileX - 2, tileY) == 8) {
            return true;
        }

        return false;
    }

    private boolean isTargetInRange2() {
        GameScreen other;
        for (int index = 0; index < GameWorld.pickupCount; ++index) {
            if ((other = GameWorld.pickups[index]).state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                return true;
            }
        }

        for (int index = 0; index < GameWorld.turretCount; ++index) {
            if ((other = GameWorld.turrets[index]).state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                return true;
            }
        }

        for (int index = 0; index < GameWorld.switchCount; ++index) {
            if ((other = GameWorld.switches[index]).state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                return true;
            }
        }

        // Walls, blocks and barriers are checked first, so a trigger overlapped together with one
        // of them is not switched to state 1. Only the first overlapping trigger is switched.
        for (int index = 0; index < GameWorld.triggerCount; ++index) {
            if ((other = GameWorld.triggers[index]).state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                other.state = 1;
                return true;
            }
        }

        for (int index = 0; index < GameWorld.crateCount; ++index) {
            if ((other = GameWorld.crates[index]).state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                return true;
            }
        }

        return false;
    }

    private void updateState2() {
        if (this.state == 0) {
            int[] area;
            (area = new int[4])[0] = this.posX;
            area[1] = this.posY;
            area[2] = area[0] + 4352;
            area[3] = area[1] + 7936;
            // player.stats[68] is only set while it is 0. With an ally present, it is set only if
            // that ally has flag 4, and it is undone if a kind 92 ally is in state 4 or 5. With no
            // ally at all, it is always set.
            if (intersects(area, player.buildBounds()) && player.state != 9 && player.stats[68] == 0) {
                if (allySecondary != null) {
                    if (allySecondary.hasFlag(4)) {
                        player.stats[68] = 1;
                        if (allySecondary.kind == 92 && (allySecondary.state == 4 || allySecondary.state == 5)) {
                            player.stats[68] = 0;
                            return;
                        }
                    }
                } else {
                    if (allyPrimary == null) {
                        player.stats[68] = 1;
                        return;
                    }

                    if (allyPrimary.hasFlag(4)) {
                        player.stats[68] = 1;
                        if (allyPrimary.kind == 92 && (allyPrimary.state == 4 || allyPrimary.state == 5)) {
                            player.stats[68] = 0;
                            return;
                        }
                    }
                }
            }
        } else if (this.state == 1) {
            // The throw starts on frame 6 of player action 10. If player action 9 reaches its last
            // frame instead, the object goes straight to state 3.
            if (player.action == 10 && player.frameIndex == 6) {
                this.state = 2;
                this.phase = 2;
                if (player.stats[68] == 1) {
                    player.stats[68] = 0;
                    return;
                }
            } else if (player.action == 9) {
                if (player.isAtLastFrame()) {
                    this.state = 3;
                }

                if (player.stats[68] == 1) {
                    player.stats[68] = 0;
                    return;
                }
            }
        } else if (this.state == 2) {
            // Collision is tested before moving, so an object already touching an obstacle stops
            // without taking one more step.
            if (this.hasWallAhead() || this.isTargetInRange2()) {
                this.setState(4);
                this.spawnBurst(14);
                this.state = 3;
                this.phase = 2;
                this.spawnAttachments(3);
                return;
            }

            this.setState(3);
            this.spawnBurst(12);
            // In slow motion only a third of the velocity is applied, unless cooldown is positive.
            // Integer division truncates, so 512 / 3 = 170.
            if (slowMotion && this.cooldown <= 0) {
                this.posX += this.stats[0] / 3;
                this.posY += this.stats[1] / 3;
            } else {
                this.posX += this.stats[0];
                this.posY += this.stats[1];
            }

            // only the first enemy hit in this step is affected
            int hitCount = 0;
            for (int index = 0; index < GameWorld.enemyCount; ++index) {
                GameScreen enemy;
                if ((enemy = GameWorld.enemies[index]).kind == 19211 && GameWorld.enemies[index].state != 2
                        && GameWorld.enemies[index].state != 3 && intersects(this.bounds, enemy.buildBounds())
                        && hitCount == 0) {
                    ++hitCount;
                    // An enemy for which isAhead(player) holds gets action 59; any other gets
                    // action 132 with stats[39] set.
                    if (enemy.isAhead(player)) {
                        enemy.setActionWithFlag(59, 2, true);
                        ++GameWorld.killCount;
                        ++GameWorld.eventCount;
                    } else {
                        enemy.stats[39] = 1;
                        enemy.setActionWithFlag(132, 2, true);
                        ++GameWorld.killCount;
                    }

                    ++GameWorld.eventCount;
                    this.setState(4);
                    this.spawnBurst(14);
                    this.state = 3;
                    this.phase = 2;
                    if (this.posX < enemy.posX) {
                        this.posX = enemy.posX;
                    } else {
                        this.posX = enemy.posX;
                    }

                    this.spawnAttachments(3);
                }
            }

            // Breakables are not limited to one per step: every overlapping one outside states 4
            // and 7 is broken.
            for (int index = 0; index < GameWorld.breakableCount; ++index) {
                GameScreen breakable;
                if ((breakable = GameWorld.breakables[index]).state != 4 && breakable.state != 7
                        && intersects(this.bounds, breakable.buildBounds())) {
                    breakable.state = 4;
                    breakable.stats[17] = breakable.stats[25];
                    this.setState(4);
                    this.spawnBurst(14);
                    this.state = 3;
                    this.phase = 2;
                    if (this.posX < breakable.posX) {
                        this.posX = breakable.posX;
                    } else {
                        this.posX = breakable.posX;
                    }

                    this.spawnAttachments(3);
                }
            }

            // Without flag 4, the object is removed after its first flight step, once collisions
            // have been applied.
            if (!this.hasFlag(4)) {
                GameWorld.removeEntity(this);
                return;
            }
        } else if (this.state == 3) {
            // State 3 waits for action 4 to finish; any other action removes the object at once.
            if (this.action == 4 && this.isAtLastFrame()) {
                GameWorld.removeEntity(this);
                return;
            }

            if (this.action != 4) {
                GameWorld.removeEntity(this);
            }
        }

    }

    private void updateIdle() {
        if (this.state != 4) {
            blockObject(player, 6144);

            GameScreen other;
            for (int index = 0; index < GameWorld.enemyCount; ++index) {
                if ((other = GameWorld.enemies[index]).hasFlag(1)) {
                    blockObject(other, 6144);
                }
            }

            for (int index = 0; index < GameWorld.entityCount; ++index) {
                if ((other = GameWorld.entities[index]).kind == 14 && other.hasFlag(1)) {
                    blockObject(other, 6144);
                }
            }
        }

        if (this.state == 0) {
            this.setState(22);
        } else if (this.state == 4) {
            this.setState(24);
        } else if (this.state == 3) {
            // States 3 and 5 play the same animation 23. They differ only in the state they settle
            // in, 4 or 0, and both clear bit 30 of flags on the way.
            this.setState(23);
            if (this.isAtLastFrame()) {
                this.state = 4;
                this.flags &= ~(1 << 30);
            }
        } else if (this.state == 5) {
            this.setState(23);
            if (this.isAtLastFrame()) {
                this.state = 0;
                this.flags &= ~(1 << 30);
            }
        }

    }

    private void updatePatrol() {
        if (this.state != 4) {
            blockObject(player, 6144);

            GameScreen other;
            for (int index = 0; index < GameWorld.enemyCount; ++index) {
                if ((other = GameWorld.enemies[index]).hasFlag(4)) {
                    blockObject(other, 6144);
                }
            }
        }

        if (this.state == 0) {
            // The range is under 7680 units (30 pixels) across and under 12800 units (50 pixels)
            // vertically, measured from player.posY offset by 4096 units (16 pixels).
            if (GameWorld.abs(this.posX - player.posX) < 7680 && GameWorld.abs(this.posY - (player.posY + 4096)) < 12800) {
                // The first patrol in range claims player.stats[32]; others leave it alone until
                // it is released.
                if (player.stats[32] == 0) {
                    player.stats[32] = 1;
                    player.stats[74] = this.direction;
                }
            } else if (player.stats[32] == 1 && player.stats[74] == this.groupId) {
                player.stats[32] = 0;
                player.stats[74] = -1;
            }

            if (this.subState == 0) {
                this.setState(22);
            } else {
                this.setState(11);
            }
        } else if (this.state == 4) {
            if (this.subState == 0) {
                this.setState(24);
            } else {
                this.setState(13);
            }
        } else if (this.state == 3) {
            if (this.subState == 0) {
                this.setState(23);
            } else {
                this.setState(12);
            }

            // Finishing animation 12 or 23 in state 3 releases the player's latch whatever it
            // holds. It also clears GameWorld.focusEntity when that points to this entity.
            if (this.isAtLastFrame()) {
                this.state = 4;
                player.stats[74] = -1;
                player.stats[32] = 0;
                if (this == GameWorld.focusEntity) {
                    GameWorld.focusEntity = null;
                    GameWorld.focusReleased = true;
                }
            }
        } else if (this.state == 5) {
            if (this.subState == 0) {
                this.setState(23);
            } else {
                this.setState(12);
            }

            if (this.isAtLastFrame()) {
                this.state = 0;
            }
        }

    }

    private void updateRetreat() {
        if (this.state == 0) {
            blockObject(player, 6144);

            GameScreen other;
            for (int index = 0; index < GameWorld.entityCount; ++index) {
                if (((other = GameWorld.entities[index]).kind == 14 || other.kind == 19211) && other.hasFlag(4)) {
                    blockObject(other, 6144);
                }
            }

            if (this.subState == 0) {
                this.setState(11);
            } else {
                this.setState(8);
            }
        } else if (this.state == 1) {
            if (this.subState == 0) {
                this.setState(12);
            } else {
                this.setState(9);
            }

            if (this.isAtLastFrame()) {
                // Variant 0 is removed after its animation; other variants settle in state 2 and
                // loop animation 10.
                if (this.subState == 0) {
                    GameWorld.removeEntity(this);
                    return;
                }

                this.state = 2;
            }
        } else if (this.state == 2) {
            this.setState(10);
        }

    }

    private void updateAlert() {
        if (this.state == 0) {
            blockObject(player, 6144);

            GameScreen other;
            for (int index = 0; index < GameWorld.enemyCount; ++index) {
                if ((other = GameWorld.enemies[index]).hasFlag(4)) {
                    blockObject(other, 6144);
                }
            }

            // Horizontal reach here is inclusive, up to 10240 units (40 pixels), which is wider
            // than the patrol check.
            if (GameWorld.abs(this.posX - player.posX) <= 10240 && GameWorld.abs(this.posY - (player.posY + 4096)) < 12800) {
                if (player.stats[31] == 0) {
                    player.stats[31] = 1;
                    player.stats[67] = this.groupId;
                }

                // Fires on frame 2 of player action 97 while player.isAhead(this) holds. Variants
                // 0 and 2 share sound 20.
                if (player.action == 97 && player.frameIndex == 2 && player.isAhead(this) && this.state == 0) {
                    if (this.subState == 0) {
                        GameWorld.playSound(20);
                    } else if (this.subState == 1) {
                        GameWorld.playSound(21);
                    } else if (this.subState == 2) {
                        GameWorld.playSound(20);
                    }

                    this.state = 1;
                    player.stats[31] = 0;
                    player.stats[67] = -1;
                    return;
                }
            } else if (player.stats[31] == 1 && player.stats[67] == this.groupId) {
                player.stats[31] = 0;
                player.stats[67] = -1;
                return;
            }
        } else if (this.state == 1) {
            if (this.posX > player.posX) {
                if (this.subState == 0) {
                    this.setState(18);
                } else if (this.subState == 1) {
                    this.setState(0);
                } else if (this.subState == 2) {
                    this.setState(0);
                }
            } else if (this.subState == 0) {
                this.setState(20);
            } else if (this.subState == 1) {
                this.setState(1);
            } else if (this.subState == 2) {
                this.setState(1);
            }

            for (int index = 0; index < GameWorld.entityCount; ++index) {
                GameScreen other;
                // Skips enemies in state 2, of subState 2, or in action 59, 54, 144 or 169. Action
                // 132 is excluded after the overlap test, so an enemy already knocked back is not
                // hit again on later frames.
                if ((other = GameWorld.entities[index]).kind == 19211 && other.hasFlag(4)
                        && (this.action == 18 || this.action == 20 || this.action == 0 || this.action == 1)
                        && other.kind == 19211 && other.state != 2 && other.subState != 2 && other.action != 59
                        && other.action != 54 && other.action != 144 && other.action != 169) {
                    // widen this entity's bounds horizontally for the swing
                    int[] area = this.buildBounds();
                    area[0] -= 36;
                    area[2] += 36;
                    if (intersects(other.buildBounds(), area) && other.action != 132) {
                        // flags bit 0 is flipped when other.isAhead(this) holds, before the
                        // knockback action is set.
                        if (other.isAhead(this)) {
                            other.flags ^= 1;
                        }

                        other.stats[39] = 1;
                        other.setActionWithFlag(132, 2, true);
                        ++GameWorld.killCount;
                    }
                }
            }

            if ((this.action == 18 || this.action == 0) && this.isAtLastFrame()) {
                if (this.subState == 0) {
                    this.setState(19);
                } else if (this.subState == 1) {
                    this.setState(3);
                } else if (this.subState == 2) {
                    this.setState(3);
                }

                // This moves state from 1 to 2, since this branch only runs in state 1. The return
                // keeps the second check from running on the same frame.
                ++this.state;
                return;
            }

            if ((this.action == 20 || this.action == 1) && this.isAtLastFrame()) {
                if (this.subState == 0) {
                    this.setState(21);
                } else if (this.subState == 1) {
                    this.setState(4);
                } else if (this.subState == 2) {
                    this.setState(4);
                }

                ++this.state;
            }
        }

    }

    private void updateTrade() {
        if (this.state == 0) {
            this.phase = 1;
            this.setState(4);
            // stats[47] records which entity raised the prompt flag stats[7], so leaving one
            // entity does not clear a prompt raised by another.
            if (blockObject(player, 6144)) {
                player.stats[47] = this.groupId;
                player.stats[7] = 1;
                return;
            }

            if (player.stats[47] == this.groupId) {
                player.stats[7] = 0;
                return;
            }
        } else if (this.state == 1) {
            // The player is given bit 0 of flags and plays 102, then 103. When 103 ends, this
            // entity plays animation 3.
            if (this.action != 3 && player.action != 102 && player.action != 103) {
                if ((player.flags & 1) == 0) {
                    player.flags |= 1;
                }

                player.setAction(102, 34);
                GameWorld.triggerEvent(26);
            } else if (player.action == 102 && player.isAtLastFrame()) {
                player.setAction(103, 34);
            } else if (player.action == 103 && player.isAtLastFrame()) {
                this.setState(3);
                this.phase = 2;
            }

            if (player.action == 0 || player.action == 142) {
                player.setAction(103, 1);
            }

            // On the last frame of animation 3, the player is moved to every portal whose groupId
            // equals stats[0]. With several matches the last one wins; with none, the entity stays
            // in state 1.
            if (this.action == 3 && this.isAtLastFrame()) {
                for (int index = 0; index < GameWorld.portalCount; ++index) {
                    GameScreen portal;
                    if ((portal = GameWorld.portals[index]).groupId == this.stats[0]) {
                        portal.setState(5);
                        portal.state = 2;
                        player.posX = portal.posX;
                        player.posY = portal.posY;
                        GameWorld.updateCamera();
                        player.stats[7] = 0;
                        GameWorld.messageTimer = 2;
                        this.state = 0;
                    }
                }
            }

            // Frame 3 of animation 3 sets the transition to 1; the last-frame check above sets it
            // to 2.
            if (this.action == 3 && !this.isAtLastFrame() && this.frameIndex == 3) {
                GameWorld.messageTimer = 1;
                return;
            }
        } else if (this.state == 2) {
            if (player.action == 0 || player.action == 142 || player.action == 103) {
                player.setAction(103, 1);
            }

            this.phase = 2;
            this.setState(2);
            if (this.action == 2 && this.isAtLastFrame() && player.action != 104) {
                this.phase = 1;
                // A nonzero stats[0] returns the entity to state 0 so it can be used again; zero
                // leaves it in state 3.
                if (this.stats[0] != 0) {
                    this.state = 0;
                } else {
                    this.state = 3;
                    this.setState(3);
                }

                if ((player.flags & 1) != 0) {
                    player.flags &= ~1;
                }

                player.setAction(104, 1);
                return;
            }
        } else if (this.state == 3 && this.action == 3 && this.isAtLastFrame()) {
            this.setState(5);
        }

    }

    private void updateChase() {
        if (this.state == 0) {
            this.walkOnGround();
            // While the player is not in state 33, the attack is applied on every update. In state
            // 33, an overlap ends the chase instead.
            if (player.state != 33) {
                this.collideWith(player);
                return;
            }

            if (intersects(player.buildBounds(), this.buildBounds())) {
                this.state = 4;
                return;
            }
        } else if (this.state == 2) {
            if (player.stats[26] == 1) {
                player.stats[26] = 0;
                player.stats[60] = -1;
                player.stats[64] = -1;
            }

            // Without flag 4, removal is requested but the rest of this step still runs.
            if (!this.hasFlag(4)) {
                GameWorld.removeEntity(this);
            }

            for (int index = 0; index < GameWorld.enemyCount; ++index) {
                if (GameWorld.enemies[index].hasFlag(4) && GameWorld.enemies[index].state != 2 && GameWorld.enemies[index].state != 3) {
                    this.collideWith(GameWorld.enemies[index]);
                }
            }

            GameScreen other;
            for (int index = 0; index < GameWorld.breakableCount; ++index) {
                if ((other = GameWorld.breakables[index]).hasFlag(4) && other.stats[9] != 1) {
                    this.collideWith(other);
                }
            }

            for (int index = 0; index < GameWorld.triggerCount; ++index) {
                // Triggers within 12288 units (48 pixels) on either side are set off, whatever the
                // vertical distance. The direction passed is this entity's bit 0 inverted.
                if ((other = GameWorld.triggers[index]).hasFlag(4) && other.state == 0
                        && (this.posX < other.posX && other.posX < this.posX + 12288
                        || this.posX > other.posX && other.posX > this.posX - 12288)) {
                    other.target = null;
                    other.onHit(9, this.flags ^ 1, 7);
                }
            }

            for (int index = 0; index < GameWorld.pickupCount; ++index) {
                if ((other = GameWorld.pickups[index]).hasFlag(4) && other.state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                    GameWorld.playSound(24);
                    this.state = 4;
                    return;
                }
            }

            for (int index = 0; index < GameWorld.turretCount; ++index) {
                if ((other = GameWorld.turrets[index]).hasFlag(4) && other.state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                    GameWorld.playSound(24);
                    this.state = 4;
                    return;
                }
            }

            for (int index = 0; index < GameWorld.switchCount; ++index) {
                if ((other = GameWorld.switches[index]).hasFlag(4) && other.state == 0 && intersects(this.buildBounds(), other.buildBounds())) {
                    GameWorld.playSound(24);
                    this.state = 4;
                    return;
                }
            }

            // The position before the move is kept in stats[5] and stats[6]. State 3 compares
            // against stats[5] to turn enemies by travel direction.
            this.stats[5] = this.posX;
            this.stats[6] = this.posY;
            if (slowMotion && this.cooldown <= 0) {
                this.posX += this.stats[0] / 3;
                this.posY += this.stats[2] / 3;
                // stats[3] is added to the horizontal velocity stats[0] every step. With stats[0]
                // = 512 and stats[3] = -64, the steps are 512, 448, 384 units.
                this.stats[0] += this.stats[3] / 3;
            } else {
                this.posX += this.stats[0];
                this.posY += this.stats[2];
                this.stats[0] += this.stats[3];
            }

            if (this.isBlockedAhead2()) {
                this.state = 4;
            }

            // Ground contact is tested after the blocked check, so landing overrides state 4 on
            // the same step.
            if (this.walkOnGround()) {
                this.state = 3;
                return;
            }
        } else if (this.state == 3) {
            for (int index = 0; index < GameWorld.enemyCount; ++index) {
                if (intersects(this.bounds, GameWorld.enemies[index].buildBounds())) {
                    // Overlapping enemies are turned by travel direction: moving toward larger x
                    // clears bit 0, otherwise it is set. No flag or state filter applies here.
                    if (this.posX > this.stats[5]) {
                        GameWorld.enemies[index].flags &= ~1;
                    } else {
                        GameWorld.enemies[index].flags |= 1;
                    }

                    GameWorld.enemies[index].setActionWithFlag(132, 2, false);
                }
            }

            if (!this.walkOnGround()) {
                this.state = 4;
                return;
            }
        } else if (this.state == 4) {
            this.setState(1);
            if (this.action == 1 && this.isAtLastFrame()) {
                GameWorld.removeEntity(this);
            }
        }

    }

    private void scatterShot() {
        int[] params = new int[]{2, 0, 1};
        new GameScreen(8, 1, this.posX >> 8, this.posY >> 8, params);

        int[] area;
        (area = new int[4])[0] = this.posX - 4096;
        area[1] = this.posY - 4096;
        area[2] = this.posX + 4096;
        area[3] = this.posY + 4096;

        for (int index = 0; index < GameWorld.enemyCount; ++index) {
            GameScreen enemy = GameWorld.enemies[index];
            if (intersects(area, enemy.buildBounds())) {
                // Direction 0 is passed when the enemy lies at larger x than this entity, and 1
                // otherwise.
                enemy.onHit(30, this.posX < enemy.posX ? 0 : 1, 6);
            }
        }

    }
}
