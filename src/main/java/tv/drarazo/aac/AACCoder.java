/*
 * Wraps a native AAC codec from the aacCoder library behind a handle kept in m_aachandler.
 * InitCoder must be called first: it stores the handle the native side returns. Every query and
 * the encoder and decoder calls pass that handle along, and they return 0 instead while it is 0.
 * UninitCoder frees the handle and resets it to 0. finalize also calls UninitCoder, so an explicit
 * release followed by collection frees the native state only once.
 */
package tv.drarazo.aac;

public class AACCoder {
	/**
	 * Opaque native handle where 0 means no codec; each public call tests it before crossing into
	 * native code.
	 */
	private long m_aachandler;
	
	static {
		// Runs once at class initialisation, before any native method below can be bound.
		System.loadLibrary("aacCoder");
	}
	
	public AACCoder() {
		m_aachandler = 0;
	}
	
	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		UninitCoder();
	}
	
	public boolean InitCoder(final int sampleRate, final int numChannels, final int samplesBytes, final int bitRate) {
		m_aachandler = InitJNI(sampleRate, numChannels, samplesBytes, bitRate);
		// A zero handle from native code signals failure, so after false every other call returns
		// 0 until a later InitCoder succeeds.
		return m_aachandler != 0;
	}
	
	public void UninitCoder() {
		if (m_aachandler != 0) {
			// The handle is zeroed right after release so that the later call from finalize does
			// nothing.
			UninitJNI(m_aachandler);
			m_aachandler = 0;
		}
	}
	
	/**
	 * 得到输出最大值
	 * 
	 * @param	inputbytes	输入数据个数，也就是source数组的有效长度（不是分配的数组长度大小sampleBuffer）
	 * */
	public int getMaxOutputBytes(final int inputbytes) {
		if (m_aachandler != 0) return getMaxOutputBytesJNI(m_aachandler, inputbytes);
		return 0;
	}
	
	/**
	 * 每次输入叫好的编码后最小个数
	 * */
	public int getMinOutputBytes() {
		if (m_aachandler != 0) return getMinOutputBytesJNI(m_aachandler);
		return 0;
	}
	
	/**
	 * 最小输入值
	 * */
	public int getMinInputBytes() {
		if (m_aachandler != 0) return getMinInputBytesJNI(m_aachandler);
		return 0;
	}

	/**
	 * 解码
	 * 
	 * @param	AACBuffer	AAC数据
	 * @param	sourceLen	AAC数据的实际长度（并非AACBuff的长度）
	 * @param	PCMBuffer	PCM数据
	 * 
	 * @return	返回PCM数据的实际长度
	 * */
	public int decoder(final byte[] AACBuffer, final int offset, final byte[] PCMBuffer, final int sourceLen) {
		if (m_aachandler != 0) return decoderJNI(m_aachandler, AACBuffer, offset, PCMBuffer, sourceLen);
		return 0;
	}
	
	public int encoder(final byte[] PCMBuffer, final int offset, final byte[] AACBuffer, final int sourceLen) {
		if (m_aachandler != 0) return encoderJNI(m_aachandler, PCMBuffer, offset, AACBuffer, sourceLen);
		return 0;
	}
	
	private static native long InitJNI(final int sampleRate, final int numChannels, final int samplesBytes, final int bitRate);
	private static native void UninitJNI(final long handler);
	private static native int getMaxOutputBytesJNI(final long handler, final int inputBytes);
	private static native int getMinOutputBytesJNI(final long handler);
	private static native int getMinInputBytesJNI(final long handler);
	private static native int decoderJNI(final long handler, final byte[] AACBuffer, final int offset, final byte[] PCMBuffer, final int sourceLen);
	private static native int encoderJNI(final long handler, final byte[] PCMBuffer, final int offset, final byte[] AACBuffer, final int sourceLen);
}
