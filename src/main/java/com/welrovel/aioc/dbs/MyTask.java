/*
 * Holds one project's settings as a name, an id and small integer codes (model, speed, background,
 * link, layout), and turns each code into display text or a resource reference. It travels between
 * screens as a Serializable extra, but its custom writeObject and readObject move only id, mode,
 * the five codes and name, in a fixed order. The Context is never serialized. A deserialized
 * instance therefore needs setContext before backgroundToString, modelToString or layoutToString,
 * which call context.getString.
 */
package com.welrovel.aioc.dbs;

import android.content.Context;

import com.welrovel.aioc.Consts;
import com.welrovel.aioc.R;
import com.welrovel.aioc.utils.Setup;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MyTask implements Serializable {
    private static final long serialVersionUID = 0L;
    public int id = -1;
    public String name = "";
    public int model = 0;
    public int speed = 0;
    public int background = 0;
    public int link = 0;
    public int layout = 0;
    /**
     * writeObject does not write pins, orienation, result or context. Object is the first
     * non-serializable superclass, so their initializers do not run on deserialization: pins and
     * orienation come back as 0, and result and context as null.
     */
    public int pins = 100;
    public int orienation = 0;

    public Result result = Result.NONE;
    private Context context;
    public Consts.Mode mode;

    public MyTask(Context context, Consts.Mode mode) {
        this.context = context;
        this.mode = mode;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The field order here is the stream format. readObject must read the same types in the same
     * order, and changing either side alone corrupts every later field. writeUTF throws on a null
     * name.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(id);
        out.writeObject(mode);
        out.writeInt(model);
        out.writeInt(layout);
        out.writeInt(speed);
        out.writeInt(link);
        out.writeInt(background);
        out.writeUTF(name);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        id = in.readInt();
        mode = (Consts.Mode) in.readObject();
        model = in.readInt();
        layout = in.readInt();
        speed = in.readInt();
        link = in.readInt();
        background = in.readInt();
        name = in.readUTF();
    }

    public enum Result {
        NONE, OK, ERROR
    }

    /**
     * Maps speed codes 0 to 6 to a baud figure as text; for example, speed 3 gives "19200". Any
     * other value returns an empty string.
     */
    public String speedToString() {
        StringBuilder result = new StringBuilder();
        switch (speed) {

            case 0:
                result.append(4800);
                break;
            case 1:
                result.append(9600);
                break;
            case 2:
                result.append(14400);
                break;
            case 3:
                result.append(19200);
                break;
            case 4:
                result.append(38400);
                break;
            case 5:
                result.append(57600);
                break;
            case 6:
                result.append(115200);
                break;
        }
        return result.toString();
    }

    /**
     * Returns the drawable resource id as decimal text, not a name, so a caller must parse it back
     * to an int. Link values outside 0 to 3 give an empty string.
     */
    public String linkToString() {
        StringBuilder result = new StringBuilder();
        switch (link) {
            case 0:
                result.append(R.drawable.bluetooth);
                break;
            case 1:
                result.append(R.drawable.wifi);
                break;
            case 2:
                result.append(R.drawable.apn);
                break;
            case 3:
                result.append(R.drawable.usb);
                break;
        }
        return result.toString();
    }

    /**
     * Needs a non-null context; codes other than 0 and 1 give an empty string.
     */
    public String backgroundToString() {
        StringBuilder result = new StringBuilder();
        switch (background) {
            case 0:
                result.append(context.getString(R.string.ligth));
                break;
            case 1:
                result.append(context.getString(R.string.dark));
                break;
        }
        return result.toString();
    }

    public String modelToString() {
        StringBuilder result = new StringBuilder();
        switch (model) {
            case 0:
                result.append(context.getString(R.string.uno));
                break;
            case 1:
                result.append(context.getString(R.string.micro));
                break;
        }
        return result.toString();
    }

    /**
     * Code 2 returns a fixed literal instead of a string resource, so it does not follow the app's
     * localization.
     */
    public String layoutToString() {
        StringBuilder result = new StringBuilder();
        switch (layout) {
            case 0:
                result.append(context.getString(R.string.linear));
                break;

            case 1:
                result.append(context.getString(R.string.relative));
                break;
            case 2:
                result.append("Командная строка");
                break;
        }
        return result.toString();
    }

    private void showNotify(String timeNotify, String text, boolean all) {
        new Setup(context);
    }
}
