import javax.microedition.lcdui.Canvas;

/**
 * Each instance acts as one world entity. The statics hold the player, the shared angle table and
 * the global slow-motion flag.
 */
public final class GameScreen extends Canvas implements Runnable {
   /**
    * posX, posY and bounds carry 8 fractional bits; >> 8 gives whole units, so 5120 is 20 units.
    */
   public int posX,posY,prevY, gravity, counter2, kind,flags,groupId,mode,state,subState,cooldown;
   public boolean active;

public SpriteSheet sprite;
    public int action, frameIndex;
    public int[] bounds;
    public int[] stats;
    public GameScreen owner,target;
    public static int[] angleTable;
    public static GameScreen player;
    public static boolean slowMotion;

    // Trap and mine behaviours, selected by stats[5]
    private void updateHazard() {
        switch (stats[5]) {
            case 0:
                if (this.state == 0) {
                    if (overlapPercentX(player.buildBounds(), buildBounds()) >= 10 && overlapPercentY(player.buildBounds(), buildBounds()) != 0 && isVulnerable(player)) {
                        player.takeDamage(stats[9], posX < player.posX ? 0 : 1, 6);
                        GameWorld.triggerEffect(4);
                        int[] effect = {2, 0, 1};
                        new GameScreen(8, 1, posX >> 8, posY >> 8, effect);
                        GameWorld.removeEntity(this);
                        GameWorld.destroyedCount++;
                    }
                    if (stats[8] == 1) {
                        for (int i = 0; i < GameWorld.enemyCount; i++) {
                            GameScreen enemy;
                            if ((enemy = GameWorld.enemies[i]).kind == 19211 && enemy.kind == 19211 && overlapPercentX(enemy.buildBounds(), buildBounds()) == 100
                                    && overlapPercentY(enemy.buildBounds(), buildBounds()) != 0) {
                                enemy.setActionWithFlag(59, 2, true);
                                GameWorld.triggerEffect(4);
                                int[] effect = {2, 0, 1};
                                new GameScreen(8, 1, posX >> 8, posY >> 8, effect);
                                GameWorld.removeEntity(this);
                            }
                        }
                    }
                    for (int i = 0; i < GameWorld.entityCount; i++) {
                        GameScreen object;
                        // A sliding mine (kind 65 with stats[5] == 1 in state 2) arms this trap.
                        // State 1 then waits for action 2 to reach its last frame.
                        if ((object = GameWorld.entities[i]).kind == 65 && object.kind == 65 && object.stats[5] == 1 && object.state == 2 && intersects(bounds, object.buildBounds())) {
                            this.state = 1;
                        }
                    }
                    break;
                }
                // Nothing here sets the animation, so the trap stays in state 1 until action 2 is
                // started elsewhere.
                if (this.state == 1) {
                    if (action == 2 && isAtLastFrame()) {
                        this.state = 3;
                        return;
                    }
                    break;
                }
                if (this.state == 3) {
                    if (overlapPercentX(player.buildBounds(), bounds) >= 15 && overlapPercentY(player.buildBounds(), bounds) != 0 && isVulnerable(player) && player.action != 55) {
                        player.takeDamage(stats[9], posX < player.posX ? 0 : 1, 6);
                    }
                    for (int i = 0; i < GameWorld.enemyCount; i++) {
                        GameScreen enemy;
                        if ((enemy = GameWorld.enemies[i]).kind == 19211 && intersects(bounds, enemy.buildBounds())) {
                            enemy.setActionWithFlag(59, 2, true);
                        }
                    }
                    GameWorld.triggerEffect(4);
                    int[] effect = {2, 0, 1};
                    new GameScreen(8, 1, posX >> 8, posY >> 8, effect);
                    GameWorld.removeEntity(this);
                    GameWorld.destroyedCount++;
                    return;
                }
                break;
            case 1:
                if (this.state == 0) {
                    if (intersects(bounds, player.buildBounds()) && isVulnerable(player)) {
                        GameWorld.playSound(27);
                        this.state = 1;
                        // stats[27] on the player is 1 only while a mine of this type is being
                        // touched. It is cleared when no contact happens and when the mine goes
                        // off.
                        if (player.stats[27] == 0) {
                            player.stats[27] = 1;
                        }
                    } else {
                        player.stats[27] = 0;
                    }
                    if (stats[8] == 1) {
                        for (int i = 0; i < GameWorld.enemyCount; i++) {
                            GameScreen enemy;
                            if ((enemy = GameWorld.enemies[i]).kind == 19211 && intersects(bounds, enemy.buildBounds())) {
                                GameWorld.playSound(27);
                                this.state = 1;
                            }
                        }
                    }
                    break;
                }
                if (this.state == 1) {
                    if (player.stats[27] == 1) {
                        player.stats[27] = 0;
                    }
                    // setState(4) runs every frame. Action 4 then plays to its end before the
                    // blast applies damage.
                    setState(4);
                    if (action == 4 && isAtLastFrame()) {
                        if (intersects(bounds, player.buildBounds()) && player.action != 55) {
                            player.takeDamage(stats[9], posX < player.posX ? 0 : 1, 6);
                        }
                        for (int i = 0; i < GameWorld.enemyCount; i++) {
                            GameScreen enemy;
                            if ((enemy = GameWorld.enemies[i]).kind == 19211 && enemy.state != 2 && enemy.state != 3 && intersects(bounds, enemy.buildBounds())) {
                                enemy.setActionWithFlag(59, 2, true);
                            }
                        }
                        int[] effect = {2, 0, 1};
                        new GameScreen(8, 1, posX >> 8, posY >> 8, effect);
                        GameWorld.triggerEffect(4);
                        this.state = 3;
                        return;
                    }
                    break;
                }
                if (this.state == 2) {
                    setState(4);
                    // In slow motion the mine moves a third as far each frame, truncated toward
                    // zero. For example, 2304 / 3 = 768.
                    if (slowMotion && cooldown <= 0) {
                        posX += stats[0] / 3;
                        posY += stats[1] / 3;
                        // Only a positive stats[0] decays, and it can step below zero by up to one
                        // stats[2]. A negative horizontal speed is never reduced.
                        if (stats[0] > 0) {
                            stats[0] -= stats[2] / 3;
                        }
                    } else {
                        posX += stats[0];
                        posY += stats[1];
                        if (stats[0] > 0) {
                            stats[0] -= stats[2];
                        }
                    }
                    // set off other mines it touches
                    for (int i = 0; i < GameWorld.entityCount; i++) {
                        GameScreen object;
                        if ((object = GameWorld.entities[i]).kind == 65 && object.stats[5] == 1 && object != this && object.state == 0 && intersects(bounds, object.buildBounds())) {
                            object.state = 1;
                        }
                    }
                    // Hitting an enemy sets state 3 but does not return. The last-frame check
                    // below still runs in the same frame and can spawn a second effect.
                    for (int i = 0; i < GameWorld.enemyCount; i++) {
                        GameScreen enemy;
                        if ((enemy = GameWorld.enemies[i]).kind == 19211 && enemy.state != 2 && enemy.state != 3 && intersects(bounds, enemy.buildBounds())) {
                            enemy.setActionWithFlag(59, 2, true);
                            int[] effect = {2, 0, 1};
                            new GameScreen(8, 1, posX >> 8, posY >> 8, effect);
                            this.state = 3;
                        }
                    }
                    if (action == 4 && isAtLastFrame()) {
                        if (intersects(bounds, player.buildBounds()) && player.action != 55) {
                            player.takeDamage(stats[9], posX < player.posX ? 0 : 1, 6);
                        }
                        int[] effect = {2, 0, 1};
                        new GameScreen(8, 1, posX >> 8, posY >> 8, effect);
                        GameWorld.triggerEffect(4);
                        this.state = 3;
                        return;
                    }
                    break;
                }
                // The spent mine stays until its current animation ends, then it is removed and
                // counted.
                if (this.state == 3 && isAtLastFrame()) {
                    GameWorld.removeEntity(this);
                    GameWorld.destroyedCount++;
                    return;
                }
                break;
            case 2:
                if (this.state == 0) {
                    // The trigger range widens the box by stats[6] on both sides but not
                    // vertically. The player must also be within 20 whole units of posY.
                    int[] range = new int[4];
                    range[0] = bounds[0] - stats[6];
                    range[1] = bounds[1];
                    range[2] = bounds[2] + stats[6];
                    range[3] = bounds[3];
                    if (intersects(range, player.buildBounds()) && player.posY > posY - 5120 && player.posY < posY + 5120 && isTargetable(player)
                            && !isSolid(findEntityBetween(this, player, player.posY - 15360, player.posY))) {
                        this.state = 2;
                        return;
                    }
                    break;
                }
                if (this.state == 2) {
                    setState(0);
                    if (action == 0 && isAtLastFrame()) {
                        this.state = 1;
                        return;
                    }
                    break;
                }
                if (this.state == 1) {
                    setState(7);
                    // Flipping bit 0 of flags turns the shooter to face the player.
                    if (!isAhead(player)) {
                        flags ^= 1;
                    }
                    if (stats[7] <= 0 && hasFlag(4) && !isSolid(findEntityBetween(this, player, player.posY - 15360, player.posY))) {
                        int shotY;
                        int shotX;
                        // Flag 0x20000 on the player changes both the muzzle height and the shot's
                        // vertical speed: 0 when clear, 1024 when set.
                        if ((player.flags & 0x20000) == 0) {
                            // The addition happens before the shift, so this is (bounds[1] + 2816)
                            // >> 8.
                            shotY = bounds[1] + 2816 >> 8;
                            shotX = posX >> 8;
                        } else {
                            shotY = bounds[1] + 10 >> 8;
                            shotX = posX >> 8;
                        }
                        if (player.posX < bounds[0]) {
                            shotX = (posX >> 8) + 18;
                        }
                        // Horizontal shot speed is 2048, which is 8 whole units per frame, toward
                        // the player.
                        int[] shotParams = {player.posX < posX ? -2048 : 2048, (player.flags & 0x20000) == 0 ? 0 : 1024, 0, 0, 10, 0, 0};
                        GameScreen shot = new GameScreen(7, 3, shotX, shotY, shotParams);
                        // The shot takes the shooter's facing bit.
                        shot.flags |= flags & 1;
                        shot.owner = this;
                        // Updating at once lets the shot move on the frame it is spawned.
                        shot.update();
                        // Reload counter: this frame sets it to 10 and the decrement below brings
                        // it to 9. After nine more frames it reaches 0, so a shot fires every 10
                        // frames.
                        stats[7] = 10;
                        GameWorld.playSound(9);
                    }
                    if (stats[7] > 0) {
                        stats[7]--;
                        return;
                    }
                    break;
                }
                if (this.state == 3) {
                    // While the player is in action 54, the shooter is damaged and removed once
                    // that animation ends. Otherwise it plays action 8 until flag 4 drops.
                    if (player.action == 54) {
                        if (player.isAtLastFrame()) {
                            takeDamage(9, flags ^ 1, 7);
                            GameWorld.triggerEffect(4);
                            GameWorld.removeEntity(this);
                            GameWorld.destroyedCount++;
                        }
                    } else {
                        setState(8);
                    }
                    if (!hasFlag(4)) {
                        GameWorld.removeEntity(this);
                        GameWorld.destroyedCount++;
                        return;
                    }
                }
                break;
            case 3:
                if (this.state == 0) {
                    int[] range = new int[4];
                    range[0] = bounds[0] - stats[6];
                    range[1] = bounds[1];
                    range[2] = bounds[2] + stats[6];
                    range[3] = bounds[3];
                    if (intersects(range, player.buildBounds()) && player.posY > posY - 5120 && player.posY < posY + 5120 && isTargetable(player)
                            && !isSolid(findEntityBetween(this, player, player.posY - 15360, player.posY))) {
                        this.state = 2;
                        return;
                    }
                    break;
                }
                if (this.state == 2) {
                    setState(0);
                    if (action == 0 && isAtLastFrame()) {
                        this.state = 1;
                        GameWorld.playSound(27);
                        return;
                    }
                    break;
                }
                if (this.state == 1) {
                    setState(5);
                    // stats[7] is a delay in frames. The shooter goes to state 3 only after it
                    // reaches 0 and action 5 has finished.
                    if (stats[7] <= 0) {
                        if (isAtLastFrame()) {
                            this.state = 3;
                            return;
                        }
                        break;
                    }
                    if (stats[7] > 0) {
                        stats[7]--;
                        return;
                    }
                    break;
                }
                if (this.state == 3) {
                    int[] blast = {36, 0, 1};
                    // the blasts spread outward on the following frames
                    if (stats[13] >= 1 && stats[13] <= 2) {
                        stats[13]++;
                        if (stats[13] >= 2) {
                            new GameScreen(8, 1, (posX >> 8) + 30 * stats[13], (bounds[1] >> 8) + (GameWorld.nextRandom() & 1), blast);
                            new GameScreen(8, 1, (posX >> 8) - 30 * stats[13], (bounds[1] >> 8) + (GameWorld.nextRandom() & 1), blast);
                        }
                    }
                    // stats[10] counts the frames spent in state 3, capped at 3. Frame 0 spawns
                    // the centre blast and frame 2 switches to action 8.
                    if (stats[10] == 0) {
                        stats[13] = 1;
                        new GameScreen(8, 1, posX >> 8, bounds[1] >> 8, blast);
                        GameWorld.triggerEffect(4);
                    }
                    if (stats[10] == 2) {
                        setState(8);
                    }
                    if (stats[10] < 3) {
                        stats[10]++;
                    }
                    if (!hasFlag(4)) {
                        GameWorld.removeEntity(this);
                        GameWorld.destroyedCount++;
                        return;
                    }
                }
                break;
            case 4:
                {
                    int[] range = new int[4];
                    range[0] = bounds[0] - stats[6];
                    range[1] = bounds[1];
                    range[2] = bounds[2] + stats[6];
                    range[3] = bounds[3];
                    if (this.state == 0) {
                        if (intersects(range, player.buildBounds()) && player.posY > posY - 5120 && player.posY < posY + 5120 && isTargetable(player)) {
                            this.state = 2;
                            return;
                        }
                        break;
                    }
                    if (this.state == 2) {
                        setState(0);
                        if (action == 0 && isAtLastFrame()) {
                            this.state = 1;
                            return;
                        }
                        break;
                    }
                    if (this.state == 1) {
                        setState(6);
                        // The blast waits for both the stats[7] delay and the end of action 6.
                        if (stats[7] <= 0 && action == 6 && isAtLastFrame()) {
                            // the blast only covers half the trigger range
                            range[0] = bounds[0] - stats[6] / 2;
                            range[1] = bounds[1];
                            range[2] = bounds[2] + stats[6] / 2;
                            range[3] = bounds[3];
                            int[] blast = {14, 0, 1};
                            // The shift applies to the whole sum, so the blast x is the box centre
                            // in whole units.
                            new GameScreen(8, 1, posX + (bounds[2] - bounds[0]) / 2 >> 8, bounds[1] >> 8, blast);
                            GameWorld.triggerEffect(4);
                            if (intersects(range, player.buildBounds()) && player.state != 8) {
                                // Damage here is stats[6], the same value that sets the trigger
                                // width.
                                player.takeDamage(stats[6], posX < player.posX ? 0 : 1, 6);
                            }
                            for (int i = 0; i < GameWorld.enemyCount; i++) {
                                GameScreen enemy;
                                if ((enemy = GameWorld.enemies[i]).kind == 19211 && GameWorld.enemies[i].state != 2 && GameWorld.enemies[i].state != 3
                                        && intersects(range, enemy.buildBounds())) {
                                    enemy.setActionWithFlag(59, 2, true);
                                }
                            }
                            this.state = 3;
                        }
                        if (stats[7] > 0) {
                            stats[7]--;
                            return;
                        }
                        break;
                    }
                    if (this.state == 3) {
                        setState(8);
                        if (!hasFlag(4)) {
                            GameWorld.removeEntity(this);
                            GameWorld.destroyedCount++;
                            return;
                        }
                    }
                    break;
                }
            case 5:
                // The trap cannot trigger while the player is in state 25.
                if (this.state == 0 && player.state != 25) {
                    // The trigger point is a 1x1 box at posX and posY plus half the width and
                    // height.
                    int[] center = new int[4];
                    center[0] = posX + (bounds[2] - bounds[0] >> 1);
                    center[1] = posY + (bounds[3] - bounds[1] >> 1);
                    center[2] = center[0] + 1;
                    center[3] = center[1] + 1;
                    // The player's mount is picked by player.stats[55].
                    int[] mountBounds = GameWorld.mounts[player.stats[55]].buildBounds();
                    // Raising the top edge by half the height leaves only the lower half of the
                    // mount's box able to set off or be hit by the trap.
                    mountBounds[1] += mountBounds[3] - mountBounds[1] >> 1;
                    if (intersects(center, mountBounds)) {
                        this.state = 3;
                    }
                    if (stats[8] == 1) {
                        for (int i = 0; i < GameWorld.enemyCount; i++) {
                            GameScreen enemy;
                            if ((enemy = GameWorld.enemies[i]).kind == 19211 && enemy.kind == 19211 && intersects(center, enemy.buildBounds())) {
                                this.state = 3;
                            }
                        }
                    }
                    break;
                }
                if (this.state == 1) {
                    if (action == 26 && isAtLastFrame()) {
                        this.state = 3;
                        return;
                    }
                    break;
                }
                if (this.state == 3) {
                    int[] mountBounds = GameWorld.mounts[player.stats[55]].buildBounds();
                    mountBounds[1] += mountBounds[3] - mountBounds[1] >> 1;
                    if (intersects(bounds, mountBounds)) {
                        // Damage type 16 is used here instead of the 6 the other traps pass.
                        player.takeDamage(stats[9], posX < player.posX ? 0 : 1, 16);
                    }
                    for (int i = 0; i < GameWorld.enemyCount; i++) {
                        GameScreen enemy;
                        if ((enemy = GameWorld.enemies[i]).kind == 19211 && intersects(bounds, enemy.buildBounds())) {
                            enemy.setActionWithFlag(59, 2, true);
                        }
                    }
                    GameWorld.triggerEffect(4);
                    int[] effect = {2, 0, 1};
                    new GameScreen(8, 1, posX >> 8, posY >> 8, effect);
                    GameWorld.removeEntity(this);
                    GameWorld.destroyedCount++;
                }
                break;
            default:
                break;
        }
    }

    // Actions in which the entity can be hit
    private static boolean isVulnerable(GameScreen entity) {
        if (entity.action != 0 && entity.action != 6 && entity.action != 126 && entity.action != 46 && entity.action != 4 && entity.action != 90 && entity.action != 18 && entity.action != 129
                && entity.action != 2 && entity.action != 13 && entity.action != 14 && entity.action != 57 && entity.action != 100 && entity.action != 101 && entity.action != 140) {
            // Kind 18954 can also be hit while in action 142.
            if (entity.kind == 18954 && entity.action == 142) {
                return true;
            }
            return false;
        }
        return true;
    }

    private void updateBarrel() {
        if (this.state == 0) {
            // The barrel pushes the player away with a strength of 6144, which is 24 whole units.
            blockObject(player, 6144);
            for (int i = 0; i < GameWorld.entityCount; i++) {
                GameScreen object;
                // Objects with flag 4 are pushed too, except kinds 78, 28, 54 and 83.
                if ((object = GameWorld.entities[i]).hasFlag(4) && object.kind != 78 && object.kind != 28 && object.kind != 54 && object.kind != 83) {
                    blockObject(object, 6144);
                }
            }
            switch (stats[0]) {
                case 7:
                    setState(26);
                    break;
                case 35:
                    setState(33);
                    break;
                default:
                    break;
            }
            return;
        }
        // Only stats[0] of 7 or 35 switches to action 27 or 34, and that switch is what stops this
        // block from firing again. Any other stats[0] repeats the explosion on every frame after
        // state 0.
        if (action != 27 && action != 34) {
            int[] blast = {14, 0, 1};
            new GameScreen(8, 1, posX + 8192 >> 8, posY >> 8, blast);
            new GameScreen(8, 1, posX - 8192 >> 8, posY >> 8, blast);
            new GameScreen(8, 1, posX + 2560 >> 8, posY - 4608 >> 8, blast);
            new GameScreen(8, 1, posX - 2560 >> 8, posY - 6400 >> 8, blast);
            new GameScreen(8, 1, posX + 12032 >> 8, posY >> 8, blast);
            new GameScreen(8, 1, posX + 13824 >> 8, posY - 8192 >> 8, blast);
            new GameScreen(8, 1, posX + 2560 >> 8, posY + 10240 >> 8, blast);
            new GameScreen(8, 1, posX + 13824 >> 8, posY + 10240 >> 8, blast);
            switch (stats[0]) {
                case 7:
                    setState(27);
                    break;
                case 35:
                    setState(34);
                    break;
                default:
                    break;
            }
            // widen the bounds to the blast area
            int[] area = this.bounds;
            area[0] = this.bounds[0] - 10240;
            area[1] = this.bounds[1] + 10240;
            area[2] = this.bounds[2] + 10240;
            for (int i = 0; i < GameWorld.enemyCount; i++) {
                GameScreen enemy;
                // Enemies already in state 2 are skipped, so each enemy adds to GameWorld.killCount at
                // most once per state change.
                if ((enemy = GameWorld.enemies[i]).kind == 19211 && intersects(this.bounds, enemy.buildBounds()) && enemy.state != 2) {
                    enemy.setActionWithFlag(59, 2, true);
                    GameWorld.killCount++;
                }
            }
            GameScreen rightPiece = new GameScreen(122, 49, posX >> 8, posY >> 8, null);
            // The pieces start 20 whole units to either side and are grounded. They are then
            // lifted 5 units before launch.
            rightPiece.posX += 5120;
            rightPiece.snapToGround();
            rightPiece.posY -= 1280;
            rightPiece.counter2 = 0;
            rightPiece.spawnMarker(5, 6, -10);
            GameScreen leftPiece = new GameScreen(122, 49, posX >> 8, posY >> 8, null);
            leftPiece.posX -= 5120;
            leftPiece.snapToGround();
            leftPiece.posY -= 1280;
            leftPiece.counter2 = 0;
            leftPiece.spawnMarker(5, 6, -10);
        }
    }

    private void updateRollingBarrel() {
        if (state == 0) {
            collideWith(player);
            // The barrel is kicked only on frame 3 of player action 83.
            if (player.action == 83 && player.frameIndex == 3) {
                // In GameWorld.phase 2, a kick also activates every prop in group 169.
                if (GameWorld.phase == 2) {
                    for (int i = 0; i < GameWorld.propCount; i++) {
                        GameScreen prop;
                        if ((prop = GameWorld.props[i]) != null && prop.groupId == 169) {
                            prop.onTrigger(0);
                        }
                    }
                }
                // A barrel in action 5 first plays action 6 and enters state 2 when it ends. Any
                // other barrel starts rolling at once.
                if (action == 5) {
                    setState(6);
                } else {
                    state = 2;
                }
                // A kind 90 barrel becomes GameWorld.focusEntity. It is released, with
                // focusReleased set, when its smoke spawns.
                if (kind == 90) {
                    GameWorld.focusEntity = this;
                }
                // Starting speed is 2304, 9 whole units per frame, in the player's facing
                // direction: positive when bit 0 is clear.
                if ((player.flags & 1) == 0) {
                    stats[0] = 2304;
                } else {
                    stats[0] = -2304;
                }
            }
            if (action == 6 && isAtLastFrame()) {
                state = 2;
                return;
            }
        } else {
            if (state == 2) {
                setState(3);
                if (player.stats[49] == 1) {
                    player.stats[49] = 0;
                }
                for (int i = 0; i < GameWorld.enemyCount; i++) {
                    if (GameWorld.enemies[i].hasFlag(4) && GameWorld.enemies[i].state != 2 && GameWorld.enemies[i].state != 3) {
                        collideWith(GameWorld.enemies[i]);
                    }
                }
                for (int i = 0; i < GameWorld.triggerCount; i++) {
                    GameScreen unit;
                    // Units in state 0 are damaged and lose their target. Any other unit only
                    // stops the barrel.
                    if ((unit = GameWorld.triggers[i]).state == 0) {
                        bounds[2] -= 0;
                        if (intersects(this.bounds, unit.buildBounds())) {
                            unit.target = null;
                            unit.takeDamage(9, flags ^ 1, 13);
                            state = 3;
                            GameWorld.shakeScreen(16, 16);
                        }
                    } else if (intersects(this.bounds, unit.buildBounds())) {
                        state = 3;
                        GameWorld.shakeScreen(16, 16);
                    }
                }
                for (int i = 0; i < GameWorld.breakableCount; i++) {
                    GameScreen breakable = GameWorld.breakables[i];
                    bounds[2] -= 0;
                    if (breakable != this && intersects(bounds, breakable.buildBounds())) {
                        breakable.state = 3;
                        breakable.setState(3);
                        state = 3;
                        GameWorld.shakeScreen(16, 16);
                    }
                }
                // stats[5] keeps the x position from before this frame's move.
                stats[5] = posX;
                if (slowMotion && cooldown <= 0) {
                    posX += stats[0] / 3;
                    // In slow motion both the movement and the change from stats[3] are cut to a
                    // third, truncated.
                    stats[0] += stats[3] / 3;
                    return;
                }
                posX += stats[0];
                stats[0] += stats[3];
                return;
            }
            if (state == 3) {
                // With stats[4] == 1 the stopped barrel keeps blocking the player.
                if (stats[4] == 1) {
                    collideWith(player);
                }
                // subState 2 marks the explosion as done, so the blasts and the piece spawn only
                // once.
                if (action == 3 && subState != 2) {
                    setState(4);
                    GameWorld.triggerEffect(4);
                    int[] blast = {14, 0, 1};
                    new GameScreen(8, 1, posX + 8192 >> 8, posY >> 8, blast);
                    new GameScreen(8, 1, posX - 8192 >> 8, posY >> 8, blast);
                    new GameScreen(8, 1, posX + 2560 >> 8, posY - 4608 >> 8, blast);
                    new GameScreen(8, 1, posX - 2560 >> 8, posY - 6400 >> 8, blast);
                    new GameScreen(8, 1, posX + 12032 >> 8, posY >> 8, blast);
                    new GameScreen(8, 1, posX + 13824 >> 8, posY - 8192 >> 8, blast);
                    new GameScreen(8, 1, posX + 2560 >> 8, posY + 10240 >> 8, blast);
                    new GameScreen(8, 1, posX + 13824 >> 8, posY + 10240 >> 8, blast);
                    GameScreen piece;
                    (piece = new GameScreen(123, 30, posX >> 8, posY >> 8, null)).snapToGround();
                    // The piece rises 15 whole units and starts 30 units behind the barrel's
                    // facing: left when bit 0 is clear.
                    piece.posY -= 3840;
                    if ((flags & 1) == 0) {
                        piece.posX -= 7680;
                    } else {
                        piece.posX += 7680;
                    }
                    piece.counter2 = 0;
                    piece.spawnMarker(5, 6, -10);
                    subState = 2;
                }
                // Smoke needs subState 2, so it comes only after the explosion, on the last frame
                // of action 4.
                if (action == 4 && isAtLastFrame() && subState == 2) {
                    int[] smoke = {15, 1, 1};
                    GameScreen upperSmoke;
                    (upperSmoke = new GameScreen(8, 1, posX + 1280 >> 8, posY - 8192 >> 8, smoke)).owner = this;
                    upperSmoke.phase = 1;
                    GameScreen lowerSmoke;
                    (lowerSmoke = new GameScreen(8, 1, posX >> 8, posY - 2048 >> 8, smoke)).owner = this;
                    int smokeX;
                    if ((flags & 1) == 0) {
                        smokeX = posX - 13056 >> 8;
                    } else {
                        // posX - -6528 - 2560 is posX + 3968 before the shift, about 15 whole
                        // units to the right.
                        smokeX = posX - -6528 - 2560 >> 8;
                    }
                    GameScreen sideSmoke;
                    (sideSmoke = new GameScreen(8, 1, smokeX, posY - 10240 >> 8, smoke)).owner = this;
                    sideSmoke.phase = 1;
                    subState = 2;
                    if (this == GameWorld.focusEntity) {
                        GameWorld.focusEntity = null;
                        GameWorld.focusReleased = true;
                    }
                }
            }
        }
    }

    private void applyPushHit(int amount, int type) {
        // Type 6 subtracts the full amount and type 5 always takes 2. Every other type takes 1
        // whatever amount is passed.
        if (type == 6) {
            stats[8] -= amount;
        } else if (type != 5) {
            stats[8]--;
        } else {
            stats[8] -= 2;
        }
        if (stats[8] > 0) {
            // The first hit switches the entity on and resets stats[9].
            if (!active) {
                active = true;
                stats[9] = 0;
            }
            // smoke appears as health runs low
            if (stats[8] == 8) {
                int[] smoke = {15, 1, 1};
                GameScreen puff;
                (puff = new GameScreen(8, 1, posX - 21248 >> 8, posY - 13312 >> 8, smoke)).owner = this;
                puff.phase = 1;
            }
            if (stats[8] == 4) {
                int[] smoke = {15, 1, 1};
                GameScreen puff;
                (puff = new GameScreen(8, 1, posX + 1280 >> 8, posY - 8192 >> 8, smoke)).owner = this;
                puff.phase = 1;
                return;
            }
        } else if (stats[8] <= 0 && this.state != 3) {
            this.state = 3;
            stats[6] = 0;
            int[] smoke = {15, 1, 1};
            new GameScreen(8, 1, posX >> 8, posY - 2048 >> 8, smoke);
            GameScreen puff;
            (puff = new GameScreen(8, 1, posX - 13056 >> 8, posY - 10240 >> 8, smoke)).phase = 1;
        }
    }
}
