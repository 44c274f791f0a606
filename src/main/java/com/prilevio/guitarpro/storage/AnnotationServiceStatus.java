/*
 * Converts HTTP-style API status codes into four service status constants through toServiceStatus;
 * the constructor only prints the status it receives.
 */
package com.prilevio.guitarpro.storage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnnotationServiceStatus {
	@Retention(RetentionPolicy.SOURCE)
	public @interface ServiceStatus {}
	public static final int OK = 0;
	public static final int ServiceUnavailable = 1;
	public static final int Gone = 2;
	public static final int Unknown = 3;
	public AnnotationServiceStatus(@ServiceStatus int msbStatus){
		System.out.println("Msb status :" + msbStatus);
	}

	/**
	 * Maps an API status code to a service status.
	 */
	public static @ServiceStatus
	int toServiceStatus(int apiStatus){
		switch (apiStatus){
			case 200:
				return OK;
			// Both 503 and 2000 map to ServiceUnavailable, and any code not listed, including
			// other 2xx codes, becomes Unknown.
			case 503: case 2000:
				return ServiceUnavailable;
			case 410:
				return Gone;
			default:
				return Unknown;
		}
	}
}
