/*
 * Handles the forgotten-password screen. It lays out a title bar, a back button and a reset button
 * sized from the screen's pixel dimensions, and reads an email address from the user. It sends
 * that address in a POST on a background executor. Based on the server's ResultCode, it posts one
 * of three toast tasks back through a handler.
 */
package com.tw.jalvafen.frontialarm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tw.jalvafen.frontialarm.activity.BaseActivity;
import com.tw.jalvafen.frontialarm.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

	private RelativeLayout bar;
	private ImageButton back;
	private TextView title;
	EditText editEmail;
	Button buttonReset;
	
	@Override
	protected void handler(Message msg) {
		switch(msg.what){
		
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	int vWidth, vHeight;
	
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.reset_password_layout);

		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        vWidth=dm.widthPixels;
        vHeight=dm.heightPixels;
        
        bar=(RelativeLayout)findViewById(R.id.bar);
	    
		back=(ImageButton)findViewById(R.id.imageButton1);
		title=(TextView)findViewById(R.id.title);
		editEmail = (EditText)findViewById(R.id.editEmail);
		buttonReset = (Button)findViewById(R.id.buttonReset); 
		
		//resize
		
		RelativeLayout.LayoutParams rl= (RelativeLayout.LayoutParams) bar.getLayoutParams();
		// The bar is a twelfth of the screen height and the title text is half of that, so a
		// 1920px-tall screen gives a 160px bar and 80px text.
		rl.height=vHeight/12;
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, rl.height*6/12);
		
		RelativeLayout.LayoutParams backParams= (RelativeLayout.LayoutParams) back.getLayoutParams();
		// The back button starts square at the bar height, then its width becomes 1.6 times that
		// with integer math (160 → 128 → 256).
		backParams.height=backParams.width=rl.height;
		backParams.width=backParams.width*8/10*2;
		backParams.leftMargin=vWidth/80;
		// The reset button spans 80% of the screen width.
		buttonReset.getLayoutParams().width = vWidth * 8/10;
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		buttonReset.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Appending "" turns the Editable into a String; an empty field is still sent
				// as-is.
				reset(editEmail.getText()+"");
			}
			
		});
	}

	
	final private int RESET_SUCCESS=400, RESET_FAIL=401, USER_NOT_EXIST=402; 
	/**
	 * The handler binds to the looper of the thread that constructs the activity, so the posted
	 * toast tasks run there rather than on the executor thread.
	 */
	Handler uiHandler = new Handler(){};

	Runnable resetSuccessTask = new Runnable(){
		@Override
		public void run() {
			Toast.makeText(ForgetPasswordActivity.this, R.string.reset_success, Toast.LENGTH_LONG).show();
		}
	};
	Runnable resetFailTask = new Runnable(){
		@Override
		public void run() {
			Toast.makeText(ForgetPasswordActivity.this, R.string.reset_fail, Toast.LENGTH_LONG).show();
		}
	};
	
	Runnable userNotExistTask = new Runnable(){
		@Override
		public void run() {
			Toast.makeText(ForgetPasswordActivity.this, R.string.the_user_does_not_exist, Toast.LENGTH_LONG).show();
		}
	};
	
	protected void reset(final String umail){
		// The network call runs on the executor so the UI thread never blocks on it.
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("umail",umail);
				try {
					String info=httpManagementAPI.getMethodPOST("https://api.alarm.example:8080/v1/resetpassword", map, null);
					if (info != null) {
						JSONObject json = new JSONObject(info);
						// A missing ResultCode defaults to "" and falls through to the failure
						// toast; only "201" counts as success and "404" as an unknown user.
						String resultCode = JSONUtils.getString(json, "ResultCode", "");
						if (resultCode.equals("201"))
							uiHandler.post(resetSuccessTask);
						else if (resultCode.equals("404"))
							uiHandler.post(userNotExistTask);
						else
							uiHandler.post(resetFailTask);
					} else {
						uiHandler.post(resetFailTask);
					}
				} catch (Exception e) {
					e.printStackTrace();
					uiHandler.post(resetFailTask);
				}

			}
		});
	}
}
