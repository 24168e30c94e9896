/*
 * Shows the event log from the MyViewDb database as a list with one message per row. It reads the
 * log when the view is created and again after the Clear button empties it. Each read builds a new
 * adapter and replaces the list's old one.
 */
package com.welrovel.aioc.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.gc.materialdesign.views.ButtonRectangle;
import com.welrovel.aioc.R;
import com.welrovel.aioc.dbs.MyViewDb;

import java.util.ArrayList;
import java.util.Map;

/**
 * Фрагмент "Журнал событий". Отображает список событий в виде списка
 */
public class LogFragment extends ListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs here and not in onCreateView because getListView() needs the inflated view to exist
        // already.
        readLog();
        ButtonRectangle btnClear = (ButtonRectangle) getView().findViewById(R.id.clear_log);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearClick();
            }
        });
    }

    /**
     * Метод, который выполняется по нажатию кнопки очистки журнала.
     * Запускает очистку журнала, а затем перечитывает его
     */
    public void clearClick() {
        // Uses the application context, so the database object is not tied to this fragment's
        // activity.
        MyViewDb db = MyViewDb.getInstance(getActivity().getApplicationContext());
        db.clearLog();
        // Re-reading builds a new adapter from the now-empty log, which refreshes the list on
        // screen.
        readLog();
    }

    /**
     * Метод, который читает журнал и отображает его на активити
     */
    private void readLog() {

        MyViewDb db = MyViewDb.getInstance(getActivity().getApplicationContext());
        // Each map in the list is one row; only its "msg" value is shown.
        ArrayList<Map<String, Object>> data = db.getLog();
        String[] from = {"msg"};
        int[] to = {R.id.rowMsg};

        // Binds the "msg" key to the rowMsg text view in log_row, so an entry without "msg" shows
        // an empty row.
        SimpleAdapter sAdapter = new SimpleAdapter(getActivity(), data, R.layout.log_row, from, to);

        getListView().setAdapter(sAdapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log, container, false);
    }
}
