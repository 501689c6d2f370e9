/*
 * Runs a phone-number verification screen that takes input from an on-screen digit keypad instead
 * of the soft keyboard. Once the number field holds at least 11 characters, the get-code button
 * becomes clickable. Tapping it makes a random four-digit code, starts SmsRegisterTask with the
 * number and that code, and shows a dialog asking the user to answer a call. gettime then starts a
 * 60-tick countdown, in which a Timer thread posts messages to a Handler that relabels the button.
 * Login runs LoginTask only when the typed code equals the generated one. The static ed_flag
 * decides which of the two fields the keypad writes into.
 */
package com.lantero.appchoiceness.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.LoginTask;
import com.lantero.appchoiceness.util.SmsRegisterTask;
import com.lantero.appchoiceness.util.TextUtil;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in onCreate and cancelled in onDestroy; every countdown schedules a fresh
	 * MyTimerTask on this one timer.
	 */
	Timer timer;
	private String phone;
	private String str_test_ad;
	private boolean islucky;
	/**
	 * Public static reference to the most recently created instance, assigned in onCreate.
	 */
	public static RegisterActivity intance;
	private ImageView iv_register_no_internet;
	private LinearLayout ll_return;// 返回
	public EditText et_phonenumber, et_code;// 电话输入框，验证码输入框
	private Button bt_getcode, bt_login;// 获取验证码，绑定并登陆按钮
	private UserInfoSp sp;
	private String type = TextUtil.EMPTY_STR;
	TimerTask task;
	/**
	 * Read from the launching intent's "tag" extra (default true) and passed through to LoginTask.
	 */
	static boolean tag;
	private boolean flag;
	/**
	 * Static keypad target: true sends keypad digits to the phone field, false sends them to the
	 * code field. onCreate resets it to true so a new screen starts on the phone field.
	 */
	static boolean ed_flag = true;
	private Button dialNum1, dialNum2, dialNum3, dialNum4, dialNum5, dialNum6,
			dialNum7, dialNum8, dialNum9, dialNumX, dialNum0;// 数字按键
	private ImageButton dialNumJ;// 删除按键
	/**
	 * Countdown value shown on the get-code button, counting down from 60 to 0 before it is reset.
	 */
	private int i = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		activities.add(this);
		suoffline.play(getResources().getString(R.string.bingphone));
		ed_flag = true;
		intance = this;
		Intent intent = getIntent();
		tag = intent.getBooleanExtra("tag", true);
		islucky = intent.getBooleanExtra("islucky", false);
		sp = UserInfoSp.getInstance(RegisterActivity.this);
		iv_register_no_internet = (ImageView) findViewById(R.id.iv_register_no_internet);
		initView();
		timer = new Timer();
	}

	/**
	   * 初始化
	   */
	private void initView() {
		ll_return = (LinearLayout) findViewById(R.id.register_return);
		ll_return.setOnClickListener(this);
		et_phonenumber = (EditText) findViewById(R.id.register_et_phonenumer);
		// Turns input off while the touch is forwarded so the field still takes focus and moves
		// its cursor without raising the soft keyboard, then restores the old input type.
		// Consuming the event also marks this field as the keypad target.
		et_phonenumber.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int inType = et_phonenumber.getInputType();
				et_phonenumber.setInputType(InputType.TYPE_NULL);
				et_phonenumber.onTouchEvent(event);
				et_phonenumber.setInputType(inType);
				ed_flag = true;
				return true;
			}
		});
		disableShowSoftInput(et_phonenumber);
		et_phonenumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-enables the get-code button whenever an edit leaves 11 or more characters;
				// this is the only place it is turned back on after the click handler disables it.
				if (et_phonenumber.getText().toString().length() >= 11) {
					bt_getcode.setClickable(true);
					bt_getcode
							.setBackgroundResource(R.drawable.register_aftergetcode);
				}
			}
		});
		et_code = (EditText) findViewById(R.id.register_et_code);
		// Same touch handling as the phone field, but it points the keypad at the code field.
		et_code.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int inType = et_code.getInputType();
				et_code.setInputType(InputType.TYPE_NULL);
				et_code.onTouchEvent(event);
				et_code.setInputType(inType);
				ed_flag = false;
				return true;
			}
		});
		disableShowSoftInput(et_code);
		bt_getcode = (Button) findViewById(R.id.register_bt_getcode);
		bt_getcode.setOnClickListener(this);
		// Both action buttons start disabled: get-code waits for a long enough number, and login
		// waits for gettime.
		bt_getcode.setClickable(false);
		bt_login = (Button) findViewById(R.id.register_bt_login);
		bt_login.setOnClickListener(this);
		bt_login.setClickable(false);
		initial();
	}

	public void disableShowSoftInput(EditText tempET){
		// API 10 and below has no way to turn off the keyboard per field, so input is switched off
		// entirely. Newer versions reflectively call either setShowSoftInputOnFocus or
		// setSoftInputShownOnFocus with false. Each attempt swallows its own exception, so
		// whichever of the two exists on the device takes effect.
		if (Build.VERSION.SDK_INT <= 10) {
			tempET.setInputType(InputType.TYPE_NULL);
		} else {
		    Class<EditText> cls = EditText.class;
		    Method setShowSoftInputOnFocus;
		    try {
		        setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
		        setShowSoftInputOnFocus.setAccessible(true);
		        setShowSoftInputOnFocus.invoke(tempET, false);
		    } catch (Exception e) {
			}
		    try {
		        setShowSoftInputOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
		        setShowSoftInputOnFocus.setAccessible(true);
		        setShowSoftInputOnFocus.invoke(tempET, false);
		    } catch (Exception e2) {
			}
		}
	}
	
	public void initial() {
		dialNum1 = (Button) findViewById(R.id.dial_num1);
		dialNum1.setOnClickListener(this);
		dialNum2 = (Button) findViewById(R.id.dial_num2);
		dialNum2.setOnClickListener(this);
		dialNum3 = (Button) findViewById(R.id.dial_num3);
		dialNum3.setOnClickListener(this);
		dialNum4 = (Button) findViewById(R.id.dial_num4);
		dialNum4.setOnClickListener(this);
		dialNum5 = (Button) findViewById(R.id.dial_num5);
		dialNum5.setOnClickListener(this);
		dialNum6 = (Button) findViewById(R.id.dial_num6);
		dialNum6.setOnClickListener(this);
		dialNum7 = (Button) findViewById(R.id.dial_num7);
		dialNum7.setOnClickListener(this);
		dialNum8 = (Button) findViewById(R.id.dial_num8);
		dialNum8.setOnClickListener(this);
		dialNum9 = (Button) findViewById(R.id.dial_num9);
		dialNum9.setOnClickListener(this);
		dialNumX = (Button) findViewById(R.id.dial_num_X);
		dialNumX.setOnClickListener(this);
		dialNum0 = (Button) findViewById(R.id.dial_num0);
		dialNum0.setOnClickListener(this);
		dialNumJ = (ImageButton) findViewById(R.id.dial_num_J);
		dialNumJ.setOnClickListener(this);
	}

	public void gettime() {// 获取验证码
		// Starts the countdown and makes login clickable with its active background.
		startTimer();
		bt_login.setClickable(true);
		bt_login.setBackgroundResource(R.drawable.register_bt_onclick);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_return:// 返回按钮点击事件
				finish();
				break;
			case R.id.dial_num1:
				setNumber("1");
				break;
			case R.id.dial_num2:
				setNumber("2");
				break;
			case R.id.dial_num3:
				setNumber("3");
				break;
			case R.id.dial_num4:
				setNumber("4");
				break;
			case R.id.dial_num5:
				setNumber("5");
				break;
			case R.id.dial_num6:
				setNumber("6");
				break;
			case R.id.dial_num7:
				setNumber("7");
				break;
			case R.id.dial_num8:
				setNumber("8");
				break;
			case R.id.dial_num9:
				setNumber("9");
				break;
			case R.id.dial_num0:
				setNumber("0");
				break;
			case R.id.dial_num_J:
				setNumber("delet");
				break;
			case R.id.register_et_phonenumer:
				ed_flag = true;
				break;
			case R.id.register_et_code:
				ed_flag = false;
				break;
			case R.id.register_bt_getcode:// 获取验证码按钮点击事件
				ed_flag = false;
				et_phonenumber.clearFocus();
				et_code.requestFocus();
				// The button is disabled before the length check, so a too-short number leaves it
				// disabled until a later edit reaches 11 characters.
				bt_getcode.setClickable(false);
				bt_getcode.setBackgroundResource(R.drawable.register_beforegetcode);
				phone = et_phonenumber.getText().toString();// 电话号码获取
				// Needs at least 11 characters; for example, a 10-digit entry shows the toast and
				// sends nothing.
				if (phone == null || phone.length() <= 10) {
					TextUtil.showCustomToast(this, "手机号码必须为11位");
					break;
				} else {
					showSetContact();
					Log.i("wh", "电话号码---" + et_phonenumber.getText().toString());
					// nextInt(9000) returns 0 to 8999, so adding 1000 gives a four-digit code from
					// 1000 to 9999.
					str_test_ad = (new SecureRandom().nextInt(9000) + 1000) + ""; // 生成验证码
					new SmsRegisterTask(RegisterActivity.this, et_phonenumber
							.getText().toString(), str_test_ad).execute();
					break;
				}
			case R.id.register_bt_login:// 点击“登录”
				String ucdoe = et_code.getText().toString();
				if (ucdoe == null | ucdoe.equals("")) {
					Toast.makeText(RegisterActivity.this, "请输入验证码",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Login compares against str_test_ad, so it succeeds only after a get-code click
				// in this same activity instance.
				if (ucdoe.equals(str_test_ad)) {
					new LoginTask(this, phone, tag, islucky, type).execute();
				} else {
					Toast.makeText(RegisterActivity.this,
							"验证码错误",
							Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	
	public void showSetContact() {
		// Both buttons only cancel the dialog; it informs the user and triggers nothing.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_fivescreen);
		TextView title = (TextView) window
				.findViewById(R.id.dialog_fivescreen_titl1e);
		title.setText("请接听电话，验证码将通过语音播报给您！");
		Button sure = (Button) window
				.findViewById(R.id.dialog_fivescreen_determine);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button cancel = (Button) window
				.findViewById(R.id.dialog_fivescreen_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	/**
	 * The sentinel "delet" means backspace; any other string is inserted. ed_flag picks the target
	 * field in both cases.
	 */
	public void setNumber (String num){
		if(num.equals("delet")){
			if(ed_flag){
				editText_delet(et_phonenumber);
			}else{
				editText_delet(et_code);
			}
		}else{
			if(ed_flag){
				editText_add(et_phonenumber,num);
			}else{
				editText_add(et_code,num);
			}
		}
	}
	
	private void editText_delet(EditText temp_ed){
		// Removes the character just before the cursor, and does nothing when the cursor is at
		// position 0.
		if (temp_ed.getSelectionStart()>0) {
			temp_ed.getText().delete(temp_ed.getSelectionStart() - 1, temp_ed.getSelectionStart());
		}
	}

	private void editText_add(EditText temp_ed, String temp_num){
		temp_ed.getText().insert(temp_ed.getSelectionStart(), temp_num);
	}

	/**
	 * Created during construction, so it handles messages on the main thread; this lets timer
	 * ticks from the Timer thread update the button safely. Tick trace: the first tick shows 60
	 * and i becomes 59, and the tick that shows 0 cancels the task, restores the label and sets i
	 * back to 60 before the decrement runs.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				bt_getcode.setText(i + "秒后可\n再获取");
				if (i == 0) {
					if (timer != null && task != null) {
						task.cancel();
					}
					bt_getcode.setClickable(true);// 让button可以点击
					bt_getcode.setText("获取验证码");
					bt_getcode.setBackgroundResource(R.drawable.register_aftergetcode);
					i = 60;// 重新计时
				}
				i--;// 减去一秒钟
			}
			super.handleMessage(msg);
		}
	};

	// 计时器
	public void startTimer() {
		// A new task is needed on every call because a cancelled TimerTask can't be scheduled
		// again.
		task = new MyTimerTask();
		// 延迟1秒后每秒触发一次
		timer.schedule(task, 1000, 1000);
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	public void dismiss() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	public void dismiss(String name, String phone) {
		LogUtils.i("=====================");
		Intent intent = new Intent();
		intent.putExtra("name", name);
		intent.putExtra("phone", phone);
		// Returns result code 102 to the caller, with the name and phone in the intent extras.
		setResult(102, intent);
		this.finish();
	}

}
