package app.image;

import android.graphics.Bitmap;
import android.os.Build;

import com.facebook.common.references.CloseableReference;

/**
 * Applies a {@link CloseableReference} to an {@link AlphaTarget}, ensuring that the
 * target image properly reflects if the bitmap has alpha information or not.
 */
public final class BitmapAlpha
{
   /**
    * Apply a new CloseableReference to an image, setting the alpha (if
    * the target supports it)
    * 
    * @param target The alpha target.
    * @param bitmap A bitmap reference
    * 
    * @return True if the reference has been applied, false otherwise.
    */
   public static boolean applyAlpha(AlphaTarget target, CloseableReference<Bitmap> bitmap)
   {
      // A null target or reference leaves the image untouched and reports false.
      if((target == null) || (bitmap == null))
      {
         return false;
      }
      
      Bitmap realBitmap = bitmap.get();
      
      // setHasAlpha exists only from API 12; on older devices the bitmap is applied as is. The
      // alpha flag is only ever set here, never cleared.
      if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) && target.isAlphaEnabled())
      {
         realBitmap.setHasAlpha(true);
      }
      
      target.setBitmap(realBitmap);
      return true;
   }
}
