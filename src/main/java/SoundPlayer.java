/*
 * Plays audio tracks held as raw bytes in a 31-slot array that loadSounds fills from an archive.
 * Callers name a track through requestTrack, and a background thread in run polls for that
 * request, closes any previous player, then starts a new one. stop ends the polling loop, and
 * stopPlayer closes the current player.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer implements Runnable {

	public static boolean running;
	public static int requestedTrack = -1;
	public static int currentTrack = -1;
	private static byte[][] tracks = null;
	public static Player player = null;

	/**
	 * Passing true loads only slot 0, and false loads slots 1 to 30. Filled slots are skipped, so
	 * repeated calls never reread them, and entries read as null leave their slot empty.
	 */
	public static void loadSounds(boolean first) {
		if (tracks == null) {
			tracks = new byte[31][];
		}
		System.gc();
		GameWorld.openArchive("/s", false);

		try {
			if (first) {
				if (tracks[0] == null) {
					tracks[0] = GameWorld.readEntry(0, false);
				}
			} else {
				// track 0 is only loaded by the first pass
				for (int i = 1; i < 31; i++) {
					if (tracks[i] == null) {
						byte[] b = GameWorld.readEntry(i, false);
						if (b != null) {
							tracks[i] = b;
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the catch, so the archive is closed even when a read throws.
		GameWorld.closeArchive();
		System.gc();
	}

	public static boolean isPlaying() {
		if (player != null && player.getState() == Player.STARTED) {
			return true;
		}
		return false;
	}

	public static int getLoadedTrack() {
		if (currentTrack == -1 || tracks[currentTrack] == null) {
			return -1;
		}
		return currentTrack;
	}

	public static synchronized void requestTrack(int trackIndex) {

		// A request made while a player is started is dropped, not queued.
		if (isPlaying()) {
			return;
		}

		// Indices 7 and 8 are redirected, so requestTrack(7) plays the data in slot 13 and
		// requestTrack(8) plays slot 14.
		switch (trackIndex) {
		case 7:
			trackIndex = 13;
			break;
		case 8:
			trackIndex = 14;
			break;
		}
		if (tracks[trackIndex] == null) {
			return;
		}
		requestedTrack = trackIndex;
	}

	public static int getCurrentTrack() {
		return currentTrack;
	}

	private static void stopAndClose(int idx) {
		try {
			if (Player.STARTED == player.getState()) {
				player.stop();
			}
			if (Player.PREFETCHED == player.getState() && idx < 31) {
				player.deallocate();
			}
			player.close();
			player = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopPlayer() {
		try {
			if (currentTrack != -1 && player != null) {
				stopAndClose(currentTrack);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void stop() {
		running = false;
	}

	public final void run() {

		running = true;

		while (running) {
			if (requestedTrack != -1) {
				try {
					if (currentTrack != -1 && player != null) {
						stopAndClose(currentTrack);
					}
					// Locks the same monitor as requestTrack, so a request cannot land between
					// copying it and clearing it and then be lost.
					synchronized (SoundPlayer.class) {
						currentTrack = requestedTrack;
						requestedTrack = -1;
					}
					InputStream inputStream = new ByteArrayInputStream(
							tracks[currentTrack]);

					// pick the content type from the data's header
					if ((tracks[currentTrack][0]) == 'R'
							&& tracks[currentTrack][1] == 'I'
							&& (tracks[currentTrack][2] == 'F')
							&& tracks[currentTrack][3] == 'F') {
						player = Manager.createPlayer(inputStream, "audio/x-wav");
					} else if ((tracks[currentTrack][0]) == '#'
							&& (tracks[currentTrack][1] == '!')
							&& (tracks[currentTrack][2] == 'A')
							&& (tracks[currentTrack][3] == 'M')
							&& (tracks[currentTrack][4] == 'R')) {
						player = Manager.createPlayer(inputStream, "audio/amr");
					} else {
						player = Manager.createPlayer(inputStream, "audio/midi");
					}
					if (player != null){
						player.start();
					}
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// With no request pending, the loop spins and yields the processor.
				Thread.yield();
			}
		}
	}

}
