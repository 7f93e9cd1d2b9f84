/*
 * Category type for photo albums; it declares no fields, so instances carry no data.
 */
package com.pelvirel.edusprint;

public class MA_GetPhotoAlbumCategoryResult {

}
