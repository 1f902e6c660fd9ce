/*
 * Pairs an sdcard path with a selection flag that starts false.
 */
package com.garbelor.greenservice.model;

public class CustomGalleryEntity {

	public String sdcardPath;

	public boolean isSeleted = false;
}
