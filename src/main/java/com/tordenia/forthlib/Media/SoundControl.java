package com.tordenia.forthlib.Media;

/**
 * The machine's name for com.zalvoLia.SoundControl: SoundControl.getInstance() here is the same
 * player.
 */
public class SoundControl extends com.zalvoLia.SoundControl {
    private SoundControl() {
    }
}
