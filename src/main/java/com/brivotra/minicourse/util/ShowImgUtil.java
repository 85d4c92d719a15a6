/*
 * Puts a placeholder into an ImageView, then loads the image from a URL through
 * AsyncImageLoaderUtil and swaps it in when it arrives. The loader uses a file cache in PathUtil's
 * image cache directory. Round mode uses an avatar placeholder and shows the loaded picture cut to
 * a circle at size 250.
 */
package com.brivotra.minicourse.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brivotra.minicourse.R;

public class ShowImgUtil {
	private Context context;
	private ImageView imageView ;
	private String url;
	/**
	 * Set only by the four-argument constructor, before init reads it.
	 */
	private boolean isRound = false;
	
	public ShowImgUtil(Context context ,ImageView imageView,String url){
		this.url = url;
		this.context = context;
		this.imageView= imageView;
		init();
	}
	
	public ShowImgUtil(Context context,ImageView imageView,String url,boolean isRound){
		this.url= url;
		this.context = context;
		this.imageView= imageView;
		this.isRound = isRound;
		init(); 
	}
	private void init(){
		if(isRound)
			imageView.setImageResource(R.drawable.ic_administrator);
		else
			imageView.setImageResource(R.drawable.test_banner1);
		AsyncImageLoaderUtil imageLoader =  new AsyncImageLoaderUtil(context);
		imageLoader.setCache2File(true);//是否保存图片到内存卡中
		imageLoader.setCachedDir(new PathUtil().getImgCachePath());
		imageLoader.downloadImage(url, true, new AsyncImageLoaderUtil.ImageListener() {
			
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				// A null bitmap leaves the placeholder in place.
				if(bitmap!=null){
					if(isRound)
						imageView.setImageBitmap(new ImgUtil().createCircleImage(bitmap, 250));
					else
						imageView.setImageBitmap(bitmap);
				}
			}
		});
	}
}
