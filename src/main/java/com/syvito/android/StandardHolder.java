package com.syvito.android;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.common.AbstractItem;
import com.syvito.helper.StringHelper;

/**
 * The views of one list row and how an item is drawn into them. The adapter clones one holder per
 * row, calls setup with the row and then bind for each item shown in it. Views are found by ids
 * with the field names (sectionHeader, iconColumn, icon, title, summary, distance, arrow); a row
 * layout may leave any of them out.
 */
public class StandardHolder implements Cloneable {

    /**
     * Each is null when the row layout has no view with that id; bind checks each before use.
     */
    public TextView  sectionHeader;
    public View      iconColumn;
    public ImageView icon;
    public TextView  title;
    public TextView  summary;
    public TextView  distance;
    public ImageView arrow;

    /**
     * Drawn in the arrow view instead of the layout's arrow when set.
     */
    public Bitmap    arrowBitmap;

    /**
     * An empty holder is the prototype that clone copies for each row.
     */
    public StandardHolder() {
    }

    /**
     * Must run before bind; while every view is null, bind draws nothing.
     */
    public void setup(View _row) {
        sectionHeader = (TextView) _row.findViewById(R.id.sectionHeader);
        iconColumn = _row.findViewById(R.id.iconColumn);
        icon = (ImageView) _row.findViewById(R.id.icon);
        title = (TextView) _row.findViewById(R.id.title);
        summary = (TextView) _row.findViewById(R.id.summary);
        distance = (TextView) _row.findViewById(R.id.distance);
        arrow = (ImageView) _row.findViewById(R.id.arrow);
    }

    /**
     * Every view is set on each call, since rows are reused for other items.
     */
    public void bind(AbstractItem _item, StandardGraphics _graphics) {
        // A missing "_sectionHeader" hides the header, so only rows that start a section show one.
        if (sectionHeader != null) {
            // a header starts a new section, e.g. the events of one day
            _setText(sectionHeader, _item.getString("_sectionHeader", null));
        }

        if (iconColumn != null) {
            // Follows the app setting rather than the graphics, so every list shows or hides the
            // column alike.
            iconColumn.setVisibility(App.instanceApp.showIconColumn() ? View.VISIBLE : View.GONE);
        }

        if (icon != null) {
            if (_graphics.isIconHidden()) {
                // GONE gives the icon's room to the text.
                icon.setVisibility(View.GONE);
            } else {
                // Set even when null, so a reused row drops the image of its previous item.
                Bitmap bitmap = iconForItem(_item);
                // INVISIBLE keeps the icon's room while the image is missing (e.g. still loading)
                icon.setImageBitmap(bitmap);
                icon.setVisibility(bitmap == null ? View.INVISIBLE : View.VISIBLE);
            }
        }

        if (title != null) {
            // The title is never hidden; an item without one shows an empty title.
            title.setText(StringHelper.unnulled(_item.getTitle()));
        }

        if (summary != null) {
            // A hidden summary is passed as null, so _setText hides the view.
            _setText(summary, _graphics.isSummaryHidden() ? null : _item.getSummary());
        }

        if (distance != null) {
            _setText(distance, _graphics.isDistanceHidden() ? null : _item.getDistanceToUserAsString());
        }

        if (arrow != null) {
            // Without arrowBitmap the view keeps the layout's arrow image.
            if (arrowBitmap != null) {
                arrow.setImageBitmap(arrowBitmap);
            }
            arrow.setVisibility(_graphics.isArrowHidden() ? View.GONE : View.VISIBLE);
        }

        // _style skips any of these views the layout leaves out.
        if (_graphics.isStyled()) {
            _style(title, _graphics.getTitleColor(), _graphics.getTitleStyle());
            _style(summary, _graphics.getSummaryColor(), _graphics.getSummaryStyle());
            _style(distance, _graphics.getDistanceColor(), _graphics.getDistanceStyle());
        }
    }

    /**
     * @return the item's icon, or null
     */
    public Bitmap iconForItem(AbstractItem _item) {
        // getIconBitmap gives an Object; anything but a Bitmap counts as no icon, which bind shows
        // as an INVISIBLE icon.
        Object o = _item.getIconBitmap();
        return (o instanceof Bitmap) ? (Bitmap) o : null;
    }

    /**
     * A copy of this holder's settings (e.g. arrowBitmap) for a new row; setup then finds that
     * row's views.
     */
    public StandardHolder clone() {
        try {
            // Object.clone copies fields shallowly: the copy shares arrowBitmap and points at this
            // holder's views until setup replaces them.
            return (StandardHolder) super.clone();
        } catch (CloneNotSupportedException x) {
            // Not reached while the class implements Cloneable; this fallback would lose
            // arrowBitmap.
            return new StandardHolder();
        }
    }

    // an empty text hides the view
    private static void _setText(TextView _view, String _text) {
        // null and "" both hide the view.
        if (StringHelper.isEmpty(_text)) {
            _view.setVisibility(View.GONE);
        } else {
            _view.setText(_text);
            _view.setVisibility(View.VISIBLE);
        }
    }

    private static void _style(TextView _view, int _color, int _style) {
        if (_view != null) {
            _view.setTextColor(_color);
            // Typeface.DEFAULT with the style replaces the layout's typeface, e.g. Typeface.BOLD
            // gives bold default text.
            _view.setTypeface(Typeface.DEFAULT, _style);
        }
    }
}
