// Stand-in for the image library's controller (Fresco, whose pipeline needs a device's native
// libraries): it gives the image that a SimpleDraweeView shows.
package com.facebook.drawee.interfaces;

import android.graphics.Bitmap;

public interface DraweeController {
    Bitmap getImage();
}
