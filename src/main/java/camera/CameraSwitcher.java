/*
 * Declares one callback, switchCamera, which takes no arguments and returns nothing.
 */
package camera;

public interface CameraSwitcher {
    void switchCamera();
}
