package com.welrovel.aioc.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovel.aioc.R;

/**
 * A top-centred toast with a custom view. Whether it is shown follows the "show_toast" preference.
 */
public class MyToast extends Toast {

	private TextView toastText;
	private Context context;
	private boolean isShow;


	/**
	 * Does nothing when show_toast is off; otherwise it both sets the text and shows the toast.
	 */
	@Override
    public void setText(CharSequence s) {
    	if (isShow) {
    		toastText.setText(s);
    		show();
    	}
    }
	
	@Override
    public void setText(int resId) {
    	if (isShow) {
    		toastText.setText(context.getString(resId));
    		show();
    	}
    }
	
	/**
	 * Always shows the toast, ignoring the show_toast preference.
	 */
	public void setTextShow(CharSequence s) {
		toastText.setText(s);
		show();
	}
    
	public void setTextShow(int id) {
		toastText.setText(context.getString(id));
		show();
	}
	
	
    /**
     * Constructs a Toast with the custom info view, styled by the given style.
     *
     * @param context  The context to use.  Usually your {@link android.app.Application}
     *                 or {@link android.app.Activity} object.
     * @param style    0 for the light background, anything else for the dark one
     */
	private MyToast(Context context, int style) {
		super(context);
		LinearLayout rootView = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.toast_info, null);
		toastText = (TextView)rootView.findViewById(R.id.textView1);
        // Style 0 gives the lighter background and any other value the darker one. Both fills have
        // 0xbb alpha, so they are partly transparent.
        if (style == 0) {
            GradientDrawable gradientDrawable = (GradientDrawable) rootView.getBackground();
            gradientDrawable.setColor(Color.parseColor("#bb919195"));
            gradientDrawable.setStroke(1, Color.parseColor("#5a5a5a"));
		} else {
            GradientDrawable gradientDrawable = (GradientDrawable) rootView.getBackground();
            gradientDrawable.setColor(Color.parseColor("#bb313134"));
            gradientDrawable.setStroke(1, Color.parseColor("#5a5a5a"));
		}
		
		setView(rootView);
        setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 0);
        setDuration(Toast.LENGTH_SHORT);
        
        
        // The preference is read once here, so a later change only affects toasts created
        // afterwards.
        this.context = context;

		SharedPreferences preferences = context.getSharedPreferences("myvoicesettings", Context.MODE_PRIVATE);
		isShow = preferences.getBoolean("show_toast", true);
	}
	
    public static MyToast makeText(Context context, CharSequence text, int style) {
        MyToast result = new MyToast(context, style);

        result.toastText.setText(text);
        return result;
    }
    
    /**
     * The given duration replaces the LENGTH_SHORT set in the constructor.
     */
    public static MyToast makeText(Context context, CharSequence text, int duration, int style) {
        MyToast result = new MyToast(context, style);
        result.setDuration(duration);

        result.toastText.setText(text);
        return result;
    }

    /**
     * Make a toast that contains the text from a resource.
     *
     * @throws Resources.NotFoundException if the resource can't be found.
     */
    public static Toast makeText(Context context, int resId, int style)
                                throws Resources.NotFoundException {
        return makeText(context, context.getResources().getText(resId), style);
    }

    /**
     * Make a standard toast that just contains a text view with the text from a resource.
     *
     * @param context  The context to use.  Usually your {@link android.app.Application}
     *                 or {@link android.app.Activity} object.
     * @param resId    The resource id of the string resource to use.  Can be formatted text.
     * @param duration How long to display the message.  Either {@link #LENGTH_SHORT} or
     *                 {@link #LENGTH_LONG}
     *
     * @throws Resources.NotFoundException if the resource can't be found.
     */
    public static Toast makeText(Context context, int resId, int duration, int style)
                                throws Resources.NotFoundException {
        return makeText(context, context.getResources().getText(resId), duration, style);
    }
}
