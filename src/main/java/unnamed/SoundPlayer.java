package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Wraps one looping Player. mode 2 mutes instead of stopping, mode 4 recreates the player on every
 * play, and other modes start and stop it.
 */
public class SoundPlayer {
    /** 2=mute mode, 4=recreate mode, other=start/stop */
    public int mode = 2;
    /** Underlying MIDP player instance */
    public Player player;
    /** Force start even if already playing */
    public boolean forceStart = false;
    /** Stop the player even if it is only prefetched */
    public boolean keepPlaying = false;
    /** stopped flag */
    public boolean stopped = false;
    /** The resource path/name to load */
    public String fileName;

    /**
     * Constructs and initializes a SoundPlayer with the given resource.
     * @param fileName resource name/path to the .wav or .mid file
     */
    public SoundPlayer(String fileName) {
        this.fileName = fileName;
        this.load();
    }
    /**
     * Loads (or reloads) the MIDI or WAV player from resource.
     * On error, shows an alert via Alerts.showError.
     */
    public void load() {
        // The content type comes from the file extension; any other extension passes "" to
        // createPlayer.
        String audioType = "";
        if (this.fileName.endsWith("wav")) {
            audioType = "audio/x-wav";
        }
        if (this.fileName.endsWith("mid")) {
            audioType = "audio/midi";
        }

        try {
            // A name without a leading "/" resolves relative to this class's package.
            this.player = Manager.createPlayer(getClass().getResourceAsStream(this.fileName), audioType);
            this.player.prefetch();
            // A loop count of -1 repeats playback indefinitely.
            this.player.setLoopCount(-1);
            this.setMaxVolume();
        } catch (IllegalArgumentException e) {
            // Errors are only shown. After a failed first load, player stays null, and play and
            // stop then return early.
            Alerts.showError("IllegalArgumentException: fileName='" + this.fileName + "'; audioType='" + audioType + "'");
        } catch (MediaException e) {
            Alerts.showError("MediaException");
        } catch (IOException e) {
            Alerts.showError("Cannot open file '" + this.fileName + "'");
        }
    }
    /**
     * Stops and closes the underlying player, freeing resources.
     */
    public void closePlayer() {
        try {
            this.player.stop();
            this.player.deallocate();
            this.player.close();
        } catch (IllegalStateException e) {
            Alerts.showError("IllegalStateException: " + e.getMessage());
        } catch (MediaException e) {
            Alerts.showError("MediaException: " + e.getMessage());
        }
    }
    /**
     * Starts or resumes playback according to the current mode.
     * If player is null, does nothing.
     */
    public void play() {
        if (this.player == null) {
            return;
        }

        try {
            switch (this.mode) {
                case 0:
                    break;
                // In mode 2 the player keeps running; play only unmutes it, then starts it if it
                // is not started yet.
                case 2:
                    this.unmute();
                    break;
                // Closing and reloading restarts the sound from its beginning on every play.
                case 4:
                    if (this.player.getState() == Player.PREFETCHED
                            ||
                            this.player.getState() == Player.STARTED
                            ||
                            this.player.getState() == -1L) {
                        this.closePlayer();
                    }
                    this.load();
                    this.player.start();
                    return; // avoid  player.start() call twice
            }

            // Modes other than 2 and 4 start the player unless it already runs; forceStart starts
            // it anyway.
            if (this.player.getState() != Player.STARTED || this.forceStart) {
                this.player.start();
            }
        } catch (MediaException e) {
            Alerts.showError("MediaException: " + e.getMessage());
        }
    }
    /**
     * When in mute mode, mutes the volume; otherwise ignored.
     */
    public void mute() {
        if (this.mode == 2) {
            ((VolumeControl) this.player.getControl("VolumeControl")).setMute(true);
        }
    }

    /**
     * When in mute mode, unmutes the volume; otherwise ignored.
     */
    public void unmute() {
        if (this.mode == 2) {
            ((VolumeControl) this.player.getControl("VolumeControl")).setMute(false);
        }
    }
    /**
     * Stops playback (or mutes in mute mode), depending on current mode.
     * A player that is only prefetched is left alone unless keepPlaying is set.
     * Catches any MediaException and shows an error.
     */
    public void stop() {
        if (this.player == null) {
            return;
        }

        try {
            switch (this.mode) {
                case 0:
                    break;
                // In mode 2 the player keeps running muted, so unmute resumes it at its current
                // position.
                case 2:
                    this.mute();
                    return;
                case 4:
                    // Only a prefetched or started player is closed; the next play reloads it.
                    if (this.player.getState() != Player.PREFETCHED
                            &&
                            this.player.getState() != Player.STARTED
                            &&
                            this.player.getState() != -1L) {
                        return;
                    }
                    this.closePlayer();

                    return;
            }

            // A prefetched player, one never started or already stopped, is left alone unless
            // keepPlaying is set.
            if (this.player.getState() == Player.PREFETCHED && !this.keepPlaying) {
                return;
            }

            this.player.stop();

        } catch (MediaException e) {
            Alerts.showError("MediaException: " + e.getMessage());
        }
    }
    /**
     * Pauses playback by calling stop() (mute or stop depending on mode).
     */
    public void pause() {
        this.stop();
    }
    /**
     * Resumes playback by calling play().
     */
    public void resume() {
        this.play();
    }
    /**
     * Sets the volume control to maximum (100%).
     */
    public void setMaxVolume() {
        ((VolumeControl) this.player.getControl("VolumeControl")).setLevel(100);
    }
}
