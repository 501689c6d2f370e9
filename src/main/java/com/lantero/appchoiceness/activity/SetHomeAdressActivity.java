/*
 * Edits the user's home address, prefilled from the intent extras. Save shows a progress dialog
 * that ignores outside touches and passes the trimmed text to
 * MyProfileActivity.instance.SetHomeAdress. The static instance, progressDialog and Destory let
 * that flow close the dialog and finish this screen.
 */
package com.lantero.appchoiceness.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lantero.appchoiceness.R;

public class SetHomeAdressActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_homeadress;
	private ImageButton ib_back,ib_save;
	public static AlertDialog progressDialog;
	public static SetHomeAdressActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sethomeadress);
		instance = this;
		activities.add(this);
		InitView();
	}
	public void InitView(){
		suoffline.play(getResources().getString(R.string.homeadress));
		et_homeadress = (EditText) findViewById(R.id.et_homeadress);
		ib_back = (ImageButton) findViewById(R.id.sethomeadress_back);
		ib_save = (ImageButton) findViewById(R.id.sethomeadress_save);
		Intent intent = this.getIntent();
		String attribution = intent.getStringExtra("attribution");
		String homeaddress = intent.getStringExtra("homeaddress");
		// A stored address wins unless it is empty or the "未设置" placeholder; in that case the
		// "attribution" extra is shown instead. For example, homeaddress "" with some attribution
		// value displays the attribution.
		if(!homeaddress.equals("") && !homeaddress.equals("未设置")){
			et_homeadress.setText(homeaddress);
		}else{
			et_homeadress.setText(attribution);
		}
		// The cursor goes to the trimmed length, which is the end of the text unless the text has
		// surrounding whitespace.
		et_homeadress.setSelection(et_homeadress.getText().toString().trim().length());
		ib_back.setOnClickListener(this);
		ib_save.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sethomeadress_back:
				finish();
				break;
			case R.id.sethomeadress_save:
				startPropressDialog(); 
				// Requires MyProfileActivity.instance to be set; the progress dialog is already
				// showing when the update starts.
				MyProfileActivity.instance.SetHomeAdress(et_homeadress.getText().toString().trim());
				break;
		}
	}
	public void startPropressDialog() { // 修改中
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
