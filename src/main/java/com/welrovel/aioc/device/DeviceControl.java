/*
 * Carries out a one-word command received from a paired device and reports what happened to the
 * caller. run() takes the command's first word, compares it without regard to case against the
 * consts table, and uses the matching index to pick a branch. Settings commands change phone state
 * through a new Phone and show a long toast. The "btnoconnect", "sos" and "toast" commands instead
 * return a code for the caller to handle.
 */
package com.welrovel.aioc.device;

import android.content.Context;
import android.widget.Toast;

import com.welrovel.aioc.R;
import com.welrovel.aioc.views.MyToast;

public class DeviceControl {

    /**
     * Массив с названиями поддерживаемых команд
     */
    private static String[] consts = {"btoff", "wifion", "wifioff", "mdon", "mdoff", "notifimax", "notifioff", "btnoconnect", "sos", "toast"};

    /**
     * Метод, который разбирает приходящий от сопряжённого устройства запрос
     * @param command Полученный запрос в виде строки
     * @param context Контекст приложения
     * @return Код запроса, для обработки вне класса:
     * 0 - нет подключения, 1 - "sos", 2 - "toast";
     * -1 - если запрос выполнен здесь или неизвестен
     */
    public static int run(String command, Context context) {
        // Only the text before the first space counts as the command, so "toast hello" gives
        // "toast"; an empty string or one starting with a space gives an empty word that matches
        // nothing.
        StringBuilder comm = new StringBuilder();
        for (int i = 0; i < command.length(); i++) {
            if (command.charAt(i) == ' ')
                break;
            comm.append(command.charAt(i));
        }

        Phone phone = new Phone(context);
        boolean found = false;
        // The toast is created with empty text and filled in by whichever branch runs, so one
        // show() call at the end covers every handled case.
        MyToast toast = MyToast.makeText(context, "", Toast.LENGTH_LONG, 0);

        // The position in consts is the switch case number, so reordering or inserting entries in
        // the array changes which action each command triggers.
        for (int i = 0; i < consts.length; i++) {
            // Both sides are upper-cased, so "WiFiOn" and "wifion" match the same entry.
            if (consts[i].toUpperCase().equals(comm.toString().toUpperCase())) {
                found = true;
                switch (i) {
                    case 0:
                        phone.setBluetooth(false);
                        toast.setText(R.string.bluetooth_off);
                        break;
                    case 1:
                        phone.setWifi(true);
                        toast.setText(R.string.wifi_on);
                        break;
                    case 2:
                        phone.setWifi(false);
                        toast.setText(R.string.wifi_off);
                        break;
                    case 3:
                        phone.setMobileData(true);
                        toast.setText(R.string.md_on);
                        break;
                    case 4:
                        phone.setMobileData(false);
                        toast.setText(R.string.md_off);
                        break;
                    case 5:
                        phone.setNotifyVolume(phone.getMaxNotifyVolume(), true);
                        toast.setText(R.string.sound_max);
                        break;
                    case 6:
                        phone.setNotifyVolume(0, true);
                        toast.setText(R.string.sound_off);
                        break;
                    case 7:
                        toast.setText(R.string.noconnected);
                        // Codes 0, 1 and 2 return before show(), so no toast is shown by this
                        // method for them.
                        return 0;
                    case 8:
                        return 1;
                    case 9:
                        return 2;
                }
                // Stops the scan at the first match; the table has no duplicates, so at most one
                // branch runs.
                break;
            }
        }
        if (!found)
            toast.setText(R.string.unknown_com);

        toast.show();
        // -1 covers both commands handled here and unknown ones, so the caller cannot tell them
        // apart.
        return -1;
    }
}
