/*
 * Plays an alarm sound from a URI at a percentage volume and holds at most one MediaPlayer.
 * startPlayer releases any earlier player, sets the player and music stream volumes, then starts
 * playback; stopPlayer stops and releases it, and duration reads the held player.
 */
package com.lorsalin.Multivarka

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import app.alarm.util.AlarmLogger
import com.fenlavo.alarm.core.AbstractAlarmNotifier

class AlarmPlayer {
    private var player: MediaPlayer? = null

    val duration: Long
        get() {
            // Returns 0 while no player is held.
            return (player?.duration ?: 0).toLong()
        }

    fun startPlayer(context: Context, audioDirPath: String, alarmVolume: Int) {
        AlarmLogger.log(AbstractAlarmNotifier.LOG_TAG, "startPlayer() context: $context")
        // A player from an earlier start is stopped and released first.
        stopPlayer()
        // create returns null when the media cannot be prepared, and then nothing plays.
        val mediaPlayer: MediaPlayer? = MediaPlayer.create(context, Uri.parse(audioDirPath))
        if (mediaPlayer != null) {
            AlarmLogger.log(AbstractAlarmNotifier.LOG_TAG, "mediaPlayer: $mediaPlayer")
            // alarmVolume is the stored percentage: the player takes 0..1, the stream 0..its maximum.
            mediaPlayer.setVolume(alarmVolume / 100f, alarmVolume / 100f)
            val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Integer math truncates: a maximum of 15 at 50 percent gives 15 * 50 / 100 = 7.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * alarmVolume / 100, 0)
            mediaPlayer.start()
        }
        // A null here means a failed start leaves no player and duration reads 0.
        player = mediaPlayer
    }

    fun stopPlayer() {
        player?.stop()
        player?.release()
        player = null
    }
}
