/*
 * Edge treatment holding five public float settings, each zero until assigned, and adding no
 * methods.
 */
package app.bottombar;

import com.google.android.material.shape.EdgeTreatment;

public final class BottomAppBarCutoutState extends EdgeTreatment implements Cloneable {
    public float cradleOffset;
    public float cradleRadius;
    public float edgeHeight;
    public float edgeSpan;
    public float fabMargin;
}
