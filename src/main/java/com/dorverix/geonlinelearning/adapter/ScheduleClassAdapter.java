/*
 * Shows the classes of a schedule as rows with a title, a play button and a download button, and
 * starts a player screen when play is tapped. The adapter must be built with a
 * ScheduleDetailActivity as its context, because the constructor casts it. For each row, getView
 * looks up the views again and attaches a play listener that picks the player activity from the
 * schedule's support type. It then sets both buttons' visibility and icon from the support type,
 * the URLs and the download state. Support types are compared with ScheduleType ordinals, so the
 * int stored in Schedule must follow that enum's declaration order.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorverix.geonlinelearning.model.Schedule;
import com.dorverix.geonlinelearning.model.ScheduleType;
import com.dravivo.carfactoryandroid.AudioPlayerActivity;
import com.dravivo.carfactoryandroid.CourseDetailPlayBrowserActivity;
import com.dravivo.carfactoryandroid.CoursePlayActivity;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.ScheduleDetailActivity;

import java.util.ArrayList;

public class ScheduleClassAdapter extends BaseAdapter {
    private ScheduleDetailActivity activity;
    private Context context;
    private ArrayList<Schedule> mListSchedule;
    
    public ScheduleClassAdapter(Context context, ArrayList<Schedule> mListSchedule) {
        this.context = context;
        this.mListSchedule = mListSchedule;
        
        // Throws ClassCastException when the context is any other kind of Context.
        activity = (ScheduleDetailActivity) context;
    }
    
    @Override
    public int getCount() {
        return mListSchedule == null ? 0 : mListSchedule.size();
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        // Only the layout is recycled. The views are looked up anew on every call instead of being
        // cached in a tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.schedule_class_item, null);
        }
        
        try {
            final Schedule schedule = mListSchedule.get(position);
            
            final HolderView holderView = new HolderView();
            holderView.mTextViewTitle = (TextView)convertView.findViewById(R.id.textview_item_name);
            holderView.mPlayButton = (Button)convertView.findViewById(R.id.imageview_item_state);
            // Background and clickability are reset on every bind, before the branches below
            // decide visibility.
            holderView.mPlayButton.setBackgroundResource(R.drawable.section_play_button);
            holderView.mPlayButton.setClickable(true);
            
            holderView.mPlayButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // Support matching ONLINE opens the browser player, VOICE opens the audio
                    // player and OFFLINE opens the course player, each given the schedule as an
                    // extra. Any other value starts nothing. Any exception is printed and
                    // swallowed, so a tap does not crash the list.
                    try{                       
                        int scheduleSupport = schedule.getSupport();
                        if(ScheduleType.SCHEDULE_TYPE_ONLINE.ordinal()==scheduleSupport){
                        	Intent intent = new Intent(context, CourseDetailPlayBrowserActivity.class);
                	        intent.putExtra(CourseDetailPlayBrowserActivity.INTENT_KEY_SCHEDULE, schedule);
                	        context.startActivity(intent);
                        }else if(ScheduleType.SCHEDULE_TYPE_VOICE.ordinal()==scheduleSupport){
                        	Intent intent = new Intent(context, AudioPlayerActivity.class);
                	        intent.putExtra(AudioPlayerActivity.INTENT_KEY_SCHEDULE, schedule);
                	        context.startActivity(intent);
                        }else if(ScheduleType.SCHEDULE_TYPE_OFFLINE.ordinal()==scheduleSupport){
                        	Intent intent = new Intent(context, CoursePlayActivity.class);
                	        intent.putExtra(CoursePlayActivity.INTENT_KEY_SCHEDULE, schedule);
                	        context.startActivity(intent);
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            
            holderView.mDownloadButton = (Button)convertView.findViewById(R.id.button_download);
            holderView.mDownloadButton.setClickable(true);
            holderView.mDownloadButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                }
            });

            holderView.mTextViewTitle.setText(schedule.getName());
            int support = schedule.getSupport();
            int state   = schedule.getState();

            // 音频
            if(ScheduleType.SCHEDULE_TYPE_VOICE.ordinal()==support){

                holderView.mPlayButton.setVisibility(View.VISIBLE);

                if(state==0){
                    holderView.mDownloadButton.setVisibility(View.VISIBLE);
                    holderView.mDownloadButton.setBackgroundResource(R.drawable.section_download_button);
                }else if(1==state){
                    holderView.mDownloadButton.setVisibility(View.VISIBLE);
                    holderView.mDownloadButton.setBackgroundResource(R.drawable.section_pause_download_button);
                }else if(2==state){
                    holderView.mDownloadButton.setVisibility(View.VISIBLE);
                    holderView.mDownloadButton.setBackgroundResource(R.drawable.section_download_button);
                }else if(3==state){
                    holderView.mDownloadButton.setVisibility(View.INVISIBLE);
                    holderView.mDownloadButton.setBackgroundResource(R.drawable.section_download_button);
                }
            }else if((ScheduleType.SCHEDULE_TYPE_OFFLINE.ordinal()==support)
                    ||(ScheduleType.SCHEDULE_TYPE_ONLINE.ordinal()==support)){

                // Play is shown only when the online URL is non-empty. Null is checked first, so
                // length() is never called on a null URL.
                if((schedule.getOnlineUrl()!=null)&&(schedule.getOnlineUrl().length()>0)){
                    holderView.mPlayButton.setVisibility(View.VISIBLE);
                }else{
                    holderView.mPlayButton.setVisibility(View.INVISIBLE);
                }

                // Without a file URL, the download button is hidden and the row is returned at
                // once, so the state checks below are skipped.
                if((schedule.getFileUrl()!=null)&&(schedule.getFileUrl().length()>0)){
                }else{
                    holderView.mDownloadButton.setVisibility(View.INVISIBLE);
                    return convertView;
                }
                // Uses the same state mapping as audio rows, except that state 3 also forces play
                // visible. For example, with an empty online URL, a file URL and state 3, play
                // shows and download is hidden.
                if(state==0){
                    holderView.mDownloadButton.setVisibility(View.VISIBLE);
                    holderView.mDownloadButton.setBackgroundResource(R.drawable.section_download_button);
                }else if(1==state){
                    holderView.mDownloadButton.setVisibility(View.VISIBLE);
                    holderView.mDownloadButton.setBackgroundResource(R.drawable.section_pause_download_button);
                }else if(2==state){
                    holderView.mDownloadButton.setVisibility(View.VISIBLE);
                    holderView.mDownloadButton.setBackgroundResource(R.drawable.section_download_button);
                }else if(3==state){
                    holderView.mPlayButton.setVisibility(View.VISIBLE);
                    holderView.mDownloadButton.setVisibility(View.INVISIBLE);
                    holderView.mDownloadButton.setBackgroundResource(R.drawable.section_download_button);
                }
            }else{
                // Support values that match no known type hide both buttons.
                holderView.mPlayButton.setVisibility(View.INVISIBLE);
                holderView.mDownloadButton.setVisibility(View.INVISIBLE);          
            }
            
        } catch (Exception e) {
            // Any failure while binding is printed, and the row is returned as far as it was
            // filled.
            e.printStackTrace();
        }
        
        return convertView;
    }
    
    /**
     * Created fresh on each bind and never stored in a tag. It only groups the looked-up views for
     * the code above.
     */
    private class HolderView {
        private TextView mTextViewTitle;
        private Button mPlayButton;
        private Button mDownloadButton;
    }
    
}
