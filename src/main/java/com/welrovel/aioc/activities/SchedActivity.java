/*
 * Edits one MyTask passed in through the "task" intent extra and writes it back through MyDb.
 * onCreate recovers the task and shows a 16-character token for it, kept in the "myvoicesettings"
 * preferences. It then fills the label arrays, wires the buttons, binds the spinners and finally
 * copies the task's values into the widgets. Each spinner listener writes its position straight
 * into the matching MyTask field, so the task object holds the form state; orientation is the
 * exception and is read from its spinner only at save time. Saving inserts or updates depending on
 * the task's mode, stores the orientation under a key built from the task id, and finishes with
 * RESULT_OK.
 */
package com.welrovel.aioc.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonRectangle;
import com.welrovel.aioc.Consts;
import com.welrovel.aioc.R;
import com.welrovel.aioc.dbs.MyDb;
import com.welrovel.aioc.dbs.MyTask;

import java.security.SecureRandom;

public class SchedActivity extends AppCompatActivity {
    /**
     * Shared by every randomStr call; each character index is drawn from the whole alphabet with
     * equal chance.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private SharedPreferences sp;
    /**
     * Only one entry, so position 0 is the only choice the model spinner offers.
     */
    private String[] spinnerModels = {"Arduino"};
    /**
     * These label arrays are filled by initArrays, and their indices double as the int codes
     * stored in MyTask; picking position 0 of the speed spinner, for example, sets ts.speed = 0.
     */
    private String[] spinnerCF = new String[2];
    private String[] spinnerSP = new String[2];
    private String[] spinnerSpeed = new String[2];
    private String[] spinnerLayout = new String[2];

    /**
     * Three orientation labels; the chosen index (0 to 2) is saved in preferences, not in MyTask.
     */
    private String[] oris = new String[3];

    private Spinner spinnerMH;
    private Spinner spinnerSpeed2;
    private Spinner spinnerSP2;

    private Spinner spinnerLayout2;
    private Spinner spinnerCF2;
    private Spinner spinnerOri;

    EditText eName;

    private MyTask ts;

    /**
     * Pushes the task's stored codes into the spinners. It needs setSpinners to have run first,
     * because the spinner fields are null until then. Each setSelection later fires the matching
     * listener, which writes the same index back into ts.
     */
    private void showProject(MyTask ts) {

        eName.setText(ts.name);
        spinnerSP2.setSelection(ts.link);
        spinnerMH.setSelection(ts.model);
        spinnerLayout2.setSelection(ts.layout);
        spinnerSpeed2.setSelection(ts.speed);
        spinnerCF2.setSelection(ts.background);

        // New tasks start at orientation 0; existing ones read "orientation" plus the id, and
        // default to 0 when that key was never saved.
        spinnerOri.setSelection(ts.mode == Consts.Mode.ADD ? 0 : sp.getInt("orientation" + ts.id, 0));
    }

    /**
     * Builds len characters, each picked uniformly from a 62-symbol alphabet of letters and
     * digits. randomStr(16) gives a 16-character string, 0 gives an empty string, and a negative
     * len makes the StringBuilder constructor throw.
     */
    public static String randomStr(int len) {
        StringBuilder sb = new StringBuilder(len);
        String AB = "qwertyuiopasdfghjklzxcvbnm1234567890QWERTYUIOPASDFGHJKLZXCVBNM";
        for (int i = 0; i < len; i++)
            sb.append(AB.charAt(RANDOM.nextInt(AB.length())));
        return sb.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_shedule);
        final MyDb myDb = MyDb.getInstance(getApplicationContext());

        Intent intent = getIntent();
        // The caller must supply a MyTask under "task". Its context is not serialized, so it is
        // restored here, before any MyTask text method that calls getString.
        ts = (MyTask) intent.getSerializableExtra("task");
        ts.setContext(getApplicationContext());

        sp = getSharedPreferences("myvoicesettings", MODE_PRIVATE);

        TextView tvToken = (TextView) findViewById(R.id.token);
        String stToken;
        // A new task always gets a fresh token, which replaces any earlier value stored under the
        // same key.
        if (ts.mode == Consts.Mode.ADD) {
            stToken = randomStr(16);
            sp.edit().putString("token" + ts.id, stToken).apply();
        } else {
            // "-1" is the missing-token marker. randomStr can never produce it because '-' is not
            // in its alphabet, so a stored token is never mistaken for a missing one.
            String token = sp.getString("token" + ts.id, "-1");
            if (token.equals("-1")) {
                stToken = randomStr(16);
                sp.edit().putString("token" + ts.id, stToken).apply();
            } else stToken = token;
        }
        tvToken.setText(stToken);

        // Fills the spinner labels; setSpinners below passes these arrays to its adapters.
        initArrays();

        // Assigned before showProject, which writes the task name into it.
        eName = (EditText) findViewById(R.id.name);

        final ButtonRectangle closeSchedButton = (ButtonRectangle) findViewById(R.id.closeSchedButton);
        // Checked only when Java assertions are enabled; otherwise a missing view surfaces as a
        // NullPointerException on the next line.
        assert closeSchedButton != null;
        closeSchedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setResult, so the caller sees RESULT_CANCELED and nothing reaches
                // MyDb.
                SchedActivity.this.finish();
            }
        });
        final ButtonRectangle saveSchedButton = (ButtonRectangle) findViewById(R.id.saveSchedButton);
        assert saveSchedButton != null;
        saveSchedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name blocks saving and leaves the activity open; a name made only of
                // spaces passes this check.
                if (eName.getText().toString().equals("")) {
                    Toast.makeText(SchedActivity.this.getApplicationContext(), R.string.you_not_input_name, Toast.LENGTH_LONG).show();
                } else {
                    ts.name = eName.getText().toString();
                    // Mode decides insert versus update; the other fields of ts were already set
                    // by the spinner listeners.
                    if (ts.mode == Consts.Mode.ADD) myDb.addProject(ts);
                    else myDb.updateProject(ts);
                    // Orientation is not part of MyTask, so it is kept under "orientation" plus
                    // the task id, the same key showProject reads.
                    sp.edit().putInt("orientation" + ts.id, spinnerOri.getSelectedItemPosition()).apply();
                    Intent intent = new Intent();
                    // Only this path reports RESULT_OK; the intent carries no extras.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        setSpinners();
        showProject(ts);
    }

    private void initArrays() {
        spinnerCF[0] = getString(R.string.ligth);
        spinnerCF[1] = getString(R.string.dark);
        spinnerSpeed[0] = getString(R.string.yes);
        spinnerSpeed[1] = getString(R.string.no);
        spinnerLayout[0] = getString(R.string.linear_umn);
        spinnerLayout[1] = getString(R.string.relative_robo);
        spinnerSP[0] = "Bluetooth";
        spinnerSP[1] = getString(R.string.internet);
        oris[0] = getString(R.string.auto);
        oris[1] = getString(R.string.vert);
        oris[2] = getString(R.string.horiz);
    }

    /**
     * Creates one adapter per label array and binds them to the six spinners. It attaches
     * listeners to five of them; the orientation spinner has none because its position is read
     * only when saving.
     */
    private void setSpinners() {
        ArrayAdapter<String> adapterMH = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerModels);
        adapterMH.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> adapterSP = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerSP);
        adapterSP.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> adapterSpeed = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerSpeed);
        adapterSpeed.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> adapterLayout = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerLayout);
        adapterLayout.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> adapterCF = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerCF);
        adapterCF.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> adapterOri = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, oris);
        adapterOri.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSP2 = (Spinner) findViewById(R.id.spinnerSP);
        spinnerMH = (Spinner) findViewById(R.id.spinnerMH);
        spinnerSpeed2 = (Spinner) findViewById(R.id.spinnerSpeed);
        spinnerLayout2 = (Spinner) findViewById(R.id.spinnerLayout);
        spinnerCF2 = (Spinner) findViewById(R.id.spinnerCF);
        spinnerOri = (Spinner) findViewById(R.id.spinnerOri);

        spinnerSP2.setAdapter(adapterSP);
        spinnerMH.setAdapter(adapterMH);
        spinnerSpeed2.setAdapter(adapterSpeed);
        spinnerLayout2.setAdapter(adapterLayout);
        spinnerCF2.setAdapter(adapterCF);
        spinnerOri.setAdapter(adapterOri);

        // Each listener copies the selected position into one MyTask field, so what gets saved is
        // the index, not the label text.
        spinnerMH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                ts.model = selectedItemPosition;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinnerCF2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                ts.background = selectedItemPosition;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinnerLayout2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                ts.layout = selectedItemPosition;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinnerSpeed2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                ts.speed = selectedItemPosition;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Position 0 is Bluetooth and 1 is the internet entry; MyTask.linkToString maps these same
        // indices to its first two icons.
        spinnerSP2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                ts.link = selectedItemPosition;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }
}
