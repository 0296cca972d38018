/*
 * Lists course chapters with a status label and a play control, and opens a chapter in
 * ScromWebActivity only after several checks. Tapping play asks the server, through
 * CheckIsCanStudyService, whether the current user may study the program. An "OK" reply then opens
 * the chapter, unless the adapter was built with isSupport false or the chapter's allow flag is
 * "NO". Any other reply shows a dialog, and continueStudy launches the first unfinished chapter
 * directly, with no server check.
 */
package com.dorverix.geonlinelearning.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverix.geonlinelearning.entity.ScormChapterEntity;
import com.dorverix.geonlinelearning.model.RemarkEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.CheckIsCanStudyService;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.MyBrowserActivity;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.ScromWebActivity;

import java.util.ArrayList;

public class ScromChapterAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ScormChapterEntity> data;
	private String programId;
	private boolean isSupport; //支持android播放
	/**
	 * When null, tapping play does nothing, because checkIsCanStudy skips the request entirely.
	 */
	private User user;

	public ScromChapterAdapter(Context context,String programId,ArrayList<ScormChapterEntity> data,boolean isSupport,User user) {
		this.context = context;
		this.data = data;
		this.programId = programId;
		this.isSupport = isSupport;
		this.user = user;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list stays empty instead of failing; getItem and
		// getView still assume a non-null list.
		return data == null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * With a blank detail the dialog has only a dismiss button. Otherwise detail is used as the
	 * page address that the "查看" button opens in MyBrowserActivity.
	 */
	private void isShowStudyError(String remark,final String detail){

		if(StringUtil.isBlank(detail)){
			new AlertDialog.Builder(context).setTitle("提示")
			.setMessage(remark)  
			.setNegativeButton("我知道了", null).create().show();
			
		}else{
			new AlertDialog.Builder(context).setTitle("提示")
									 .setMessage(remark)  
									 .setPositiveButton("查看", new DialogInterface.OnClickListener() {
			 
									     @Override
									     public void onClick(DialogInterface dialog, int which) {
									    	 Intent intent = new Intent(context, MyBrowserActivity.class);
									    	 intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, detail);
									    	 intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "错误提示");
									    	 context.startActivity(intent);
									    	 
									     }  
									 }).setNegativeButton("取消", null).create().show();
		} 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScormChapterEntity entity	= data.get(position);
		HolderView holderView ;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.schedule_class_item, null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
		// Rows are recycled, so visibility is set on every bind: the download button is always
		// hidden and the status label always shown.
		holderView.mDownloadButton.setVisibility(View.GONE);//隐藏下载按钮
		holderView.tvStatus.setVisibility(View.VISIBLE);
		// Matching ignores case, and any other status, including null, falls through to "未完成".
		if("NOTSTART".equalsIgnoreCase(entity.getStatus())){//未学习
			holderView.tvStatus.setText("未开始");
		}else if("FINISHED".equalsIgnoreCase(entity.getStatus())){//已完成
			holderView.tvStatus.setText("已完成");
		}else {//未完成
			holderView.tvStatus.setText("未完成");
		}
		holderView.mTextViewTitle.setText(StringUtil.formatString(entity.getName()));
		// A fresh listener is attached on each bind so a recycled view carries this row's
		// position, not the one it showed before.
		holderView.mPlayButton.setOnClickListener(new ClickHanddler(position));
		
		return convertView;
	}
	/**
	 * Defaults to the first chapter, then takes the first whose status is exactly
	 * "FINISHED"-unequal, with case counted here. For example, statuses FINISHED, NOTSTART,
	 * FINISHED pick index 1, and all FINISHED keeps index 0. Any exception is printed and the
	 * launch is skipped.
	 */
	public void continueStudy(){
		try{
			Intent intent = new Intent(context, ScromWebActivity.class);
		ScormChapterEntity entity	= data.get(0);
		for(int i=0;i<data.size();i++){
			if(!data.get(i).getStatus().equals("FINISHED")){
				entity	= data.get(i);
				break;
			}
		}
		// A chapter marked "NO" only gets a toast and no activity is started.
		if ("NO".equals(entity.getAllow())) {
			Toast.makeText(context, "该章节禁止观看", Toast.LENGTH_LONG).show();
			return;
		}
		String url = entity.getAndroidUrl();
		intent.putExtra("programId", programId);
		intent.putExtra("url", url);
		intent.putExtra("oritation",entity.getOrientation());
		context.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	class ClickHanddler implements View.OnClickListener{
		private int position;

		public ClickHanddler(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Only the play view's id, imageview_item_state, triggers anything; other ids are
			// ignored.
			switch (v.getId()) {
			case R.id.imageview_item_state://视频item
				checkIsCanStudy();
				break;
			default:
				break;
			}
		}
		/**
		 * 检查该学员是否可以学习
		 */
		private void checkIsCanStudy() {
			if(user!=null){
				//请求服务器，判断是否可以学习
				new CheckIsCanStudyService(context, 89, new HttpAysnResultInterface() {

					@Override
					public void dataCallBack(Object Tag, int AysnCode, Object obj) {
						// A null reply leaves the screen unchanged, with no message.
						if (obj != null) {
							try{
								RemarkEntity entity  = (RemarkEntity)obj;
								// The reply's remark is compared ignoring case, and the chapter is
								// read by the position captured when the listener was created.
								if("OK".equalsIgnoreCase(entity.getRemark())){
									Intent intent = new Intent(context, ScromWebActivity.class);
									ScormChapterEntity scorm	= data.get(position);
									// Even after the server allows study, a chapter list without
									// Android support only shows a toast.
									if(!isSupport){
										Toast.makeText(context, "该课程是电脑端课程，请在帮助信息查看如何在线学习", Toast.LENGTH_SHORT).show();
									}else{//支持
										if("NO".equals(scorm.getAllow())){
											Toast.makeText(context,"该章节禁止观看", Toast.LENGTH_LONG).show();
										}else{
											String url = scorm.getAndroidUrl();
											intent.putExtra("programId", programId);
											intent.putExtra("url", url);
											intent.putExtra("oritation",scorm.getOrientation());
											context.startActivity(intent);
										}										
									}
								}else{
									isShowStudyError(StringUtil.formatString(entity.getRemark()), StringUtil.formatString(entity.getDetail()));
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}).check(user.getPersonId(), programId);
			}
		}
		

	}
	/**
	 * Caches the row's child views so getView looks them up once per inflated row.
	 */
	class HolderView{

		View mPlayButton;
		TextView mTextViewTitle;
		ImageView mDownloadButton;
		TextView tvStatus;
		public HolderView( View convertView) {
			mTextViewTitle = (TextView) convertView.findViewById(R.id.textview_item_name);
			mPlayButton = convertView.findViewById(R.id.imageview_item_state);
			mDownloadButton = (ImageView) convertView.findViewById(R.id.button_download);
			tvStatus =(TextView)convertView.findViewById(R.id.tvStatus);
		}
	}
}
