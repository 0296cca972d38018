/*
 * Shows the intent's list of image URLs in a ViewPager, one full-screen page per URL, opening at
 * the position extra, or at 0 if it is absent. Every page has a close button that finishes the
 * screen.
 */
package com.dravivo.carfactoryandroid;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Full-size images of a message, one per page, opened at the tapped one.
 */
public class FullScreenViewActivity extends BaseActivity {

	public static String INTENT_KEY_POSITION = "position";
	public static String INTENT_KEY_FULL_IMAGE_ARRAY = "full_image_array";

	private ArrayList<String> mImageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);

		mImageUrls = getIntent().getStringArrayListExtra(INTENT_KEY_FULL_IMAGE_ARRAY);
		int position = getIntent().getIntExtra(INTENT_KEY_POSITION, 0);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FullScreenImageAdapter());
		// Set after the adapter, because the pager can only move to a page its adapter provides.
		pager.setCurrentItem(position);
	}

	private class FullScreenImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page view is inflated, filled, added to the container and returned as its own
			// key; this is why isViewFromObject compares by identity and destroyItem removes that
			// same view.
			View view = LayoutInflater.from(FullScreenViewActivity.this).inflate(R.layout.layout_fullscreen_image, container, false);
			ImageView imgDisplay = (ImageView) view.findViewById(R.id.imgDisplay);
			// The loading placeholder shows until Picasso delivers the image.
			Picasso.with(FullScreenViewActivity.this).load(mImageUrls.get(position)).placeholder(R.drawable.timeline_image_loading).into(imgDisplay);
			view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
