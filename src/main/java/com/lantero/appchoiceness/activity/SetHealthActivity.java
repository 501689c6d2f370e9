/*
 * Edits a free-text physical-condition description, prefilled from the intent's "physical" extra.
 * An examples dialog offers four preset texts, and tapping one copies it into the field. Save
 * shows a progress dialog and hands the trimmed text to MyProfileActivity.instance.SetHealthTask.
 * The public static progressDialog and instance, together with Destory, let outside code close the
 * dialog and this screen.
 */
package com.lantero.appchoiceness.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lantero.appchoiceness.R;

public class SetHealthActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_health;
	/**
	 * Static so the save flow can dismiss it from outside this activity; it is reassigned on each
	 * save.
	 */
	public static AlertDialog progressDialog;
	public static SetHealthActivity instance;
	private TextView tv_example1,tv_example2,tv_example3,tv_example4;
	private ImageButton ib_back,ib_example,ib_save;
	private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sethealth);
		instance = this;
		activities.add(this);
		InitView();
	}
	public void InitView(){
		et_health = (EditText) findViewById(R.id.et_health);
		suoffline.play(getResources().getString(R.string.bodystatus));
		String health=this.getIntent().getStringExtra("physical");
		// The placeholder string "未设置" leaves the field empty; any other value is shown for
		// editing.
		if (!health.equals("未设置")) {
			et_health.setText(health);
		}
		// Puts the cursor at the end of the prefilled text.
		et_health.setSelection(et_health.getText().toString().length());
		ib_back = (ImageButton) findViewById(R.id.sethealth_back);
		ib_example = (ImageButton) findViewById(R.id.sethealth_example);
		ib_save = (ImageButton) findViewById(R.id.sethealth_save);
		ib_back.setOnClickListener(this);
		ib_example.setOnClickListener(this);
		ib_save.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sethealth_back:
				finish();
				break;
			case R.id.sethealth_example:
				showExample();
				break;
			case R.id.sethealth_save:
				startPropressDialog(); 
				// Depends on MyProfileActivity.instance already being set when save is tapped.
				MyProfileActivity.instance.SetHealthTask(et_health.getText().toString().trim());
				break;
			case R.id.tv_example1:
				// Example labels reach this onClick because showExample registers this activity as
				// their listener. Each one closes the dialog, copies the label into the field and
				// moves the cursor to the end.
				dialog.dismiss();
				et_health.setText(tv_example1.getText());
				et_health.setSelection(tv_example1.getText().length());
				break;
			case R.id.tv_example2:
				dialog.dismiss();
				et_health.setText(tv_example2.getText());
				et_health.setSelection(tv_example2.getText().length());
				break;
			case R.id.tv_example3:
				dialog.dismiss();
				et_health.setText(tv_example3.getText());
				et_health.setSelection(tv_example3.getText().length());
				break;
			case R.id.tv_example4:
				dialog.dismiss();
				et_health.setText(tv_example4.getText());
				et_health.setSelection(tv_example4.getText().length());
				break;
		}
	}
	public void showExample(){
		dialog = new AlertDialog.Builder(this).create();	
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_sethealth_example);
		tv_example1 = (TextView) window.findViewById(R.id.tv_example1);
		tv_example2 = (TextView) window.findViewById(R.id.tv_example2);
		tv_example3 = (TextView) window.findViewById(R.id.tv_example3);
		tv_example4 = (TextView) window.findViewById(R.id.tv_example4);
		tv_example1.setOnClickListener(this);
		tv_example2.setOnClickListener(this);
		tv_example3.setOnClickListener(this);
		tv_example4.setOnClickListener(this);
	}
	
	public void startPropressDialog() { // 修改中
		// Touches outside the dialog don't dismiss it, so it stays up until the save flow closes
		// it.
		progressDialog = new AlertDialog.Builder(this).create();
		progressDialog.show();
		Window window = progressDialog.getWindow();
		progressDialog.setCanceledOnTouchOutside(false);
		window.setContentView(R.layout.dialog_update);
	}
	public void Destory(){
		finish();
	}
}
