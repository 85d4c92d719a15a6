/*
 * Shows a full-screen popup where the user crops a picture, then uploads the crop as the student's
 * new head image and saves the result. The clip button cuts the crop to 250 by 250, writes it to
 * the image cache directory and posts it as a multipart file. The server's reply comes back
 * through the Handler as message codes. On success the Handler closes the popup, deletes the
 * cached copy of the old head image and sends the id and new path in a second request. The JSON
 * reply to that request is stored as the current student before the caller's listener is told.
 */
package com.brivotra.minicourse.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivotra.minicourse.R;
import com.brivotra.minicourse.api.OnHttpListener;
import com.brivotra.minicourse.bean.Student;
import com.brivotra.minicourse.tool.ClipImageLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

public class LoadHeadPPW {
	private PopupWindow pop;
	protected static final String TAG = "LoadHeadPPW(头像上传)";
	/**
	 * Student parsed from the update reply, held between the HTTP callback and the Handler's case
	 * 5.
	 */
	private Student newStudent;
	private Context context;
	private Button clipBtn;
	private View view;
	/**
	 * Server path of the uploaded image, set by the upload callback and read by changeHead as the
	 * "head" parameter.
	 */
	private String headPath;
	private ProgressBar progressBar;
	private ClipImageLayout clipImageLayout;
	/**
	 * Called with the crop view once the updated student has been saved.
	 */
	private OnClickListener onHeadChangedListener;
	public LoadHeadPPW( Context context,Bitmap bitmap,
			OnClickListener onHeadChangedListener) {
		this.context = context;
		this.onHeadChangedListener = onHeadChangedListener;
		// The popup is built and shown during construction, so the context must be able to host a
		// window.
		startPopWin(bitmap);
	}
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.clip_btn:
				// The progress bar is hidden again only by failure codes 0, 2 and 4.
				progressBar.setVisibility(View.VISIBLE);
				Bitmap bitmap = clipImageLayout.clip();
				ImgUtil util = new ImgUtil();
				bitmap = util.bitmapCut(bitmap, 250, 250);
				uploadImg(bitmap);
				break;
			default:
				break;
			}

		}
	};

	@SuppressLint({ "InflateParams", "InlinedApi" })
	public void startPopWin(Bitmap bitmap){
		view = LayoutInflater.from(context).inflate(
				R.layout.layout_img_clip, null);
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, together with setOutsideTouchable and
		// setFocusable, the popup responds to outside touches and the back key.
		pop.setBackgroundDrawable(new ColorDrawable());
		pop.setOutsideTouchable(true);
		pop.setWidth(LayoutParams.FILL_PARENT);
		pop.setHeight(LayoutParams.FILL_PARENT);
		pop.setFocusable(true);
		
		// The popup was created just above, so isShowing is false here and it is shown centred.
		if(pop.isShowing()){
			pop.dismiss();
		}else{
			pop.showAtLocation(view,
					Gravity.CENTER, 0, 0);
		}
		progressBar = (ProgressBar) view.findViewById(R.id.loadmore_progress);
		clipImageLayout = (ClipImageLayout) view.findViewById(R.id.id_clipImageLayout);
		clipBtn = (Button) view.findViewById(R.id.clip_btn);
		clipImageLayout.setImage(bitmap);
		clipBtn.setOnClickListener(onClickListener);
	}

	private void uploadImg(Bitmap bitmap){
		ImgUtil imgUtil = new ImgUtil();
		// Every crop is written to the same cache file, so each upload overwrites the previous
		// one.
		String path=new PathUtil().getImgCachePath()+"/chche_head_img.png";   
		File file = new File(imgUtil.bitmap2File(bitmap, path));
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", new FileBody(file));   
		String url = "http://course-server.example/upload_img.action";
		OnHttpListener httpListener = new OnHttpListener() {

			@Override
			public void onSuccessListener(String str) {
				Message msg = new Message();
				// The server answers "-1" for failure; any other reply is taken as the stored
				// image path.
				if(str.equals("-1")){
					msg.what = 2;
				}else{
					headPath = str;
					msg.what = 1;
				}
				// Results are passed as message codes to mControl, which handles them on the
				// looper of the thread that created this object, where the toasts and view changes
				// run.
				mControl.sendMessage(msg);
			}
			@Override
			public void onErrorListener(String str) {
				Message msg = new Message();
				msg.what = 2;
				mControl.sendMessage(msg);
			}
		};
		new HttpUtil(entity, url, httpListener);
	}
	//修改头像信息
	private void changeHead(){
		// This must run after a successful upload, because headPath is null before that. A reply
		// of "-1", or one that parses to null, gives code 0, and a Student gives code 5.
		String url = "http://course-server.example/student_update.action";
		OnHttpListener httpListener = new OnHttpListener() {

			@Override
			public void onSuccessListener(String str) {
				Log.e("修改个人信息返回", "长度" + str.length());
				Message msg = new Message();
				if(str.equals("-1")){
					msg.what = 0;
				}else{
					Gson gson = new Gson();
			 		Student student = gson.fromJson(str,
								new TypeToken<Student>() {
								}.getType());
			 		if(student !=null){
			 			newStudent = student;
			 			msg.what= 5;
			 		}else{
						msg.what = 0;//未知错误
					}
				}
				mControl.sendMessage(msg);
			}
			@Override
			public void onErrorListener(String str) {
				Message msg = new Message();
				msg.what = 2;
				mControl.sendMessage(msg);
			}
		};

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		MySharedPreferences mySharedPreferences = new MySharedPreferences(context);
		// getStudent returns null when nothing is stored, so this needs a logged-in student.
		Student student = mySharedPreferences.getStudent();
		params.add(new BasicNameValuePair("id", student.getId()+""));
		params.add(new BasicNameValuePair("head", headPath));
		new HttpUtil(params, url, httpListener);
	}
	/**
	 * Message codes are 0 for an unknown update error, 1 for upload done, 2 for a network or
	 * upload failure, 4 for an attachment error and 5 for update saved.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mControl = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "修改失败，未知错误", Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
				break;
			case 1:
				PathUtil pathUtil = new PathUtil();
				MySharedPreferences mySharedPreferences = new MySharedPreferences(context);
				if(pop.isShowing()){
					pop.dismiss();
				}
				// The old head image's cache file is named by the MD5 hex of its stored path, and
				// it is removed before changeHead replaces that path.
				File file = new File(pathUtil.getImgCachePath()+"/"+getMD5Str(mySharedPreferences.getStudent().getHead()));
				deleteFile(file);//删除图片头的缓存文件
				changeHead();
				break;
			case 2:
				Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
				break;
			case 4:
				Toast.makeText(context, "附件错误", Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
				break;
			case 5:
				Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
				// The stored student is replaced before the listener runs, so anything reading
				// MySharedPreferences from the listener sees the new head.
				new MySharedPreferences(context).setStudent(newStudent);
				onHeadChangedListener.onClick(clipImageLayout);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Deletes a file, or a directory depth-first, with its children removed before the directory
	 * itself, since a non-empty directory cannot be deleted. A path that does not exist is
	 * ignored.
	 */
	public  void deleteFile(File file){  
	    if(file.exists()){//判断文件是否存在  
	        if(file.isFile()){//判断是否是文件  
	            file.delete();//删除文件   
	        }else if(file.isDirectory()){//否则如果它是一个目录  
	            File[] files = file.listFiles();//声明目录下所有的文件 files[];  
	            for(int i=0;i<files.length;i++){//遍历目录下所有的文件  
	                deleteFile(files[i]);//把每个文件用这个方法进行迭代
	            }  
	        }  
	        file.delete();//删除文件夹  
	    }  
	}  
    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, 32 characters long, or null if MD5 or
     * UTF-8 is unavailable.
     */
    static String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        }  catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                // Masking with 0xFF widens the signed byte, so -1 becomes "ff", not "ffffffff".
                // toHexString drops leading zeros, so 0x0A gives "a", which is padded to "0a" to
                // keep two digits per byte.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        return md5StrBuff.toString();
    }
}
