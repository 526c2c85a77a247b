/*
 * Unchecked exception the workflow client throws for rejected arguments or failed remote calls.
 */
package com.briravio.service.activity.client.exception;

public class ActivityServiceException extends RuntimeException{

	private static final long serialVersionUID = -5042410899697636529L;

	public ActivityServiceException(String msg){

        super(msg);
    }
}
