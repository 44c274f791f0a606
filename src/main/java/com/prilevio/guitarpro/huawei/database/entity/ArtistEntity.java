/*
 * Only forwards the given name to NameEntity; declares no fields or methods of its own.
 */
package com.prilevio.guitarpro.huawei.database.entity;

public class ArtistEntity extends NameEntity {

	public ArtistEntity(String name) {
		super(name);
	}
}
