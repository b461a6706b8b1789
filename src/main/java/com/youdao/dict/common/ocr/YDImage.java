package com.youdao.dict.common.ocr;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.PictureHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Pixel buffer in row-major order, one int per pixel; the meaning of each int follows the
 * IMAGE_TYPE_* value in type.
 */
public class YDImage {
	//int array with length width*height, 24bit RGB color int value is defined as 0xFF<R><G><B>
	//we call this image type RGB
	private final int[] data;
	private int width;
	private int height;
	public static final int IMAGE_TYPE_RGB = 0;
	//int array with length width*height, 8bit gray scale color value
	//we call this image type Gray
	public static final int IMAGE_TYPE_GRAY = 1;
	//int array with length width*height, mono color value was defined as 0xFF000000~0xFFFFFFFF
	//we call this image type BW(Black and white)
	public static final int IMAGE_TYPE_BW = 2;
	
	private int type;
	private Rect rect;
	private YDRange range;
	
	public YDImage(int [] data,int width,int height,int type){
		this.data = data;
		this.width = width;
		this.height = height;
		this.type = type;
		// img_nor and img_tmp are static and shared by every instance. They are sized by whichever
		// image allocates them first, and are grown when a later image needs more room.
		if(img_nor == null){
			img_nor = new float[width*height];
			img_tmp = new int[width*height];
		}
	}
	
	public YDImage(int width, int height){
		this.data = new int[width * height];
		this.width = width;
		this.height = height;
	}
	
	//get reference to the raw data 
	public int[] getRawData(){
		return data;
	}
	
	//get the image type
	public int getImageType(){
		return type;
	}
	
	//get the pixel at(row,col) 
	public int getPixel(int row,int col){
		int pos = col + row*width;
		if(data == null || pos >= data.length)
			return -1;
		return data[col + row*width ];
	}
	
	//set the image type
	public void setType(int type){
		this.type = type;
	}
	
	//get the image type
	public int getType(){
		return this.type;
	}
	
	//set the crop rectangle.
	//Notice: 
	//the rectangle is shifted down by the start of the range set with setRange
	public void setRect(Rect rec){
		Rect rect = new Rect(rec);
		if(range != null && range.getStartY() != 0){
			rect.top += range.getStartY();
			rect.bottom += range.getStartY();
		}
		this.rect = rect;
	}
		
	public YDRange setRange(YDRange range) {
		return this.range = range;
		
	}
	
	public int getPixelInRect(int row,int col){
		if(rect == null || data == null)
			return -1;
		
		int pos = (rect.top + row)*width + rect.left + col;
		
		if(pos < 0 || pos >= data.length || rect.left + col < 0 || rect.left + col >= width)
			return -1;
		
		return data[pos];
	}
	
	public void setPixel(int row,int col,int color){
		int pos = width*row + col;
		if(data == null || pos >= data.length){
			return;
		}
			
		data[pos] = color;
	}
	
	public int getWidth(){
		return width;
	}
	
	public int getHeight(){
		return height;
	}
	
	private static int[] img_tmp; 
	
	//get Bitmap of the crop rectangle
	//Notice: 
	//1. returns a Bitmap with Bitmap.Config.ARGB_8888
	//2. returns null if no crop rectangle was set
	public Bitmap getRectBitmap(){
		if(rect == null)
			return null;
		int w = rect.right - rect.left;
		int h = rect.bottom - rect.top;
		if(img_tmp == null || img_tmp.length < w*h)
			img_tmp = new int[w*h];
		for(int i = 0 ; i < h; i++)
			for(int j = 0 ; j < w ; j++){
				// Pixels that fall outside the shared buffer or the source data are skipped rather
				// than written.
				if(i*w + j >= img_tmp.length || (rect.top + i)*width+rect.left + j >= data.length)
					continue;
				try{
					img_tmp[i*w + j] = PictureHelper.grayToRGBCode(data[(rect.top + i)*width+rect.left + j]);
				}
				catch (Exception e) {
					continue;
				}
			}
		// Rows are packed with stride w, so the Bitmap covers exactly the crop size.
		return Bitmap.createBitmap(img_tmp, 0, w, w, h, Bitmap.Config.ARGB_8888);
	}
	
	//get a copy of the cropped image
	public YDImage getRectImage(Rect rect) {
		// This replaces this.rect, including the range shift. The copy's size still comes from the
		// unshifted rect. Pixels outside the data come back as -1.
		this.setRect(rect);
		int w = rect.right - rect.left;
		int h = rect.bottom - rect.top;
		YDImage img = new YDImage(w, h);
		
		for(int i = 0 ; i < h; i++)
			for(int j = 0 ; j < w ; j++){
				img.setPixel(i, j, this.getPixelInRect(i, j));
			}
		
		return img;
	} 
	
	//calculate trimed startPoint and endPoint in Y dirction
	//Notice: 
	//this function must be call in a BW YD Image
	public YDRange getTrimedRange() throws Exception {
		if(type != 2){
			throw new Exception("this function must call on a BW image");
		}
		int W = 5,D = 5 ,  K = 10;
		float r = (float) 0.75;
		int centerX = this.width/2;
		int centerY = this.height/2;
		int[] hist ;
		hist = new int[height];
		for(int i = 0; i < height; i++)
		{
			int xLeft = 0;
			int xRight = 0; 
			// hist[i] is the width of the white run through the centre column, bounded by the
			// nearest black pixels. Rows whose centre pixel is not white get 1.
			if(data[i*width + centerX] == 0xFFFFFFFF)
			{
				xLeft = 0;
				for(int k = centerX - 1; k >= 0; k--)
				{
					if(data[i*width + k] == 0xFF000000)
					{
						xLeft = k;
						break;
					}
				}
				xRight = width - 1;
				for(int k = centerX + 1; k < width; k++)
				{
					if(data[i*width + k] == 0xFF000000)
					{
						xRight = k;
						break;
					}
				}
			}
			hist[i] = xRight - xLeft + 1;
		}
		List<Integer> pointMax;
		pointMax = new ArrayList<Integer>();
		for(int i = 0; i < height; i++)
		{
			int xLeft = (i - W > 0?i - W:0);
			int xRight = (i + W < height - 1?i + W:height - 1);
			boolean mark = true;
			for(int k = xLeft; k <= xRight; k++)
			{
				// Row i is a local maximum if no row within ±W is wider; ties count, so flat runs
				// give several maxima.
				if(!(hist[i] >= hist[k]))
				{
					mark = false;
					break;
				}
			}
			if(mark)
			{
				pointMax.add(i);
			}
		}
		int topMax = 0 , bottomMax = 0;
		float maxUp;
		// A candidate must span at least 75% of the width, e.g. 75 for width 100. Because of >=,
		// the widest candidate wins and the later one wins a tie.
		maxUp = this.width*r;
		for(int t = 0 ; t < pointMax.size(); t++)
		{
			if(hist[pointMax.get(t)] >= maxUp && pointMax.get(t) > centerY + D)
			{
				maxUp = hist[pointMax.get(t)];
				topMax = pointMax.get(t);
			}
		}
		maxUp = this.width*r;
		for(int t = pointMax.size() - 1; t >= 0; t--)
		{
			if(hist[pointMax.get(t)] >= maxUp && pointMax.get(t) < centerY - D)
			{
				maxUp = hist[pointMax.get(t)];
				bottomMax = pointMax.get(t);
			}
		}
		int sum = 0;
		for(int y = bottomMax; y <= topMax; y++)
		{
			for(int x = 0; x < width; x++)
			{
				if(data[y*width + x] == 0xFF000000)
				{
					sum++;
					break;
				}
			}
		}
		// If fewer than K rows between the two bounds contain black, the full height is returned.
		// This also covers the case of no candidates, where both bounds stay 0.
		if(sum < K)
		{
			bottomMax = 0;
			topMax = this.height - 1;
		}
		return new YDRange(bottomMax, topMax);
	}
		
	public float getPictureQuality(int kW,float kSTD,float kD1,float kD2) throws Exception 
	{
		if(type != 1){
			YLog.d(this, "this function must call on a GRAY image");
			throw new Exception("this function must call on a GRAY image");
		}
		float q = 1.0f;
		float mu,mu_g,mu_d,mean,var,g_min,g_max,s_mu;
		int s_num;
		
		// A gray range under 30 gives quality 1.0 without scoring.
		if(!normalize())
			return 1.0f;
		
		s_mu=0;
		s_num=0;
		
		//remove 2*kW border
		for(int j = kW;j < height - kW;j++)
			for(int i = kW;i < width - kW;i++){
				mean=0;
				var=0;
				g_min=img_nor[j*width+i];
				g_max=img_nor[j*width+i];
				//calc mean from local window
				for(int q2 = j-kW;q2 <=j+kW;q2++ ) 
					for(int p2 = i-kW;p2 <= i+kW;p2++ ){ 
						mean=mean+img_nor[q2*width+p2];
						if(img_nor[q2*width+p2]>g_max) 
							g_max=img_nor[q2*width+p2];
						if(img_nor[q2*width+p2]<g_min)
							g_min=img_nor[q2*width+p2];
					}
				mean=mean/(kW*2+1)/(kW*2+1);
				//calc var from local window
				for(int q2 = j-kW;q2 <=j+kW;q2++)
					for(int p2 = i-kW; p2 <= i+kW; p2++)
						var = var + (img_nor[q2 * width + p2] - mean) * (img_nor[q2 * width + p2] - mean);
				
				//μ稀疏度
				if(g_min==g_max)
					mu_g=0;
				else 
					mu_g=max(g_max+g_min-2*mean,0)*max(g_max+g_min-2*mean,0)
						/ ((g_max-g_min)*(g_max-g_min)); 
				//μ清晰度
				mu_d = min(max(var - kD1,0.0f)/(kD2 - kD1),1.0f);
				
				// 质量分数
				mu=mu_g*mu_d/(1+(1-mu_g)*(1-mu_d));
				
				s_mu=s_mu+mu;
				s_num=s_num+1;
			}
		// This is ln(s_num/s_mu)/10, e.g. a mean mu of 0.1 gives about 0.23. If s_mu is 0 the
		// result is capped at 1. If the image is narrower or shorter than 2kW+1, s_num is 0 and
		// the result is NaN.
		q = min((float)((Math.log((float) s_num)-Math.log(s_mu))/(10)),1);
		return q;
	}
	
	private float max(float a, float b) {
		return a > b ? a : b;
	}
	
	private float min(float a, float b) {
		return a > b ? b : a;
	}

	public float getStd() 
	{
		float std = 0;
		float mean = 0;
		float var = 0;
		for(int j = 0;j < height;j++)
			for( int i = 0;i < width;i++)
				mean = mean + data[j * width + i];
		// Population standard deviation of the raw ints.
		mean = mean / (width * height);
		for(int j = 0;j < height;j++)
			for(int i = 0;i < width;i++)
				var = var + (data[j * width + i] - mean)
						* (data[j * width + i] - mean);
		std = (float) Math.sqrt(var/(width * height));
		return std;
	}

	private void normalizeByStd(float std,float kSTD) {
		if(std > 0){
			for(int j = 0;j < height;j++)
				for(int i = 0;i < width;i++){
					img_nor[j*width+i] = data[j*width+i] / std * kSTD;
				}
		}

	}
	
	//data normalize for all the image by changing the range of gray value
	private boolean normalize() {
		int gMax,gMin;
		if(img_nor == null || img_nor.length < width*height){
			img_nor = new float[width*height];
		}
		gMax = 0;
		// Starting values assume gray levels in 0..255.
		gMin = 255;
		for(int j = 0;j < height;j++)
			for(int i = 0;i < width;i++){
				if(data[j*width+i] > gMax)
					gMax = data[j*width+i];
				if(data[j*width+i] < gMin)
					gMin = data[j*width+i];
			}

		if(Math.abs(gMax - gMin) < 30)  {
			YLog.d(this, "gMax = " + gMax + " gMin = " +gMin );
			return  false;
		}
		else{
			
			if(gMax - gMin > 0)
				for(int j = 0;j < height;j++)
					for(int i = 0;i < width;i++){
						// Stretches the values to 0..255, e.g. with gMin 40 and gMax 200, a pixel
						// of 120 maps to 127.5.
						img_nor[j*width+i] = (float) (1.0*((data[j*width+i] - gMin))
								*255/(gMax - gMin));
					}
			else
				for(int i = 0;i < width* height;i++){
					img_nor[i] = 255;
				}
			return true;
		}
		
	}
	private static float[] img_nor;
	static{
		// In test mode the shared buffers are presized for 160*1000 pixels before any constructor
		// runs.
		if(DictSetting.isOnTest()){
			img_nor = new float[160*1000];
			img_tmp = new int[160*1000];
		}
	}
			
	
	
}
