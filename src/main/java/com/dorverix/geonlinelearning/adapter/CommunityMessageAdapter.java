/*
 * Feeds a list of community messages into a list view and hands each row's binding to a
 * CommunityMessageHolderView kept in the row's tag. Before binding, each message is stamped with
 * its position. Two constructor flags then hide the action area and the more-action button. The
 * flags are fixed for the adapter's life, so hidden parts stay hidden on recycled rows.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorverix.geonlinelearning.model.CommunityMessage;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

public class CommunityMessageAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<CommunityMessage> mList;
    private boolean mShowActionView;
    private boolean mShowMoreActionButton;

    public CommunityMessageAdapter(Context context, ArrayList<CommunityMessage> list,boolean showActionView, boolean showMoreActionButton){
        super();
        mList = list;
        mContext = context;
        mShowActionView = showActionView;
        mShowMoreActionButton = showMoreActionButton;
    }
	
	@Override
	public int getCount() {
		// Both branches yield mList.size(); the list must not be null.
		return ( mList.size() == 0 ? 0 : mList.size() + 0 );
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommunityMessageHolderView holderView;
		if( convertView == null ) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_commuinty_message, parent, false);
			holderView = new CommunityMessageHolderView();
			holderView.linkView(mContext,convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (CommunityMessageHolderView)convertView.getTag();
		}
		
		CommunityMessage message = mList.get(position);
		// Written on every bind, so it matches the position this row was last drawn at.
		message.listIndex = position;
		holderView.setupWithCommunityMessage(mContext, message);

        // Applied after setup so that the setup call cannot undo the hiding.
        if( mShowActionView == false ) {
            holderView.hideActionView();
        }
        if( mShowMoreActionButton == false ) {
            holderView.hideMoreActionButton();
        }

		return convertView;
	}

}
