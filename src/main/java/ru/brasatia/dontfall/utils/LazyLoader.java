package ru.brasatia.dontfall.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps by URL from a memory cache, then a file cache, then the network, on a pool of two
 * threads. Keys are the decimal string of url.hashCode(), so URLs with equal hashes share an
 * entry.
 */
public class LazyLoader {
	public static final String TAG = "LazyLoader";
	
	/**
	 * Every hook is an optional no-op. A non-null return from saveBitmap or getFromFileCache
	 * replaces the built-in file handling.
	 */
	public abstract static class LazyListener {
		public void error(Exception e) {
			
		}
		public void load(Bitmap bitmap) {
			
		}
		
		public Bitmap saveBitmap(String url, Bitmap bitmap) {
			return null;
		}
		
		public Bitmap getFromFileCache(String url) {
			return null;
		}
		
	}
	
	public static class Size {
		public int width;
		public int height;
		
		public Size (int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
	
	/**
	 * создаем нужные директории (сам файл по пути не создает!!!)
	 * @param path полный путь
	 */
	public void init(String path) {
		// Must run before any file-cache access. Until then fileCacheDir is null, and concatenated
		// paths begin with "null".
		fileCacheDir = path+"/";
		
		File f = new File(path);
		if(!f.isDirectory()){
			f.mkdirs();		
		}
	}
	
	/**  список объектов */
	protected Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	
	/** список задач (размер 2) */
	protected ExecutorService executorService = Executors.newFixedThreadPool(2);
	
	/** путь к папке местоположения файлов приложения */
	protected String fileCacheDir;
	
	/**
	 * получить картинку из кэша
	 * @param id
	 * @return
	 */
	protected Bitmap getFromCache(String id) {
		// A key can map to a reference the GC has already cleared; that case returns null, the
		// same as a miss.
		if(cache.containsKey(id)) {
			SoftReference<Bitmap> bm = cache.get(id);
			return bm == null ? null : bm.get();
		} else {
			return null;
		}
	}
	
	/**
	 * закидываем картинку в кэш
	 * @param id
	 * @param bitmap
	 */
	public void putToCache(String id, Bitmap bitmap) {
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}
	
	/**
	 * очистка кэша
	 */
	public void clearCache() {
		cache.clear();
	}
	
	/**
	 * чтение файла с жесткого диска
	 * @param id идентификатор - хеш файла
	 * @return
	 */
	protected Bitmap getFromFileCache(String id, LazyListener listener) {
		Bitmap b = null;
		
		// The listener's own store is consulted before the cache directory.
		if(listener != null) {
			b = listener.getFromFileCache(id);
			if(b != null) {
				putToCache(id, b);
				return b;
			}
		}
		
		File f;
		
		// Files are named by the hash alone and sit directly in fileCacheDir.
		f = new File(fileCacheDir + id);
		if(f.isFile()) {
			b = BitmapFactory.decodeFile(f.getAbsolutePath());
			putToCache(id, b);
		}
		
		return b;
	}
	
	/**
	 * сохраняем картинку
	 * @param id идентификатор (хеш УРЛА)
	 * @param b сама картинка
	 * @return возвращает результат сохранения
	 * @throws IOException
	 */
	protected Bitmap saveFile(String id, Bitmap b, LazyListener listener) throws IOException {
		if(listener != null) {
			Bitmap saved = listener.saveBitmap(id, b);
			if(saved != null) {
				putToCache(id, saved);
				return saved;
			}
		}
		
		File f = new File(fileCacheDir + id);
		
		FileOutputStream fos = new FileOutputStream(f);
		// Always written as JPEG at quality 85, so transparency is lost on disk. The bitmap
		// returned is the in-memory one, not the re-read file.
		b.compress(Bitmap.CompressFormat.JPEG, 85, fos);
		fos.close();
		
		//закидываем в кэш
		putToCache(id, b);
		return b;
	}
	
	/**
	 * показываем картинку
	 * @param url адрес
	 * @param imageView контролл в которорый будет выводится картинка
	 * @param listener события вызваемые по окончании загрузки
	 */
	public void displayImage(String url, ImageView imageView, LazyListener listener) {
		
		displayImage(url, imageView, listener, null);
		
	}
	
	/**
	 * нужен для пачки ресайза
	 * @param url адрес
	 * @param imageView контролл в которорый будет выводится картинка
	 * @param listener события вызваемые по окончании загрузки
	 */
	public void displayImage(String url, ImageView imageView, LazyListener listener, Size size) {
		// A null or empty URL reports error(null) and starts no task.
		if(url == null || url.equals("")) {
			
			if(listener != null) {
				listener.error(null);
			}
			
		}else {
			
			// The tag records the latest URL requested for this view. setImageBitmap draws only
			// while the tag still matches, so a reused view never gets an older image.
			if(imageView != null)
				imageView.setTag(url);
			
			String hash = String.valueOf(url.hashCode());
			Bitmap b = getFromCache(hash);
			
			// A memory hit is delivered synchronously on the caller's thread.
			if(b != null) {
				
				setImageBitmap(false, imageView, b, url, listener);
				
			}else {
				
				ImageLoader pl = new ImageLoader(url, hash, imageView, listener, size);
				
				executorService.execute(pl);
			}
			
		}
	}
	
	/**
	 * показываем картинку
	 * @param url адрес
	 * @param imageView контролл в которорый будет выводится картинка
	 */
	public void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, null);
	}
	
	/**
	 * скачиваем файл
	 * @param url адрес
	 * @param listener события вызваемые по окончании загрузки
	 */
	public void getImage(String url, LazyListener listener, Size size) {
		displayImage(url, null, listener, size);
	}
	
	/**
	 * When uiThread is true, the view's context must be an Activity. A null bitmap reports
	 * error(null) instead.
	 */
	protected void setImageBitmap(boolean uiThread, final ImageView view, final Bitmap b, final String url, LazyListener listener) {
		if(b != null) {
			if(listener != null) {
				listener.load(b);
			}
			
			if(view != null && view.getTag().equals(url)) {
				
				if(uiThread) {
					Activity a = (Activity)view.getContext();
					a.runOnUiThread(new Runnable() {
						public void run() {
							view.setImageBitmap(b);
						}
					});
				}else {
					view.setImageBitmap(b);
				}
			}
		}else {
			if(listener != null) {
				listener.error(null);
			}
		}
	}
	
	class ImageLoader implements Runnable {
		String url;
		String hash;
		ImageView view;
		Bitmap b = null;
		LazyListener listener;
		Size size;
		
		ImageLoader(String url, String hash, ImageView view, LazyListener listener, Size size) {
			this.url = url;
			this.hash = hash;
			this.view = view;
			this.listener = listener;
			this.size = size;
		}
		
		@Override
		public void run() {
			// Order is file cache, then download, then save. After an exception the listener gets
			// error(e), and whatever b holds still goes to setImageBitmap.
			try {
				b = getFromFileCache(hash, listener);
				if(b == null) {
					b = downloadImage(url, size);
					
					if(b == null) {
						if(listener != null) {
							listener.error(null);
						}
						return;
					}
					
					b = saveFile(hash, b, listener);
				}
			}catch (Exception e) {
				Log.i(TAG, url+" "+e.getMessage());
				if(listener != null) {
					listener.error(e);
				}
			}
			
			setImageBitmap(true, view, b, url, listener);
		}
	}
	
	/**
	 * вычисляем нужный нам коэфициэнт для урезания картинки
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// ширина и высота оригинала
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    // Returns 1 unless a side exceeds the request; otherwise the smaller rounded ratio. For
	    // example, 1000x800 into 200x200 gives min(5, 4) = 4.
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	    	// берем меньшее из отношений по высоте и ширине
	    	inSampleSize=Math.round((float)height/(float)reqHeight);
	    	int inSampleSize2=Math.round((float)width/(float)reqWidth);
	    	
	    	if(inSampleSize>=inSampleSize2){
	    		inSampleSize=inSampleSize2;
	    	}
	    }

	    return inSampleSize;
	}
	
	/**
	 * накачиваем картинку
	 * @param iUrl адрес картинки
	 * @return
	 * @throws IOException
	 */
	protected Bitmap downloadImage(String iUrl, Size size) throws IOException {
		//сформировали адрес
		URL imageUrl = new URL(iUrl);
		
		//открыли соединение
		HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
		
		// Each timeout is 30 s, so a stalled download can hold one of the two pool threads that
		// long per phase.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setInstanceFollowRedirects(true);
		
		//ссобственно качаем
		InputStream is = conn.getInputStream();
		
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPurgeable = true;
		
		if(size != null) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			// The bounds decode has read the stream, so the image is fetched again for the decode below.
			is.close();
			conn = (HttpURLConnection)imageUrl.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			is = conn.getInputStream();
			
			//загнали в сжималку
			o.inSampleSize = calculateInSampleSize(options,size.width, size.height);
			Log.d("inSampleSize", "inSampleSize "+o.inSampleSize);
			
		}
		 
		//переводим в Bitmap
		Bitmap b = BitmapFactory.decodeStream(is, null, o);
		is.close();
		return b;
	}
	
	public void close() {
		
	}
	
	private static LazyLoader instance;
	
	/**
	 * Created on the first call; init must still be called to set the file directory.
	 */
	public static LazyLoader getInstance() {
		if(instance == null) {
			instance = new LazyLoader();
		}
		
		return instance;
	}
	
	/**
	 * Scales to radius x radius, so radius is the output width in pixels. SRC_IN then keeps the
	 * bitmap only inside the painted circle. With radius 100 the circle is centred at 50.7 with
	 * radius 50.1.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bmp, int radius) {
		Bitmap sbmp;
		if(bmp.getWidth() != radius || bmp.getHeight() != radius)
			sbmp = Bitmap.createScaledBitmap(bmp, radius, radius, false);
		else
			sbmp = bmp;
		Bitmap output = Bitmap.createBitmap(sbmp.getWidth(),
				sbmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
 
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());
 
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// Starts fully transparent so pixels outside the circle stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.parseColor("#BAB399"));
		canvas.drawCircle(sbmp.getWidth() / 2+0.7f, sbmp.getHeight() / 2+0.7f,
				sbmp.getWidth() / 2+0.1f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sbmp, rect, rect, paint);
		return output;
	}
}
