/*
 * Feeds a list of dates to an adapter-backed view, one slider cell per date. Each cell's button is
 * handled by an HICellDateHolder. Callers set the public selectedDate field, and every getView
 * call compares it with the row's date so that the matching cell is drawn as selected.
 */
package com.syvito.clients;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvito.android.R;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HICellDateAdapter extends BaseAdapter
{
	/**
	 * Read only inside getView, so a new value shows only when rows are redrawn. A null value is
	 * handed to DateHelper.isSameDate as it stands.
	 */
	public Date selectedDate;
	
	List<Date>  items;
	Context context;
	LayoutInflater inflater;

	public HICellDateAdapter( Context _context, List<Date> _items )
	{
		items = _items;
		// A null list becomes an empty immutable list, so getCount returns 0 instead of throwing.
		if( items==null )
			items = Collections.emptyList();
		context = _context;
		inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return items.size();
	}

	public long getItemId( int _position )
	{
		return _position;
	}

	public Object getItem( int _position )
	{
		return items.get(_position);
	}

	public View getView( int _position, View _view, ViewGroup _viewGroup )
	{
		HICellDateHolder holder;

		// Without a recycled view, a cell is inflated and its holder is stored as the tag.
		// Recycled views reuse that holder, so configure runs once per view.
		if( _view==null )
		{
			_view  = inflater.inflate( R.layout.hi_slider_cell, null );
			holder = new HICellDateHolder( );
			holder.configure( context, _view );
			_view.setTag( holder );
		}
		else
			holder = (HICellDateHolder) _view.getTag( );
		if( _position<items.size() )
		{
			Date date = items.get( _position );
			LogHelper.debug( true,
				this, "DATE=", date, "SELCTED=", selectedDate, "SAME=", DateHelper.isSameDate(selectedDate,date) );
			holder.update( context, date, DateHelper.isSameDate(selectedDate,date) );
		}
		return _view;
	}
}
