/*
 * Plays one notification sound at a time through a single shared MediaPlayer. Each request stops
 * and releases the previous player, then prepares the new one asynchronously and starts it once it
 * is ready. The player is released and the field is cleared on stop, completion or error, so
 * stopNotificationSound is harmless when nothing is playing.
 */
package unnamed

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build

object NotificationSoundPlayer {

    private var mediaPlayer: MediaPlayer? = null

    fun playNotificationSound(context: Context, soundUri: Uri) {
        stopNotificationSound() // Stop any currently playing sound before playing a new one
        mediaPlayer = MediaPlayer().apply {
            isLooping = true  // Permette la ripetizione del suono
            setDataSource(context, soundUri)
            // AudioAttributes exist only from API 21, so on older devices the player keeps its
            // default stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
            }
            setOnPreparedListener {
                it.start()
            }
            setOnCompletionListener {
                it.release()
                mediaPlayer = null
            }
            // Returning false tells MediaPlayer that this listener did not handle the error.
            setOnErrorListener { mp, _, _ ->
                mp.release()
                mediaPlayer = null
                return@setOnErrorListener false
            }
            prepareAsync()
        }
    }

    fun stopNotificationSound() {
        mediaPlayer?.let {
            it.stop()
            it.release()
            mediaPlayer = null
        }
    }
}
