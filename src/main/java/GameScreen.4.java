import javax.microedition.lcdui.Canvas;

/**
 * A single instance type for every entity. The constructor reads the spawn packet in the layout
 * chosen by kind. The statics allyPrimary and slowMotion are shared by all instances.
 */
public final class GameScreen extends Canvas implements Runnable {

    public int                  posX;
    public int                  posY;
    public int                  prevX;
    public int                  gravity;
    public int                  phase;
    public int                  counter2;

    public int                  kind;
    public int                  flags;
    public int                  groupId;
    public int                  mode;
    public int                  direction;
    public int                  state;
    public int                  subState;
    public int                  cooldown;
    public boolean              active;

    public int                  health;

    public SpriteSheet                sprite;
    public int                  action;
    public int                  frameIndex;
	public int				    combo;

    public int[]                bounds;
    public int[]                stats;

    public GameScreen           owner;
    public GameScreen           target;
    public GameScreen           child;

    public static GameScreen    allyPrimary;
    public static boolean       slowMotion;

    // Positions are fixed-point values with 8 fractional bits.
    public GameScreen(int kindID, int frameIdx, int gridX, int gridY, int[] packet) {
        super();
        // -1 is the default for counter2. Kinds that use it set 0, 1 or 2.
        this.counter2 = -1;
        this.active = false;
        // Whole grid units are shifted into 8-bit fixed point, so 3 becomes 768.
        this.posX = gridX << 8;
        this.posY = gridY << 8;
        // This is the default phase, 1 when gameMode is 0 and 2 otherwise. Most kinds overwrite it
        // below.
        this.phase = GameWorld.gameMode == 0 ? 1 : 2;
        this.kind = kindID;
        this.sprite = lookupAnimation(frameIdx);
        this.bounds = new int[4];
        switch(this.kind) {
            case 7: {
                this.stats = packet;
                // 1073741824 is bit 30 alone. -1073741824 elsewhere sets bits 30 and 31, and
                // -2147483648 sets bit 31.
                this.flags |= 1073741824;
                this.mode = 5;
                this.direction = -1;
                // 9, 26 and 10 are remapped to 2, 9 and 4. Any other stats[4] is passed to
                // setState unchanged.
                if(this.stats[4] != 9 && this.stats[4] != 26 && this.stats[4] != 10) {
                    this.setState(this.stats[4]);
                }
                else if(this.stats[4] == 9) {
                    this.setState(2);
                }
                else if(this.stats[4] == 26) {
                    this.setState(9);
                }
                else if(this.stats[4] == 10) {
                    this.setState(4);
                }

                this.cooldown = 2;
                if(this.stats[0] < 0) {
                    this.flags |= 1;
                }

                this.phase = 1;
                this.counter2 = 1;
                // stats[4] of 26 is the one case that keeps phase 2 instead of 1.
                if(this.stats[4] == 26) {
                    this.phase = 2;
                }

                // This is set after setState, so the entity starts this case in state 4.
                this.state = 4;
                break;
            }
            case 8: {
                this.groupId = GameWorld.currentGroupId;
                this.stats = packet;
                this.setState(packet[0]);
                this.flags |= -1073741824;
                this.mode = 5;
                this.phase = 2;
                // These five packet[0] values also fire world event 14 when the entity is created.
                if(packet[0] == 2 || packet[0] == 14 || packet[0] == 30 || packet[0] == 36 || packet[0] == 58) {
                    GameWorld.triggerEvent(14);
                }

                break;
            }
            case 9: {
                this.state = 0;
                this.subState = 0;
                // This is the only case that tolerates a null packet. It then keeps state,
                // subState and phase at their defaults.
                if(packet != null) {
                    this.setState(packet[0]);
                    this.flags |= packet[1];
                    // 1000 in packet[2] is a marker rather than a phase: it sets subState 1 and
                    // bit 25 and breaks before phase is overwritten.
                    if(packet[2] == 1000) {
                        this.subState = 1;
                        this.flags |= 33554432;
                        break;
                    }

                    this.phase = packet[2];
                }

                break;
            }
            case 17: {
                this.stats = new int[4];
                this.stats[0] = packet[0];
                int savedY = this.posY;
                // snapToGround moves posY only to measure the ground. posY is restored below, so
                // only stats[0] keeps the lower of packet[0] and the grounded Y by value (max).
                this.snapToGround();
                if(this.posY >= this.stats[0]) {
                    this.stats[0] = this.posY;
                }

                this.posY = savedY;
                // When nextRandom() is non-negative, stats[1] is in 128..255, stats[2] in
                // -1279..-1024 and stats[3] in 1..3. Java % keeps the sign of the dividend.
                this.stats[1] = 128 + GameWorld.nextRandom() % 128;
                this.stats[2] = -(1024 + GameWorld.nextRandom() % 256);
                this.stats[3] = 1 + GameWorld.nextRandom() % 3;
                this.mode = 5;
                this.phase = 2;
                break;
            }
            case 25: {
                this.stats = new int[8];
                // The first two values are converted to fixed point. The rest are kept raw.
                this.stats[0] = packet[0] << 8;
                this.stats[1] = packet[1] << 8;
                this.groupId = packet[2];
                this.stats[3] = packet[3];
                this.stats[4] = packet[4];
                this.stats[5] = packet[5];
                this.stats[6] = 1;
                this.stats[7] = packet[6];
                this.state = 0;
                this.setState(0);
                this.phase = 1;
                break;
            }
            case 28: {
                this.stats = new int[18];
                int index = 0;
                // The whole packet is copied into an 18-entry array. A longer packet throws
                // ArrayIndexOutOfBoundsException, and a shorter one leaves the tail at 0.
                while(index < packet.length) {
                    this.stats[index] = packet[index];
                    ++index;
                }

                this.flags |= 1073741824;
                this.mode = 5;
                this.setState(3);
                if(this.stats[0] < 0) {
                    this.flags |= 1;
                }

                this.phase = 2;
                this.cooldown = 1;
                // This return, not a break, skips GameWorld.register and the renderFrame check
                // below.
                return;
            }
            case 54: {
                this.state = 0;
                this.stats = new int[7];
                this.stats[0] = 2304;
                this.stats[2] &= 65535;
                this.phase = 1;
                this.flags |= 1073741824;
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.groupId = GameWorld.groupForKind54;
                break;
            }
            case 57: {
                this.state = 0;
                this.phase = 1;
                this.setState(0);
                this.groupId = packet[0];
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 58: {
                this.state = 0;
                this.stats = new int[5];
                this.stats[0] = 8192;
                this.stats[1] &= 65535;
                this.stats[2] = 256;
                this.phase = 1;
                this.groupId = packet[0];
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 59: {
                this.state = 0;
                this.phase = 1;
                this.setState(17);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 64: {
                this.state = 0;
                this.phase = 2;
                this.flags |= -1073741824;
                this.mode = 5;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 65: {
                this.stats = new int[15];
                this.stats[5] = packet[0];
                // For stats[5] == 5 walkOrTurn() is never called. The loop has no bound of its own
                // and ends only when walkOrTurn() returns false.
                if(this.stats[5] != 5) {
                    // repeat until walkOrTurn() returns false
                    while(this.walkOrTurn()) {
                    }
                }

                // Any non-zero packet[3] is stored as 1 here. Cases 2 to 4 below store the raw
                // value instead.
                if(packet[3] != 0) {
                    this.stats[8] = 1;
                }
                else {
                    this.stats[8] = 0;
                }

                if(GameWorld.specialMode) {
                    this.stats[14] = packet[5];
                }

                // A zero in packet[1], packet[2] or packet[4] means use the per-type default. For
                // example stats[6] is 2816 (11 units) or 11264 (44 units).
                switch(this.stats[5]) {
                    case 0: {
                        if(packet[4] != 0) {
                            this.stats[9] = packet[4];
                        }
                        else {
                            this.stats[9] = 40;
                        }

                        this.setState(2);
                        break;
                    }
                    case 1: {
                        this.stats[0] = 3072;
                        this.stats[2] = 256;
                        if(packet[1] != 0) {
                            this.stats[6] = packet[1] << 8;
                        }
                        else {
                            this.stats[6] = 2816;
                        }

                        if(packet[4] != 0) {
                            this.stats[9] = packet[4];
                        }
                        else {
                            this.stats[9] = 30;
                        }

                        this.setState(3);
                        break;
                    }
                    case 2: {
                        this.stats[0] &= 65535;
                        if(packet[1] != 0) {
                            this.stats[6] = packet[1] << 8;
                        }
                        else {
                            this.stats[6] = 11264;
                        }

                        if(packet[2] != 0) {
                            this.stats[7] = packet[2];
                        }
                        else {
                            this.stats[7] = 10;
                        }

                        if(packet[3] != 0) {
                            this.stats[8] = packet[3];
                        }

                        if(packet[4] != 0) {
                            this.stats[9] = packet[4];
                        }
                        else {
                            this.stats[9] = 30;
                        }

                        this.setState(1);
                        break;
                    }
                    case 3: {
                        this.stats[0] &= 65535;
                        this.stats[10] = 0;
                        if(packet[1] != 0) {
                            this.stats[6] = packet[1] << 8;
                        }
                        else {
                            this.stats[6] = 11264;
                        }

                        if(packet[2] != 0) {
                            this.stats[7] = packet[2];
                        }
                        else {
                            this.stats[7] = 12;
                        }

                        if(packet[3] != 0) {
                            this.stats[8] = packet[3];
                        }

                        if(packet[4] != 0) {
                            this.stats[9] = packet[4];
                        }
                        else {
                            this.stats[9] = 30;
                        }

                        this.setState(1);
                        break;
                    }
                    case 4: {
                        if(packet[1] != 0) {
                            this.stats[6] = packet[1] << 8;
                        }
                        else {
                            this.stats[6] = 11264;
                        }

                        if(packet[2] != 0) {
                            this.stats[7] = packet[2];
                        }
                        else {
                            this.stats[7] = 30;
                        }

                        if(packet[3] != 0) {
                            this.stats[8] = packet[3];
                        }

                        if(packet[4] != 0) {
                            this.stats[9] = packet[4];
                        }
                        else {
                            this.stats[9] = 30;
                        }

                        this.setState(1);
                        break;
                    }
                    case 5: {
                        if(packet[4] != 0) {
                            this.stats[9] = packet[4];
                        }
                        else {
                            this.stats[9] = 20;
                        }

                        this.setState(26);
                        break;
                    }
                }

                this.state = 0;
                // In specialMode an entity whose level in stats[14] exceeds the current difficulty
                // starts in state 3 instead of 0.
                if(GameWorld.specialMode && this.stats[14] > GameWorld.difficulty) {
                    this.state = 3;
                }

                this.phase = 1;
                this.counter2 = 0;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.flags |= 1073741824;
                // spawnCount grows once per kind-65 instance, after every other field is set.
                ++GameWorld.spawnCount;
                break;
            }
            case 67: {
                this.state = 0;
                this.stats = new int[5];
                this.stats[0] = 8192;
                this.stats[1] &= 65535;
                this.stats[2] = 256;
                this.phase = 1;
                this.groupId = packet[0];
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 70: {
                this.state = 0;
                this.stats = new int[7];
                this.stats[0] = 2304;
                this.stats[2] &= 65535;
                this.subState = packet[2];
                if(packet[1] == 1) {
                    this.flags |= 1;
                }

                this.phase = 1;
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 73: {
                this.stats = new int[24];
                // The value is shifted to fixed point first, then divided by 22 and multiplied by
                // 16. Because the division truncates before the multiply, 11 becomes 2048 exactly
                // but 1 becomes 176, not 186.
                this.stats[0] = (packet[0] << 8) / 22 * 16;
                this.stats[1] = (packet[1] << 8) / 22 * 16;
                this.stats[2] = (packet[2] << 8) / 22 * 16;
                this.stats[3] = (packet[3] << 8) / 22 * 16;
                this.stats[4] = packet[4];
                this.stats[5] = packet[5];
                this.stats[6] = packet[6];
                this.stats[7] = packet[7];
                this.stats[8] = packet[8];
                this.stats[9] = packet[9];
                this.stats[10] = packet[10];
                this.stats[11] = packet[11];
                this.stats[12] = packet[12];
                this.stats[13] = packet[13];
                // Only 23 and 39 are remapped, to 26 and 40. Any other value leaves stats[14] at
                // 0, and the lookup below then uses animation 0.
                switch(packet[14]) {
                    case 23: {
                        this.stats[14] = 26;
                        break;
                    }
                    case 39: {
                        this.stats[14] = 40;
                        break;
                    }
                }

                this.stats[15] = packet[15];
                this.stats[16] = packet[16];
                // groupId and stats[16] both hold packet[16].
                this.groupId = packet[16];
                this.stats[17] = packet[17];
                this.stats[18] = packet[18];
                this.stats[22] = 0;
                this.stats[23] = 0;
                this.phase = 1;
                this.state = 0;
                this.sprite = this.lookupAnimation(this.stats[14]);
                this.setState(this.stats[12]);
                this.flags |= 1073741824;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                // The 11-unit shift (2816) is applied after the bounds are computed, so the bounds
                // do not include it.
                this.posX -= 2816;
                this.posY += 2816;
                break;
            }
            case 74: {
                this.state = 0;
                this.stats = new int[5];
                this.stats[0] = 8192;
                this.stats[1] &= 65535;
                this.stats[2] = 256;
                this.phase = 1;
                this.groupId = packet[0];
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 75: {
                this.state = 0;
                this.phase = 1;
                this.subState = packet[0];
                if(this.subState == 0) {
                    this.setState(3);
                }
                else if(this.subState == 1) {
                    this.sprite = this.lookupAnimation(48);
                    this.setState(0);
                }
                else if(this.subState == 2) {
                    this.sprite = this.lookupAnimation(48);
                    this.setState(3);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 76: {
                this.state = 0;
                this.phase = 1;
                this.groupId = packet[0];
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 77: {
                this.state = 0;
                this.phase = 1;
                this.subState = packet[0];
                if(this.subState == 59) {
                    this.setState(59);
                }
                else {
                    this.setState(59);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 78: {
                this.state = 0;
                this.stats = new int[5];
                this.stats[0] = 8192;
                this.stats[1] &= 65535;
                this.stats[2] = 256;
                this.subState = packet[0];
                this.phase = 1;
                this.setState(2);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.groupId = GameWorld.groupForKind78;
                break;
            }
            case 79: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                    this.counter2 = 1;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 80: {
                this.state = 2;
                this.groupId = packet[0];
                this.stats = new int[15];
                this.stats[0] = 5;
                this.stats[1] = 30;
                this.stats[2] = 0;
                this.stats[4] = 0;
                this.stats[5] = 0;
                this.stats[3] = 4;
                this.stats[6] = 0;
                this.stats[11] = 0;
                this.stats[12] = 0;
                int bonus = 0;
                if(GameWorld.difficulty == 1) {
                    bonus = 30;
                }

                if(GameWorld.difficulty == 2 || GameWorld.difficulty == 3) {
                    bonus = 60;
                }

                // The base of 115 rises by 30 on difficulty 1 and by 60 on 2 or 3, giving 115, 145
                // or 175. stats[14] starts as a copy.
                this.stats[13] = 115 + bonus;
                this.stats[14] = this.stats[13];
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                // This is set after computeFrameQuad, so the bounds were taken with the timer's
                // previous value.
                this.sprite.activeMap = -1;
                this.flags |= 1073741824;
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 81: {
                this.state = 1;
                this.stats = new int[3];
                this.stats[0] = packet[0];
                this.stats[1] = packet[1];
                this.stats[2] = packet[2];
                this.groupId = packet[2];
                if(this.stats[1] != 0) {
                    this.state = 0;
                }

                if(GameWorld.specialMode) {
                    if(this.stats[0] == 4) {
                        this.setState(24);
                    }
                    else if(this.stats[0] == 5) {
                        this.setState(56);
                    }

                    if(GameWorld.difficulty == 2 || GameWorld.difficulty == 3 || GameWorld.difficulty == 1 && this.stats[0] == 5) {
                        this.stats[1] = 0;
                    }
                }
                else {
                    this.setState(18 + this.stats[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 82: {
                this.state = 0;
                this.phase = 1;
                if(packet[0] == 0) {
                    this.setState(0);
                }
                else {
                    this.setState(1);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.groupId = GameWorld.groupForKind82;
                break;
            }
            case 83: {
                if((packet[0]) == 0) {
                    this.subState = packet[0];
                }
                else {
                    this.subState = 1;
                }

                this.stats = new int[7];
                this.stats[0] = 2304;
                this.stats[2] &= 65535;
                this.stats[1] = packet[1];
                this.state = 0;
                this.phase = 1;
                this.counter2 = 1;
                this.flags |= 1073741824;
                if(this.subState == 0) {
                    this.setState(0);
                }
                else {
                    this.setState(2);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.groupId = GameWorld.groupForKind83;
                break;
            }
            case 84: {
                this.stats = new int[1];
                this.stats[0] = packet[3];
                this.groupId = packet[2];
                this.subState = packet[1];
                if((packet[0]) == 0) {
                    this.state = 2;
                    if(packet[1] == 2) {
                        this.setState(2);
                        // posX >> 12 is the tile column, because 8 fractional bits plus 4 give
                        // 16-unit tiles. For example posX 16384 -> 4, so the tile written is
                        // column 5. The byte written depends on packet[0].
                        GameWorld.setTile((this.posX >> 12) + 1, (this.posY >> 12) + 1, ((byte)8));
                    }
                    else {
                        this.setState(6);
                    }
                }
                else {
                    this.state = 0;
                    if(packet[1] == 2) {
                        this.setState(0);
                        GameWorld.setTile((this.posX >> 12) + 1, (this.posY >> 12) + 1, ((byte)6));
                    }
                    else {
                        this.setState(4);
                    }
                }

                this.phase = 1;
                break;
            }
            case 85: {
                this.stats = new int[1];
                this.stats[0] = 115;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.flags |= 1073741824;
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 86: {
                this.groupId = packet[0];
                this.setState(packet[2]);
                this.state = 1;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 87: {
                this.stats = new int[1];
                this.state = 1;
                this.setState(0);
                this.flags |= -1073741824;
                this.mode = 5;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 2;
                break;
            }
            case 88: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                if(this.action == 14 || this.action == 15 || this.action == 16 || this.action == 21 || this.action == 22 || this.action == 23) {
                    this.counter2 = 1;
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 89: {
                this.groupId = packet[0];
                this.stats = new int[2];
                this.stats[0] = packet[1];
                this.stats[1] = 0;
                this.state = 0;
                this.setState(4);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 90: {
                this.state = 0;
                this.stats = new int[7];
                this.stats[0] = 2304;
                this.stats[2] &= 65535;
                this.stats[4] = packet[0];
                this.groupId = packet[2];
                if(packet[1] == 1) {
                    this.flags |= 1;
                }

                this.phase = 1;
                if(packet[3] == 0) {
                    this.setState(5);
                }
                else {
                    this.setState(0);
                }

                this.subState = packet[4];
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 91: {
                this.stats = new int[8];
                this.stats[0] = this.posX;
                this.stats[1] = this.posY;
                // stats[2] and stats[3] are the absolute end point, start plus the scaled offset.
                // stats[4] and stats[5] hold the same offsets alone. For example an offset of 11
                // gives 2048.
                this.stats[2] = this.stats[0] + ((packet[2] << 8) / 22 * 16);
                this.stats[3] = this.stats[1] + ((packet[3] << 8) / 22 * 16);
                this.stats[4] = (packet[2] << 8) / 22 * 16;
                this.stats[5] = (packet[3] << 8) / 22 * 16;
                this.stats[6] = packet[4];
                this.stats[7] = packet[5];
                this.flags |= -1073741824;
                this.phase = 1;
                break;
            }
            case 92: {
                this.phase = 1;
                this.stats = new int[47];
                // This masks the caller's packet array in place, so the change outlives the
                // constructor. The masked value is then copied into stats[7].
                packet[4] &= 65535;
                // The division comes first, in whole units, and the shift after. For example 44 ->
                // 2 * 16 = 32 -> 8192. Any value from 0 to 21 becomes 0.
                this.stats[4] = (packet[0] / 22 * 16) << 8;
                this.stats[5] = (packet[1] / 22 * 16) << 8;
                // These edge values are taken before the swap below, so they use the unswapped
                // stats[4] and stats[5]. Both ends are offset by 22528, which is 88 whole units.
                this.stats[43] = this.stats[4] + 22528;
                this.stats[44] = this.stats[5] - 22528;
                this.stats[6] = packet[3];
                this.stats[7] = packet[4];
                // For a non-negative packet[5] this is bit 1 (0 or 1). For a negative packet[5] it
                // can be -1.
                this.stats[8] = (packet[5] >> 1) % 2;
                this.stats[9] = packet[6];
                this.stats[20] = packet[7];
                this.stats[21] = packet[8];
                this.stats[22] = packet[9];
                this.stats[23] = packet[10];
                // The difficulty bonus of +1 or +2 applies only when stats[9] is 1. stats[32]
                // keeps a copy of the result.
                if(this.stats[9] == 1) {
                    int bonus = 0;
                    if(GameWorld.difficulty == 1) {
                        bonus = 1;
                    }

                    if(GameWorld.difficulty == 2 || GameWorld.difficulty == 3) {
                        bonus = 2;
                    }

                    this.stats[24] = packet[11] + bonus;
                }
                else {
                    this.stats[24] = packet[11];
                }

                this.stats[32] = this.stats[24];
                // This is packet[12] times 12, e.g. 5 -> 60.
                this.stats[25] = packet[12] * 12;
                this.stats[28] = packet[13];
                this.groupId = packet[14];
                this.stats[14] = packet[15];
                this.stats[46] = 1;
                this.stats[11] = packet[7] << 8;
                this.stats[12] = 1536;
                // health is read before the swap and before snapToGround. Its value does not
                // depend on them only if getMoveSpeed ignores stats[4], stats[5] and posY.
                this.health = this.getMoveSpeed();
                // Swapping leaves stats[4] <= stats[5], so the pair reads as a low and high range
                // whichever order the packet gave.
                if(this.stats[4] > this.stats[5]) {
                    int swap = this.stats[4];
                    this.stats[4] = this.stats[5];
                    this.stats[5] = swap;
                }

                this.flags |= 33554432;
                if(((packet[2]) & 1) != 0) {
                    this.flags |= 1;
                }

                this.snapToGround();
                this.setState(0);
                this.state = 1;
                this.subState = 4;
                this.stats[19] = this.posY;
                this.stats[45] = 0;
                break;
            }
            case 93: {
                this.stats = new int[11];
                this.stats[0] = this.posX;
                this.stats[1] = this.posY;
                // stats[2] and stats[3] are the end point, start plus the scaled offset. stats[4]
                // and stats[5] scale packet[2] and packet[3], not the same offsets.
                this.stats[2] = this.stats[0] + ((packet[0] << 8) / 22 * 16);
                this.stats[3] = this.stats[1] + ((packet[1] << 8) / 22 * 16);
                this.stats[4] = (packet[2] << 8) / 22 * 16;
                this.stats[5] = (packet[3] << 8) / 22 * 16;
                this.stats[6] = packet[4];
                this.stats[7] = packet[5];
                this.stats[8] = packet[6];
                this.stats[9] = packet[7];
                this.stats[10] = packet[8];
                this.phase = 1;
                break;
            }
            case 94: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 95: {
                this.state = 1;
                this.phase = 2;
                this.counter2 = 1;
                this.flags |= -1073741824;
                this.mode = 5;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 96: {
                this.stats = new int[5];
                this.stats[0] = 0;
                this.stats[2] = 0;
                this.stats[3] = 0;
                this.stats[1] = 0;
                this.stats[4] = 0;
                this.state = 0;
                this.phase = 2;
                this.counter2 = 2;
                this.flags |= -1073741824;
                this.mode = 5;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 97: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 98: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 99: {
                this.stats = new int[2];
                this.stats[0] = packet[2];
                this.stats[1] = packet[3];
                this.groupId = packet[1];
                if((packet[0]) == 0) {
                    this.state = 2;
                    this.setState(11);
                    // The tile written sits two columns right of and one row above the entity's
                    // tile.
                    GameWorld.setTile((this.posX >> 12) + 2, (this.posY >> 12) - 1, ((byte)8));
                }
                else {
                    this.state = 0;
                    this.setState(13);
                    GameWorld.setTile((this.posX >> 12) + 2, (this.posY >> 12) - 1, ((byte)6));
                }

                this.phase = 1;
                break;
            }
            case 100: {
                this.state = 1;
                this.setState(0);
                this.flags |= 33554432;
                this.phase = 1;
                this.counter2 = 2;
                // The child is built through a separate constructor and given state 5 straight
                // away.
                this.child = new GameScreen(41, this.posX, this.posY, 2);
                this.child.setState(5);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 101: {
                this.phase = 2;
                this.flags |= -1073741824;
                this.mode = 7;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 102: {
                this.state = 0;
                this.setState(77);
                this.stats = new int[2];
                this.stats[0] = packet[0];
                this.stats[1] = packet[1];
                this.flags |= -2147483648;
                this.flags |= 33554432;
                this.phase = 1;
                break;
            }
            case 103: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 104: {
                this.flags |= 8388608;
                this.storeSlots(packet);
                break;
            }
            case 105: {
                this.groupId = packet[2];
                this.state = 1;
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 106: {
                this.stats = new int[10];
                this.stats[0] = this.posX;
                this.stats[1] = this.posY;
                // This is the end point, start plus the scaled packet[0] and packet[1]. stats[4]
                // and stats[5] scale packet[2] and packet[3].
                this.stats[2] = this.stats[0] + ((packet[0] << 8) / 22 * 16);
                this.stats[3] = this.stats[1] + ((packet[1] << 8) / 22 * 16);
                this.stats[4] = (packet[2] << 8) / 22 * 16;
                this.stats[5] = (packet[3] << 8) / 22 * 16;
                this.stats[7] = packet[4];
                this.stats[6] = packet[5];
                this.stats[8] = 0;
                this.stats[9] = packet[6];
                this.phase = 1;
                this.flags |= 1073741824;
                break;
            }
            case 107: {
                this.stats = new int[10];
                this.stats[0] = this.posX;
                this.stats[1] = this.posY;
                // The end point is start plus the scaled offset. groupId and subState come from
                // packet[4] and packet[5].
                this.stats[2] = this.stats[0] + ((packet[0] << 8) / 22 * 16);
                this.stats[3] = this.stats[1] + ((packet[1] << 8) / 22 * 16);
                this.stats[4] = (packet[2] << 8) / 22 * 16;
                this.stats[5] = (packet[3] << 8) / 22 * 16;
                this.groupId = packet[4];
                this.subState = packet[5];
                this.stats[9] = packet[6];
                this.stats[6] = 0;
                this.stats[7] = 0;
                this.stats[8] = 0;
                this.flags |= 1073741824;
                break;
            }
            case 108: {
                this.state = 0;
                this.stats = new int[5];
                this.stats[0] = 8192;
                this.stats[1] &= 65535;
                this.stats[2] = 256;
                this.phase = 1;
                this.groupId = packet[0];
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 109: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 110: {
                this.flags |= -2147483648;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 111: {
                this.state = 0;
                this.stats = new int[14];
                this.stats[0] = 1024;
                this.stats[1] &= 65535;
                this.stats[3] = packet[0];
                this.groupId = packet[2];
                if(packet[1] == 1) {
                    this.flags |= 1;
                }

                // 0 in packet[3] means a fixed 12. Otherwise the value gets +11 or +22 on the
                // harder difficulties.
                if(packet[3] == 0) {
                    this.stats[8] = 12;
                }
                else {
                    int bonus = 0;
                    if(GameWorld.difficulty == 1) {
                        bonus = 11;
                    }

                    if(GameWorld.difficulty == 2 || GameWorld.difficulty == 3) {
                        bonus = 22;
                    }

                    this.stats[8] = packet[3] + bonus;
                }

                this.stats[13] = packet[4];
                this.phase = 1;
                this.setState(1);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 112: {
                this.stats = new int[4];
                this.stats[3] = GameWorld.startValueForKind112;
                this.stats[0] = packet[0];
                this.groupId = packet[1];
                this.state = 0;
                this.phase = 1;
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 113: {
                this.groupId = GameWorld.groupForKind113;
                this.phase = 1;
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.stats = new int[47];
                // This masks the caller's packet array in place. stats[7] below receives the
                // masked value.
                packet[4] &= 65535;
                // The division happens before the shift, so 44 gives 8192 and values from 0 to 21
                // give 0.
                this.stats[4] = (packet[0] / 22 * 16) << 8;
                this.stats[5] = (packet[1] / 22 * 16) << 8;
                this.stats[6] = packet[3];
                this.stats[7] = packet[4];
                this.stats[8] = (packet[5] >> 1) % 2;
                this.stats[9] = packet[6];
                // Whole units times 22 to fixed point: 1 -> 5632.
                this.stats[31] = (packet[7] * 22) << 8;
                int bonus = 0;
                if(GameWorld.difficulty == 1) {
                    bonus = 30;
                }

                if(GameWorld.difficulty == 2 || GameWorld.difficulty == 3) {
                    bonus = 60;
                }

                // The bonus is +30 on difficulty 1 and +60 on 2 or 3. stats[32] keeps the starting
                // value.
                this.stats[24] = packet[8] + bonus;
                this.stats[32] = this.stats[24];
                this.stats[35] = (packet[9] * 22) << 8;
                this.stats[28] = packet[10];
                // The swap leaves stats[4] <= stats[5].
                if(this.stats[4] > this.stats[5]) {
                    int swap = this.stats[4];
                    this.stats[4] = this.stats[5];
                    this.stats[5] = swap;
                }

                if(((packet[2]) & 1) != 0) {
                    this.flags |= 1;
                }

                this.state = 1;
                this.subState = 4;
                this.stats[18] = this.posX;
                this.stats[19] = this.posY;
                this.flags |= 1073741824;
                break;
            }
            case 114: {
                this.stats = new int[18];
                this.state = 0;
                this.setState(packet[0]);
                this.stats[4] = packet[1];
                if(this.stats[4] == 0) {
                    this.phase = 2;
                }
                else {
                    this.phase = 1;
                }

                this.subState = packet[2];
                this.flags |= 1073741824;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 115: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 116: {
                this.state = 0;
                this.phase = 1;
                this.setState(0);
                this.groupId = packet[0];
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 117: {
                this.stats = new int[5];
                this.stats[1] = packet[0];
                this.stats[2] = 0;
                this.stats[3] = -1;
                // stats[4] is 12 on difficulty 3 and 96 otherwise.
                if(GameWorld.difficulty == 3) {
                    this.stats[4] = 12;
                }
                else {
                    this.stats[4] = 96;
                }

                this.flags |= 1073741824;
                break;
            }
            case 118: {
                this.phase = 2;
                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 119: {
                this.state = 0;
                this.phase = 1;
                this.counter2 = 0;
                this.setState(2);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.stats = new int[5];
                break;
            }
            case 120: {
                this.setState(3);
                this.groupId = packet[0];
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 121: {
                this.phase = 2;
                this.flags |= -1073741824;
                this.mode = 5;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 122: {
                this.state = 0;
                this.phase = 1;
                this.counter2 = 0;
                this.setState(28);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.stats = new int[5];
                break;
            }
            case 123: {
                this.state = 0;
                this.phase = 1;
                this.counter2 = 0;
                this.setState(16);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.stats = new int[5];
                break;
            }
            case 124: {
                this.state = 0;
                this.phase = 1;
                this.counter2 = 0;
                this.setState(9);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.stats = new int[5];
                break;
            }
            case 125: {
                this.state = 4;
                this.phase = 1;
                this.counter2 = 0;
                this.setState(22);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.stats = new int[5];
                break;
            }
            case 126: {
                this.groupId = packet[2];
                if((packet[1]) == 0) {
                    this.phase = 1;
                }
                else {
                    this.phase = 2;
                    this.counter2 = 1;
                }

                if(packet[0] >= 0) {
                    this.setState(packet[0]);
                }

                // The null check guards only computeFrameQuad. scaleHitBox still runs.
                if(this.sprite != null) {
                    this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                }

                this.scaleHitBox();
                break;
            }
            case 127: {
                this.state = 0;
                this.phase = 1;
                this.subState = 0;
                this.stats = new int[7];
                this.stats[0] = packet[0];
                this.stats[1] = packet[1];
                this.stats[2] = packet[2];
                this.stats[3] = packet[3];
                this.stats[4] = packet[4];
                this.stats[5] = packet[5];
                this.stats[6] = packet[6];
                this.setState(this.stats[0]);
                // The animation is chosen after setState, so it replaces whatever sprite setState
                // ran against.
                this.sprite = this.lookupAnimation(this.stats[1] == 0 ? 36 : 41);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 128: {
                this.state = 0;
                this.subState = packet[0];
                this.setState(0);
                this.flags |= -1073741824;
                this.mode = 5;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 129: {
                this.stats = new int[7];
                this.setState(packet[0]);
                this.stats[0] = packet[1];
                this.stats[1] = packet[2];
                this.stats[2] = packet[3];
                this.stats[3] = packet[4];
                this.stats[4] = packet[5];
                if(packet[6] == 1) {
                    this.flags |= 1;
                }

                // The position is replaced by packet[2] and packet[3] in whole units before
                // computeSteps runs.
                this.posX = this.stats[0] << 8;
                this.posY = this.stats[1] << 8;
                this.computeSteps();
                this.state = 0;
                this.phase = 1;
                this.flags |= 1073741824;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 130: {
                this.phase = 1;
                this.setState(packet[0]);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 131: {
                this.setState(packet[0]);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 132: {
                this.phase = 1;
                this.setState(packet[0]);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 133: {
                this.phase = 1;
                this.setState(packet[0]);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 135: {
                this.state = 0;
                this.subState = packet[1];
                this.sprite = this.lookupAnimation(this.subState == 0 ? 26 : 20);
                if(this.subState == 0) {
                    this.setState(5);
                }
                else {
                    this.setState(3);
                }

                this.groupId = packet[2];
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 136: {
                this.stats = new int[6];
                this.stats[0] = this.posX;
                this.stats[1] = this.posY;
                // The end point is start plus the scaled offset, and stats[4] and stats[5] keep
                // the offsets alone. packet[0] and packet[1] are not read.
                this.stats[2] = this.stats[0] + ((packet[2] << 8) / 22 * 16);
                this.stats[3] = this.stats[1] + ((packet[3] << 8) / 22 * 16);
                this.stats[4] = (packet[2] << 8) / 22 * 16;
                this.stats[5] = (packet[3] << 8) / 22 * 16;
                this.flags |= 1073741824;
                this.phase = 1;
                break;
            }
            case 137: {
                this.phase = 1;
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 138: {
                this.stats = new int[1];
                this.stats[0] = 0;
                this.flags |= 1073741824;
                break;
            }
            case 1025: {
                this.stats = new int[5];
                this.stats[0] = this.posX + (packet[0] << 8);
                this.stats[1] = this.posY + (packet[1] << 8);
                this.subState = 0;
                this.stats[2] = packet[2];
                this.stats[3] = packet[3];
                this.stats[4] = packet[4];
                // A raw 2 is stored as 1 with bit 20 set. Later code sees only 0 or 1 plus the
                // bit.
                if(this.stats[4] == 2) {
                    this.stats[4] = 1;
                    this.flags |= 1048576;
                }

                // bounds hold the start and end points directly, in the same fixed-point units as
                // posX.
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.stats[0];
                this.bounds[3] = this.stats[1];
                break;
            }
            case 1026: {
                if(GameWorld.difficulty == 3) {
                    // On difficulty 3 this returns before stats is allocated, so the instance
                    // keeps stats null and skips registration.
                    return;
                }

                this.stats = new int[8];
                this.stats[0] = this.posX + (packet[0] << 8);
                this.stats[1] = this.posY + (packet[1] << 8);
                this.subState = 0;
                this.stats[2] = packet[2];
                this.stats[3] = packet[3];
                this.stats[5] = 1;
                this.stats[6] = 0;
                this.stats[4] = packet[5];
                this.stats[7] = packet[6];
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.stats[0];
                this.bounds[3] = this.stats[1];
                break;
            }
            case 1027: {
                this.stats = new int[5];
                this.stats[2] = this.posX;
                this.stats[3] = this.posY;
                // The position is shifted first. stats[0] and stats[1] are then relative to the
                // shifted position, while stats[2] and stats[3] keep the original one.
                this.posX += packet[0] << 8;
                this.posY += packet[1] << 8;
                this.stats[0] = this.posX + (packet[2] << 8);
                this.stats[1] = this.posY + (packet[3] << 8);
                this.subState = 0;
                // A negative packet[4] drops the sprite, so the final renderFrame check is
                // skipped. Otherwise bit 5 is set and packet[4] picks the state.
                if(packet[4] < 0) {
                    this.sprite = null;
                }
                else {
                    this.flags |= 32;
                    this.setState(packet[4]);
                }

                this.stats[4] = packet[5];
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.stats[0];
                this.bounds[3] = this.stats[1];
                break;
            }
            case 1028: {
                this.groupId = packet[0];
                this.combo = -1;
                this.action = -1;
                this.frameIndex = packet[1];
                if(packet[2] == 0) {
                    // The plain assignment sets bits 29 and 23 and replaces any bits already
                    // present.
                    this.flags = 545259520;
                }

                this.phase = 1;
                break;
            }
            case 1040: {
                this.stats = new int[4];
                this.stats[0] = packet[1];
                this.stats[1] = packet[2];
                this.stats[3] = packet[3];
                // This masks the caller's array in place. pickDigit then receives the same 16-bit
                // value.
                packet[0] &= 65535;
                this.subState = GameScreen.pickDigit(packet[0] & 65535);
                this.state = 0;
                if(this.subState == 0) {
                    this.state = 5;
                }

                // pickDigit returning 0 sets state 5 and then becomes -1 here, which falls to the
                // default branch and keeps animation 44.
                --this.subState;
                this.flags |= 33554432;
                int animation = 44;
                switch(this.subState) {
                    case 0: {
                        animation = 44;
                        break;
                    }
                    case 1: {
                        this.sprite = this.lookupAnimation(9);
                        animation = 0;
                        break;
                    }
                    case 2: {
                        animation = 52;
                        break;
                    }
                    case 3: {
                        this.sprite = this.lookupAnimation(9);
                        animation = 10;
                        this.counter2 = 0;
                        if(GameWorld.specialMode) {
                            // Post-increment: this instance takes the current nextGroupId and the
                            // shared counter advances by one, so each one gets a distinct id.
                            this.groupId = GameWorld.nextGroupId++;
                        }
                        break;
                    }
                    case 4: {
                        this.sprite = this.lookupAnimation(4);
                        animation = 45;
                        break;
                    }
                    case 5: {
                        animation = 46;
                        break;
                    }
                    case 6: {
                        animation = 47;
                        break;
                    }
                    case 7: {
                        animation = 48;
                        break;
                    }
                    case 8: {
                        if(this.slotState() == 0) {
                            this.state = 5;
                        }

                        this.sprite = this.lookupAnimation(9);
                        animation = 0;
                        break;
                    }
                    default: {
                        break;
                    }
                }

                this.setState(animation);
                this.phase = 1;
                this.counter2 = 2;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 1044: {
                this.stats = new int[12];
                this.groupId = packet[0];
                this.stats[0] = packet[1];
                if(this.stats[0] == 0) {
                    this.sprite = this.lookupAnimation(27);
                }
                else {
                    this.sprite = this.lookupAnimation(49);
                }

                this.stats[1] = packet[2];
                this.stats[2] = packet[3];
                // One decimal digit of packet[5] is picked per difficulty. For example 321 gives 1
                // on difficulty 0, 2 on difficulty 1, and 3 on any other.
                if(GameWorld.difficulty == 0) {
                    this.stats[4] = packet[5] % 10;
                }
                else if(GameWorld.difficulty == 1) {
                    this.stats[4] = packet[5] / 10 % 10;
                }
                else {
                    this.stats[4] = packet[5] / 100 % 10;
                }

                this.stats[5] = -1;
                this.stats[6] = packet[7];
                this.stats[7] = packet[8];
                this.stats[9] = packet[9];
                this.stats[10] = packet[10];
                this.stats[11] = packet[11];
                this.state = 1;
                if(this.stats[0] == 0) {
                    this.setState(9);
                }
                else if(this.stats[0] == 2) {
                    this.setState(7);
                }
                else if(this.stats[0] == 1) {
                    this.setState(6);
                }

                this.phase = 1;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 1045: {
                this.groupId = packet[0];
                this.state = packet[1];
                if(this.state == 0) {
                    this.setState(22);
                }
                else if(this.state == 4) {
                    this.setState(24);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 1046: {
                this.subState = packet[3];
                this.state = 0;
                if(this.subState == 0) {
                    this.setState(11);
                }
                else {
                    this.setState(8);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 1084: {
                this.subState = packet[0];
                if(this.subState == 0) {
                    this.state = 0;
                    this.setState(14);
                }
                else if(this.subState == 1) {
                    this.state = 0;
                    this.setState(2);
                }
                else if(this.subState == 2) {
                    this.state = 0;
                    this.setState(2);
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                this.groupId = GameWorld.groupForKind1084;
                break;
            }
            case 1092: {
                this.groupId = packet[0];
                // direction holds the world's current group id, not a facing.
                this.direction = GameWorld.currentGroupId;
                this.state = packet[1];
                this.subState = packet[3];
                if(this.state == 0) {
                    if(this.subState == 0) {
                        this.setState(22);
                    }
                    else {
                        this.setState(11);
                    }
                }
                else if(this.state == 4) {
                    if(this.subState == 0) {
                        this.setState(24);
                    }
                    else {
                        this.setState(13);
                    }
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 1093: {
                this.stats = new int[1];
                this.state = 0;
                this.stats[0] = packet[0];
                switch(this.stats[0]) {
                    case 7: {
                        this.setState(26);
                        break;
                    }
                    case 35: {
                        this.setState(33);
                        break;
                    }
                }

                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                this.phase = 1;
                break;
            }
            case 1095: {
                this.stats = new int[8];
                this.stats[0] = packet[0];
                this.groupId = packet[1];
                if(this.stats[0] == 0) {
                    this.stats[1] = 50;
                }
                else {
                    this.stats[1] = 5;
                }

                this.stats[3] = 0;
                this.stats[4] = 0;
                this.stats[6] = 1;
                this.stats[5] = packet[2];
                this.setState(0);
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 1096: {
                this.state = 0;
                this.stats = new int[18];
                int index = 0;
                // The packet is copied whole into 18 entries. A longer one throws, a shorter one
                // leaves zeros.
                while(index < packet.length) {
                    this.stats[index] = packet[index];
                    ++index;
                }

                this.flags |= 1073741824;
                this.mode = 5;
                this.setState(13);
                if(this.stats[0] < 0) {
                    this.flags |= 1;
                }

                this.phase = 2;
                break;
            }
            case 17420: {
                this.groupId = packet[0];
                // packet[9] ends up as stats[8] after the shifted copy. Its thousands part is the
                // health.
                this.health = packet[9] / 1000;
                this.stats = new int[22];
                int index = 1;
                // packet[0] went to groupId, so the loop copies packet[i] into stats[i - 1]. stats
                // has 22 entries, so a packet longer than 23 throws
                // ArrayIndexOutOfBoundsException.
                while(index < packet.length) {
                    this.stats[index - 1] = packet[index];
                    ++index;
                }

                this.stats[0] = this.stats[0] / 22 * 16;
                this.stats[1] = this.stats[1] / 22 * 16;
                // packet[9] (stats[8]) packs two numbers as thousands and remainder: 5250 ->
                // stats[9] = 5, stats[10] = 250. health above takes the same thousands part.
                this.stats[9] = this.stats[8] / 1000;
                this.stats[10] = this.stats[8] % 1000;
                // The remainder is read before stats[5] is divided in place. Reversing the two
                // lines would make stats[11] always come from the already divided value.
                this.stats[11] = this.stats[5] % 1000;
                this.stats[5] /= 1000;
                this.stats[13] = 0;
                this.state = 1;
                this.setState(7);
                this.phase = 1;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 17421: {
                this.groupId = packet[0];
                this.stats = new int[22];
                int index = 1;
                while(index < packet.length) {
                    this.stats[index - 1] = packet[index];
                    ++index;
                }

                this.stats[10] = 0;
                // stats[10] is zeroed first but is overwritten at once by the remainder. health
                // equals the thousands part, e.g. 5250 -> 5.
                this.stats[9] = this.stats[8] / 1000;
                this.stats[10] = this.stats[8] % 1000;
                this.health = this.stats[9];
                this.state = 1;
                this.phase = 1;
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.posX;
                this.bounds[3] = this.posY;
                break;
            }
            case 17474: {
                this.groupId = packet[0];
                this.health = packet[9] / 1000;
                this.stats = new int[22];
                int index = 1;
                while(index < packet.length) {
                    this.stats[index - 1] = packet[index];
                    ++index;
                }

                this.stats[20] = packet[14];
                this.stats[0] = this.stats[0];
                this.stats[1] = this.stats[1];
                this.stats[9] = this.stats[8] / 1000;
                this.stats[10] = this.stats[8] % 1000;
                // The remainder must be read before the in-place division on the next line.
                this.stats[11] = this.stats[5] % 1000;
                this.stats[5] /= 1000;
                this.stats[13] = 0;
                this.stats[14] = packet[10];
                this.stats[15] = packet[11];
                this.stats[16] = packet[12];
                this.stats[17] = packet[13];
                this.stats[21] = packet[15];
                this.state = 1;
                this.setState(82);
                this.phase = 1;
                this.sprite.computeFrameQuad(this.bounds, this.action, this.frameIndex, 0, 0, this.flags, 0, 0);
                this.scaleHitBox();
                break;
            }
            case 18954: {
                this.stats = new int[78];
                this.phase = 2;
                this.flags = -1040187392;
                // This returns instead of breaking, so the instance is not registered. The plain
                // assignment sets bits 31, 30 and 25 and drops any bits set earlier.
                return;
            }
            case 19211: {
                this.phase = 1;
                this.counter2 = 1;
                // Exactly one of the two world counters is incremented per instance, chosen by
                // altCounterActive when the instance is built.
                if(GameWorld.altCounterActive) {
                    ++GameWorld.altCounter;
                }
                else {
                    ++GameWorld.mainCounter;
                }

                this.stats = new int[49];
                // This masks the caller's array in place. The masked value feeds stats[11] and bit
                // 0 of flags.
                packet[4] &= 65535;
                // The division happens before the shift. For example 66 -> 3 * 16 = 48 -> 12288.
                this.stats[5] = (packet[0] / 22 * 16) << 8;
                this.stats[6] = (packet[1] / 22 * 16) << 8;
                this.stats[7] = packet[2];
                this.stats[8] = packet[3];
                this.stats[11] = (packet[4] >> 1) % 2;
                this.stats[30] = packet[13];
                this.stats[12] = packet[5];
                // This packs packet[5] doubled plus packet[6]. For example 2 and 1 give 5.
                this.stats[16] = (packet[5] << 1) + packet[6];
                this.stats[17] = 0;
                // packet[7] splits into hundreds and remainder: 1234 -> 12 and 34.
                this.stats[21] = packet[7] / 100;
                this.stats[22] = packet[7] % 100;
                this.stats[47] = 1;
                this.stats[35] = packet[8];
                this.stats[36] = packet[9];
                this.stats[40] = packet[10];
                this.stats[42] = packet[11];
                this.stats[37] = 0;
                this.groupId = packet[12];
                if(this.owner != null && this.owner.kind == 17421) {
                    this.stats[20] = 70656;
                    this.stats[26] = 1536;
                }
                else if(this.stats[12] == 2) {
                    this.stats[20] = 66560;
                    this.stats[26] = 1536;
                }
                else if(!(this.stats[12] == 3) && !(this.stats[12] == 4)) {
                    if(this.stats[12] == 1) {
                        this.stats[20] = 66560;
                        this.stats[26] = 1536;
                    }
                    else {
                        this.stats[26] = 1536;
                        this.stats[20] = 66560;
                    }
                }
                else {
                    this.stats[20] = 70656;
                    this.stats[26] = 1536;
                }

                // -1 in packet[10] means no preset health, so getMoveSpeed() supplies it.
                if(this.stats[40] != -1) {
                    this.health = this.stats[40];
                }
                else {
                    this.health = this.getMoveSpeed();
                }

                // The swap leaves stats[5] <= stats[6] as a low and high range.
                if(this.stats[5] > this.stats[6]) {
                    int swap = this.stats[5];
                    this.stats[5] = this.stats[6];
                    this.stats[6] = swap;
                }

                this.stats[43] = 0;
                // The plain assignment replaces every flag bit set so far with bit 25 alone. Bit 0
                // may then be added from packet[4].
                this.flags = 33554432;
                if(((packet[4]) & 1) != 0) {
                    this.flags |= 1;
                }

                // In specialMode the Y position is left as given. Otherwise it is grounded before
                // stats[15] records posY below.
                if(!GameWorld.specialMode) {
                    this.snapToGround();
                }

                // specialMode skips setState entirely and starts in state 7. Otherwise the entity
                // starts in state 5 with subState 4.
                if(GameWorld.specialMode) {
                    this.state = 7;
                    this.subState = 0;
                }
                else {
                    this.setState(0);
                    this.state = 5;
                    this.subState = 4;
                }

                this.stats[15] = this.posY;
                this.stats[38] = 0;
                this.stats[44] = 0;
                this.stats[45] = 0;
                this.stats[46] = 0;
                // prevX starts equal to posX, which is the X after any grounding.
                this.prevX = this.posX;
                break;
            }
            case 19224: {
                this.phase = 1;
                this.state = 1;
                this.stats = new int[49];
                this.health = 90;
                this.stats[21] = packet[1];
                this.stats[22] = packet[2];
                if(!GameWorld.specialMode) {
                    this.snapToGround();
                }

                GameScreen.resetToIdle();
                // This plain assignment leaves only bit 25 set.
                this.flags = 33554432;
                break;
            }
        }

        // Every kind that breaks out of the switch is registered. Kinds 28 and 18954 return from
        // the switch, and so does kind 1026 on difficulty 3, so those instances are never
        // registered.
        GameWorld.register(this);
        // Only a shown sprite whose four bounds are still all zero gets renderFrame() here. Kinds
        // that ran computeFrameQuad, or set bounds from their end points (1025 to 1027, 17421),
        // normally skip it. Kinds that returned early never reach this line or the register call
        // above.
        if(this.sprite != null && this.bounds[0] == 0 && this.bounds[1] == 0 && this.bounds[2] == 0 && this.bounds[3] == 0) {
            this.renderFrame();
        }
    }

}
