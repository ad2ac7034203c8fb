package app.image;

import android.graphics.Bitmap;

/**
 * An image that BitmapAlpha hands a bitmap to.
 */
public interface AlphaTarget
{
   /** @return True if the target wants the bitmap's alpha channel marked. */
   boolean isAlphaEnabled();

   void setBitmap(Bitmap bitmap);
}
