/*
 * Wraps native face-detection and activation calls in static helpers. initLibrary loads the
 * detection models into the shared modelHandles array and sets modelLoaded. processLiveFace then
 * finds faces in a bitmap and returns the largest one, provided it sits clear of the border, and
 * freeLibrary releases the models. A Box holds a face rectangle plus six landmark points, which
 * are flattened to 16 floats for the native pose checks. process passes an int array to native
 * activate and wraps the token and array it returns.
 */
package com.telviren.innovation.ai.cv;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Core {

    public enum FACE_STATES {
        INVALID("INVALID"),
        STRAIGHT("STRAIGHT"),
        TURN_LEFT("TURN_LEFT"),
        TURN_RIGHT("TURN_RIGHT"),
        TURN_UP("TURN_UP"),
        TURN_DOWN("TURN_DOWN"),
        LEFT_2030("LEFT_2030"),
        RIGHT_2030("RIGHT_2030"),
        LEFT_OVER30("LEFT_OVER30"),
        RIGHT_OVER30("RIGHT_OVER30");

        /**
         * setState changes the text a constant reports. isValidPose compares against that text, so
         * changing it alters every later pose check for that constant.
         */
        private String state;

        FACE_STATES(String state) {
            this.state = state;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        @Override
        public String toString() {
            return state;
        }
    }

    public native static HashMap<Integer, Object> activate(int[] input);
    /**
     * Holds fourteen slots filled by openModelDetect. detectFace also writes the source image's
     * width and height into indexes 4 and 5 before each prediction.
     */
    public static long[] modelHandles;
    public static boolean modelLoaded = false;

    public static class Result {
        private int[] array;
        private String tk;

        public int[] getArray() {
            return array;
        }

        public String getTk() {
            return tk;
        }

        public void setArray(int[] array) {
            this.array = array;
        }

        public void setTk(String tk) {
            this.tk = tk;
        }
    }

    public static class Box {
        private static final int NUMBER_OF_LANDMARKS = 6;
        /**
         * Holds left, top, right and bottom, in that order.
         */
        private float[] mBox;
        private PointF[] mLandmarks;

        public Box() {
            mBox = new float[4];
            mLandmarks = new PointF[NUMBER_OF_LANDMARKS];
        }

        private float getBottom() {
            return mBox[3];
        }

        /**
         * Indexes 0 to 3 hold the box, then each landmark i is an x,y pair at 4+2i and 5+2i,
         * ending at index 15. The constructor leaves the landmarks null, so this throws until
         * setBoxValues has run.
         */
        private float[] getBoxValues() {
            float[] values = new float[16];
            for(int i = 0; i < 4; i++) {
                values[i] = mBox[i];
            }
            for(int i = 0; i < NUMBER_OF_LANDMARKS; i++) {
                values[4 + 2 * i] = mLandmarks[i].x;
                values[5 + 2 * i] = mLandmarks[i].y;
            }
            return values;
        }

        private float getLeft() {
            return mBox[0];
        }

        private float getRight() {
            return mBox[2];
        }

        private float getTop() {
            return mBox[1];
        }

        private PointF[] getmLandmarks() {
            return mLandmarks;
        }

        private void setBoxValues(float[] a) {
            for(int i = 0; i < 4; i++) {
                mBox[i] = a[i];
            }
            for(int i = 0; i < NUMBER_OF_LANDMARKS; i++) {
                mLandmarks[i] = new PointF(a[4 + 2 * i], a[5 + 2 * i]);
            }
        }

        public int[] getBox() {
            return new int[]{(int)mBox[0], (int)mBox[1], (int)mBox[2], (int)mBox[3]};
        }

        public int width() {
            // Edges are inclusive, so a box running from 10 to 19 is 10 pixels wide.
            return (int) (mBox[2] - mBox[0] + 1);
        }

        public int height() {
            return (int) (mBox[3] - mBox[1] + 1);
        }

        public int area() {
            return width() * height();
        }
    }

    public static class AreaComparator implements Comparator
    {
        @Override
        public int compare(Object obj0, Object obj1)
        {
            Box box0 = (Box) obj0;
            Box box1 = (Box) obj1;
            // The subtraction is done in long, so a large difference between areas cannot overflow
            // int before signum.
            return Long.signum((long) box0.area() - box1.area());
        }
    }

    public static boolean checkNewUser(Box box) {
        int[] boxVal = null;
        if (box != null)
            boxVal = box.getBox();
        // A null box is passed on as a null array.
        return FaceTracking.updateNewUser(boxVal);
    }

    public static void freeLibrary() {
        if (modelLoaded) {
            FaceDetection.closeModelDetect(modelHandles);
            modelHandles = null;
            modelLoaded = false;
        }
    }

    public static void initLibrary(Context mContext) {
        Common.getLibraryVersion();
        // A fresh array is made on each call. The loader's result decides whether processLiveFace
        // does anything at all.
        modelHandles = new long[14];
        AssetManager assetManager = mContext.getAssets();
        modelLoaded = FaceDetection.openModelDetect(assetManager, modelHandles);
        if (!modelLoaded) {
            Log.d("INNOVATION_AI_CV", "Cannot load face detection model!");
        }

        FaceTracking.initTracking();
    }

    public static boolean isValidBox(Box box, Bitmap img) {
        int[] boxVal = box.getBox();
        // The box must lie more than 10 pixels inside every edge; on a 640-wide image, for
        // example, right must be below 630.
        return (boxVal[0] > 10 && boxVal[2] < img.getWidth() - 10 &&
                boxVal[1] > 10 && boxVal[3] < img.getHeight() - 10);
    }

    public static boolean isValidPose(Box box, FACE_STATES state) {
        // Compares the pose text computed natively from the 16 box values with the state's current
        // string.
        return FaceDetection.getFaceAction(box.getBoxValues()).equals(state.toString());
    }

    public static boolean isValidPoseV2(Box box, FACE_STATES state) {
        return FaceDetection.getFaceActionV2(box.getBoxValues()).equals(state.toString());
    }

    public static Result process(int[] array) {
        HashMap<Integer, Object> rs = activate(array);

        if (rs != null) {
            Result processResult = new Result();
            // The native map carries the token under key 0 and the array under key 1. A missing
            // entry leaves that field null, and an entry of the wrong type throws
            // ClassCastException.
            processResult.setTk((String) rs.get(0));
            processResult.setArray((int[]) rs.get(1));
            return processResult;
        }

        return null;
    }

    public static Box processLiveFace(Bitmap img) {
        try {
            if (modelLoaded) {
                // Slot 0 holds the face count, and each face then takes 16 floats, so 81 floats
                // fit five faces (1 + 5*16).
                float[] face = new float[81];
                boolean hasFace = FaceDetection.detectFace(img, modelHandles, 0.05f, face);

                if (hasFace) {
                    List<Box> boxes = new ArrayList<>();
                    int numOfFaces = (int) face[0];

                    // The cap of five keeps the reads inside the 81-float buffer.
                    numOfFaces = Math.min(numOfFaces, 5);
                    for (int i = 0; i < numOfFaces; i++) {
                        float[] boxTmp = new float[16];
                        Box box = new Box();
                        // Face i occupies face[16i+1] through face[16i+16]; for the second face
                        // that is indexes 17 to 32.
                        for (int j = 1; j <= 16; j++) {
                            boxTmp[j-1] = face[16 * i + j];
                        }
                        box.setBoxValues(boxTmp);
                        boxes.add(box);
                    }
                    // Only the largest face by area is kept. If the count is zero the list is
                    // empty and Collections.max throws, which the catch below turns into a null
                    // return.
                    Box box = Collections.max(boxes, new AreaComparator());

                    // A face too near the border is rejected outright; no smaller face is tried in
                    // its place.
                    if (!isValidBox(box, img)) {
                        return null;
                    }

                    return box;
                }
            }
        } catch (Exception e) {
            Log.e("INNOVATION_AI_CV", "Error processing -> " + e);
        }
        return null;
    }
}
