package com.syvito.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own position as a map item. Its LL is read live from LL.getUserLocation(), so it is
 * null while the position is unknown.
 */
public class ItemUser implements AbstractItem {

    private static ItemUser singleton;

    /**
     * A one-element list holding the user item, for the map overlays.
     */
    public static List<? extends AbstractItem> asList() {
        // Every call returns a new list around the same ItemUser, so changing one list leaves the
        // others alone.
        if (singleton == null) {
            singleton = new ItemUser();
        }
        List<ItemUser> list = new ArrayList<ItemUser>();
        list.add(singleton);
        return list;
    }

    private ItemUser() {
    }

    @Override
    public String getGUID() {
        return "user";
    }

    @Override
    public String getTitle() {
        return Translations.translate("Your Location", "lYourLocation");
    }

    @Override
    public String getSummary() {
        LL ll = getLL();
        // Reflects the position at the time of the call, e.g. "43.7322,-79.41587"; empty while it
        // is unknown.
        return (ll == null) ? "" : ll.toString();
    }

    @Override
    public String getContent() {
        return "";
    }

    @Override
    public String getString(String _key, String _default) {
        // Has no stored fields, so every key gives the default.
        return _default;
    }

    @Override
    public LL getLL() {
        return LL.getUserLocation();
    }

    @Override
    public Object getIconBitmap() {
        return null;
    }

    @Override
    public Object getImageBitmap() {
        return null;
    }

    @Override
    public String getDistanceToUserAsString() {
        return "";
    }
}
