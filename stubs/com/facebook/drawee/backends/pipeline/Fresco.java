// Stand-in for the image library's entry point (Fresco, whose pipeline needs a device's native
// libraries): it keeps the application context that the controllers read assets through.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder(appContext);
    }
}
