// Stand-in for MaterialNavigationDrawer's MaterialSection (not served by any registry here): one
// drawer row, its title, optional icon and the fragment it shows.
package it.neokree.materialnavigationdrawer;

import android.support.v4.app.Fragment;
import android.widget.TextView;

public class MaterialSection {
    final String title;
    final int icon;
    final Fragment fragment;
    TextView view;

    MaterialSection(String title, int icon, Fragment fragment) {
        this.title = title;
        this.icon = icon;
        this.fragment = fragment;
    }
}
