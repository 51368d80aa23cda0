import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas implements Runnable
{

    public int         posX;
    public int         posY;
    public int         prevX;
    public int         prevY;
    public int         fallTimer;
    public int         gravity;
    public int         counter2;
    public int         kind;
    public int         flags;
    public int         mode;
    public int         state;
    public int         subState;
    public int         cooldown;
    public boolean     active;
    public int         health;
    public SpriteSheet sprite;
    public int         action;
    public int         frameIndex;
    public int         combo;
    public int[]       bounds;
    public int[]       stats;
    public GameScreen  owner;
    public GameScreen  child;
    public GameScreen  childActor;
    public static int[] moveXTable;
    public static GameScreen   camera;
    public static GameScreen   player;
    public static boolean slowMotion;
    public static int          cursorY;
    public static int          lastEventId;
    public static int          blinkCount;
    public static int          counter;
    public static int          frameCount;



    private void performMove(boolean applyVelocity)
    {
        int startX = this.posX;
        int tileX;
        int tileY;
        this.flags |= 1073741824;
        // Flight continues only while speed, in units of 64, has a squared length above 32. For
        // example, stats[0] 384 gives 6*6 = 36 and keeps moving, while 256 gives 16 and stops.
        // stats[8] nonzero always takes the stopping path.
        if (this.stats[8] == 0 && (this.stats[1] >> 6) * (this.stats[1] >> 6) + (this.stats[0] >> 6) * (this.stats[0] >> 6) > 32)
        {
            if (applyVelocity)
            {
                this.posX += this.stats[0];
                this.posY += this.stats[1];
            }
            tileX = this.posX >> 12;
            tileY = this.posY >> 12;
        } else
        {
            // Stopped actors count ticks in stats[7]: they hold state 6 for 19 ticks, attack at
            // tick 20 unless stats[8] is set, and are removed at tick 24. This path returns before
            // gravity is applied.
            this.stats[7]++;
            if (this.stats[7] < 20)
            {
                this.setState(6);
            } else if (this.stats[7] == 20 && this.stats[8] == 0)
            {
                this.triggerAreaAttack();
            } else if (this.stats[7] == 24)
            {
                GameWorld.removeEntity(this);
                if (GameWorld.focusScreen == this)
                {
                    GameWorld.focusScreen = null;
                }
            }
            return;
        }
        // stats[9..17] hold the 3x3 tile neighbourhood around the actor
        for (int dy = -1; dy <= 1; dy++)
        {
            for (int dx = -1; dx <= 1; dx++)
            {
                int tile;
                if ((tile = getTileAt(tileX + dx, tileY + dy)) == -1)
                {
                    tile = 8;
                }
                if (tile == 4 && getTileAt(tileX + 1, tileY) == 8 && getTileAt(tileX - 1, tileY) == 8)
                {
                    tile = 8;
                }
                this.stats[9 + (1 + dy) * 3 + (1 + dx)] = tile;
            }
        }


        // The centre tile being 8 means a hit. Player-owned actors attack instead of bouncing.
        if (this.stats[13] == 8)
        {
            if (this.owner == player)
            {
                this.triggerAreaAttack();
            } else if (this.stats[0] > 0)
            {
                if (this.stats[1] > 0)
                {
                    this.bounceOff(0, 1, 3);
                } else if (this.stats[1] < 0)
                {
                    this.bounceOff(6, 7, 3);
                } else
                {
                    // Dividing before multiplying drops precision: 250 becomes 2*50 = 100, and any
                    // value under 100 becomes 0. stats[1] is zero in this branch, so only the
                    // horizontal part changes.
                    this.stats[0] = -(this.stats[0] / 100) * 50;
                    this.stats[1] = -(this.stats[1] / 100) * 33;
                }
            } else if (this.stats[0] < 0)
            {
                if (this.stats[1] > 0)
                {
                    this.bounceOff(2, 1, 5);
                } else if (this.stats[1] < 0)
                {
                    this.bounceOff(8, 7, 5);
                } else
                {
                    this.stats[0] = -(this.stats[0] / 100) * 50;
                    this.stats[1] = this.stats[1] / 100 * 33;
                }
            } else
            {
                // stats[0] is zero here, so only the vertical speed changes.
                this.stats[0] = this.stats[0] / 100 * 50;
                this.stats[1] = -(this.stats[1] / 100) * 33;
            }
        } else
        {
            int[] myBounds = this.buildBounds();
            for (int index = 0; index < GameWorld.entityCount; index++)
            {
                GameScreen other;
                int[] otherBounds = (other = GameWorld.entities[index]).buildBounds();
                if (other.kind == 65)
                {
                    // Kind 65 reacts when stats[5] is 2 or 3, or 0 or 1 once cheats[10] is 1.
                    // Each such contact also triggers the area attack.
                    if (!intersects(myBounds, otherBounds) || other.stats[5] != 2 && other.stats[5] != 3 && !((other.stats[5] == 0 || other.stats[5] == 1) && GameWorld.cheats[10] == 1))
                    {
                        continue;
                    }
                    this.triggerAreaAttack();
                    if (other.stats[5] == 1 && other.state == 0)
                    {
                        GameWorld.playSound(27);
                        other.state = 1;
                        continue;
                    }
                    if (other.stats[5] == 3 && other.state == 0)
                    {
                        other.state = 2;
                        continue;
                    }
                    if (other.stats[5] != 1 && other.stats[5] != 3)
                    {
                        other.state = 3;
                        continue;
                    }
                    continue;
                }
                if (other.kind == 1045 || other.kind == 1046 || other.kind == 1084 || other.kind == 1092)
                {
                    if (intersects(myBounds, otherBounds) && other.state == 0)
                    {
                        if (this.owner == player)
                        {
                            this.triggerAreaAttack();
                            if (other.kind == 1084)
                            {
                                other.state = 1;
                                this.spawnProjectile(4, true);
                            }
                        } else if (startX < other.posX)
                        {
                            // Moves posX by its distance to the other's left edge. For example,
                            // posX 1000 with edge 1200 becomes 800.
                            this.posX -= otherBounds[0] - this.posX;
                            this.stats[0] = -(this.stats[0] / 100) * 50;
                            this.stats[1] = this.stats[1] / 100 * 33;
                        } else
                        {
                            this.posX -= otherBounds[2] - this.posX;
                            this.stats[0] = -(this.stats[0] / 100) * 50;
                            this.stats[1] = this.stats[1] / 100 * 33;
                        }
                    }
                } else if (other.kind == 92 && this.owner == player && other.state != 7)
                {
                    if (intersects(myBounds, otherBounds))
                    {
                        if (other.stats[9] == 0)
                        {
                            other.applyDamage(15);
                        } else if (other.state != 4)
                        {
                            other.state = 4;
                        } else
                        {
                            other.onHit(0, (this.flags & 1) == 0 ? 0 : 1, 0);
                        }
                        this.triggerAreaAttack();
                    }
                } else if (other.kind == 111 && other.state != 3 && this.owner == player)
                {
                    if (intersects(myBounds, otherBounds))
                    {
                        other.onHit(5, (this.flags & 1) == 0 ? 0 : 1, 6);
                        this.triggerAreaAttack();
                    }
                } else if (other.kind == 113)
                {
                    // The horizontal reach is widened to 7168 on each side of its position, which
                    // is 1.75 tiles.
                    otherBounds[0] = other.posX - 7168;
                    otherBounds[2] = other.posX + 7168;
                    if (intersects(myBounds, otherBounds))
                    {
                        other.onHit(5, (this.flags & 1) == 0 ? 0 : 1, 5);
                        this.triggerAreaAttack();
                    }
                } else if (other.kind == 77)
                {
                    if (intersects(myBounds, otherBounds) && other.state == 0)
                    {
                        this.triggerAreaAttack();
                        if (this.owner == player)
                        {
                            other.setState(60);
                            other.state = 1;
                            this.spawnProjectile(4, true);
                        }
                    }
                } else if (other.kind == 1093)
                {
                    if (intersects(myBounds, otherBounds) && other.state == 0)
                    {
                        this.triggerAreaAttack();
                        if (this.owner == player)
                        {
                            this.spawnProjectile(4, true);
                            other.state = 1;
                        }
                    }
                } else if (other.kind == 75)
                {
                    if (intersects(myBounds, otherBounds) && (other.state == 0 || other.state == 1) && this.owner == player)
                    {
                        other.state = 2;
                        this.triggerAreaAttack();
                        this.spawnProjectile(4, true);
                    }
                } else if (other.kind == 54 || other.kind == 83)
                {
                    if (intersects(myBounds, otherBounds) && other.state != 4 && other.state != 3 && this.owner == player)
                    {
                        other.state = 4;
                        this.triggerAreaAttack();
                        this.spawnProjectile(4, true);
                    }
                } else if (other.kind == 80)
                {
                    // Two zones trigger kind 80: a box two tiles wide reaching four tiles above
                    // it, and a reach box starting 63 tiles (258048) to its left.
                    otherBounds[0] = other.posX;
                    otherBounds[1] = other.posY - 16384;
                    otherBounds[2] = other.posX + 8192;
                    otherBounds[3] = other.posY + 8192;
                    int[] reachBounds;
                    (reachBounds = other.buildBounds())[0] = other.posX - 258048;
                    reachBounds[1] = other.posY;
                    if ((intersects(myBounds, otherBounds) || intersects(myBounds, reachBounds)) && other.stats[0] >= 0)
                    {
                        GameWorld.shakeScreen(16, 16);
                        other.setState(3);
                        other.stats[1] = 30;
                        this.areaAttack(36);
                        if (this.owner != null && this.owner.kind != 18954)
                        {
                            this.owner.stats[6] = 0;
                        }
                    }
                } else if (this.owner == player && other.kind == 14 && intersects(myBounds, other.buildBounds()))
                {
                    this.triggerAreaAttack();
                }
            }
        }


        // stats[3] is the per-tick vertical acceleration. Vertical speed is capped at one tile
        // (4096) per tick in either direction.
        this.stats[1] += this.stats[3];
        if (this.stats[1] > 4096)
        {
            this.stats[1] = 4096;
        }
        if (this.stats[1] < -4096)
        {
            this.stats[1] = -4096;
        }
        this.stats[6]++;
    }

    /**
     * stats[2] selects the motion mode: 0 follows the scroll or the carrying player, 1 follows the
     * owner by its kind, and 2 falls 2048 per tick.
     */
    private void resolveCollisions()
    {
        if (this.stats[1] == 0 && this.isAtLastFrame())
        {
            // Clears the player's link first so player.owner never points at a removed actor.
            if (player.owner == this)
            {
                player.owner = null;
            }
            GameWorld.removeEntity(this);
        } else
        {
            if (this.stats[2] == 2)
            {
                this.posY += 2048;
            }
            if (this.stats[2] == 0)
            {
                this.posY -= GameWorld.scrollSpeed;
                if (this == player.owner)
                {
                    this.posY = player.posY;
                    this.posX = player.posX;
                    if (player.state == 2)
                    {
                        GameWorld.removeEntity(this);
                        return;
                    } else if (player.state == 4)
                    {
                        this.setState(5 + GameWorld.nextRandom() % 3);
                    } else if (player.action == 2 || player.action == 10)
                    {
                        this.setState(3);
                        if ((player.flags & 1) == 0)
                        {
                            this.flags &= ~1;
                        } else
                        {
                            this.flags |= 1;
                        }
                    } else
                    {
                        this.setState(3);
                        this.flags &= ~1;
                    }
                }
            } else if (this.stats[2] == 1 && this.owner != null)
            {
                if (this.owner.kind == 80)
                {
                    if (this.owner.state == 3)
                    {
                        this.posX += 1536;
                    }
                } else if (this.owner.kind == 111)
                {
                    if (this.owner.stats[8] <= 0 && !intersects(this.buildBounds(), this.owner.buildBounds()))
                    {
                        GameWorld.removeEntity(this);
                    }
                    if (this.owner.state == 2)
                    {
                        this.posX += 1024;
                    } else if (this.owner.state == 5)
                    {
                        this.posX -= 1024;
                    }
                } else if (this.owner.kind == 7)
                {
                    this.posX = this.owner.posX;
                    this.posY = this.owner.posY;
                } else if (this.owner.kind == 113)
                {
                    if (this.stats[0] != 52)
                    {
                        if (this.stats[0] != 59)
                        {
                            this.posX = this.owner.posX;
                            this.posY = this.owner.posY;
                        }
                        if (this.owner.state == 7)
                        {
                            GameWorld.removeEntity(this);
                        }
                    }
                    if (this.stats[0] == 59 && (this.owner.action != 13 || this.owner.state == 7))
                    {
                        GameWorld.removeEntity(this);
                    }
                }
            }
            if (!this.hasFlag(4) && this.action != 81 && this.owner != null && this.owner.kind != 113 && this.owner.kind != 111 && this.owner.kind == 90)
            {
                GameWorld.removeEntity(this);
            }
        }
    }

    /**
     * On passing below stats[0] while falling, the actor bounces: stats[3] 3 gives -256, 2 gives
     * -512, and any other positive value gives -1024.
     */
    private void applyGravity()
    {
        if (this.posY > this.stats[0] && this.stats[2] > 0)
        {
            // Once bounces run out, the actor stops moving and is removed after 50 more ticks,
            // when stats[3] reaches -50.
            if (this.stats[3] <= 0)
            {
                this.stats[3]--;
                if (this.stats[3] == -50)
                {
                    GameWorld.removeEntity(this);
                }
                return;
            }
            if (this.stats[3] == 3)
            {
                this.stats[2] = -256;
            } else if (this.stats[3] == 2)
            {
                this.stats[2] = -512;
            } else
            {
                this.stats[2] = -1024;
            }
            this.stats[3]--;
            // The bounce line moves halfway toward the current Y. For example, 8192 and 10240 give
            // 9216.
            this.stats[0] = this.posY + this.stats[0] >> 1;
        }
        // Flag bit 1 clear moves left by stats[1], set moves right. Gravity adds 512 per tick.
        if ((this.flags & 1) == 0)
        {
            this.posX -= this.stats[1];
        } else
        {
            this.posX += this.stats[1];
        }
        this.posY += this.stats[2];
        this.stats[2] += 512;
    }

    /**
     * Enters the input-driven state 22. stats[55] picks the entry in GameWorld.mounts used by every
     * ride method, and stats[54] is the vertical speed.
     */
    private void resetState(int mountIndex)
    {
        this.state = 22;
        this.subState = 0;
        this.stats[55] = mountIndex;
        this.stats[54] = 0;
        camera.posX = 0;
        camera.posY = 0;
    }

    /**
     * Copies frame and combo so this animation stays in step with source.
     */
    private void setStateLike(int newState, GameScreen source)
    {
        this.setState(newState);
        this.frameIndex = source.frameIndex;
        this.combo = source.combo;
    }

    private void stashChild()
    {
        if (this.child != null)
        {
            this.childActor = this.child;
            this.child = null;
        }
    }

    /**
     * Only acts when child is null; if nothing was stashed, child stays null.
     */
    private void restoreChild()
    {
        if (this.child == null)
        {
            this.child = this.childActor;
            this.childActor = null;
        }
    }

    private void forwardToChild(int newState)
    {
        if (this.child != null)
        {
            this.child.setState(newState);
        }
    }

    /**
     * True only when a child exists and is at its last frame.
     */
    private boolean hasActiveChild()
    {
        if (this.child != null)
        {
            return this.child.isAtLastFrame();
        }
        return false;
    }

    /**
     * Shifts x by as much as area must move to sit inside the scroll window, keeping x's offset
     * from the area edge. The left limit is 2560 in from the window; the right limit is the window
     * edge. When both apply, the right one is applied last and wins.
     */
    private static int clampX(int[] area, int x)
    {
        if (area[0] < camera.bounds[0] + GameWorld.scrollSpeed + 2560)
        {
            x = camera.bounds[0] + GameWorld.scrollSpeed + 2560 + (x - area[0]);
        }
        if (area[2] > camera.bounds[2] + GameWorld.scrollSpeed - 0)
        {
            x = camera.bounds[2] + GameWorld.scrollSpeed - 0 - (area[2] - x);
        }
        return x;
    }

    /**
     * Keeps y between 23040 below the camera top and 10240 above its bottom, except in state 25.
     */
    private int clampY(int y)
    {
        if (this.state != 25)
        {
            if (y < camera.bounds[1] + 23040)
            {
                y = camera.bounds[1] + 23040;
            }
            if (y > camera.bounds[3] - 10240)
            {
                y = camera.bounds[3] - 10240;
            }
        }
        return y;
    }

    /**
     * Linear across the scroll speed range 1280..6400 (span 5120). scaleByZoom(10, 30) gives 30 at
     * 1280, 20 at 3840 and 10 at 6400.
     */
    private static int scaleByZoom(int atMaxSpeed, int atMinSpeed)
    {
        return atMinSpeed - ((atMinSpeed - atMaxSpeed) * (GameWorld.scrollSpeed - 1280)) / 5120;
    }

    /**
     * frameCount holds this tick's held-direction bits from handleInput. Brake and boost step the
     * speed by 256 within 1280..6400; with neither held, speed decays by 16 per tick.
     */
    private void updateCamera()
    {
        int newX = this.posX;
        int newY = this.posY;
        if ((frameCount & 4112) != 0)
        {
            GameWorld.scrollSpeed -= 256;
            if (GameWorld.scrollSpeed < 1280)
            {
                GameWorld.scrollSpeed = 1280;
            }
        } else if ((frameCount & 8256) != 0)
        {
            int speedPercent;
            // speedPercent runs from 20 at 1280 to 120 at 6400. It is below 40 only while scroll
            // speed is under 2304, before the boost is added.
            if ((speedPercent = 20 + ((GameWorld.scrollSpeed - 1280) * 100) / 5120) < 40)
            {
                GameWorld.playSound(28);
            }
            GameWorld.scrollSpeed += 256;
            if (GameWorld.scrollSpeed > 6400)
            {
                GameWorld.scrollSpeed = 6400;
            }
        } else
        {
            GameWorld.scrollSpeed -= 16;
            if (GameWorld.scrollSpeed < 1280)
            {
                GameWorld.scrollSpeed = 1280;
            }
        }
        // Horizontal step is scroll speed minus 1024, so at the minimum speed of 1280 the actor
        // advances 256 per tick.
        int moveX = -1024 + GameWorld.scrollSpeed;
        int moveY = this.stats[54];
        if ((frameCount & 1028) != 0)
        {
            moveY -= 1536;
        } else if ((frameCount & 2304) != 0)
        {
            moveY += 1536;
        }
        newX += moveX;
        newY += moveY;
        int[] mountBounds;
        (mountBounds = GameWorld.mounts[this.stats[55]].buildBounds())[0] += moveX;
        mountBounds[1] += moveY;
        mountBounds[2] += moveX;
        mountBounds[3] += moveY;
        if (!GameWorld.freeScroll)
        {
            newX = clampX(mountBounds, newX);
            newY = this.clampY(newY);
            int[] ownBounds;
            (ownBounds = this.buildBounds())[0] += moveX;
            ownBounds[1] += moveY;
            ownBounds[2] += moveX;
            ownBounds[3] += moveY;
            int left = ownBounds[0] >> 12;
            int top = ownBounds[1] >> 12;
            int right = ownBounds[2] >> 12;
            int bottom = ownBounds[3] >> 12;
            for (int column = left; column <= right; column++)
            {
                for (int row = top; row <= bottom; row++)
                {
                    // Any wall tile in the rider's predicted box cancels only the vertical move;
                    // the horizontal move still applies.
                    if (isWallTile(getTileAt(column, row)))
                    {
                        newY = this.posY;
                    }
                }
            }
        }

        this.posX = newX;
        this.posY = newY;
        GameWorld.mounts[this.stats[55]].posX = this.posX;
        GameWorld.mounts[this.stats[55]].posY = this.posY;
        int obstacleResult;
        if ((obstacleResult = this.findObstacle(GameWorld.mounts[this.stats[55]])) != 0)
        {
            switch (obstacleResult)
            {
                case 1:
                    if (!isRecovering())
                    {
                        this.applyDamage(25, 17);
                    }
                    return;
                // this.child was set by findObstacle just before it returned 2. stats[53] saves
                // the Y the ride lands back on, and stats[54] restarts vertical speed at zero.
                case 2:
                {
                    int[] childBounds;
                    (childBounds = this.child.buildBounds())[0] = this.child.posX + (this.child.stats[2] << 8);
                    childBounds[1] = this.child.posY + (this.child.stats[3] << 8);
                    childBounds[2] = childBounds[0] + (this.child.stats[4] << 8);
                    childBounds[3] = childBounds[1] + (this.child.stats[5] << 8);
                    this.stats[54] = 0;
                    this.stats[53] = this.posY;

                    // Lifts the mount so its bottom sits three quarters down the obstacle when it
                    // was below the obstacle's bottom, and at the obstacle's midpoint otherwise.
                    if (mountBounds[3] > childBounds[3])
                        this.posY += (childBounds[1] + 3 * childBounds[3] >> 2) - mountBounds[3];
                    else
                        this.posY += (childBounds[1] + childBounds[3] >> 1) - mountBounds[3];
                    GameWorld.mounts[this.stats[55]].posX = this.posX;
                    GameWorld.mounts[this.stats[55]].posY = this.posY;
                    GameWorld.mounts[this.stats[55]].setState(16);
                    this.setState(200);
                    GameWorld.mounts[this.stats[55]].forwardToChild(7);
                    // Set after setState(200) so the ride state is not overwritten. updateByState
                    // then routes to updateRide.
                    this.state = 25;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Works in the obstacle's frame by subtracting the obstacle's own motion this tick. Returns 2
     * for crossing its left edge while moving right, 1 for its right edge, 3 for its top, 4 for
     * its bottom and 0 for none. Horizontal crossings are checked first, so a diagonal entry
     * reports 1 or 2.
     */
    private int separationDirection(GameScreen mover, GameScreen obstacle)
    {
        int[] moverBounds = mover.buildBounds();
        int[] obstacleBounds = obstacle.buildBounds();
        int obstacleDx = obstacle.posX - obstacle.prevX;
        int obstacleDy = obstacle.posY - obstacle.prevY;
        obstacleBounds[0] -= obstacleDx;
        obstacleBounds[2] -= obstacleDx;
        obstacleBounds[1] -= obstacleDy;
        obstacleBounds[3] -= obstacleDy;
        moverBounds[0] -= obstacleDx;
        moverBounds[2] -= obstacleDx;
        moverBounds[1] -= obstacleDy;
        moverBounds[3] -= obstacleDy;
        int relativeDx = mover.posX - mover.prevX - obstacleDx;
        int relativeDy = mover.posY - mover.prevY - obstacleDy;
        if (relativeDx > 0)
        {
            if (intersectsSegment(mover.prevX, mover.prevY, relativeDx, relativeDy, obstacleBounds[0], obstacleBounds[1], obstacleBounds[3]))
            {
                return 2;
            }
        } else if (relativeDx < 0 && intersectsSegment(mover.prevX, mover.prevY, relativeDx, relativeDy, obstacleBounds[2], obstacleBounds[1], obstacleBounds[3]))
        {
            return 1;
        }
        if (relativeDy > 0)
        {
            if (intersectsSegment(mover.prevY, mover.prevX, relativeDy, relativeDx, obstacleBounds[1], obstacleBounds[0], obstacleBounds[2]))
            {
                return 3;
            }
        } else if (relativeDy < 0 && intersectsSegment(mover.prevY, mover.prevX, relativeDy, relativeDx, obstacleBounds[3], obstacleBounds[0], obstacleBounds[2]))
        {
            return 4;
        }
        return 0;
    }

    /**
     * Tests the line through (start, crossStart) with slope crossDelta/delta, evaluated at
     * coordinate edge, for a crossing strictly inside (low, high). The same routine serves both
     * axes because callers swap the argument pairs. A zero delta never crosses, which also keeps
     * the division safe.
     */
    private static boolean intersectsSegment(int start, int crossStart, int delta, int crossDelta, int edge, int low, int high)
    {
        if (delta == 0)
        {
            return false;
        }
        int offset = crossStart - (crossDelta * start) / delta;
        int crossing;
        if ((crossing = (crossDelta * edge) / delta + offset) > low && crossing < high)
        {
            return true;
        }
        return false;
    }

    /**
     * Only the lower half of the mount's box counts, because the top is moved to the midpoint.
     * Hazards are checked first, so a hazard hit wins over a rideable obstacle in the same tick.
     */
    private int findObstacle(GameScreen mount)
    {
        int[] areaBounds = mount.buildBounds();
        areaBounds[1] += (areaBounds[3] - areaBounds[1]) >> 1;
        for (int index = 0; index < GameWorld.hazardCount; index++)
        {
            if (GameWorld.hazards[index].hasFlag(4))
            {
                int[] hazardBounds = GameWorld.hazards[index].buildBounds();
                // Only the bottom quarter of a hazard is solid. For example, top 0 and bottom 4096
                // become top 3072.
                hazardBounds[1] += ((hazardBounds[3] - hazardBounds[1]) * 3) >> 2;
                if (intersects(areaBounds, hazardBounds))
                {
                    return 1;
                }
            }
        }
        for (int index = 0; index < GameWorld.rideObstacleCount; index++)
        {
            if (GameWorld.rideObstacles[index].stats[6] <= GameWorld.currentDepth && GameWorld.rideObstacles[index].hasFlag(4))
            {
                GameScreen obstacle = GameWorld.rideObstacles[index];
                int[] obstacleBounds;
                (obstacleBounds = obstacle.buildBounds())[0] = obstacle.posX + (obstacle.stats[2] << 8);
                obstacleBounds[1] = obstacle.posY + (obstacle.stats[3] << 8);
                obstacleBounds[2] = obstacleBounds[0] + (obstacle.stats[4] << 8);
                obstacleBounds[3] = obstacleBounds[1] + (obstacle.stats[5] << 8);
                if (intersects(areaBounds, obstacleBounds))
                {
                    // A rideable obstacle (stats[1] == 1) hurts only when entered through an edge
                    // other than the left. Direction 0 means no edge was crossed, and the loop
                    // goes on to the next obstacle.
                    if (obstacle.stats[1] == 1)
                    {
                        int direction = this.separationDirection(mount, obstacle);
                        if (direction == 2)
                        {
                            // This assignment is what case 2 in updateCamera relies on when it
                            // reads this.child.
                            this.child = obstacle;
                            return 2;
                        }
                        if (direction != 0)
                        {
                            return 1;
                        }
                    } else
                    {
                        return 1;
                    }
                }
            }
        }
        for (int index = 0; index < GameWorld.rideBlockerCount; index++)
        {
            if (GameWorld.rideBlockers[index].hasFlag(4) && intersects(areaBounds, GameWorld.rideBlockers[index].buildBounds()))
            {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Reads the recovery counter that applyDamage sets on the player.
     */
    private static boolean isRecovering()
    {
        if (player.stats[57] > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Up beats down and brake beats boost. Speed changes themselves happen in updateCamera.
     */
    private void handleInput()
    {
        boolean upHeld = (GameWorld.keysHeld & 1028) != 0;
        boolean downHeld = (GameWorld.keysHeld & 2304) != 0;
        boolean brakeHeld = (GameWorld.keysHeld & 4112) != 0;
        boolean boostHeld = (GameWorld.keysHeld & 8256) != 0;
        frameCount = 0;
        if (upHeld)
        {
            frameCount |= 1028;
        } else if (downHeld)
        {
            frameCount |= 2304;
        }
        if (brakeHeld)
        {
            frameCount |= 4112;
        } else if (boostHeld)
        {
            frameCount |= 8256;
        }
        if (frameCount != 0)
        {
            if ((frameCount & 1028) != 0)
            {
                GameWorld.mounts[this.stats[55]].setState(1);
                this.setState(186);
            } else if ((frameCount & 2304) != 0)
            {
                GameWorld.mounts[this.stats[55]].setState(2);
                this.setState(187);
            } else if ((frameCount & 4112) != 0)
            {
                ;
            } else if ((frameCount & 8256) != 0)
            {
                ;
            }
        } else
        {
            GameWorld.mounts[this.stats[55]].setState(0);
            this.setStateLike(176, GameWorld.mounts[this.stats[55]]);
        }
        // With no child, any stashed child is brought back and set to 8 every tick.
        if (GameWorld.mounts[this.stats[55]].child != null)
        {
            if (GameWorld.mounts[this.stats[55]].child.action != 5 && GameWorld.mounts[this.stats[55]].hasActiveChild())
            {
                GameWorld.mounts[this.stats[55]].forwardToChild(5);
            }
        } else
        {
            GameWorld.mounts[this.stats[55]].restoreChild();
            GameWorld.mounts[this.stats[55]].forwardToChild(8);
        }
        this.updateCamera();
    }

    private void scrollWithCamera()
    {
        GameWorld.mounts[this.stats[55]].posX += GameWorld.scrollSpeed;
    }

    /**
     * Bit 29 is cleared even when the hit is then ignored. Hits are ignored when dead, in state 2,
     * in action 150, or during slow motion or an unfinished script unless stats[25] is set.
     */
    private void applyDamage(int damage, int hitType)
    {
        this.flags &= -536870913;
        if (this.health <= 0)
        {
            return;
        }
        if (this.state == 2)
        {
            return;
        }
        if (this.action == 150)
        {
            return;
        }
        if (this.stats[25] == 0 && (slowMotion || GameWorld.scriptRunning && !GameWorld.scriptAllowsDamage))
        {
            return;
        }
        this.health -= damage;
        // Negative damage heals without flash or sound.
        if (damage > 0)
        {
            GameWorld.redrawFlags |= -65536;
            GameWorld.onPlayerHit();
        }
        if (damage > 0)
        {
            GameWorld.playSound(13);
            GameWorld.idleTimer = 0;
        }
        if (this.health <= 0)
        {
            this.stats[57] = 0;
            this.setState(188);
            this.state = 2;
            this.spawnAttachments(1);
        } else
        {
            this.spawnAttachments(2);
            if (this.canBeStunned())
            {
                // Any stunnable hit sets the flag and stats[56], but only types 16 and 17 enter
                // state 14. They get recovery time from scaleByZoom, 30 ticks at the slowest
                // scroll speed down to 10 at the fastest.
                this.flags |= 32768;
                this.stats[56] = hitType;
                if (hitType == 16)
                {
                    this.setState(196);
                    this.state = 14;
                    this.stats[57] = scaleByZoom(10, 30);
                } else if (hitType == 17)
                {
                    this.setState(196);
                    this.state = 14;
                    this.stats[57] = scaleByZoom(10, 30);
                }
            }
        }
    }

    /**
     * States other than 2, 14, 22 and 25 do nothing here.
     */
    private void updateByState()
    {
        switch (this.state)
        {
            case 2:
                this.scrollWithCamera();
                return;
            case 14:
                this.updateRecover();
                return;
            case 22:
                this.handleInput();
                return;
            case 25:
                this.updateRide();
        }
    }

    /**
     * Needs this.child, which is set on entry to state 25. Vertical speed stats[54] is scaled by
     * the current speed: -100 at speed 2560 moves -1000 per tick.
     */
    private void updateRide()
    {
        int speed = GameWorld.scrollSpeed;
        int[] childBounds = this.child.buildBounds();
        int[] mountBounds = GameWorld.mounts[this.stats[55]].buildBounds();
        int childCenter = childBounds[0] + childBounds[2] >> 1;
        int mountCenter = mountBounds[0] + mountBounds[2] >> 1;
        // Nothing vertical happens until the mount's right edge passes the obstacle's centre.
        // Climbing starts at -100 once, then past the obstacle's right edge the launch adds -140
        // and 64 per tick pulls back down.
        if (mountBounds[2] > childCenter)
        {
            if (mountCenter < childBounds[2])
            {
                if (this.stats[54] == 0)
                {
                    this.stats[54] = -100;
                }
            } else
            {
                if (this.action == 200)
                {
                    this.setState(189);
                    GameWorld.mounts[this.stats[55]].setState(5);
                    GameWorld.playSound(23);
                    this.stats[54] -= 140;
                } else if (this.action == 189 && this.isAtLastFrame())
                {
                    this.setState(190);
                }
                // While past the obstacle, forward speed gets an extra 1280 on top of the scroll
                // speed.
                speed += 1280;
                this.stats[54] += 64;
                int nextY;
                // Landing is when the predicted Y goes below the saved stats[53]. Position snaps
                // to it and control returns to state 22. This tick still moves forward at the
                // boosted speed.
                if ((nextY = this.posY + ((this.stats[54] * speed) >> 8)) > this.stats[53])
                {
                    this.stats[54] = 0;
                    this.posY = this.stats[53];
                    this.child = null;
                    GameWorld.mounts[this.stats[55]].setState(0);
                    this.setState(176);
                    GameWorld.mounts[this.stats[55]].restoreChild();
                    GameWorld.mounts[this.stats[55]].forwardToChild(8);
                    this.state = 22;
                }
            }
        }
        // While still riding, a mount child that has reached its last frame is moved to
        // childActor. restoreChild brings it back once child is null.
        if (this.state == 25 && GameWorld.mounts[this.stats[55]].hasActiveChild())
        {
            GameWorld.mounts[this.stats[55]].stashChild();
        }
        this.posX += speed;
        this.posY += (this.stats[54] * speed) >> 8;
        mountBounds[0] += speed;
        mountBounds[1] += (this.stats[54] * speed) >> 8;
        mountBounds[2] += speed;
        mountBounds[3] += (this.stats[54] * speed) >> 8;
        this.posX = clampX(mountBounds, this.posX);
        // clampY skips state 25, so the vertical limits only take effect from the landing tick on.
        this.posY = this.clampY(this.posY);
        GameWorld.mounts[this.stats[55]].posX = this.posX;
        GameWorld.mounts[this.stats[55]].posY = this.posY;
    }

    /**
     * The camera still updates during recovery, so the player keeps scrolling while stunned.
     */
    private void updateRecover()
    {
        this.state = 14;
        if (this.stats[56] == 16)
        {
            if (this.isAtLastFrame())
            {
                this.state = 22;
                this.setStateLike(176, GameWorld.mounts[this.stats[55]]);
            }
        } else if (this.stats[56] == 17 && this.isAtLastFrame())
        {
            this.setStateLike(176, GameWorld.mounts[this.stats[55]]);
            this.state = 22;
        }
        this.updateCamera();
    }

    private void checkPickups()
    {
        if (player.action == 47 && player.frameIndex == 6 || this.action == 93 && this.frameIndex == 6 || this.action == 87 && this.frameIndex == 6 || this.action == 54 && this.frameIndex == 6 || this.action == 134 && this.frameIndex == 6 || this.action == 9 && this.frameIndex == 6 || this.action == 9 && this.frameIndex == 6 || this.action == 9 && this.frameIndex == 6)
        {
            GameWorld.playSound(22);
        } else if (player.action == 48 && player.frameIndex == 6 || player.action == 49 && player.frameIndex == 6 || player.action == 86 && player.frameIndex == 6 || player.action == 88 && player.frameIndex == 6 || player.action == 135 && player.frameIndex == 6 || player.action == 10 && player.frameIndex == 6 || player.action == 10 && player.frameIndex == 6 || player.action == 10 && player.frameIndex == 6 || player.action == 10 && player.frameIndex == 6)
        {
            GameWorld.playSound(23);
        }
    }


}
