package com.dradevik.skinsforminecraft.result;

import com.dradevik.skinsforminecraft.model.Settings;

/**
 * Body of the post.php answer: the settings travel in its "settings" object.
 */
public class VersionResult {

    /**
     * Never assigned here, so it is null unless deserialisation fills it.
     */
    private Settings settings;

    public Settings getSettings() {
        return settings;
    }
}
