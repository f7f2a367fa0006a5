package com.syvito.test.demo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.syvito.android.ActivityThemesList;
import com.syvito.android.R;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Test
    public void themesTabDownToLocation() throws Exception {
        Activity top = TestSupport.launch();
        ListView list = top.findViewById(R.id.uiListView);
        System.out.println("TOP " + Nav.titles(list));
        Nav.tap(list, "Things to Do");
        Activity themes = Nav.next();
        System.out.println("NEXT " + themes);
        ListView tl = themes.findViewById(R.id.list);
        System.out.println("THEMES " + Nav.titles(tl));
        Nav.tap(tl, "Things to Do");
        Activity sub = Nav.next();
        System.out.println("NEXT " + sub + " " + Nav.titles((ListView) sub.findViewById(R.id.list)));
        Nav.tap((ListView) sub.findViewById(R.id.list), "Museums & Galleries");
        Activity locs = Nav.next();
        System.out.println("NEXT " + locs);
        Activity l = Nav.tab(locs, "tab_list");
        System.out.println("LIST " + l + " " + Nav.titles((ListView) l.findViewById(R.id.uiListView)));
        Nav.tap((ListView) l.findViewById(R.id.uiListView), "Harbour Maritime Museum");
        Activity loc = Nav.next();
        System.out.println("LOC " + loc);
        for (String t : new String[] {"tab_about", "tab_attr", "tab_photos", "tab_map"}) {
            System.out.println("LABEL " + Nav.tabLabel(loc, t));
            Activity a = Nav.tab(loc, t);
            System.out.println(t + " " + a + " " + TestSupport.texts(a.getWindow().getDecorView()));
        }
    }
}
