// Stand-in for the vendor's native common library, which can't be had here.
package com.telviren.innovation.ai.cv;

public class Common {
    public static String getLibraryVersion() {
        return "stand-in";
    }
}
