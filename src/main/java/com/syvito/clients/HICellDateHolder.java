/*
 * Caches the date button of one slider cell and relabels it on each bind. configure must run
 * before update, because update writes straight to uiDateButton.
 */
package com.syvito.clients;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.helper.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HICellDateHolder
{
	Button uiDateButton;

	public HICellDateHolder( )
	{
	}

	public void configure( Context _context, View _view )
	{
		uiDateButton = (Button)  _view.findViewById( R.id.uiDateButton );
	}

	public void update( Context _context, Date _date, boolean _isSelectedDate )
	{
		// A null date changes nothing, so the button keeps whatever text and selected state it
		// already had.
		if( _date!=null )
		{
			// The locale chooses the label. Three named locales get a SimpleDateFormat pattern
			// with the weekday above the month and day. Any other locale gets the weekday from
			// DateHelper, then a newline, then the day of month and the month.
			Locale locale = DAB.localeLocale( );
			// Dates that DateHelper.isEpoch accepts get the fixed "All Days" label instead of a
			// real day.
			if( DateHelper.isEpoch(_date) )
				uiDateButton.setText( "All\nDays" );
			else if( locale==Locale.CHINA )
			{
				SimpleDateFormat formatter = new SimpleDateFormat("EEE\nMMM d日", locale );
				uiDateButton.setText( formatter.format(_date) );
			}
			else if( locale==Locale.JAPAN )
			{
				SimpleDateFormat formatter = new SimpleDateFormat("EEE\nMMM d", locale );
				uiDateButton.setText( formatter.format(_date) );
			}
			else if( locale==Locale.CANADA_FRENCH )
			{
				SimpleDateFormat formatter = new SimpleDateFormat("EEE\nMMM d", locale );
				uiDateButton.setText( formatter.format(_date) );
			}
			else
				uiDateButton.setText( String.format("%s\n%d %s",
					DateHelper.formatWeekday3(_date,locale),
					DateHelper.getDayOfMonth(_date),
					DateHelper.formatMonth3(_date,locale) ));

			uiDateButton.setSelected( _isSelectedDate );
		}
	}
}
