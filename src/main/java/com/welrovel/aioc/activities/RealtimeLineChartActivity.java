package com.welrovel.aioc.activities;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.welrovel.aioc.Consts;
import com.welrovel.aioc.R;
import com.welrovel.aioc.bt.Utils;
import com.welrovel.aioc.bt.bluetooth.BluetoothUtils;
import com.welrovel.aioc.bt.bluetooth.DeviceListActivity;
import com.welrovel.aioc.dbs.MyTask;
import com.welrovel.aioc.dbs.MyView;
import com.welrovel.aioc.dbs.MyViewDb;
import com.welrovel.aioc.device.Phone;
import com.welrovel.aioc.internet.InternetThread;
import com.welrovel.aioc.utils.Logger;
import com.welrovel.aioc.views.MyToast;
import com.welrovel.aioc.views.charts.DemoBase;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;

public class RealtimeLineChartActivity extends DemoBase {

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 111;
	/**
	 * Request code for the settings screen; its RESULT_CANCELED deletes this element and closes
	 * the chart.
	 */
	private static final int REQUEST_REALTIME = 700;
	
	BluetoothUtils bu;

	ButtonFlat connectBtn;

	MyTask ts;
	MyViewDb myViewDb;
	MyView mv;

	String code = "", code2 = "";
	int color = Color.LTGRAY, textColor = Color.WHITE;

	/**
	 * connect is 0 when not connected and 2 when connected, as set by the handler; speed is the
	 * minimum number of seconds between plotted points.
	 */
	int min, max, dataTransferMethod, speed, id, connect;

	/**
	 * Filled from preferences under keys "id" + index + token, defaulting to 1.
	 */
	int ids[] = new int[1]; // chart view ids
	float radius;

	MyToast toast = null;
	SharedPreferences settings;

	/**
	 * Static so the static handler can show them; they are filled from resources in each onCreate.
	 */
	private static String MSG_NOT_CONNECTED;
	private static String MSG_CONNECTING;
	private static String MSG_CONNECTED;
	private static String MSG_CONNECT;

	/**
	 * Time of the last accepted point, shared by both lines, so the speed limit covers them
	 * together.
	 */
	long lastTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_realtime_linechart);

		// Set up front so leaving normally reports OK; only the settings-cancel path replaces it.
		setResult(Activity.RESULT_OK);
		
		MSG_NOT_CONNECTED = getString(R.string.msg_not_connected);
		MSG_CONNECTING = getString(R.string.msg_connecting);
		MSG_CONNECTED = getString(R.string.msg_connected);
		MSG_CONNECT = getString(R.string.setconnect);

		// The intent must carry a "task" extra and an "id" extra; both are read without checks.
		ts = (MyTask) this.getIntent().getExtras().get("task");
		toast = MyToast.makeText(getBaseContext(), "", Toast.LENGTH_LONG,
				ts.background);

		phone = new Phone(getApplicationContext());

		myViewDb = MyViewDb.getInstance(getApplicationContext());

		id = getIntent().getExtras().getInt("id");
		mv = myViewDb.getView(id);

		settings = getSharedPreferences("myvoicesettings", MODE_PRIVATE);
		// Falls back to "-1" when no token is stored for this task; the same token keys the ids
		// and is passed to InternetThread.
		token = settings.getString("token" + ts.id, "-1");
		for (int i = 0; i < ids.length; i++) // only one view
			ids[i] = settings.getInt("id" + i + token, 1);

		// mHandler is static and outlives an instance, so a recreated activity points the existing
		// handler at itself instead of making a second one.
		if (mHandler == null) {
			mHandler = new BluetoothResponseHandler(this);
		} else {
			mHandler.setTarget(this);
		}
		bu = new BluetoothUtils(mHandler);
		// Called before any connect request, so the activity starts without a Bluetooth
		// connection.
		bu.exitConnection();

		// Only the background color keeps this choice, because the text color is overwritten from
		// the element a few lines below.
		if (ts.background == 1) {
			textColor = Color.WHITE;
			color = getResources().getColor(R.color.gray);
		} else {
			textColor = Color.BLACK;
			color = getResources().getColor(R.color.primary_ligher);
		}
		
		dataTransferMethod = ts.link;

		code = mv.arg8;
		code2 = mv.sendDown;
		textColor = mv.textColor;
		min = mv.arg5;
		max = mv.arg6;
		speed = mv.arg4;

		radius = mv.color;

		connectBtn = (ButtonFlat) findViewById(R.id.button7);
		mChart = (LineChart) findViewById(R.id.chart1);
		mChart.setDescription("");
		mChart.setNoDataTextDescription("You need to provide data for the chart.");

		// enable touch gestures
		mChart.setTouchEnabled(true);

		// enable scaling and dragging
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setDrawGridBackground(false);

		// if disabled, scaling can be done on x- and y-axis separately
		mChart.setPinchZoom(true);

		// set an alternative background color
		mChart.setBackgroundColor(color);

		// Starts empty; the line data sets are added only when their first value arrives.
		LineData data = new LineData();
		data.setValueTextColor(textColor);

		// add empty data
		mChart.setData(data);

		Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

		// get the legend (only possible after setting data)
		Legend l = mChart.getLegend();

		// modify the legend ...
		l.setForm(Legend.LegendForm.LINE);
		l.setTypeface(tf);
		l.setTextColor(textColor);

		XAxis xl = mChart.getXAxis();
		xl.setTypeface(tf);
		xl.setTextColor(textColor);
		xl.setDrawGridLines(false);
		xl.setAvoidFirstLastClipping(true);
		xl.setSpaceBetweenLabels(5);
		xl.setEnabled(true);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setTypeface(tf);
		leftAxis.setTextColor(textColor);
		// The axis range stays fixed until a settings result sets new limits.
		leftAxis.setAxisMaxValue(max);
		leftAxis.setAxisMinValue(min);
		leftAxis.setDrawGridLines(true);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		// Both transports are shut down, whichever one was in use.
		bu.exitConnection();
		if (thread != null)
			thread.setmFinish(true);
		super.onDestroy();
	}

	private LineChart mChart;
	Phone phone;
	String token;
	private InternetThread thread;

	/**
	 * Accepts a value only if more than speed seconds have passed since the last accepted one, and
	 * the check runs before validation. With speed 2, a point at 1000 ms blocks any value at 2500
	 * ms, since 1500 is not over 2000. Dropped values are not kept, and a rejected Float.MIN_VALUE
	 * still uses up the time slot. Float.MIN_VALUE marks text that did not parse and only shows a
	 * toast.
	 */
	public void addEntry(float value, int line) {
		if (System.currentTimeMillis() - lastTime > speed * 1000) {
		lastTime = System.currentTimeMillis();
		LineData data = mChart.getData();

		if (data != null && value != Float.MIN_VALUE) {

			ILineDataSet set = data.getDataSetByIndex(line);
			String name;
			if (line == 0)
				name = mv.linText;
			else
				name = mv.text;

			// Each line's data set is created lazily on its first value, from the graph element's
			// stored settings.
			if (set == null) {
				// Reads the element again so a new set uses the latest stored settings.
				MyView mv = myViewDb.getView(id);
				if (name.equals(""))
					name = getString(R.string.line) + (line + 1);
				set = createSet(mv, name, line);
				// A second line's first value before any of the first line's: an empty first line
				// keeps index 0.
				if (line == 1 && data.getDataSetCount() == 0)
					data.addDataSet(createSet(mv, mv.linText.equals("") ? getString(R.string.line) + 1 : mv.linText, 0));
				data.addDataSet(set);
			}

			// add a new x-value first
			 long date = System.currentTimeMillis();

			    // Create a date format, then format the date:
			    SimpleDateFormat sdf = new SimpleDateFormat("MM.dd 'at' HH:mm:ss");
			    String dateString = sdf.format(date);

			    

			data.addXValue(dateString);

			data.addEntry(new Entry(value, set.getEntryCount()), line);

			// let the chart know it's data has changed
			
			mChart.notifyDataSetChanged();


			// limit the number of visible entries
			mChart.setVisibleXRangeMaximum(1*80);

			// move to the latest entry
			mChart.moveViewToX(data.getXValCount() - data.getDataSetCount() > 1 ? 1*60 : 121f);
			// Runs after the moveViewToX call above, so the final view starts seven x labels
			// before the newest, at y 55 on the left axis.
			mChart.moveViewTo(data.getXValCount() - 7, 55f,
					YAxis.AxisDependency.LEFT);
		} else if (value == Float.MIN_VALUE) {
			toast.setTextShow(getString(R.string.value_not_number));
		}
		}
	}

	

	private LineDataSet createSet(MyView mv, String name, int line) {
		LineDataSet set = new LineDataSet(null, name);
		set.setAxisDependency(YAxis.AxisDependency.LEFT);
		set.setColor(line == 0 ? ColorTemplate.getHoloBlue() : getResources()
				.getColor(R.color.mydarkgreen));
		set.setCircleColor(mv.textColor == 0 ? textColor : mv.textColor);
		set.setLineWidth(2f);
		set.setCircleRadius(radius);
		set.setFillAlpha(65);
		set.setFillColor(line == 0 ? ColorTemplate.getHoloBlue() : getResources()
				.getColor(R.color.mydarkgreen));
		set.setHighLightColor(Color.rgb(244, 117, 117));
		set.setValueTextColor(mv.textColor == 0 ? textColor : mv.textColor);
		set.setValueTextSize(9f);
		set.setDrawValues(false);
		return set;
	}

	public void addEntry(String msg) {

			StringBuilder message = new StringBuilder();
			message.append(msg);

			// the code is the text before the first space
			boolean spaceFound = false;
			String receivedCode = "";
			for (int i = 0; i < message.length(); i++) {
				if (message.charAt(i) == ' ')
					spaceFound = true;
				if (!spaceFound)
					receivedCode += message.charAt(i);
			}
			// A matching message that does not parse still reaches addEntry with the
			// Float.MIN_VALUE marker.
			if (receivedCode.equals(code)) {
				message.delete(0, receivedCode.length() + 1);
				float value = Float.MIN_VALUE;
				try {
					value = Float.valueOf(message.toString()).floatValue();
				} catch (NumberFormatException e) {
					Logger.e("AIOC_LOG", "Float graph");
				}
				addEntry(value, 0);
			}

			if (receivedCode.equals(code2)) {
				message.delete(0, receivedCode.length() + 1);
				float value = Float.MIN_VALUE;
				try {
					value = Float.valueOf(message.toString()).floatValue();
				} catch (NumberFormatException e) {
					Logger.e("AIOC_LOG", "Float graph");
				}
				addEntry(value, 1);
			}

	}

	public void clear(View v) {
		mChart.clearValues();
		toast.setText("Chart cleared!");
	}

	/**
	 * Opens the settings screen for this element; its result comes back under REQUEST_REALTIME.
	 */
	public void edit(View v) {
		Intent intent = new Intent(RealtimeLineChartActivity.this,
				SettingsViewActivity.class);
		intent.putExtra("layout", 1);
		intent.putExtra("view", "graph");
		intent.putExtra("id", id);
		startActivityForResult(intent, REQUEST_REALTIME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE_SECURE:
			if (resultCode == Activity.RESULT_OK) {

				// The device list returns the chosen address; a connection is set up only when
				// BluetoothUtils has no connector yet.
				String address = data
						.getStringExtra("device_address");
				// Get the BLuetoothDevice object
				BluetoothDevice device = bu.btAdapter
						.getRemoteDevice(address);
				// Attempt to connect to the device
				if(BluetoothUtils.connector==null)
					bu.setupConnector(device);
			}

			break;
		case REQUEST_REALTIME:

			if (resultCode == Activity.RESULT_OK) {
				// Unless the settings ask for a recreate, changes are applied to the live chart.
				// Missing min or max extras read as 0. New labels and radius reach only sets that
				// already exist; later sets read the database in createSet. A text color of 0
				// leaves colors unchanged.
				if (data.getBooleanExtra("recreate", false)) {
					this.recreate();
				} else {

					if (mChart != null) {
						YAxis leftAxis = mChart.getAxisLeft();
						leftAxis.setAxisMinValue(data.getExtras().getInt("min"));
						leftAxis.setAxisMaxValue(data.getExtras().getInt("max"));
					}
					String code = data.getExtras().getString("code");
					String code2 = data.getExtras().getString("code2");

					int textColor = data.getExtras().getInt("textColor");
					int speed = data.getExtras().getInt("speed");
					String text1 = data.getExtras().getString("name");
					String text2 = data.getExtras().getString("name2");

					LineData lineData = mChart.getLineData();
					radius = data.getExtras().getInt("radius");

					LineDataSet lds1 = (LineDataSet) lineData.getDataSetByIndex(0);
					LineDataSet lds2 = (LineDataSet) lineData.getDataSetByIndex(1);
					if (lds1 != null) {
						lds1.setLabel(text1);
						lds1.setCircleRadius(radius);
					}
					if (lds2 != null) {
						lds2.setLabel(text2);
						lds2.setCircleRadius(radius);
					}
					Legend l = mChart.getLegend();

					XAxis xl = mChart.getXAxis();
					YAxis leftAxis = mChart.getAxisLeft();

					this.code = code;
					this.code2=code2;
					this.speed = speed;
					mv = myViewDb.getView(id);
					if (textColor != 0) {
						lineData.setValueTextColor(textColor);
						leftAxis.setTextColor(textColor);
						xl.setTextColor(textColor);
						l.setTextColor(textColor);
					}
				}
			}
			// The element named by the returned id is deleted, and this activity finishes with
			// RESULT_CANCELED carrying its own id.
			if (resultCode == Activity.RESULT_CANCELED) {
				myViewDb.deleteView(data.getIntExtra("id", -1));
				Intent intent = new Intent();
				intent.putExtra("id", id);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
			break;
		}
	}

	/**
	 * Bluetooth counts as connected only when enabled and linked; internet counts as connected
	 * whenever a thread exists; any other method counts as not connected.
	 */
	private boolean isConnected() {
		boolean connected = true;
		switch (dataTransferMethod) {
		case 0: // BLUETOOTH
			if (!phone.isBluetoothEnabled() || !bu.isConnected())
				connected = false;
			break;
		case 1: // INTERNET
			if (thread == null)
				connected = false;
			break;
		default:
			connected = false;
			break;
		}
		return connected;
	}

	/**
	 * Returns true only when Bluetooth is already on and connected. If it is off, it is switched
	 * on and the user must press again. If it is on but not linked, the device picker opens.
	 */
	private boolean setBluetoothConnect() {
		boolean connected = true;
		if (!phone.isBluetoothEnabled()) {
			phone.setBluetooth(true);
			connected = false;
		} else if (phone.isBluetoothEnabled() && !bu.isConnected()) {
			bu.exitConnection();
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
			connected = false;
		}
		return connected;
	}

	private boolean setConnect() {
		boolean result = false;
		switch (dataTransferMethod) {
		case 0: // BLUETOOTH
			result = setBluetoothConnect();
			break;

		case 1: // INTERNET

			// A second press while a thread exists starts nothing.
			if (thread == null) {
				thread = new InternetThread(token, getApplicationContext(), connect, mHandler);
				thread.start();
				result = true;
			}
			break;
		}
		return result;
	}

	/**
	 * Only the internet path resets connect and the button here; the Bluetooth path leaves them to
	 * the handler's state messages.
	 */
	private void disconnect() {
		switch (dataTransferMethod) {
		case 0: // BLUETOOTH
			bu.exitConnection();
			break;
		case 1: // INTERNET
			if (thread != null) {
				thread.setmFinish(true);
				thread = null;
			}
			connect = 0;
			connectBtn.setText(MSG_CONNECT);
			break;
		}
	}

	public void connect(View v) {
		if (connect == 2) // connected
			disconnect();
		else
			setConnect();
	}

	// The Handler that gets information back from the BluetoothService
	public static BluetoothResponseHandler mHandler;
	boolean connectBool = false;

	/**
	 * Holds the activity weakly, so the static handler does not keep a finished activity alive;
	 * messages that arrive after the activity is collected are dropped.
	 */
	private static class BluetoothResponseHandler extends Handler {
		 
		private WeakReference<RealtimeLineChartActivity> mActivity;
 
		public BluetoothResponseHandler(RealtimeLineChartActivity activity) {
			mActivity = new WeakReference<RealtimeLineChartActivity>(activity);
		}
 
		public void setTarget(RealtimeLineChartActivity target) {
			mActivity.clear();
			mActivity = new WeakReference<RealtimeLineChartActivity>(target);
		}
 
		@Override
		public void handleMessage(Message msg) {
			RealtimeLineChartActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case Consts.MESSAGE_STATE_CHANGE: // state change
					Utils.log("MESSAGE_STATE_CHANGE: " + msg.arg1);
		 
					// States other than 2, 1 and 0 are ignored.
					switch (msg.arg1) {
					case 2: // connected
						activity.connect = 2;
						activity.connectBtn.setText("DISCONNECT");
						activity.toast.setTextShow(MSG_CONNECTED);
						break;
					case 1: // connecting
						activity.toast.setTextShow(MSG_CONNECTING);
						break;
					case 0: // not connected
						activity.connect = 0;
						activity.connectBtn.setText("CONNECT");
						activity.toast.setTextShow(MSG_NOT_CONNECTED);
						
						break;
					}
					break;
				case Consts.MESSAGE_READ: // received message

					// msg.obj must be a String, or the cast throws.
					String readMessage = (String) msg.obj;
					
					if(readMessage != null){
						activity.addEntry(readMessage);
					}
					break;
				}
			}
		}
	};

}
