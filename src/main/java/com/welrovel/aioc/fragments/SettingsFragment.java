/*
 * Shows the app settings as checkboxes bound to a Setup object and offers backup and restore of
 * project and view data as XML files on external storage. onResume builds Setup, the two database
 * singletons and the backup path, syncs each checkbox and wires listeners that write straight into
 * Setup fields, while onPause persists Setup. Backup creates the folder if needed and writes two
 * fixed files. Restore needs the projects file, asks before wiping existing data, then reads both
 * files and flags both databases for refresh.
 */
package com.welrovel.aioc.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonRectangle;
import com.welrovel.aioc.CallBack;
import com.welrovel.aioc.MyDialogs;
import com.welrovel.aioc.R;
import com.welrovel.aioc.dbs.MyDb;
import com.welrovel.aioc.dbs.MyViewDb;
import com.welrovel.aioc.dbs.XMLio;
import com.welrovel.aioc.utils.Messages;
import com.welrovel.aioc.utils.Setup;

import java.io.File;

public class SettingsFragment extends Fragment {

    /**
     * Rebuilt on every onResume and written back only in onPause, so checkbox changes live in
     * memory until the fragment pauses.
     */
    private Setup setup;
    private MyDb myDb;
    private MyViewDb myViewDb;
    /**
     * Backup folder of the form <storage root>/backup/<package name>/; the trailing slash lets
     * file names be appended directly.
     */
    private String path;

    /**
     * Lookups happen here rather than in onCreateView because getView() must already return the
     * inflated layout.
     */
    public void onResume() {
        super.onResume();
        setup = new Setup(getActivity().getApplicationContext());
        myDb = MyDb.getInstance(getActivity().getApplicationContext());
        myViewDb = MyViewDb.getInstance(getActivity().getApplicationContext());
        path = Environment.getExternalStorageDirectory().getPath() + "/backup/"
                + getActivity().getApplicationContext().getPackageName() + "/";
        CheckBox cb1 = (CheckBox) getView().findViewById(R.id.demomode);
        // The box is set before its listener is attached; a listener left from an earlier resume
        // still writes to the current setup field, so the stored value is unchanged.
        cb1.setChecked(setup.demoMode);
        cb1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setup.demoMode = isChecked;
            }
        });
        CheckBox cb2 = (CheckBox) getView().findViewById(R.id.confirmDelCheckBox);
        cb2.setChecked(setup.confirmDelete);
        cb2.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setup.confirmDelete = isChecked;
            }
        });
        CheckBox cb5 = (CheckBox) getView().findViewById(R.id.is_bt_disable);
        cb5.setChecked(setup.autobtoff);
        cb5.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setup.autobtoff = isChecked;
            }
        });
        CheckBox cb6 = (CheckBox) getView().findViewById(R.id.is_show_toast);
        cb6.setChecked(setup.showToast);
        cb6.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setup.showToast = isChecked;
            }
        });
        ButtonRectangle backupButton = (ButtonRectangle) getView().findViewById(R.id.button);
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupClick(v);
            }
        });
        ButtonRectangle restoreButton = (ButtonRectangle) getView().findViewById(R.id.button2);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreClick(v);
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    public void onPause() {
        // Settings are saved before super.onPause, while the activity context is still usable.
        setup.write(getActivity().getApplicationContext());
        super.onPause();
    }

    /**
     * If mkdirs fails, only a not-saved toast appears and no file is written.
     */
    public void backupClick(View v) {
        if (new File(path).exists()) {
            writeBackup();
        } else {
            if (new File(path).mkdirs())
                writeBackup();
            else
                Toast.makeText(getActivity().getApplicationContext(),
                        getString(R.string.not_saved), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both files use fixed names, so each backup overwrites the previous one.
     */
    private void writeBackup() {
        XMLio xmlIo = new XMLio(getActivity().getApplicationContext(), myDb, myViewDb);
        xmlIo.writeProjects(path + "aiocprojects.xml");
        xmlIo.writeViews(path + "aiocviews.xml");
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.saved),
                Toast.LENGTH_LONG).show();
    }

    /**
     * The static needUpdate flags mark both databases' cached data as stale, and the read_projects
     * message tells other parts of the app to reload projects.
     */
    private void loadBackup() {
        XMLio xmlIo = new XMLio(getActivity().getApplicationContext(), myDb, myViewDb);
        xmlIo.readProjects(path + "aiocprojects.xml");
        xmlIo.readViews(path + "aiocviews.xml");
        MyDb.needUpdate = true;
        MyViewDb.needUpdate = true;
        Messages msg = new Messages(getActivity().getApplicationContext());
        msg.send(Messages.read_projects);
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.restored),
                Toast.LENGTH_LONG).show();
    }

    public void restoreClick(View v) {
        // Only the projects file decides whether a restore can start; the views file is read
        // regardless.
        if (new File(path + "aiocprojects.xml").exists()) {
            // When projects already exist, the user must confirm, because the yes path deletes all
            // projects and views first so restored records are not mixed with current ones.
            if (myDb.getProjectsCount() != 0) {
                CallBack cbYes = new CallBack() {
                    @Override
                    public void execute() {
                        myDb.deleteAllProjects();
                        myViewDb.deleteAllViews();
                        loadBackup();
                    }
                };
                CallBack cbNo = new CallBack() {
                    @Override
                    public void execute() {
                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.projects_not_download, Toast.LENGTH_LONG).show();
                    }
                };
                // cbNo fills both of the last two callback slots.
                new MyDialogs().setTitle(getString(R.string.warning_backup))
                        .setMessage(getString(R.string.confirm_delete_all))
                        .setButtons(getString(R.string.yes), getString(R.string.no))
                        .setCallBack(cbYes, cbNo, cbNo).show(getActivity());
            } else {
                // With no projects stored there is nothing to lose, so the backup loads without
                // asking.
                loadBackup();
            }
        } else {
            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.backup_not_found), Toast.LENGTH_LONG).show();
        }
    }
}
