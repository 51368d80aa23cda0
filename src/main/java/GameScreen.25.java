import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas implements Runnable {

    public int posX, posY;
    public int prevX, prevY;

    public int action;
	public int frameIndex;
	public int flags;
	public int cooldown;
	public boolean active;
	public GameScreen owner;
    public GameScreen child;
    public int phase;
    public int counter2;
	public int mode;
	
	public static final int[][] ANIM_TABLE;

    public int[] bounds;
	public SpriteSheet sprite;
    public int kind;     // 타입(종류)
    public int groupId;  // 그룹ID
    public int state;
    public int subState;
    public int[] stats;// 스탯 테이블
	
	public int health;

	public static GameScreen camera;
	public static GameScreen player;
	public static boolean slowMotion;
	
	private void adjustSlopeFlags() {
        int tileX = this.posX >> 12;
        int tileY = this.posY >> 12;
        boolean here = isBlockingTile(getTileAt(tileX, tileY));
        boolean left = isBlockingTile(getTileAt(tileX - 1, tileY));
        boolean right = isBlockingTile(getTileAt(tileX + 1, tileY));
        // Bit 0 of flags is facing. If walls lie on both sides and not here, the second test runs
        // last, so the bit ends up set.
        if (left && !here) {
            this.flags = this.flags & ~1;
        }
        if (right && !here) {
            this.flags = this.flags | 0x00000001;
        }
    }
	private boolean canFinishAnim() {
        if ((this.action == 52
                && this.frameIndex < this.sprite.getSequenceLength(this.action) + -2)) {
            return false;
        }
        return true;
    }
    @SuppressWarnings("UnusedAssignment")
    private boolean handleSlopeMovement() {
        if (this.action == 170) {
            return false;
        }
        if (GameWorld.specialMode) {
            return false;
        }
        if (slowMotion) {
            return false;
        }
        if (this.stats[9] == 1) {
            return false;
        }

        // Positions are fixed point with 12 fractional bits, so 4096 is one tile and 2048 is half
        // a tile. The +2048 picks the column under the actor's centre.
        int tileX = this.posX + 2048 >> 12;
        int tileY = (this.posY >> 12);

        boolean below = isBlockingTile(getTileAt(tileX, tileY + 1));
        boolean belowLeft = isBlockingTile(getTileAt(tileX - 1, tileY + 1));

        // Ground under only the centre column means the actor hangs off an edge, so it is pushed
        // one tile left and keeps falling. The opposite case pushes it right.
        if (below && !belowLeft) {
            this.posX -= 4096;
            // Fall speed grows by 512 per frame from a base of 256. Starting from 0, the steps are
            // 256, 768, 1280 and so on, capped at 3072 while sliding sideways and 2048 straight
            // down.
            this.posY += this.stats[4] + 256;
            this.stats[4] += 512;
            if (3072 < this.stats[4]) {
                this.stats[4] = 3072;
            }
            this.flags |= 0x40000000;
            return true;
        }
        if (!below && belowLeft) {
            this.posX += 4096;
            this.posY += this.stats[4] + 256;
            this.stats[4] += 512;
            if (3072 < this.stats[4]) {
                this.stats[4] = 3072;
            }
            this.flags |= 0x40000000;
            return true;
        }
        if (!below && !belowLeft) {
            this.posY += this.stats[4] + 256;
            this.stats[4] += 512;
            if (2048 < this.stats[4]) {
                this.stats[4] = 2048;
            }
            this.flags |= 0x40000000;
            return true;
        }
        // Both tiles below are solid, so the actor lands at 15/16 of its row. For example, tileY 5
        // gives 5*4096+3840 = 24320.
        this.posY = (tileY << 12) + 3840;
        return false;
    }
	public final void destroy(boolean remove) {
        // The child is removed before its parent. The counters change only when the actor is
        // actually removed.
        if (remove) {
            GameWorld.removeEntity(this.child);
            this.child = null;
            GameWorld.removeEntity(this);
            GameWorld.removeCount++;
            GameWorld.destroyCount++;
        }
        // Both owner links are cleared so no actor keeps a reference to a destroyed one.
        if (player.owner == this) {
            player.owner = null;
        }
        if (this.owner != null) {
            this.owner.owner = null;
        }
    }
	private void restoreIfBlocked() {
        GameScreen blocker;
        int[] area;
        for (int i = 0; i < GameWorld.blockerCount; i++) {
            if ((blocker = GameWorld.blockers[i]).state == 0) {
                (area = new int[4])[0] = blocker.bounds[0] + 2560;
                area[1] = blocker.bounds[1];
                area[2] = blocker.bounds[2] + -2560;
                area[3] = blocker.bounds[3];
                if (intersects(this.bounds, area)) {
                    this.posX = this.prevX;
                }
            }
        }
    }
	@SuppressWarnings("UnusedAssignment")
    private void updateBehavior() {
        int[] values;
        GameScreen other;
        if ((this.groupId != 0 && this.state != 1 && this.state != 5 && this.subState != 12)) {
            this.groupId = 0;
        }
        // This must run before prevX is overwritten, so that the revert uses last frame's x.
        restoreIfBlocked();
        this.prevX = this.posX;
        if (player.state == 11) {
            this.phase = 2;
        } else {
            this.phase = 1;
        }
        if (this.stats[43] > 0) {
            values = this.stats;
            values[43]--;
            // The countdown ends at -1 rather than 0, so the "> 0" test cannot restart it and
            // whatever waits for it sees the expiry once.
            if (this.stats[43] == 0) {
                this.stats[43] = -1;
            }
        }
        // While frozen, an actor whose animation has ended is marked and skips the rest of the
        // update. Unfreezing clears that mark.
        if (GameWorld.actorsFrozen == true) {
            if (isAtLastFrame()) {
                this.flags |= 0x20000000;
                return;
            }
        } else {
            this.flags &= 0xDFFFFFFF;
        }
        if (this.action == 64 && isAtLastFrame() && !GameWorld.specialMode) {
            snapToGround();
        }
        if ((this.owner == null || (this.owner != null && this.owner.kind != 17421))) {
            if (handleSlopeMovement()) {
                if (this.state != 4) {
                    this.flags |= 0x40000000;
                    this.state = 4;
                    setState(198);
                    adjustSlopeFlags();
                }
            }
        }
        this.flags |= 0x2018000;
        if (GameWorld.resetMode == 1) {
            int tileX = this.posX + 2048 >> 12;
            int tileY = this.posY >> 12;
            // move down to the first wall tile, then back up out of it
            do {
                int leftTile = getTileAt(tileX - 1, tileY);
                int tile = getTileAt(tileX, tileY);
                if ((isWallTile(leftTile) || isWallTile(tile))) break;
                tileY++;
            } while (tileY < GameWorld.mapHeight - 1);
            do {
                int leftTile = getTileAt(tileX - 1, tileY);
                int tile = getTileAt(tileX, tileY);
                if ((!isWallTile(leftTile) && !isWallTile(tile))) break;
                tileY--;
            } while (tileY > 0);
            this.posY = (tileY << 12) + 3840;
            if ((this.state != 2 && this.state != 3 && this.state != 4 && this.state != 13)) {
                setState(0);
                return;
            }
            if (this.stats[39] == 1) {
                setState(135);
                return;
            } else {
                setState(22);
                return;
            }
        }
        if ((this.owner != null
                && (this.owner.kind == 17421 || this.owner.kind == 17420 || this.owner.kind == 17474)
                && this.state != 2
                && GameWorld.eventStage >= 0
                && GameWorld.eventStage < 6
                && hasFlag(4))) {
            // Adding 6 moves eventStage from 0..5 into 6..11, which fails the range test next
            // frame, so this fires once per stage.
            GameWorld.eventStage += 6;
        }
        if ((this.action == 0 || this.action == 15) && !GameWorld.specialMode) {
            snapToGround();
        }
        // The actor is removed once its row is three or more rows below the last map row.
        if ((this.posY >> 12) - 3 >= GameWorld.mapHeight) {
            destroy(true);
            return;
        }
        if (((this.action == 16 || this.action == 122) && !isAtLastFrame())) {
            return;
        }
        int moveMode = chooseMoveMode();
        boolean moveOnFloor = false;
        if (GameWorld.specialMode) {
            moveMode = 0;
        }
        if(moveMode != 0){
			buildBounds();
			// Pushing is only considered within 2.5 tiles vertically and 2 tiles horizontally of
			// the player.
			if ((GameWorld.abs((player.posY - this.posY)) < 10240 && GameWorld.abs((this.posX - player.posX)) < 8192)) {
				moveOnFloor = true;
			}
			if(moveOnFloor == true){
				if (moveMode == 1) {
					// Mode 1 pushes the player; it becomes mode 2, which moves this actor instead,
					// unless the player has flag 0x02000000, stands near a blocker, or has stats
					// 31 or 32 set.
					if ((player.flags & 0x02000000) == 0) {
						boolean blocked = false;
						for (int i = 0; i < GameWorld.blockerCount; i++) {
							if ((other = GameWorld.blockers[i]).state == 0 && GameWorld.abs((other.posX - player.posX)) < 6144 && GameWorld.abs((other.posY - player.posY)) < 10240) {
								blocked = true;
							}
						}
						if (player.stats[32] == 1 || player.stats[31] == 1) {
							blocked = true;
						}
						if (!blocked) {
							moveMode = 2;
						}
					}
				}
				if (this.stats[12] == 1 && this.action == 138) {
					moveMode = 2;
				}
				if (moveMode == 1) {
					int savedX = player.posX;
					int offset = 8192;
					if (!applyA4()) {
						if (player.posX < this.posX) {
							offset = -8192;
						}
						// The player is placed 2 tiles away on the side it was already on.
						player.posX = this.posX + offset;
					}
					// On a locked screen, the player may not be pushed past 1 tile from the left
					// edge or past 10 tiles from it on the right. The push is undone and a
					// directional action is sent instead.
					if (GameWorld.screenLocked == true && player.posX < 4096 + -GameWorld.scrollX && player.state != 3 && player.state != 2) {
						player.posX = savedX;
						resetToIdle();
						player.onHit(0, 0, 5);
					}
					if (GameWorld.screenLocked == true && player.posX > 4096 * 10 + -GameWorld.scrollX && player.state != 3 && player.state != 2) {
						player.posX = savedX;
						resetToIdle();
						player.onHit(0, 1, 5);
					}
					for (int i = 0; i < GameWorld.pushableCount; i++) {
						if ((other = GameWorld.pushables[i]).state == 0) {
							other.blockObject(player, 6144);
						}
					}
					for (int i = 0; i < GameWorld.barrierCount; i++) {
						if ((other = GameWorld.barriers[i]).state == 0) {
							other.blockObject(player, 6144);
						}
					}
					for (int i = 0; i < GameWorld.blockerCount; i++) {
						if ((other = GameWorld.blockers[i]).state == 0 && GameWorld.abs((other.posX - player.posX)) < 6144 && GameWorld.abs((other.posY - player.posY)) < 10240) {
							player.posX = this.prevX;
						}
					}
					int cam_x = player.posX + 2048 >> 12;
					int cam_y = player.posY >> 12;
					// Either tile under the player missing counts as no ground.
					if (!isBlockingTile(getTileAt(cam_x - 1, cam_y + 1)) || !isBlockingTile(getTileAt(cam_x, cam_y + 1))) {
						if ((player.posY + -player.stats[3] >> 12) > 9) {
							player.health = 0;
							GameWorld.redrawFlags |= 0xFFFF0000;
							player.setState(51);
							player.state = 2;
						} else if (isRestState()) {
							player.setAction(148, 4);
						} else {
							player.setAction(39, 4);
						}
					}
					if (!player.canStand(true)) {
						player.posX = savedX;
					}
				} else if (moveMode == 2) {
					if (!applyA4()) {
						int savedX = this.posX;
						int offset = 8192;
						// Near a screen edge under slow motion or a locked screen, the side is
						// forced: within 2 tiles of the left edge the actor goes to the player's
						// right, and within 2 tiles of the right edge (45056 is the 11-tile view
						// width) it goes to the left. Otherwise it stays on the side it was
						// already on.
						if (((!slowMotion && !GameWorld.screenLocked) || player.posX >= -camera.posX + 8192) ? ((!slowMotion && !GameWorld.screenLocked) || player.posX <= -camera.posX + 45056 + -8192) ? player.posX > this.posX : true : false) {
							offset = -8192;
						}
						this.posX = player.posX + offset;
						if (!canStand(true)) {
							this.posX = savedX;
						}
						boolean groundHere = isBlockingTile(getTileAt(this.posX + 2048 >> 12, (this.posY >> 12) + 1));
						boolean groundLeft = isBlockingTile(getTileAt((this.posX + 2048 >> 12) - 1, (this.posY >> 12) + 1));
						// The actor keeps its new spot only if it can stand there and both tiles
						// under it are solid. Otherwise the move is undone and the player's push
						// flag is cleared.
						if (!groundHere || !groundLeft) {
							this.posX = savedX;
							player.flags &= 0xFDFFFFFF;
						}
					}
				} else if (moveMode == 3) {
					player.flags &= 0xFDFFFFFF;
					this.flags &= 0xFDFFFFFF;
				}
			}
		}
        if (this.state == 5 || this.state == 6 || this.state == 7) {
            for (int i = 0; i < GameWorld.entityCount; i++) {
                if ((other = GameWorld.entities[i]).kind == 14 && other.state != 3) {
                    // Only kind-14 actors ahead of this one are caught: within 3 tiles
                    // horizontally and up to 3 tiles above it. Only the first match is handled.
                    if (isAhead(other) && GameWorld.abs((this.posX - other.posX)) < 12288 && this.posY > other.posY && other.posY > this.posY - 12288) {
						other.state = 6;
                        // Both actors end up facing the same way, with bit 0 cleared when this one
                        // is to the left.
                        if (this.posX < other.posX) {
                            other.flags &= 0xFFFFFFFE;
                            this.flags &= 0xFFFFFFFE;
                        } else {
                            other.flags |= 1;
                            this.flags |= 1;
                        }
                        other.stats[5] = 512;
                        other.stats[4] = 4096;
                        other.cooldown = 2;
                        setState(122);
                        return;
                    }
                }
            }
        }
        switch (this.state) {
            case 2:
                this.flags |= 0x40000000;
				this.counter2 = -1;
                handleSlopeMovement();
                // stats[29] == 0 marks first entry, and setting it to 1 makes the setup run once.
                // Without flag 4 the timer starts at 0, so the decrement below makes it -1 and the
                // actor is removed in the same frame.
                if (this.stats[29] == 0) {
                    this.phase = 1;
                    if (!GameWorld.specialMode) {
                        snapToGround();
                    }
                    if (player.owner == this) {
                        player.owner = null;
                    }
                    if (this.stats[39] == 1) {
                        setState(135);
                    } else {
                        setState(22);
                    }
                    clearPendingEffect();
                    this.stats[29] = 1;
                    if (hasFlag(4)) {
                        this.stats[14] = 15;
                    } else {
                        this.stats[14] = 0;
                    }
                }
                values = this.stats;
                values[14]--;
                if (this.stats[14] <= 0) {
                    destroy(true);
                }
                break;
            case 3:
				GameScreen enemy;
				this.flags |= 0x40000000;
				// The current action is passed back in so the animation keeps playing.
				setState(this.action);
				if (this.action == 91 && player.action != 150) {
					if (!GameWorld.specialMode) {
						snapToGround();
					}
					if (this.subState == 2) {
						this.state = 2;
						this.stats[29] = 0;
						this.health = 0;
						return;
					} else if (this.stats[12] == 1) {
						this.state = 7;
						this.subState = 4;
						this.stats[14] = getDamage();
						return;
					} else {
						setState(0);
						this.state = 5;
						this.subState = 4;
						return;
					}
				}
				boolean falling = handleSlopeMovement();
				if (this.stats[18] == 1) {
					for (int i = 0; i < GameWorld.enemyCount; i++) {
						enemy = GameWorld.enemies[i];
						if (enemy.hasFlag(1) && rectsOverlap(this.posX - 2048, this.posX + 2048, this.posY - 8192, this.posY, enemy.posX - 2048, enemy.posX + 2048, enemy.posY - 8192, enemy.posY)) {
							enemy.onHit(5, this.flags ^ 0x00000001, 7);
						}
					}
				}
				if (isAtLastFrame()) {
					// If the ground vanished during the animation, the actor goes to falling
					// (state 4). Otherwise it takes the queued subState, and 2 means dead.
					if (falling) {
						setState(198);
						this.state = 4;
						adjustSlopeFlags();
						return;
					}
					this.state = this.subState;
					if (this.state == 2) {
						this.stats[29] = 0;
						this.health = 0;
					}
				}
				break;
			case 4:
				// The last falling position is recorded every frame in stats 1 and 2.
				this.stats[1] = this.posX;
				this.stats[2] = this.posY;
				this.flags |= 0x40000000;
				if (this.action == 56 || this.action == 87) {
					setState(87);
				} else if (this.action == 22) {
					setState(22);
				} else if (this.action == 135) {
					setState(135);
				} else {
					setState(198);
				}
				boolean stillFalling = handleSlopeMovement();
				if (!stillFalling) {
					this.phase = 1;
					if (!GameWorld.specialMode) {
						snapToGround();
					}
					// Landing stomps only when the cooldown has run out and stats[9] is 0.
					if (this.cooldown > 0 || this.stats[9] != 0) {
					} else {
						stompNearby(true);
					}
					if (this.action == 56 || this.action == 87) {
						setAction(88, 2);
						playEffect(-1);
					} else {
						setAction(22, 2);
						playEffect(-1);
					}
					GameWorld.landCount++;
					this.stats[29] = 0;
				}
				break;
			case 5:
				updateWalking();
				break;
			case 6:
				updateStanding();
				break;
			case 7:
				updateState6();
				break;
			case 8:
				if (isAtLastFrame()) {
					setState(0);
					this.state = 5;
					this.subState = 4;
				}
				break;
			case 12:
			case 14:
				if (this.state == 12) {
					setState(110);
				} else if (this.state == 14) {
					setState(142);
				}
				values = this.stats;
				values[14]--;
				if (this.stats[14] <= 0) {
					this.state = 7;
					if (this.stats[12] == 1) {
						this.subState = 4;
						if (GameWorld.stageType != 2 && GameWorld.stageType != 3) {
							this.stats[14] = getDamage();
						} else {
							this.stats[14] = 0;
						}
					} else {
						this.subState = 0;
						this.stats[14] = 1;
					}
				}
				break;
			case 1:
			default:
				break;
		}
    }
	@SuppressWarnings("UnusedAssignment")
	private void stompNearby(boolean fromAnyHeight) {
        GameScreen other;
        for (int i = 0; i < GameWorld.fighterCount; i++) {
            // This actor's box is 2 tiles tall, and the other's is 3 tiles. Unless fromAnyHeight
            // is set, the other must also stand at least one tile lower.
            if ((other = GameWorld.fighters[i]) != this && rectsOverlap(this.posX - 2048, this.posX + 2048, this.posY - 8192, this.posY, other.posX - 2048, other.posX + 2048, other.posY - 12288, other.posY) && other.health > 0 && other.state != 2 && other.state != 3 && other.cooldown <= 0 && (fromAnyHeight || other.posY >= this.posY + 4096)) {
                // Direction 0 means the other is to the left. Only the first fighter hit is
                // affected, because of the break.
                int direction = other.posX < this.posX ? 0 : 1;
				other.onHit(0, direction, 0);
                if (this.kind == 19211) {
                    this.stats[18] = 0;
                }
                break;
            }
        }
    }
	private boolean isWithinReach(GameScreen other, int range, boolean anyDirection, boolean strictHeight) {
        // For kind 92 the reach is up to 3.75 tiles vertically and also limited to a 45-degree
        // cone, where the vertical gap may not exceed the horizontal one.
        if (this.kind != 92) {
            if (GameWorld.abs((this.posX - other.posX)) <= range) {
                if (GameWorld.abs((this.posY - other.posY)) <= 12288) {
                    if ((!strictHeight || GameWorld.abs((this.posY - other.posY)) <= 38400)) {
                        // With bit 0 clear the actor faces right and needs the target at or right
                        // of it. With bit 0 set it needs the target at or left of it. Equal x
                        // passes either way.
                        if (!anyDirection) {
                            if ((this.flags & 1) == 0) {
                                if (other.posX < this.posX) {
                                    return false;
                                }
                                return true;
                            } else if (other.posX <= this.posX) {
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return true;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if (GameWorld.abs((this.posX - other.posX)) <= range) {
            if (GameWorld.abs((this.posY - other.posY)) <= 15360) {
                if ((!strictHeight || GameWorld.abs((this.posY - other.posY)) <= 20480)) {
                    if (GameWorld.abs((this.posY - other.posY)) <= GameWorld.abs((this.posX - other.posX))) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
	private boolean canStepTo(int range, boolean anyDirection, boolean recheck, boolean strictHeight) {
        if (!anyDirection) {
            this.stats[24] = 0;
        }
        // Reach is measured to GameWorld.targetActor, but line of sight is always traced to the
        // player.
        if ((isWithinReach(GameWorld.targetActor, range, anyDirection, strictHeight) && hasClearLineOfSight())) {
            return true;
        }
        return false;
    }
	private boolean hasClearLineOfSight() {
        GameScreen other;
        int minX = this.posX >> 12;
        int maxX = player.posX >> 12;
        int minY = this.posY >> 12;
        int maxY = player.posY >> 12;
        // The XOR swap orders the pair so the loops below run from low to high.
        if (minX > maxX) {
            minX ^= maxX;
            maxX = minX ^ maxX;
            minX ^= maxX;
        }
        if (minY > maxY) {
            minY ^= maxY;
            maxY = minY ^ maxY;
            minY ^= maxY;
        }
        // Every tile in the bounding rectangle between the two actors is tested, not just a line,
        // so any wall inside that box blocks sight.
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                if (isWallTile(getTileAt(x, y))) {
                    return false;
                }
            }
        }
        for (int i = 0; i < GameWorld.obstacleCount; i++) {
            // The product is negative only when the obstacle's x lies strictly between this actor
            // and the player; shifting each difference right by 8 first keeps the product from
            // overflowing int. An obstacle at exactly either x gives 0 and does not block.
            if (((other = GameWorld.obstacles[i]).state == 0 && (other.posX - this.posX >> 8) * (other.posX - player.posX >> 8) < 0 && GameWorld.abs((other.posY - this.posY)) < 10240)) {
                return false;
            }
        }
        for (int i = 0; i < GameWorld.pushableCount; i++) {
            if (((other = GameWorld.pushables[i]).state == 0 && (other.posX - this.posX >> 8) * (other.posX - player.posX >> 8) < 0 && GameWorld.abs((other.posY - this.posY)) < 10240)) {
                return false;
            }
        }
        for (int i = 0; i < GameWorld.barrierCount; i++) {
            if (((other = GameWorld.barriers[i]).state == 0 && (other.posX - this.posX >> 8) * (other.posX - player.posX >> 8) < 0 && GameWorld.abs((other.posY - this.posY)) < 10240)) {
                return false;
            }
        }
        for (int i = 0; i < GameWorld.blockerCount; i++) {
            if (((other = GameWorld.blockers[i]).state == 0 && (other.posX - this.posX >> 8) * (other.posX - player.posX >> 8) < 0 && GameWorld.abs((other.posY - this.posY)) < 10240)) {
                return false;
            }
        }
        return true;
    }
	private boolean tryEnterSlide() {
        // In script mode the actor always goes straight to state 7 with a one-frame timer.
        if (GameWorld.specialMode) {
            this.state = 7;
            this.subState = 0;
            this.stats[14] = 1;
            return true;
        }
        // The actor must also be at least stats[26] inside both edges of the 45056-wide view.
        if (canStepTo(this.stats[13], false, false, false)
                && this.posX >= -camera.posX + this.stats[26]
                && this.posX <= -camera.posX + 45056 - this.stats[26]) {
            if (this.owner != null && (this.owner.kind == 17420 || this.owner.kind == 17474) && this.cooldown > 0) {
                this.state = 7;
                this.subState = 0;
                this.stats[14] = 1;
                return true;
            }
            this.state = 6;
            spawnAttachments(5);
            updateTargetSlot(this.state);
            return true;
        }
        return false;
    }
	@SuppressWarnings("UnusedAssignment")
    private void updateWalking() {
        if (this.groupId != -2) {
            this.flags &= 0x3FFFFFFF;
        }
        this.stats[13] = this.stats[20];
        if (tryEnterSlide()) {
            return;
        }
        int remaining;
        // Patrol runs between stats[5] on the left and stats[6] on the right. At each end it
        // pauses for stats[7] or stats[8] frames.
        switch (this.subState) {
            case 0:
                if (this.stats[36] == 1) {
                    setState(152);
                } else if (this.stats[36] == 2) {
                    setState(153);
                } else if (this.stats[36] == 3) {
                    setState(154);
                } else if (this.stats[36] == 4) {
                    setState(155);
                } else {
                    setState(0);
                }
                this.flags &= 0xFFFFFFFE;
                remaining = this.stats[14];
                // A negative wait means wait forever, because the return comes before the
                // decrement.
                if (remaining < 0) {
                    return;
                }
                if (--this.stats[14] > 0) {
                    return;
                }
                this.flags |= 1;
                this.subState = 3;
                setState(3);
                break;
            case 1:
                if (this.stats[36] == 1) {
                    setState(152);
                } else if (this.stats[36] == 2) {
                    setState(153);
                } else if (this.stats[36] == 3) {
                    setState(154);
                } else if (this.stats[36] == 4) {
                    setState(155);
                } else {
                    setState(0);
                }
                this.flags |= 1;
                remaining = this.stats[14];
                if (remaining < 0) {
                    return;
                }
                if (--this.stats[14] > 0) {
                    return;
                }
                this.flags &= 0xFFFFFFFE;
                this.subState = 2;
                setState(3);
                break;
            case 2:
                // A turn (action 3) must finish before walking resumes.
                if (this.action != 3 || isAtLastFrame()) {
                    if (this.posX >= this.stats[6]) {
                        this.subState = 0;
                        this.stats[14] = this.stats[8];
                    } else {
                        this.flags &= 0xFFFFFFFE;
                        if (this.stats[12] == 5) {
                            setState(151);
                        } else if (this.stats[12] == 3) {
                            setState(175);
                        } else {
                            setState(2);
                        }
                    }
                }
                break;
            case 3:
                if (this.action != 3 || isAtLastFrame()) {
                    if (this.posX <= this.stats[5]) {
                        this.subState = 1;
                        this.stats[14] = this.stats[7];
                    } else {
                        this.flags |= 1;
                        if (this.stats[12] == 5) {
                            setState(151);
                        } else if (this.stats[12] == 3) {
                            setState(175);
                        } else {
                            setState(2);
                        }
                    }
                }
                break;
            case 4:
                setState(0);
                // If the actor is no longer on the row stored in stats[15], the patrol shrinks to
                // its current x with an endless wait.
                if (this.stats[15] != this.posY) {
                    this.stats[5] = this.posX;
                    this.stats[6] = this.posX;
                    this.stats[7] = -1;
                    this.stats[8] = -1;
                }
                if ((this.flags & 1) == 0) {
                    if (this.posX < this.stats[6]) {
                        this.subState = 2;
                    } else {
                        this.subState = 0;
                        this.stats[14] = this.stats[8];
                    }
                } else if (this.posX > this.stats[5]) {
                    this.subState = 3;
                } else {
                    this.subState = 1;
                    this.stats[14] = this.stats[7];
                }
                break;
        }
    }
	@SuppressWarnings("UnusedAssignment")
    private void updateStanding() {
        this.stats[13] = this.stats[20];
        if ((this.action == 16 || this.action == 9) && !isAtLastFrame()) {
            return;
        }
        if (this.stats[12] == 0 || this.stats[12] == 5) {
            // stats[37] limits this flag-4 animation to once.
            if (hasFlag(4) && this.stats[36] != 0 && this.stats[37] <= 0) {
                this.stats[37]++;
                setState(143);
            } else if (this.action == 143 && isAtLastFrame()) {
                setState(0);
            } else if (this.action != 143) {
                setState(0);
            }
        } else if (this.stats[12] == 1) {
            if (hasFlag(4) && this.stats[36] != 0 && this.stats[37] <= 0) {
                this.stats[37]++;
                setState(145);
            } else if (this.action == 145 && isAtLastFrame()) {
                setState(0);
            } else if (this.action != 145) {
                setState(0);
            }
        } else if (this.stats[12] == 2) {
            if (hasFlag(4) && this.stats[36] != 0 && this.stats[37] <= 0) {
                this.stats[37]++;
                setState(145);
            } else if (this.action == 145 && isAtLastFrame()) {
                setState(0);
            } else if (this.action != 145) {
                setState(0);
            }
        } else if (this.stats[12] == 4) {
            if (hasFlag(4) && this.stats[36] != 0 && this.stats[37] <= 0) {
                this.stats[37]++;
                setState(143);
            } else if (this.action == 143 && isAtLastFrame()) {
                setState(0);
            } else if (this.action != 143) {
                setState(0);
            }
        }
        turnIfBlocked(player);
        // When the timer runs out, the actor attacks (state 7) if the target is reachable, or
        // returns to patrol (state 5, subState 4).
        if (--this.stats[14] <= 0) {
            if (canStepTo(this.stats[13], false, true, false)
                    && this.posX >= -camera.posX + this.stats[26]
                    && this.posX <= -camera.posX + 45056 - this.stats[26]) {
                this.state = 7;
                if (this.stats[12] == 1) {
                    this.subState = 4;
                    this.stats[14] = getDamage();
                } else {
                    this.subState = 0;
                    this.stats[14] = 1;
                }
            } else {
                this.state = 5;
                this.subState = 4;
            }
        }
    }
}
