/*
 * Shows the saved projects in a list and routes user actions on them: tapping opens a project in a
 * linear or relative screen depending on its layout value, the floating button adds a project
 * through SchedActivity, and a long-press menu edits, deletes or posts generated code for it.
 * onActivityCreated binds the context, the MyDb instance, the list adapter and the button's add
 * action. onResume then wraps that action in the premium check, so it relies on those being set
 * first. The field data holds the rows currently shown, and every position from the list or menu
 * is looked up in it to get the project's _id. The code export collects the project's views, turns
 * them into sketch text and hands that text to Pastebin.
 */
package com.welrovel.aioc.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFloat;
import com.welrovel.aioc.Consts;
import com.welrovel.aioc.R;
import com.welrovel.aioc.activities.MyLinearActivity;
import com.welrovel.aioc.activities.MyRelativeActivity;
import com.welrovel.aioc.activities.SchedActivity;
import com.welrovel.aioc.dbs.MyDb;
import com.welrovel.aioc.dbs.MyTask;
import com.welrovel.aioc.dbs.MyView;
import com.welrovel.aioc.dbs.MyViewDb;
import com.welrovel.aioc.pastebin.Pastebin;
import com.welrovel.aioc.utils.BackupAgent;
import com.welrovel.aioc.utils.IconService;
import com.welrovel.aioc.utils.Logger;
import com.welrovel.aioc.utils.Setup;
import com.welrovel.aioc.utils.Updater;
import com.welrovel.aioc.views.MyToast;

import java.util.ArrayList;
import java.util.Map;

public class MainFragment extends ListFragment {

    private Setup setup;

    private MyDb myDb;

    /**
     * Set to the host activity in onActivityCreated and null until then, so every method that uses
     * it relies on that callback having run.
     */
    public Context context;

    private ButtonFloat fab;
    /**
     * Add-project action built in onActivityCreated; the button only reaches it through the
     * premium check installed in onResume.
     */
    private View.OnClickListener onClickListener;


    /**
     * Item ids for the long-press menu, matched in onContextItemSelected; 0 is not used because
     * that switch treats it as a no-op.
     */
    private final int MENU_PROJECT_DEL = 1;
    private final int MENU_PROJECT_RED = 2;
    private final int MENU_PROJECT_PASTEBIN = 3;


    /**
     * Rows from getAllProjects, each read for _id, name and link; list positions index straight
     * into it, and showAllProjects reloads it together with the adapter.
     */
    private ArrayList<Map<String, Object>> data;

    /**
     * Row position stored when the menu opens and read when an item is chosen, since
     * onContextItemSelected is not given a position of its own.
     */
    private int projectViewPosition;


    public MainFragment() {
    }



    @Override
    public void onResume() {

        // Setup is recreated on every resume rather than kept, and both the context menu and
        // isPremium read this instance.
        setup = new Setup(getActivity().getApplicationContext());
        // Reloaded so the project count that isPremium checks is current.
        data = myDb.getAllProjects();

        // The listener is replaced on each resume; the real add action stays in onClickListener
        // and runs only when isPremium allows it.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPremium()) {
                    onClickListener.onClick(v);
                    return;
                }
                // Blocked case: more than two projects and no premium flag, so only a toast is
                // shown.
                MyToast.makeText(context.getApplicationContext(), getString(R.string.prem_version), Toast.LENGTH_SHORT, 1)
                        .show();
            }
        });


        // In demo mode adding is hidden entirely, and the context menu is also left empty.
        if(setup.demoMode)
            fab.setVisibility(View.GONE);


        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Context and myDb must be set before showAllProjects, which builds the adapter from both.
        context = getActivity();

        myDb = MyDb.getInstance(context.getApplicationContext());


        showAllProjects();

        // After this, a long-press on a row calls onCreateContextMenu.
        registerForContextMenu(getListView());

        // The button is part of the layout inflated in onCreateView, so getView is non-null here.
        fab = (ButtonFloat) getView().findViewById(R.id.fab_image_button_main);
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTask ts = new MyTask(context.getApplicationContext(), Consts.Mode.ADD);
                Intent intent = new Intent(context, SchedActivity.class);
                // The project count is the first candidate id; for example, with ids 0, 1 and 3
                // left after deleting 2, the count 3 is taken, so the loop below moves on to 4.
                ts.id = myDb.getProjectsCount();
                // After a delete the count can be a taken id, whose token SchedActivity would overwrite.
                while (myDb.getProject(ts.id) != null) ts.id++;
                intent.putExtra("task", ts);
                // Request code 1 marks an add; onActivityResult reloads the list when it returns
                // OK.
                startActivityForResult(intent, 1);
            }
        };



    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_list, container, false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // Menu items and the stored position are set only outside demo mode; setup here is the
        // instance created in onResume.
        if (!setup.demoMode) {
            projectViewPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

            // The menu shows the items in the order they are added: edit, delete, get code.
            menu.add(0, MENU_PROJECT_RED, 0,getString(R.string.set_the_poject));
            menu.add(0, MENU_PROJECT_DEL, 0, getString(R.string.confirm_project_delete));
            menu.add(0, MENU_PROJECT_PASTEBIN, 0, getString(R.string.get_code));
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Each action uses the position saved when the menu opened, not the menu info of the item.
        switch (item.getItemId()) {
            case 0:
                break;

            case MENU_PROJECT_DEL:
                deleteProject(projectViewPosition);
                break;

            case MENU_PROJECT_RED:
                projectRed(projectViewPosition);
                break;

            case MENU_PROJECT_PASTEBIN:
                projectPaste(projectViewPosition);
                break;

        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without an Intent is ignored even when it is RESULT_OK, so the child activity
        // must return data for the list to refresh.
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 1 is the add flow from the button and 2 the edit flow from projectRed; both
                // request a backup, reload the list and set MyDb.needUpdate.
                case 1:

                    BackupAgent.requestBackup(context);
                    showAllProjects();
                    MyDb.needUpdate = true;
                    break;

                case 2:
                    BackupAgent.requestBackup(context);
                    showAllProjects();
                    MyDb.needUpdate = true;
                    break;
            }

        }
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        viewProject(position);

    }

    /**
     * Reloads data and builds a fresh adapter from it, so list positions and indices into data
     * match afterwards.
     */
    private void showAllProjects() {

        data = myDb.getAllProjects();

        // name fills the row text and link the icon view, paired by order with the ids in the int
        // array.
        String[] from = {"name", "link"};

        SimpleAdapter sAdapter;

        sAdapter = new SimpleAdapter(context, data, R.layout.project_row, from, new int[]{R.id.rowName, R.id.iv_icon});

        setListAdapter(sAdapter);
    }

    /**
     * Gate for adding: true with up to two projects shown, or with any count once setup.isPrem is
     * set; for example, 3 projects without premium gives false.
     */
    private boolean isPremium(){
        if(data.size() > 2 && !setup.isPrem)
            return false;
        else
            return true;
    }

    private void viewProject(int position) {

        // The _id value is unboxed through an int cast, so the map must hold an Integer under that
        // key.
        int id = (int) data.get(position).get("_id");

        MyTask ts;

        ts = myDb.getProject(id);

        // A rate of -1 stops the counter; any other value counts one more project opening and is
        // saved at once.
        if (setup.rate != -1) {
            setup.rate++;
            setup.write(getActivity().getApplicationContext());

        }

        if (ts != null) {
            // Layout 0 opens MyLinearActivity and 1 opens MyRelativeActivity; any other value
            // opens nothing.
            switch (ts.layout) {

                case 0:
                    Intent intent = new Intent(context, MyLinearActivity.class);
                    intent.putExtra("task", ts);
                    startActivity(intent);
                    break;

                case 1:
                    intent = new Intent(context, MyRelativeActivity.class);
                    intent.putExtra("task", ts);
                    startActivity(intent);
                    break;
            }


        }
    }

    private void deleteProject(int position) {
        // Deletes the project first, then every view whose tsid equals its id, then reloads the
        // list.
        int id = (int) data.get(position).get("_id");

        myDb.deleteProject(id);

        MyViewDb myViewDb = MyViewDb.getInstance(context.getApplicationContext());

        // This local list shadows the field; it holds every row of the view database, not project
        // rows.
        ArrayList<Map<String, Object>> data = myViewDb.getAllViews();

        for (Map<String, Object> map : data) {
            int idView = (int) map.get("_id");

            // The loop reads only _id from each row and loads the full view to compare its tsid.
            MyView mv = myViewDb.getView(idView);

            if (id == mv.tsid) {
                myViewDb.deleteView(mv);
            }
        }

        // Refreshes data and adapter so that the removed row is gone before the next position
        // lookup.
        showAllProjects();
    }

    private void projectRed(int position) {
        // Edits go through SchedActivity with request code 2; if the project no longer exists,
        // nothing happens.
        int id = (int) data.get(position).get("_id");

        MyTask ts;

        ts = myDb.getProject(id);

        if (ts != null) {
            Intent intent = new Intent(context, SchedActivity.class);
            intent.putExtra("task", ts);
            startActivityForResult(intent, 2);
        }
    }

    private void projectPaste(int position) {

        int id = (int) data.get(position).get("_id");

        // Counts the output views (text, LED, graph) that have a non-empty arg8 key; setCodePaste
        // uses this count to cycle the sketch between them.
        int switcher = 0;

        MyTask ts = myDb.getProject(id);

        MyViewDb myViewDb = MyViewDb.getInstance(context);

        // Local list of all views, filtered below to this project's views and passed on to
        // setCodePaste.
        ArrayList<Map<String, Object>> data = myViewDb.getAllViews();

        int n = data.size();

        for (int i = 0; i < n; i++) {

            int idView = (int) data.get(i).get("_id");

            MyView mv = myViewDb.getView(idView);

            // drop views that belong to other projects
            if (ts.id != mv.tsid) {
                // Removing shifts the next row into index i, so i and n both step back to visit it
                // and keep the bound right; for example, with 5 rows and row 1 dropped, the loop
                // next reads the old row 2 at index 1 with n = 4.
                data.remove(i);
                i--;
                n--;
                continue;
            }

            // Only display views with a key are counted; input views stay in the list for the key
            // branches.
            if (mv.typeView == Consts.TEXTVIEW
                    || mv.typeView == Consts.LED
                    || mv.typeView == Consts.GRAPH)
                if (!mv.arg8.equals(""))

                    switcher++;
        }

        Pastebin pastebin = new Pastebin(context);

        // The paste is titled with the project name and holds the generated sketch text.
        pastebin.postPaste(ts.name, setCodePaste(data, switcher));
    }

    /**
     * Builds the sketch by appending to code_part1 in two passes over the same views: first an
     * if(key.equals(...)) branch for each input key, then a timed send block for each output view.
     * Each pass loads every view again by its _id, so the list order sets the order of the code.
     */
    private String setCodePaste(ArrayList<Map<String, Object>> data, int switcher) {
        String code = getString(R.string.code_part1);
        String pka = "";

        MyViewDb myViewDb = MyViewDb.getInstance(context.getApplicationContext());

        for (int i = 0; i < data.size(); i++) {

            int id = (int) data.get(i).get("_id");

            MyView mv = myViewDb.getView(id);

            // Views of any other type add nothing in this pass.
            switch (mv.typeView) {

                //BUTTON
                case Consts.BUTTON: {

                    // arg8 gets the code_button_up text and sendDown the code_button_down text,
                    // each in its own branch; for example, key A on view id 7 gives
                    // if(key.equals("A")){ followed by the label text and 7.
                    if (!mv.arg8.equals("")) {

                        pka = "\n\t\tif(key.equals(\"";
                        code = code + pka;

                        pka = mv.arg8;
                        code = code + pka;

                        pka = "\")){\t";
                        code = code + pka;

                        pka = getString(R.string.code_button_up) + " ";
                        code = code + pka;

                        pka = getString(R.string.code_with_id) + " ";
                        code = code + pka;

                        pka = Integer.toString(mv.id);
                        code = code + pka;

                        pka = "\n\n\t\t}";
                        code = code + pka;

                    }

                    if (!mv.sendDown.equals("")) {
                        pka = "\n\t\tif(key.equals(\"";
                        code = code + pka;

                        pka = mv.sendDown;
                        code = code + pka;

                        pka = "\")){\t";
                        code = code + pka;

                        pka = getString(R.string.code_button_down) + " ";
                        code = code + pka;

                        pka = getString(R.string.code_with_id) + " ";
                        code = code + pka;

                        pka = Integer.toString(mv.id);
                        code = code + pka;

                        pka = "\n\n\t\t}";
                        code = code + pka;
                    }

                }
                break;

                //SWITCH
                case Consts.SWITCH: {

                    // Same two-branch shape as the button, using the switch texts.
                    if (!mv.arg8.equals("")) {

                        pka = "\n\t\tif(key.equals(\"";
                        code = code + pka;

                        pka = mv.arg8;
                        code = code + pka;

                        pka = "\")){\t";
                        code = code + pka;

                        pka = getString(R.string.code_switch_up) + " ";
                        code = code + pka;

                        pka = getString(R.string.code_with_id) + " ";
                        code = code + pka;

                        pka = Integer.toString(mv.id);
                        code = code + pka;

                        pka = "\n\n\t\t}";
                        code = code + pka;

                    }

                    if (!mv.sendDown.equals("")) {
                        pka = "\n\t\tif(key.equals(\"";
                        code = code + pka;

                        pka = mv.sendDown;
                        code = code + pka;

                        pka = "\")){\t";
                        code = code + pka;

                        pka = getString(R.string.code_switch_down) + " ";
                        code = code + pka;

                        pka = getString(R.string.code_with_id) + " ";
                        code = code + pka;

                        pka = Integer.toString(mv.id);
                        code = code + pka;

                        pka = "\n\n\t\t}";
                        code = code + pka;
                    }

                }
                break;

                //JOYSTICK
                case Consts.JOYSTICK: {

                    if (!mv.arg8.equals("")) {
                        pka = "\n\t\tif(key.equals(\"";
                        code = code + pka;

                        pka = mv.arg8;
                        code = code + pka;

                        pka = "\")){\t";
                        code = code + pka;

                        pka = getString(R.string.code_joystick) + " ";
                        code = code + pka;

                        pka = getString(R.string.code_with_id) + " ";
                        code = code + pka;

                        pka = Integer.toString(mv.id);
                        code = code + pka;

                        // A non-zero arg4 adds parsing of the received value into iValue; zero
                        // uses the code_joystick_both text instead.
                        if (mv.arg4 != 0) {
                            pka = "\n\t\t\t int iValue = value.toInt();\t";
                            code = code + pka;

                            pka = getString(R.string.code_value_joystick);
                            code = code + pka;
                        }
                        else {
                            pka = getString(R.string.code_joystick_both);
                            code = code + pka;
                        }

                        pka = "\n\t\t}";
                        code = code + pka;
                    }

                }
                break;

                //SLIDER
                case Consts.SLIDER: {

                    if (!mv.arg8.equals("")) {
                        pka = "\n\t\tif(key.equals(\"";
                        code = code + pka;

                        pka = mv.arg8;
                        code = code + pka;

                        pka = "\")){\t";
                        code = code + pka;

                        pka = getString(R.string.code_slider) + " ";
                        code = code + pka;

                        pka = getString(R.string.code_with_id) + " ";
                        code = code + pka;

                        pka = Integer.toString(mv.id);
                        code = code + pka;

                        // A slider always parses the value, whereas the joystick and edit text do
                        // so only when arg4 is non-zero.
                        pka = "\n\t\t\t int iValue = value.toInt();\t";
                        code = code + pka;

                        pka = getString(R.string.code_value_slider);
                        code = code + pka;

                        pka = "\n\t\t}";
                        code = code + pka;
                    }

                }
                break;

                //EDIT_TEXT
                case Consts.EDITTEXT: {

                    if (!mv.arg8.equals("")) {
                        pka = "\n\t\tif(key.equals(\"";
                        code = code + pka;

                        pka = mv.arg8;
                        code = code + pka;

                        pka = "\")){\t";
                        code = code + pka;

                        pka = getString(R.string.code_et) + " ";
                        code = code + pka;

                        pka = getString(R.string.code_with_id) + " ";
                        code = code + pka;

                        pka = Integer.toString(mv.id);
                        code = code + pka;

                        // With arg4 at 0 the branch holds only the label text and no value
                        // parsing.
                        if (mv.arg4 != 0) {
                            pka = "\n\t\t\t int iValue = value.toInt();\t";
                            code = code + pka;
                            pka = getString(R.string.code_value_et);
                            code = code + pka;
                        }

                        pka = "\n\t\t}";
                        code = code + pka;
                    }

                }
                break;
            }


        }

        // Closes the block that holds the key branches before the send blocks begin.
        pka = "\n\t}";
        code = code + pka;

        String lastmillisONLine;

        // j counts only the output views that get a block, so it runs from 0 to switcher - 1 when
        // switcher came from projectPaste.
        int j = 0;
        for (int i = 0; i < data.size(); i++) {

            int id = (int) data.get(i).get("_id");

            MyView mv = myViewDb.getView(id);

            if (mv.typeView == Consts.LED
                    || mv.typeView == Consts.GRAPH
                    || mv.typeView == Consts.TEXTVIEW) {
                if (!mv.arg8.equals("")) {

                    // Each block runs only when the sketch's switcher equals this j and more than
                    // lastpost milliseconds have passed since the last send.
                    pka = "\n\t if (switcher==" + j + " && millis()-lastmillis>lastpost){";
                    code = code + pka;

                    pka = "\t" + getString(R.string.code_warning_queue);
                    code = code + pka;

                    pka = "\n\t\t Serial.print(\"" + mv.arg8 + " \");";
                    code = code + pka;

                    pka = "\t" + getString(R.string.code_who_send) + " ";
                    code = code + pka;

                    switch (mv.typeView) {

                        case Consts.TEXTVIEW: {
                            pka = getString(R.string.code_who_send_valuedisp);
                            code = code + pka;
                        }
                        break;

                        case Consts.LED: {
                            pka = getString(R.string.code_who_send_led);
                            code = code + pka;
                        }
                        break;

                        case Consts.GRAPH: {
                            pka = getString(R.string.code_who_send_graph);
                            code = code + pka;
                        }
                        break;

                    }

                    pka = " " + getString(R.string.code_with_id) + " " + mv.id;
                    code = code + pka;

                    pka = "\n\t\t Serial.println(\"123\");";
                    code = code + pka;

                    pka = "\t" + getString(R.string.code_edit);
                    code = code + pka;


                    lastmillisONLine = "\n\t\t lastmillis = millis();";

                    code = code + lastmillisONLine;


                    // Picks the next block: with switcher 3, blocks 0 and 1 step it on (3-0 and
                    // 3-1 are above 1) and block 2 resets it to 0 (3-2 is 1), so the sketch cycles
                    // through all three outputs.
                    if (switcher - j > 1) { //если это больше чем вторая по порядку кнопка
                        code = code + "\n\t\t switcher++;";
                    }
                    else {
                        code = code + "\n\t\t switcher = 0;";
                    }

                    code = code + "\n\t}";

                    j++;
                }

            }

        }

        // Final brace that closes the outer block of the sketch.
        pka = "\n}";
        code = code + pka;

        Logger.d("AIOC_LOG", "Sketch configured");

        return code;
    }

    private void showIcon() {
        // Starts IconService; hideIcon stops it with an equal Intent.
        context.startService(new Intent(context, IconService.class));
    }

    private void hideIcon() {
        context.stopService(new Intent(context, IconService.class));
    }

    public void updateMenuClick(View v){
        // Only constructs an Updater with the application context and keeps no reference to it.
        Updater updater = new Updater(context.getApplicationContext());
    }
}
