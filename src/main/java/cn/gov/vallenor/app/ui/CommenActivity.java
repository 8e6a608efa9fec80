/*
 * Lets the user pick a gallery image and sends it as an image chat message to the recipient given
 * in the "to" extra, then reports the outcome to a web page. onCreate stores the recipient and
 * builds the loading dialog, then picture() opens the picker directly or first asks for storage
 * access. onRequestPermissionsResult continues that chain and opens the picker once access is
 * granted. onActivityResult turns the picked URI into a file path and sends it. MyEMCallBack then
 * runs a JavaScript function in the matching page and finishes the activity, using the fields
 * htmltype, mycontent and strs.
 */
package cn.gov.vallenor.app.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.gov.vallenor.app.dialog.WeiboDialogUtils;
import cn.gov.vallenor.app.util.msginfo;
import cn.gov.vallenor.app.utils.UpLoadFileUtil1;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.ArrayList;
import java.util.List;

public class CommenActivity extends Activity {

	private String toChatUsername;
	public String htmltype;
	public String mycontent;
	private Dialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The recipient stays null when the extra is missing or empty.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("to"))){
			toChatUsername=getIntent().getStringExtra("to");
		}
        dialog= WeiboDialogUtils.createLoadingDialog(this,"图片发送中...");
        picture();
	}
	public void picture() {
		// Set here because the field starts at 0, which equals PICK_PHOTO, so the picker opened
		// after a permission answer would otherwise reuse code 0.
		TheChoosedPhoto = 11;
		if (Build.VERSION.SDK_INT >= 24) {
			// An empty builder yields a policy with no checks, and it replaces the process's VM
			// policy from API 24 on.
			StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
			StrictMode.setVmPolicy(policy);
		}
		// Without write access the permission is requested, also after an earlier refusal, and
		// the picker opens from onRequestPermissionsResult once the answer comes.
		if (ContextCompat.checkSelfPermission(CommenActivity.this,
				WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					CommenActivity.this, WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(CommenActivity.this,
						new String[]{WRITE_EXTERNAL_STORAGE},
						PermissionForAlbum);
				return;
			} else {
				// 去申请权限
				ActivityCompat.requestPermissions(CommenActivity.this,
						new String[]{WRITE_EXTERNAL_STORAGE},
						PermissionForAlbum);
				return;
			}
		}
		// Reached only when write access is already held, so the picker runs under PICK_PHOTO.
		final Intent selectIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		selectIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(selectIntent, PICK_PHOTO);

	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {

		String thePath = "";
		// A result that is not OK, such as a cancelled picker, or a null one finishes the activity
		// without sending.
		if (data == null || resultCode != Activity.RESULT_OK) {
             finish();
             return;
		} else {
			// The helper resolves the picked content URI to a filesystem path, which the image
			// message is built from.
			thePath = UpLoadFileUtil1.getImagePath(CommenActivity.this,
					data.getData());
		}

		if (resultCode == Activity.RESULT_OK) {
			// Both codes are accepted because the picker starts either from picture() with 0 or
			// from a permission answer with 11.
			if (requestCode == PICK_PHOTO || requestCode == TheChoosedPhoto) {
				sendimg(thePath);
			}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	//发送图片
	private void sendimg(String thePath)
	{
		EMMessage message = EMMessage.createImageSendMessage(thePath,false, toChatUsername);
		// The callback is attached before sendMessage so that the status events of this send reach
		// it.
		message.setMessageStatusCallback(new MyEMCallBack(message));
		EMClient.getInstance().chatManager().sendMessage(message);

	}
	//    实现回调
	class MyEMCallBack implements EMCallBack {

		private final EMMessage message;

		public MyEMCallBack(EMMessage message) {
			this.message = message;
		}
		@Override
		public void onSuccess() {
			EMLog.d("aa", message.toString());
			// The first two characters of the recipient id choose the page: "ys" targets
			// doctorChat.html and any other prefix targets communication.html. An id shorter than
			// two characters makes substring throw.
			htmltype=message.getTo().substring(0,2);
			if (!TextUtils.isEmpty(message.toString()))
			{
				//获取到环信发送图片的详细信息，然后传到前端显示
				strs = message.toString().split(",");
				List<String> list=new ArrayList<String>();
				msginfo m=new msginfo();
				m.setTxt(strs[3].substring(strs[3].indexOf(":")+1));
				list.add(new Gson().toJson(m));
				// The list's text form is the JSON object in square brackets. It is placed inside
				// single quotes in the script below.
				mycontent=list.toString();
				ArrayList<IWebview> allIWebview = SDK.obtainAllIWebview();

				if(htmltype.equals("ys"))
				{
					for(int i=0;i<allIWebview.size();i++)
					{
						System.out.println(allIWebview.get(i).getOriginalUrl());
						System.out.println("doctorChat.html");
				//找到对应的页面去执行JS
				if(allIWebview.get(i).getOriginalUrl().equals("doctorChat.html"))
				{
					//执行js
					allIWebview.get(i).executeScript("javascript:localimg('" + mycontent + "')");
				}
					}
				}
				else
				{
					for(int i=0;i<allIWebview.size();i++)
					{
						System.out.println(allIWebview.get(i).getOriginalUrl());
						System.out.println("communication.html");
						//找到对应的页面去执行JS
						if(allIWebview.get(i).getOriginalUrl().equals("communication.html"))
						{
							//执行js
							allIWebview.get(i).executeScript("javascript:localimg('" + mycontent + "')");
						}
					}
				}

				// The activity finishes only when the message text is non-empty.
				finish();
			}
		}

		//        发送失败
		@Override
		public void onError(int i, String s) {
			//            传给前端 发送图片异常

			ArrayList<IWebview> allIWebview = SDK.obtainAllIWebview();

			// Errors are reported only to communication.html, whatever the recipient's prefix.
			for(int j=0;j<allIWebview.size();j++)
			{
				System.out.println(allIWebview.get(j).getOriginalUrl());
				System.out.println("communication.html");
				if(allIWebview.get(j).getOriginalUrl().equals("communication.html"))
				{
					//执行js
					allIWebview.get(j).executeScript("javascript:localimgError()");
				}
			}

			finish();
		}

		//        发送的进度
		@Override
		public void onProgress(int i, String s) {
			Log.d("进程", "onProgress: " + i + s);
			// The loading dialog is dismissed only when progress reports exactly 100.
			if (i==100)
			{

				dialog.dismiss();
			}

		}
	}

	//    动态权限判断
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode)
		{
			case PermissionForAlbum:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// After write access is granted, read access is checked next. If read is
					// missing, it is requested under code 13 and the picker waits for that answer.
					if (ContextCompat.checkSelfPermission(CommenActivity.this,
							READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(CommenActivity.this,
								new String[] { READ_EXTERNAL_STORAGE },
								PermissionForAlbumRead);

						return;
					}
					final Intent selectIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					selectIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(selectIntent, TheChoosedPhoto);
				} else {
					// Refusal shows a toast and closes the activity without opening the picker.
					Toast.makeText(CommenActivity.this, "由于权限为被授予,将导致部分功能无法使用",
							Toast.LENGTH_SHORT).show();
					finish();

				}
				break;
			case PermissionForAlbumRead:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					final Intent selectIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					selectIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(selectIntent, TheChoosedPhoto);
				} else {
					Toast.makeText(CommenActivity.this, "由于权限为被授予,将导致部分功能无法使用",
							Toast.LENGTH_SHORT).show();
					finish();

				}
				break;
			default:
				break;
		}
	}
	/**
	 * Request code 0 is the picker's when write access is already held, and TheChoosedPhoto (11)
	 * its code after a permission answer. 14 and 13 ask for write and read access.
	 */
	private static final int PICK_PHOTO = 0;
	/**
	 * The field is not static; picture() assigns it before any request uses it.
	 */
	private int TheChoosedPhoto;
	private static final int PermissionForAlbum = 14;
	private String strs[];
	private static final int PermissionForAlbumRead = 13;
}
