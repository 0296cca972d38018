package com.dravivo.carfactoryandroid;

/**
 * Chooses which list the activity shows.
 */
public enum CommunityMessageListMode {
	favourite,		/** 我的收藏 **/
	topic,			/** 话题 **/
	comment,		/** 评论我的 **/
	thumbup,		/** 赞我的 **/
	atList,			/** @我的分享 **/
	commentAtList, 	/** @我的评论 **/
	/**
	 * Has no cache path or request branch.
	 */
	search,
}
