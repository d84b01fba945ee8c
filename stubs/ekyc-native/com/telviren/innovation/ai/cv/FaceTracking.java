// Stand-in for the vendor's native face tracker, which can't be had here. It keeps the last face
// box and calls a face a new user when there was none before or the boxes no longer overlap.
package com.telviren.innovation.ai.cv;

public class FaceTracking {
    static int[] lastBox;

    public static void initTracking() {
        lastBox = null;
    }

    public static boolean updateNewUser(int[] box) {
        int[] previous = lastBox;
        lastBox = box;
        if (box == null || previous == null) {
            return true;
        }
        int w = Math.min(box[2], previous[2]) - Math.max(box[0], previous[0]);
        int h = Math.min(box[3], previous[3]) - Math.max(box[1], previous[1]);
        return w <= 0 || h <= 0;
    }
}
