// Replacement for RenderScript's YUV-to-RGB intrinsic under Robolectric: running it links the
// output allocation to its input; ShadowRsAllocation converts when the output is copied out.
package ekycdevice;

import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicYuvToRGB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(ScriptIntrinsicYuvToRGB.class)
public class ShadowYuvToRgbScript {
    Allocation input;

    @Implementation
    protected void setInput(Allocation allocation) {
        input = allocation;
    }

    @Implementation
    protected void forEach(Allocation output) {
        ((ShadowRsAllocation) Shadow.extract(output)).source = Shadow.extract(input);
    }
}
