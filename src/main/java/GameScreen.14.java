import javax.microedition.lcdui.Canvas;

public final class GameScreen
		extends Canvas
		implements Runnable {
	public int posX;
	public int posY;
	public int prevX;
	public int prevY;
	public int energy;
	public int fallTimer;
	public int gravity;
	public int phase;
	public int counter2;
	public int kind;
	public int flags;
	public int groupId;
	public int mode;
	public int state;
	public int subState;
	public int cooldown;
	public boolean active;
	public int health;
	public SpriteSheet sprite;
	public int action;
	public int frameIndex;
	public int[] bounds;
	public int[] stats;
	public GameScreen owner;
	public GameScreen child;
	public static int[] colliderX;
	public static int[] cacheX;
	public static int[] cacheY;
	public static int[] contrastTable;
	public static GameScreen player;
	public static GameScreen allyPrimary;
	public static GameScreen allySecondary;
	public static boolean slowMotion;

	private void updateState4() {
		if (cooldown != 0) {
			cooldown = 0;
		}


		if ((GameWorld.keysHeld & 0x4020) != 0) {
			updateState();
			return;
		}
		if (hasFlagMatch(GameWorld.keysHeld, flags)) {
			seekTarget();

			return;
		}


		if ((GameWorld.keysHeld & 0x900) != 0) {
			flags |= 131072;
			state = 1;
			resetToIdle();
		}

		if (checkDirectionFlags(GameWorld.keysHeld, flags)) {
			flags |= 131072;

			if (stats[26] == 1) {
				if (isTargetOutOfReach()) {
					state = 8;
				}

				return;
			}
			if (stats[31] == 1) {
				if (isBeyondReach(GameWorld.anchorObjects[stats[67]])) {
					state = 8;
				}

				return;
			}
			if (stats[32] == 1) {
				if (isBeyondReach(GameWorld.rideTargets[stats[74]])) {
					state = 8;
				}

				return;
			}

			if (tryWallStep()) {
				return;
			}


			if (updateWalk(isAtLastFrame())) {
				return;
			}


			if (stats[32] == 0 && stats[31] == 0 && stats[26] == 0 && isPathClear()) {
				state = 8;

				return;
			}
		}


		if (action != 90) {
			if (stats[5] == 4 || stats[5] == 32) {
				setState(126);
			} else {
				setState(6);
			}
		}


		if (tryStepUp() != 0) {

			return;
		}


		if (updateWalk(true)) {

			return;
		}


		if (!isRestState()) {
			setState(90);
		}


		if (action == 90 && isAtLastFrame()) {
			resetToIdle();
			state = 1;
		}
	}


	private boolean isTargetOutOfReach() {
		if (stats[64] == 0) {
			if (stats[60] != -1 && stats[60] < GameWorld.largeTargets.length) {
				return isOutOfReach(GameWorld.largeTargets[stats[60]]);
			}
		} else if (stats[64] == 1 && stats[60] != -1 && stats[60] < GameWorld.smallTargets.length) {
			return isOutOfReach(GameWorld.smallTargets[stats[60]]);
		}


		return false;
	}


	private boolean isOutOfReach(GameScreen g) {
		// The target must be ahead and within 12800 vertically of a point one tile below posY.
		// Either its posX or its right edge bounds[2] must also lie within four tiles (16384).
		if (g == null || !isAhead(g) || GameWorld.abs(g.posY - (posY + 4096)) >= 12800
				|| GameWorld.abs(g.posX - posX) > 16384 && GameWorld.abs(g.bounds[2] - posX) > 16384) {

			return true;
		}

		return false;
	}

	private boolean isBeyondReach(GameScreen g) {
		if (g == null || !isAhead(g) || GameWorld.abs(g.posY - (posY + 4096)) >= 12800
				|| GameWorld.abs(g.posX - posX) > 16384 && GameWorld.abs(g.bounds[2] - posX) > 16384) {

			return true;
		}

		return false;
	}


	private boolean tryWallStep() {
		// Adding 2048, half a tile, rounds to the nearest tile: posX=10240 gives column 3.
		int i = posX + 2048 >> 12;
		int i1 = posY >> 12;
		// A wall in the column ahead, at the feet row or the row above, stops the walk. The
		// character is snapped to the tile edge unless its own column is a wall.
		if (isWallTile(getTileAt(i + ((flags & 0x1) == 0 ? 1 : -2), i1))
				|| isWallTile(getTileAt(i + ((flags & 0x1) == 0 ? 1 : -2), i1 - 1))) {

			if (!isWallTile(getTileAt(i, i1))) {
				posX = i << 12;
			}


			setAction(2, 1);
			return true;
		}
		return false;
	}

	private void searchTargets() {
		setState(22);

		if (tryWallStep()) {
			return;
		}


		if (updateWalk(isAtLastFrame())) {
			return;
		}


		if (stats[32] == 0 && stats[31] == 0 && stats[26] == 0) {
			state = 8;

			return;
		}


		if (stats[26] == 1) {
			int i;


			for (i = 0; i < GameWorld.largeTargetCount; i++) {
				GameScreen g;


				if ((g = GameWorld.largeTargets[i]) == null || g.hasFlag(1)) {
					if (isOutOfReach(g)) {
						state = 8;

						continue;
					}
					state = 1;
					resetToIdle();
				}
			}


			for (i = 0; i < GameWorld.smallTargetCount; i++) {
				GameScreen g;


				if ((g = GameWorld.smallTargets[i]) == null || g.hasFlag(1)) {
					if (isOutOfReach(g)) {
						state = 8;

						continue;
					}
					state = 1;
					resetToIdle();
				}
			}

		} else {
			if (isPathClear()) {
				state = 8;

				return;
			}

			state = 1;
			resetToIdle();
		}
	}


	private static boolean isPathClear() {
		for (int i = 0; i < GameWorld.obstacleCount; i++) {
			GameScreen g;
			// A non-null obstacle without flag 4 is ignored. Only an overlapping obstacle in state
			// 0 on the side the player faces blocks, and an equal posX blocks in either facing.
			if ((g = GameWorld.obstacles[i]) != null && !g.hasFlag(4)) {
				continue;
			}

			int[] playerBounds = player.buildBounds();
			int[] otherBounds = g.buildBounds();
			otherBounds[0] = otherBounds[0] - 0;
			otherBounds[2] = otherBounds[2] + 0;

			if (intersects(playerBounds, otherBounds) && g.state == 0) {
				if (player.posX <= g.posX && (player.flags & 0x1) == 0) {
					return false;
				}

				if (player.posX >= g.posX && (player.flags & 0x1) == 1) {
					return false;
				}
			}
		}


		return true;
	}


	/**
	 * Returns true when no flagged push block overlaps the player. The first overlapping block
	 * decides: false when it lies on the facing side or at the same posX.
	 */
	private static boolean isRivalAhead() {
		for (int i = 0; i < GameWorld.pushBlockCount; i++) {
			GameScreen g = GameWorld.pushBlocks[i];


			if (g.hasFlag(4) && intersects(g.buildBounds(), player.buildBounds())) {
				if (player.posX < g.posX) {
					if ((player.flags & 0x1) == 0) {
						return false;
					}

					return true;
				}

				if (player.posX > g.posX) {
					if ((player.flags & 0x1) == 0) {
						return true;
					}

					return false;
				}

				return false;
			}
		}


		return true;
	}


	/**
	 * Tiles 8 and 16 can be climbed only while player.stats[35] is positive; every other tile can.
	 */
	private static boolean canClimbTile(int tile) {
		switch (tile) {
			case 8:
			case 16:
				if (player.stats[35] > 0) {
					return true;
				}
				return false;
		}

		return true;
	}


	private void updateOnGround() {
		if (action == 53) {

			if (isAtLastFrame()) {
				state = 1;
				resetToIdle();
				updateFrame();
			}
			return;
		}


		if (tryStepUp() != 0) {

			return;
		}


		setState(46);
		if (tryWallStep()) {
			return;
		}


		if (updateWalk(true)) {
			return;
		}


		if (isPathClear()) {
			spawnAttachments(6);
		}

		// For an 8-frame action these are frames 0 and 4, so attachments spawn twice per cycle
		// while the sound plays only on frame 0.
		if ((frameIndex == 0 || frameIndex == sprite.getSequenceLength(action) >> 1) && !hasCollision() && isPathClear()) {
			if (frameIndex == 0) {
				GameWorld.playSound(25);
			}

			spawnAttachments(7);
		}

		if (isAtLastFrame()) {
			state = 1;
			if (player.canStand(true)) {
				player.flags &= 0xFFFDFFFF;
			}

			resetToIdle();
		}
	}

	private void updateHanging() {
		flags |= 33554432;
		if (action == 53) {

			if (isAtLastFrame()) {
				state = 1;
				resetToIdle();
				updateFrame();
			}
			return;
		}


		setState(46);

		if (!isOnPlatform(this, child)) {
			player.posX = player.prevX;
			player.posX += ((player.flags & 0x1) == 0) ? -3328 : 3328;


			player.flags &= 0xFFFDFFFF;
			resetToIdle();
			player.state = 1;
			return;
		}


		if (isPathClear()) {
			spawnAttachments(6);
		}

		if ((frameIndex == 0 || frameIndex == sprite.getSequenceLength(action) >> 1) && !hasCollision() && isPathClear()) {
			GameWorld.playSound(25);

			spawnAttachments(7);
		}

		if (isAtLastFrame()) {
			state = 1;
			if (player.canStand(true)) {
				player.flags ^= 0x20000;
			}

			resetToIdle();
		}
	}

	private void updateFall() {
		int i = posX + 2048 >> 12;

		flags &= 0xDFFFFFFF;


		if (action != 51 && action != 152) {
			if (isRestState()) {
				player.setState(148);
			} else {
				player.setState(39);
			}
		}


		// Each frame moves by the old speed plus 1024, and the stored speed is capped at 3072. The
		// step is therefore never more than 4096, one tile: 1024, 2048, 3072, 4096, 4096 and so
		// on.
		int j = stats[4];
		int i2 = posY;
		posY += j + 1024;

		if ((j += 1024) > 3072) {
			j = 3072;
		}
		stats[4] = j;


		// A character whose feet row is three or more rows below the map bottom has health set to
		// zero and dies.
		int k = posY >> 12;

		if (k - 3 >= GameWorld.mapHeight) {
			health = 0;
			setState(51);
			state = 2;

			return;
		}


		boolean bool1 = isBlockingTile(getTileAt(i - 1, k));
		boolean bool2 = isBlockingTile(getTileAt(i, k));


		if (bool1 && bool2) {
			if (!GameWorld.skipLandingSnap) {
				snapToGround();
			}

			updateApproach();

			return;
		}


		if (GameWorld.pauseTimer == 0 && GameWorld.fadeTimer == 0 && GameWorld.messageTimer == 0) {
			// A portal needs four stacked portal rows in one of the two body columns. The
			// character is then centred on that column, (i<<12)+2048 for column i. It is skipped
			// while any pause, fade or message timer runs.
			if ((isPortalTile(getTileAt(i, k)) || isPortalTile(getTileAt(i, k - 1)))
					&& isPortalTile(getTileAt(i, k - 2))
					&& isPortalTile(getTileAt(i, k - 3))) {
				posX = (i << 12) + 2048;
				setState(20);
				state = 11;
				flags |= 0x20000000;


				return;
			}
			if ((isPortalTile(getTileAt(i - 1, k)) || isPortalTile(getTileAt(i - 1, k - 1)))
					&& isPortalTile(getTileAt(i - 1, k - 2))
					&& isPortalTile(getTileAt(i - 1, k - 3))) {
				posX = (i << 12) - 2048;
				setState(20);
				state = 11;
				flags |= 0x20000000;

				return;
			}
		}


		if (health <= 0) {
			if (bool1 || bool2) {
				state = 2;

				return;
			}
		}


		boolean bool4 = isWallTile(getTileAt(i - 1, k));
		boolean bool5 = isWallTile(getTileAt(i, k));


		// Walls under both columns cancel out: with i=7, posX ends at 7<<12.
		if (bool4) {
			i++;
			posX = i << 12;
		}

		if (bool5) {
			i--;
			posX = i << 12;
		}


		// After a drop of more than ten tiles (40960) no ledge can be grabbed.
		if (posY - stats[3] > 40960) {
			return;
		}


		// Check every row passed this frame for a ledge to grab
		for (int m = i2 >> 12; m <= k; m++) {
			if (tryLedgeGrab(i, m)) {
				return;
			}
		}
	}


	private boolean tryLedgeGrab(int tileX, int tileY) {
		if (cooldown != 0) {
			cooldown = 0;
		}


		// 999 means no grabbable ledge was found
		int i = 999;


		if ((flags & 0x1) != 0) {
			if (isMatchPatternClear(tileX - 1, tileX - 0, tileY - 2, tileY - 3)) {

				i = 1;
			} else if (isMatchPatternClear(tileX - 2, tileX - 1, tileY - 2, tileY - 3)) {

				i = 0;
			} else if (isMatchPatternClear(tileX - 3, tileX - 2, tileY - 2, tileY - 3)) {

				i = -1;
			}

		} else if (isMatchPatternClear(tileX + 0, tileX - 1, tileY - 2, tileY - 3)) {

			i = -1;
		} else if (isMatchPatternClear(tileX + 1, tileX + 0, tileY - 2, tileY - 3)) {

			i = 0;
		} else if (isMatchPatternClear(tileX + 2, tileX + 1, tileY - 2, tileY - 3)) {

			i = 1;
		}


		if (i != 999) {
			if ((GameWorld.keysPressed & 0x404) != 0 ||
					(GameWorld.keysPressed & 0x2040) != 0 && (flags & 0x1) == 0 ||
					(GameWorld.keysPressed & 0x8) != 0 && (flags & 0x1) == 0 ||
					(GameWorld.keysPressed & 0x1010) != 0 && (flags & 0x1) != 0 ||
					(GameWorld.keysPressed & 0x2) != 0 && (flags & 0x1) != 0) {

				GameWorld.keysPressed = 0;
				// A ledge found at offset i in -1..1 moves posX to that tile edge. Example:
				// tileY=5 gives posY=24576+3840=28416, 3840 below the top of row 6. Clearing
				// keysPressed stops the same press acting again.
				posX = tileX + i << 12;
				posY = (tileY + 1 << 12) + 3840;


				flags &= 0xFFFDFFFF;
				state = 10;
				setState(29);

				return true;
			}
		}

		return false;
	}


	private void updateAlign() {
		snapToGround();


		int i = posX >> 12;
		int j = posY >> 12;


		if ((flags & 0x1) == 0 && getTileAt(i - 2, j - 1) == 8) {
			posX = i + 1 << 12;
		}

		if ((flags & 0x1) != 0 && getTileAt(i + 2, j - 1) == 8) {
			posX = i - 1 << 12;
		}


		if (action != 179) {
			snapToGround();

			setState(179);
		}


		if (action == 179 && isAtLastFrame()) {
			state = 1;
			resetToIdle();

			if (stats[41] == 1 && !isOnPlatform(this, child)) {
				resetTargetState();
			}
		}
	}

	private void updateLanding() {
		flags |= 1073741824;
		flags |= 32768;

		flags &= 0xDFFFFFFF;

		moveWithRevert(action);


		int i = posX + 2048 >> 12;
		int j = posY >> 12;


		if (stats[9] == 0 && action != 67) {
			if ((isWallTile(getTileAt(i, j + 1)) || isPortalTile(getTileAt(i, j + 1)))
					&& (isWallTile(getTileAt(i - 1, j + 1)) || isPortalTile(getTileAt(i - 1, j + 1)))) {

				snapToGround();

			} else {

				// This fall accelerates more slowly than updateFall: the step adds 256 and the
				// speed grows by 512, capped at 3072.
				int k = stats[4];
				posY += k + 256;
				if ((k += 512) > 3072) {
					k = 3072;
				}

				stats[4] = k;

				if ((j = posY >> 12) - 3 >= GameWorld.mapHeight) {
					health = 0;
					// A death here also sets every upper 16 bit of redrawFlags.
					GameWorld.redrawFlags = (GameWorld.redrawFlags | 0xFFFF0000);
					setState(51);
					state = 2;

					return;
				}

				boolean bool1 = isBlockingTile(getTileAt(i - 1, j));
				boolean bool2 = isBlockingTile(getTileAt(i, j));

				if (bool1 && bool2) {
					snapToGround();

					int m;

					// m is the fall height in whole tiles from stats[3]. A drop of 40959 gives m=9
					// and the character survives; 40960 gives m=10 and the character dies.
					m = posY - stats[3] >> 12;

					if (j - 3 < GameWorld.mapHeight && m <= 9) {
						state = subState;

					} else {
						health = 0;
						GameWorld.redrawFlags = (GameWorld.redrawFlags | 0xFFFF0000);
						setState(51);
						state = 2;
					}

					return;
				}

				if (health <= 0) {
					if (bool1 || bool2) {
						state = 2;

						return;
					}
				}

				if (bool1) {
					i++;
					posX = i << 12;
				}

				if (bool2) {
					i--;
					posX = i << 12;
				}

				// A drop of more than six tiles (24576) without ground below hands the character
				// to state 4.
				if (posY - stats[3] > 24576) {
					state = 4;

					return;
				}
			}
		} else {
			if (action == 67) {

				if ((subState != 2 && !isWallTile(getTileAt(i, j + 1)) && !isPortalTile(getTileAt(i, j + 1)))
						|| (!isWallTile(getTileAt(i - 1, j + 1)) && !isPortalTile(getTileAt(i - 1, j + 1)))) {

					state = 4;
					stats[4] = 512;

					return;
				}
				if (subState != 11 && (isPortalTile(getTileAt(i, j + 1)) || isPortalTile(getTileAt(i - 1, j + 1)))) {

					return;
				}
			}
		}


		if (action == 92 && isAtLastFrame()) {
			state = subState;
		}

		if (isAtLastFrame()) {

			if (stats[9] == 0 && stats[17] == 0 && action != 67
					&& ((!isWallTile(getTileAt(i, j + 1)) && !isPortalTile(getTileAt(i, j + 1)))
					|| (!isWallTile(getTileAt(i - 1, j + 1)) && !isPortalTile(getTileAt(i - 1, j + 1))))) {

				state = 4;

				return;
			}


			state = subState;
		}
	}


	public static void resetSlowMotion() {
		// This only acts once per slow-motion period, because the flag is cleared. speedMode is
		// left alone while speedLocked holds.
		if (slowMotion) {
			if (!GameWorld.speedLocked) {
				GameWorld.speedMode = 3;
			}

			GameWorld.speedChange = -4;
			slowMotion = false;
		}
	}

	private void updateChase2() {
		if (stats[26] == 1) {
			GameScreen g1 = null;


			if (stats[64] == 0) {
				if (stats[60] != -1 && stats[60] < GameWorld.largeTargets.length) {

					g1 = GameWorld.largeTargets[stats[60]];
				}

			} else if (stats[64] == 1 && stats[60] != -1 && stats[60] < GameWorld.smallTargets.length) {

				g1 = GameWorld.smallTargets[stats[60]];
			}


			findClosestTargets(true, 1);

			if (g1 == null || !isAhead(g1)) {

				return;
			}


			if (allySecondary != null && (allySecondary.flags & 0x20000) == 0 && GameWorld.abs(allySecondary.posX - g1.posX) < 12800) {

				posX = g1.posX - 8192;

				setAction(58, 1);

				if (!allySecondary.isAhead(this)) {
					allySecondary.flags ^= 0x1;
				}


				if (allySecondary.kind != 92) {
					allySecondary.setActionWithFlag(52, 2, false);

					GameWorld.knockoutCount++;

					return;
				}


				allySecondary.state = 4;
				allySecondary.stats[30] = 6;
				allySecondary.stats[17] = allySecondary.stats[25];

				return;
			}

			setAction(24, 1);


			if ((flags & 0x1) == 0) {
				if (stats[64] == 0) {
					posX = g1.bounds[0] - 6144;
				} else if (stats[64] == 1) {
					posX = g1.bounds[0] - 3072;
				}

			} else if (stats[64] == 0) {
				posX = g1.bounds[2] + 6144;
			} else if (stats[64] == 1) {
				posX = g1.bounds[2] + 3072;
			}
		}
	}


	private void seekTarget() {
		boolean bool = false;


		if (cooldown != 0) {
			cooldown = 0;
		}


		if (stats[21] != 0) {
			stats[21] = 0;
		}


		GameScreen g;


		if (stats[26] == 1) {
			int i;

			for (i = 0; i < GameWorld.largeTargetCount; i++) {
				g = GameWorld.largeTargets[i];


				if (g == null || !g.hasFlag(1)) {
					continue;
				}


				// Targets count only when ahead, within 5120 vertically and two tiles (8192)
				// horizontally. The character is then placed 6144 before the large target's near
				// edge, or 3072 for small targets.
				if (!isAhead(g) || GameWorld.abs(g.posY - posY) >= 5120) {
					continue;
				}


				if (GameWorld.abs(g.posX - posX) > 8192 && GameWorld.abs(g.bounds[2] - posX) > 8192) {

					continue;
				}


				// An ally near the target (within 12800) and without bit 0x20000 is turned to face
				// this character. An ally of any kind but 92 is knocked out and counted.
				if (allySecondary != null && allySecondary.kind != 92 && (allySecondary.flags & 0x20000) == 0
						&& GameWorld.abs(allySecondary.posX - g.posX) < 12800) {

					setAction(58, state);


					if ((flags & 0x1) == 0) {
						posX = g.bounds[0] - 6144;
					} else {
						posX = g.bounds[2] + 6144;
					}


					if (!allySecondary.isAhead(this)) {
						allySecondary.flags ^= 0x1;
					}


					if (allySecondary.kind != 92) {
						allySecondary.setActionWithFlag(52, 2, false);

						GameWorld.knockoutCount++;

						return;
					}


					allySecondary.state = 5;
					allySecondary.setState(18);

					return;
				}

				setAction(24, 1);


				if ((flags & 0x1) == 0) {
					posX = g.bounds[0] - 6144;
					return;
				}

				posX = g.bounds[2] + 6144;

				return;
			}


			for (i = 0; i < GameWorld.smallTargetCount; i++) {
				g = GameWorld.smallTargets[i];


				if (g == null || g.subState == 1 || !g.hasFlag(1)) {
					continue;
				}


				if (!isAhead(g) || GameWorld.abs(g.posY - posY) >= 5120) {
					continue;
				}


				if (GameWorld.abs(g.posX - posX) > 8192 && GameWorld.abs(g.bounds[2] - posX) > 8192) {

					continue;
				}


				if (allySecondary != null && (allySecondary.flags & 0x20000) == 0
						&& GameWorld.abs(allySecondary.posX - g.posX) < 12800) {

					if (!allySecondary.isAhead(this)) {
						allySecondary.flags ^= 0x1;
					}


					setAction(58, 1);


					if ((flags & 0x1) == 0) {
						posX = g.bounds[0] - 3072;
					} else {
						posX = g.bounds[2] + 3072;
					}


					if (allySecondary.kind != 92) {
						allySecondary.setActionWithFlag(52, 2, false);

						GameWorld.knockoutCount++;

						return;
					}


					allySecondary.state = 5;

					allySecondary.setState(18);

					return;
				}

				setAction(24, 1);


				if ((flags & 0x1) == 0) {
					posX = g.bounds[0] - 3072;

					return;
				}

				posX = g.bounds[2] + 3072;

				return;
			}
		}


		if (stats[7] == 1 && GameWorld.speedMode == 0) {
			for (int i = 0; i < GameWorld.exitCount; i++) {
				GameScreen g1;


				// An exit matches when its groupId equals stats[47] and its stats[0] is nonzero.
				// The player is moved onto it and the facing bit is set.
				if ((g1 = GameWorld.exits[i]).groupId == stats[47] && g1.stats[0] != 0) {

					GameWorld.playSound(5);

					g1.state = 1;

					player.posX = g1.posX;
					player.posY = g1.posY;

					player.flags |= 1;

					player.setState(102);
					player.state = 34;

					GameWorld.triggerEvent(26);

					return;
				}
			}
		}


		int i = posX + 2048 >> 12;
		// Facing bit clear gives j=i+1, k=i, m=i-1; facing bit set gives j=i-2, k=i-1, m=i. The
		// body covers columns i-1 and i, so j is the column ahead, k the leading column and m the
		// trailing one.
		int j = i + ((flags & 0x1) == 0 ? 1 : -2);
		int k = i + ((flags & 0x1) == 0 ? 0 : -1);
		int m = i + ((flags & 0x1) == 0 ? -1 : 0);
		int n = posY >> 12;
		int i1 = 0;

		stats[22] = 0;

		int i2;

		if (GameWorld.pauseTimer == 0 && GameWorld.fadeTimer == 0 && GameWorld.messageTimer == 0) {
			i2 = 0;
			if (isPortalTile(getTileAt(i, n)) || isPortalTile(getTileAt(i, n - 1))) {
				posX = (i << 12) + 2048;

				i2 = 1;
			}

			if (isPortalTile(getTileAt(i - 1, n)) || isPortalTile(getTileAt(i - 1, n - 1))) {
				posX = (i << 12) - 2048;

				i2 = 1;
			}

			if (isPortalTile(getTileAt(j, n)) || isPortalTile(getTileAt(j, n - 1))) {
				posX = (i << 12) - 2048;

				i2 = 1;
			}


			if (stats[31] == 1 && !isBeyondReach(GameWorld.anchorObjects[stats[67]])) {

				i2 = 0;
				bool = true;
			}


			boolean bool1 = false;

			for (int idx = 0; idx < GameWorld.pushBlockCount; idx++) {
				GameScreen g1;
				if (GameWorld.abs((g1 = GameWorld.pushBlocks[idx]).posX - player.posX) < 11520
						&& GameWorld.abs(g1.posY - (player.posY + 4096)) < 12800) {

					bool1 = true;
				}
			}

			// An overlapping push block on the facing side cancels portal entry and suppresses the
			// walk.
			if ((stats[32] == 1 || bool1) && !isRivalAhead()) {

				i2 = 0;
				bool = true;
			}


			for (int idx = 0; idx < GameWorld.obstacleCount; idx++) {
				GameScreen g1;
				if (GameWorld.abs((g1 = GameWorld.obstacles[idx]).posX - player.posX) <= 8192
						&& GameWorld.abs(g1.posY - player.posY) <= 10240 && isFacingTarget(g1) && g1.state == 0) {


					i2 = 0;
					bool = true;
				}
			}

			for (int idx = 0; idx < GameWorld.lowObstacleCount; idx++) {
				GameScreen g1;


				if (GameWorld.abs((g1 = GameWorld.lowObstacles[idx]).posX - player.posX) <= 11520
						&& GameWorld.abs(g1.posY - player.posY) <= 2560 && isFacingTarget(g1) && g1.state == 0) {


					i2 = 0;
					bool = true;
				}
			}

			if (i2 != 0) {
				if (state == 6) {
					state = 9;
					subState = 0;

				} else {
					state = 9;
					subState = 1;
				}

				updateState5();

				return;
			}
		}


		// i2 held the portal result until here and is reused as the wall bitmask, so it must start
		// at zero.
		i2 = 0;

		int i3 = 0;
		int i4 = 0;


		// One bit per row above the feet that holds a wall, for the columns ahead, at and behind
		for (int i5 = 0; i5 < 6; i5++) {
			if (isWallTile(getTileAt(j, n - i5))) {
				i2 |= 1 << i5;
			}

			if (isWallTile(getTileAt(k, n - i5))) {
				i3 |= 1 << i5;
			}

			if (isWallTile(getTileAt(m, n - i5))) {
				i4 |= 1 << i5;
			}
		}


		// Each test finds a wall top with clear rows above it; i1 is its height in tiles. Example:
		// i2 = 0b001000 and i3 clear gives i1 = 4. A negative i1 means the step is in the leading
		// column with the trailing column clear.
		if ((i2 & 0x70) == 16 && (i3 & 0x70) == 0) {
			i1 = 5;

		} else if ((i3 & 0x70) == 16 && (i4 & 0x70) == 0) {
			i1 = -5;

		} else if ((i2 & 0x38) == 8 && (i3 & 0x38) == 0) {
			i1 = 4;

		} else if ((i3 & 0x38) == 8 && (i4 & 0x38) == 0) {
			i1 = -4;

		} else if ((i2 & 0x1C) == 4 && (i3 & 0x1C) == 0) {
			i1 = 3;

		} else if ((i2 & 0xE) == 2 && (i3 & 0xE) == 0) {
			i1 = 2;

		} else if ((i2 & 0x7) == 1 && (i3 & 0x7) == 0) {
			i1 = 1;
		} else {
			// No wall in the three lowest rows of either column means level ground, so walk unless
			// an earlier check set bool to suppress it.
			if ((i2 & 0x7) == 0 && (i3 & 0x7) == 0) {

				if (!bool) {
					alignToLedge(i, n);
				}

				return;
			}

			setAction(90, 1);

			return;
		}


		// A step in the leading column moves the landing column back one tile against the facing,
		// and i1 becomes the plain height.
		if (i1 < 0) {
			if ((flags & 0x1) == 0) {
				i--;
			} else {
				i++;
			}

			i1 = -i1;
		}

		if (checkSpecialTile(i1)) {
			alignToLedge(posX >> 12, n);

			return;
		}

		posX = i << 12;


		// (n+1<<12)-1 is the lowest unit inside row n; for n=5 that is 24575.
		if (stats[41] == 1) {
			posY = (n + 1 << 12) - 1;
		}

		if (i1 < 4) {
			playStepAnim(i1);

		} else {
			startFallAnim(i1);
		}
	}

}
