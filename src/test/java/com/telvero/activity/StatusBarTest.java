/*
 * Checks the lock screen's status-bar widgets against telephony, Bluetooth and mobile-data
 * changes. The first test takes the PhoneStateListener registered with the shadow TelephonyManager
 * during launch. It calls the listener's callbacks directly to drive the signal text, the operator
 * name and the overlay's visibility during a ringing call. The second sends Bluetooth and
 * connectivity broadcasts, idles the main looper so the receivers run, and shows that the icons
 * stop updating after onDestroy.
 */
package com.telvero.activity;

import static com.telvero.activity.LockScreenStart.device;
import static com.telvero.activity.LockScreenStart.launch;
import static com.telvero.activity.LockScreenStart.overlay;
import static com.telvero.activity.LockScreenStart.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import galaxy.s9.wallpapers.ultrahd4k.fullhd.qhd2k.infinity.display.note9.superamoled.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StatusBarTest {

    /**
     * These are fetched again for each fresh test instance.
     */
    Context app = RuntimeEnvironment.getApplication();
    TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    /**
     * Sets the phone type the widget reads (1 for GSM, 2 for CDMA) and delivers a SignalStrength
     * holding only the given cell strength. It returns the signal widget's text: the bar string, a
     * space, then any operator name.
     */
    private String signal(PhoneStateListener listener, int phoneType, CellSignalStrength strength) {
        shadowOf(telephony).setPhoneType(phoneType);
        listener.onSignalStrengthsChanged(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(strength)).build());
        return ((TextView) view(R.id.signal_widget)).getText().toString();
    }

    @Test
    public void phoneListenerShowsSignalAndOperatorAndHidesOverlayWhileRinging() {
        device();
        launch();
        PhoneStateListener listener = shadowOf(telephony).getListener();
        // GSM: -73 dBm is 20 asu, four bars; -103 dBm is 5 asu, two. CDMA: -90 dBm, two bars.
        assertEquals("\u25AE\u25AE\u25AE\u25AE ", signal(listener, 1, CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build()));
        assertEquals("\u25AE\u25AE\u25AF\u25AF ", signal(listener, 1, CellSignalStrengthGsmBuilder.newBuilder().setRssi(-103).build()));
        assertEquals("\u25AE\u25AE\u25AF\u25AF ", signal(listener, 2, new CellSignalStrengthCdma(-90, -100, -120, -100, 1)));

        shadowOf(telephony).setNetworkOperatorName("Tel");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With the SIM absent the operator name is left out, so only the bars from the last CDMA
        // reading and a space remain. Once the SIM is ready, the same callback appends "Tel".
        listener.onServiceStateChanged(new ServiceState());
        assertEquals("\u25AE\u25AE\u25AF\u25AF ", ((TextView) view(R.id.signal_widget)).getText().toString());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        listener.onServiceStateChanged(new ServiceState());
        assertEquals("\u25AE\u25AE\u25AF\u25AF Tel", ((TextView) view(R.id.signal_widget)).getText().toString());

        View overlay = overlay();
        // A ringing call hides the overlay, and returning to idle shows it again.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        assertEquals(View.GONE, overlay.getVisibility());
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void dataAndBluetoothIconsFollowTheirStateUntilServiceStops() {
        device();
        LockScreenService service = launch();
        // Before any broadcast, the Bluetooth icon is invisible.
        assertEquals(View.INVISIBLE, view(R.id.bluetoothWidget).getVisibility());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        // The data icon follows the global mobile_data setting, which is read when the
        // connectivity broadcast arrives.
        Settings.Global.putInt(app.getContentResolver(), "mobile_data", 1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts reach their receivers through the main looper, so it must run before the
        // icons change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.bluetoothWidget).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.dataWidget).getVisibility());

        // Setting mobile_data back to 0 and broadcasting again hides the data icon.
        Settings.Global.putInt(app.getContentResolver(), "mobile_data", 0);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, view(R.id.dataWidget).getVisibility());

        // Held before onDestroy so the last check reads the same view. After the destroy, the
        // Bluetooth-off broadcast leaves the icon visible, showing that the receiver no longer
        // updates it.
        View bluetooth = view(R.id.bluetoothWidget);
        service.onDestroy();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bluetooth.getVisibility());
    }
}
