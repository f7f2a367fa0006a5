package com.syvito.android;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;

import java.util.List;

/**
 * Base of the item lists: a list of AbstractItems, each shown through the delegate's item adapter
 * when there is one. getItem returns the item itself, not the adapted one.
 */
public abstract class AbstractITAdapter extends BaseAdapter {

    /**
     * Lets the screen change how rows look: getItemAdapter (may return null) adapts each item
     * before it is bound, customizeHolder runs after each bind.
     */
    public interface Delegate {
        public AbstractItemAdapter getItemAdapter();
        public void customizeHolder(StandardHolder _holder);
    }

    protected Activity activity;
    protected LayoutInflater inflater;
    protected List<? extends AbstractItem> items;
    protected Delegate delegate;

    public AbstractITAdapter(Activity _activity, List<? extends AbstractItem> _items, Delegate _delegate) {
        activity = _activity;
        inflater = LayoutInflater.from(_activity);
        items = _items;
        delegate = _delegate;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int _position) {
        return items.get(_position);
    }

    @Override
    public long getItemId(int _position) {
        // The id is only the position, so it does not stay with an item when the list changes.
        return _position;
    }

    protected AbstractItem adaptItem(AbstractItem _item) {
        // The delegate and its item adapter may each be null. In both cases the item is bound as
        // it is.
        AbstractItemAdapter itemAdapter = (delegate == null) ? null : delegate.getItemAdapter();
        return (itemAdapter == null) ? _item : itemAdapter.adaptItem(_item);
    }
}
