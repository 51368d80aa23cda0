import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas implements Runnable {

    public int posX;

    public int posY;

    public int phase;

    public int counter2;

    public int kind;

    public int flags;

    public int groupId;

    public int state;

    public int health;

    public SpriteSheet sprite;

    public int action;

    public int frameIndex;

    public int[] bounds;

    public int[] stats;

    public GameScreen owner;

    public GameScreen child;

    public static GameScreen camera;

    public static GameScreen player;

    public static boolean slowMotion;

    /**
     * Runs every update. State 0 rebuilds this trigger's box from posX/posY and tracks whether the
     * player is inside it. State 2 counts stats[1] up each call. After 180 calls it returns to
     * state 0 and sets stats[0] to 1.
     */
    private void updateTrigger() {
        if(state == 0) {
            setState(0);
            bounds[0] = posX;
            bounds[1] = posY;
            // The box is 18432 by 5376 units, which is 72 by 21 after the >> 8 scaling used when
            // spawning at a position.
            bounds[2] = bounds[0] + 18432;
            bounds[3] = bounds[1] + 5376;
            if(intersects(player.buildBounds(), bounds)) {
                player.stats[62] = 1;
                player.stats[63] = stats[3];
            } else
            if(player.stats[63] == stats[3]) {
                player.stats[62] = 0;
                player.stats[63] = -1;
            }
        } else
        if(state == 2) {
            setState(1);
            stats[1]++;
            if(stats[1] == 180) {
                state = 0;
                stats[0] = 1;
            }
        }
    }

    /**
     * i counts the events seen during this call only. stats[3] is a countdown: -1 means idle, and
     * any value from 0 up is running. stats[2] stops the boss checks in stages 2/5/12/8/13 from
     * restarting the countdown more than once.
     */
    private void runStageScript() {
        int i = 0;
        switch(GameWorld.stageId) {
        case 2: // '\002'
        case 5: // '\005'
        case 12: // '\f'
            GameScreen bossHero;
            if((bossHero = GameWorld.heroes[0]) != null && bossHero.state == 7 && bossHero.stats[9] == 1 && bossHero.action == 62 && bossHero.isAtLastFrame() && stats[2] == 0) {
                i++;
                stats[2] = 1;
                stats[3] = 0;
            }
            break;

        case 8: // '\b'
        case 13: // '\r'
            GameScreen bossNpc;
            if((bossNpc = GameWorld.nearbyEnemies[0]) != null && bossNpc.state == 7 && bossNpc.isAtLastFrame() && stats[2] == 0) {
                i++;
                stats[2] = 1;
                stats[3] = 0;
            }
            break;

        case 10: // '\n'
            // Indexes enemies with GameWorld.npcCount as the bound. Each enemy in state 0 at the last
            // frame of action 13 is counted and marked with flag 0x800000 on every call that sees
            // it.
            for(int i1 = 0; i1 < GameWorld.npcCount; i1++) {
                GameScreen enemy;
                if((enemy = GameWorld.enemies[i1]) != null && enemy.state == 0 && enemy.action == 13 && enemy.isAtLastFrame()) {
                    i++;
                    enemy.flags |= 0x800000;
                }
            }

            // stats[0] advances from 0 to 1 only once stats[2] reaches 3, and disabling
            // auto-scroll happens at that same step.
            if(stats[2] == 3) {
                if(stats[0] == 0) {
                    GameWorld.autoScroll = false;
                    stats[0]++;
                }
            }
            // Needs exactly three counted enemies in the same call. stats[0] then moves to 2, so
            // the text is shown once.
            if(i == 3 && stats[0] == 1) {
                GameWorld.showText(251, stats[1]);
                stats[0]++;
            }
            break;

        case 1: // '\001'
        case 3: // '\003'
        case 4: // '\004'
        case 6: // '\006'
        case 7: // '\007'
        case 9: // '\t'
        case 11: // '\013'
        default:
            break;
        }
        // The first boss event in stage 8 or 13 moves stats[0] from 0 to 1. The same call also
        // starts the countdown (stats[3] = 0), so the stage 13 check below can fire in that call.
        if((GameWorld.stageId == 8 || GameWorld.stageId == 13) && i == 1 && stats[0] == 0) {
            stats[0]++;
            if(GameWorld.stageId == 8) {
                GameWorld.nearbyEnemies[0].sprite.currentPalette = 0;
            } else
            if(GameWorld.stageId == 13) {
                GameWorld.nearbyEnemies[0].sprite.currentPalette = 0;
            }
        }
        if(stats[3] >= 0) {
            if(GameWorld.stageId == 13 && i == 1 && stats[0] == 1 && GameWorld.nearbyEnemies[0] != null) {
                GameWorld.nearbyEnemies[0].state = 7;
            }
            // The countdown starts at 0 and is incremented at the end of the call. stats[3] == 1
            // is therefore seen on the next call, and the items spawn once per countdown.
            if(stats[3] == 1) {
                for(int k = 0; k < GameWorld.itemCount; k++) {
                    GameScreen item;
                    // Nothing is spawned on difficulty 3 or for items whose stats[0] is nonzero.
                    // Item positions are shifted right by 8 to match the constructor's coordinate
                    // scale.
                    if((item = GameWorld.items[k]) != null && item.stats[0] == 0 && GameWorld.difficulty != 3) {
                        int args[] = new int[4];
                        args[0] = 444;
                        args[1] = 0;
                        args[2] = 0;
                        args[3] = 0;
                        new GameScreen(1040, 4, item.posX >> 8, item.posY >> 8, args);
                    }
                }

            }
            // stats[4] is the countdown length. Reaching it ends the sequence, and the -1 written
            // at the end keeps this block from running again until a new event sets stats[3] to 0.
            if(stats[3] >= stats[4]) {
                if(player.action == 26 || player.action == 150 || player.action == 20) {
                    // 0xdfffffff clears only bit 29 (0x20000000) of the player's flags before
                    // forcing state 1.
                    player.flags &= 0xdfffffff;
                    player.state = 1;
                    player.setState(0);
                }
                player.snapToGround();
                // Stages other than 1 and 10 show text 251. Stage 1 changes stage only while the
                // player has health left. Stage 10 does neither here.
                if(GameWorld.stageId != 1 && GameWorld.stageId != 10) {
                    if((GameWorld.stageId == 8 || GameWorld.stageId == 13) && GameWorld.nearbyEnemies[0] != null) {
                        GameWorld.removeEntity(GameWorld.nearbyEnemies[0]);
                    }
                    GameWorld.showText(251, stats[1]);
                } else
                if(GameWorld.stageId == 1 && player.health > 0) {
                    GameWorld.waitingInput = false;
                    GameWorld.paused = false;
                    GameWorld.scrolling = false;
                    GameWorld.changeStage(-1, 0);
                }
                stats[3] = -1;
            } else {
                stats[3]++;
            }
        }
    }

    /** Spawns burst-type particle effect entities at the player's position. */
    private void spawnBurst(int type) {
        GameScreen mainEffect = null;
        GameScreen subEffect = null;
        int args[] = new int[0];
        // Wraps the counter back to 0 before creating effects, so it stays below 64.
        if(GameWorld.burstCount >= 64) {
            GameWorld.burstCount = 0;
        }
        int subAnim = 0;
        int mainAnim = 0;
        switch(type) {
        case 11: // '\013'
            mainEffect = new GameScreen(121, 24, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 7;
            subAnim = 36;
            break;

        case 6: // '\006'
            mainEffect = new GameScreen(121, 10, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            // player.stats[59] == 53 selects an alternate main animation. The sub animation stays
            // the same.
            if(player.stats[59] == 53) {
                mainAnim = 4;
                subAnim = 40;
            } else {
                mainAnim = 2;
                subAnim = 40;
            }
            break;

        case 7: // '\007'
            mainEffect = new GameScreen(121, 10, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            if(player.stats[59] == 53) {
                mainAnim = 3;
                subAnim = 39;
            } else {
                mainAnim = 1;
                subAnim = 39;
            }
            break;

        case 3: // '\003'
            mainEffect = new GameScreen(121, 20, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            if(player.stats[59] == 53) {
                mainAnim = 1;
                subAnim = 37;
            } else {
                mainAnim = 0;
                subAnim = 37;
            }
            break;

        case 0: // '\0'
            mainEffect = new GameScreen(121, 18, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 0;
            subAnim = 38;
            break;

        case 1: // '\001'
            mainEffect = new GameScreen(121, 17, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            if(player.stats[59] == 53) {
                mainAnim = 2;
                subAnim = 35;
            } else {
                mainAnim = 1;
                subAnim = 35;
            }
            break;

        case 2: // '\002'
            mainEffect = new GameScreen(121, 19, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 1;
            subAnim = 31;
            break;

        case 4: // '\004'
            mainEffect = new GameScreen(121, 21, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 1;
            subAnim = 32;
            break;

        case 5: // '\005'
            mainEffect = new GameScreen(121, 21, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 2;
            subAnim = 34;
            break;

        case 9: // '\t'
            mainEffect = new GameScreen(121, 22, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 1;
            subAnim = 32;
            break;

        case 8: // '\b'
            mainEffect = new GameScreen(121, 22, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 0;
            subAnim = 43;
            break;

        case 10: // '\n'
            mainEffect = new GameScreen(121, 23, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 1;
            subAnim = 33;
            break;

        case 17: // '\021'
            mainEffect = new GameScreen(121, 49, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 32;
            subAnim = 43;
            break;

        case 16: // '\020'
            mainEffect = new GameScreen(121, 49, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 29;
            subAnim = 44;
            break;

        case 19: // '\023'
            mainEffect = new GameScreen(121, 30, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 17;
            subAnim = 43;
            break;

        case 18: // '\022'
            mainEffect = new GameScreen(121, 30, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 18;
            subAnim = 44;
            break;

        case 21: // '\025'
            mainEffect = new GameScreen(121, 48, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 10;
            subAnim = 43;
            break;

        case 20: // '\024'
            mainEffect = new GameScreen(121, 48, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 11;
            subAnim = 44;
            break;

        case 22: // '\026'
            mainEffect = new GameScreen(121, 27, 0, 0, args);
            subEffect = new GameScreen(121, 0, 0, 0, args);
            mainAnim = 23;
            subAnim = 44;
            break;

        case 23: // '\027'
            mainEffect = new GameScreen(121, 31, 0, 0, args);
            mainAnim = 23;
            break;

        case 12: // '\f'
            // Only one follower may exist. It links back to this entity through its child field,
            // and this entity's child points to it.
            if(child != null) {
                return;
            }
            GameScreen follower;
            (follower = new GameScreen(121, 0, 0, 0, args)).posX = posX;
            follower.posY = posY;
            follower.child = this;
            follower.setState(46);
            child = follower;
            break;

        case 13: // '\r'
            if(child != null) {
                return;
            }
            GameScreen follower2;
            (follower2 = new GameScreen(121, 0, 0, 0, args)).posX = posX;
            follower2.posY = posY;
            follower2.child = this;
            follower2.setState(47);
            child = follower2;
            break;

        case 14: // '\016'
        case 15: // '\017'
            if(child != null) {
                // Types 14 and 15 never create anything. They put the current follower, if any,
                // into state 5.
                child.state = 5;
            }
            break;
        }
        if(mainEffect != null) {
            mainEffect.setState(mainAnim);
            // Bit 0 of flags is the facing mirror. Effects copy it from the player so they face
            // the same way.
            if((player.flags & 1) != 0) {
                mainEffect.flags |= 1;
            }
            mainEffect.posX = player.posX;
            // Effects sit 1792 units (7 after >> 8) below the player's position.
            mainEffect.posY = player.posY + 1792;
            mainEffect.state = 4;
        }
        if(subEffect != null) {
            subEffect.setState(subAnim);
            if((player.flags & 1) != 0) {
                subEffect.flags |= 1;
            }
            subEffect.posX = player.posX;
            subEffect.posY = player.posY + 1792;
            subEffect.state = 4;
        }
    }

    /** Spawns projectile/effect entities based on the attachment type. */
    private void spawnAttachments(int type) {
        int args[] = new int[0];
        // Wraps before constructing, so once 32 are in use the new projectile starts over at slot
        // 0. The slot computed below depends on the constructor having advanced the count.
        if(GameWorld.projectileCount >= 32) {
            GameWorld.projectileCount = 0;
        }
        if(type == 17 || type == 18 || type == 19) {
            new GameScreen(64, 1, posX, posY, args);
        } else {
            new GameScreen(64, 0, posX, posY, args);
        }
        // the constructor stores the new projectile in the last used slot
        int slot = GameWorld.projectileCount - 1;
        GameWorld.projectiles[slot].owner = this;
        switch(type) {
        case 0: // '\0'
            switch(kind) {
            default:
                break;

            case 18954:
                GameWorld.projectiles[slot].state = 1;
                // Offsets are in whole units shifted left by 8. With bit 0 set (mirrored) the
                // projectile is placed 40 << 8 = 10240 to the left, otherwise 20 << 8 = 5120 to
                // the right.
                GameWorld.projectiles[slot].posX = posX + (((flags & 1) != 0 ? -40 : 20) << 8);
                switch(player.stats[5]) {
                case 4: // '\004'
                    GameWorld.projectiles[slot].setState(23);
                    if(action == 115) {
                        GameWorld.projectiles[slot].posX = posX + (((flags & 1) != 0 ? -70 : 20) << 8);
                    } else {
                        GameWorld.projectiles[slot].posX = posX + (((flags & 1) != 0 ? -60 : 10) << 8);
                    }
                    break;

                case 8: // '\b'
                case 16: // '\020'
                    GameWorld.projectiles[slot].setState(22);
                    break;

                default:
                    GameWorld.projectiles[slot].setState(1);
                    break;
                }
                // Player flag 0x20000 chooses the height: 15360 (60 << 8) above posY when clear,
                // 12032 (47 << 8) when set.
                if((player.flags & 0x20000) == 0) {
                    GameWorld.projectiles[slot].posY = posY - 15360;
                } else {
                    GameWorld.projectiles[slot].posY = posY - 12032;
                }
                // For these player actions the side is swapped, placing the projectile behind
                // rather than in front.
                if(player.action == 61 || player.action == 109 || player.action == 106) {
                    GameWorld.projectiles[slot].posX = posX + (((flags & 1) != 0 ? 20 : -40) << 8);
                }
                if(player.action == 80) {
                    // During player action 80, frame 0 uses the behind offset and frame 3 the
                    // front offset. Other frames keep the earlier value.
                    if(player.frameIndex == 0) {
                        GameWorld.projectiles[slot].posX = posX + (((flags & 1) != 0 ? 20 : -40) << 8);
                    } else
                    if(player.frameIndex == 3) {
                        GameWorld.projectiles[slot].posX = posX + (((flags & 1) != 0 ? -40 : 20) << 8);
                    }
                }
                break;

            case 92:
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].posX = posX + (((flags & 1) != 0 ? -70 : 20) << 8);
                GameWorld.projectiles[slot].posY = posY - 15360;
                GameWorld.projectiles[slot].setState(23);
                break;
            }
            break;

        case 1: // '\001'
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(3);
            switch(kind) {
            default:
                break;

            case 17420: 
            case 17421: 
            case 17474: 
            case 19211: 
            case 92: 
                GameWorld.projectiles[slot].posX = posX;
                // Clamps x so that x + 17920 does not pass the camera's right edge, bounds[2].
                if(posX + 17920 > camera.bounds[2]) {
                    GameWorld.projectiles[slot].posX = camera.bounds[2] - 17920;
                }
                // Raises the projectile by this entity's own height, bounds[3] - bounds[1].
                GameWorld.projectiles[slot].posY = posY - (bounds[3] - bounds[1]);
                break;

            case 18954:
                GameWorld.projectiles[slot].posX = posX;
                if((flags & 1) != 0) {
                    GameWorld.projectiles[slot].posX -= 12800;
                }
                GameWorld.projectiles[slot].posY = posY - (bounds[3] - bounds[1]);
                break;
            }
            break;

        case 2: // '\002'
            switch(kind) {
            default:
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(6);
                GameWorld.projectiles[slot].posX = posX;
                GameWorld.projectiles[slot].posY = bounds[1];
                break;

            case 18954:
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(15);
                // The shift binds looser than the subtraction, so this is (width) >> 2, a quarter
                // of the projectile's width. These bounds are read after setState(15) and must
                // stay after it.
                GameWorld.projectiles[slot].posX = posX - (GameWorld.projectiles[slot].bounds[2] - GameWorld.projectiles[slot].bounds[0] >> 2);
                GameWorld.projectiles[slot].posY = bounds[1] - (GameWorld.projectiles[slot].bounds[3] - GameWorld.projectiles[slot].bounds[1] >> 1);
                break;
            }
            break;

        case 3: // '\003'
            GameWorld.projectiles[slot].state = 1;
            switch(kind) {
            default:
                break;

            case 58: 
            case 67: 
            case 108: 
                GameWorld.projectiles[slot].setState(2);
                GameWorld.projectiles[slot].posX = posX - 12800;
                GameWorld.projectiles[slot].posY = bounds[1] - 7680;
                break;

            case 75: 
                GameWorld.projectiles[slot].setState(0);
                GameWorld.projectiles[slot].posX = posX - 11520;
                GameWorld.projectiles[slot].posY = bounds[1] - 7680;
                break;

            case 74: 
            case 76: 
            case 82: 
                GameWorld.projectiles[slot].setState(6);
                GameWorld.projectiles[slot].posX = posX - 11520;
                GameWorld.projectiles[slot].posY = bounds[1] - 7680;
                break;
            }
            break;

        case 4: // '\004'
            switch(kind) {
            default:
                break;

            case 58: 
            case 65: 
            case 67: 
            case 28: 
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(7);
                GameWorld.projectiles[slot].posX = posX - 6400;
                GameWorld.projectiles[slot].posY = bounds[1] - 6400;
                break;

            case 77: 
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(12);
                GameWorld.projectiles[slot].posX = posX - 12800;
                GameWorld.projectiles[slot].posY = bounds[1] - 2560;
                break;

            case 70: 
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(12);
                GameWorld.projectiles[slot].posX = posX - 12800;
                GameWorld.projectiles[slot].posY = bounds[1] - 12800;
                break;

            case 80: 
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(12);
                GameWorld.projectiles[slot].posX = posX - 15360;
                GameWorld.projectiles[slot].posY = bounds[1] - 3840;
                break;
            }
            break;

        case 5: // '\005'
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(4);
            GameWorld.projectiles[slot].posX = posX;
            GameWorld.projectiles[slot].posY = posY - 17920;
            break;

        case 6: // '\006'
            switch(kind) {
            default:
                break;

            case 18954:
                if(player.action == 21) {
                    GameWorld.projectiles[slot].setState(5);
                } else
                if(player.action == 46) {
                    GameWorld.projectiles[slot].setState(14);
                }
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].posX = posX;
                GameWorld.projectiles[slot].posY = posY;
                break;

            case 111:
                GameWorld.projectiles[slot].setState(14);
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].posX = posX - 15360;
                GameWorld.projectiles[slot].posY = posY;
                break;
            }
            break;

        case 7: // '\007'
            switch(kind) {
            default:
                break;

            case 18954:
                GameWorld.projectiles[slot].posX = posX;
                GameWorld.projectiles[slot].posY = posY;
                if(player.action == 21) {
                    GameWorld.projectiles[slot].setState(16);
                } else
                if(player.action == 46) {
                    GameWorld.projectiles[slot].setState(17);
                    // When the player is not mirrored, the projectile is flipped and moved 5120
                    // right. Otherwise it keeps its facing and moves 5120 left.
                    if((player.flags & 1) == 0) {
                        GameWorld.projectiles[slot].flags |= 1;
                        GameWorld.projectiles[slot].posX += 5120;
                    } else {
                        GameWorld.projectiles[slot].posX -= 5120;
                    }
                }
                GameWorld.projectiles[slot].state = 1;
                break;

            case 111:
                GameWorld.projectiles[slot].posX = posX - 15360;
                GameWorld.projectiles[slot].posY = posY;
                GameWorld.projectiles[slot].setState(17);
                GameWorld.projectiles[slot].state = 1;
                break;

            case 92:
                GameWorld.projectiles[slot].posX = posX;
                GameWorld.projectiles[slot].posY = posY;
                GameWorld.projectiles[slot].setState(17);
                GameWorld.projectiles[slot].state = 1;
                // Kind 92 gets the opposite facing to this entity.
                if((flags & 1) == 0) {
                    GameWorld.projectiles[slot].flags |= 1;
                }
                break;
            }
            break;

        case 8: // '\b'
            GameWorld.projectiles[slot].state = 1;
            switch(kind) {
            default:
                break;

            case 108: 
                GameWorld.projectiles[slot].setState(2);
                GameWorld.projectiles[slot].posX = posX - 10240;
                GameWorld.projectiles[slot].posY = bounds[1] - 10240;
                break;
            }
            break;

        case 9: // '\t'
            GameWorld.projectiles[slot].posX = posX;
            GameWorld.projectiles[slot].posY = posY;
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(29);
            break;

        case 10: // '\n'
            GameWorld.projectiles[slot].posX = posX;
            GameWorld.projectiles[slot].posY = posY;
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(30);
            break;

        case 11: // '\013'
            switch(kind) {
            default:
                break;

            case 18954:
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(3);
                GameWorld.projectiles[slot].posX = posX - 12800;
                GameWorld.projectiles[slot].posY = bounds[1] - 2560;
                break;
            }
            break;

        case 12: // '\f'
            switch(kind) {
            default:
                break;

            case 80: 
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(51);
                GameWorld.projectiles[slot].posX = posX;
                GameWorld.projectiles[slot].posY = posY - 10240;
                break;

            case 111: 
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(54);
                GameWorld.projectiles[slot].posX = posX - 12800;
                GameWorld.projectiles[slot].posY = posY - 12800;
                break;
            }
            break;

        case 13: // '\r'
            switch(kind) {
            default:
                break;

            case 80: 
                GameWorld.projectiles[slot].state = 1;
                GameWorld.projectiles[slot].setState(53);
                GameWorld.projectiles[slot].posX = posX;
                GameWorld.projectiles[slot].posY = posY;
                break;
            }
            break;

        case 14: // '\016'
            GameWorld.projectiles[slot].posX = posX;
            GameWorld.projectiles[slot].posY = posY + 1280;
            GameWorld.projectiles[slot].setState(17);
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].flags |= 1;
            break;

        case 15: // '\017'
            GameWorld.projectiles[slot].posX = posX;
            GameWorld.projectiles[slot].posY = posY + 1280;
            GameWorld.projectiles[slot].setState(17);
            GameWorld.projectiles[slot].state = 1;
            break;

        case 16: // '\020'
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(55);
            // These offsets follow the player's facing, not this entity's own flags.
            if((player.flags & 1) == 0) {
                GameWorld.projectiles[slot].posX = posX + 3072;
            } else {
                GameWorld.projectiles[slot].posX = posX - 3072;
            }
            GameWorld.projectiles[slot].posY = posY - 7680;
            GameWorld.projectiles[slot].phase = 1;
            break;

        case 17: // '\021'
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(63);
            if((player.flags & 1) == 0) {
                GameWorld.projectiles[slot].posX = posX + 8448;
            } else {
                GameWorld.projectiles[slot].posX = posX - 8448;
            }
            GameWorld.projectiles[slot].posY = posY - 4608;
            break;

        case 18: // '\022'
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(63);
            if((player.flags & 1) == 0) {
                GameWorld.projectiles[slot].posX = posX + 8448;
            } else {
                GameWorld.projectiles[slot].posX = posX - 8448;
            }
            GameWorld.projectiles[slot].posY = posY;
            GameWorld.projectiles[slot].phase = 1;
            break;

        case 19: // '\023'
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(63);
            // Type 19 mirrors type 17: it lands on the opposite side of the player.
            if((player.flags & 1) == 0) {
                GameWorld.projectiles[slot].posX = posX - 8448;
            } else {
                GameWorld.projectiles[slot].posX = posX + 8448;
            }
            GameWorld.projectiles[slot].posY = posY - 4608;
            break;

        case 20: // '\024'
            GameWorld.projectiles[slot].state = 1;
            GameWorld.projectiles[slot].setState(49);
            GameWorld.projectiles[slot].posX = posX - -2560;
            if((player.flags & 1) == 0) {
                GameWorld.projectiles[slot].posX = posX - 2560;
            } else {
                GameWorld.projectiles[slot].posX = posX - -2560;
            }
            GameWorld.projectiles[slot].posY = posY - 1280;
            break;
        }
        // Types 0–7 always end with phase 2 and counter2 2, overriding any phase set above. Phases
        // set by types 16 and 18 are untouched.
        switch(type) {
        default:
            break;

        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
            GameWorld.projectiles[slot].phase = 2;
            GameWorld.projectiles[slot].counter2 = 2;
            break;
        }
    }

    /** Checks if the path ahead is blocked by a wall. */
    private boolean isBlockedAhead(int aheadX, boolean checkWall) {
        int tileX;
        // One tile is 4096 units, and adding 2048 rounds to the nearest tile. For example, aheadX
        // = 10240 gives 12288 >> 12 = 3. The tile ahead is one to the right when facing right and
        // two to the left when mirrored.
        int frontX = (tileX = aheadX + 2048 >> 12) + ((flags & 1) == 0 ? 1 : -2);
        int tileY = posY >> 12;
        if(checkWall) {
            int wallMask = 0;
            // Scans the entity's own row and the two rows above it. Any wall among them blocks.
            for(int row = 0; row < 3; row++) {
                int tile = getTileAt(frontX, tileY - row);
                if(isWallTile(tile)) {
                    wallMask |= 1 << row;
                }
            }

            if(wallMask != 0) {
                return true;
            }
        }
        // The two tiles checked straddle tileX one row below the feet, and both must be solid to
        // walk on.
        int leftTile = getTileAt(tileX - 1, tileY + 1);
        int rightTile = getTileAt(tileX, tileY + 1);
        boolean leftSolid = isBlockingTile(leftTile);
        boolean rightSolid = isBlockingTile(rightTile);
        if(stats[9] != 1 && (!leftSolid || !rightSolid)) {
            return true;
        }
        return false;
    }

    /**
     * Not applied when stats[9] is 1 or in states 8 and 4. On failure, the position is restored
     * from stats[1]/stats[2] and flag 0x40000000 is set.
     */
    private void checkFallDeath() {
        if(stats[9] == 1) {
            return;
        }
        if(state == 8) {
            return;
        }
        if(state == 4) {
            return;
        }
        if(!canStand(true)) {
            posX = stats[1];
            posY = stats[2];
            flags |= 0x40000000;
            int i = posX + 2048 >> 12;
            int j = posY >> 12;
            // If the restored spot has solid ground under both straddling tiles, the method
            // returns without changing state.
            if(isBlockingTile(getTileAt(i, j + 1)) && isBlockingTile(getTileAt(i - 1, j + 1))) {
                return;
            }
            state = 4;
            // The animation set here is the player's, not this entity's. 148 is used when
            // isRestState() holds, otherwise 39.
            if(isRestState()) {
                player.setState(148);
            } else {
                player.setState(39);
            }
            adjustSlopeFlags();
        }
    }
}
