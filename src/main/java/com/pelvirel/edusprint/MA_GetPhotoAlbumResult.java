/*
 * Describes one photo in an album: its category ID, image name and image path.
 */
package com.pelvirel.edusprint;

public class MA_GetPhotoAlbumResult {
	
	public int	PhotoAlbumCategoryID;
	public String ImageName;
	public String ImagePath;
	
}
