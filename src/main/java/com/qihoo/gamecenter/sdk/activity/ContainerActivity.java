/*
 * onCreate looks up the registered callback by id and asks DispatcherPay to start the screen for
 * function_code. The screen then calls setActivityControl, which receives the saved state kept
 * from onCreate. From then on each lifecycle, key, focus, result and back event goes to that
 * control when one is set.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;

/**
 * 容器Activity：每个SDK界面都在其中运行。It reads function_code and callback_id, hands the
 * code to the dispatcher, sends the screen's result to the registered callback and forwards its
 * lifecycle to the screen's control.
 */
public class ContainerActivity extends Activity implements CallbackActivity {
	private long callbackId;
	private IDispatcherCallback callback;
	private BaseActivityControl control;
	/**
	 * Kept so setActivityControl can pass the creation's saved state to onCreateControl whenever
	 * the control is installed.
	 */
	private Bundle savedState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		Intent intent = getIntent();
		// Matrix puts a long; some screens put an int.
		Object id = intent.getExtras() == null ? null : intent.getExtras().get("callback_id");
		// A missing or non-numeric id gives 0. CallbackRegistry ids start at 1, so 0 finds no
		// callback and execCallback then does nothing.
		callbackId = id instanceof Number ? ((Number) id).longValue() : 0;
		callback = CallbackRegistry.get(callbackId);
		// Lets the screen tell a fresh start from a recreation of the activity.
		intent.putExtra("has_saved_instance_state", savedInstanceState != null);
		new DispatcherPay().startOutSDK(this, intent.getIntExtra("function_code", 0), intent);
	}

	@Override
	public void execCallback(String data) {
		if (callback != null) {
			callback.onFinished(data);
		}
	}

	@Override
	public void setActivityControl(BaseActivityControl control) {
		this.control = control;
		control.onCreateControl(savedState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (control != null) {
			control.onStartControl();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (control != null) {
			control.onResumeControl();
		}
	}

	@Override
	protected void onStop() {
		// Stop and destroy reach the control before super, while start, resume and focus reach it
		// after super.
		if (control != null) {
			control.onStopControl();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (control != null) {
			control.onDestroyControl();
		}
		// The callback is removed only when the activity is really finishing, so a recreation, for
		// example after rotation, still finds it by id.
		if (isFinishing()) {
			CallbackRegistry.remove(callbackId);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (control != null) {
			control.onNewIntentControl(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The control gets the key first; super handles it only when there is no control or the
		// control returns false.
		return (control != null && control.onKeyDownControl(keyCode, event)) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (control != null) {
			control.onWindowFocusChangedControl(hasFocus);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (control != null) {
			control.onActivityResultControl(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (control != null) {
			control.onBackPressedControl();
		} else {
			super.onBackPressed();
		}
	}
}
