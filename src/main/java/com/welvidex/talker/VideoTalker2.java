/*
 * Runs a two-way audio and video call over one network stream. Local encoders push their output
 * into onMediaData, which sends encoded packets to the stream and writes PCM to the optional
 * recorder. The stream pushes received packets into onStreamData, which routes them by media type
 * to the video or audio decoder. Codecs, stream and recorder are each created by an open or start
 * method and torn down by its matching close or stop method. Three lock objects keep these calls
 * from racing with the two data callbacks.
 */
package com.welvidex.talker;

import android.text.TextUtils;
import android.util.Log;

import com.welvidex.codec.AudioProcessing;
import com.welvidex.talker.core.AudioDecoder;
import com.welvidex.talker.core.AudioDecoder2;
import com.welvidex.talker.core.AudioEncoder2;
import com.welvidex.talker.core.AudioRecorder;
import com.welvidex.talker.core.MeidaDataCallback;
import com.welvidex.talker.core.VideoDecoder;
import com.welvidex.talker.core.VideoEncoder;
import com.welvidex.talker.net.MediaStream;
import com.welvidex.talker.net.PenetrationStream;
import com.welvidex.talker.net.ProxyStream;
import com.welvidex.talker.net.StreamDataCallback;
import com.welvidex.talker.net.UdpStream;

//# 视频通话

public class VideoTalker2 implements MeidaDataCallback, StreamDataCallback {
	private static String TAG = "VideoTalker";

	/**
	 * The size and rate fields are read only when openVideo, openAudio or openRecord build their
	 * components, so a change made while a component is open takes effect at the next open.
	 */
	private int width = 320;//视频宽度
	private int height = 240;//视频高度
	private int videoBitRate = 512 * 1024;//视频比特率
	private int audioBitRate = 64 * 1024;//音频比特率
	private int sampleRate = 44100;//音频采样率
	private int frameRate = 10;//视频帧率

	private VideoCapture videoCapture;//视频捕获器
	private VideoRenderer videoRenderer;//视频渲染器

	private VideoEncoder videoEncoder;//视频编码器
	private VideoDecoder videoDecoder;//视频解码器
	private AudioEncoder2 audioEncoder;//音频编码器
	private AudioDecoder2 audioDecoder;//音频解码器
	private AudioProcessing audioProcessing;
	private AudioRecorder audioRecorder;
	
	private MediaStream stream;

	/**
	 * streamLocker guards stream against start/stop racing with sends; decodeLocker guards all
	 * codecs and AudioProcessing against open/close racing with onStreamData; recordLocker guards
	 * audioRecorder in the same way.
	 */
	private Object streamLocker = new Object();
	private Object decodeLocker = new Object();
	private Object recordLocker = new Object();
	/**
	 * When set, onMediaData drops outgoing packets of codec type 195 and onStreamData drops
	 * incoming media type 2.
	 */
	private boolean isMute = false;//是否静音

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public VideoCapture getVideoCapture() {
		return videoCapture;
	}

	public void setVideoCapture(VideoCapture videoCapture) {
		this.videoCapture = videoCapture;
	}

	public VideoRenderer getVideoRenderer() {
		return videoRenderer;
	}

	public void setVideoRenderer(VideoRenderer videoRenderer) {
		this.videoRenderer = videoRenderer;
	}

	/**
	 * 设置分辨率<br>
	 * <b>注意:</b> 必须在连接前调用
	 * 
	 * @param width
	 *        宽度
	 * @param height
	 *        高度
	 */
	public void setResolution(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * 返回当前视频宽度
	 * 
	 * @return
	 */
	public int getVideoWidht() {
		return width;
	}

	/**
	 * 返回当前视频高度
	 * 
	 * @return
	 */
	public int getVideoHeight() {
		return height;
	}

	/**
	 * 设置视频比特率<br>
	 * <b>注意:</b> 必须在连接打开视频前调用
	 * 
	 * @param value
	 */
	public void setVideoBitRate(int value) {
		this.videoBitRate = value;
	}

	/**
	 * 返回当前视频比特率
	 * 
	 * @return
	 */
	public int getVideoBitRate() {
		return videoBitRate;
	}

	/**
	 * 设置音频比特率<br>
	 * <b>注意:</b> 必须在连接打开音频前调用
	 * 
	 * @param value
	 */
	public void setAudioBitRate(int value) {
		this.audioBitRate = value;
	}

	/**
	 * 返回当前音频比特率
	 * 
	 * @return
	 */
	public int getAudioBitRate() {
		return this.audioBitRate;
	}

	/**
	 * 返回当前视频帧率
	 * 
	 * @return
	 */
	public int getFrameRate() {
		return frameRate;
	}

	/**
	 * 设置视频帧率<br>
	 * <b>注意:</b> 必须在连接打开视频前调用
	 * 
	 * @param frameRate
	 */
	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}
	
	/**
	 * 是否静音
	 * @return
	 */
	public boolean isMute() {
		return isMute;
	}
	
	/**
	 * 设置静音
	 * @param isMute
	 */
	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}

	/**
	 * Fails without creating anything when the renderer or the capture is missing. If a decoder
	 * already exists, video is treated as open and the call returns true.
	 */
	public boolean openVideo() {
		if (videoRenderer == null) {
			Log.e(TAG, "videoRenderer is null");
			return false;
		}
		if (videoCapture == null) {
			Log.e(TAG, "videoCapture is null");
			return false;
		}
		if (videoDecoder != null) {
			return true;
		}
		synchronized (decodeLocker) {
			// The second argument comes from the video bit rate: the default 524288 gives
			// 524288*3/8 = 196608. The decoder starts first. If the encoder then fails, the
			// decoder is stopped and released, so a failed call leaves both fields null.
			videoDecoder = new VideoDecoder(videoRenderer, videoBitRate * 3 / 8);
			if (!videoDecoder.start()) {
				Log.e(TAG, "videoDecoder.open 失败");
				videoDecoder.release();
				videoDecoder = null;
				return false;
			}
			videoEncoder = new VideoEncoder(videoCapture, this, width, height, videoBitRate, frameRate);
			if (!videoEncoder.start()) {
				Log.e(TAG, "videoEncoder.start 失败");
				videoEncoder.release();
				videoEncoder = null;
				videoDecoder.stop();
				videoDecoder.release();
				videoDecoder = null;
				return false;
			}
		}
		return true;
	}

	public void closeVideo() {
		// Each field is checked for null, so closing video that was never opened does nothing. The
		// encoder is stopped before the decoder.
		synchronized (decodeLocker) {
			if (videoEncoder != null) {
				videoEncoder.stop();
				videoEncoder.release();
				videoEncoder = null;
			}
			if (videoDecoder != null) {
				videoDecoder.stop();
				videoDecoder.release();
				videoDecoder = null;
			}
		}
	}

	public boolean openAudio() {
		// Unlike openVideo, this needs no renderer or capture. It is skipped only when
		// audioDecoder already exists.
		if (audioDecoder != null) {
			return true;
		}
		synchronized (decodeLocker) {
			// One processor is set to 320-sample frames, one channel and the current sample rate,
			// then shared by decoder and encoder. A nonzero open result aborts before either codec
			// is made.
			audioProcessing = new AudioProcessing();
			audioProcessing.setFrameSize(320);
			audioProcessing.setChannels(1);
			audioProcessing.setSampleRate(sampleRate);
			int result = audioProcessing.open(true, 3, 2);
			if(result != 0) {
				audioProcessing.release();
				audioProcessing = null;
				return false;
			}

			// With the default audioBitRate of 65536 this gives 65536*2/2/8 = 8192. The multiply
			// and divide by 2 cancel out.
			audioDecoder = new AudioDecoder2(
					this, audioBitRate * 2 / 2 / 8,
					sampleRate, 1, 320);
			audioDecoder.setAudioProcessing(audioProcessing);
			if (!audioDecoder.start()) {
				Log.e(TAG, "audioDecoder.open 失败");
				audioDecoder.release();
				audioDecoder = null;
				
				audioProcessing.release();
				audioProcessing = null;
				return false;
			}
			audioEncoder = new AudioEncoder2(this, sampleRate, 1, 320, this.audioBitRate);
			audioEncoder.setAudioProcessing(audioProcessing);
			// On encoder failure, the decoder and processor already set up are torn down too, so
			// no partial audio state remains.
			if (!audioEncoder.start()) {
				Log.e(TAG, "audioEncoder.start 失败");
				audioEncoder.release();
				audioEncoder = null;
				audioDecoder.stop();
				audioDecoder.release();
				audioDecoder = null;
				
				audioProcessing.release();
				audioProcessing = null;
				return false;
			}
		}
		return true;
	}

	public void closeAudio() {
		synchronized (decodeLocker) {
			if (audioEncoder != null) {
				audioEncoder.stop();
				audioEncoder.release();
				audioEncoder = null;
			}
			if (audioDecoder != null) {
				audioDecoder.stop();
				audioDecoder.release();
				audioDecoder = null;
			}
			
			// The processor is closed and released only after both codecs that use it have been
			// stopped.
			if(audioProcessing != null) {
				audioProcessing.close();
				audioProcessing.release();
				audioProcessing = null;
			}
		}
	}

	public boolean openRecord(String file) {
		// An existing recorder makes this return true even for a different file. A null or empty
		// path returns false.
		if (audioRecorder != null) {
			return true;
		}

		if (TextUtils.isEmpty(file)) {
			return false;
		}
		synchronized (recordLocker) {
			audioRecorder = new AudioRecorder(file, sampleRate, this.audioBitRate);
			if (!audioRecorder.start()) {
				Log.e(TAG, "audioRecorder.start 失败");
				audioRecorder.release();
				audioRecorder = null;
				return false;
			}
		}
		return true;
	}

	public void closeRecord() {
		synchronized (recordLocker) {
			if (audioRecorder != null) {
				audioRecorder.stop();
				audioRecorder.release();
				audioRecorder = null;
			}
		}
	}

	/**
	 * 创建透传连接
	 * 
	 * @param ip
	 * @param port
	 * @param targetId
	 */
	public boolean startPenetrationStream(String ip, int port, String targetId, PenetrationStream.OnConnectListener onConnectListener) {
		// Only one stream exists at a time. An existing stream of any kind makes this return true,
		// and the new arguments are ignored. On a failed start, the stream is released and
		// cleared.
		if (stream != null) {
			return true;
		}
		synchronized (streamLocker) {
			stream = new PenetrationStream(this, ip, port, targetId, onConnectListener);
			if (!stream.start()) {
				Log.e(TAG, "stream.start fail");
                stream.release();
				stream = null;
				return false;
			}
		}
		return true;
	}

	/**
	 * 创建代理
	 * 
	 * @param ip
	 * @param port
	 */
	public boolean startProxyStream(String ip, int port, int clientId) {
		// Like startPenetrationStream, this returns true if a stream of any kind already exists,
		// and the new arguments are not used.
		if (stream != null) {
			return true;
		}
		synchronized (streamLocker) {
			stream = new ProxyStream(this, ip, port, clientId);
			if (!stream.start()) {
				Log.e(TAG, "stream.start fail");
                stream.release();
				stream = null;
				return false;
			}
		}
		return true;
	}

	/**
	 * 创建UDP连接
	 * 
	 * @param ip
	 * @param port
	 * @param clientId
	 * @return
	 */
	public boolean startUdpStream(String ip, int port, int clientId) {
		// Like the other start methods, this leaves any existing stream in place and returns true.
		if (stream != null) {
			return true;
		}
		synchronized (streamLocker) {
			stream = new UdpStream(this, ip, port, clientId);
			if (!stream.start()) {
				Log.e(TAG, "stream.start fail");
				stream.release();
				stream = null;
				return false;
			}
		}
		return true;
	}

	public void stopStream() {
		if (stream != null) {
			// Clearing the stream under streamLocker means a concurrent onMediaData either
			// finishes its send first or finds null and skips.
			synchronized (streamLocker) {
				stream.stop();
				stream.release();
				stream = null;
			}
		}
	}

	/**
	 * This class writes only the two RECV flags, setting each to true in onStreamData on the first
	 * packet of that media type. It never resets them.
	 */
	public static boolean RECV_VIDEO_DATA = false;
	public static boolean DECODE_VIDEO_DATA = false;
	public static boolean RECV_AUDIO_DATA = false;
	public static boolean DECODE_AUDIO_DATA = false;
	public static boolean HAS_VOICE = true;

	@Override
	public void onMediaData(byte[] data, int size, int mediaType, int codecType, Object source) {
		// The mute check runs before routing, so muted packets of type 195 reach neither the
		// stream nor the recorder.
		if(isMute && codecType == 195) {
			return;
		}
		// 编码后的数据发送到网络流，PCM数据写入录音
		if (codecType == 194 || codecType == 193 || codecType == 195) {
			synchronized (streamLocker) {
				if (stream != null) {
					stream.send(data, size, mediaType, codecType);
				}
			}
		} else {
			// Codec type 1 is the only type passed to the recorder. Any type other than 1, 193,
			// 194 or 195 is dropped.
			if (codecType == 1) {
				synchronized (recordLocker) {
					if (audioRecorder != null) {
						// Data whose source is an AudioDecoder goes to the remote track of the
						// recording, and anything else goes to the local track.
						if (source instanceof AudioDecoder) {
							audioRecorder.inputRemoteData(data, size);
						} else {
							audioRecorder.inputLocalData(data, size);
						}
					}
				}
			}
		}
	}

	@Override
	public void onStreamData(byte[] data, int offset, int size, int mediaType) {
		// 1 为视频数据，2 为音频数据
		if (isMute && mediaType == 2) {
			return;
		}
		// Packets that arrive before the matching open, or after close, are dropped because the
		// decoder is null, but the RECV flag is still set. Holding decodeLocker makes input wait
		// while codecs are being opened or closed.
		synchronized (decodeLocker) {
			if (mediaType == 1) {
				RECV_VIDEO_DATA = true;
				if (videoDecoder != null) {
					videoDecoder.input(data, offset, size);
				}
			} else if (mediaType == 2) {
				RECV_AUDIO_DATA = true;
				if (audioDecoder != null) {
					audioDecoder.input(data, offset, size);
				}
			}
		}
	}

	public interface OnStreamFailListener{
		void onStreamFail();
	}
}
