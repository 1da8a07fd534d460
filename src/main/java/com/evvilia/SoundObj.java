package com.evvilia;

import android.media.MediaPlayer;

/**
 * A sound started by Engine.playsound: the id handed back to the native game and its player.
 */
class SoundObj {
	int soundid;
	MediaPlayer m;
}
