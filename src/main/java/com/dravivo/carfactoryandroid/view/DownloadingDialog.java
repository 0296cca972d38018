package com.dravivo.carfactoryandroid.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.dravivo.carfactoryandroid.R;

/**
 * The loading indicator shown while data is fetched: a turning "downloading" image on a
 * transparent, title-less dialog.
 */
public class DownloadingDialog extends Dialog {

	private ImageView imageView;

	public DownloadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_dialog_layout);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		imageView = (ImageView) findViewById(R.id.imageview_downloading);
	}

	@Override
	protected void onStart() {
		super.onStart();
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		imageView.startAnimation(rotate);
	}

	@Override
	protected void onStop() {
		imageView.clearAnimation();
		super.onStop();
	}
}
