package com.dortavo.jsxx.imc.service;

/**
 * IM server service (eb RPC) for message objects (files, voice, images stored by object id).
 */
public interface MessageObjectService {

	/** Whether all bytes of the object have been uploaded. */
	boolean isUploadFinish(String objId) throws Exception;

	/** Deletes an object (after its message was withdrawn). */
	void delete(String objId) throws Exception;
}
