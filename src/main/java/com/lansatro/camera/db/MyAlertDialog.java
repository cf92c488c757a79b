/*
 * Builds a two-button dialog from the alert_dialog layout, with the given title and button labels.
 * Each button dismisses the dialog by default; setYesClickListener and setNoClickListener replace
 * that handler, so a replacement must dismiss the dialog itself.
 */
package com.lansaTro.camera.db;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lansaTro.camera.R;

public class MyAlertDialog {

	Context context;
	String title;
	AlertDialog alert;
	TextView tv_yes, tv_no;
	String yes_btn, no_btn;
	View convertView;

	public MyAlertDialog(Context context, String title, String yes_btn,
			String no_btn) {
		super();
		this.context = context;
		this.title = title;
		this.yes_btn = yes_btn;
		this.no_btn = no_btn;
		init();
	}

	/**
	 * The dialog is created here but given no content. show attaches convertView.
	 */
	public void init() {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.alert_dialog, null);
		((TextView)convertView.findViewById(R.id.title_tv)).setText(title);
		tv_no = (TextView)convertView.findViewById(R.id.btn_no);
		tv_yes = (TextView)convertView.findViewById(R.id.btn_yes);
		tv_no.setText(no_btn);
		tv_yes.setText(yes_btn);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		alert = builder.create();
		tv_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		tv_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}

	/**
	 * The content is set after show(), because AlertDialog installs its own layout when first
	 * shown and would replace a view set earlier.
	 */
	public void show() {
		alert.show();
		alert.setContentView(convertView);
	}

	public AlertDialog getDialog() {
		return alert;
	}

	public void setYesClickListener(View.OnClickListener onclick) {
		tv_yes.setOnClickListener(onclick);
	}

	public void setNoClickListener(View.OnClickListener onclick) {
		tv_no.setOnClickListener(onclick);
	}
}
