// Stand-in for MaterialNavigationDrawer (it.neokree, not served by any registry here): an AppCompat
// activity whose drawer (a DrawerLayout built in code) shows a header image, the sections as rows
// (each row a TextView with the section's title and icon) and the bottom sections below them. It
// shows the first section's fragment, then whichever row the user taps, and the action bar title
// follows the section. The home button opens and closes the drawer. With back pattern 1, back
// returns to the first section before leaving.
package it.neokree.materialnavigationdrawer;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the drawer screen in code during onCreate, then calls init so that the subclass can add
 * its sections. Adding a section before that point fails, because the row containers do not exist
 * yet. Sections from both lists go into one shared list in the order they are added. The first one
 * added is therefore shown at start, and it is also the one that back pattern 1 returns to.
 * Tapping a row swaps that section's fragment into the fixed content container, highlights the row
 * and sets the title.
 */
public abstract class MaterialNavigationDrawer extends AppCompatActivity {

    public static final int BACKPATTERN_BACK_ANYWHERE = 0;
    public static final int BACKPATTERN_BACK_TO_FIRST = 1;

    // A fixed id, so that the fragment manager finds the container again after a recreation.
    static final int CONTENT_ID = 0x0f0d0001;

    private DrawerLayout drawerLayout;
    private LinearLayout drawer;
    private ImageView headerImage;
    private LinearLayout sectionList;
    private LinearLayout bottomSectionList;
    private final List<MaterialSection> sections = new ArrayList<MaterialSection>();
    private MaterialSection currentSection;
    private int backPattern = BACKPATTERN_BACK_ANYWHERE;

    public abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float dp = getResources().getDisplayMetrics().density;
        int drawerWidth = Math.min(getResources().getDisplayMetrics().widthPixels - (int) (56 * dp),
                (int) (320 * dp));

        drawerLayout = new DrawerLayout(this);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        drawer = new LinearLayout(this);
        drawer.setOrientation(LinearLayout.VERTICAL);
        drawer.setBackgroundColor(Color.WHITE);
        drawer.setClickable(true);
        headerImage = new ImageView(this);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        drawer.addView(headerImage, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, drawerWidth * 9 / 16));
        sectionList = new LinearLayout(this);
        sectionList.setOrientation(LinearLayout.VERTICAL);
        drawer.addView(sectionList, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        View divider = new View(this);
        divider.setBackgroundColor(0x1F000000);
        drawer.addView(divider, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) dp)));
        bottomSectionList = new LinearLayout(this);
        bottomSectionList.setOrientation(LinearLayout.VERTICAL);
        drawer.addView(bottomSectionList, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        drawerLayout.addView(drawer, new DrawerLayout.LayoutParams(drawerWidth,
                ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
        setContentView(drawerLayout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(new DrawerArrowDrawable(actionBar.getThemedContext()));
        }

        init(savedInstanceState);

        if (!sections.isEmpty())
            setSection(sections.get(0));
    }

    public void setDrawerHeaderImage(int resId) {
        headerImage.setImageResource(resId);
    }

    public MaterialSection newSection(String title, int icon, Fragment target) {
        return new MaterialSection(title, icon, target);
    }

    public MaterialSection newSection(String title, Fragment target) {
        return new MaterialSection(title, 0, target);
    }

    public void addSection(MaterialSection section) {
        sectionList.addView(newRow(section));
        sections.add(section);
    }

    public void addBottomSection(MaterialSection section) {
        bottomSectionList.addView(newRow(section));
        sections.add(section);
    }

    public void setBackPattern(int backPattern) {
        this.backPattern = backPattern;
    }

    private TextView newRow(final MaterialSection section) {
        float dp = getResources().getDisplayMetrics().density;
        TextView row = new TextView(this);
        row.setText(section.title);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setTextColor(0xDE000000);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinHeight((int) (48 * dp));
        row.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
        if (section.icon != 0) {
            Drawable icon = getResources().getDrawable(section.icon).mutate();
            // Grey, so that white and coloured icons both show on the white drawer.
            icon.setColorFilter(0x8A000000, PorterDuff.Mode.SRC_IN);
            icon.setBounds(0, 0, (int) (24 * dp), (int) (24 * dp));
            row.setCompoundDrawables(icon, null, null, null);
            row.setCompoundDrawablePadding((int) (32 * dp));
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (section != currentSection)
                    setSection(section);
                drawerLayout.closeDrawer(drawer);
            }
        });
        section.view = row;
        return row;
    }

    private void setSection(MaterialSection section) {
        if (currentSection != null)
            currentSection.view.setBackgroundColor(Color.TRANSPARENT);
        currentSection = section;
        section.view.setBackgroundColor(0x1F000000);
        getSupportFragmentManager().beginTransaction().replace(CONTENT_ID, section.fragment).commit();
        setTitle(section.title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(drawer))
                drawerLayout.closeDrawer(drawer);
            else
                drawerLayout.openDrawer(drawer);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else if (backPattern == BACKPATTERN_BACK_TO_FIRST && currentSection != sections.get(0)) {
            setSection(sections.get(0));
        } else {
            super.onBackPressed();
        }
    }
}
