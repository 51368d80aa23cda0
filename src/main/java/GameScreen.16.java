import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas implements Runnable
{
	public int posX;
	
	public int posY;
	
	public int fallTimer;
	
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
	
	public static int[] moveXTable;
	
	public static int[] angleTable;
	
	public static GameScreen player;
	
	public static GameScreen allyPrimary;
	
	public static GameScreen allySecondary;
	
	public static GameScreen helpScreen;
	
	public static GameScreen aboutScreen;
	
	public static boolean slowMotion;
	
	// Counts the free tiles next to (x, y) in the given direction up to the first wall.
	private static int countFreeTiles(int x, int y, int direction)
	{
		x >>= 12;
		y >>= 12;
		int step;
		if(direction == 0)
			step = 1;
		else
			step = -1;
		int steps = 0;
		for(int k = x + step; !isWallTile(getTileAt(k, y)); k += step)
			steps++;
		return steps;
	}
	
	private void tryLedgeGrabForward()
	{
		int tx = posX + 4096 >> 12;
		int ty = posY >> 12;
		if(isWallTile(getTileAt(tx - 2, ty - 3)) || isWallTile(getTileAt(tx - 2, ty - 2)) || isWallTile(getTileAt(tx - 2, ty - 1)))
			return;
		if(getTileAt(tx - 1, ty - 3) == 8 || getTileAt(tx - 1, ty - 2) == 8 || getTileAt(tx - 1, ty - 1) == 8)
			return;
		// Direction 1 counts tiles toward negative x, which matches the facing bit set below. The
		// grab needs at least two free tiles.
		if(countFreeTiles(posX, posY, 1) > 1)
		{
			flags |= 1;
			state = 9;
			stats[22] = 1;
			subState = 2;
			flags &= 0xdfffffff;
			stats[3] = posY;
			cooldown = 0;
		}
	}
	
	private void tryLedgeGrabBackward()
	{
		int tx = posX - 4096 >> 12;
		int ty = posY >> 12;
		if(isWallTile(getTileAt(tx + 2, ty - 3)) || isWallTile(getTileAt(tx + 2, ty - 2)) || isWallTile(getTileAt(tx + 2, ty - 1)))
			return;
		if(getTileAt(tx + 1, ty - 3) == 8 || getTileAt(tx + 1, ty - 2) == 8 || getTileAt(tx + 1, ty - 1) == 8)
			return;
		if(countFreeTiles(posX, posY, 0) > 1)
		{
			flags &= -2;
			state = 9;
			stats[22] = 1;
			subState = 2;
			flags &= 0xdfffffff;
			stats[3] = posY;
			cooldown = 0;
		}
	}
	
	private void handleInput3()
	{
		boolean combatKey = (GameWorld.keysPressed & 0x1010) != 0;
		boolean jumpKey = (GameWorld.keysPressed & 2) != 0;
		boolean specialKey = (GameWorld.keysPressed & 0x2040) != 0;
		boolean backKey = (GameWorld.keysPressed & 8) != 0;
		boolean leftKey = (GameWorld.keysHeld & 0x404) != 0;
		boolean rightKey = (GameWorld.keysHeld & 0x900) != 0;
		// Movement and jump keys return early, so the firing logic below does not run on that
		// tick.
		if(jumpKey)
		{
			tryLedgeGrabForward();
			return;
		}
		if(backKey)
		{
			tryLedgeGrabBackward();
			return;
		}
		if(leftKey)
		{
			state = 11;
			return;
		}
		if(rightKey)
		{
			state = 11;
			return;
		}
		if(action == 95)
		{
			if(frameIndex == 1)
			{
				spawnAttachments(0);
				GameWorld.playSound(15);
				int yy = posY >> 8;
				int xx = posX >> 8;
				yy -= 28;
				if((flags & 1) != 0)
					xx -= 10;
				else
					xx += 10;
				xx = findSafeLandingColumn(xx, yy);
				int shotArgs[];
				if((flags & 1) != 0)
					shotArgs = new int[] {
						-4096, 0, 0, 0, 0, 0, 
						0
					};
				else
					shotArgs = new int[] {
						4096, 0, 0, 0, 0, 0, 0
					};
				shotArgs[4] = 0;
				GameScreen entity = new GameScreen(7, 3, xx, yy, shotArgs);
				entity.owner = this;
				// stats[5] is 2 here, so this takes from stats[43].
				if(stats[5] == 2)
					decrementCounter(stats[5], 1);
				int effectArgs[] = new int[] {
					posY + 1792
				};
				int baseX = posX >> 8;
				int offsetX;
				if((flags & 1) == 0)
					offsetX = 30;
				else
					offsetX = -30;
				GameScreen entity2 = new GameScreen(17, -1, baseX + offsetX, yy, effectArgs);
				entity2.flags |= flags & 1;
				entity.update();
				stats[24] = 0;
				GameWorld.shotCount++;
			} else
			if(isAtLastFrame())
			{
				cooldown = 20;
				setState(94);
			}
		} else
		if(action == 182)
		{
			int args[] = new int[4];
			if(frameIndex <= 2 && stats[24] == 1)
			{
				// Letting go of fire during frames 0 to 2 gives a weaker horizontal launch (512
				// against 1536) and jumps the animation to frame 3.
				if((GameWorld.keysHeld & 0x4020) == 0)
				{
					args[0] = (flags & 1) == 0 ? 512 : -512;
					args[1] = -1536;
					args[2] = 0;
					args[3] = 512;
					frameIndex = 3;
					stats[24] = -1;
				}
			} else if(stats[24] == 1)
			{
				args[0] = (flags & 1) != 0 ? -1536 : 1536;
				args[1] = -1536;
				args[2] = 0;
				args[3] = 512;
				stats[24] = -1;
			}
			// stats[24] acts as a latch. 1 means armed, -1 means fire on this tick, and 0 means
			// already fired, so only one shot leaves per cycle.
			if(stats[24] == -1)
			{
				GameWorld.shakeScreen(8, 8);
				int yy = (posY >> 8) + -58 + 7;
				int xx = (posX >> 8) + ((flags & 1) != 0 ? -42 : 42);
				GameScreen entity = new GameScreen(28, 3, xx, yy, args);
				GameWorld.shotCount++;
				GameWorld.register(entity);
				entity.owner = this;
				entity.flags |= flags & 1;
				decrementCounter(32, 1);
				if(stats[14] <= 0)
					if((stats[6] & 4) != 0 && stats[13] > 0)
						stats[5] = 4;
					else
						stats[5] = 1;
				GameWorld.redrawFlags |= 0xffff0000;
				stats[24] = 0;
			}
			if(isAtLastFrame())
			{
				cooldown = 20;
				setState(181);
			}
		} else
		if(action == 115)
		{
			if(frameIndex == 1 && stats[13] > 0)
			{
				GameWorld.playSound(16);
				spawnAttachments(0);
				// Here xx holds the y pixel and yy the x pixel. The constructor takes x first, so
				// the pair is passed as (yy, xx).
				int xx = posY >> 8;
				int yy = posX >> 8;
				xx -= 30;
				if((flags & 1) != 0)
					yy -= 54;
				else
					yy += 54;
				int args[] = new int[0];
				GameScreen entity = new GameScreen(87, 7, yy, xx, args);
				if((flags & 1) != 0)
					entity.flags |= 1;
				decrementCounter(4, 1);
				if(stats[13] == 0)
					stats[5] = 1;
			} else
			if(isAtLastFrame())
			{
				cooldown = 20;
				setState(114);
			}
		} else
		if(action == 117)
		{
			if(frameIndex == 1 && stats[35] > 0)
				spawnAttachments(0);
			// Frames 1 to 3 each fire a shot, so one burst costs up to three from stats[35]. The
			// sound and attachments come only on frame 1.
			if(stats[35] > 0 && (frameIndex == 1 || frameIndex == 2 || frameIndex == 3))
			{
				if(frameIndex == 1)
					GameWorld.playSound(17);
				int xx = posY >> 8;
				int yy = posX >> 8;
				xx -= 28;
				if((flags & 1) != 0)
					yy -= 20;
				else
					yy += 20;
				int shotArgs[];
				if((flags & 1) != 0)
					shotArgs = (new int[] {
						-4096, 0, 0, 0, 0, 0, 0
					});
				else
					shotArgs = (new int[] {
						4096, 0, 0, 0, 0, 0, 0
					});
				shotArgs[4] = 11;
				GameScreen entity = new GameScreen(7, 3, yy, xx, shotArgs);
				int effectArgs[] = (new int[] {
					posY + 1792
				});
				int baseX = posX >> 8;
				int offsetX;
				if((flags & 1) == 0)
					offsetX = 30;
				else
					offsetX = -30;
				GameScreen entity2 = new GameScreen(17, -1, baseX + offsetX, xx, effectArgs);
				entity2.flags |= flags & 1;
				entity.owner = this;
				entity.update();
				decrementCounter(8, 1);
				if(stats[35] <= 0)
				{
					stats[6] &= -9;
					stats[6] &= -17;
					stats[5] = 1;
				}
			} else
			if(isAtLastFrame())
			{
				cooldown = 20;
				setState(116);
			}
		} else
		if(action == 94 || action == 114 || action == 116 || action == 181)
		{
			if(combatKey)
				if((flags & 1) == 0)
				{
					// Bit 0 set means facing negative x. The turn is kept only if at least one
					// free tile lies that way; otherwise it is flipped back.
					flags |= 1;
					if(countFreeTiles(posX, posY, flags & 1) != 0)
						cooldown = 20;
					else
					{
						cooldown = 0;
						flags ^= 1;
					}
				} else
				{
					tryLedgeGrabForward();
				}
			if(specialKey)
				if((flags & 1) != 0)
				{
					flags ^= 1;
					if(countFreeTiles(posX, posY, flags & 1) != 0)
						cooldown = 20;
					else
					{
						cooldown = 0;
						flags ^= 1;
					}
				} else
				{
					tryLedgeGrabBackward();
				}
			resetActionState();
			if((GameWorld.keysHeld & 0x4020) != 0)
			{
				resetDirectionFlag();
				// Weapon ids in stats[5] are single bits: 1 and 2 fire action 95, 4 fires 115, 8
				// and 16 fire 117, and 32 fires 182 and arms the stats[24] latch.
				if(player.stats[5] == 1)
					player.setState(95);
				else
				if(player.stats[5] == 2)
					player.setState(95);
				else
				if(player.stats[5] == 4)
					player.setState(115);
				else
				if(player.stats[5] == 32)
				{
					player.setState(182);
					stats[24] = 1;
				} else
				if(player.stats[5] == 8)
					player.setState(117);
				else
				if(player.stats[5] == 16)
					player.setState(117);
				cooldown = 20;
			}
		}
		// When the cooldown runs out the player returns to state 11 and bit 29 is set. A ledge
		// grab and updateGroundState clear that bit again.
		if(cooldown <= 0)
		{
			state = 11;
			flags |= 0x20000000;
		}
	}

	private void updateGroundState()
	{
		if(updateWalk(false))
		{
			return;
		} else
		{
			flags &= 0xdfffffff;
			if(stats[65] == 1)
				setState(152);
			else
				setState(51);
			return;
		}
	}

	private boolean tryShiftAndCollide(boolean checkBlocked)
	{
		if((flags & 1) == 0)
			posX += 8192;
		else
			posX -= 8192;
		// This probes a point two tiles ahead and four tiles up. Both return paths undo the shift,
		// so posX and posY come back unchanged; only flags and the enemy are left altered.
		posY -= 16384;
		if(checkBlocked && !canStand(true))
			flags |= 0x20000;
		for(int i = 0; i < GameWorld.enemyCount; i++)
		{
			GameScreen e = GameWorld.enemies[i];
			if(e.kind != 19211 || e.state == 0 || e.state == 2 || e.state == 3 || GameWorld.abs(posX - e.posX) >= 8192 || GameWorld.abs(posY - e.posY) >= 4096)
				continue;
			if((flags & 1) == 0)
				posX -= 8192;
			else
				posX += 8192;
			posY += 16384;
			// The enemy is placed 13312 units (3.25 tiles) in front of the player, then turned if
			// needed.
			e.posX = posX + ((flags & 1) != 0 ? -13312 : 13312);
			if(e.isAhead(this))
				e.flags ^= 1;
			setAction(52, 1);
			e.setActionWithFlag(56, 4, true);
			increaseCombo();
			return true;
		}

		if((flags & 1) == 0)
			posX -= 8192;
		else
			posX += 8192;
		posY += 16384;
		return false;
	}

	private void fallbackStep()
	{
		if(!tryShiftAndCollide(true))
		{
			setAction(30, 1);
			return;
		} else
		{
			return;
		}
	}

	private void jumpToNextTile()
	{
		setState(29);
		// Adding half a tile (2048) before masking rounds posX to the nearest tile boundary, since
		// + binds tighter than &: 10240 (2.5 tiles) becomes 12288, while 10239 becomes 8192.
		posX = posX + 2048 & 0xfffff000;
		if(!tryShiftAndCollide(false))
			fallbackStep();
	}

	public final void takeDamage(int damage, int side, int attackType)
	{
		if(stats[57] > 0)
			return;
		// The 12-tick hit window restarts before the remaining early returns. A hit ignored for
		// state, action or health still blocks further hits for 12 ticks, except after a death,
		// where it is reset to 0.
		stats[57] = 12;
		if(action == 102 || action == 103 || action == 104 || state == 34)
			return;
		flags &= 0xdfffffff;
		if(health <= 0)
			return;
		if(state == 2)
			return;
		if(action == 150)
			return;
		// When stats[25] is nonzero, slow motion and running scripts no longer block damage.
		if(stats[25] == 0)
		{
			if(slowMotion)
				return;
			if(GameWorld.scriptRunning && !GameWorld.scriptAllowsDamage)
				return;
		}
		// A negative damage raises health but skips the HUD and hit bookkeeping below.
		health -= damage;
		if(damage > 0)
		{
			GameWorld.redrawFlags |= 0xffff0000;
			GameWorld.onPlayerHit();
			stats[10] = 0;
			GameWorld.idleTimer = 0;
		}
		if(health <= 0)
		{
			stats[65] = 0;
			if(state != 3 && state != 4)
			{
				if(state == 11)
				{
					flags |= 0x10000;
					setActionWithFlag(67, 2, true);
				} else
				if(attackType == 5 || attackType == 4 || attackType == 21)
				{
					if(side == (flags & 1))
					{
						setActionWithFlag(151, 2, false);
						// stats[65] = 1 marks a death while facing the side the hit came from.
						// updateGroundState uses it to choose state 152 over 51.
						stats[65] = 1;
					} else
					{
						setActionWithFlag(92, 2, false);
					}
				} else
				if(attackType == 6)
				{
					if(side == (flags & 1))
					{
						setActionWithFlag(151, 2, false);
						stats[65] = 1;
					} else
					{
						setActionWithFlag(92, 2, true);
					}
				} else
				if(side == (flags & 1))
				{
					setActionWithFlag(151, 2, false);
					stats[65] = 1;
				} else
				{
					setActionWithFlag(92, 2, false);
				}
				stats[57] = 0;
				spawnAttachments(1);
				return;
			}
			return;
		}
		spawnAttachments(2);
		if(state == 11)
		{
			flags |= 0x10000;
			setActionWithFlag(67, 11, true);
			return;
		}
		if(canBeStunned() || attackType == 21 && state != 9 && state != 6)
		{
			flags |= 0x8000;
			if((flags & 0x20000) == 0)
				setState(55);
			else
				setState(57);
			// This overwrites whatever state setState chose.
			state = 1;
		}
	}

	private static boolean stepPlayerIfClear(int dir)
	{
		int lastPosX = player.posX;
		if(dir != 0)
			player.posX -= 2304;
		else
			player.posX += 2304;
		int tx = player.posX >> 12;
		int ty = player.posY >> 12;
		if(dir != 0)
			tx--;
		else
			tx++;
		// The wall test uses the tile beyond the moved position, one row above the feet.
		if(isWallTile(getTileAt(tx, ty - 1)))
		{
			player.posX = lastPosX;
			return false;
		}
		for(int i = 0; i < GameWorld.barrierCount; i++)
		{
			GameScreen obstacle = GameWorld.barriers[i];
			if(obstacle.state != 0)
				continue;
			if(!intersects(player.buildBounds(), obstacle.buildBounds()))
				continue;
			// On a barrier the player is snapped one tile past its edge. A false result here does
			// not mean posX was restored.
			if(dir != 0)
				player.posX = obstacle.bounds[2] + 4096;
			else
				player.posX = obstacle.bounds[0] - 4096;
			return false;
		}

		return true;
	}

	private boolean canBeStunned()
	{
		if(state != 11 && state != 31 && action != 48 && action != 54 && action != 49 && action != 147 && action != 83 && action != 97 && action != 85 && action != 86 && action != 87 && action != 88 && action != 93 && action != 47 && action != 144 && action != 97 && action != 89 && action != 96 && action != 195 && action != 102 && action != 103 && action != 104 && state != 34 && action != 150 && action != 24 && action != 58 && action != 26 && action != 20 && action != 25 && action != 97 && action != 50 && action != 55 && action != 55 && action != 92 && action != 92 && action != 151 && action != 92 && action != 80 && action != 112 && state != 4 && action != 7 && action != 16 && action != 17 && action != 18 && action != 179 && action != 134 && action != 135 && action != 52 && action != 9 && action != 10 && action != 15)
			return true;
		return false;
	}

	private static void findNearestEnemies()
	{
		helpScreen = null;
		aboutScreen = null;
		Object scratchLeft = null;
		Object scratchRight = null;
		for(int i = 0; i < GameWorld.grabTargetCount; i++)
		{
			GameScreen entity = GameWorld.grabTargets[i];
			if(entity.stats[5] != 2 || !entity.hasFlag(4) || entity.state != 1)
				continue;
			GameScreen solid = findEntityBetween(entity, player, player.posY - 15360, player.posY);
			if(isSolid(solid))
				continue;
			if(entity.posY >= player.posY - 15360 && entity.posY <= player.posY)
				if(player.posX > entity.posX)
				{
					if(helpScreen == null || helpScreen.posX < entity.posX)
						helpScreen = entity;
				} else
				if(aboutScreen == null || aboutScreen.posX > entity.posX)
					aboutScreen = entity;
		}

		if((player.flags & 1) != 0)
		{
			// After the swap, helpScreen is the nearest valid target behind the player and
			// aboutScreen the nearest ahead. A target at exactly the player's x counts as the
			// positive-x side.
			GameScreen swap = helpScreen;
			helpScreen = aboutScreen;
			aboutScreen = swap;
		}
	}

	private static void findTargetsWithRange(boolean nearOnly)
	{
		findClosestTargets(nearOnly, 4);
	}

	private static void findClosestTargets(boolean nearOnly, int flag)
	{
		allyPrimary = null;
		allySecondary = null;
		for(int i = 0; i < GameWorld.enemyCount; i++)
		{
			GameScreen enemy = GameWorld.enemies[i];
			if((enemy.flags & 0x800000) != 0 || enemy.state == 3 || enemy.state == 8 || enemy.state == 2 || (enemy.flags & 0x40000000) == 0 && !enemy.hasFlag(flag))
				continue;
			if(!enemy.hasFlag(flag))
				continue;
			if(enemy.health <= 0)
				continue;
			// The vertical reach is one tile when nearOnly and three tiles otherwise. Static
			// targets use 2.5 tiles vertically and 10 tiles horizontally.
			if(nearOnly && GameWorld.abs(player.posY - enemy.posY) > 4096)
				continue;
			if(!nearOnly && GameWorld.abs(player.posY - enemy.posY) > 12288)
				continue;
			if(player.posX > enemy.posX)
			{
				if(allyPrimary == null || allyPrimary.posX < enemy.posX)
					allyPrimary = enemy;
			} else
			if(allySecondary == null || allySecondary.posX > enemy.posX)
				allySecondary = enemy;
		}

		for(int i = 0; i < GameWorld.staticTargetCount; i++)
		{
			GameScreen enemy = GameWorld.staticTargets[i];
			if(enemy.state == 7 || !enemy.hasFlag(flag))
				continue;
			if(GameWorld.abs(player.posY - enemy.posY) > 10240)
				continue;
			if(GameWorld.abs(player.posX - enemy.posX) > 40960)
				continue;
			if(player.posX > enemy.posX)
			{
				if(allyPrimary == null || allyPrimary.posX < enemy.posX)
					allyPrimary = enemy;
			} else
			if(allySecondary == null || allySecondary.posX > enemy.posX)
				allySecondary = enemy;
		}

		// Drop targets that have a blocking object between them and the player.
		for(int i = 0; i < GameWorld.coverCount; i++)
		{
			GameScreen entity = GameWorld.covers[i];
			// The cover lies between the player and the target only when the two x distances have
			// opposite signs. Each is shifted to pixels first so the product stays inside int: two
			// 20-tile gaps give 81920 * 81920, which overflows, but 320 * 320 does not.
			if(allyPrimary != null && entity.state != 4 && (entity.posX - player.posX >> 8) * (entity.posX - allyPrimary.posX >> 8) < 0 && player.posY > entity.posY - 5120 && player.posY < entity.posY + 5120)
				allyPrimary = null;
			if(allySecondary != null && entity.state != 4 && (entity.posX - player.posX >> 8) * (entity.posX - allySecondary.posX >> 8) < 0 && player.posY > entity.posY - 5120 && player.posY < entity.posY + 5120)
				allySecondary = null;
		}

		for(int i = 0; i < GameWorld.tallCoverCount; i++)
		{
			GameScreen entity = GameWorld.tallCovers[i];
			if(allyPrimary != null && entity.state != 4 && (entity.posX - player.posX >> 8) * (entity.posX - allyPrimary.posX >> 8) < 0 && player.posY > entity.posY - 8960 && player.posY < entity.posY + 8960)
				allyPrimary = null;
			if(allySecondary != null && entity.state != 4 && (entity.posX - player.posX >> 8) * (entity.posX - allySecondary.posX >> 8) < 0 && player.posY > entity.posY - 8960 && player.posY < entity.posY + 8960)
				allySecondary = null;
		}

		for(int i = 0; i < GameWorld.crateCount; i++)
		{
			GameScreen item = GameWorld.crates[i];
			if(allyPrimary != null && item.state == 0 && (item.posX - player.posX >> 8) * (item.posX - allyPrimary.posX >> 8) < 0 && player.posY > item.posY - 5120 && player.posY < item.posY + 5120)
				allyPrimary = null;
			if(allySecondary != null && item.state == 0 && (item.posX - player.posX >> 8) * (item.posX - allySecondary.posX >> 8) < 0 && player.posY > item.posY - 5120 && player.posY < item.posY + 5120)
				allySecondary = null;
		}

		for(int i = 0; i < GameWorld.tallCrateCount; i++)
		{
			GameScreen item = GameWorld.tallCrates[i];
			if(allyPrimary != null && item.state == 0 && (item.posX - player.posX >> 8) * (item.posX - allyPrimary.posX >> 8) < 0 && player.posY > item.posY - 8960 && player.posY < item.posY + 8960)
				allyPrimary = null;
			if(allySecondary != null && item.state == 0 && (item.posX - player.posX >> 8) * (item.posX - allySecondary.posX >> 8) < 0 && player.posY > item.posY - 8960 && player.posY < item.posY + 8960)
				allySecondary = null;
		}

		for(int i = 0; i < GameWorld.barrierCount; i++)
		{
			GameScreen obstacle = GameWorld.barriers[i];
			if(allyPrimary != null && obstacle.state == 0 && (obstacle.posX - player.posX >> 8) * (obstacle.posX - allyPrimary.posX >> 8) < 0 && intersects(player.buildBounds(), obstacle.buildBounds()))
				allyPrimary = null;
			if(allySecondary != null && obstacle.state == 0 && (obstacle.posX - player.posX >> 8) * (obstacle.posX - allySecondary.posX >> 8) < 0 && intersects(player.buildBounds(), obstacle.buildBounds()))
				allySecondary = null;
		}

		int ptx = player.posX >> 12;
		int pty = player.posY >> 12;
		if(nearOnly && allyPrimary != null)
		{
			int etx = allyPrimary.posX >> 12;
			// With nearOnly, any wall tile two rows above the player's feet between player and
			// target drops that target.
			for(int x = etx; x < ptx; x++)
				if(isWallTile(getTileAt(x, pty - 2)))
				{
					allyPrimary = null;
					break;
				}

		}
		if(nearOnly && allySecondary != null)
		{
			int etx = allySecondary.posX >> 12;
			for(int x = ptx; x < etx; x++)
				if(isWallTile(getTileAt(x, pty - 2)))
				{
					allySecondary = null;
					break;
				}

		}
		// allyPrimary ends as the nearest target behind the player and allySecondary the nearest
		// ahead.
		if((player.flags & 1) != 0)
		{
			GameScreen swap = allyPrimary;
			allyPrimary = allySecondary;
			allySecondary = swap;
		}
		if(!nearOnly && allyPrimary != null && !allyPrimary.hasFlag(flag))
			allyPrimary = null;
		if(!nearOnly && allySecondary != null && !allySecondary.hasFlag(flag))
			allySecondary = null;
	}

	private static void increaseCombo()
	{
		GameWorld.redrawFlags |= 0x200000;
		// Each call adds 20, capped at 100, so five increments fill the meter.
		player.stats[23] += 20;
		if(player.stats[23] > 100)
			player.stats[23] = 100;
	}

	private boolean tryCollectItem(int mask)
	{
		if(GameWorld.elevatorsLocked)
			return false;
		if(stats[9] == 1)
		{
			Object selected = null;
			for(int i = 0; i < GameWorld.elevatorCount; i++)
			{
				GameScreen platform = GameWorld.elevators[i];
				// Only the first elevator in the matching group is examined. If it is not at the
				// endpoint the mask asks for, the result is false.
				if(platform.groupId != stats[8])
					continue;
				if((mask & 2) != 0 && platform.stats[6] == 1 && platform.posY == platform.stats[0])
				{
					GameWorld.callElevator(stats[8], -1);
					return true;
				}
				if((mask & 1) != 0 && platform.stats[6] == 1 && platform.posY == platform.stats[1])
				{
					GameWorld.callElevator(stats[8], -1);
					return true;
				}
				return false;
			}

		}
		return false;
	}

	// Returns the x at which a shot may start, or -1 when the start tile lies inside a wall.
	private int findSafeLandingColumn(int x, int y)
	{
		if(stats[75] != 0)
			return x;
		// Positions arrive in pixels (pos >> 8), and one tile is 16 pixels (4096 units).
		x >>= 4;
		y >>= 4;
		int startX = x;
		boolean blocked = false;
		if((flags & 1) == 0)
		{
			// This reads the player's 0x20000 flag, not this object's own.
			if((player.flags & 0x20000) == 0 && isWallTile(getTileAt(x, y)))
				y--;
			for(; isWallTile(getTileAt(x, y)) && !blocked; x++)
			{
				if(x << 12 >= GameWorld.levelWidth)
					blocked = true;
			}

			// This holds only when the wall walk never advanced, that is, when the start tile was
			// clear. The result is the pixel just inside that tile's near edge: pixel 165 is tile
			// 10 and gives 161 here, or 175 when facing negative x.
			if(!blocked && x <= startX)
				return (x << 4) + 1;
		} else
		{
			if((player.flags & 0x20000) == 0 && isWallTile(getTileAt(x, y)))
				y--;
			for(; isWallTile(getTileAt(x, y)) && !blocked; x--)
			{
				if(x << 12 <= 0)
					blocked = true;
			}

			if(!blocked && x >= startX)
				return (x << 4) + 15;
		}
		return -1;
	}

	private static void decrementCounter(int kind, int amount)
	{
		// pistolOnly is cleared even when cheat 14 skips the deduction.
		if(kind != 1)
			GameWorld.pistolOnly = false;
		if(GameWorld.cheats[14] == 1)
			return;
		if(kind == 1)
			;
		else
		if(kind == 2)
			player.stats[43] -= amount;
		else
		if(kind == 4)
			player.stats[13] -= amount;
		else
		if(kind == 32)
			player.stats[14] -= amount;
		else
		if(kind == 8)
			player.stats[35] -= amount;
		else
		if(kind == 16)
			player.stats[35] -= amount;
	}
}
