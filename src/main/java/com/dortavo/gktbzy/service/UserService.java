package com.dortavo.gktbzy.service;

import java.util.Map;

/**
 * Self-service accounts of the fz flavour: registering by mobile number and resetting a password with an
 * SMS code.
 */
public interface UserService {

	/**
	 * Sends a verification code to the mobile number.
	 *
	 * @return yzm (the code) and id (the id of this code request, passed on to register/renewPassword)
	 */
	Map<String, Object> getMobileYzm(String userTel, String deviceToken) throws Exception;

	/**
	 * Registers the mobile number as a new user.
	 *
	 * @param mobileId the id from {@link #getMobileYzm}
	 * @param yzm the code the user typed
	 * @return "0" when registered, otherwise the message to show
	 */
	String register(String userTel, String userPsw, String mobileId, String yzm, String deviceToken) throws Exception;

	/**
	 * Sets a new password after checking the code.
	 *
	 * @param mobileId the id from {@link #getMobileYzm}
	 * @return "0" when changed, otherwise the message to show
	 */
	String renewPassword(String userTel, String mobileId, String yzm, String newPsw) throws Exception;
}
