// Stand-in for the Flutter engine (a host that can't be had here): the members this app calls.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

/** The view types the plugins registered; the Dart side creates its platform views from them. */
public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.put(viewTypeId, factory) == null;
    }

    public PlatformViewFactory getFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }
}
