/*
 * Maps storage location codes to file name prefixes. The three int constants name internal
 * app-specific, external app-specific and shared storage, and fileDataSourcePrefix switches on the
 * code to return the matching prefix.
 */
package com.prilevio.guitarpro.storage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnnotationFileDataSource {

	/**
	 * Define a data source where an app file is stored. It can be in external storage, internal storage or shared storage
	 */
		@Retention(RetentionPolicy.SOURCE)
		public @interface FileDataSource{}
		public static final int InternalAppSpecific = 0;
		public static final int ExternalAppSpecific = 1;
		public static final int SharedStorage = 2;

		/**
		 * Only prints the code it is given; the instance holds no state.
		 */
		public AnnotationFileDataSource(@FileDataSource int fileDataSource){
			System.out.println("File Data Source :" + fileDataSource);
		}
		public static String fileDataSourcePrefix(@FileDataSource int fileDataSource){
			switch(fileDataSource){
				case InternalAppSpecific:
					return AnnotationFileDataSource.internalAppSpecificPrefix();
				case ExternalAppSpecific:
					return AnnotationFileDataSource.externalAppSpecificPrefix();
				case SharedStorage:
					return AnnotationFileDataSource.sharedStoragePrefix();
				default:
					// Any code outside 0 to 2 yields an empty prefix rather than an error.
					return "";
			}
		}

		public static String externalAppSpecificPrefix(){
			return "@external/";
		}

		public static String internalAppSpecificPrefix(){
			return "score-";
		}

		public static String sharedStoragePrefix(){
			return "@public_external/";
		}


	}
