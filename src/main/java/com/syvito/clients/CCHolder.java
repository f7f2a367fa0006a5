package com.syvito.clients;

import android.view.View;

import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItem;
import com.syvito.helper.StringHelper;

/**
 * News list row: the arrow slot shows arrowBitmap (a lock) on items that need a login and is
 * hidden on the others. StandardHolder.clone carries arrowBitmap over to each row's holder.
 */
public class CCHolder extends StandardHolder {

   /**
    * The lock shows only when isLoginRequired is exactly "1". A missing value reads as "" and
    * hides it. Rows without an arrow view are left as they are.
    */
   public void bind(AbstractItem _item,StandardGraphics _graphics) {
      super.bind(_item,_graphics);

      if (arrow != null) {
         if (StringHelper.isSame(_item.getString("isLoginRequired",""),"1"))
            arrow.setVisibility(View.VISIBLE);
         else
            arrow.setVisibility(View.GONE);
      }
   }
}
