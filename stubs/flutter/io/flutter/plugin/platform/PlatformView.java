// Stand-in for the Flutter engine (a host that can't be had here): the members this app calls.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
