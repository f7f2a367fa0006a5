/*
 * Static helpers for Android activities: toasts, visibility and enabled state, soft-keyboard
 * control, a restart without animation, and reflection-based wiring. The wiring methods walk the
 * activity's class chain up to, but not including, Activity, and match each field by its type and
 * name. bindViews fills View fields from R.id constants of the same name, so the layout must
 * already be set. The hookup methods then read those fields and attach listeners that call public
 * activity methods named after each field, so they must run after bindViews or after the fields
 * are otherwise assigned. Lookup and invocation failures are logged through LogHelper rather than
 * thrown.
 */
package com.syvito.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syvito.android.R;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UIHelper
{
	/**
	 * The three toast methods all show the same short toast; a null context makes them do nothing.
	 */
	public static void showInternalIssueToast(Context _context, String message)
	{
		if (_context != null)
			Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showMinorIssueToast(Context _context, String message)
	{
		if (_context != null)
			Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showMessageToast(Context _context, String message)
	{
		if (_context != null)
			Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Any exception from requestWindowFeature is swallowed, including the one Android raises when
	 * the call comes after content has been added, so the title bar may silently remain.
	 */
	public static void activityRequestFeatureNoWindow(Activity _activity)
	{
		try { _activity.requestWindowFeature(Window.FEATURE_NO_TITLE); }
		catch (Exception e) {}
	}

	/**
	 * The widget is shown again when text is present, so the method can be called after each text
	 * change; emptiness is judged by StringHelper.isEmpty on the text's string form.
	 */
	public static void makeGoneIfEmpty(TextView _widget)
	{
		if (_widget != null)
		{
			if (StringHelper.isEmpty(_widget.getText().toString()))
				_widget.setVisibility(View.GONE);
			else
				_widget.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Emptiness here means no drawable is set; a drawable that draws nothing still counts as
	 * present and keeps the view visible.
	 */
	public static void makeGoneIfEmpty(ImageView _widget)
	{
		if (_widget != null)
		{
			if (_widget.getDrawable() == null)
				_widget.setVisibility(View.GONE);
			else
				_widget.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hidden views use GONE rather than INVISIBLE, so they give up their layout space.
	 */
	public static void makeVisible(View _view, boolean _is_visible)
	{
		if ( _view != null )
		{
			if ( _is_visible )
				_view.setVisibility(View.VISIBLE);
			else
				_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Dimming shows the disabled state: an alpha of 128 out of 255 gives roughly half opacity, and
	 * 255 restores full opacity.
	 */
	public static void makeEnabled(ImageButton _imageButton, boolean _is_enabled)
	{
		if ( _imageButton != null )
		{
			if ( _is_enabled )
			{
				_imageButton.setEnabled(true);
				_imageButton.setAlpha(255);
			}
			else
			{
				_imageButton.setEnabled(false);
				_imageButton.setAlpha(128);
			}
		}
	}


    // Assigns each View field of the activity (and its superclasses up to Activity)
    // the view whose R.id constant has the same name as the field.
    public static void bindViews(Activity _activity)
    {
        // The walk starts at the runtime class so that fields declared in subclasses are found;
        // getDeclaredFields covers only one class, hence the climb through superclasses.
        Class activity_class = _activity.getClass();

        Class context_class = Activity.class;
        // The walk stops before Activity itself; if the instance is a plain Activity, the loop
        // body never runs and nothing is bound.
        while ( activity_class != context_class )
        {
            Field[] instance_fields = activity_class.getDeclaredFields();

            for (Field instance_field : instance_fields)
            {
                // isAssignableFrom on the declared type accepts any View subclass, so a field
                // typed TextView or Button qualifies as well.
                if ( View.class.isAssignableFrom(instance_field.getType()) )
                {
                    LogHelper.debug(false, _activity, "field="+instance_field.getName());

                    try
                    {
                        // The field name is used unchanged, so a field called title binds only to
                        // R.id.title; R.id constants are static, so the argument passed to getInt
                        // is ignored.
                        Field id_field = R.id.class.getField(instance_field.getName());
                        int id = id_field.getInt(R.id.class);
                        // findViewById searches the current content view, so calling this before
                        // the layout is set leaves every field unassigned and logs each one.
                        View view = _activity.findViewById(id);

                        if ( view == null )
                            LogHelper.debug(true, _activity, "Field expected in Layout but not found", "name=", instance_field.getName());
                        else
                            instance_field.set(_activity, view);
                    }
                    catch(NoSuchFieldException e)
                    {
                        LogHelper.debug(true, _activity, "Field expected in R.id but not found", "name=", instance_field.getName());
                    }
                    catch (IllegalAccessException x)
                    {
                        // No setAccessible call is made, so fields this class may not write, such
                        // as private ones, end up here and keep their old value.
                        LogHelper.debug(true, _activity, "Can't set R.id", "name=", instance_field.getName(), x);
                    }

                    catch(Exception x)
                    {
                        // Any other failure is logged for that field alone, and the scan continues
                        // with the next field.
                        LogHelper.debug(true, _activity, "Generic Exception", "name=", instance_field.getName(), x);
                    }
                }
            }

            activity_class = activity_class.getSuperclass();
        }
    }


    // Wires each ImageButton field to a public "<field>_onClick(ImageButton)" method of the activity, if present.
    public static void hookupImageButtons(final Activity _activity)
    {
        Class activity_class = _activity.getClass();

        Class context_class = Activity.class;
        while ( activity_class != context_class )
        {
            Field[] instance_fields = activity_class.getDeclaredFields();

            for (final Field instance_field : instance_fields)
            {
                if ( ImageButton.class.isAssignableFrom(instance_field.getType()) )
                {
                    LogHelper.debug(true, _activity, "field="+instance_field.getName());

                    try
                    {
                        // This reads whatever value the field already holds, so the field must be
                        // bound before this call or no listener is attached.
                        final ImageButton button = (ImageButton)instance_field.get(_activity);

                        if (button == null)
                            LogHelper.debug(true, _activity, "Button is stil NULL", "field="+instance_field.getName());
                        else
                        {
                            // For example, a field named play needs a public method
                            // play_onClick(ImageButton) on the activity.
                            String calback_on_click_name = instance_field.getName()+"_onClick";

                            try
                            {
                                final Method callback_onClick;
                                // getMethod searches the public methods of the runtime class,
                                // inherited ones included, so the callback may be declared
                                // anywhere in the chain but must be public and take exactly
                                // ImageButton.
                                callback_onClick = _activity.getClass().getMethod(calback_on_click_name, ImageButton.class);

                                // Setting this listener replaces any click listener the button
                                // already had.
                                button.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        LogHelper.debug(false, _activity, "clicked", "field="+instance_field.getName());

                                        try
                                        {
                                            // The captured button is passed rather than the
                                            // clicked view v; exceptions thrown by the callback
                                            // arrive wrapped in InvocationTargetException and are
                                            // only logged.
                                            callback_onClick.invoke(_activity, button);
                                        }
                                        catch (IllegalAccessException x)
                                        {
                                            LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onClick, x);
                                        }
                                        catch (InvocationTargetException x)
                                        {
                                            LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onClick, x);
                                        }
                                    }
                                });
                            }
                            catch(NoSuchMethodException e)
                            {
                                LogHelper.debug(true, _activity, "no callback", "method=", calback_on_click_name);
                            }
                        }
                    }
                    catch (IllegalAccessException x)
                    {
                        LogHelper.debug(true, _activity, "Can't set R.id", "name=", instance_field.getName(), x);
                    }
                }
            }

            activity_class = activity_class.getSuperclass();
        }
    }


    public static void hookupButtons(final Activity _activity)
    {
        LogHelper.debug(false, _activity, "hookupButtons");
        Class activity_class = _activity.getClass();

        Class context_class = Activity.class;
        while ( activity_class != context_class )
        {
            Field[] instance_fields = activity_class.getDeclaredFields();

            for (final Field instance_field : instance_fields)
            {
                // ToggleButton extends Button, so toggle fields also match here and get a lookup
                // of <name>_onClick(Button); ImageButton is not a Button and is handled by
                // hookupImageButtons instead.
                if ( Button.class.isAssignableFrom(instance_field.getType()) )
                {
                    LogHelper.debug(true, _activity, "field="+instance_field.getName());

                    try
                    {
                        final Button button = (Button)instance_field.get(_activity);

                        if (button == null)
                            LogHelper.debug(true, _activity, "Button is stil NULL", "field="+instance_field.getName());
                        else
                        {
                            String calback_on_click_name = instance_field.getName()+"_onClick";

                            try
                            {
                                final Method callback_onClick;
                                // The parameter type must be exactly Button, so a method declared
                                // with a subclass parameter such as ToggleButton is not found and
                                // only "no callback" is logged.
                                callback_onClick = _activity.getClass().getMethod(calback_on_click_name, Button.class);

                                button.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        LogHelper.debug(true, _activity, "clicked", "field="+instance_field.getName());

                                        try
                                        {
                                            callback_onClick.invoke(_activity, button);
                                        }
                                        catch (IllegalAccessException x)
                                        {
                                            LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onClick, x);
                                        }
                                        catch (InvocationTargetException x)
                                        {
                                            LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onClick, x);
                                        }
                                    }
                                });
                            }
                            catch(NoSuchMethodException e)
                            {
                                LogHelper.debug(true, _activity, "no callback", "method=", calback_on_click_name);
                            }
                        }
                    }
                    catch (IllegalAccessException x)
                    {
                        LogHelper.debug(true, _activity, "Can't set R.id", "name=", instance_field.getName(), x);
                    }
                }
            }

            activity_class = activity_class.getSuperclass();
        }
    }


    public static void hookupToggleButtons(final Activity _activity)
    {
        Class activity_class = _activity.getClass();

        Class context_class = Activity.class;
        while ( activity_class != context_class )
        {
            Field[] instance_fields = activity_class.getDeclaredFields();

            for (final Field instance_field : instance_fields)
            {
                if ( ToggleButton.class.isAssignableFrom(instance_field.getType()) )
                {
                    LogHelper.debug(true, _activity, "field="+instance_field.getName());

                    try
                    {
                        final ToggleButton button = (ToggleButton)instance_field.get(_activity);

                        if (button == null)
                            LogHelper.debug(true, _activity, "ToggleButton is stil NULL", "field="+instance_field.getName());
                        else
                        {
                            // For example, a field mute needs a public method
                            // mute_onCheckedChanged(ToggleButton); the new state is not passed, so
                            // the callback must read it from the button.
                            String calback_on_checked_changed_name = instance_field.getName()+"_onCheckedChanged";

                            try
                            {
                                final Method callback_onCheckedChanged;
                                callback_onCheckedChanged = _activity.getClass().getMethod(calback_on_checked_changed_name, ToggleButton.class);

                                // This listener also fires when setChecked changes the state from
                                // code, not only when the user taps.
                                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                                {
                                    @Override
                                    public void onCheckedChanged(CompoundButton v, boolean isChecked)
                                    {
                                        LogHelper.debug(false, _activity, "clicked", "field="+instance_field.getName());

                                        try
                                        {
                                            callback_onCheckedChanged.invoke(_activity, button);
                                        }
                                        catch (IllegalAccessException x)
                                        {
                                            LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onCheckedChanged, x);
                                        }
                                        catch (InvocationTargetException x)
                                        {
                                            LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onCheckedChanged, x);
                                        }
                                    }
                                });
                            }
                            catch(NoSuchMethodException e)
                            {
                                LogHelper.debug(true, _activity, "no callback", "method=", calback_on_checked_changed_name);
                            }
                        }
                    }
                    catch (IllegalAccessException x)
                    {
                        LogHelper.debug(true, _activity, "Can't set R.id", "name=", instance_field.getName(), x);
                    }
                }
            }

            activity_class = activity_class.getSuperclass();
        }
    }



    public static void hookupListViews(final Activity _activity)
    {
        Class activity_class = _activity.getClass();

        Class context_class = Activity.class;
        while ( activity_class != context_class )
        {
            Field[] instance_fields = activity_class.getDeclaredFields();

            for (final Field instance_field : instance_fields)
            {
                if ( ListView.class.isAssignableFrom(instance_field.getType()) )
                {
                    LogHelper.debug(true, _activity, "field="+instance_field.getName());

                    try
                    {
                        final ListView listView = (ListView)instance_field.get(_activity);

                        if (listView == null)
                            LogHelper.debug(true, _activity, "ListView is still NULL", "field=", instance_field.getName());
                        else
                        {
                            String callback_onItemClick_name = instance_field.getName()+"_onItemClick";

                            try
                            {
                                final Method callback_onItemClick;
                                // The callback signature is (ListView, Object): the second
                                // argument is the adapter item at the clicked position, not the
                                // position itself.
                                callback_onItemClick = _activity.getClass().getMethod(callback_onItemClick_name, ListView.class, Object.class);

                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                {
                                    @Override
                                    public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id)
                                    {
                                        Object item;
                                        try
                                        {
                                            // getItemAtPosition goes through the list's adapter;
                                            // an out-of-range position ends the click here without
                                            // calling the callback.
                                            item = listView.getItemAtPosition(_position);
                                        }
                                        catch (IndexOutOfBoundsException e)
                                        {
                                            LogHelper.debug(true, _activity, "clicked", "IndexError - this OK, probably no items");
                                            return;
                                        }

                                        LogHelper.debug(true, _activity, "clicked", "field=", instance_field.getName(), "item=", item);

                                        try
                                        {
                                            callback_onItemClick.invoke(_activity, listView, item);
                                        }
                                        catch (IllegalAccessException x)
                                        {
                                            LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onItemClick, x);
                                        }
                                        catch (InvocationTargetException x)
                                        {
                                            LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=", callback_onItemClick, x);
                                        }
                                    }
                                });
                            }
                            catch(NoSuchMethodException e)
                            {
                                LogHelper.debug(true, _activity, "no callback", "method=", callback_onItemClick_name);
                            }
                        }
                    }
                    catch (IllegalAccessException x)
                    {
                        LogHelper.debug(true, _activity, "Can't set R.id", "name=", instance_field.getName(), x);
                    }
                }
            }

            activity_class = activity_class.getSuperclass();
        }
    }


    public static void hookupWebView(Activity _activity)
    {
        Class activity_class = _activity.getClass();

        Class context_class = Activity.class;
        while ( activity_class != context_class )
        {
            Field[] instance_fields = activity_class.getDeclaredFields();

            for (final Field instance_field : instance_fields)
            {
                if ( WebView.class.isAssignableFrom(instance_field.getType()) )
                {
                    LogHelper.debug(true, _activity, "field="+instance_field.getName());

                    try
                    {
                        final WebView webView = (WebView)instance_field.get(_activity);

                        if (webView == null)
                            LogHelper.debug(true, _activity, "WebView is still NULL", "field="+instance_field.getName());
                        else
                        {
                            // The activity and the field name are handed to UIWebViewClient, which
                            // replaces any WebViewClient already set on the view.
                            webView.setWebViewClient(new UIWebViewClient(_activity, instance_field.getName()));
                        }
                    }
                    catch (IllegalAccessException x)
                    {
                        LogHelper.debug(true, _activity, "Can't set R.id", "name=", instance_field.getName(), x);
                    }
                }
            }

            activity_class = activity_class.getSuperclass();
        }
    }

    public static void restartActivity(Activity _activity)
    {
        // The restart reuses the same Intent object, so the new instance receives the original
        // extras plus the no-animation flag.
        Intent intent = _activity.getIntent();
        // The zero transitions around finish and the NO_ANIMATION flag on the relaunch suppress
        // both the exit and entry animations, so the restart happens without a visible transition.
        _activity.overridePendingTransition(0,0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // finish comes before startActivity, so the old instance is already finishing when the new
        // one is launched.
        _activity.finish();
        _activity.overridePendingTransition(0,0);
        _activity.startActivity(intent);
    }

    /**
     * The window token comes from the given view, so that view must be attached to a window; a
     * null activity or view makes the call do nothing.
     */
    public static void keyboardHide(Activity _activity, View _field)
    {
        if ( _activity != null && _field != null )
        {
            InputMethodManager imm = (InputMethodManager)_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_field.getWindowToken(), 0);
        }
    }

    /**
     * showSoftInput with flags 0 asks for the keyboard on behalf of this view; a null activity or
     * view makes the call do nothing.
     */
    public static void keyboardShow(Activity _activity, View _field)
    {
        if ( _activity != null && _field != null )
        {
            InputMethodManager imm = (InputMethodManager)_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(_field, 0);
        }
    }

}
