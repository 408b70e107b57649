/*
 * 替身：代替本机的声卡（这些机器没有声卡，Java Sound 就没有任何线路）。
 * 作为 javax.sound.sampled 的混音器提供者注册为服务（stubs/META-INF/services），客户端带着 target/test-classes 运行时使用。
 * 录音线路按真实时间的速度循环送出 sound 里的声音（默认 8kHz、16位、单声道的 400Hz 音调）；
 * 放音线路收下声音并记在 played 里（只留最近约 64KB）。
 */
package sound;

import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundDevice extends MixerProvider {

	/** 录音线路送出的声音（循环） */
	public static volatile byte[] sound = tone();
	/** 放音线路收到的声音 */
	public static final ByteArrayOutputStream played = new ByteArrayOutputStream();

	private static final AudioFormat FORMAT = new AudioFormat(8000f, 16, 1, true, false);
	private static final Mixer.Info INFO = new Mixer.Info("替身声卡", "stubs", "代替本机声卡", "1.0") {
	};
	private static final Device DEVICE = new Device();

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (!INFO.equals(info)) {
			throw new IllegalArgumentException("没有这个设备: " + info);
		}
		return DEVICE;
	}

	private static byte[] tone() {
		byte[] b = new byte[40];
		for (int i = 0; i < 20; i++) {
			short v = (short) (8000 * Math.sin(Math.PI * i / 10));
			b[2 * i] = (byte) v;
			b[2 * i + 1] = (byte) (v >> 8);
		}
		return b;
	}

	private static class Part implements Line {
		final Line.Info info;
		volatile boolean open;

		Part(Line.Info info) {
			this.info = info;
		}

		public Line.Info getLineInfo() {
			return info;
		}

		public void open() {
			open = true;
		}

		public void close() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("没有控件: " + control);
		}

		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}

	private static class Device extends Part implements Mixer {
		private static final Line.Info[] SOURCES = { new DataLine.Info(SourceDataLine.class, FORMAT) };
		private static final Line.Info[] TARGETS = { new DataLine.Info(TargetDataLine.class, FORMAT) };

		Device() {
			super(new Line.Info(Mixer.class));
		}

		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info[] getSourceLineInfo() {
			return SOURCES;
		}

		public Line.Info[] getTargetLineInfo() {
			return TARGETS;
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return info.getLineClass() == SourceDataLine.class ? SOURCES : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return info.getLineClass() == TargetDataLine.class ? TARGETS : new Line.Info[0];
		}

		// 任何 PCM 格式都收
		public boolean isLineSupported(Line.Info info) {
			return info.getLineClass() == SourceDataLine.class || info.getLineClass() == TargetDataLine.class;
		}

		public Line getLine(Line.Info info) {
			AudioFormat[] formats = info instanceof DataLine.Info ? ((DataLine.Info) info).getFormats() : new AudioFormat[0];
			AudioFormat format = formats.length > 0 && formats[0].getFrameRate() > 0 ? formats[0] : FORMAT;
			if (info.getLineClass() == SourceDataLine.class) {
				return new Playback(format);
			}
			if (info.getLineClass() == TargetDataLine.class) {
				return new Capture(format);
			}
			throw new IllegalArgumentException("不支持: " + info);
		}

		public int getMaxLines(Line.Info info) {
			return AudioSystem.NOT_SPECIFIED;
		}

		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("不支持同步");
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}
	}

	private static class Stream extends Part implements DataLine {
		AudioFormat format;
		volatile boolean running;
		long bytes;

		Stream(Class<?> type, AudioFormat format) {
			super(new DataLine.Info(type, format));
			this.format = format;
		}

		@Override
		public void open() {
			open(format);
		}

		public void open(AudioFormat format) {
			this.format = format;
			bytes = 0;
			open = true;
		}

		public void open(AudioFormat format, int bufferSize) {
			open(format);
		}

		@Override
		public void close() {
			running = false;
			open = false;
		}

		public void drain() {
		}

		public void flush() {
		}

		public void start() {
			running = true;
		}

		public void stop() {
			running = false;
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isActive() {
			return running;
		}

		public AudioFormat getFormat() {
			return format;
		}

		public int getBufferSize() {
			return (int) format.getFrameRate() * format.getFrameSize();
		}

		public int available() {
			return getBufferSize();
		}

		public int getFramePosition() {
			return (int) getLongFramePosition();
		}

		public long getLongFramePosition() {
			return bytes / format.getFrameSize();
		}

		public long getMicrosecondPosition() {
			return (long) (getLongFramePosition() * 1000000L / format.getFrameRate());
		}

		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}
	}

	private static class Playback extends Stream implements SourceDataLine {
		Playback(AudioFormat format) {
			super(SourceDataLine.class, format);
		}

		public int write(byte[] b, int off, int len) {
			synchronized (played) {
				if (played.size() > 65536) {
					played.reset();
				}
				played.write(b, off, len);
			}
			bytes += len;
			return len;
		}
	}

	private static class Capture extends Stream implements TargetDataLine {
		private long opened;

		Capture(AudioFormat format) {
			super(TargetDataLine.class, format);
		}

		@Override
		public void open(AudioFormat format) {
			super.open(format);
			opened = System.currentTimeMillis();
		}

		// 像真的录音设备一样，声音按时间产生，读的人要等
		public int read(byte[] b, int off, int len) {
			len -= len % format.getFrameSize();
			long wait = opened + (long) ((bytes + len) * 1000 / (format.getFrameRate() * format.getFrameSize()))
					- System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					return 0;
				}
			}
			if (!open) {
				return 0;
			}
			byte[] s = sound;
			for (int i = 0; i < len; i++) {
				b[off + i] = s[(int) ((bytes + i) % s.length)];
			}
			bytes += len;
			return len;
		}
	}
}
