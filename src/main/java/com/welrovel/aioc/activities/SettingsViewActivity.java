/*
 * Shows an edit form for one stored on-screen element and writes the edits back. onCreate reads
 * the element type string, id and layout from the launching intent and loads the element record
 * and its project from the databases. It then binds the widgets, fills or hides fields for that
 * type, and wires up the color dialog. The save button dispatches on the same type string to one
 * save method, which parses the numeric fields, copies the values into both the record and a
 * result intent, updates the database and returns RESULT_OK. Delete returns RESULT_CANCELED with
 * the id. The generic fields and record slots (arg4, arg5, arg6, color, textColor) change meaning
 * from type to type.
 */
package com.welrovel.aioc.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.widgets.ColorSelector;
import com.welrovel.aioc.CallBack;
import com.welrovel.aioc.MyDialogs;
import com.welrovel.aioc.R;
import com.welrovel.aioc.dbs.MyDb;
import com.welrovel.aioc.dbs.MyTask;
import com.welrovel.aioc.dbs.MyView;
import com.welrovel.aioc.dbs.MyViewDb;
import com.welrovel.aioc.utils.Logger;
import com.welrovel.aioc.views.MyToast;

@SuppressWarnings("ConstantConditions")
public class SettingsViewActivity extends AppCompatActivity {

    /**
     * Generic input fields shared by every element type; each set* method gives them a
     * type-specific meaning, so sbw and sbh hold width and height for some types, min and max for
     * slider and graph, and sbh holds the frequency for gyro.
     */
    EditText sbh, sbw, sbTrp, sbtsize, linTVLeft, sliderRadius, etLine2;
    ColorSelector colorSelector;
    EditText etName;
    EditText etSend;
    EditText etSendDown;
    TextView tv;
    RadioGroup rgColor;
    TextView tvSize, tvv, tvh, tvw, tvId;
    TextView tvTrp, tvSizeCircle, tvc;
    TextView tv7, tvLeft, tvLine2;
    TextView tvs;
    ScrollView scrollView;
    /**
     * Result code set first in onCreate, so any exit that does not go through a save or delete
     * method (load failure, back press, unknown type) reports this value instead of RESULT_OK or
     * RESULT_CANCELED.
     */
    public static final int MAGICCONST = 999;
    ButtonRectangle btnSave, btnDelete, btnSetColor;
    LinearLayout ll2;
    LinearLayout ll4, ll3;
    RadioButton red, black, blue;
    /**
     * Layout mode taken from the intent extra "layout"; the code branches on 1 and 2, and other
     * values skip both branches.
     */
    int layout;
    private int height;
    private int width;
    /**
     * Record being edited, loaded by id in onCreate; the save methods mutate it in place and pass
     * it to myViewDb.updateView.
     */
    MyView mv;
    MyViewDb myViewDb;
    /**
     * Element type key, such as "slider" or "graph", that picks both the setup method in
     * settingElements and the save method in onBtnSaveClick.
     */
    String view;
    int id;
    MyTask ts;
    /**
     * Colors edited through the color dialog, but several types reuse them for other values: for
     * joystick, color ends as an orientation index 0 to 2, and for slider (layout 1) and "et",
     * textColor is a 0 or 1 flag.
     */
    int color = 0, textColor = 0;
    LinearLayout linWidth, linHeight;
    MyToast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything can fail, so the early finish in the catch block below still returns
        // a defined code.
        setResult(MAGICCONST);
        // getExtras() is dereferenced directly here and throughout, so the launching intent must
        // carry extras including "view", "id" and "layout".
        view = getIntent().getExtras().getString("view");
        setContentView(R.layout.setting_view);
        setTitle("");
        id = getIntent().getExtras().getInt("id");
        myViewDb = MyViewDb.getInstance(getApplicationContext());
        MyDb myDb = MyDb.getInstance(getApplicationContext());
        // Both lookups must succeed before any widget is touched, because settingElements reads
        // fields of mv and ts.
        try {
            mv = myViewDb.getView(id);
            ts = myDb.getProject(mv.tsid);
        } catch (CursorIndexOutOfBoundsException e) {
            Logger.e("AIOC_LOG", "CursorIndexOutOfBoundsException -> SettingsView");
            Toast.makeText(getApplicationContext(), "\u041e\u0448\u0438\u0431\u043a\u0430 \u0432 \u0440\u0430\u0431\u043e\u0442\u0435 \u0441 \u0411\u0414, \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Order matters: finding binds the widget fields that settingElements and setDialogColor
        // dereference.
        finding();
        settingElements();
        setDialogColor();
    }

    /**
     * Binds every widget field to its layout id; it runs once, after setContentView, and before
     * any method that uses the fields.
     */
    private void finding() {
        sbh = (EditText) findViewById(R.id.sbh);
        sbw = (EditText) findViewById(R.id.sbw);
        sbTrp = (EditText) findViewById(R.id.sb_transparency);
        etName = (EditText) findViewById(R.id.et_name);
        etSend = (EditText) findViewById(R.id.et_send);
        etSendDown = (EditText) findViewById(R.id.et_send_down);
        sbtsize = (EditText) findViewById(R.id.sbtsize);
        sliderRadius = (EditText) findViewById(R.id.sbrsize);
        linTVLeft = (EditText) findViewById(R.id.lin_text_left);
        etLine2 = (EditText) findViewById(R.id.et_line2name);
        btnSave = (ButtonRectangle) findViewById(R.id.btn_save);
        btnDelete = (ButtonRectangle) findViewById(R.id.btn_delete);
        btnSetColor = (ButtonRectangle) findViewById(R.id.set_color);
        rgColor = (RadioGroup) findViewById(R.id.rg_color);
        red = (RadioButton) findViewById(R.id.red);
        black = (RadioButton) findViewById(R.id.black);
        blue = (RadioButton) findViewById(R.id.blue);
        ll3 = (LinearLayout) findViewById(R.id.linearLayout3);
        ll2 = (LinearLayout) findViewById(R.id.linearLayout2);
        ll4 = (LinearLayout) findViewById(R.id.linearLayout4);
        linWidth = (LinearLayout) findViewById(R.id.linearWidth);
        linHeight = (LinearLayout) findViewById(R.id.linearHeigth);
        scrollView = (ScrollView) findViewById(R.id.scrollView3);
        tvSize = (TextView) findViewById(R.id.tv_size);
        tvId = (TextView) findViewById(R.id.textView13);
        tv = (TextView) findViewById(R.id.textView9);
        tvv = (TextView) findViewById(R.id.textView12);
        tvh = (TextView) findViewById(R.id.tvh);
        tvw = (TextView) findViewById(R.id.tvw);
        tvc = (TextView) findViewById(R.id.color);
        tvs = (TextView) findViewById(R.id.textView25);
        tv7 = (TextView) findViewById(R.id.textView7);
        tvLeft = (TextView) findViewById(R.id.textView32);
        tvTrp = (TextView) findViewById(R.id.textView11);
        tvSizeCircle = (TextView) findViewById(R.id.tv_size_circle);
        tvLine2 = (TextView) findViewById(R.id.tv_line2);
    }

    /**
     * Applies the dark palette if needed, wires the buttons, fills the fields common to all types
     * from the intent and the record, and then calls the type-specific setup that overrides those
     * defaults.
     */
    private void settingElements(){
        // The dark palette is applied only when a project was found and its background value is
        // non-zero.
        if (ts != null && ts.background != 0) {
            setColors();
        }
        // Created once and reused by every save method to report a number field that failed to
        // parse; it reads ts.background as its style.
        toast = MyToast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG, ts.background);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnDeleteClick(view);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnSaveClick(view);
            }
        });
        layout = getIntent().getExtras().getInt("layout");
        tvId.setText(getString(R.string.id_of_element) + (id));
        // In layout 2, tvSize is hidden unless the type is graph, the width and height rows are
        // hidden unless it is slider, graph or joystick, linearLayout7 is shown unless it is
        // graph, and the left label is filled from mv.linText.
        if (layout == 2) {
            if(!view.equals("graph")) tvSize.setVisibility(View.GONE);
            if(!view.equals("slider") && !view.equals("graph") && !view.equals("joystick")) {
                linHeight.setVisibility(View.GONE);
                linWidth.setVisibility(View.GONE);
            }
            LinearLayout ll7 = (LinearLayout) findViewById(R.id.linearLayout7);
            if(!view.equals("graph")) ll7.setVisibility(View.VISIBLE);
            linTVLeft.setText(mv.linText);
        }
        SharedPreferences settings = getSharedPreferences("myvoicesettings", MODE_PRIVATE);
        // Screen size is read from preferences, defaulting to 800 by 480 when not stored; the
        // hints show half of each, for example 800 gives "400" and 480 gives "240".
        height = settings.getInt("height", 800);
        width = settings.getInt("width", 480);
        sbh.setHint(String.valueOf(height / 2));
        // Current size comes from the intent, not the record; an absent extra shows "0".
        sbh.setText(String.valueOf(getIntent().getExtras().getInt("height")));
        sbw.setHint(String.valueOf(width / 2));
        sbw.setText(String.valueOf(getIntent().getExtras().getInt("width")));
        etName.setText(mv.text);
        etSend.setText(getIntent().getExtras().getString("send"));
        etSendDown.setText(mv.sendDown);
        color = mv.color;
        textColor = mv.textColor;
        sbTrp.setHint(String.valueOf(100));
        // Alpha arrives as a fraction and is shown as a whole percent; for example 0.75 becomes
        // 75, and 0.755 truncates to 75 through the int cast.
        sbTrp.setText(String.valueOf((int) (getIntent().getExtras().getFloat("alpha") * 100)));
        // Runs after the common setup, so each setter can replace hints, text and visibility
        // chosen above, as setWebView does with the sizes and the send text. No case exists for
        // "button", so that type keeps the common setup.
        switch (view) {
            case "rbtn":
                setRbtn();
                break;
            case "switch":
                setSwitch();
                break;
            case "slider":
                setSlider();
                break;
            case "joystick":
                setJoystick();
                break;
            case "graph":
                setGraph();
                break;
            case "tv":
                setTV();
                break;
            case "et":
                setEditText();
                break;
            case "webview":
                setWebView();
                break;
            case "gyro":
                setGyro();
                break;
        }
    }

    /**
     * Installs the click handler for the color button; the dialog it opens offers a background
     * choice (cb1, which writes color), a text choice (cb2, which writes textColor), or both,
     * depending on the type.
     */
    private void setDialogColor() {
        btnSetColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallBack cb1 = new CallBack() {
                    @Override
                    public void execute() {
                        // A fresh ColorSelector is built on each press, seeded with the current
                        // value, so a pick made earlier in this session is shown as the start
                        // color.
                        colorSelector = new ColorSelector(SettingsViewActivity.this, color, new ColorSelector.OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int i) {
                                color = i;
                            }
                        });
                        colorSelector.show();
                    }
                };
                CallBack cb2 = new CallBack() {
                    @Override
                    public void execute() {
                        colorSelector = new ColorSelector(SettingsViewActivity.this, textColor, new ColorSelector.OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int i) {
                                textColor = i;
                            }
                        });
                        colorSelector.show();
                    }
                };
                // switch and graph get only the text-color button, "et" gets only the background
                // button, and every other type, including button, gets both.
                switch (view){
                    case "switch":
                    case "graph":
                        new MyDialogs().setTitle(getString(R.string.element_color))
                                .setMessage(getString(R.string.edit_color))
                                .setButtons(null, getString(R.string.text))
                                .setCallBack(null, cb2, null)
                                .show(SettingsViewActivity.this);
                        break;
                    case "et":
                        new MyDialogs().setTitle(getString(R.string.element_color))
                                .setMessage(getString(R.string.edit_color))
                                .setButtons(getString(R.string.background),null)
                                .setCallBack(cb1, null, null)
                                .show(SettingsViewActivity.this);
                        break;
                    default:
                        new MyDialogs().setTitle(getString(R.string.element_color))
                                .setMessage(getString(R.string.edit_color))
                                .setButtons(getString(R.string.background), getString(R.string.text))
                                .setCallBack(cb1, cb2, null)
                                .show(SettingsViewActivity.this);
                        break;
                }
            }
        });
    }

    /**
     * Dark palette: a dark gray scroll background, accent-colored buttons, white text,
     * hint-colored hints and gray header backgrounds on four labels.
     */
    private void setColors() {
        scrollView.setBackgroundColor(Color.DKGRAY);
        btnDelete.setBackgroundColor(getResources().getColor(R.color.dark_accent));
        btnSave.setBackgroundColor(getResources().getColor(R.color.dark_accent));
        btnSetColor.setBackgroundColor(getResources().getColor(R.color.dark_accent));
        sbh.setTextColor(Color.WHITE);
        sbw.setTextColor(Color.WHITE);
        sbTrp.setTextColor(Color.WHITE);
        sbtsize.setTextColor(Color.WHITE);
        sliderRadius.setTextColor(Color.WHITE);
        etSend.setTextColor(Color.WHITE);
        etName.setTextColor(Color.WHITE);
        etSendDown.setTextColor(Color.WHITE);
        linTVLeft.setTextColor(Color.WHITE);
        etLine2.setTextColor(Color.WHITE);
        sbTrp.setHintTextColor(getResources().getColor(R.color.hint));
        etSend.setHintTextColor(getResources().getColor(R.color.hint));
        etSendDown.setHintTextColor(getResources().getColor(R.color.hint));
        etName.setHintTextColor(getResources().getColor(R.color.hint));
        linTVLeft.setHintTextColor(getResources().getColor(R.color.hint));
        sliderRadius.setHintTextColor(getResources().getColor(R.color.hint));
        sbtsize.setHintTextColor(getResources().getColor(R.color.hint));
        sbh.setHintTextColor(getResources().getColor(R.color.hint));
        sbw.setHintTextColor(getResources().getColor(R.color.hint));
        etLine2.setHintTextColor(getResources().getColor(R.color.hint));
        red.setTextColor(Color.WHITE);
        black.setTextColor(Color.WHITE);
        blue.setTextColor(Color.WHITE);
        tv.setTextColor(Color.WHITE);
        tvSize.setTextColor(Color.WHITE);
        tvId.setTextColor(Color.WHITE);
        tvv.setTextColor(Color.WHITE);
        tvh.setTextColor(Color.WHITE);
        tvw.setTextColor(Color.WHITE);
        tvc.setTextColor(Color.WHITE);
        tv7.setTextColor(Color.WHITE);
        tvs.setTextColor(Color.WHITE);
        tvLeft.setTextColor(Color.WHITE);
        tvTrp.setTextColor(Color.WHITE);
        tvSizeCircle.setTextColor(Color.WHITE);
        tvLine2.setTextColor(Color.WHITE);
        tv7.setBackgroundColor(getResources().getColor(R.color.gray));
        tvSize.setBackgroundColor(getResources().getColor(R.color.gray));
        tv.setBackgroundColor(getResources().getColor(R.color.gray));
        tvId.setBackgroundColor(getResources().getColor(R.color.gray));
    }

    /**
     * Hides the non-joystick and upper sections, turns etSend into the start-URL field and
     * replaces the half-screen hints with full width and height.
     */
    private void setWebView(){
        LinearLayout l= (LinearLayout) findViewById(R.id.lin_not_joystick);
        l.setVisibility(View.GONE);
        LinearLayout l3 = (LinearLayout) findViewById(R.id.lin_up);
        l3.setVisibility(View.GONE);
        etSend.setHint(R.string.start_url);
        tv.setText(getString(R.string.other_settings));
        sbw.setHint(String.valueOf(width));
        sbh.setHint(String.valueOf(height));
        // Overrides the "send" text set in settingElements with the "url" extra;
        // saveWebViewSettings writes this field back as "url".
        etSend.setText(getIntent().getStringExtra("url"));
    }

    /**
     * Hides the second send field, relabels etSend as the code word and fills it from the "code"
     * extra; the text-size row is shown only in layout 1.
     */
    private void setTV(){
        etSendDown.setVisibility(View.GONE);
        assert tvv != null;
        tvv.setVisibility(View.VISIBLE);
        tv.setText(getString(R.string.code_word));
        tvv.setText(getString(R.string.set_row));
        etSend.setText(getIntent().getExtras().getString("code"));
        etSend.setHint(getString(R.string.enter_the_code));
        ll2.setVisibility(View.GONE);
        LinearLayout linLay = (LinearLayout) findViewById(R.id.linlaytextsize);
        if (layout == 1) {
            assert linLay != null;
            linLay.setVisibility(View.VISIBLE);
        }
        sbtsize.setText(String.valueOf(getIntent().getExtras().getInt("textsize")));
        sbtsize.setHint(String.valueOf(100));
        sbh.setText(String.valueOf(getIntent().getExtras().getInt("height")));
        // Hints show the full screen size as an upper bound; for example, with a width of 480 the
        // width hint is the max_hint string followed by "480".
        sbh.setHint(getString(R.string.max_hint) + String.valueOf(height));
        sbw.setText(String.valueOf(getIntent().getExtras().getInt("width")));
        sbw.setHint(getString(R.string.max_hint) + String.valueOf(width));
        assert tvh != null;
        tvh.setText(getString(R.string.height));
        assert tvw != null;
        tvw.setText(getString(R.string.width));
    }

    /**
     * The three radio buttons are relabelled as joystick orientations, and the width field becomes
     * a single size whose hint is the smaller screen side, for example min(480, 800) = 480.
     */
    private void setJoystick(){
        RadioGroup radiogroup = (RadioGroup) findViewById(R.id.rg_color);
        assert radiogroup != null;
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This listener stores Color constants in color, but saveJoystickSettings
                // overwrites color from the checked button as 0, 1 or 2 before saving, so only the
                // index reaches the record.
                switch (checkedId) {
                    case R.id.red:
                        color = Color.RED;
                        break;
                    case R.id.blue:
                        color = Color.BLUE;
                        break;
                    case R.id.black:
                        color = Color.BLACK;
                        break;
                }
            }
        });
        ((LinearLayout) findViewById(R.id.joystick_rg)).setVisibility(View.VISIBLE);
        linHeight.setVisibility(View.GONE);
        LinearLayout l= (LinearLayout) findViewById(R.id.lin_not_joystick);
        l.setVisibility(View.GONE);
        LinearLayout l3 = (LinearLayout) findViewById(R.id.lin_up);
        l3.setVisibility(View.GONE);
        tvw.setText(getString(R.string.size));
        sbw.setHint(String.valueOf(Math.min(width, height)));
        sbw.setText(String.valueOf(getIntent().getExtras().getInt("max_size")));
        red.setText(getString(R.string.twin));
        blue.setText(getString(R.string.vertical));
        black.setText(getString(R.string.horizontal));
        // Restores the stored orientation index: 0 checks red, 1 checks blue, 2 checks black, and
        // any other value leaves none checked.
        switch (mv.arg4){
            case 0:
                red.setChecked(true);
                break;
            case 1:
                blue.setChecked(true);
                break;
            case 2:
                black.setChecked(true);
                break;
        }
        tvc.setText(getString(R.string.orientation));
    }

    /**
     * A radio-button element keeps only the name and the LED status text; the size, second-send
     * and ll2 rows are hidden.
     */
    private void setRbtn(){
        etSend.setHint(getString(R.string.led_status));
        tvSize.setVisibility(View.GONE);
        linHeight.setVisibility(View.GONE);
        linWidth.setVisibility(View.GONE);
        ll2.setVisibility(View.GONE);
        etSendDown.setVisibility(View.GONE);
        tv.setText(getString(R.string.change_led));
    }

    /**
     * Width and height fields become min and max; in layout 1, an orientation choice is also
     * shown, using the radio group with black hidden.
     */
    private void setSlider(){
        tvSize.setText(R.string.values_slider);
        if (layout == 1) {
            tv7.setVisibility(View.GONE);
        }
        sbw.setHint("< \u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c\u0430");
        sbh.setHint("> \u043c\u0438\u043d\u0438\u043c\u0443\u043c\u0430");
        // The min value goes into sbw and the max into sbh, matching the parse order in
        // saveSliderSettings.
        sbw.setText(String.valueOf(getIntent().getExtras().getInt("min")));
        sbh.setText(String.valueOf(getIntent().getExtras().getInt("max")));
        linTVLeft.setText(mv.linText);
        LinearLayout linnot= (LinearLayout) findViewById(R.id.lin_not_joystick);
        linnot.setVisibility(View.GONE);
        LinearLayout linUp = (LinearLayout) findViewById(R.id.lin_up);
        linUp.setVisibility(View.GONE);
        tvw.setText(getString(R.string.min));
        tvh.setText(getString(R.string.max));
        if (layout == 1) {
            LinearLayout joystickRg = (LinearLayout) findViewById(R.id.joystick_rg);
            joystickRg.setVisibility(View.VISIBLE);
            tvc.setText(getString(R.string.orientation));
            etSend.setHint(R.string.send_when_slider);
            black.setVisibility(View.GONE);
            red.setText(getString(R.string.horizontal));
            blue.setText(getString(R.string.vertical));
            RadioGroup radiogroup = (RadioGroup) findViewById(R.id.rg_color);
            assert radiogroup != null;
            // For sliders, textColor is reused as the orientation flag: 0 for horizontal (red) and
            // 1 for vertical (blue).
            radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.red:
                            textColor = 0;
                            break;
                        case R.id.blue:
                            textColor = 1;
                            break;
                    }
                }
            });
            // The initial check follows the boolean "orientation" extra; an absent extra counts as
            // false and checks horizontal.
            if (getIntent().getBooleanExtra("orientation", false)) {
                blue.setChecked(true);
            } else red.setChecked(true);
        }
    }

    /**
     * A switch shows both send fields, one for turning on and one for shutdown, and hides the size
     * and ll2 rows.
     */
    private void setSwitch(){
        etSend.setHint(getString(R.string.when_turn));
        etSendDown.setHint(getString(R.string.at_shutdown));
        tvSize.setVisibility(View.GONE);
        linHeight.setVisibility(View.GONE);
        linWidth.setVisibility(View.GONE);
        ll2.setVisibility(View.GONE);
    }

    /**
     * The height field is reused for the update interval, filled from the "frequency" extra with
     * 100 when absent; saveGyroSettings reads it back from sbh.
     */
    private void setGyro(){
        etSend.setHint(R.string.sending_key);
        etSendDown.setVisibility(View.GONE);
        tvSize.setVisibility(View.GONE);
        linWidth.setVisibility(View.GONE);
        tvh.setText("2131165352 ,ms");
        sbh.setText(String.valueOf(getIntent().getIntExtra("frequency", 100)));
        sbh.setHint("Minimum: 20");
        ll2.setVisibility(View.GONE);
    }

    /**
     * Graph fields map onto record slots: arg8 and sendDown are the two code words, linText and
     * text are the two line names, arg4 is the update rate in sbtsize, arg5 is min in sbh, arg6 is
     * max in sbw, and color holds the radius.
     */
    private void setGraph(){
        tvv.setText(getString(R.string.update_rage));
        tvv.setText(getString(R.string.line_name_1));
        etSend.setText(mv.arg8);
        etSend.setHint(R.string.code_word_1);
        etSendDown.setText(mv.sendDown);
        etSendDown.setHint(R.string.code_word_2);
        etName.setText(mv.linText);
        LinearLayout etLin2Name = (LinearLayout) findViewById(R.id.linearLine2);
        etLin2Name.setVisibility(View.VISIBLE);
        etLine2.setText(mv.text);
        LinearLayout linLay = (LinearLayout) findViewById(R.id.linlaytextsize);
        linLay.setVisibility(View.VISIBLE);
        ll2.setVisibility(View.GONE);
        sbtsize.setText(String.valueOf(mv.arg4));
        sbh.setText(String.valueOf(mv.arg5));
        sbw.setText(String.valueOf(mv.arg6));
        assert tvh != null;
        tvh.setText(getString(R.string.min));
        assert tvw != null;
        tvw.setText(getString(R.string.max));
        tvs.setText(getString(R.string.update_rage));
        LinearLayout linGraphRadius = (LinearLayout) findViewById(R.id.lin_lay_graph);
        linGraphRadius.setVisibility(View.VISIBLE);
        sliderRadius.setText(String.valueOf(mv.color));
        sliderRadius.setHint(getString(R.string.min_hint) + "0");
    }

    /**
     * Reuses the radio group as an input-type choice, text (red) or number (blue), stored in
     * textColor as 0 or 1; the width and height become minimums.
     */
    private void setEditText(){
        LinearLayout joystickRg = (LinearLayout) findViewById(R.id.joystick_rg);
        joystickRg.setVisibility(View.VISIBLE);
        sbh.setHint(getString(R.string.max_hint) + height);
        sbw.setHint(getString(R.string.max_hint) + width);
        black.setVisibility(View.GONE);
        red.setText(getString(R.string._text));
        blue.setText(R.string.number);
        RadioGroup radiogroup = (RadioGroup) findViewById(R.id.rg_color);
        assert radiogroup != null;
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.red:
                        textColor = 0;
                        break;
                    case R.id.blue:
                        textColor = 1;
                        break;
                }
            }
        });
        // An "input_type" extra of 1 checks number; any other value, or an absent extra, checks
        // text.
        if (getIntent().getIntExtra("input_type", 0) == 1) {
            blue.setChecked(true);
        } else red.setChecked(true);
        linTVLeft.setText(mv.linText);
        LinearLayout linLay2 = (LinearLayout) findViewById(R.id.linearLayout2);
        linLay2.setVisibility(View.GONE);
        ll3.setVisibility(View.GONE);
        LinearLayout linUp = (LinearLayout) findViewById(R.id.lin_up);
        linUp.setVisibility(View.GONE);
        tvw.setText(R.string.min_width);
        tvh.setText(R.string.min_height);
        tvc.setText(R.string.input_type);
    }

    /**
     * Parsing runs in order alpha, width, height; the first failure stops the rest, so earlier
     * values keep what was typed and later ones keep the stored defaults. For example, "50" with
     * an empty width gives alpha 50 and width mv.arg5.
     */
    private void saveBtnSettings(){
        int width = mv.arg5;
        int height = mv.arg6;
        float alpha = mv.arg4;
        try{
            alpha = Float.parseFloat(sbTrp.getText().toString());
            width = Integer.parseInt(sbw.getText().toString());
            height = Integer.parseInt(sbh.getText().toString());
        }catch (NumberFormatException e){
            toast.setTextShow(getString(R.string.string_value_empty));
        }
        // Alpha below 20 percent is raised to 20 and written back into the field; for example, 5
        // becomes 20, sent as 0.2, while 80 passes through as 0.8.
        if(alpha < 20){
            sbTrp.setText(String.valueOf(20));
            alpha = 20;
        }
        Intent intent = new Intent();
        intent.putExtra("name", etName.getText().toString());
        intent.putExtra("send", etSend.getText().toString());
        intent.putExtra("sendDown", etSendDown.getText().toString());
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("alpha", alpha/100);
        intent.putExtra("color", color);
        intent.putExtra("textColor", textColor);
        intent.putExtra("id", id);
        if (layout == 2){
            // recreate is true only when the left label text changed; it is computed before
            // mv.linText is overwritten on the next line.
            intent.putExtra("recreate", !mv.linText.equals(linTVLeft.getText().toString()));
            mv.linText = linTVLeft.getText().toString();
        }
        // The record keeps alpha as a whole percent (0 to 100 scale), while the intent gets the
        // fraction alpha/100.
        mv.arg4 = (int) alpha;
        mv.arg5 = width;
        mv.arg6 = height;
        mv.text = etName.getText().toString();
        mv.sendDown = etSendDown.getText().toString();
        mv.arg8 = etSend.getText().toString();
        mv.color = color;
        mv.textColor = textColor;
        myViewDb.updateView(mv);
        setResult(RESULT_OK, intent);
    }

    /**
     * Web views save only the size and the URL; on a parse failure, the unparsed values keep the
     * stored arg5 and arg6.
     */
    private void saveWebViewSettings(){
        int width = mv.arg5;
        int height = mv.arg6;
        try{
            width = Integer.parseInt(sbw.getText().toString());
            height = Integer.parseInt(sbh.getText().toString());
        }catch (NumberFormatException e){
            toast.setTextShow(getString(R.string.string_value_empty));
        }
        Intent intent = new Intent();
        intent.putExtra("url", etSend.getText().toString());
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("id", id);
        if (layout == 2){
            intent.putExtra("recreate", !mv.linText.equals(linTVLeft.getText().toString()));
            mv.linText = linTVLeft.getText().toString();
        }
        mv.arg5 = width;
        mv.arg6 = height;
        mv.arg8 = etSend.getText().toString();
        myViewDb.updateView(mv);
        setResult(RESULT_OK, intent);
    }

    /**
     * Nothing is parsed here, so a switch save cannot fail on input; name, both send strings and
     * both colors go to the intent and the record.
     */
    private void saveSWSettings(){
        Intent intent = new Intent();
        intent.putExtra("name", etName.getText().toString());
        intent.putExtra("send", etSend.getText().toString());
        intent.putExtra("sendDown", etSendDown.getText().toString());
        intent.putExtra("color", color);
        intent.putExtra("textColor", textColor);
        intent.putExtra("id", id);
        if (layout == 2){
            intent.putExtra("recreate", !mv.linText.equals(linTVLeft.getText().toString()));
            mv.linText = linTVLeft.getText().toString();
        }
        mv.arg8 = etSend.getText().toString();
        mv.sendDown = etSendDown.getText().toString();
        mv.text = etName.getText().toString();
        mv.color = color;
        mv.textColor = textColor;
        myViewDb.updateView(mv);
        setResult(RESULT_OK, intent);
    }

    /**
     * The interval typed into sbh is stored in arg4; a value that does not parse keeps the stored
     * arg4. The hint's minimum is not applied here.
     */
    private void saveGyroSettings(){
        int fraquency = mv.arg4;
        try{
            fraquency = Integer.parseInt(sbh.getText().toString());
        }catch (NumberFormatException e){
            toast.setTextShow(getString(R.string.string_value_empty));
        }
        Intent intent = new Intent();
        intent.putExtra("name", etName.getText().toString());
        intent.putExtra("send", etSend.getText().toString());
        intent.putExtra("frequency", fraquency);
        intent.putExtra("color", color);
        intent.putExtra("textColor", textColor);
        intent.putExtra("id", id);
        if (layout == 2){
            intent.putExtra("recreate", !mv.linText.equals(linTVLeft.getText().toString()));
            mv.linText = linTVLeft.getText().toString();
        }
        mv.arg8 = etSend.getText().toString();
        mv.arg4 = fraquency;
        mv.text = etName.getText().toString();
        mv.color = color;
        mv.textColor = textColor;
        myViewDb.updateView(mv);
        setResult(RESULT_OK, intent);
    }

    /**
     * Saves the name, the LED status text and both colors; a radio-button element has no numeric
     * fields.
     */
    private void saveRbtnSettings(){
        Intent intent = new Intent();
        intent.putExtra("name", etName.getText().toString());
        intent.putExtra("send", etSend.getText().toString());
        intent.putExtra("id", id);
        intent.putExtra("color", color);
        intent.putExtra("textColor", textColor);
        if (layout == 2){
            intent.putExtra("recreate", !mv.linText.equals(linTVLeft.getText().toString()));
            mv.linText = linTVLeft.getText().toString();
        }
        mv.arg8 = etSend.getText().toString();
        mv.color = color;
        mv.text = etName.getText().toString();
        mv.textColor = textColor;
        myViewDb.updateView(mv);
        setResult(RESULT_OK, intent);
    }

    /**
     * Sizes are read and saved only in layout 1, where the text view uses arg4 for width, arg5 for
     * height and arg6 for text size, unlike the arg5 and arg6 width and height used by other
     * types.
     */
    private void saveTVSettings(){
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("code", etSend.getText().toString());
        intent.putExtra("color", color);
        intent.putExtra("textColor", textColor);
        intent.putExtra("name", etName.getText().toString());
        if (layout == 1) {
            int width = mv.arg4;
            int height = mv.arg5;
            int textSize = mv.arg6;
            try{
                width = Integer.parseInt(sbw.getText().toString());
                height = Integer.parseInt(sbh.getText().toString());
                textSize = Integer.parseInt(sbtsize.getText().toString());
            }catch (NumberFormatException e){
                toast.setTextShow(getString(R.string.string_value_empty));
            }
            intent.putExtra("width", width);
            intent.putExtra("height",height);
            intent.putExtra("textsize", textSize);
            mv.arg4 = width;
            mv.arg5 = height;
            mv.arg6 = textSize;
        }
        if (layout == 2) {
            // recreate becomes true only if the left label changed; it is compared before
            // mv.linText is replaced.
            if(!mv.linText.equals(linTVLeft.getText().toString())) intent.putExtra("recreate", true);
            else intent.putExtra("recreate", false);
            mv.linText = linTVLeft.getText().toString();
        }
        mv.text = etName.getText().toString();
        mv.arg8 = etSend.getText().toString();
        mv.color = color;
        mv.textColor = textColor;
        myViewDb.updateView(mv);
        setResult(RESULT_OK, intent);
    }

    /**
     * The joystick size is stored in arg5, and the orientation index is stored in arg4 and sent as
     * "orientation".
     */
    private void saveJoystickSettings(){
        int maxSize = mv.arg5;
        try{
            maxSize = Integer.parseInt(sbw.getText().toString());
        }catch (NumberFormatException e){
            toast.setTextShow(getString(R.string.string_value_empty));
        }
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("send", etSend.getText().toString());
        intent.putExtra("max_size", maxSize);
        // The index is derived from the checked button, not from the listener: red is 0, blue is
        // 1, black is 2. If none is checked, color keeps its previous value.
        if (red.isChecked()) color = 0;
        if (blue.isChecked()) color = 1;
        if (black.isChecked()) color = 2;
        intent.putExtra("orientation", color);
        if (layout == 2) {
            // In layout 2, a changed label or a changed size both force recreate; for example, a
            // size going from 200 to 250 gives true. The comparison runs before arg5 is updated.
            intent.putExtra("recreate", !mv.linText.equals(linTVLeft.getText().toString()) || (maxSize) != mv.arg5);
            mv.linText = linTVLeft.getText().toString();
        }
        mv.arg4 = color;
        mv.arg5 = maxSize;
        mv.arg8 = etSend.getText().toString();
        myViewDb.updateView(mv);
        setResult(RESULT_OK, intent);
    }

    /**
     * The min is read from sbw and the max from sbh, matching setSlider; the orientation flag is
     * handled only in layout 1.
     */
    private void saveSliderSettings(){
        int min = mv.arg4;
        int max = mv.arg5;
        try{
            min = Integer.parseInt(sbw.getText().toString());
            max = Integer.parseInt(sbh.getText().toString());
        }catch (NumberFormatException e){
            toast.setTextShow(getString(R.string.string_value_empty));
        }
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("send", etSend.getText().toString());
        intent.putExtra("min", min);
        intent.putExtra("max", max);
        if (layout == 1){
            // Vertical is sent as true when textColor is 1; recreate is raised when the flag
            // differs from the stored textColor, checked before the record is updated.
            intent.putExtra("orientation", textColor == 1);
            if (mv.textColor != textColor)
                intent.putExtra("recreate", true);
            else intent.putExtra("recreate", false);
            mv.textColor = textColor;
        }
        mv.arg4 = min;
        mv.arg5 = max;
        mv.arg8 = etSend.getText().toString();
        // In layout 2, recreate is set from the label comparison alone; layout 1 and layout 2 are
        // exclusive, so the two recreate writes never both apply.
        if (layout == 2){
            intent.putExtra("recreate", !mv.linText.equals(linTVLeft.getText().toString()));
            mv.linText = linTVLeft.getText().toString();
        }
        myViewDb.updateView(mv);
        setResult(RESULT_OK, intent);
    }

    /**
     * Parse order is radius, min, max, speed; after the first failure, the remaining values keep
     * their stored slots. Note that min comes from sbh and max from sbw.
     */
    private void saveGraphSettings(){
        int radius = mv.color;
        int min = mv.arg5;
        int max = mv.arg6;
        int speed = mv.arg4;
        try{
            radius = Integer.parseInt(sliderRadius.getText().toString());
            min = Integer.parseInt(sbh.getText().toString());
            max = Integer.parseInt(sbw.getText().toString());
            speed = Integer.parseInt(sbtsize.getText().toString());
        }catch (NumberFormatException e){
            toast.setTextShow(getString(R.string.string_value_empty));
        }
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("code", etSend.getText().toString());
        intent.putExtra("code2", etSendDown.getText().toString());
        intent.putExtra("name", etName.getText().toString());
        intent.putExtra("name2", etLine2.getText().toString());
        intent.putExtra("textColor", textColor);
        intent.putExtra("min", min);
        intent.putExtra("max", max);
        intent.putExtra("speed", speed);
        intent.putExtra("radius", radius);
        mv.arg5 = min;
        mv.arg6 = max;
        mv.arg4 = speed;
        mv.arg8 = etSend.getText().toString();
        mv.linText = etName.getText().toString();
        mv.text = etLine2.getText().toString();
        mv.sendDown = etSendDown.getText().toString();
        mv.textColor = textColor;
        // The radius is stored in the color slot, matching setGraph, which fills sliderRadius from
        // mv.color.
        mv.color = radius;
        myViewDb.updateView(mv);
        setResult(RESULT_OK, intent);
    }

    /**
     * Input type (textColor, 0 or 1) is saved in arg4, and the background color is saved in color.
     */
    private void saveETSettings(){
        int width = mv.arg5;
        int height = mv.arg6;
        try{
            width = Integer.parseInt(sbw.getText().toString());
            height = Integer.parseInt(sbh.getText().toString());
        }catch (NumberFormatException e){
            toast.setTextShow(getString(R.string.string_value_empty));
        }
        Intent intent = new Intent();
        intent.putExtra("send", etSend.getText().toString());
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("color", color);
        intent.putExtra("input_type", textColor);
        intent.putExtra("id", id);
        // Layout 2 recreates on a label change, while layout 1 recreates when width or height
        // differs from the stored arg5 or arg6; both checks run before those slots are
        // overwritten.
        if (layout == 2) {
            intent.putExtra("recreate", !mv.linText.equals(linTVLeft.getText().toString()));
            mv.linText = linTVLeft.getText().toString();
        } else if (layout == 1)
            intent.putExtra("recreate", mv.arg5 != width || mv.arg6 != height);
        mv.arg5 = width;
        mv.arg6 = height;
        mv.arg8= etSend.getText().toString();
        mv.arg4 = textColor;
        mv.color = color;
        myViewDb.updateView(mv);
        setResult(RESULT_OK, intent);
    }

    /**
     * Each save method sets RESULT_OK itself. An unmatched type saves nothing, so finish returns
     * the MAGICCONST set in onCreate.
     */
    public void onBtnSaveClick(View v) {
        switch (view) {
            case "button":
                saveBtnSettings();
                break;
            case "switch":
                saveSWSettings();
                break;
            case "tv":
                saveTVSettings();
                break;
            case "rbtn":
                saveRbtnSettings();
                break;
            case "joystick":
                saveJoystickSettings();
                break;
            case "slider":
                saveSliderSettings();
                break;
            case "graph":
                saveGraphSettings();
                break;
            case "et":
                saveETSettings();
                break;
            case "webview":
                saveWebViewSettings();
                break;
            case "gyro":
                saveGyroSettings();
                break;
        }
        finish();
    }

    /**
     * Deletes nothing here: it only reports the element id with RESULT_CANCELED, and the activity
     * that started this one acts on it.
     */
    public void onBtnDeleteClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
