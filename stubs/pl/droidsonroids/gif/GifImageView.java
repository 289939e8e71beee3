// Stand-in for android-gif-drawable's GifImageView, whose native decoder does not load in this
// host: a plain ImageView with the constructors that layout inflation uses. Like the library, it
// reads a URI through the ContentResolver; it shows the image's first frame, unanimated.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageURI(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            setImageDrawable(null);
        }
    }
}
