package com.dravivo.carfactoryandroid;

/**
 * Selects which list ProgramListActivity loads; search is set only by ProgramListSearchActivity.
 */
public enum ProgramListMode {
	favourite, //收藏
	recent,	//学习历史
	type, //分类
	search //按名称搜索 
}
