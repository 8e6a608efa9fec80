/*
 * Activity that lists the last WiFi scan results and reports the picked network by broadcast
 * before it closes. The label list is built in the same order as results, so a clicked position
 * indexes straight back into the scan result.
 */
package cn.gov.vallenor.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.gov.vallenor.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 周围WiFi列表：选择后广播 action.wifilogin（mywifiName 及 flag，"0" 无密码，"1" 加密）并关闭
 */
public class WiFiDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wifi);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Reads the cached results of the last scan without starting a new one, so the list can be
        // old or empty.
        final List<ScanResult> results = wifiManager.getScanResults();
        List<String> names = new ArrayList<>();
        for (ScanResult result : results) {
            // The suffix goes only into the shown label; the broadcast carries the bare SSID.
            names.add(isSecured(result) ? result.SSID + " (加密)" : result.SSID);
        }
        ListView list = findViewById(R.id.wifi_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ScanResult result = results.get(position);
            Intent intent = new Intent("action.wifilogin");
            intent.putExtra("mywifiName", result.SSID);
            intent.putExtra("flag", isSecured(result) ? "1" : "0");
            sendBroadcast(intent);
            finish();
        });
    }

    private static boolean isSecured(ScanResult result) {
        // Null capabilities count as open. WEP, WPA (which also matches WPA2), RSN or EAP mark the
        // network secured; for example, "[WPA2-PSK-CCMP][ESS]" is secured and "[ESS]" is open.
        String caps = result.capabilities == null ? "" : result.capabilities;
        return caps.contains("WEP") || caps.contains("WPA") || caps.contains("RSN") || caps.contains("EAP");
    }
}
