/*
 * Maps a role, given either as a server id string or as an integer code, onto three roles, falling
 * back to USER_ROLE_OTHER for anything unrecognised.
 */
package com.dorverix.geonlinelearning.model;

public enum UserRole {
	
	USER_ROLE_STUDENT,
	USER_ROLE_TEACHER,
	USER_ROLE_OTHER;
	
	/**
	 * Compared case-insensitively against two fixed ids; null or any other value gives
	 * USER_ROLE_OTHER.
	 */
	public static UserRole getUserRole(String roleID){
		UserRole userRole = USER_ROLE_OTHER;
		if("3fe59d4fbb03422db9c215c3d404c2b9".equalsIgnoreCase(roleID)){
			userRole = USER_ROLE_TEACHER;
		}
		if("a54ad364014946538a6edf55544323a0".equalsIgnoreCase(roleID)){
			userRole = USER_ROLE_STUDENT;
		}
		
		return userRole;
	}
	
	/**
	 * Code 0 gives student and 1 gives teacher, matching those constants' ordinals; every other
	 * code gives USER_ROLE_OTHER.
	 */
	public static UserRole getUserRole(int roleId){
		UserRole userRole = USER_ROLE_OTHER;
		if(0 == roleId){
			userRole = USER_ROLE_STUDENT;
		}
		if(1 == roleId){
			userRole = USER_ROLE_TEACHER;
		}
		return userRole;
	}

}
