/*
 * Keeps one shared instance that picks a storage root, makes the app's folder tree under it, and
 * offers helpers that save or load pictures there. The constructor sets the static sdCardPath to
 * the external storage directory when it is mounted, otherwise to Contract.DATACACHEPATH.
 * getInstance then runs CreateFile once to make the folders and set the static path fields.
 * getMyIMG and deleteCache read sdCardPath directly, so getInstance must run before them. Each
 * Save method calls CreateFile again when its target file is absent, so deleted folders are made
 * again.
 */
package com.solnonia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.solnonia.common.Contract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存类
 */
public class DataCache {

	/**
	 * Shared scratch bitmap. SavePictur, SaveTempPictur and SaveDownLoad each overwrite it.
	 */
	private Bitmap bitmap;
	public static String sdCardPath = null;
	public static String NServicePath;//文件根目录
	public static String MyPicturePath;
	public static String HeadPicturePath;//用户自己头像存储路径
	public static String PicturesPath;
	public static String DownLoadPath; // 下载文件存放路径
	public String TempPtah;
	private File NService;
	private File Pictures;
	private File Temp;
	private File MyPicture;
	private File HeadPicture;
	private File DownLoad;
	private static DataCache dataCahe = null;

	private DataCache() {
		boolean iSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (iSD) {
			sdCardPath = Environment.getExternalStorageDirectory().toString();
		} else {
			sdCardPath = Contract.DATACACHEPATH;
		}

	}

	public static DataCache getInstance() {

		// Only the first call builds the instance and folder tree. Later calls return it without
		// checking the storage state again.
		if (dataCahe == null) {
			dataCahe = new DataCache();
			dataCahe.CreateFile();
		}
		return dataCahe;
	}

	public Boolean CreateFile() {

		try {
			NService = new File(sdCardPath + "/NService");
			Pictures = new File(sdCardPath + "/NService/Pictures");
			HeadPicture = new File(sdCardPath + "/NService/Pictures/HeadPictures");
			MyPicture = new File(sdCardPath + "/NService/Pictures/MyPicture");
			DownLoad = new File(sdCardPath + "/NService/DownLoad"); // 文件路径赋值
			Temp = new File(sdCardPath + "/NService/Pictures/Temp");

			// mkdir creates one level only, so parents are made before children: NService, then
			// Pictures, then its subfolders. Each path field is set whether or not its folder was
			// already there.
			NServicePath = sdCardPath + "/NService";
			// mkdir reports failure by returning false, which is ignored here. So CreateFile still
			// returns true when a folder could not be made.
			if (!NService.exists()) {
				try {
					NService.mkdir();
				} catch (Exception e) {

				}
			}
			PicturesPath = sdCardPath + "/NService/Pictures";
			if (!Pictures.exists()) {
				try {
					Pictures.mkdir();
				} catch (Exception e) {

				}
			}
			MyPicturePath = sdCardPath + "/NService/Pictures/MyPicture";
			if (!MyPicture.exists()) {
				try {
					MyPicture.mkdir();
				} catch (Exception e) {

				}
			}
			HeadPicturePath = sdCardPath + "/NService/Pictures/HeadPictures";
			if (!HeadPicture.exists()) {
				try {
					HeadPicture.mkdir();
				} catch (Exception e) {

				}
			}
			TempPtah = sdCardPath + "/NService/Pictures/Temp";
			if (!Temp.exists()) {
				try {
					Temp.mkdir();
				} catch (Exception e) {

				}
			}
			DownLoadPath = sdCardPath + "/NService/DownLoad";
			if (!DownLoad.exists()) {
				try {
					DownLoad.mkdir();
				} catch (Exception e) {

				}
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	// 保存图片到 MyPicture 目录
	public boolean SaveMyPictur(Bitmap mybitmap, String PicturName) {
		// Writes into MyPicture under the given name, overwriting any file already there.
		File f = new File(sdCardPath + "/NService/Pictures/MyPicture", PicturName);
		if (f.exists()) {

		} else {

			CreateFile();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		try {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			mybitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public boolean SavePictur(String path) {
		// Rotates the picture at path by 90 degrees and writes it back to the same path as PNG
		// data, whatever the extension. For example, a 640×480 image comes out 480×640.
		File f = new File(path);

		if (f.exists()) {

		} else {
			CreateFile();
		}

		try {
			bitmap = BitmapFactory.decodeFile(path);
		} catch (Exception ex) {
		}
		// A missing or undecodable picture is left as it is.
		if (bitmap == null) {
			return false;
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		try {
			// 旋转 90 度后保存
			Matrix matrix = new Matrix();
			matrix.postRotate(90.0f);
			Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			b.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	// 将 Drawable 保存为指定路径的图片
	public boolean SaveTempPictur(Drawable drawable, String PictureName) {

		try {
			// Draws the drawable at its own size. One that is not fully opaque gets ARGB_8888 to
			// keep alpha, and an opaque one gets the 16-bit RGB_565, which has no alpha.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		} catch (Exception e) {
			return false;
		}
		// PictureName is used as the whole path, not as a name inside a folder.
		File f = new File(PictureName);
		if (f.exists()) {

		} else {

			CreateFile();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	// 将 Drawable 保存到下载目录
	public boolean SaveDownLoad(Drawable drawable, String name) {

		// Every failure returns false through isOk. Only a full write returns true.
		boolean isOk = false;
		File f = new File(sdCardPath + "/NService/DownLoad" + name);
		if (f.exists()) {

		} else {
			CreateFile();
		}
		try {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		} catch (Exception e) {
			return isOk;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
		} catch (FileNotFoundException e1) {
			return isOk;
		} catch (IOException e1) {
			return isOk;
		}

		if (null != fos) {
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				return isOk;
			}
		}
		return true;
	}

	public static Bitmap getMyIMG(String PicturName) {

		// For example, "avatar" reads sdCardPath/NService/Pictures/MyPicture/avatar.NService.
		// decodeFile gives null when that file is missing or cannot be decoded.
		String myJpgPath = sdCardPath + "/NService/Pictures/MyPicture/" + PicturName + ".NService";
		Bitmap bitmap = BitmapFactory.decodeFile(myJpgPath);
		return bitmap;
	}

	public static Drawable getIconDrawable(String path) {
		BitmapDrawable bd = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			bd = new BitmapDrawable(bitmap);
		} catch (Exception e) {
		}
		return bd;
	}

	public static void deleteCache() {

		// The three fixed paths are Temp.jpg in the Temp folder, NService.jpg beside the NService
		// folder, and Temp.jpg at the storage root. delete returns false for a file that is
		// absent, so missing files are passed over.
		String myTempPath = sdCardPath + "/NService/Pictures/Temp/Temp.jpg";
		String myJpgPath = sdCardPath + "/NService" + ".jpg";
		String myIconPath = sdCardPath + "/" + "Temp.jpg";
		File file;
		try {
			file = new File(myIconPath);
			file.delete();

			file = new File(myJpgPath);
			file.delete();

			file = new File(myTempPath);
			file.delete();

		} catch (Exception e) {
		}

	}
}
