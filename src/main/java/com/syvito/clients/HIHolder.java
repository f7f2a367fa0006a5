/*
 * Binds a list item to its row views after the base class binding: it shortens one shuttle route's
 * title, tints the icon, and shows an annotation label whose text and color come from the item's
 * "_annotation" and "_annotationColor" values. iconForItem picks an image by fallback: first the
 * item's imagePath loaded through DAB, then HIHelper's icon for the item, then the bitmap given to
 * setDefaultIcon, and last HIHelper's default icon. clone builds a fresh holder that carries over
 * only that default bitmap.
 */
package com.syvito.clients;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;

import com.syvito.android.DAB;
import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItem;
import com.syvito.helper.StringHelper;

public class HIHolder extends StandardHolder {
   /**
    * Annotation background used when the item gives no color, or gives a color string that
    * Color.parseColor cannot read.
    */
   private static int default_color = Color.parseColor("#4070A0");

   /**
    * Per-holder fallback icon, checked before HIHelper's default icon and carried into clones.
    */
   Bitmap defaultBitmap;

   public void bind(AbstractItem _item,StandardGraphics _graphics) {
      // The base binding runs first, so the title, icon and label changes below are applied on top
      // of it.
      super.bind(_item,_graphics);

      // on the Blue Shuttle Route, shorten its name to just the route name
      if (title != null && StringHelper.startsWith(_item.getTitle(),"Blue Shuttle Route"))
      	title.setText("Blue Shuttle Route");

      // apply a lighting filter
      if (icon!=null) {
         // LightingColorFilter multiplies each channel by the first color and then adds the
         // second; white leaves the pixel unchanged, so the icon is brightened by 58, 88 and 107
         // on red, green and blue, capped at 255.
         LightingColorFilter lcf = new LightingColorFilter(Color.rgb(255, 255, 255), Color.rgb(58, 88, 107));
         icon.setColorFilter(lcf);
      }

      if (distance != null) {
         if (_graphics.isDistanceHidden()) {
            distance.setVisibility(View.GONE);
         } else {
            String text = _item.getString("_annotation", (String)null);
            if (StringHelper.isNotEmpty(text)) {
               int color = default_color;
               try {
                  String colorRGB = _item.getString("_annotationColor", (String)null);
                  // Color.parseColor throws IllegalArgumentException on a string it cannot read;
                  // the catch below keeps default_color in that case.
                  if (!StringHelper.isEmpty(colorRGB)) {
                     color = Color.parseColor(colorRGB);
                  }
               } catch (Exception _x) {
                  // ignored
               }
               distance.setVisibility(View.VISIBLE);
               distance.setText(text);
               distance.setBackgroundColor(color);
               if (iconColumn != null) {
                   iconColumn.setBackgroundColor(color);
               }
            } else {
               // Without annotation text, the label is hidden and so is the icon column.
               distance.setVisibility(View.GONE);
               if (iconColumn != null) {
                  iconColumn.setVisibility(View.GONE);
               }               
            }
         }
      }
   }

    public Bitmap iconForItem(AbstractItem _item) {
        String iconPath = _item.getString("imagePath", (String)null);
        if (StringHelper.isNotEmpty(iconPath)) {
            Bitmap result = (Bitmap)DAB.instance.loadImage(iconPath);
            // A null from loadImage falls through to the helper lookup instead of being returned.
            if (result != null) {
                return result;
            }
        }

        Bitmap result = HIHelper.iconForItem(_item);
        if (result != null) {
           return result;
        } else if (defaultBitmap != null) {
           return defaultBitmap;
        } else {
           return HIHelper.defaultIcon();
        }
    }

   public StandardHolder clone() {
      HIHolder holder = new HIHolder();
      // The copy shares the same Bitmap object rather than duplicating its pixels.
      holder.defaultBitmap = defaultBitmap;
      return holder;
   }

   public void setDefaultIcon(Bitmap _bitmap) {
      defaultBitmap = _bitmap;
   }
}
