// Stand-in for android-gif-drawable (pl.droidsonroids.gif): an ImageView whose setImageResource plays a GIF resource with the platform decoder (API 28+), other images as usual.
package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource(int resId) {
        // A GIF animates here only from API 28 through ImageDecoder and only through
        // setImageResource, whereas android-gif-drawable decodes GIFs natively on older versions
        // too and also from android:src in layout XML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isGif(getResources(), resId)) {
            try {
                Drawable d = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), resId));
                setImageDrawable(d);
                if (d instanceof Animatable) {
                    ((Animatable) d).start();
                }
                return;
            } catch (IOException | RuntimeException e) {
                // not decodable as an animation: shown as a still image below
            }
        }
        super.setImageResource(resId);
    }

    private static boolean isGif(Resources res, int resId) {
        byte[] head = new byte[4];
        try (InputStream in = res.openRawResource(resId)) {
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException | Resources.NotFoundException e) {
            return false;
        }
    }
}
