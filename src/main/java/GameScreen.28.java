import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas implements Runnable {
    /**
     * Positions are fixed point with 8 fractional bits: posX >> 8 gives pixels, so 2048 is 8 px
     * and 5 * 1024 is 20 px.
     */
    public int posX;
    public int posY;
    public int counter2;
    public int kind;
    public int flags;
    public int mode;
    public int state;
    public int subState;
    public boolean active;
    public int health;
    public SpriteSheet sprite;
    public int action;
    public int frameIndex;
    public int[] bounds;
    public int[] stats;
    public GameScreen owner;
    public GameScreen target;
    public GameScreen companion;
    public static GameScreen player;

    private void updateLifeTimer() {
        stats[24]--;
        if (stats[24] <= 0) {
            this.state = 7;
            stats[17] = 0;
        }
    }

    private void updateBehavior3() {
        // 5 * 1024 is a 20 px reach.
        blockObject(player, 5 * 1024);
        stats[42]++;
        // The check runs only once every 85 ticks, and never while attacking, moving to a target,
        // dying or dead.
        if (stats[42] > 84 && this.state != 3 && this.state != 8 && this.state != 9 && this.state != 7) {
            stats[42] = 0;
            int roll = GameWorld.nextRandom() % 10 + 1;
            // The division comes first, so the 40% threshold is rounded down: with a maximum of
            // 250 it is 2 * 40 = 80, not 100.
            if (stats[24] >= (stats[32] / 100) * 40) {
                // Above the threshold half the rolls (6..10) start an attack; below it eight in
                // ten (3..10) do.
                if (roll > 5) {
                    this.state = 3;
                    subState = 3;
                    this.setState(7);
                }
            } else if (roll > 2) {
                this.state = 3;
                subState = 3;
                this.setState(7);
            }
        }
        // hit flash: alternate the sprite tint for a few frames
        if (stats[38] > 0) {
            if (stats[38] % 2 == 0) {
                if (action != 12)
                    sprite.currentPalette = 1;
                else
                    sprite.currentPalette = 2;
            } else {
                sprite.currentPalette = 0;
            }
            stats[38]++;
            if (stats[38] >= 15) {
                sprite.currentPalette = 0;
                stats[38] = 0;
            }
        }
        // the fight starts once the player enters the trigger area of the stage
        if (GameWorld.bossActive == 0 && this.state != 7 && (GameWorld.stageId == 8 && player.posX >> 8 >= 1760 && player.posX >> 8 <= 1876 && player.posY >> 8 >= 208 && player.posY >> 8 <= 286 || GameWorld.stageId == 13 && player.posX >> 8 >= 360 && player.posX >> 8 <= 418 && player.posY >> 8 >= 258 && player.posY >> 8 <= 336)) {
            GameWorld.bossActive = 1;
            // Entering the fight restores full health and resets the special-hit count in
            // stats[41].
            if (stats[24] < stats[32]) {
                stats[24] = stats[32];
                stats[41] = 0;
            }
        }
        if (GameWorld.bossActive == 1)
            alertHero();
        switch (this.state) {
            case 1:
                if (GameWorld.bossActive == 1)
                    updatePatrol2();
                break;

            case 3:
                if (GameWorld.bossActive == 1)
                    updateAttack();
                break;

            // This branch runs every tick while dead, so on stage 8 the body rises another 6 px
            // each tick.
            case 7:
                stats[17]--;
                setState(11);
                if (GameWorld.stageId == 8)
                    posY -= 1024 + 512;
                if (GameWorld.stageId == 13) {
                    spawnDrop();
                    // The fall speed is computed once, while stats[34] is zero, and cleared on
                    // landing so it can be computed again later.
                    if (stats[34] == 0 && stats[19] + stats[35] > posY)
                        stats[34] = (posY + stats[35]) / 10;
                    if (posY != stats[19] + stats[35]) {
                        posY += stats[34];
                        if (stats[34] > 0 && posY > stats[19] + stats[35]) {
                            posY = stats[19] + stats[35];
                            stats[34] = 0;
                        }
                    }
                }
                // Dependent objects are reset or removed each tick while dead.
                for (int n = 0; n < GameWorld.entityCount; n++) {
                    GameScreen obj;
                    if ((obj = GameWorld.entities[n]).kind == 19211) {
                        obj.state = 2;
                        obj.stats[29] = 0;
                        obj.health = 0;
                    } else if (obj.kind == 17420 || obj.kind == 17421 || obj.kind == 17474)
                        GameWorld.removeEntity(obj);
                }
                // Clears the event flag set by applyDamage2, only if it was set.
                if (stats[29] == 1) {
                    GameWorld.setTrigger(stats[28], 0);
                    stats[29] = 0;
                }
                break;

            case 8:
                if (GameWorld.bossActive == 1)
                    updateMoveToTarget();
                break;

            case 9:
                if (GameWorld.bossActive == 1)
                    updateDying();
                break;
        }
    }

    private boolean checkChaseStart() {
        // Starts the chase only within 20 px horizontally and less than stats[31] vertically.
        if (GameWorld.abs(posX - player.posX) <= 5 * 1024 && GameWorld.abs(posY - player.posY) < stats[31] && GameWorld.bossActive == 1) {
            this.state = 3;
            subState = 1;
            stats[17] = 12;
            return true;
        } else {
            return false;
        }
    }

    private boolean checkRetreatStart() {
        // A stats[31] of zero turns this check off.
        if (GameWorld.abs(posY - player.posY) > stats[31] && stats[31] != 0 && GameWorld.bossActive == 1) {
            this.state = 3;
            subState = 2;
            stats[17] = 24;
            return true;
        } else {
            return false;
        }
    }

    private void updatePatrol2() {
        checkChaseStart();
        // stats[36] is checked only when it equals exactly 120, so the retreat check fires once
        // until updateAttack case 4 resets the counter.
        stats[36]++;
        if (stats[36] == 120)
            checkRetreatStart();
        // Sub-states 0 and 1 wait at the right and left bounds, 2 and 3 walk right and left, and 4
        // picks a direction from the facing bit in flags.
        switch (subState) {
            case 0:
                if (action == 2 && isAtLastFrame())
                    setState(3);
                if (action == 3 && isAtLastFrame())
                    setState(0);
                flags &= ~1;
                if (stats[17] <= 0) {
                    flags |= 1;
                    subState = 3;
                    setState(1);
                    stats[34] = 5 * 256;
                    return;
                }
                stats[17]--;
                if (stats[17] > 0)
                    return;
                break;

            case 1:
                if (action == 2 && isAtLastFrame())
                    setState(3);
                if (action == 3 && isAtLastFrame())
                    setState(0);
                flags |= 1;
                // Unlike case 0, this waits until the counter drops below zero, one tick longer.
                if (stats[17] < 0) {
                    flags &= ~1;
                    subState = 2;
                    setState(1);
                    stats[34] = 5 * 256;
                    return;
                }
                stats[17]--;
                if (stats[17] > 0)
                    return;
                break;

            case 2:
                if (action == 1 && isAtLastFrame())
                    setState(2);
                // Walks 8 px per tick while stats[34] bobs the body 5 px per tick between
                // stats[19] and 35 px below it.
                posX += 2048;
                posY += stats[34];
                // The subtraction binds before the shift, so the offset is compared in pixels.
                if (posY > stats[19] && posY - stats[19] >> 8 >= 35)
                    stats[34] = -5 * 256;
                else if (posY <= stats[19])
                    stats[34] = 5 * 256;
                // stats[5] is the right patrol bound and stats[7] the wait there; stats[4] and
                // stats[6] are the left ones.
                if (posX >= stats[5]) {
                    subState = 0;
                    stats[17] = stats[7];
                    stats[34] = 0;
                    return;
                }
                flags &= ~1;
                return;

            case 3:
                if (action == 1 && isAtLastFrame())
                    setState(2);
                posX -= 2048;
                posY += stats[34];
                if (posY > stats[19] && posY - stats[19] >> 8 >= 35)
                    stats[34] = -5 * 256;
                else if (posY <= stats[19])
                    stats[34] = 5 * 256;
                if (posX <= stats[4]) {
                    subState = 1;
                    stats[17] = stats[6];
                    stats[34] = 0;
                    return;
                }
                flags |= 1;
                break;

            case 4:
                setState(0);
                if ((flags & 1) == 0) {
                    if (posX < stats[5]) {
                        subState = 2;
                        setState(1);
                        return;
                    }
                    subState = 0;
                    setState(3);
                    stats[17] = stats[7];
                    return;
                }
                if (posX > stats[4]) {
                    subState = 3;
                    setState(1);
                    return;
                }
                subState = 1;
                setState(3);
                stats[17] = stats[6];
                return;
        }
    }

    private void updateAttack() {
        switch (subState) {
            case 0:
                setState(10);
                // Starts the sound only if it is not already playing, so it doesn't restart every
                // tick.
                if (GameWorld.currentSound() != 11)
                    GameWorld.playSound(11);
                if (stats[17] > 0) {
                    // Case 1 sets the counter to 36, so the shots fire on the first tick of this
                    // sub-state.
                    if (stats[17] == 36) {
                        spawnAttachments(9);
                        spawnAttachments(10);
                        int[] args = {38, 0, 0};
                        GameScreen leftShot;
                        (leftShot = new GameScreen(114, 1, (posX >> 8) - 16, (posY >> 8) + 68, args)).owner = this;
                        GameScreen rightShot;
                        (rightShot = new GameScreen(114, 1, (posX >> 8) + 16, (posY >> 8) + 68, args)).owner = this;
                    }
                }
                stats[17]--;
                if (stats[17] <= 0) {
                    // Walks on toward the player only if the player lies on the side where patrol
                    // room is left; otherwise a 2-tick pause in sub-state 4.
                    if (posX < stats[5] && player.posX > posX) {
                        this.state = 1;
                        subState = 2;
                        setState(1);
                        return;
                    }
                    if (posX > stats[4] && player.posX < posX) {
                        this.state = 1;
                        subState = 3;
                        setState(1);
                        return;
                    }
                    subState = 4;
                    stats[17] = 2;
                    return;
                }
                break;

            case 1:
                setState(0);
                subState = 0;
                stats[17] = 36;
                return;

            case 2:
                stats[17]--;
                if (stats[17] > 0) {
                    // Two ticks after the retreat starts, summoned enemies still idle in sub-state
                    // 0 are woken; they then spawn their objects in updateCollision2.
                    if (stats[17] == 22) {
                        for (int n = 0; n < GameWorld.enemyCount; n++) {
                            GameScreen enemy;
                            if ((enemy = GameWorld.enemies[n]) != null && enemy.stats[4] == 1 && enemy.subState == 0 && enemy.state == 0)
                                enemy.state = 1;
                        }

                    }
                }
                if (stats[17] <= 0) {
                    if (posX < stats[5] && player.posX > posX) {
                        this.state = 1;
                        subState = 2;
                        setState(1);
                        return;
                    }
                    if (posX > stats[4] && player.posX < posX) {
                        this.state = 1;
                        subState = 3;
                        setState(1);
                        return;
                    }
                    subState = 4;
                    stats[17] = 2;
                    return;
                }
                break;

            case 3:
                if (action == 7 && isAtLastFrame()) {
                    setState(8);
                    for (int n = 0; n < GameWorld.enemyCount; n++) {
                        GameScreen enemy;
                        if ((enemy = GameWorld.enemies[n]) != null && enemy.stats[4] == 1 && enemy.subState == 1 && enemy.state == 0)
                            enemy.state = 2;
                    }

                    // Set to 0 and incremented just below, so the count starts at 1 once action 8
                    // begins.
                    stats[17] = 0;
                }
                stats[17]++;
                // The effects spawn only if action 8 is at its last frame on exactly tick 36;
                // otherwise they are skipped this cycle.
                if (stats[17] == 36) {
                    if (action == 8 && isAtLastFrame()) {
                        setState(9);
                        for (int n = 0; n < GameWorld.enemyCount; n++) {
                            GameScreen enemy;
                            if ((enemy = GameWorld.enemies[n]) != null && enemy.stats[4] == 1 && enemy.subState == 1 && enemy.state == 2) {
                                if (enemy.posX > posX)
                                    enemy.flags |= 1;
                                // effect type and direction depend on the distance to the enemy
                                int effectType = 60;
                                int direction = 0;
                                // Later checks override earlier ones: over 60 px gives 62, over 20
                                // px gives 61, else 60; direction is 1 when the enemy is to the
                                // left.
                                if (posX > enemy.posX && GameWorld.abs(posX - enemy.posX) > 5 * 1024) {
                                    effectType = 61;
                                    direction = 1;
                                }
                                if (posX > enemy.posX && GameWorld.abs(posX - enemy.posX) > 15 * 1024) {
                                    effectType = 62;
                                    direction = 1;
                                }
                                if (posX < enemy.posX && GameWorld.abs(posX - enemy.posX) > 5 * 1024) {
                                    effectType = 61;
                                    direction = 0;
                                }
                                if (posX < enemy.posX && GameWorld.abs(posX - enemy.posX) > 15 * 1024) {
                                    effectType = 62;
                                    direction = 0;
                                }
                                int[] args = {effectType, posX >> 8, posY >> 8, enemy.posX >> 8, enemy.posY >> 8, 10, direction};
                                GameScreen effect;
                                (effect = new GameScreen(129, 1, 0, 0, args)).owner = enemy;
                            }
                        }

                    }
                }
                if (action == 9 && isAtLastFrame()) {
                    this.state = 1;
                    subState = 4;
                    this.setState(3);
                }
                break;

            case 4:
                // Cooldown before handing back to the patrol with both counters cleared.
                stats[17]--;
                if (stats[17] <= 0) {
                    this.state = 1;
                    subState = 4;
                    this.setState(3);
                    stats[17] = 0;
                    stats[36] = 0;
                    return;
                }
                break;
        }
    }

    private static void alertHero() {
        // Forces the player out of these actions once the fight has started.
        if (player.action == 26 || player.action == 150 || player.action == 20) {
            player.state = 1;
            player.setState(2);
            player.flags |= 0x20000;
        }
    }

    private void applyDamage2(int damageType) {
        if (damageType == 14) {
            // stats[41] counts type-14 hits; the 1st, 3rd and 6th send the boss to its target
            // point (state 8) and raise the event flag.
            stats[41]++;
            for (int n = 0; n < GameWorld.enemyCount; n++) {
                GameScreen gs;
                // A type-14 hit sends summoned enemies that are in state 2 back to state 0.
                if ((gs = GameWorld.enemies[n]) != null && gs.stats[4] == 1 && gs.subState == 1 && gs.state == 2)
                    gs.state = 0;
            }

        }
        stats[34] = 0;
        if (damageType == 14 && stats[29] == 0 && (stats[41] == 1 || stats[41] == 3 || stats[41] == 6)) {
            GameWorld.setTrigger(stats[28], 1);
            stats[29] = 1;
        }
        int damage = 0;
        // Starts the hit flash handled in updateBehavior3.
        stats[38] = 1;
        switch (damageType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            default:
                break;

            case 14:
                damage = 20;
                if (stats[41] == 1 || stats[41] == 3 || stats[41] == 6) {
                    this.state = 8;
                    subState = 1;
                } else {
                    this.state = 3;
                    subState = 3;
                    this.setState(7);
                }
                break;

            case 5:
                damage = 5;
                GameWorld.strikePending = false;
                GameWorld.comboPending = false;
                break;

            case 7:
                damage = 2;
                GameWorld.comboPending = false;
                break;

            case 16:
                damage = 1;
                GameWorld.comboPending = false;
                GameWorld.strikePending = false;
                break;
        }
        stats[24] -= damage;
        // Type-14 hits are not counted in GameWorld.hitCount.
        if (damageType != 14)
            GameWorld.hitCount++;
        // Damage can take health below zero; the dead state starts with 24 ticks on stats[17].
        if (stats[24] <= 0) {
            this.state = 7;
            stats[17] = 24;
        }
        // spawn a damage marker when the lost health passes 30%, 60% and 90%
        int lost;
        // stats[37] makes the markers fire in order, one per call: lost health must lie strictly
        // inside its band after the previous marker. With a maximum of 250 the bands are 60..120,
        // 120..180 and above 180.
        if ((lost = stats[32] - stats[24]) > stats[32] / 100 * 30 && lost < stats[32] / 100 * 60 && stats[37] == 0) {
            stats[37] = 1;
            int[] args = {55, 1, 1};
            GameScreen marker;
            (marker = new GameScreen(8, 1, posX >> 8, (posY >> 8) + (GameWorld.nextRandom() & 1), args)).owner = this;
            return;
        }
        if (lost > stats[32] / 100 * 60 && lost < stats[32] / 100 * 90 && stats[37] == 1) {
            stats[37] = 2;
            int[] args = {56, 1, 1};
            GameScreen marker;
            (marker = new GameScreen(8, 1, posX >> 8, (posY >> 8) + (GameWorld.nextRandom() & 1), args)).owner = this;
            return;
        }
        if (lost > stats[32] / 100 * 90 && stats[37] == 2) {
            stats[37] = 3;
            int[] args = {57, 1, 1};
            GameScreen marker;
            (marker = new GameScreen(8, 1, posX >> 8, (posY >> 8) + (GameWorld.nextRandom() & 1), args)).owner = this;
        }
    }

    private void updateMoveToTarget() {
        if (subState == 1 || subState == 0) {
            // Steps are recomputed only when one axis step is zero; each is a tenth of the
            // distance, so arrival takes about 10 ticks.
            if (stats[33] == 0 || stats[34] == 0) {
                if (stats[18] >= posX)
                    stats[33] = (stats[18] - posX) / 10;
                else
                    stats[33] = -(posX - stats[18]) / 10;
                if (stats[19] >= posY)
                    stats[34] = (stats[19] - posY) / 10;
                else
                    stats[34] = -(posY - stats[19]) / 10;
                // Within 30 px (3 * 2560) on an axis, the step on that axis is set to -768, 3 px
                // per tick toward smaller values.
                if (GameWorld.abs(posY - stats[19]) < 3 * 2560)
                    stats[34] = -768;
                if (GameWorld.abs(posX - stats[18]) < 3 * 2560)
                    stats[33] = -768;
            }
            if (posX != stats[18] && posY != stats[19]) {
                posX += stats[33];
                posY += stats[34];
                // Clamping to the target stops overshoot, so the equality tests below can end the
                // move.
                if (stats[33] > 0) {
                    if (posX > stats[18])
                        posX = stats[18];
                } else if (stats[33] < 0 && posX < stats[18])
                    posX = stats[18];
                if (stats[34] > 0) {
                    if (posY > stats[19])
                        posY = stats[19];
                } else if (stats[34] < 0 && posY < stats[19])
                    posY = stats[19];
            } else if (posX != stats[18] && posY == stats[19]) {
                posX += stats[33];
                if (stats[33] > 0) {
                    if (posX > stats[18])
                        posX = stats[18];
                } else if (stats[33] < 0 && posX < stats[18])
                    posX = stats[18];
            } else if (posX == stats[18] && posY != stats[19]) {
                posY += stats[34];
                if (stats[34] > 0) {
                    if (posY > stats[19])
                        posY = stats[19];
                } else if (stats[34] < 0 && posY < stats[19])
                    posY = stats[19];
            } else {
                stats[33] = 0;
                stats[34] = 0;
                // Sub-state 1 arrives to play the 36-tick dying sequence; sub-state 0 arrives to
                // attack.
                if (subState == 1) {
                    this.state = 9;
                    this.setState(3);
                    stats[17] = 36;
                    return;
                }
                if (subState == 0) {
                    this.state = 3;
                    subState = 3;
                    this.setState(7);
                    return;
                }
            }
        }
    }

    private void updateDying() {
        if (action == 3 && isAtLastFrame()) {
            this.setState(0);
            stats[38] = 1;
        }
        // stats[35] is the landing offset below stats[19]; the fall speed is recomputed only when
        // stats[34] is zero.
        if (stats[34] == 0 && stats[19] + stats[35] > posY)
            stats[34] = (posY + stats[35]) / 10;
        if (posY != stats[19] + stats[35]) {
            posY += stats[34];
            if (stats[34] > 0 && posY > stats[19] + stats[35]) {
                posY = stats[19] + stats[35];
                stats[34] = 0;
            }
        }
        stats[17]--;
        if (stats[17] > 0)
            this.setState(12);
        if (stats[17] <= 0) {
            if (stats[29] == 1) {
                GameWorld.setTrigger(stats[28], 0);
                stats[29] = 0;
            }
            if (action != 13)
                this.setState(13);
        }
        // Spawns a marker on every tick that action 13 shows its first frame.
        if (action == 13 && frameIndex == 0 && !isAtLastFrame()) {
            int[] args = {59, 1, 1};
            GameScreen marker;
            (marker = new GameScreen(8, 1, posX >> 8, (posY >> 8) + 40, args)).owner = this;
        }
        // When action 13 ends, sub-state 0 of updateMoveToTarget takes the boss back to its target
        // point and into an attack.
        if (action == 13 && isAtLastFrame()) {
            this.setState(0);
            stats[33] = 0;
            stats[34] = 0;
            this.state = 8;
            subState = 0;
        }
    }

    private void updateCollision2() {
        if (subState != 1 && state != 1) {
            // Repeats until snapToSurface returns true; a call that never does would hang the frame.
            while (!snapToSurface()) {
            }
        }
        if (stats[4] == 0) {
            // A summoned hitbox lasts only while its owner (kind 113) stays in attack sub-state 0.
            if (owner != null && owner.kind == 113 && (owner.state != 3 || owner.state == 3 && owner.subState != 0))
                GameWorld.removeEntity(this);
            int[] hitBox;
            (hitBox = buildBounds())[2] = hitBox[0] + 2 * 256;
            hitBox[3] = hitBox[1] + 5 * 1024;
            int[] playerBox = player.buildBounds();
            // shrink the player's box on the side it is facing for these actions
            if (player.action == 2 || player.action == 13 || player.action == 14 || player.action == 57 || player.action == 100 || player.action == 101 || player.action == 140) {
                // 5632 is 22 px off the front edge of the player's box; 2048 + 512 is 10 px.
                if ((player.flags & 1) == 0)
                    playerBox[2] -= 5632;
                else
                    playerBox[0] += 5632;
            }
            if (player.action == 142 || player.action == 0)
                if ((player.flags & 1) == 0)
                    playerBox[2] -= 2048 + 512;
                else
                    playerBox[0] += 2048 + 512;
            // Also requires the centres within 22 px horizontally.
            if (intersects(playerBox, hitBox) && GameWorld.abs(player.posX - posX) <= 2048 + 3072 + 512)
                player.onHit(GameWorld.playerMaxHealth / 100 * 5, (flags & 1) == 0 ? 0 : 1, 21);
        } else if (stats[4] == 1) {
            if (subState == 0) {
                switch (this.state) {
                    case 1:
                        // The owner null check makes the spawn and its sound happen only once.
                        if (owner == null) {
                            int[] args = {1, 0, 0, 0, 0};
                            owner = new GameScreen(65, 27, posX >> 8, posY >> 8, args);
                            state = 0;
                            GameWorld.playSound(14);
                        }
                        break;
                }
                return;
            }
            if (subState == 1) {
                switch (state) {
                    case 0:
                        setState(37);
                        return;

                    case 1:
                        setState(58);
                        GameWorld.playSound(14);
                        bounds = buildBounds();
                        // The attack box reaches 15 px (1024 + 2816) to each side, and hurts only
                        // during frames 0..4.
                        bounds[0] = posX - 1024 - 2816;
                        bounds[2] = posX + 1024 + 2816;
                        if (intersects(player.buildBounds(), bounds) && frameIndex < 5)
                            player.onHit(20 * (GameWorld.playerMaxHealth / 100), (flags & 1) == 0 ? 0 : 1, 5);
                        stats[5] = 0;
                        if (action == 58 && isAtLastFrame())
                            state = 0;
                        break;

                    case 2:
                        return;
                }
            }
        }
    }

    private void updateFollow() {
        if (state == 0) {
            // stats[5] and stats[6] are pixels per tick, shifted into fixed point.
            posX += stats[5] << 8;
            posY += stats[6] << 8;
            if (intersects(owner.buildBounds(), buildBounds())) {
                owner.state = 1;
                state = 2;
            }
            return;
        }
        // Removal waits one tick after contact, so the owner sees state 1 first.
        if (state == 2)
            GameWorld.removeEntity(this);
    }

    private void spawnDrop() {
        int[] args;
        (args = new int[]{2, 0, 1})[0] = 30;
        // The mask leaves only 0, 8, 32 or 40 px, each with a random sign.
        int offsetX = GameWorld.nextRandom() & 0x28;
        int offsetY = GameWorld.nextRandom() & 0x28;
        int signX;
        if ((signX = GameWorld.nextRandom() & 1) == 0)
            offsetX *= -1;
        int signY;
        if ((signY = GameWorld.nextRandom() & 1) == 0)
            offsetY *= -1;
        new GameScreen(8, 1, (posX >> 8) + offsetX, (posY >> 8) + offsetY, args);
    }

    private void computeSteps() {
        // Per-step increment from the start (stats[0], stats[1]) to the end (stats[2], stats[3])
        // over stats[4] steps: 0 to 100 in 10 steps gives 10. A stats[4] of zero throws
        // ArithmeticException.
        stats[5] = (stats[2] - stats[0]) / stats[4];
        stats[6] = (stats[3] - stats[1]) / stats[4];
    }
}
