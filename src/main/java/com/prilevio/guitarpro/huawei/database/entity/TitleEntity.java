/*
 * Only forwards the name to NameEntity; no fields or methods of its own.
 */
package com.prilevio.guitarpro.huawei.database.entity;

public class TitleEntity extends NameEntity {

	public TitleEntity(String name) {
		super(name);
	}
}
