/*
 * Keeps one PlayerController per video id in a process-wide singleton map. getPlayer creates and
 * attaches a controller the first time an id is requested and returns that same instance
 * afterwards, while hasPlayer checks without creating and treats null or empty ids as absent.
 */
package com.lanreza.starhalo.ui.home;

import android.text.TextUtils;

import com.lanreza.starhalo.player.PlayerController;

import java.util.HashMap;

public class PlayerCache {

    private static final PlayerCache instance = new PlayerCache();

    public static PlayerCache getInstance() {
        return instance;
    }

    private PlayerCache() {
    }

    private HashMap<String, PlayerController> players = new HashMap<>();

    public boolean hasPlayer(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return players.get(id) != null;
    }

    public PlayerController getPlayer(String videoId) {
        if (videoId == null) {
            return null;
        }
        PlayerController controller = players.get(videoId);
        if (controller == null) {
            controller = new PlayerController();
            controller.attach(new com.kk.taurus.playerbase.receiver.ReceiverGroup(null));
            players.put(videoId, controller);
        }
        return controller;
    }

    public void removePlayer(String videoId) {
        // Unknown ids are a no-op; a known controller is stopped and destroyed before its entry is
        // dropped, so a later getPlayer for the id builds a fresh one.
        PlayerController controller = players.get(videoId);
        if (controller == null) {
            return;
        }
        controller.stop();
        controller.destroy();

        players.remove(videoId);
    }
}
