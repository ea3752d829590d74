/*
 * Writes album sync results and favorite changes into the remote picture data through a
 * ContentResolver. applySyncResult turns each ImageInfo into provider operations and applies them
 * together in one applyBatch call, with the private gen methods building the row values for the
 * picture and geo cache tables. Paths are stored after FileProvider.collatePath with a depth
 * column derived from them, the form PictureReq.appendSelection filters on.
 */
package cn.sybedor.android.service.impl.picture;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.FileProvider;
import cn.sybedor.android.provider.KssFile;
import cn.sybedor.android.provider.picture.GeoCache;
import cn.sybedor.android.provider.picture.Pictures;
import cn.sybedor.android.provider.picture.RemotePictureData;
import cn.sybedor.android.sdk.model.album.AlbumSyncResult;
import cn.sybedor.android.sdk.model.album.ImageInfo;
import cn.sybedor.android.utils.SqlUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class PictureWriteHelper implements Pictures.RemotePictureColumns{

	static void applySyncResult(ContentResolver resolver, String account, AlbumSyncResult result) 
			throws OperationApplicationException, RemoteException{
		Uri url = RemotePictureData.getAccountUri(account);
		Uri geoUrl = GeoCache.getAccountUri(account);
		ArrayList<ImageInfo> images = result.getImages();
		// A null image list writes nothing; otherwise all operations go into one batch in list
		// order.
		if (images != null){
			ArrayList<ContentProviderOperation> operations = 
					new ArrayList<ContentProviderOperation>();
			for (ImageInfo image : images){
				if (image.isDeleted){
					ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(url);
					
					// Deletes match the path after collatePath, the same form inserts store.
					builder.withSelection(SqlUtils.whereEquals("path"),
							new String[]{FileProvider.collatePath(image.path)});
					operations.add(builder.build());
					continue;
				}
				
				// Images with a geo hash also get a geo cache row, inserted just before their
				// picture row.
				if (!TextUtils.isEmpty(image.geoHash)){
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(geoUrl);
					builder.withValues(genGeoValues(image));

					operations.add(builder.build());
				}
				
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(url);
				builder.withValues(genPictureValues(image));

				operations.add(builder.build());
			}
			resolver.applyBatch(BaseDataProvider.getAuthority(), operations);
		}
	}

	static void updateFavorite(ContentResolver resolver, String account, boolean favorite, String... paths) {
		Uri url = RemotePictureData.getAccountUri(account);
		ContentValues values = new ContentValues();
		values.put("fav", favorite ? 1 : 0);
		// Sets fav to 1 or 0 on every remote row whose path is in paths; SqlUtils.escapeJoin
		// escapes the paths, which are compared exactly as passed, without collatePath.
		resolver.update(url, values, SqlUtils.formatSelection(
				"%s IN ( %s )", new String[]{"path", SqlUtils.escapeJoin((Object[]) paths)}),
				null);
	}

	private static ContentValues genGeoValues(ImageInfo imageInfo) {
		ContentValues values = new ContentValues(5);
		values.put("geo", imageInfo.geoHash);
		values.put("street_num", imageInfo.streetNumber);
		values.put("street", imageInfo.street);
		values.put("district", imageInfo.district);
		values.put("city", imageInfo.city);
		values.put("province", imageInfo.province);
		// Records when this geo row was written, in epoch milliseconds.
		values.put("update_time", System.currentTimeMillis());
		
		return values;
	}

	private static ContentValues genPictureValues(ImageInfo imageInfo) {
		ContentValues values = new ContentValues (15);
		
		values.put("fid", imageInfo.fileId);
		values.put("sha1", imageInfo.fsha);
		values.put("mtime", imageInfo.mtime);
		values.put("opver", imageInfo.opVersion);
		
		String path = FileProvider.collatePath(imageInfo.path);
		values.put("path", path);
		// Depth comes from the collated path, so PictureReq's relative depth bounds line up with
		// it.
		values.put("depth", KssFile.getDepth(path));
		
		// orientation values of 5 and above are rotated by 90 degrees, so width and height swap
		if (imageInfo.orientation >= 5){
			values.put("width", imageInfo.height);
			values.put("height", imageInfo.width);
		}else{
			values.put("width", imageInfo.width);
			values.put("height", imageInfo.height);
		}
		
		// A non-positive stime is stored as NULL.
		values.put("stime", imageInfo.stime > 0 ? imageInfo.stime : null);
		
		values.put("geo", imageInfo.geoHash);
		// gps_x holds the latitude and gps_y the longitude.
		values.put("gps_x", imageInfo.getLatitude());
		values.put("gps_y", imageInfo.getLongitude());
		
		// exif and tag are stored as JSON text through JSONObject; null stays NULL.
		values.put("exif", imageInfo.exif == null ? null : new JSONObject(imageInfo.exif).toString());
		values.put("fav", imageInfo.isFav ? 1 : 0);
		values.put("tags", imageInfo.tag == null ? null : new JSONObject(imageInfo.tag).toString());
	
		return values;
	}
	
}
