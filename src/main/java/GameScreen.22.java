import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas implements Runnable {

	/**
	 * Fixed point with 8 fraction bits: pos >> 8 is the pixel.
	 */
	public int posX, posY;

	public int prevY, energy, counter2;

	public int kind;

	public int flags;

	public int mode;

	public int state, subState;
	public boolean active;

	public SpriteSheet sprite;

	public int action, frameIndex;

	public int[] bounds, stats;

	public GameScreen owner, target, child;

	public static GameScreen camera;

	public static GameScreen player;

	private void updateState7() {
		if (state != 3)
			raiseAlarm();

		// keep the entity within 216 pixels of the camera while scrolling is clamped
		if (GameWorld.scrollClamp != 0 && GameWorld.abs((posX >> 8) - (-camera.posX >> 8)) > 216) {
			// The clamp fires on either side but always puts the entity 216 pixels (216 << 8) past
			// the negated camera position.
			posX = -camera.posX + 55296;
		}

		if (state != 3 && state != 5 && state != 2 && player.action != 51 && player.action != 92) {
			if (player.posX < posX)
				{blockObject(player, 21760);}
			else if (player.posX < posX)
				{blockObject(player, 9728);}
		}

		if (state == 0) {
			// Player within 185 pixels across and 40 vertically, and on the lower-x side.
			if (GameWorld.abs(posX - player.posX) < 47360 && GameWorld.abs(posY - player.posY) < 10240
					&& posX > player.posX) {
				if (!GameWorld.eventSuppressed && stats[13] == 0) {
					GameWorld.triggerEvent(254, 4);
				}

				state = 4;
				subState = 2;
				stats[6] = 6;

				return;
			}
		} else if (state == 2) {
			setState(2);

			if (action == 2 && frameIndex == 0) {
				spawnAttachments(6);
				spawnAttachments(7);
			}

			int dx, dy;

			dx = dy = 0;

			stats[4] = posX;

			posX += stats[0];
			stats[0] += stats[2];

			stats[6]++;

			// Moves for 8 frames, speed changing by stats[2] each frame; stats[4] keeps the
			// previous x.
			if (stats[6] >= 8) {
				setState(1);
				state = 4;
				subState = 2;
				stats[7] = 0;
				stats[6] = 0;

				return;
			}
		} else if (state == 5) {
			setState(2);

			int dx, dy;

			dx = dy = 0;

			stats[4] = posX;

			posX -= stats[0];
			stats[0] += stats[2];

			stats[6]++;

			if (stats[6] >= 8) {
				state = 2;
				stats[6] = 0;
			}

			int[] bounds, bounds2;

			bounds = bounds2 = null;

			(bounds = buildBounds())[0] += 5120;

			// The box loses 20 pixels from its left edge. Player states 33 and 2 are excluded, so
			// the catch is applied once.
			if (intersects(bounds, player.buildBounds()) && player.state != 33
					&& player.state != 2) {
				if ((player.flags & 0x20000) != 0)
					player.flags &= ~0x20000;

				if ((player.flags & 1) != 0)
					player.flags &= ~1;

				player.state = 33;
				player.onHit(20, (flags & 1) == 0 ? 0 : 1, 5);

				return;
			}
		} else if (state == 4)
			switch (subState) {
			case 1:
				stats[6]--;

				if (stats[6] <= 0) {
					setState(11);

					if (action == 11 && frameIndex == 1) {
						int x, y, wf;

						x = y = wf = wf = 0;

						// The shot starts 95 pixels ahead in the facing direction (bit 0 clear
						// faces negative x) and 41 pixels up.
						x = (posX >> 8) + ((flags & 1) == 0 ? -95 : 95);
						y = (posY >> 8) - 48;

						y += 7;

						GameScreen bullet = null;

						if (stats[7] == 0) {
							switch (stats[10]) {
							case 1:
								wf = 2048;
								break;
							case 2:
								wf = 1536;
								break;
							case 3:
								wf = 1024;
								break;
							case 4:
								wf = 512;
								break;
							}

							// This local array shadows the stats field until the end of the block;
							// the field is meant again after it.
							int[] stats = { (flags & 1) == 0 ? -wf : wf, -1536, 0, 512 };

							bullet = new GameScreen(28, 3, x, y, stats);
						} else if (stats[7] == 1) {
							switch (stats[10]) {
							case 1:
								wf = 2048;
								break;
							case 2:
								wf = 1536;
								break;
							case 3:
								wf = 1024;
								break;
							case 4:
								wf = 512;
								break;
							default:
								wf = 1536;
								break;
							}

							int[] stats = { (flags & 1) == 0 ? -wf : wf, -1536, 0, 512 };

							bullet = new GameScreen(28, 3, x, y, stats);
						} else {
							switch (stats[10]) {
							case 1:
								wf = 2048;
								break;
							case 2:
								wf = 1536;
								break;
							case 3:
								wf = 1024;
								break;
							case 4:
								wf = 512;
								break;
							default:
								wf = 1536;
								break;
							}

							int[] stats = { (flags & 1) == 0 ? -wf : wf, -1536, 0, 512 };

							bullet = new GameScreen(28, 3, x, y, stats);
						}

						GameWorld.register(bullet);

						bullet.owner = this;

						if ((flags & 1) == 0)
							bullet.flags &= ~(flags & 1);
						else
							bullet.flags |= flags & 1;
					}

					if (action == 11 && isAtLastFrame()) {
						// Two shots per volley 6 frames apart, then subState 2 after a 24-frame
						// wait. stats[10] advances per shot, stepping speed from 2048 down to 512.
						if (stats[7] < 1) {
							stats[7]++;
							stats[6] = 6;
							stats[10]++;
						} else {
							subState = 2;
							stats[7] = 0;
							stats[6] = 24;

							stats[10]++;
							setState(1);
						}
					}
				}

				break;

			case 2:
				stats[6]--;

				if (stats[6] <= 0) {
					setState(10);

					if (action == 10 && frameIndex == 0) {
						spawnAttachments(12);
					}
				}

				if (action == 10 && isAtLastFrame()) {
					int[] bounds, bounds2;

					bounds = bounds2 = null;

					(bounds = buildBounds())[0] += 5120;

					// A player in range when the animation ends switches this to state 5;
					// otherwise shooting resumes.
					if (intersects(bounds, player.buildBounds()) && player.state != 2) {
						state = 5;
						stats[6] = 0;
					} else if (player.state != 2) {
						subState = 1;

						// The speed step restarts at 1 after 4 or when unset.
						if (stats[10] >= 4) {
							stats[10] = 1;
						} else if (stats[10] == 0) {
							stats[10] = 1;
						}
					}
				}

				break;
			}
		else if (state == 3) {
			setState(7);

			// stats[6] latches so the effect spawns once. The constructor takes pixels; the
			// offsets after it are fixed point: 15 pixels up and 30 toward the facing side.
			if (stats[6] == 0) {
				stats[6]++;

				GameScreen blst = new GameScreen(123, 30, posX >> 8, posY >> 8, null);

				blst.snapToGround();

				blst.posY -= 3840;

				if ((flags & 1) == 0)
					blst.posX -= 7680;
				else
					blst.posX += 7680;
			}
		}
	}

	/**
	 * null means nothing lies between, so nothing blocks; kind -1 always blocks, the other kinds
	 * only in the listed states.
	 */
	private static boolean isSolid(GameScreen entity) {
		if (entity == null)
			return false;

		if (entity.kind == -1)
			return true;

		if (entity.kind == 1084 && (entity.state == 0 || entity.state == 1))
			return true;
		if (entity.kind == 1045 && (entity.state == 0 || entity.state == 3))
			return true;
		if (entity.kind == 1046 && (entity.state == 0 || entity.state == 1))
			return true;
		if (entity.kind == 1092 && (entity.state == 0 || entity.state == 3))
			return true;
		if (entity.kind == 1093 && entity.state == 0)
			return true;
		return false;
	}

	private void scanNearby() {
		if (state == 1) {
			if (isAtLastFrame())
				state = 2;

			int[] bounds;

			bounds = null;

			// hit box extends 40 pixels in the facing direction
			if ((flags & 1) == 0) {
				this.bounds[0] = posX;
				this.bounds[2] = this.bounds[0] + 10240;
			} else {
				this.bounds[0] = posX - 10240;
				this.bounds[2] = posX;
			}

			// The box spans the 20 pixels above posY.
			this.bounds[1] = posY - 5120;
			this.bounds[3] = this.bounds[1] + 5120;

			for (int idx = 0; idx < GameWorld.enemyCount; idx++) {
				if (GameWorld.enemies[idx].hasFlag(4) && GameWorld.enemies[idx].state != 2) {
					// Enemies are hit only on the swing's first frame (stats[0] == 0) and only by
					// unowned swings, so each one is hit once per swing.
					if (intersects(GameWorld.enemies[idx].buildBounds(), this.bounds) && stats[0] == 0
							&& owner == null) {
						GameScreen entity = null;

						// In player states 11 and 19 no lookup is made; isSolid(null) is false, so
						// the hit lands whatever lies between.
						if (player.state != 11 && player.state != 19)
							entity = findEntityBetween(this, GameWorld.enemies[idx], this.bounds[1], this.bounds[3]);

						if (!isSolid(entity))
							GameWorld.enemies[idx].applyHit(20, (flags & 1) == 0 ? 0 : 1, 5);
					}
				}
			}

			GameScreen entity;

			if (owner != null) {
				// Owned swings hit the player on their second frame only, using the owner's
				// stats[21] as the action.
				if (intersects(player.buildBounds(), this.bounds) && stats[0] == 1
						&& (player.flags & 0x20000) == 0) {
					entity = findEntityBetween(this, player, this.bounds[1], this.bounds[3]);

					if (!isSolid(entity))
						player.onHit(owner.stats[21], (flags & 1) == 0 ? 0 : 1, 5);
				}
			}

			if (owner == null) {
				for (int idx = 0; idx < GameWorld.chainCount; idx++) {
					GameScreen chain;

					if ((chain = GameWorld.chains[idx]) != null) {
						if (intersects(chain.buildBounds(), this.bounds) && stats[0] == 0) {
							entity = findEntityBetween(this, chain, this.bounds[1], this.bounds[3]);

							if (!isSolid(entity))
								chain.onHit(20, (flags & 1) == 0 ? 0 : 1, 5);
						}
					}
				}

				for (int idx = 0; idx < GameWorld.animalCount; idx++) {
					GameScreen animal;

					if ((animal = GameWorld.animals[idx]) != null) {
						if (intersects(animal.buildBounds(), this.bounds) && stats[0] == 0) {
							entity = findEntityBetween(this, animal, this.bounds[1], this.bounds[3]);

							if (!isSolid(entity))
								animal.onHit(20, (flags & 1) == 0 ? 0 : 1, 5);
						}
					}
				}

				for (int idx = 0; idx < GameWorld.boxCount; idx++) {
					GameScreen box;

					if ((box = GameWorld.boxes[idx]) != null) {
						if (intersects(box.buildBounds(), this.bounds) && stats[0] == 0) {
							entity = findEntityBetween(this, box, this.bounds[1], this.bounds[3]);

							if (!isSolid(entity)) {
								box.onHit(20, (flags & 1) == 0 ? 0 : 1, 5);

								// Only one box takes a hit per swing.
								break;
							}
						}
					}
				}
			}

			for (int idx = 0; idx < GameWorld.swingSwitchCount; idx++) {
				if (intersects(GameWorld.swingSwitches[idx].buildBounds(), this.bounds)) {
					entity = findEntityBetween(this, GameWorld.swingSwitches[idx], this.bounds[1], this.bounds[3]);

					// Switches are tested every frame but advance only from state 0; sound 19 is
					// not restarted while it plays.
					if (!isSolid(entity) && GameWorld.swingSwitches[idx].state == 0) {
						if (GameWorld.currentSound() != 19)
							GameWorld.playSound(19);

						GameWorld.swingSwitches[idx].state++;
					}
				}
			}

			for (int idx = 0; idx < GameWorld.breakableCount; idx++) {
				if (intersects(GameWorld.breakables[idx].buildBounds(), this.bounds) && stats[0] == 0
						&& GameWorld.breakables[idx].state != 3) {
					entity = findEntityBetween(this, GameWorld.breakables[idx], this.bounds[1], this.bounds[3]);

					if (!isSolid(entity))
						switch (GameWorld.breakables[idx].stats[5]) {
						case 2:
							int[] stats = { 2, 0, 1 };

							new GameScreen(8, 1, GameWorld.breakables[idx].posX >> 8, GameWorld.breakables[idx].bounds[1] >> 8, stats);

							GameWorld.breakables[idx].state = 3;

							break;

						case 3:
							GameWorld.breakables[idx].state = 3;

							break;
						}
				}
			}

			for (int idx = 0; idx < GameWorld.leverCount; idx++) {
				if (intersects(GameWorld.levers[idx].buildBounds(), this.bounds)) {
					entity = findEntityBetween(this, GameWorld.levers[idx], this.bounds[1], this.bounds[3]);

					if (!isSolid(entity) && GameWorld.levers[idx].state != 2) {
						if (GameWorld.currentSound() != 19) {
							GameWorld.playSound(19);
						}

						GameWorld.levers[idx].state = 2;
						GameWorld.levers[idx].setState(4);
						GameWorld.levers[idx].spawnAttachments(3);
					}
				}
			}

			for (int idx = 0; idx < GameWorld.anchorObjectCount; idx++) {
				GameScreen bk;

				if (intersects((bk = GameWorld.anchorObjects[idx]).buildBounds(), this.bounds)) {
					// A checkpoint activates only from state 0, then resets player stats[31] and
					// stats[67].
					if (bk.state == 0) {
						if (bk.subState == 0)
							GameWorld.playSound(20);
						else if (bk.subState == 1)
							GameWorld.playSound(21);
						else if (bk.subState == 2)
							GameWorld.playSound(20);

						bk.state = 1;
						player.stats[31] = 0;
						player.stats[67] = -1;
					}
				}
			}

			// Frame counter for the swing; the frame-0 and frame-1 tests above rely on it.
			stats[0]++;
		} else if (state == 2) {
			GameWorld.removeEntity(this);
		}
	}

	private void updateChase3() {
		if (state == 0) {
			// Refreshes this.bounds; the local declared next shadows it, so the checks below
			// compare the player's box with this.bounds.
			bounds = buildBounds();

			int[] bounds;

			(bounds = player.buildBounds())[1] = bounds[3] - 12800;

			if (subState == 0) {
				if (intersects(bounds, this.bounds) && player.action != 46
						&& player.state != 9) {
					player.onHit(20, (flags & 1) == 0 ? 0 : 1, 5);

					state = 1;
				}
			} else if (subState == 1) {
				if (intersects(bounds, this.bounds) && (player.flags & 0x20000) == 0) {
					player.onHit(20, (flags & 1) == 0 ? 0 : 1, 5);

					state = 1;
				}
			}

			// owner must be non-null here. The entity goes once a 19211 owner leaves state 7
			// substate 8 or the player has no health left.
			if (owner.kind == 19211) {
				if (owner.state != 7 || (owner.state == 7 && owner.subState != 8)
						|| player.health <= 0)
					state = 2;
			}
		} else if (state == 1) {
			if (owner.kind == 19211) {
				if (owner.state != 7 || (owner.state == 7 && owner.subState != 8)
						|| player.health <= 0)
					state = 2;
			}
		} else if (state == 2)
			GameWorld.removeEntity(this);
	}

	private void updatePath() {
		flags |= 0x40000000;

		if (state == 0) {
			checkLanding(player);
		} else if (state == 2) {
			if (player.stats[41] == 0)
				checkLanding(player);

			// A leg lasts stats[7] frames. stats[22] picks its end: 0 means (stats[3], stats[1]),
			// 1 means (stats[2], stats[0]).
			if (stats[19] >= stats[7]) {
				// Snapping to the end, shifted by 11 pixels on each axis, happens only for
				// stats[16] from 100 to 199; a riding player is placed stats[9] pixels off that,
				// less 11.
				if (stats[16] >= 100 && stats[16] <= 199) {
					if (stats[22] == 0) {
						posX = stats[3];
						posY = stats[1];
					} else {
						posX = stats[2];
						posY = stats[0];
					}

					posX -= 2816;
					posY += 2816;

					if (player.stats[41] == 1 && player.child == this) {
						player.posY = (posY + ((stats[9]) << 8)) - 2816;
					}
				}

				state = 4;

				GameWorld.onPlatformStop();

				setState(stats[12]);

				return;
			}

			int dx, dy;

			dx = dy = 0;

			int nX = 0;
			int nY = 0;

			if (stats[22] == 0) {
				nX = stats[3];
				nY = stats[1];
			} else {
				nX = stats[2];
				nY = stats[0];
			}

			// step evenly towards the target over the remaining frames
			if (stats[3] != stats[2]) {
				// stats[19] is below stats[7] here, since the check above returns otherwise, so
				// the divisor is at least 1. The step is recomputed every frame, so truncation is
				// absorbed: 1000 units over 3 frames moves 333, 333, then 334 and lands exactly.
				stats[20] = (nX - posX) / (stats[7] - stats[19]);
			} else {
				stats[20] = 0;
			}

			if (stats[1] != stats[0]) {
				stats[21] = (nY - posY) / (stats[7] - stats[19]);
			} else {
				stats[21] = 0;
			}

			posX += stats[20];
			posY += stats[21];

			stats[19]++;

			if (player.stats[41] == 1 && player.child == this) {
				// The rider gets the same step after the platform has moved, so it keeps its place
				// on it.
				applyOffset(player);
			}
		} else if (state == 4) {
			if (player.stats[41] == 0)
				checkLanding(player);

			if (stats[5] == -1) {
				stats[23]++;

				// After stats[15] idle frames the direction flips, except for the focus entity,
				// which releases focus and keeps its direction.
				if (stats[23] >= stats[15]) {
					if (GameWorld.focusEntity == this) {
						GameWorld.focusEntity = null;

						GameWorld.focusReleased = true;
					} else {
						stats[22]++;
						stats[22] %= 2;
					}

					if (stats[12] != 66 && player.stats[41] == 1)
						GameWorld.playSound(4);

					state = 2;
					stats[19] = 0;
					stats[23] = 0;
				}
			}
		}
	}

	private void applyOffset(GameScreen entity) {
		entity.posX += stats[20];
		entity.posY += stats[21];
	}

	/**
	 * Only a 6 becomes 8 and back, so calling these every frame while resting changes nothing
	 * after the first call.
	 */
	private void revertTile() {
		// Positions carry 8 fraction bits, so >> 12 gives a 16-pixel cell.
		int xCell = posX >> 12;
		int yCell = posY >> 12;

		int tile;

		if ((tile = GameWorld.tileAt(xCell + 2, yCell - 1)) == 8)
			GameWorld.setTile(xCell + 2, yCell - 1, (byte) 6);
	}

	private void markTile() {
		int xCell = posX >> 12;
		int yCell = posY >> 12;

		int tile;

		if ((tile = GameWorld.tileAt(xCell + 2, yCell - 1)) == 6)
			GameWorld.setTile(xCell + 2, yCell - 1, (byte) 8);
	}

	/**
	 * States 0 and 2 rest, 1 and 3 play a transition and set the tile when it ends; focus is
	 * released when a resting animation ends.
	 */
	private void updateBlockCycle() {
		if (state == 0) {
			setState(13);
			revertTile();

			if (action == 13 && isAtLastFrame() && this == GameWorld.focusEntity) {
				GameWorld.focusEntity = null;
				GameWorld.focusReleased = true;
			}
		} else if (state == 1) {
			setState(14);

			if (action == 14 && isAtLastFrame()) {
				state = 2;

				markTile();
			}
		} else if (state == 2) {
			setState(11);
			markTile();

			if (action == 11 && isAtLastFrame() && this == GameWorld.focusEntity) {
				GameWorld.focusEntity = null;
				GameWorld.focusReleased = true;
			}
		} else if (state == 3) {
			setState(12);

			if (action == 12 && isAtLastFrame()) {
				state = 0;

				revertTile();
			}
		}
	}

	private void updateSignal() {
		if (state == 1) {
			if (subState == 0)
				setState(6);
			else
				setState(4);

			// The action check makes sure the last frame belongs to the requested animation.
			if ((action == 6 || action == 4) && isAtLastFrame()) {
				GameWorld.removeEntity(this);
			}
		}
	}

	private void revertTileAlt() {
		int xCell = posX >> 12;
		int yCell = posY >> 12;

		int tile;

		if ((tile = GameWorld.tileAt(xCell + 1, yCell + 1)) == 8)
			GameWorld.setTile(xCell + 1, yCell + 1, (byte) 6);
	}

	private void markTileAlt() {
		int xCell = posX >> 12;
		int yCell = posY >> 12;

		int tile;

		if ((tile = GameWorld.tileAt(xCell + 1, yCell + 1)) == 6)
			GameWorld.setTile(xCell + 1, yCell + 1, (byte) 8);
	}

	private void updateCycle() {
		// subState 2 uses animations 0 to 3, any other value 4 to 7; focus is released only when
		// stats[0] is 2.
		if (subState == 2) {
			if (state == 0) {
				setState(0);
				revertTileAlt();

				if (action == 0 && isAtLastFrame() && this == GameWorld.focusEntity && stats[0] == 2) {
					GameWorld.focusEntity = null;
					GameWorld.focusReleased = true;
				}
			} else if (state == 1) {
				setState(1);

				if (action == 1 && isAtLastFrame()) {
					state = 2;

					markTileAlt();
				}
			} else if (state == 2) {
				setState(2);
				markTileAlt();

				if (action == 2 && isAtLastFrame() && this == GameWorld.focusEntity && stats[0] == 2) {
					GameWorld.focusEntity = null;
					GameWorld.focusReleased = true;
				}
			} else if (state == 3) {
				setState(3);

				if (action == 3 && isAtLastFrame()) {
					state = 0;

					revertTileAlt();
				}
			}
		} else {
			if (state == 0) {
				setState(4);
				revertTileAlt();

				if (action == 4 && isAtLastFrame() && this == GameWorld.focusEntity && stats[0] == 2) {
					GameWorld.focusEntity = null;
					GameWorld.focusReleased = true;
				}
			} else if (state == 1) {
				setState(5);

				if (action == 5 && isAtLastFrame()) {
					state = 2;

					markTileAlt();
				}
			} else if (state == 2) {
				setState(6);
				markTileAlt();

				if (action == 6 && isAtLastFrame() && this == GameWorld.focusEntity && stats[0] == 2) {
					GameWorld.focusEntity = null;
					GameWorld.focusReleased = true;
				}
			} else if (state == 3) {
				setState(7);

				if (action == 7 && isAtLastFrame()) {
					state = 0;

					revertTileAlt();
				}
			}
		}
	}

	private void updateSpawner() {
		if (stats[0] == 1) {
			if (stats[1] <= 0 && stats[6] == 0 && GameWorld.spawnerTargets[0] != null) {
				if (GameWorld.spawnerTargets[0].state != 3) {
					if (action != 1) {
						int[] stats = { 77, 0, 1 };

						GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, stats);

						effect.flags = flags;
					}

					setState(1);

					// Kept in 0..15 before the bullet is created.
					if (GameWorld.projectileSlot >= 16) {
						GameWorld.projectileSlot = 0;
					}

					int[] stats;

					// When the player's y is under 367 pixels the throw uses -3072 instead of
					// -4608; the first two shots carry 2 in the last slot, later ones 0.
					if (player.posY >> 8 < 367) {
						int bps = 0;

						if (this.stats[4] < 2) {
							bps = 2;

							this.stats[4] += 1;
						}

						stats = new int[] { 512, -3072, 0, 512, bps };
					} else {
						int bps = 0;

						if (this.stats[4] < 2) {
							bps = 2;

							this.stats[4] += 1;
						}

						stats = new int[] { 512, -4608, 0, 512, bps };
					}

					int x = (posX >> 8) + 14;
					int y = (posY >> 8) - 4;

					GameScreen bullet = new GameScreen(1096, 27, x, y, stats);

					bullet.owner = this;

					// stats[6] blocks further shots and this method never clears it; stats[1]
					// counts down while the fire animation finishes.
					this.stats[6] = 1;
					this.stats[1] = 5;
				}
			}

			if (stats[1] > 0) {
				stats[1]--;

				if (action == 1 && isAtLastFrame()) {
					setState(0);
				}
			}
		} else {
			if (stats[1] <= 0 && stats[6] == 0) {
				if (action != 1) {
					int[] stats = { 77, 0, 1 };

					GameScreen effect = new GameScreen(8, 1, posX >> 8, posY >> 8, stats);

					effect.flags = flags;
				}

				setState(1);

				if (GameWorld.projectileSlot >= 16) {
					GameWorld.projectileSlot = 0;
				}

				int[] stats;

				// The first stats[5] shots carry 2 in the last slot, later ones 1; the cooldown is
				// 50 frames.
				if (this.stats[5] > 0) {
					stats = new int[] { 1024, -4608, 0, 512, 2 };

					this.stats[5]--;
				} else {
					stats = new int[] { 1024, -4608, 0, 512, 1 };
				}

				int x = (posX >> 8) + 14;
				int y = (posY >> 8) - 4;

				GameScreen bullet = new GameScreen(1096, 27, x, y, stats);

				bullet.owner = this;

				this.stats[1] = 50;
				this.stats[6] = 1;
			}

			if (stats[1] > 0) {
				stats[1]--;

				if (action == 1 && isAtLastFrame()) {
					setState(0);
				}
			}
		}
	}

}
