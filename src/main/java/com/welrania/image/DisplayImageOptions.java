/*
 * Builder whose setters return this for chaining; ImageLoader reads the two package-private ids
 * directly.
 */
package com.welrania.image;

/**
 * Pictures an ImageView shows while its picture loads and when it cannot be had (0 = none).
 */
public class DisplayImageOptions {

	int stubImage;
	int imageOnFail;

	public DisplayImageOptions showStubImage(int stubImageRes) {
		stubImage = stubImageRes;
		return this;
	}

	public DisplayImageOptions showImageOnFail(int imageRes) {
		imageOnFail = imageRes;
		return this;
	}
}
