// Stand-in for the image library's controller builder (Fresco): it decodes an asset:/// image
// with BitmapFactory. Animated images show their first frame.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

import java.io.IOException;
import java.io.InputStream;

public class PipelineDraweeControllerBuilder {
    private final Context context;
    private Uri uri;

    PipelineDraweeControllerBuilder(Context context) {
        this.context = context;
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
        return this;
    }

    public DraweeController build() {
        final Uri source = uri;
        return new DraweeController() {
            @Override
            public Bitmap getImage() {
                // Any URI is read here as an asset path after its leading slash, whereas Fresco
                // picks a fetcher by the URI's scheme.
                try (InputStream in = context.getAssets().open(source.getPath().substring(1))) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    return null;
                }
            }
        };
    }
}
