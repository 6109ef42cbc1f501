/*
 * Sends the device's type, push token, active flag and name to the device URL as a registerDevice
 * call. It goes through EvivaLoginHelper.sendRequest, so the request has the same form as the
 * login calls. The answer is only logged, a failure is logged as a warning, and nothing is
 * retried.
 */
package de.obvenix.epaper.FirebaseMessaging;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

import de.obvenix.epaper.EvivaLoginUtils.EvivaLoginHelper;
import de.obvenix.epaper.Interfaces.VolleyPostResponseDelegate;
import de.obvenix.epaper.Models.DeviceModel;
import de.obvenix.epaper.util.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device and its push token with the backend's device manager.
 */
public class RegisterDevice {

    private final Context mContext;

    public RegisterDevice(Context context) {
        mContext = context;
    }

    public void sendData(DeviceModel device) {
        Map<String, Object> args = new HashMap<>();
        args.put("deviceType", device.deviceType);
        // The push token is sent under the key token, taken from the model's data field.
        args.put("token", device.data);
        args.put("active", device.active);
        args.put("devicename", device.devicename);
        EvivaLoginHelper.sendRequest(mContext, AppConfig.getDeviceRequestURL(), "registerDevice", args,
                new VolleyPostResponseDelegate() {
                    @Override
                    public void onSuccess(String post) {
                        Log.d("RegisterDevice", post);
                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        Log.w("RegisterDevice", "registration failed", error);
                    }
                });
    }
}
