/*
 * Lays out up to three Program entries as one row of three tiles. linkView must be called first
 * with the row's view: it stores the context, looks up the fifteen child views and sizes the three
 * covers. setupWithPrograms then fills each slot. A null program hides that slot. Otherwise the
 * slot loads its cover and mode badge through Picasso, picks a progress drawable by name from the
 * finish rate, and shows an unread indicator. A click on the cover marks the program read and
 * opens ScheduleDetailActivity with its id.
 */
package com.dorverix.geonlinelearning.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.model.Program;
import com.dorverix.geonlinelearning.utils.DensityUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.dravivo.carfactoryandroid.BaseActivity;
import com.dravivo.carfactoryandroid.MyApplication;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.ScheduleDetailActivity;

/**
 * Each instance holds the views of one row, and setupWithPrograms works on whatever views the last
 * linkView call stored.
 */
public class ThreeProgramHolderView {
	private ImageView				  program1Cover;
	private ImageView                 program2Cover;
	private ImageView                 program3Cover;
	private TextView                  program1Title;
	private TextView                  program2Title;
	private TextView                  program3Title;
	private ImageView                 program1Indicator;
	private ImageView                 program2Indicator;
	private ImageView                 program3Indicator;
	private ImageView                 program1Progress;
	private ImageView                 program2Progress;
	private ImageView                 program3Progress;
	private ImageView				  program1Prescribed;
	private ImageView                 program2Prescribed;
	private ImageView                 program3Prescribed;
	/**
	 * Set by linkView and read only by setLayoutParams for the dip conversion; the click handlers
	 * use the context passed to setupWithPrograms instead.
	 */
	private Context                   context;
	
	public void linkView(View convertView,Context context){
		// Must be stored before the setLayoutParams calls below, which read it to convert 50dp to
		// pixels.
		this.context=context;
		program1Cover       =(ImageView)convertView.findViewById(R.id.program1_cover);
		program2Cover       =(ImageView)convertView.findViewById(R.id.program2_cover);
		program3Cover       =(ImageView)convertView.findViewById(R.id.program3_cover);
		// Covers are sized in code rather than by the layout; each cover's parent must be a
		// FrameLayout, since setLayoutParams casts its layout params to that type.
		setLayoutParams(program1Cover);
		setLayoutParams(program2Cover);
		setLayoutParams(program3Cover);
		program1Title       =(TextView) convertView.findViewById(R.id.program1_title);
		program2Title       =(TextView) convertView.findViewById(R.id.program2_title);
		program3Title       =(TextView) convertView.findViewById(R.id.program3_title);
		program1Indicator   =(ImageView)convertView.findViewById(R.id.program1_indicator);
		program2Indicator   =(ImageView)convertView.findViewById(R.id.program2_indicator);
		program3Indicator   =(ImageView)convertView.findViewById(R.id.program3_indicator);
		program1Progress    =(ImageView)convertView.findViewById(R.id.program1_progress);
		program2Progress    =(ImageView)convertView.findViewById(R.id.program2_progress);
		program3Progress    =(ImageView)convertView.findViewById(R.id.program3_progress);
		program1Prescribed  =(ImageView)convertView.findViewById(R.id.program1_prescribed);
		program2Prescribed  =(ImageView)convertView.findViewById(R.id.program2_prescribed);
		program3Prescribed  =(ImageView)convertView.findViewById(R.id.program3_prescribed);
	}
	
	//设置宽,高
	private void setLayoutParams(ImageView iv){
		FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)iv.getLayoutParams();
		// Splits the screen width, minus 50dp of margins, into three equal columns; e.g. a 1080px
		// screen at density 3 gives (1080 - 150) / 3 = 310px.
		params.width=(MyApplication.screenSize.x-DensityUtil.dip2px(context, 50))/3;
		// Keeps a 130:165 width-to-height ratio using integer math: 310 * 165 / 130 = 51150 / 130
		// = 393px, with the fraction dropped.
		params.height=params.width*165/130;
		// Setting the params back makes the view apply the new size.
		iv.setLayoutParams(params);
	}

	public void setupWithPrograms(Context context, final Program p1,
			final Program p2, final Program p3) {
		// A missing program hides all five views of the slot with INVISIBLE rather than GONE, so
		// the slot keeps its space and the other tiles stay in their columns.
		if (p1 == null) {
			program1Cover.setVisibility(View.INVISIBLE);
			program1Title.setVisibility(View.INVISIBLE);
			program1Indicator.setVisibility(View.INVISIBLE);
			program1Progress.setVisibility(View.INVISIBLE);
			program1Prescribed.setVisibility(View.INVISIBLE);
		} else {
			// Indicator and progress views are not set visible here; their visibility is decided
			// further down.
			program1Cover.setVisibility(View.VISIBLE);
			program1Title.setVisibility(View.VISIBLE);
			program1Prescribed.setVisibility(View.VISIBLE);
			// default_cover shows while the cover image loads.
			Picasso.with(context).load(p1.getImage2())
					.placeholder(R.drawable.default_cover).into(program1Cover);
			program1Title.setText(p1.getName());
			// The mode badge loads from the mode picture URL, with a built-in placeholder picked
			// by mode; any other mode gets no placeholder. getMode() must not be null, since
			// equals is called on it.
			RequestCreator requestCreator1 = Picasso.with(context).load(p1.getModePicUrl());
			if (p1.getMode().equals("Prescribed")) {
				requestCreator1.placeholder(R.drawable.prescribed);
			}else if (p1.getMode().equals("Optional")) {
				requestCreator1.placeholder(R.drawable.optional_course);
			}else if (p1.getMode().equals("Public")) {
				requestCreator1.placeholder(R.drawable.public_course);
			}
			requestCreator1.into(program1Prescribed);
			// A rate of 30 looks up program_progress30.
			if (p1.getTaskFinishRate() == 0) {
				// Views are reused across binds, so both branches set visibility explicitly
				// instead of relying on the previous state.
				program1Progress.setVisibility(View.INVISIBLE);
			} else {
				program1Progress.setVisibility(View.VISIBLE);
				// getIdentifier returns 0 when no drawable with that name exists in the package.
				program1Progress.setImageResource(context.getResources().getIdentifier(
						"program_progress" + p1.getTaskFinishRate(), "drawable",
						context.getPackageName()));
			}
			// Unread programs show the indicator; the click handler below clears it.
			if (p1.isHasRead()) {
				program1Indicator.setVisibility(View.INVISIBLE);
			} else {
				program1Indicator.setVisibility(View.VISIBLE);
			}

			// Assigning a new listener on each call replaces the one from the previous bind, so a
			// reused row opens the program it now shows.
			program1Cover.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Marking the model read, not just hiding the view, keeps the indicator hidden
					// when the row is bound again.
					p1.setHasRead(true);
					program1Indicator.setVisibility(View.INVISIBLE);
					// The context given to setupWithPrograms must be a BaseActivity, or this cast
					// throws ClassCastException.
					Activity myActivity = (BaseActivity) context;
					Intent intent = new Intent();
					intent.setClass(myActivity, ScheduleDetailActivity.class);
					// ScheduleDetailActivity receives the program under the extra key programId.
					intent.putExtra("programId", p1.getProgramId());
					myActivity.startActivity(intent);
				}
			});
		}

		// The second slot repeats the first slot's steps with p2 and the program2 views.
		if (p2 == null) {
			program2Cover.setVisibility(View.INVISIBLE);
			program2Title.setVisibility(View.INVISIBLE);
			program2Indicator.setVisibility(View.INVISIBLE);
			program2Progress.setVisibility(View.INVISIBLE);
			program2Prescribed.setVisibility(View.INVISIBLE);
		} else {
			program2Cover.setVisibility(View.VISIBLE);
			program2Title.setVisibility(View.VISIBLE);
			program2Prescribed.setVisibility(View.VISIBLE);
			Picasso.with(context).load(p2.getImage2())
					.placeholder(R.drawable.default_cover).into(program2Cover);
			program2Title.setText(p2.getName());
			
			RequestCreator requestCreator2 = Picasso.with(context).load(p2.getModePicUrl());
			if (p2.getMode().equals("Prescribed")) {
				requestCreator2.placeholder(R.drawable.prescribed);
			}else if (p2.getMode().equals("Optional")) {
				requestCreator2.placeholder(R.drawable.optional_course);
			}else if (p2.getMode().equals("Public")) {
				requestCreator2.placeholder(R.drawable.public_course);
			}
			requestCreator2.into(program2Prescribed);
			
			if (p2.getTaskFinishRate() == 0) {
				program2Progress.setVisibility(View.INVISIBLE);
			} else {
				program2Progress.setVisibility(View.VISIBLE);
				program2Progress.setImageResource(context.getResources().getIdentifier(
						"program_progress" + p2.getTaskFinishRate(), "drawable",
						context.getPackageName()));
			}
			if (p2.isHasRead()) {
				program2Indicator.setVisibility(View.INVISIBLE);
			} else {
				program2Indicator.setVisibility(View.VISIBLE);
			}
			program2Cover.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					p2.setHasRead(true);
					program2Indicator.setVisibility(View.INVISIBLE);

					Activity myActivity = (BaseActivity) context;
					Intent intent = new Intent();
					intent.setClass(myActivity, ScheduleDetailActivity.class);
					intent.putExtra("programId", p2.getProgramId());
					myActivity.startActivity(intent);
				}
			});
		}

		// The third slot repeats the same steps with p3 and the program3 views.
		if (p3 == null) {
			program3Cover.setVisibility(View.INVISIBLE);
			program3Title.setVisibility(View.INVISIBLE);
			program3Indicator.setVisibility(View.INVISIBLE);
			program3Progress.setVisibility(View.INVISIBLE);
			program3Prescribed.setVisibility(View.INVISIBLE);
		} else {
			program3Cover.setVisibility(View.VISIBLE);
			program3Title.setVisibility(View.VISIBLE);
			program3Prescribed.setVisibility(View.VISIBLE);
			Picasso.with(context).load(p3.getImage2())
					.placeholder(R.drawable.default_cover).into(program3Cover);
			program3Title.setText(p3.getName());
			
			RequestCreator requestCreator3 = Picasso.with(context).load(p3.getModePicUrl());
			if (p3.getMode().equals("Prescribed")) {
				requestCreator3.placeholder(R.drawable.prescribed);
			}else if (p3.getMode().equals("Optional")) {
				requestCreator3.placeholder(R.drawable.optional_course);
			}else if (p3.getMode().equals("Public")) {
				requestCreator3.placeholder(R.drawable.public_course);
			}
			requestCreator3.into(program3Prescribed);
			
			if (p3.getTaskFinishRate() == 0) {
				program3Progress.setVisibility(View.INVISIBLE);
			} else {
				program3Progress.setVisibility(View.VISIBLE);
				program3Progress.setImageResource(context.getResources().getIdentifier(
						"program_progress" + p3.getTaskFinishRate(), "drawable",
						context.getPackageName()));
			}
			if (p3.isHasRead()) {
				program3Indicator.setVisibility(View.INVISIBLE);
			} else {
				program3Indicator.setVisibility(View.VISIBLE);
			}
			program3Cover.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					p3.setHasRead(true);
					program3Indicator.setVisibility(View.INVISIBLE);
					Activity myActivity = (BaseActivity) context;
					Intent intent = new Intent();
					intent.setClass(myActivity, ScheduleDetailActivity.class);
					intent.putExtra("programId", p3.getProgramId());
					myActivity.startActivity(intent);
				}
			});
		}

	}
}
