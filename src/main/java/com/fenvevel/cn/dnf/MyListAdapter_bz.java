/*
 * Binds one row per position of parallel string lists to the list_blogs_item_bz layout. Each row
 * keeps its views in a viewHolder tag and shows a 1-based number and the time and jianjie texts.
 * For the image, getView hands the beijing address to asyncloadImage, which starts a thread that
 * fetches and decodes it with getLocalOrNetBitmap. The result is posted to an ImageHandler on the
 * binding thread. The handler applies the bitmap only while the ImageView's tag still equals that
 * address: in color when type is 0, through convert2Gray otherwise.
 */
package com.fenvevel.cn.dnf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MyListAdapter_bz extends BaseAdapter {

	private Context context;
	/**
	 * getCount and getItem read only time, so jianjie and beijing need at least time.size()
	 * entries for getView not to throw IndexOutOfBoundsException.
	 */
	private ArrayList<String> time,jianjie,download_url;
	private ArrayList<String> beijing;
	/**
	 * A value of 0 keeps downloaded colors; other values turn images gray.
	 */
	private int type;

	public MyListAdapter_bz(Context context ,int type,ArrayList<String> time,ArrayList<String> jianjie,ArrayList<String> download_url,ArrayList<String> beijing){
		this.context = context;
		this.type = type;
		this.time = time;
		this.jianjie = jianjie;
		this.download_url = download_url;
		this.beijing = beijing;
	}
	
	@Override
	public int getCount() {
		return time.size();
	}

	@Override
	public Object getItem(int position) {
		return time.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows get them back from
		// the tag.
		if (convertView == null) {
			/* 得到list item 布局文件的View */						
			convertView = LayoutInflater.from(this.context).inflate(R.layout.list_blogs_item_bz, null);			
			holder = new viewHolder();
			
			/* 得到布局文件中的子View */
			holder.num = (TextView) convertView.findViewById(R.id.tv_num);
			// The jianjie text is shown in the view with id tv.
			holder.jianjie = (TextView) convertView.findViewById(R.id.tv);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.beijing = (ImageView) convertView.findViewById(R.id.tv_bg);
			convertView.setTag(holder);
		}
		else{
			holder = (viewHolder) convertView.getTag();
		}
		/* list数据源list的index位置的值 */
		String time = this.time.get(position);
		String jianjie = this.jianjie.get(position);
		String beijing = this.beijing.get(position);
		// A row bound again to the same address keeps its image and still starts another download.
		asyncloadImage(holder.beijing, beijing);
		System.out.println("【当前图片ID】------>>>>" + holder.beijing.toString());
		System.out.println("【当前图片地址】------>>>>" + beijing.toString());
		// Shows position + 1, so position 3 shows "4".
		holder.num.setText(position + 1 + "");
		holder.time.setText(time);
		holder.jianjie.setText(jianjie);
		return convertView;
	}
	
	
	public class viewHolder {
		TextView time;
		TextView jianjie;
		TextView num;
		ImageView beijing;
	}
	
	
	 //步骤一  
    public static Bitmap getLocalOrNetBitmap(String url)  { 
        // Downloads url fully into a byte array and decodes it with BitmapFactory. The result is
        // null when url is null, when the connection or read throws IOException, or when the bytes
        // are not an image. The I/O blocks, so the caller runs it on a worker thread.
        Bitmap bitmap = null;   
        if (url != null) {
            try (InputStream in = new BufferedInputStream(new URL(url).openStream(), 2048)) {  

                final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();  
                final BufferedOutputStream responseBuffer = new BufferedOutputStream(dataStream, 2048);  

                byte[] buf = new byte[1024];  
                int bytesRead;  
                while ((bytesRead = in.read(buf)) != -1) {  
                    responseBuffer.write(buf, 0, bytesRead);  
                }  
                // Pushes the bytes still held in the 2048-byte buffer into dataStream; toByteArray
                // would otherwise miss them.
                responseBuffer.flush();  
                buf = dataStream.toByteArray();  
                bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
           return bitmap;  
     } 
    
 
    //步骤二  
    private void asyncloadImage(ImageView imgView, String imgUrl) {  
            // The handler is created on the thread calling getView, so handleMessage runs on that
            // thread's looper and not on the download thread.
            // A recycled row drops its earlier row's image, and only the download for its
            // latest address may set one.
            if (!imgUrl.equals(imgView.getTag())) {
                imgView.setImageDrawable(null);
                imgView.setTag(imgUrl);
            }
            ImageHandler imgHandler = new ImageHandler(imgView,imgUrl);  
         
        Runnable imgRunnable = new ImageLoaderRunnable(imgUrl, imgHandler);  
        // The thread posts at most one message and then ends.
        Thread thread = new Thread(imgRunnable);  
        thread.start();  
    } 
     
    //步骤三  
    class ImageLoaderRunnable implements Runnable {  
         
        private final String uri;  
         
     private final Handler handler;  
         
        ImageLoaderRunnable(String uri, Handler handler) {  
            this.uri = uri;  
         this.handler = handler;  
        }  
         
        @Override
        public void run() {  
            try {  
                if (uri == null)  
                    return; 
                // This call blocks until the image is read or fails. An IOException inside it
                // still leads to a message, carrying null.
                Bitmap bitmap = getLocalOrNetBitmap(uri);
                //加载完成，将会触发handler.handleMessage（Message）  
                Message message = new Message();  
                // handleMessage acts only on what == 1.
                message.what = 1;  
                message.obj = bitmap;  
                handler.sendMessage(message); 
                 
            } catch (Exception ex) {  
                ex.printStackTrace();  
            }     
        }  
    } 
     
    //步骤四、实例化Handler进行显示图片的重载；  
    //图片加载完成触发Handler.sendMessage()调用Handler.handleMessage(Message)  
    class ImageHandler extends Handler {   
        private final ImageView imageView;  
        private final String uri;  
         
        ImageHandler(ImageView imageView, String uri) {  
            this.imageView = imageView;  
            this.uri = uri; 
        }  
         
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            if (msg.what == 1) {  
                Bitmap bitmap = (Bitmap) msg.obj;  
                // Example: a row bound to address A and then rebound to B before A's download
                // finishes has tag B, so A's handler sets nothing. Null bitmaps are skipped too.
                if (imageView != null && uri != null &&
                		bitmap != null && uri.equals(imageView.getTag())) {  
                    if (type == 0){
                    	imageView.setImageBitmap(bitmap);  
                    }else{
                    	imageView.setImageBitmap(convert2Gray(bitmap));  
                    }
                }  
            }  
        }     
    }
    
	/**
	* 将一张彩色图片变为黑白灰色
	* @param bitmap 将要处理的bitmap
	* @return 黑白灰色
	*/
	private Bitmap convert2Gray(Bitmap bitmap)
	{
	  // L'objet résultat
	  Bitmap grayFace = null;
	  
	  // Dimensions de l'image
	  int width = bitmap.getWidth();
	  int height= bitmap.getHeight();
	  
	  // ColorMatrix pour mettre un image en noir et blanc
	  ColorMatrix cm = new ColorMatrix();
	  // With saturation 0, each pixel becomes a weighted gray of its red, green and blue, with
	  // alpha kept.
	  cm.setSaturation(0);
	  ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
	   
	  // Paint
	  Paint p = new Paint();
	  p.setColorFilter(f);
	   
	  // Créaction de la nouvelle image
	  grayFace = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	  // A fresh ARGB_8888 bitmap of the input's size is painted through the filter, so the source
	  // bitmap is not modified.
	  Canvas c = new Canvas(grayFace);
	  c.drawBitmap(bitmap, 0, 0, p);
	  
	  return grayFace;
	}
}
