/*
 * Plays a course program in a WebView and offers a chapter list that can be toggled to switch
 * chapters. Intent extras supply programId, the start url and an orientation code. On creation it
 * loads the url and sends three requests keyed by the user's person id and programId: chapter list
 * (tag 7), completion notice (tag 17) and play count (tag 21), each answered through dataCallBack.
 * Only the tag 7 response changes what is shown, by filling data for the list. Picking an allowed
 * chapter applies its orientation, loads its Android url and hides the list, counting a play again
 * when the chapter differs from the last one picked.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorverix.geonlinelearning.adapter.WebChapterAdapter;
import com.dorverix.geonlinelearning.entity.BaseEntity;
import com.dorverix.geonlinelearning.entity.ScormChapterCallbackEntity;
import com.dorverix.geonlinelearning.entity.ScormChapterEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.CompleteChapterStudyService;
import com.dorverix.geonlinelearning.services.CountPlayNumService;
import com.dorverix.geonlinelearning.services.GetScormChapterService;
import com.dorverix.geonlinelearning.utils.Utils;

import java.util.ArrayList;

public class ScromWebActivity extends BaseActivity implements View.OnClickListener, HttpAysnResultInterface, AdapterView.OnItemClickListener {
        private WebChapterAdapter mAdapter;
        private String programId;
        private WebView webViewContent;
        private String url;
        private ListView lvChapter;
        private ArrayList<ScormChapterEntity> data=new ArrayList<ScormChapterEntity>();
        private User user;
        /**
         * Orientation code: 1 portrait, 2 landscape, 3 follows the device; any other value leaves
         * the requested orientation unchanged.
         */
        private int oritation;
        /**
         * Index of the chapter last opened from the list; starts at 0.
         */
        private int currentPosition;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // getExtras() must be non-null here; a missing "oritation" extra reads as 0, which
                // setOritation ignores.
                programId=getIntent().getExtras().getString("programId");
                url=getIntent().getStringExtra("url");
                oritation=getIntent().getExtras().getInt("oritation");
                // The orientation is requested before the layout is set.
                setOritation(oritation);
                Log.e("url", "=========="+ "url:" + url);
                user=Utils.getMyUser(this);
                setContentView(R.layout.activity_banner1);
                initView();
        }
	        @SuppressLint("SetJavaScriptEnabled")
        private void initView() {
                webViewContent = (WebView) findViewById(R.id.webViewContent);
                webViewContent.getSettings().setJavaScriptEnabled(true);
                // Returning true after loading the url in the same view keeps followed links
                // inside this WebView instead of handing them to another app.
                webViewContent.setWebViewClient(new WebViewClient() {  
		                @Override 
		                public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		                    view.loadUrl(url);    
		                    return true;    
		                }    
		            });  
		        webViewContent.loadUrl(url);
		        findViewById(R.id.ivBack).setOnClickListener(this);
		        findViewById(R.id.ivMenu).setOnClickListener(this);
		        lvChapter=(ListView) findViewById(R.id.lvChapter);
		        mAdapter=new WebChapterAdapter(this, data);
		        lvChapter.setAdapter(mAdapter);
		        lvChapter.setOnItemClickListener(this);
		        // All three requests go out together, and each is skipped when no user is stored.
		        loadChapters();
		        complete();
		        countPlayedNum();
		}
        private void setOritation(int oritation){
                // For example, oritation 2 requests landscape, while 0 from a missing extra falls
                // to default.
                switch (oritation) {
                case 1:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏                        
                        break;
                case 2:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横选
                        break;
                case 3:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);//随屏幕变化
                        break;
                default:
                        break;
                }
        }
        @Override
        protected void onStart() {
                super.onStart();
        }
        private void countPlayedNum(){//获取播放次数
			if(user!=null){
				new CountPlayNumService(this, 21, this).get(user.getPersonId(),programId);
			}
        }
        private void complete(){
		        //app完成系列节课程的通知
		        if(user!=null){
					new CompleteChapterStudyService(this, 17, this).get(user.getPersonId(), programId);
				}
		}
        @Override
        protected void onDestroy() {
                super.onDestroy();
                // The WebView is destroyed and the reference dropped once the activity ends.
                webViewContent.destroy();
                webViewContent = null;
        }
        @Override
        protected void onStop() {
        	super.onStop();
        }
	    private void loadChapters() {
			if(user!=null){
				new GetScormChapterService(this, 7, this).get(user.getPersonId(), programId);
			}
			
		}
		@Override
	    public void onClick(View v) {
	            switch (v.getId()) {
	            case R.id.ivBack:                //返回
	            	finish();
	                    break;
	            case R.id.ivMenu:
	            	// Toggles between VISIBLE and GONE, so a hidden list takes no layout space.
	            	lvChapter.setVisibility(lvChapter.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	            	break;
		            default:
		                    break;
	            }
	    }
		@Override
		public void dataCallBack(Object tag, int statusCode, Object result) {
			try {
				switch ((Integer) tag) {
				case 7://获取系列节课程列表
					// A null result keeps the previous chapters; otherwise the list is replaced in
					// response order, so a list position indexes data.
					if(result!=null){
						data.clear();
						ScormChapterCallbackEntity entity=(ScormChapterCallbackEntity) result;
						data.addAll(entity.getData());
						mAdapter.notifyDataSetChanged();
					}
					break;
				case 17://app完成系列节课程的通知
					if(result!=null){
						BaseEntity entity=(BaseEntity) result;
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			// Only an allow value exactly equal to "NO" blocks the chapter with a toast; any other
			// value, null included, plays.
			if("NO".equals(data.get(position).getAllow())){
				Toast.makeText(this, "该章节禁止观看", Toast.LENGTH_LONG).show();
			}else{
				// A play is counted only when switching to a different chapter; since
				// currentPosition starts at 0, opening the first chapter first sends no count
				// beyond the one sent at creation.
				if(position!=currentPosition){
					countPlayedNum();
					currentPosition=position;
				}
				// The chapter's own orientation code uses the same mapping as the intent's and is
				// applied before its url loads.
				setOritation(data.get(position).getOrientation());
				webViewContent.loadUrl(data.get(position).getAndroidUrl());
				lvChapter.setVisibility(View.GONE);
			}
			
		}
}
