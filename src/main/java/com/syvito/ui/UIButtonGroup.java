/*
 * Keeps a fixed set of buttons as a single-choice group through each button's selected state:
 * select marks one button and clears the others, and the getters scan in array order for the first
 * selected button.
 */
package com.syvito.ui;

import android.widget.Button;

import com.syvito.helper.LogHelper;

public class UIButtonGroup
{
    Button[] buttons;

    public UIButtonGroup(Button... _buttons)
    {
        buttons = _buttons;

    }

    public int getSelectedIndex()
    {
        int i = 0;
        for (Button button: buttons)
        {
            if ( button.isSelected() )
                return i;
            i++;
        }

        return -1;
    }


    public Button getSelectedButton()
    {
        for (Button button: buttons)
            if ( button.isSelected() )
                return button;

        return null;
    }


    public boolean select(Button _button)
    {
        boolean selection_made=false;

        for (Button button: buttons)
        {
            boolean new_selected = (button==_button);

            // Only buttons whose state actually changes are touched, so the result is true only if
            // something changed; passing a button not in the group clears every button.
            if ( button.isSelected() != new_selected )
            {
                button.setSelected(new_selected);
                selection_made = true;
            }

            LogHelper.debug(false, this, "_button=", _button, "button=", button, "new_selected=", Boolean.valueOf(new_selected));
        }

        return selection_made;
    }

    public boolean select(int index)
    {
        if ( index < 0 || index >= buttons.length )
            return false;

        return select(buttons[index]);
    }

}
