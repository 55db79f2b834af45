/*
 * Lets the user fill two portrait slots with square, rounded photos and, on a shake, opens a
 * result screen with both images, their face-check flags and a similarity percentage. onMan and
 * onWoman set id to choose the slot, then offer the camera, which writes couple.png to storage, or
 * the gallery. Either result is sent to the system crop activity, and getUserPhotoImageToView puts
 * the returned bitmap into the slot chosen by id and runs face detection on it. The shake detector
 * is started in onResume and stopped in onPause, and it is also stopped once the result screen is
 * launched.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dy.common.ImageHelper;
import com.dy.common.CS;
import com.dy.common.MMAlert;
import com.dy.common.PictureContrast;
import com.dy.common.ShakeDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CoupleActivity extends Activity implements ShakeDetector.OnShakeListener {
	/**
	 * Filled in onCreate and used only to choose the crop size.
	 */
	private DisplayMetrics dm;
	/**
	 * Integer part of the similarity score; only updated when both photos hold exactly one face,
	 * so otherwise it keeps its last value (initially 0).
	 */
	private int percent;
	private Vibrator vibrator;
	// 用来标识请求照相功能的activity
	private final int IMAGE_REQUEST_CODE = 0;
	private final int CAMERA_REQUEST_CODE = 1;
	/**
	 * The three codes route onActivityResult: gallery pick (0), camera capture (1) and crop result
	 * (2).
	 */
	private final int RESULT_REQUEST_CODE = 2;
	private ImageView man, woman;
	/**
	 * 0 before any choice, 1 for the man slot, 2 for the woman slot; read when the cropped image
	 * comes back.
	 */
	private int id = 0;
	private Bitmap userPhoto, img_man, img_woman;
	private ShakeDetector sd;
	/**
	 * Vibrator pattern in milliseconds: wait 10, then vibrate 500.
	 */
	private long[] pattern = { 10, 500 }; // 停止 开启
	private LinearLayout.LayoutParams ll_man, ll_woman;
	/**
	 * Edge in pixels of the square crop output and of the scaled portrait.
	 */
	private int size = 364;
	/* 头像名称 */
	private final String IMAGE_FILE_NAME = "couple.png";
	/**
	 * True only when face detection found exactly one face in that slot's photo.
	 */
	private boolean isMan, isWoman;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couple);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		man = (ImageView) findViewById(R.id.img_man);
		woman = (ImageView) findViewById(R.id.img_woman);
		// Kept so their margins can be changed once a photo is set.
		ll_man = (LinearLayout.LayoutParams) man.getLayoutParams();
		ll_woman = (LinearLayout.LayoutParams) woman.getLayoutParams();

		// Example: a 1280 px tall screen gives 364, 800 gives 264, 480 gives 164.
		if (dm.heightPixels > 1000) {
			size = 364;
		} else if (dm.heightPixels > 500 && dm.heightPixels <= 1000) {
			size = 264;
		} else {
			size = 164;
		}
	}

	public void onMan(View v) {
		Log.v("song", "------------onMan-------------");
		// Marks the man slot as the target for the image this chooser produces.
		id = 1;
		MMAlert.showAlert(this, getResources().getStringArray(R.array.photo_array), null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its full photo to this file instead of returning it in the
					// result intent.
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CS.getSDPath(CoupleActivity.this), IMAGE_FILE_NAME)));
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
					break;
				case 1:
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					break;
				default:
					break;
				}
			}
		});
	}

	public void onWoman(View v) {
		Log.v("song", "------------onWoman-------------");
		// Marks the woman slot as the target for the image this chooser produces.
		id = 2;
		MMAlert.showAlert(this, getResources().getStringArray(R.array.photo_array), null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CS.getSDPath(CoupleActivity.this), IMAGE_FILE_NAME)));
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
					break;
				case 1:
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, camera or crop leaves both slots unchanged.
		if (resultCode != RESULT_CANCELED) { // resultCode==RESULT_CANCELED 表示
												// Cancel
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery returns the picked image's URI in the result intent.
				startUserPhotoZoom(data.getData()); // 开始对图片进行裁剪处理
				break;
			case CAMERA_REQUEST_CODE:
				// The captured photo is read back from couple.png in the folder given by this
				// class's getSDPath.
				startUserPhotoZoom(Uri.fromFile(new File(getSDPath(this), IMAGE_FILE_NAME)));
				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getUserPhotoImageToView(data); // 让刚才选择裁剪得到的图片显示在界面上
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startUserPhotoZoom(Uri uri) {
		// Asks the crop activity for a 1:1 crop scaled to size×size, returned as a bitmap in the
		// "data" extra because of return-data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Uses a "dykj" folder on mounted external storage, else a "dykj" folder in the app's internal
	 * files directory; the folder is not created here.
	 */
	public static String getSDPath(Context activity) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String sdDir = null;
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory() + "/dykj";
		} else {
			sdDir = activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/dykj";
		}
		return sdDir;
	}

	private void getUserPhotoImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			userPhoto = extras.getParcelable("data");
			// The crop is scaled to exactly size×size before being rounded, so both slots end up
			// the same size.
			userPhoto = ImageHelper.toRoundBitmap(zoomImg(userPhoto, size, size));
			// id picks the slot; with id 0 the bitmap is kept in userPhoto but shown nowhere.
			switch (id) {
			case 1:
				img_man = userPhoto;
				man.setImageBitmap(userPhoto);
				// Gives the photo a 10 px margin on every side once it is set.
				ll_man.setMargins(10, 10, 10, 10);
				man.setLayoutParams(ll_man);
				// Zero faces or two or more both give false.
				if (FaceDetect(userPhoto) == 1) {
					isMan = true;
				} else {
					isMan = false;
				}
				break;
			case 2:
				img_woman = userPhoto;
				woman.setImageBitmap(userPhoto);
				ll_woman.setMargins(10, 10, 10, 10);
				woman.setLayoutParams(ll_woman);
				if (FaceDetect(userPhoto) == 1) {
					isWoman = true;
				} else {
					isWoman = false;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 将图片缩放到指定宽高
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// Width and height scale separately, so the aspect ratio is not kept: 300×200 to 364×364
		// gives factors of about 1.21 and 1.82.
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}

	public void initShake() {
		// The null check stops repeated onResume calls from registering a second detector.
		if (sd == null) {
			sd = new ShakeDetector(this);
			sd.registerOnShakeListener(this);
			try {
				sd.start();
			} catch (Exception e) {
				// A failure to start is only reported with a long toast.
				Toast.makeText(this, "您的手机不支持重力感应或者重力感应没开启", Toast.LENGTH_LONG).show();
			}
		}
	}

	public void uninitShake() {
		if (sd != null) {
			sd.stop();
			sd.unregisterOnShakeListener(this);
			// Clearing the field lets the next initShake create a fresh detector.
			sd = null;
		}
	}

	@Override
	public void onShake() {
		// Both slots must hold a photo; otherwise each shake only shows a toast.
		if (img_man != null && img_woman != null) {
			if (isMan && isWoman) {
				// The similarity string is cut before its first ".", so "87.5" gives 87.
				percent = Integer.valueOf(PictureContrast.similarity(img_man, img_woman).substring(0, PictureContrast.similarity(img_man, img_woman).indexOf(".")));
				Log.v("song", "percent=" + PictureContrast.similarity(img_man, img_woman));
				Log.v("song", "percent=" + PictureContrast.similarity(img_man, img_woman).substring(0, PictureContrast.similarity(img_man, img_woman).indexOf(".")));
				Log.v("song", "percent=" + (Integer.valueOf(PictureContrast.similarity(img_man, img_woman).substring(0, PictureContrast.similarity(img_man, img_woman).indexOf(".")))));
			}
			// The detector is stopped before the result screen starts, so one shake sequence
			// launches only one result screen.
			if (sd != null && sd.time == 1) {
				Log.v("song", "-----------------------------");
				vibrator.vibrate(pattern, -1); // 震动一次
				uninitShake();
				Intent intent = new Intent(this, ShowResult.class);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Both photos travel as full-quality JPEG bytes in the intent extras.
				img_man.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] bitmapByte = baos.toByteArray();

				ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
				img_woman.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
				byte[] bitmapByte1 = baos1.toByteArray();

				intent.putExtra("man", bitmapByte);
				intent.putExtra("woman", bitmapByte1);
				intent.putExtra("isman", isMan);
				intent.putExtra("iswoman", isWoman);
				intent.putExtra("percent", percent);
				startActivity(intent);
			}
		} else {
			Toast.makeText(this, "请上传图片！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("song", "-------------onResume------------");
		initShake();
	}

	@Override
	public void onPause() {
		super.onPause();
		uninitShake();
		// Stops any vibration still running when the screen loses focus.
		if (pattern != null)
			vibrator.cancel();
	}

	public int FaceDetect(Bitmap bitmap) {
		android.media.FaceDetector fd;
		// FaceDetector only accepts RGB_565 bitmaps, so a converted copy is searched and recycled
		// afterwards, leaving the original untouched.
		Bitmap bitmap_new = bitmap.copy(Bitmap.Config.RGB_565, true);
		FaceDetector.Face[] myFace = new FaceDetector.Face[5];
		int numberOfFaceDetected;
		// Looks for at most 5 faces, matching the size of the result array.
		fd = new android.media.FaceDetector(bitmap_new.getWidth(), bitmap_new.getHeight(), 5);
		numberOfFaceDetected = fd.findFaces(bitmap_new, myFace);
		Log.v("song", "numberOfFaceDetected is " + numberOfFaceDetected);
		bitmap_new.recycle();
		return numberOfFaceDetected;
	}

	public void onBack(View v) {
		finish();
	}
}
