package com.mm.android.direct.gdmssphone.model;

/**
 * A row of the left menu, read from the menu file: the page id (1 preview, 2 playback, 3 device
 * manager, 4 local files, 6 favorites, 7 messages, 9 cloud, 101 door, 102 alarm box), its icon,
 * its title and the icon of the highlighted row (0 when it has none).
 */
public class MenuItem {
    public int id;
    public int imageRes;
    public String title;
    public int selectedImageRes;

    public int getId() {
        return id;
    }
}
