package com.dravivo.carfactoryandroid;

/**
 * Selects the title, which request is sent and which row buttons show.
 */
public enum WeiUserListMode {
		following,		//我关注的人
		follower,		//关注我的人
		atList,			//可@的人
		newFriend,		//可以添加的人
	}
