/*
 * Adds nothing to NameEntity; the constructor only forwards the given name.
 */
package com.prilevio.guitarpro.huawei.database.entity;

public class AlbumEntity extends NameEntity {

	public AlbumEntity(String name) {
		super(name);
	}
}
