/*
 * Runs a preview of the legacy android.hardware.Camera on a SurfaceHolder and hands each NV21
 * preview frame to a DataCallback. Capture follows the surface: surfaceChanged stops any running
 * camera and starts it again, and surfaceDestroyed stops it. startCapture opens the first camera
 * facing the chosen way, applies the requested size and frame rate only when the camera supports
 * them, and queues a single preallocated buffer. Each frame goes to dataCallback, which must
 * return the buffer through giveBackData; with no callback set, the buffer is queued again at
 * once. The resolution, frame rate, orientation and facing setters take effect at the next start.
 */
package com.welvidex.talker;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.List;

public class VideoCapture implements SurfaceHolder.Callback ,Camera.PreviewCallback {
	static String TAG = "VideoCapture";
	
	public interface ErrorCallback{
		void OnErrorCallback(String msg);
	}
	public interface DataCallback{
		void OnDataCallback(byte[] data);
	}
	
	private ErrorCallback errorCallback;
	private DataCallback dataCallback;
	private SurfaceHolder holder;
	/**
	 * Read only when a camera is opened, so changing it affects the next start.
	 */
	private boolean frontCamera = false;
	private Camera camera;
	/**
	 * The requested preview size is applied only when it exactly matches a supported size;
	 * otherwise the camera keeps its default.
	 */
	private int width = 320;
	private int height = 240;
	/**
	 * Frames per second, compared in thousandths against the camera's fps ranges.
	 */
	private int frameRate = 10;
	private int orientation = 0;

	public VideoCapture(SurfaceHolder holder) {
		this.holder = holder;
		// Registering as the surface callback is what makes surface events start and stop capture.
		holder.addCallback(this);

	}
	
	public VideoCapture(SurfaceHolder holder, boolean frontCamera) {
		this.holder = holder;
		this.frontCamera = frontCamera;
		holder.addCallback(this);
	}
	
	
	public boolean isFrontCamera() {
		return frontCamera;
	}

	public void setFrontCamera(boolean frontCamera) {
		this.frontCamera = frontCamera;
	}

	/**
	 * Synchronized on the same lock onPreviewFrame holds, so swapping the callback cannot overlap
	 * a frame delivery.
	 */
	public synchronized DataCallback getDataCallback() {
		return dataCallback;
	}

	public synchronized void setDataCallback(DataCallback dataCallback) {
		this.dataCallback = dataCallback;
	}

	public synchronized ErrorCallback getOnErrorCallback() {
		return errorCallback;
	}

	public synchronized void setOnErrorCallback(ErrorCallback errorCallback) {
		this.errorCallback = errorCallback;
	}

	public void setResolution(int width,int height){
		this.width = width;
		this.height = height;
        
	}
	
	public int getWidth(){
		return this.width;
	}
	public int getHeight(){
		return this.height;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}
	

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	private void setCamera(){
		if(camera != null){
			Camera.Parameters parameters = camera.getParameters();
			
			//设置视频分辨率
			List<Camera.Size> sps = parameters.getSupportedPreviewSizes();
			
			for(Camera.Size s : sps){
				if(s.width == width && s.height == height){
					parameters.setPreviewSize(width, height);
					break;
				}
			}
			//设置帧率
			List<int[]> fps = parameters.getSupportedPreviewFpsRange();
			for(int[] f : fps){
				// Example: frameRate 10 gives 10000; the first supported range that contains it,
				// such as 7000 to 30000, is chosen in list order.
				if(f[0] <= frameRate * 1000 && f[1] >= frameRate * 1000){
					parameters.setPreviewFpsRange(f[0], f[1]);
					break;
				}
				
			}
			//设置颜色模式  
	        parameters.setPreviewFormat(ImageFormat.NV21);
	        
	        // All changes are applied at once; if the camera rejects them, startCapture logs the
	        // exception and previews with the defaults.
	        camera.setParameters(parameters);
		}
	}
	
	private void startCapture(){
		// A running camera makes this a no-op, so a second camera is never opened over the first.
		if(camera != null){
			return;
		}
		if(!openCamera()){
			return;
		}
		try{
			setCamera();
		}catch(Exception e){
			Log.e(TAG, "设置摄像头参数失败", e);
		}
		try {

			Camera.Parameters parameters = camera.getParameters();
			// The actual preview size is read back because the requested size may not have been
			// applied.
			Camera.Size size = parameters.getPreviewSize();
			camera.setDisplayOrientation(orientation);
            camera.setPreviewDisplay(holder);
            // NV21 uses 12 bits per pixel, so 320x240 needs 320*240*3/2 = 115200 bytes.
            byte[] data = new byte[size.width * size.height * 3 / 2];
            // Only one buffer is queued, so frames are dropped until that buffer is handed back.
            camera.addCallbackBuffer(data);
            camera.setPreviewCallbackWithBuffer(this);
			camera.startPreview();
			
		} catch (Exception e) {
			// Releasing and clearing the camera lets a later startCapture try again from scratch.
			camera.release();
			camera = null;
			Log.e(TAG, "启动摄像头数据失败", e);
		}catch (OutOfMemoryError e) {
			camera.release();
			camera = null;
			if (errorCallback != null) {
				errorCallback.OnErrorCallback("启动摄像头失败,内存不足!");
			}
		}

	}
	private void stopCapture(){
		if(camera != null){
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
	/**
	 * Consumers must pass each frame buffer back here; after the camera has been stopped, the
	 * buffer is simply ignored.
	 */
	public void giveBackData(byte[] data){
		if(camera != null){
			camera.addCallbackBuffer(data);
		}
	}
	private boolean openCamera(){
		boolean success = false;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int id = -1;
		int facing = frontCamera?Camera.CameraInfo.CAMERA_FACING_FRONT:Camera.CameraInfo.CAMERA_FACING_BACK;

		for(int i=0;i<Camera.getNumberOfCameras();i++){
			Camera.getCameraInfo(i, cameraInfo);
			if(facing == cameraInfo.facing){
				id = i;
				break;
			}
		}
		// With no camera of the wanted facing, the error callback fires and openCamera returns
		// false without opening anything.
		if (id == -1) {
			Log.e(TAG, "没有找到摄像头");
			if (errorCallback != null) {
				errorCallback.OnErrorCallback("摄像头启动失败，请尝试在手机“全部设置-系统设置-系统/安全-应用-微问诊-权限-拍照”中开启权限。");
			}
		}else {
			try {
				camera = Camera.open(id);
				success = true;
			} catch (Exception e) {
				Log.e(TAG, "无法打开摄像头", e);
				if (errorCallback != null) {
					errorCallback.OnErrorCallback("摄像头启动失败，请尝试在手机“全部设置-系统设置-系统/安全-应用-微问诊-权限-拍照”中开启权限。");
				}
			}
		}
		return success;
	}
	
	/**
	 * Opens the camera only long enough to read its parameters and returns {width, height,
	 * orientation}; it throws when no camera faces the wanted way, the camera cannot be opened, or
	 * no size fits within 640x480.
	 */
	public static int[] getFitResolution(boolean frontCamera, int width,
			int height) throws Exception {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int id = -1;
		int facing = frontCamera?Camera.CameraInfo.CAMERA_FACING_FRONT:Camera.CameraInfo.CAMERA_FACING_BACK;
		int	orientation = 0;
		for(int i=0;i<Camera.getNumberOfCameras();i++){
			Camera.getCameraInfo(i, cameraInfo);
			if(facing == cameraInfo.facing){
				id = i;
				orientation = cameraInfo.orientation;
				// For the front camera, turns the sensor orientation into its complement. For
				// example, 90 becomes 270 and 0 stays 0.
				if (frontCamera) {
					orientation = (360 - orientation) % 360;
				}
				break;
			}
		}
		if (id == -1) {
			throw new Exception("没有找到摄像头");
		}
		Camera c = null;
		try{
			c = Camera.open(id);
		}catch(Exception e){
			throw new Exception("无法打开摄像头", e);
		}
		if(c == null){
			throw new Exception("无法打开摄像头");
		}
		
		Camera.Parameters parameters = c.getParameters();
		// The camera is released immediately, and the already fetched Parameters object is still
		// read afterwards.
		c.release();
		
		List<Camera.Size> sps = parameters.getSupportedPreviewSizes();
		if(width <= 640 && height <= 480){//如果输入分辨率不超过640*480，先找完全匹配的尺寸
			for (Camera.Size s : sps) {
				if (s.width == width && s.height == height) {
					return new int[]{s.width, s.height,orientation};
				}
			}
		}
		//否则取第一个不超过640*480的尺寸
		for (Camera.Size s : sps) {
			// The fallback is the first size within 640x480, in the order the camera lists its
			// sizes.
			if (s.width <= 640 && s.height <= 480) {
				return new int[]{s.width, s.height,orientation};
			}
		}
		
		throw new Exception("没有找到合适的分辨率");
		
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		synchronized (this) {
			if (dataCallback != null) {
				// The buffer now belongs to the consumer until it calls giveBackData.
				dataCallback.OnDataCallback(data);
			}else{
				camera.addCallbackBuffer(data);
			}
		}
	}
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		if(camera != null){
			// Every size or format change restarts capture, so the new surface and current
			// settings are applied.
			stopCapture();
		}
		// Capture starts only when the holder actually has a surface.
		if(surfaceholder.getSurface() != null){
			startCapture();
		}
    }
	
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		stopCapture();
	}




}
