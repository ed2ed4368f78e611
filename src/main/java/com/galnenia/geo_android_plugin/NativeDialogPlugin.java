/*
 * Shows a non-cancelable alert dialog with a title, a message and three buttons on Unity's UI
 * thread. Display and each button press are reported to the game object named in Initialize. Each
 * click sends its own callback name with an empty value.
 */
package com.galnenia.geo_android_plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class NativeDialogPlugin  {
	/**
	 * Empty until Initialize and again after Uninitialize; the click handlers read it at click
	 * time, not when the dialog is built.
	 */
	String gameobject_name = "";
	public void Initialize(String _gameobject_name) {
		gameobject_name = _gameobject_name;	
	}
	
	public void Uninitialize() {
		gameobject_name = "";
	}

	
	protected void DisplayDialog(final String _title, final String _message, final String _label_positive, final String _label_negative, final String _label_neutral) {
		final Activity _activity = UnityPlayer.currentActivity;
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_activity);
				alertDialogBuilder.setTitle(_title);
				alertDialogBuilder.setMessage(_message);
				
					alertDialogBuilder.setPositiveButton(_label_positive,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface _dialog, int _which) {
												UnityPlayer.UnitySendMessage(gameobject_name, NativeDialogCallbackName.SelectPositive, "");
											}
						
									});
				
					alertDialogBuilder.setNegativeButton(_label_negative,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface _dialog, int _which) {
												UnityPlayer.UnitySendMessage(gameobject_name, NativeDialogCallbackName.SelectNegative, "");
											}
									});
				
					alertDialogBuilder.setNeutralButton(_label_neutral,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface _dialog, int _which) {
												UnityPlayer.UnitySendMessage(gameobject_name,NativeDialogCallbackName.SelectNeutral, "");
											}
									});
				
				// Back and outside taps cannot close the dialog, so only a button ends it, and
				// each button sends a callback.
				alertDialogBuilder.setCancelable(false);
				
				// ダイアログ表示
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
	
		// runOnUiThread runs the dialog code at once on the UI thread but only queues it from
		// other threads, so this message may arrive before the dialog shows. Its value is a fixed
		// text.
		UnityPlayer.UnitySendMessage(gameobject_name, NativeDialogCallbackName.DisplayDialog, "茸のまんま");
	}
}
