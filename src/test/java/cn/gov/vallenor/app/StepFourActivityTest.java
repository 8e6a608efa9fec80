/*
 * Drives StepFourActivity's Wi-Fi setup under Robolectric with two scanned networks: Home, which
 * is open, and Office, which is WPA2-secured. Tapping the name field starts WiFiDialog, which the
 * test builds from the started intent. Picking a row fills the name, shows or hides the password
 * field and shows a toast. The connect button broadcasts the choice with action com.HBis to the
 * app's own package and then finishes. The second test walks through the refusals: Wi-Fi off,
 * nothing picked, and a secured network without a password.
 */
package cn.gov.vallenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.gov.vallenor.app.dialog.WiFiDialog;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StepFourActivityTest {

    private WifiManager wifi;
    private StepFourActivity activity;
    private EditText name, password;

    private static ScanResult network(String ssid, String caps) {
        // Only SSID and capabilities are set; the capabilities string is what tells a secured
        // network from an open one, as Office's WPA2 entry shows.
        var result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = caps;
        return result;
    }

    @Before
    public void setUp() {
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(List.of(network("Home", "[ESS]"), network("Office", "[WPA2-PSK-CCMP][ESS]")));
        activity = Robolectric.buildActivity(StepFourActivity.class).setup().get();
        name = activity.findViewById(R.id.edt_input);
        password = activity.findViewById(R.id.edt_pass);
    }

    private ListView openList() {
        name.performClick();
        // Robolectric records the started activity but does not launch it, so the dialog is built
        // from that intent; every call makes a new dialog.
        return Robolectric.buildActivity(WiFiDialog.class, shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(R.id.wifi_list);
    }

    private static void pick(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        // Idling runs whatever the click left queued on the main looper before the test checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect() {
        activity.findViewById(R.id.lianjie_wifi_btn).performClick();
    }

    private List<Intent> sent() {
        // Only broadcasts with the app's action count; any others sent meanwhile are ignored.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.HBis".equals(i.getAction())).toList();
    }

    @Test
    public void sendsThePickedSecuredNetwork() {
        ListView list = openList();
        assertEquals(2, list.getCount());
        // The list's items are the SSID strings, in scan order.
        assertEquals("Home", list.getItemAtPosition(0));
        pick(list, 1);
        assertEquals("Office", name.getText().toString());
        assertEquals(View.VISIBLE, password.getVisibility());
        assertEquals("此WiFi密码加密，请输入密码登录", ShadowToast.getTextOfLatestToast());

        password.setText("secret");
        connect();
        assertEquals("Office", sent().get(0).getStringExtra("name"));
        assertEquals("secret", sent().get(0).getStringExtra("password"));
        // The intent names the app's own package as its receiver.
        assertEquals(activity.getPackageName(), sent().get(0).getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checksWifiNameAndPassword() {
        // With Wi-Fi off, the tap starts nothing and only shows a toast.
        wifi.setWifiEnabled(false);
        name.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("请先打开无线网络获取周围WiFi", ShadowToast.getTextOfLatestToast());
        wifi.setWifiEnabled(true);

        connect();
        assertEquals("未选择Wi-Fi，请点击右侧按钮选择", ShadowToast.getTextOfLatestToast());
        pick(openList(), 1);
        connect();
        assertEquals("该Wi-Fi已加密，请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(sent().isEmpty());

        password.setText("typed");
        // The password typed earlier does not go out: for the open Home network the field hides,
        // and the broadcast carries the literal value password.
        pick(openList(), 0);
        assertEquals(View.GONE, password.getVisibility());
        assertEquals("此WiFi无密码，可直接登录", ShadowToast.getTextOfLatestToast());
        connect();
        assertEquals("Home", sent().get(0).getStringExtra("name"));
        assertEquals("password", sent().get(0).getStringExtra("password"));
        assertTrue(activity.isFinishing());
    }
}
