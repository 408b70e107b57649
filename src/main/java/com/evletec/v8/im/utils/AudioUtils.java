/*
 * Plays WAV clips from the classpath, each on a new thread so callers do not block. Each play
 * method hands a resource stream to play, which decodes it and feeds it to a sound line. playAudio
 * repeats one clip until stopAudio clears the shared flag.
 */
package com.evletec.v8.im.utils;

import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

public class AudioUtils {
	public static void playTwitter(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				play(SourceUtils.getAudioStream("/audio/wav/shake.wav"));
			}
		}).start();
	}
	
	public static void playGlobal(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				play(SourceUtils.getAudioStream("/audio/wav/global.wav"));
			}
		}).start();
	}
	
	public static void playMessage(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				play(SourceUtils.getAudioStream("/audio/wav/msg_class.wav"));
			}
		}).start();
	}
	
	public static void playTask(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				play(SourceUtils.getAudioStream("/audio/wav/task_c.wav"));
			}
		}).start();
	}
	
	public static void playSystem(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				play(SourceUtils.getAudioStream("/audio/wav/system.wav"));
			}
		}).start();
	}
	
	/**
	 * Loop flag shared by playAudio's thread and stopAudio; stopping takes effect only after the
	 * current clip ends.
	 */
	private static boolean playAudio = false;
	public static void playAudio(){
		playAudio = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(playAudio){
					play(SourceUtils.getAudioStream("/audio/wav/audio.wav"));
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
	}
	
	public static void stopAudio(){
		playAudio = false;
	}

	public static void play(InputStream in) {
		try {
			AudioInputStream am = AudioSystem.getAudioInputStream(in);
			AudioFormat af = am.getFormat();
			SourceDataLine sd = AudioSystem.getSourceDataLine(af);
			sd.open();
			sd.start();
			int sumByteRead = 0;
			byte[] b = new byte[320];
			// Reads 320-byte chunks until read returns -1; a zero-length read writes nothing and
			// loops again.
			while (sumByteRead != -1) {
				sumByteRead = am.read(b, 0, b.length);
				if (sumByteRead >= 0) {
					sd.write(b, 0, sumByteRead);
				}
			}
			// drain waits until the buffered sound has played, so close does not cut off the
			// clip's tail.
			sd.drain();
			sd.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
