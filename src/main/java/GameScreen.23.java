import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas implements Runnable {

    public int posX;

    public int posY;

    public int counter2;

    public int kind;

    public int flags;

    public int groupId;

    public int mode;

    public int state;

    public int subState;

    public int cooldown;

    public boolean active;

    public SpriteSheet sprite;

    public int action;

    public int frameIndex;

    public int[] bounds;

    public int[] stats;

    public GameScreen owner;

    public GameScreen child;

    public static int[] angleTable;

    public static GameScreen player;

    public static boolean slowMotion;

    public static int cursorY;

    public GameScreen leftChild;

    public GameScreen prevScreen;

	private void updateMovement() {
		if (this.posX < -camera.posX && this.stats[4] != 2) {
			if (this.owner != null) {
				this.owner.stats[6] = 0;
			}
			GameWorld.removeEntity(this);
		}
		// Moves only while stats[8] is 0 and the velocity, taken in steps of 64, has a squared
		// length above 32. For example, stats[0]=384 and stats[1]=0 give 6*6=36, so it moves;
		// stats[0]=320 gives 25, so it stops and the timer branch runs instead.
		if (this.stats[8] == 0 && (this.stats[1] >> 6) * (this.stats[1] >> 6) + (this.stats[0] >> 6) * (this.stats[0] >> 6) > 32) {
			this.posX += this.stats[0];
			this.posY += this.stats[1];
			if (this.stats[1] >= 0) {
				if (this.state != 1) {
					setState(16);
				}
				int tileX = this.posX >> 12;
				int tileY = this.posY >> 12;
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						int tile;
						// An off-map lookup (-1) counts as tile 8, the same tile that halts all
						// motion below.
						if ((tile = getTileAt(tileX + dx, tileY + dy)) == -1) {
							tile = 8;
						}
						// A tile 4 counts as 8 when both tiles beside the centre tile, on the
						// centre row, are 8. The row tested does not follow dy.
						if (tile == 4 && getTileAt(tileX + 1, tileY) == 8 && getTileAt(tileX - 1, tileY) == 8) {
							tile = 8;
						}
						// Fills stats[9..17] with the 3x3 tiles around the entity, row by row.
						// dy=-1,dx=-1 lands in 9 and the centre lands in 13, which is why
						// stats[13] is the tile tested below.
						this.stats[9 + (1 + dy) * 3 + (1 + dx)] = tile;
					}
				}
			}
			if (this.stats[13] == 8) {
				this.stats[0] = 0;
				this.stats[1] = 0;
				this.stats[3] = 0;
			} else {
				for (int e = 0; e < GameWorld.entityCount; e++) {
					GameScreen other = GameWorld.entities[e];
					int[] box = buildBounds();
					int[] otherBox;
					(otherBox = other.buildBounds())[0] = other.posX;
					otherBox[1] = other.posY - 16384;
					otherBox[2] = other.posX + 8192;
					otherBox[3] = other.posY + 8192;
					if (other.kind == 80 && intersects(box, otherBox) && other.stats[0] >= 0) {
						GameWorld.shakeScreen(16, 16);
						other.setState(3);
						other.stats[1] = 30;
						areaAttack(36);
						if (this.owner != null) {
							this.owner.stats[6] = 0;
						}
					}
				}
			}
			// stats[3] acts as gravity on the vertical speed, which is then held within ±4096.
			this.stats[1] += this.stats[3];
			if (this.stats[1] > 4096) {
				this.stats[1] = 4096;
			}
			if (this.stats[1] < -4096) {
				this.stats[1] = -4096;
			}
			this.stats[6]++;
		} else {
			// The timer in stats[7] runs only in modes 0 and 1. Mode 0 waits until the player is
			// marked in stats[27] or the timer has reached 36, then counts 1 per tick. Mode 1
			// counts 2 per tick, so it hits 74 and 76 exactly only from an even start.
			if (this.stats[4] == 0) {
				if (GameScreen.player.stats[27] == 1 || this.stats[7] >= 36) {
					this.stats[7]++;
				}
			} else if (this.stats[4] == 1) {
				this.stats[7] += 2;
			}
			if (this.stats[7] < 74) {
				if (this.stats[4] != 0 && this.stats[4] != 2) {
					if (this.stats[7] < 50) {
						setState(15);
					} else {
						setState(17);
					}
				} else if (this.stats[7] < 36 && this.state != 1) {
					for (int idx = 0; idx < GameWorld.entityCount; idx++) {
						GameScreen proj;
						if ((proj = GameWorld.entities[idx]).groupId == 106) {
							proj.posX = this.posX;
							proj.posY = this.posY - 7680;
						}
					}
					GameWorld.setTrigger(106, 1);
				} else {
					GameWorld.setTrigger(106, 0);
					setState(17);
				}
				int[] span = new int[4];
				span[0] = this.posX - 4096;
				span[1] = this.posY;
				span[2] = this.posX + 4096;
				span[3] = this.posY;
				// The span is a flat line 8192 wide at posY. Losing contact, or the player being
				// in state 9, unmarks the player and ends the tick.
				if (!intersects(span, GameScreen.player.buildBounds()) || GameScreen.player.state == 9) {
					GameScreen.player.stats[27] = 0;
					return;
				}
				// On first contact the timer jumps forward to 36 (except in mode 2), and the
				// player is marked so that this happens only once per contact.
				if (GameScreen.player.stats[27] == 0) {
					if (this.stats[7] <= 36 && this.stats[4] != 2) {
						this.stats[7] = 36;
					}
					GameScreen.player.stats[27] = 1;
				}
				// Push-back happens on frame 2 of player action 89 while state is 1. The sideways
				// speed of 2048 points away from the player, with -3072 upward and 512 gravity. If
				// isAhead fails on both sides, the stats are left as they were and only stats[4]
				// is rewritten.
				if (GameScreen.player.action == 89 && GameScreen.player.frameIndex == 2 && this.state == 1) {
					GameWorld.setTrigger(106, 0);
					int prevMode = this.stats[4];
					if (GameScreen.player.posX <= this.posX && GameScreen.player.isAhead(this)) {
						setState(17);
						int savedTimer = this.stats[7];
						// This clears stats[4] as well, which is why prevMode is saved first and
						// written back below. Only the timer in stats[7] survives.
						for (int idx = 0; idx < 18; idx++) {
							this.stats[idx] = 0;
						}
						this.stats[7] = savedTimer;
						this.stats[0] = 2048;
						this.stats[1] = -3072;
						this.stats[3] = 512;
					} else if (GameScreen.player.posX > this.posX && GameScreen.player.isAhead(this)) {
						setState(17);
						int savedTimer = this.stats[7];
						for (int idx = 0; idx < 18; idx++) {
							this.stats[idx] = 0;
						}
						this.stats[7] = savedTimer;
						this.stats[0] = -2048;
						this.stats[1] = -3072;
						this.stats[3] = 512;
					}
					if (prevMode == 0) {
						this.stats[4] = 0;
						return;
					}
					if (prevMode == 1) {
						this.stats[4] = 1;
						return;
					}
					// Mode 2 turns into mode 0 or 1 here, chosen by the owner's stats[0]. This
					// needs a non-null owner.
					if (prevMode == 2) {
						if (this.owner.stats[0] == 1) {
							this.stats[4] = 0;
							return;
						}
						this.stats[4] = 1;
						return;
					}
				}
			} else if (this.stats[7] == 74 && this.stats[8] == 0) {
				if (GameScreen.player.stats[27] == 1) {
					GameScreen.player.stats[27] = 0;
				}
				triggerAreaAttack();
				if (this.owner != null) {
					this.owner.stats[6] = 0;
				}
			} else if (this.stats[7] == 76) {
				GameWorld.removeEntity(this);
				if (GameWorld.focusScreen == this) {
					GameWorld.focusScreen = null;
				}
			}
		}
	}

    private void startIdle() {
        setState(5);
    }

    private void retire() {
        if (this.state == 0 && isAtLastFrame()) {
            GameWorld.removeEntity(this);
            this.state = 2;
        }
    }

    private void updateShadows() {
        // The zone is copied from stats[0..3]. stats[1] is its top edge, and it is handed to
        // whoever touches the zone.
        this.bounds[0] = this.stats[0];
        this.bounds[1] = this.stats[1];
        this.bounds[2] = this.stats[2];
        this.bounds[3] = this.stats[3];
        if (intersects(GameScreen.player.buildBounds(), this.bounds)) {
            GameScreen.player.stats[77] = this.stats[1];
            GameScreen.player.stats[76] = 1;
			int[] params =  { 6, 1, 0 };
            if (this.child == null) {
                this.child = new GameScreen(105,31,0,0,params);
                if ((GameScreen.player.flags & 1) != 0) {
                    // Addition binds tighter than >>, so this is the midpoint of the left and
                    // right edges. For example, (1000 + 3000) >> 1 = 2000.
                    this.child.posX = GameScreen.player.buildBounds()[0] + GameScreen.player.buildBounds()[2] >> 1;
                } else {
                    this.child.posX = GameScreen.player.posX;
                }
                this.child.posY = this.bounds[1];
                this.child.spawnAttachments(20);
            }
        }
        for(int idx = 0;idx < GameWorld.enemyCount;idx++) {
            if(GameWorld.enemies[idx]!= null) {
                // stats[44] makes each actor take the zone only once, and stats[46] stops a second
                // child being made.
                if(GameWorld.enemies[idx].stats[44] == 0&&intersects(GameWorld.enemies[idx].buildBounds(), this.bounds)) {
                    GameWorld.enemies[idx].stats[45] = this.stats[1];
                    GameWorld.enemies[idx].stats[44] = 1;
                    if(GameWorld.enemies[idx].stats[46] == 0 && GameWorld.enemies[idx].child == null) {
						int[] params =  { 6, 1, 0 };
                        GameWorld.enemies[idx].child = new GameScreen(105,31,0,0,params);
                        if ((GameWorld.enemies[idx].flags & 1) != 0) {
                            GameWorld.enemies[idx].child.posX = GameWorld.enemies[idx].buildBounds()[0] + GameWorld.enemies[idx].buildBounds()[2] >> 1;
                        } else {
                            GameWorld.enemies[idx].child.posX = GameWorld.enemies[idx].posX;
                        }
                        GameWorld.enemies[idx].child.posY = this.bounds[1];
                        GameWorld.enemies[idx].child.spawnAttachments(20);
                        GameWorld.enemies[idx].child.state = 0;
                        GameWorld.enemies[idx].stats[46] = 1;
                    }
                }
                // A child lives until its animation ends. Clearing the reference lets a later
                // contact make a new one.
                if(GameWorld.enemies[idx].child != null&&GameWorld.enemies[idx].child.isAtLastFrame()) {
                    GameWorld.removeEntity(GameWorld.enemies[idx].child);
                    GameWorld.enemies[idx].child = null;
                }
            }
        }
        if(this.child != null&&this.child.isAtLastFrame()) {
            GameWorld.removeEntity(this.child);
            this.child = null;
        }
    }

    private void tickAttack(int amount) {
        if (GameWorld.comboState == 0) {
            GameWorld.comboState = 1;
        }
        this.stats[14] -= amount;
        // Only an amount of 2 adds markers. At most four go above (player posY>>8 below 367, i.e.
        // posY < 93952) and four below, and the first spec value runs from 19 to 22 with the
        // count.
        if (amount == 2) {
            if (GameScreen.player.posY >> 8 < 367 && this.stats[7] < 4) {
                this.stats[7]++;
                if (this.stats[7] == 1) {
					int[] spec = new int[]{ 19, 1, 1 };
                    this.leftChild = new GameScreen(8,1, (this.posX >> 8) + 28, (this.posY >> 8) - 54,spec);
                    this.leftChild.owner = this;
                } else if (this.stats[7] == 2) {
					int[] spec = new int[]{ 20, 1, 1 };
                    this.leftChild = new GameScreen(8,1, (this.posX >> 8) + 28, (this.posY >> 8) - 54,spec);
                    this.leftChild.owner = this;
                } else if (this.stats[7] == 3) {
					int[] spec = new int[]{ 21, 1, 1 };
                    this.leftChild = new GameScreen(8,1, (this.posX >> 8) + 28, (this.posY >> 8) - 54,spec);
                    this.leftChild.owner = this;
                } else if (this.stats[7] == 4) {
					int[] spec = new int[]{ 22, 1, 1 };
                    this.leftChild = new GameScreen(8,1, (this.posX >> 8) + 28, (this.posY >> 8) - 54,spec);
                    this.leftChild.owner = this;
                }
            } else if (GameScreen.player.posY >> 8 >= 367 && this.stats[9] < 4) {
                this.stats[9]++;
                if (this.stats[9] == 1) {
					int[] spec = new int[]{ 19, 1, 1 };
                    this.prevScreen = new GameScreen(8,1, (this.posX >> 8) + 15, (this.posY >> 8) + 10,spec);
                    this.prevScreen.owner = this;
                } else if (this.stats[9] == 2) {
					int[] spec = new int[]{ 20, 1, 1 };
                    this.prevScreen = new GameScreen(8,1, (this.posX >> 8) + 15, (this.posY >> 8) + 10,spec);
                    this.prevScreen.owner = this;
                } else if (this.stats[9] == 3) {
					int[] spec = new int[]{ 21, 1, 1 };
                    this.prevScreen = new GameScreen(8,1, (this.posX >> 8) + 15, (this.posY >> 8) + 10,spec);
                    this.prevScreen.owner = this;
                } else if (this.stats[9] == 4) {
					int[] spec = new int[]{ 22, 1, 1 };
                    this.prevScreen = new GameScreen(8,1, (this.posX >> 8) + 15, (this.posY >> 8) + 10,spec);
                    this.prevScreen.owner = this;
                }
            }
        }
        // Damage stages: stats[14] falls through bands above 69, ≤69, ≤46, ≤23 and ≤0. stats[6]
        // moves from 0 to 4, and each step takes one from stats[0]. A step happens only when
        // stats[6] matches the band, so one call advances at most one stage.
        if (this.stats[14] <= 0) {
            // The last stage re-arms specials that have stats[0]=1 and stats[6]=0, then sends this
            // entity into state 3.
            if (this.stats[6] == 4) {
                for (int idx = 0; idx < GameWorld.specialCount; idx++) {
                    GameScreen other;
                    if ((other = GameWorld.specials[idx]) != null && other.stats[0] == 1 && other.stats[6] == 0) {
                        other.stats[6] = 1;
                    }
                }
                this.stats[6]++;
                this.stats[0]--;
                this.state = 3;
                setState(0);
                this.stats[3] = 0;
                return;
            }
        } else if (this.stats[14] <= 23) {
            if (this.stats[6] == 3) {
                this.stats[6]++;
                this.stats[0]--;
                return;
            }
        } else if (this.stats[14] <= 46) {
            if (this.stats[6] == 2) {
                this.stats[6]++;
                this.stats[0]--;
                return;
            }
        } else if (this.stats[14] <= 69) {
            if (this.stats[6] == 1) {
                this.stats[6]++;
                this.stats[0]--;
                return;
            }
        } else if (this.stats[6] == 0) {
            this.stats[6]++;
            this.stats[0]--;
        }
    }

	private void updateBehaviour() {
		blockObject(GameScreen.player, 10240);
		// One-time trigger, guarded by player stats[25] and bossPhase. State 0 or 1 is chosen by
		// whether the player stands above or below y 367. stats[1]=30 is the countdown and
		// stats[3]=2 the number of shots.
		if (GameScreen.player.posX >> 8 >= 2574 && GameWorld.stageId == 1 && GameWorld.bossPhase == 0 && GameScreen.player.stats[25] == 0) {
			GameScreen.player.stats[25] = 1;
			GameWorld.setPaused(false);
			GameWorld.bossPhase = 1;
			if (GameScreen.player.posY >> 8 < 367) {
				this.state = 0;
				this.stats[5] = 0;
				this.stats[1] = 30;
				this.stats[3] = 2;
			} else {
				this.state = 1;
				this.stats[5] = 0;
				this.stats[1] = 30;
				this.stats[3] = 2;
			}
			for (int idx = 0; idx < GameWorld.specialCount; idx++) {
				GameScreen other;
				if ((other = GameWorld.specials[idx]) != null && other.stats[0] == 1 && other.stats[6] == 1) {
					other.stats[6] = 0;
				}
			}
		}
		// At the end of action 3, 23 damage is taken while stats[0] is positive. At zero, stats[0]
		// drops to -1 so this branch cannot repeat.
		if (this.action == 3 && isAtLastFrame()) {
			if (this.stats[0] > 0) {
				setState(0);
				tickAttack(23);
				GameWorld.hitCount++;
			} else if (this.stats[0] == 0) {
				this.stats[0]--;
				this.state = 3;
				setState(4);
			}
		}
		if (this.state == 3) {
			if (this.action == 4 && isAtLastFrame()) {
				setState(0);
				this.stats[3] = 0;
				for (int idx = 0; idx < GameWorld.entityCount; idx++) {
					GameScreen other;
					if ((other = GameWorld.entities[idx]) != null) {
						if (other.kind == 1096) {
							GameWorld.removeEntity(other);
						} else if (other.kind == 1095 && other.stats[0] == 1) {
							other.stats[6] = 1;
							other.flags |= 0x20000000;
						}
					}
				}
			}
			if (this.action == 0) {
				// Moves 1536 per tick (6 after >>8). stats[3] counts those ticks, and markers[0]
				// is updated on tick 48.
				this.posX += 1536;
				this.stats[3]++;
				if (this.stats[3] == 48 && GameWorld.markers[0] != null) {
					GameWorld.markers[0].stats[2] = 1;
					GameWorld.markers[0].stats[3] = 0;
				}
			}
		}
		// activeMap records which stats[0] value already spawned its effect, so each value spawns
		// once.
		if (this.stats[0] - 1 == 3) {
			if (this.sprite.activeMap != 5) {
				int[] spec = new int[] { 15, 1, 1 };
				GameScreen other;
				(other = new GameScreen(8,1, this.posX >> 8, (this.posY >> 8) - 54,spec)).owner = this;
				this.sprite.activeMap = 5;
			}
		} else if (this.stats[0] - 1 == 2) {
			if (this.sprite.activeMap != 1) {
				int[] spec = new int[] { 15, 1, 1 };
				GameScreen other;
				(other = new GameScreen(8,1, (this.posX >> 8) - 30, (this.posY >> 8) + 28,spec)).owner = this;
				this.sprite.activeMap = 1;
			}
		} else if (this.stats[0] - 1 == 1 && this.sprite.activeMap != 0) {
			int[] spec = new int[]{ 15, 1, 1 };
			GameScreen other;
			(other = new GameScreen(8,1, (this.posX >> 8) - 4, (this.posY >> 8) + 15,spec)).owner = this;
			this.sprite.activeMap = 0;
		}
		if ((this.action == 1 || this.action == 2) && isAtLastFrame()) {
			setState(0);
		}
		// From 30, the wind-up action shows at 8. At 0, a shot goes out each tick until stats[3]
		// hits 0, which gives two shots back to back. The cycle then re-arms by player height.
		if (this.state == 0 && this.stats[3] > 0 && this.stats[4] == 1) {
			if (this.stats[5] == 0 || this.stats[5] == 1) {
				if (this.stats[1] == 8) {
					setState(7);
					spawnAttachments(12);
				}
				if (this.stats[1] == 0) {
					this.stats[3]--;
					setState(1);
					int y = (this.posY >> 8) - 50;
					int x = (this.posX >> 8) - 2;
                    int[] params = new int[7];
					params[0] = -3072;
                    params[4] = 9;
					GameScreen other = new GameScreen(7,3,x,y,params);
					other.owner = this;
					other.update();
					GameWorld.playSound(11);
				} else if (this.stats[1] > 0) {
					this.stats[1]--;
				}
				if (this.stats[3] == 0) {
					if (GameScreen.player.posY >> 8 < 367) {
						this.state = 0;
						this.stats[5] = 0;
						this.stats[1] = 30;
						this.stats[3] = 2;
						return;
					}
					this.state = 1;
					this.stats[5] = 0;
					this.stats[1] = 30;
					this.stats[3] = 2;
					return;
				}
			}
		} else if (this.state == 1 && this.stats[3] > 0 && this.stats[4] == 1 && (this.stats[5] == 0 || this.stats[5] == 1)) {
			if (this.stats[1] == 8) {
				setState(9);
				spawnAttachments(13);
			}
			if (this.stats[1] == 0) {
				this.stats[3]--;
				setState(2);
				int y = (this.posY >> 8) + 13;
				int x = (this.posX >> 8) - 12;
                int[] params = new int[7];
				params[0] = -3072;
                params[4] = 9;
				GameScreen other = new GameScreen(7,3,x,y,params);
				other.owner = this;
				other.update();
				GameWorld.playSound(11);
			} else if (this.stats[1] > 0) {
				this.stats[1]--;
			}
			if (this.stats[3] == 0) {
				if (GameScreen.player.posY >> 8 < 367) {
					this.state = 0;
					this.stats[5] = 0;
					this.stats[1] = 30;
					this.stats[3] = 2;
					return;
				}
				this.state = 1;
				this.stats[5] = 0;
				this.stats[1] = 30;
				this.stats[3] = 2;
			}
		}
	}

    private void updateLifecycle() {
        if (this.state == 0) {
            if (this.owner != null) {
                if (this.owner.kind == 93 && this.stats[2] != 0) {
                    this.owner.state = 3;
                }
                // Unlinks the owner's back-reference before removal.
                this.owner.owner = null;
            }
            GameWorld.removeEntity(this);
            return;
        } else if (this.stats[3] == 0 && this.stats[2] != 0) {
            this.state = 0;
        } else if (this.stats[3] > 0 && this.stats[2] != 0) {
            this.stats[3]--;
        }
        if (this.state == 5) {
            // 12800 is 50 above the player after >>8.
            this.posX = GameScreen.player.posX;
            this.posY = GameScreen.player.posY - 12800;
        }
    }

    public final void triggerProjectile(int variant) {
        spawnProjectile(variant, false);
    }

    private void spawnProjectile(int variant, boolean reverse) {
	int[] params = new int[0];
        // spawnCounter is only wrapped to 0 here once it reaches 8.
        if (GameWorld.spawnCounter >= 8) {
            GameWorld.spawnCounter = 0;
        }
        // Existing kind-96 entities are removed first, so at most one exists after this call.
        for (int idx = 0; idx < GameWorld.entityCount; idx++) {
            if (GameWorld.entities[idx].kind == 96) {
                GameWorld.removeEntity(GameWorld.entities[idx]);
            }
        }
        GameScreen shot;
        (shot = new GameScreen(96,5,0,0,params)).setState(0);
        shot.state = 5;
        shot.posX = GameScreen.player.posX;
        shot.posY = GameScreen.player.posY - 12800;
        if (reverse) {
            shot.stats[1] = 0;
        } else {
            shot.stats[1] = 1;
        }
        // A negative variant is replaced by nextRandom() % 4, and stats[1] is forced to 0 so that
        // applyAnimation adds the frame offset.
        if (variant < 0) {
            variant = GameWorld.nextRandom() % 4;
            shot.stats[1] = 0;
        }
        shot.stats[0] = variant;
        shot.stats[2] = 32;
        shot.stats[3] = 32;
        shot.stats[4] = 0;
        shot.setState(shot.stats[4]);
        applyAnimation(shot, 385);
    }

    private void spawnChild() {
        // If already linked, the linked entity is reused and moved instead of a new one being
        // made.
        if (this.owner != null) {
            this.owner.state = 4;
            this.owner.posX = GameScreen.player.posX;
            this.owner.posY = GameScreen.player.posY - 12800;
            return;
        }
        for (int idx = 0; idx < GameWorld.entityCount; idx++) {
            if (GameWorld.entities[idx].kind == 96) {
                GameWorld.removeEntity(GameWorld.entities[idx]);
            }
        }
		int[] params = new int[0];
        if (GameWorld.spawnCounter >= 8) {
            GameWorld.spawnCounter = 0;
        }
        GameScreen other = new GameScreen(96,5,this.posX,this.posY,params);
        // Links both ways, so the next call takes the reuse path above.
        this.owner = other;
        other.owner  = this;
        other.setState(0);
        other.state = 4;
        other.posX = GameScreen.player.posX;
        other.posY = GameScreen.player.posY - 12800;
        other.stats[0] = this.stats[8];
        other.stats[2] = this.stats[7];
        other.stats[3] = this.stats[7];
        other.stats[1] = this.stats[9];
        other.stats[4] = this.stats[10];
        other.setState(other.stats[4]);
        applyAnimation(other, 381);
    }

    /**
     * stats[1] selects the rule. 0 adds frame and sets mode 2. 2 adds a per-difficulty amount, and
     * any other value adds 1; both set mode 3. For example, variant 2 with stats[1]=1 ends with
     * stats[0]=3. A random variant ends as v+385 with mode 2. A difficulty outside 0..13 adds 0.
     */
    public static void applyAnimation(GameScreen other, int frame) {
        int delta = 0;
        int mode = 3;
        if (other.stats[1] == 0) {
            delta = frame;
            mode = 2;
        } else if (other.stats[1] == 2) {
            switch(GameWorld.difficulty) {
                default: {
                    break;
                }
                case 0: {
                    delta = 12;
                    break;
                }
                case 1: {
                    delta = 5;
                    break;
                }
                case 2: {
                    delta = 7;
                    break;
                }
                case 3: {
                    delta = 2;
                    break;
                }
                case 4: {
                    delta = 5;
                    break;
                }
                case 5: {
                    delta = 3;
                    break;
                }
                case 6: {
                    delta = 5;
                    break;
                }
                case 7: {
                    delta = 1;
                    break;
                }
                case 8: {
                    delta = 3;
                    break;
                }
                case 9: {
                    delta = 3;
                    break;
                }
                case 10: {
                    delta = 6;
                    break;
                }
                case 11: {
                    delta = 6;
                    break;
                }
                case 12: {
                    delta = 2;
                    break;
                }
                case 13: {
                    delta = 2;
                    break;
                }
            }
        } else {
            switch(GameWorld.difficulty) {
                default: {
                    break;
                }
                case 0: 
                case 1: 
                case 2: 
                case 3: 
                case 4: 
                case 5: 
                case 6: 
                case 7: 
                case 8: 
                case 9: 
                case 10: 
                case 11: 
                case 12: 
                case 13: {
                    delta = 1;
                    break;
                }
            }
        }
        other.stats[0] += delta;
        other.stats[1] = mode;
    }

    private void updateCancel() {
        if (this.state == 1) {
            // An entity not in action 29/30 is removed when its animation ends. In action 29/30 at
            // the last frame, removal needs a non-null owner of kind 113 whose action is not 10.
            if (this.action != 30 && this.action != 29 || !this.isAtLastFrame()) {
                if (this.isAtLastFrame()) {
                    this.state = 0;
                    GameWorld.removeEntity(this);
                }
            } else if (this.owner.kind == 113 && this.owner.action != 10) {
                this.state = 0;
                GameWorld.removeEntity(this);
                return;
            }
        }
    }

    private void updateFollower() {
        if (this.state == 4 && isAtLastFrame()) {
            this.state = 5;
        } else if (this.state == 5) {
            GameWorld.removeEntity(this);
        } else if (this.child != null && this.state != 4) {
            this.cooldown++;
            this.posX = this.child.posX;
            this.posY = this.child.posY;
        } else if (this.child == null && this.state != 4) {
            GameWorld.removeEntity(this);
        } else if (this.cooldown > 12) {
            GameWorld.removeEntity(this);
        }
        // Checked after every branch, whichever one ran.
        if (!hasFlag(4)) {
            GameWorld.removeEntity(this);
        }
    }

    private void updateHitZone() {
        // The zone is x and y from stats[2..3], with width and height from stats[4..5].
        this.bounds[0] = this.stats[2];
        this.bounds[1] = this.stats[3];
        this.bounds[2] = this.stats[4] + this.bounds[0];
        this.bounds[3] = this.stats[5] + this.bounds[1];
        if (intersects(GameScreen.player.buildBounds(), this.bounds) && GameWorld.stageId != 8 && GameWorld.stageId != 13) {
            if (this.stats[9] == 0) {
                if (GameWorld.hitCooldown <= 0) {
                    GameWorld.shakeScreen(4 + this.stats[6], 4 + this.stats[7]);
                }
                if (GameWorld.leapTimer == 0) {
                    GameWorld.markerId = this.groupId;
                    GameWorld.leapTimer++;
                    if (GameWorld.leapTimer >= 6) {
                        GameWorld.leapTimer = 0;
                        return;
                    }
                }
            } else if (this.stats[9] == 1) {
                // While alertTimer runs, sweepTimer is held at 0.
                if (GameWorld.sweepTimer != 0 && GameWorld.alertTimer != 0) {
                    GameWorld.sweepTimer = 0;
                }
                if (GameWorld.sweepTimer == 0 && GameWorld.alertTimer == 0) {
                    GameWorld.markerId = this.groupId;
                    GameWorld.sweepTimer++;
                    if (GameWorld.sweepTimer >= 6) {
                        GameWorld.sweepTimer = 0;
                        return;
                    }
                }
            }
        } else if (intersects(GameScreen.player.buildBounds(), this.bounds) && (GameWorld.stageId == 8 || GameWorld.stageId == 13)) {
            GameScreen other;
            if ((other = GameWorld.nearbyEnemies[0]) != null && other.state == 9) {
                if (GameWorld.hitCooldown <= 0) {
                    GameWorld.shakeScreen(4 + this.stats[6], 4 + this.stats[7]);
                }
                if (GameWorld.slamLeft == 0 && this.subState == 0) {
                    GameWorld.slamLeft++;
                    if (GameWorld.slamLeft >= 6) {
                        GameWorld.slamLeft = 0;
                    }
                }
                if (GameWorld.slamRight == 0 && this.subState == 1) {
                    GameWorld.slamRight++;
                    if (GameWorld.slamRight >= 6) {
                        GameWorld.slamRight = 0;
                        return;
                    }
                }
            } else if (other != null && other.state != 9) {
                GameWorld.leapTimer = 0;
                GameWorld.sweepTimer = 0;
                if (this.subState == 0) {
                    GameWorld.slamLeft = 0;
                }
                if (this.subState == 1) {
                    GameWorld.slamRight = 0;
                    return;
                }
            }
        } else if (GameWorld.markerId == this.groupId) {
            GameWorld.markerId = 0;
            GameWorld.leapTimer = 0;
            GameWorld.sweepTimer = 0;
            if (this.subState == 0) {
                GameWorld.slamLeft = 0;
            }
            if (this.subState == 1) {
                GameWorld.slamRight = 0;
            }
        }
    }

}
