/*
 * Describes one control placed on a screen: its kind (typeView), position x and y, generic int and
 * string arguments, colors and a check flag. Like MyTask, it travels as a Serializable whose
 * hand-written writeObject and readObject carry only part of the fields, in a fixed order.
 * viewToString turns typeView into a short tag.
 */
package com.welrovel.aioc.dbs;

import android.content.Context;

import com.welrovel.aioc.Consts;
import com.welrovel.aioc.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MyView implements Serializable {
    private static final long serialVersionUID = 0L;
    public int id = -1;
    public int tsid = -1;
    public int typeView = -1;
    public float x = 0.0f;
    public float y = 0.0f;
    public int arg4 = 0;
    public int arg5 = 0;
    public int arg6 = 0;
    public String text = "";
    public String arg8 = "";
    public String sendDown="";
    public String linText = "";
    public int color = 0;
    public int textColor=0;
    public int check=0;

    public Result result = Result.NONE;
    private Context context;
    public Consts.Mode mode;

    public enum Result {
        NONE, OK, ERROR
    }

    public MyView(Context context, Consts.Mode mode) {
        this.context = context;
        this.mode = mode;
        // Only ADD mode seeds linText from a string resource; a null mode throws here because
        // equals is called on it.
        if (mode.equals(Consts.Mode.ADD)) linText = context.getString(R.string._text);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * tsid, color, linText, result and context are not written. Because field initializers do not
     * run on deserialization, tsid and color come back as 0, and linText, result and context as
     * null. The order below must match readObject exactly.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(id);
        out.writeObject(mode);
        out.writeInt(typeView);

        out.writeFloat(x);
        out.writeFloat(y);

        out.writeInt(arg4);
        out.writeInt(arg5);
        out.writeInt(arg6);
        out.writeInt(textColor);

        out.writeUTF(text);
        out.writeUTF(sendDown);
        out.writeUTF(arg8);

        out.writeInt(check);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        id = in.readInt();
        mode = (Consts.Mode) in.readObject();
        typeView = in.readInt();

        x = in.readFloat();
        y = in.readFloat();

        arg4 = in.readInt();
        arg5 = in.readInt();
        arg6 = in.readInt();
        textColor = in.readInt();

        text = in.readUTF();
        sendDown = in.readUTF();
        arg8 = in.readUTF();

        check=in.readInt();
    }

    /**
     * Unknown typeView values give an empty string; Consts.GRAPH yields the tag "timer".
     */
    public String viewToString() {
        StringBuilder result = new StringBuilder();
        switch (typeView) {
            case Consts.BUTTON:
                result.append("btn");
                break;
            case Consts.SWITCH:
                result.append("switch");
                break;
            case Consts.TEXTVIEW:
                result.append("textview");
                break;
            case Consts.LED:
                result.append("led");
                break;
            case Consts.JOYSTICK:
                result.append("joystick");
                break;
            case Consts.SLIDER:
                result.append("slider");
                break;
            case Consts.GRAPH:
                result.append("timer");
                break;
        }
        return result.toString();
    }
}
