package video;

/**
 * The face video's recorder with the SDK's settings: 15 frames a second at 1 Mbit/s.
 */
public class VideoRecorderConfig extends VideoRecorder {
    public VideoRecorderConfig() {
        frameRate = 15;
        bitRate = 1000000;
    }
}
