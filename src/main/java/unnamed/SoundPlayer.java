/*
 * Plays sound resources through MMAPI players kept in arrays parallel to the constructor's paths,
 * MIME indices and enabled flags, all indexed by sound number. load() creates a realized,
 * prefetched player, play() starts it and records the sound and loop count for replay(), and
 * release() closes it. Disabled sounds are skipped by load, play, stop and release, and these
 * per-sound methods log exceptions instead of throwing them.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {

	/**
	 * Indexed by the mimeIndices entries; formatIndex maps a file extension to the same index.
	 */
	private static final String[] mimeTypes = {"audio/x-wav", "audio/midi"};
	
    private String[] resourcePaths;
    private int[] mimeIndices;
    private boolean[] enabled;
    private int count;
    private Player[] players;
    private int currentSound;
    private int currentLoops;

    public SoundPlayer(String[] resPath, int[] mimeIdx, boolean[] enabled) {
		resourcePaths = resPath;
        mimeIndices = mimeIdx;
        this.enabled = enabled;
        count = resourcePaths.length;
        players = new Player[count];
        // -1 means nothing has been played; a replay() before any play() then fails inside play()
        // and is only logged.
        currentSound = -1;
        currentLoops = 0;
	}

    public boolean load(int i) {
        try {
            if (!enabled[i]) {
                return(false);
            }
            // An existing player is closed first so that reloading does not leave the old one
            // open.
            if (players[i] != null) {
                release(i);
            }
			InputStream stream = getClass().getResourceAsStream(resourcePaths[i]);
			// A MIME index of -1 from formatIndex throws here; the exception is logged and load()
			// returns false.
			players[i] = Manager.createPlayer(stream, mimeTypes[mimeIndices[i]]);
            players[i].realize();
            players[i].prefetch();
            return(true);
        } catch (Exception e) {
            Log.logDebug("Player::load(" + i + ") : " + e);
        }
        return(false);
    }
    
	public void play(int index, int loops) {
		try {
			// A running sound is not restarted.
			if (enabled[index] && players[index].getState() != Player.STARTED) {
				// A loop count of 0 becomes 1, so play(i, 0) plays once; MMAPI's setLoopCount
				// rejects 0. A sound that was never loaded fails on the null player and is only
				// logged.
				if (loops == 0) {
					loops = 1;
				}
				players[index].setLoopCount(loops);
				players[index].start();
				currentSound = index;
				currentLoops = loops;
			}
		} catch (Exception e) {
			Log.logDebug("Player::play(" + index + ") : " + e);
		}
	}

	public void stop(int i) {
        try {
            if (enabled[i]) {
                players[i].stop();
            }
        } catch (Exception e) {
            Log.logDebug("Player::stop(" + i + ") : " + e);
        }
    }

    public void stopAll() {
        for (int i = 0; i < count; i++) {
            if (enabled[i] && players[i] != null) {
                stop(i);
            }
        }
    }

    public void release(int i) {
        try {
            if (enabled[i]) {
                stop(i);
                // Setting the slot to null lets load() and releaseAll() treat the sound as not
                // loaded.
                players[i].close();
                players[i] = null;
            }
        } catch (Exception e) {
            Log.logDebug("Player::clear(" + i + ") : " + e);
        }
    }

	public void releaseAll() {
		for (int i = 0; i < count; i++) {
			if (!enabled[i] || players[i] == null) {
				continue;
			}
			release(i);
		}
	}

	public void loadAll() {
		for (int i = 0; i < count; i++) {
			load(i);
		}
	}

    /**
     * File extension to format index.
     *
     * @param s the file extension to map to an index
     * @return an index into the array which contains all MIME type strings, or -1
     */
    public static int formatIndex(String s) {
        if ("wav".equals(s)) {
            return(0);
        }
        if ("mid".equals(s)) {
            return(1);
        }
        return -1;
    }

    /**
     * Replay the current sound.
     */
    public void replay() {
        play(currentSound, currentLoops);
    }

}
