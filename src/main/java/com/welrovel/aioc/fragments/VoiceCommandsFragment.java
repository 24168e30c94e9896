/*
 * Edits a list of voice command pairs kept in the "myvoicesettings" preferences as a "Size" count
 * plus indexed "Input_i" and "Output_i" keys. onResume loads each stored pair into a
 * VoiceCommandView row inside a LinearLayout and counts rows in tag. The add button appends an
 * empty row, and delete only hides one. Saving walks the first tag children, keeps visible rows,
 * rewrites the keys compactly from index 0, then leaves the screen. onPause clears the lists, the
 * counter and the rows, so the next resume rebuilds from storage and unsaved edits are dropped.
 */
package com.welrovel.aioc.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFloat;
import com.gc.materialdesign.views.ButtonRectangle;
import com.welrovel.aioc.R;
import com.welrovel.aioc.views.VoiceCommandView;

import java.util.ArrayList;

public class VoiceCommandsFragment extends Fragment {

    /**
     * Parallel lists: entry i of sKey pairs with entry i of sValue.
     */
    private ArrayList<String> sKey = new ArrayList<String>();
    private ArrayList<String> sValue = new ArrayList<String>();
    private LinearLayout voiceLinLay;
    private SharedPreferences settings;
    /**
     * Count of rows ever added since the last reset, hidden ones included; saveArray uses it as
     * its loop bound.
     */
    private int tag = 0;
    private View.OnClickListener onDeleteClickListener;
    private View.OnClickListener onAddClickListener;
    private TextView tvStart;
    private SharedPreferences.Editor editor;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_commands, container, false);
    }

    public void onResume() {
        super.onResume();

        settings = getActivity().getSharedPreferences("myvoicesettings", Context.MODE_PRIVATE);
        editor = settings.edit();
        voiceLinLay = (LinearLayout) getView().findViewById(R.id.voice_lin_lay);
        // Reset before loadInput so the count matches only the rows added during this resume.
        tag = 0;

        setOnClickListeners();
        loadInput();

        tvStart = (TextView) getView().findViewById(R.id.add_voice_command_tv);
        // The start hint is hidden as soon as at least one stored command has been loaded.
        if (tag > 0)
            tvStart.setVisibility(View.GONE);

        ButtonRectangle btnSave = (ButtonRectangle) getView().findViewById(R.id.saveVoiceButton);
        assert btnSave != null;
        btnSave.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                saveArray();
                getActivity().onBackPressed();

            }
        });

        ButtonFloat fab = (ButtonFloat) getView().findViewById(R.id.fab_image_button);
        fab.setOnClickListener(onAddClickListener);
    }

    public void onPause() {
        tag = 0;
        sKey.clear();
        sValue.clear();
        voiceLinLay.removeAllViews();
        super.onPause();
    }

    private void setOnClickListeners() {
        onDeleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VoiceCommandView) v.getParent().getParent()).setVisibility(View.GONE);
            }
        };
        onAddClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCommand("", "");
                if (tvStart.getVisibility() == View.VISIBLE)
                    tvStart.setVisibility(View.GONE);
            }
        };
    }

    private void addCommand(String input, String output) {
        VoiceCommandView view = new VoiceCommandView(getActivity(), input, output);
        view.setOnDeleteClickListener(onDeleteClickListener);
        voiceLinLay.addView(view);
        tag++;
    }

    public void loadInput() {
        // Defaults to 0, so nothing has been saved yet means no rows.
        int size = settings.getInt("Size", 0);
        for (int i = 0; i < size; i++) {
            sKey.add(settings.getString("Input_" + i, ""));
            sValue.add(settings.getString("Output_" + i, ""));
            addCommand(sKey.get(i), sValue.get(i));
        }
    }

    private void saveArray() {
        sKey.clear();
        sValue.clear();
        for (int i = 0; i < tag; i++) {
            VoiceCommandView voiceView = (VoiceCommandView) voiceLinLay.getChildAt(i);
            if (voiceView != null && voiceView.getVisibility() == View.VISIBLE) {
                sKey.add(voiceView.getVoice());
                sValue.add(voiceView.getVoiceSend());
            }
        }
        // Example: three rows with the middle one hidden give Size 2, index 0 from the first row
        // and index 1 from the third; keys past Size from an older, larger save stay but are never
        // read.
        editor.putInt("Size", sKey.size());
        for (int i = 0; i < sKey.size(); i++) {
            editor.remove("Input_" + i);
            editor.putString("Input_" + i, sKey.get(i));
        }
        for (int i = 0; i < sValue.size(); i++) {
            editor.remove("Output_" + i);
            editor.putString("Output_" + i, sValue.get(i));
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later loadInput sees the new values.
        editor.apply();
    }
}
