/*
 * Plays alert sounds, either from built-in resource files or from paths on the file system,
 * through JavaFX MediaPlayer. Players are cached by path and built the first time a path is used.
 * The public play methods stop the last player before starting a new one, so only the most recent
 * sound can be stopped later.
 */
package com.alrito.erp.weightscale.utils;

import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javafx.animation.Animation;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

public class WeightScaleMediaUtil {

    /**
     * Maps each path to its player. The cycle count is set only when a player is first created, so
     * a later call with a different count reuses the first setting.
     */
    private static final Map<String, MediaPlayer> mediaPlayersCache = new HashMap<>();
    
    private static final String ALERT_SOUND_FROM_RESOURCES = "alert-from-resources.wav";
    
    private static final String REACH_WEIGHT_SOUND_FROM_RESOURCES = "reach-required-weight.mp3";
    
    /**
     * Only this player can be stopped by stopPlayer. Players started earlier keep running.
     */
    private static MediaPlayer lastPlayer = null;
    
    public static void playAlert() {
        stopPlayer();
        // INDEFINITE repeats the alert until stopPlayer is called.
        playSound(ALERT_SOUND_FROM_RESOURCES, Animation.INDEFINITE);
    }

    public static void playReachWeightSound() {
        stopPlayer();
        playSound(REACH_WEIGHT_SOUND_FROM_RESOURCES, 1);
    }
    
    public static void playSound(String path, int cycleCount) {
        // The value "none" turns off a configured sound without an error.
        if (ObjectChecker.areEqual(path, "none")) {
            return;
        }
        MediaPlayer player = fetchMediaPlayerFor(path, cycleCount);
        if (player == null) {
            return;
        }
        // Seeking to zero makes a cached player start from the beginning each time, not from where
        // it stopped.
        player.seek(Duration.ZERO);
        player.play();
        lastPlayer = player;
    }

    private static MediaPlayer fetchMediaPlayerFor(String path, int cycleCount) {
        try {
            MediaPlayer player = mediaPlayersCache.get(path);
            if (player != null) {
                return player;
            }
            player = addAndGetMediaPlayerFor(path);
            if (player != null) {
                player.setCycleCount(cycleCount);
            }
            // A null player is stored too, but it reads back as null, so a path with no player is
            // tried again on the next call. Load failures are logged and give null.
            mediaPlayersCache.put(path, player);
            return player;
        } catch (Exception e) {
            NaMaLogger.error(e);
            return null;
        }
    }

    private static MediaPlayer addAndGetMediaPlayerFor(String path) throws Exception {
        String actualPath = path.replaceAll("\\\\", "/");
        if (ObjectChecker.isEmptyOrNull(actualPath)) {
            return null;
        }
        String uri;
        // Only the two built-in names are read from the classpath. Any other path is treated as a
        // file, and a missing file gives no player.
        if(ObjectChecker.isAnyEqualToFirst(path, ALERT_SOUND_FROM_RESOURCES, REACH_WEIGHT_SOUND_FROM_RESOURCES)) {
            uri = ObjectChecker.toStringOrEmpty(WeightScaleMediaUtil.class.getClassLoader().getResource(path).toURI());
        }else{
            uri = new File(path).toURI().toString();
            File f = new File(path);
            if (!f.exists()) {
                return null;
            }
        }
        return new MediaPlayer(new Media(uri));
    }

    public static void stopPlayer() {
        if (lastPlayer == null) {
            return;
        }
        lastPlayer.stop();
    }
}
