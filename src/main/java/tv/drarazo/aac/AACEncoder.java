/*
 * Encode-only counterpart of AACCoder, bound to the aacEncoder native library, with every size and
 * count widened to long. The same handle protocol applies: InitCoder stores the native handle, and
 * the query and encoder calls forward it. UninitCoder frees the handle once and zeroes it, and
 * finalize calls UninitCoder.
 */
package tv.drarazo.aac;

public class AACEncoder {
	private long m_aachandler;
	
	static {
		System.loadLibrary("aacEncoder");
	}
	
	public AACEncoder() {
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
	
	public boolean InitCoder(long sampleRate, long numChannels, long samplesBytes, long bitRate) {
		m_aachandler = InitJNI(sampleRate, numChannels, samplesBytes, bitRate);
		// A zero handle means native initialisation failed, and every later query then returns -3.
		return m_aachandler != 0;
	}
	
	public void UninitCoder() {
		if (m_aachandler != 0) {
			UninitJNI(m_aachandler);
			// Zeroing after release keeps the call from finalize from passing an already freed
			// handle.
			m_aachandler = 0;
		}
	}
	
	/**
	 * 得到输出最大值
	 * 
	 * @param	inputbytes	输入数据个数，也就是source数组的有效长度（不是分配的数组长度大小sampleBuffer）
	 * */
	public long getMaxOutputBytes(long inputbytes) {
		if (m_aachandler != 0) return getMaxOutputBytesJNI(m_aachandler, inputbytes);
		// Without a handle these methods return -3, whereas AACCoder returns 0 in the same case.
		return -3;
	}
	
	/**
	 * 每次输入叫好的编码后最小个数
	 * */
	public long getMinOutputBytes() {
		if (m_aachandler != 0) return getMinOutputBytesJNI(m_aachandler);
		return -3;
	}
	
	/**
	 * 最小输入值
	 * */
	public long getMinInputBytes() {
		if (m_aachandler != 0) return getMinInputBytesJNI(m_aachandler);
		return -3;
	}

	public long encoder(byte[] PCMBuffer, long offset, byte[] AACBuffer, long sourceLen) {
		if (m_aachandler != 0) return encoderJNI(m_aachandler, PCMBuffer, offset, AACBuffer, sourceLen);
		return -3;
	}
	
	private static native long InitJNI(long sampleRate, long numChannels, long samplesBytes, long bitRate);
	private static native void UninitJNI(long handler);
	private static native long getMaxOutputBytesJNI(long handler, long inputBytes);
	private static native long getMinOutputBytesJNI(long handler);
	private static native long getMinInputBytesJNI(long handler);
	private static native long encoderJNI(long handler, byte[] PCMBuffer, long offset, byte[] AACBuffer, long sourceLen);
}
