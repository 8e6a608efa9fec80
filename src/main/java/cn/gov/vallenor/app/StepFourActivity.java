/*
 * Lets the user pick a WiFi network, enter its password, and hand both to the app in a broadcast.
 * Tapping the name field opens the WiFiDialog activity when WiFi is on. The chosen network comes
 * back through an action.wifilogin broadcast that fills in the name and shows or hides the
 * password field. The connect button checks the inputs and calls sendWifiPwd, which broadcasts a
 * com.HBis intent limited to this package and then closes the screen. The receiver is registered
 * in onCreate and removed in onDestroy.
 */
package cn.gov.vallenor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.vallenor.app.dialog.WiFiDialog;

public class StepFourActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Starts with one null slot; initData replaces it before initView reads the title, so the call
     * order in onCreate matters.
     */
    private String[] titles = new String[1];
    private EditText edt_input;
    private EditText edt_pass;
    private TextView lianjie_wifi_btn;
    private String wifiName;
    private String pwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_four);
        initData();
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.wifilogin");
        // Registered in onCreate, before any click can open the picker, so the picker's reply is
        // received while this screen lives.
        registerReceiver(mRefreshBroadcastReceiver, filter);
    }
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        edt_input = findViewById(R.id.edt_input);
        edt_pass = findViewById(R.id.edt_pass);
        lianjie_wifi_btn = findViewById(R.id.lianjie_wifi_btn);
        toolbar.setTitle(titles[0]);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first, otherwise there is no action bar on which to enable
        // the back arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StepFourActivity.this.finish();
            }
        });
        edt_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //这里判断WiFi是否已打开
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // The picker only opens with WiFi on; otherwise a toast asks the user to turn it
                // on.
                if(wifiManager.isWifiEnabled()){
                    Intent intent = new Intent();
                    intent.setClass(StepFourActivity.this,WiFiDialog.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(StepFourActivity.this,"请先打开无线网络获取周围WiFi",Toast.LENGTH_LONG).show();
                }
            }
        });
        lianjie_wifi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //这里广播wifiname和密码以进行连接
                wifiName = edt_input.getText().toString();
                pwd = edt_pass.getText().toString();
                //wifi名字不可为空
                if(!TextUtils.isEmpty(wifiName)){
                    //可连接wifi密码加密，密码为空，不可提交
                    if(edt_pass.getVisibility() == View.VISIBLE){
                        if(!TextUtils.isEmpty(pwd)){
                            //进行wifi连接
                            sendWifiPwd(wifiName,pwd);
                        }else{
                            Toast.makeText(StepFourActivity.this,"该Wi-Fi已加密，请输入密码",Toast.LENGTH_LONG).show();
                        }
                    //可连接wifi密码不加密，密码为空，直接点击提交
                    }else{
                        // An open network is sent with an empty password, which sendWifiPwd
                        // replaces with the literal word password.
                        sendWifiPwd(wifiName,"");
                    }
                }else{
                    Toast.makeText(StepFourActivity.this,"未选择Wi-Fi，请点击右侧按钮选择",Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // 选择WiFi后返回的广播

            if(intent.getAction().equals("action.wifilogin")){
                String flag = intent.getStringExtra("flag");
                String mywifiName = intent.getStringExtra("mywifiName");
                edt_input.setText(mywifiName);
                // Flag 0 means no password, so the field is hidden; any other value shows it.
                if(flag.equals("0")){
                    edt_pass.setVisibility(View.GONE);
                    Toast.makeText(StepFourActivity.this,"此WiFi无密码，可直接登录",Toast.LENGTH_LONG).show();
                }else{
                    edt_pass.setVisibility(View.VISIBLE);
                    Toast.makeText(StepFourActivity.this,"此WiFi密码加密，请输入密码登录",Toast.LENGTH_LONG).show();

                }

            }
        }
    };
    private void initData(){
        titles = new String[]{"WiFi连接"};
    }
    /***
     * 代入wifi 名称 及密码连接无线网络
     * @param name 无线网络名
     * @param password 无线密码
     */
    private void sendWifiPwd(String name, String password) {
        Log.d("wifi-->result：", "WIFI-NAME：" + name);
        Intent intent = new Intent();
        intent.setAction("com.HBis");
        // Only this app's receivers get the password.
        intent.setPackage(getPackageName());
        intent.putExtra("name", name);
        // An empty password is replaced with the literal word password, so the extra sent is never
        // empty.
        if(password.equals("")){
            password="password";
        }
        intent.putExtra("password",password);

        sendBroadcast(intent);
        // The screen closes right after sending, without waiting for any connection result.
        this.finish();
    }
    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(mRefreshBroadcastReceiver);
        super.onDestroy();
    }
}
