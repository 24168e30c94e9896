/*
 * Callback that receives pan and tilt integers together with the JoystickView reporting them.
 */
package com.welrovel.aioc.views.joystick;

public interface OnJoystickMovedListener
{
    void onMoved(int pan, int tilt, JoystickView joystick);
}
