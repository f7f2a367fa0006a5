package com.syvito.android;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvito.common.AbstractItem;

import java.util.List;

/**
 * List adapter that draws each item (icon, title, text) into a row of the given layout through a
 * StandardHolder. An item with a "_sectionHeader" starts a section: its row shows the header above
 * the item (in the row's sectionHeader view). An empty list with a no-results message shows one
 * row with the message.
 */
public class ITTAdapter extends AbstractITAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_NO_RESULTS = 1;

    /**
     * false: the rows cannot be tapped.
     */
    public boolean enabled = true;

    private int rowLayoutId;
    private StandardGraphics standardGraphics;
    private StandardHolder standardHolder = new StandardHolder();
    private String noResultsMessage = null;

    public ITTAdapter(int _rowLayoutId, Activity _activity, List<? extends AbstractItem> _items, AbstractITAdapter.Delegate _delegate) {
        super(_activity, _items, _delegate);
        rowLayoutId = _rowLayoutId;
        standardGraphics = new StandardGraphics();
    }

    /**
     * Rows of the default layout, itt_item.
     */
    public ITTAdapter(Activity _activity, List<? extends AbstractItem> _items, AbstractITAdapter.Delegate _delegate) {
        this(R.layout.itt_item, _activity, _items, _delegate);
    }

    public void setStandardGraphics(StandardGraphics _standardGraphics) {
        standardGraphics = _standardGraphics;
    }

    /**
     * Each row gets a clone of this holder.
     */
    public void setStandardHolder(StandardHolder _standardHolder) {
        standardHolder = _standardHolder;
    }

    public void setNoResultsMessage(String _message) {
        noResultsMessage = _message;
    }

    private boolean _isNoResults() {
        // The message row appears only when the list is empty and a message was set. An empty list
        // without a message shows no rows.
        return super.getCount() == 0 && noResultsMessage != null;
    }

    @Override
    public int getCount() {
        return _isNoResults() ? 1 : super.getCount();
    }

    @Override
    public int getViewTypeCount() {
        // Separate types keep message rows and item rows from being recycled into each other.
        // getView relies on an item row's tag being a StandardHolder.
        return 2;
    }

    @Override
    public int getItemViewType(int _position) {
        return _isNoResults() ? TYPE_NO_RESULTS : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return enabled && !_isNoResults();
    }

    @Override
    public boolean isEnabled(int _position) {
        // The no-results test also makes the message row untappable, even when enabled is true.
        return enabled && !_isNoResults();
    }

    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {
        if (_isNoResults()) {
            // A convertView here is always a message row, because getItemViewType keeps the two
            // kinds apart.
            View view = (_convertView != null) ? _convertView : inflater.inflate(R.layout.itt_no_results, _parent, false);
            ((TextView) view.findViewById(R.id.noResults)).setText(noResultsMessage);
            return view;
        }

        View view = _convertView;
        StandardHolder holder;
        if (view == null) {
            view = inflater.inflate(rowLayoutId, _parent, false);
            // Cloned so each row has its own holder; the template given to setStandardHolder is
            // never bound itself.
            holder = standardHolder.clone();
            holder.setup(view);
            view.setTag(holder);
        } else {
            holder = (StandardHolder) view.getTag();
        }

        AbstractItem item = adaptItem(items.get(_position));
        holder.bind(item, standardGraphics);
        if (delegate != null) {
            delegate.customizeHolder(holder);
        }

        Drawable background = App.instanceApp.getListBackgroundDrawable();
        if (background != null) {
            view.setBackgroundDrawable(background);
        }
        // Runs last, so the app can override the background and anything the holder set.
        App.instanceApp.customizeListView(_position, view, _parent);
        return view;
    }
}
