/*
 * Image view with a brightness factor. setLight builds a color matrix that scales red, green and
 * blue by the factor and leaves alpha unchanged, then applies it as a color filter to the
 * background drawable only, not to the image content.
 */
package com.coloros.personalassistant.ui.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class PAImageView extends ImageView {
    /**
     * A factor of 1 matches the identity matrix, so a new view shows no change until setLight is
     * called with another value.
     */
    private float light = 1;

    private final ColorMatrix colorMatrix = new ColorMatrix();


    public PAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PAImageView(Context context) {
        super(context);
    }

    public float getLight() {
        return light;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    public void setLight(float light) {
        if (this.light == light) {
            return;
        }

        // A zero factor returns before the stored value or the matrix change, so the last non-zero
        // factor stays in effect.
        if (0 == light) {
            return;
        }
        this.light = light;
        colorMatrix.set((new float[]{
                light, 0, 0, 0, 0,
                0, light, 0, 0, 0,
                0, 0, light, 0, 0,
                0, 0, 0, 1, 0
        }));

        // With no background the value is still stored, so calling again with the same factor
        // returns early at the equality check and applies nothing.
        if (getBackground() != null) {
            getBackground().setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
    }
}
