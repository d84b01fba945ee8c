// Replacement for the vendor's native Core.activate, which can't be had here. It is the
// watermark and licence gate; with no licence to be had, the stand-in always refuses (null).
package ekycnative;

import com.telviren.innovation.ai.cv.Core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;

@Implements(Core.class)
public class ShadowCore {
    @Implementation
    public static HashMap<Integer, Object> activate(int[] input) {
        return null;
    }
}
