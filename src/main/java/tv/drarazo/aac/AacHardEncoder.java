/*
 * Encodes PCM audio to AAC-LC through the platform MediaCodec encoder and frames each packet as
 * ADTS. init checks the API level, maps the sample rate to its ADTS frequency index, and
 * configures and starts the codec. offerEncoder then feeds one PCM chunk per call and drains at
 * most one AAC frame. It writes that frame after a 7-byte gap, which addADTStoPacket fills from
 * the stored frequency index and channel count. The first packet the codec emits is kept in
 * m_aacInfo rather than returned.
 */
package tv.drarazo.aac;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;

import tv.drarazo.SXOnLine.Lib.LogFile;

public class AacHardEncoder {
    private static String TAG = "czsm_aac";
    private MediaCodec m_mediaCodec = null;
    private MediaCodec.BufferInfo m_bufferInfo;
    /**
     * Copy of the first encoded packet; while it is null, offerEncoder stores the next output here
     * instead of returning it as a frame.
     */
    private byte[] m_aacInfo = null;
	private int m_samplingFrequencyIndex = -1;
	private int m_channelCount = 0;
    
    @SuppressLint("NewApi")
	public boolean init(int sampleRate, int channelCount, int bitRate) {
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
    		// 不支持硬件编码
    		return false;
    	}
			
		m_samplingFrequencyIndex = -1;
		// The order matches the ADTS sampling-frequency index, so 44100 lands at index 4 and 8000
		// at 11. Any other rate leaves the index at -1, and init returns false.
		int[] samplingFrequenyList = new int[] {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};
		for (int i = 0; i < samplingFrequenyList.length; i++) {
			if (samplingFrequenyList[i] == sampleRate) {
				m_samplingFrequencyIndex = i;
				break;
			}
		}
		m_channelCount = channelCount;
		if (m_samplingFrequencyIndex < 0 || m_channelCount <= 0) return false;
    
    	m_bufferInfo = new MediaCodec.BufferInfo();
        try {
			m_mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount); //参数对应-> mime type、采样率、声道数
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        
        int freq = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        LogFile.v(TAG, "freq=" + freq);
        
        try{
        	m_mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        	m_mediaCodec.start();
        	return true;
       	} catch (Exception e) {
        	LogFile.v(TAG, "音频编码器初始化失败，不支持硬件编码。" + e.getMessage());
			e.printStackTrace();
        	return false;
        }
    }
    
    @SuppressLint("NewApi")
	public void close() {
    	if (m_mediaCodec != null) {
    		try {
        		m_mediaCodec.stop();
        	} catch (Exception e) {
        		LogFile.v(TAG, "音频编码器关闭失败。" + e.getMessage());
				e.printStackTrace();
        	} finally {
        		m_mediaCodec.release();
        	}
    	}
    }
    
    @SuppressLint("NewApi")
	public int offerEncoder(byte[] input, int inSize, byte[] output, int[] ptsIO) {
        int outSize = 0;
        ByteBuffer[] inputBuffers = m_mediaCodec.getInputBuffers();
		int inputBufferIndex = m_mediaCodec.dequeueInputBuffer(0);
        
       	if (inputBufferIndex >= 0) {
	        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
	        inputBuffer.clear();
	        inputBuffer.put(input, 0, inSize);
	        // ptsIO[0] is taken as milliseconds and converted to the microseconds MediaCodec
	        // expects, so 40 becomes 40000.
	        m_mediaCodec.queueInputBuffer(inputBufferIndex, 0, inSize, ptsIO[0] * 1000L, 0);
	        LogFile.d(TAG, " 音频编码器输入数据。inputBufferIndex=" + inputBufferIndex + "，inSize=" + inSize + "，ptsIO[0]=" + ptsIO[0]);
       	} else {
       		// 无法获取到输入缓冲区，丢帧。
       		LogFile.v(TAG, " 无法获取音频输入缓冲区，丢帧。inputBufferIndex=" + inputBufferIndex + "，inSize=" + inSize + "，ptsIO[0]=" + ptsIO[0]);
       	}
       	
        ByteBuffer[] outputBuffers = m_mediaCodec.getOutputBuffers();
       	// 循环取出编码器输出的数据包
		while (true) {
			// A zero timeout makes each dequeue return at once, so the call returns 0 instead of
			// blocking when no frame is ready.
			int outputBufferIndex = m_mediaCodec.dequeueOutputBuffer(m_bufferInfo, 0);
			if (outputBufferIndex >= 0) {
				ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
				// output must have room for 7 + m_bufferInfo.size bytes.
				outputBuffer.get(output, 7, m_bufferInfo.size);						// 这里7是预设的add adts头长度
				// The output timestamp goes back to the caller in milliseconds through ptsIO[1].
				ptsIO[1] = (int)(m_bufferInfo.presentationTimeUs/1000);
				m_mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
				
				if (m_aacInfo == null) {
					m_aacInfo = new byte[m_bufferInfo.size];
					System.arraycopy(output, 7, m_aacInfo, 0, m_bufferInfo.size);
					LogFile.d("", " outSize=" + outSize + "，m_aacInfo.length=" + m_aacInfo.length + "，ptsIO[0]=" + ptsIO[0] + "，ptsIO[1]=" + ptsIO[1]);
				} else {
					// The length written into the header counts the 7 header bytes as well as the
					// payload.
					outSize = m_bufferInfo.size + 7;
					addADTStoPacket(output, outSize);
					LogFile.d(TAG, " outSize=" + outSize + "，ptsIO[0]=" + ptsIO[0] + "，ptsIO[1]=" + ptsIO[1]);
					return outSize;
				}
			} else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
				LogFile.d(TAG, " dequeueOutputBuffer：INFO_TRY_AGAIN_LATER，outputBufferIndex=" + outputBufferIndex);
				return 0;
			} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				LogFile.d(TAG, " dequeueOutputBuffer：INFO_OUTPUT_FORMAT_CHANGED，outputBufferIndex=" + outputBufferIndex);
			} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				LogFile.d(TAG, " dequeueOutputBuffer：INFO_OUTPUT_BUFFERS_CHANGED，outputBufferIndex=" + outputBufferIndex);
				// The method then returns 0, and the next call fetches the buffer array again
				// before dequeuing.
				m_mediaCodec.getOutputBuffers();
				return 0;
			} else {
				LogFile.v(TAG, " dequeueOutputBuffer：unexpected result，outputBufferIndex=" + outputBufferIndex);
				return 0;
			}
		}
	}

	/**
	 * Add ADTS header at the beginning of an AAC packet produced by the MediaCodec encoder.
	 */
	private void addADTStoPacket(byte[] packet, int packetLen) {
		int freqIdx = m_samplingFrequencyIndex;
		int chanCfg = m_channelCount;

		// fill in ADTS data
		packet[0] = (byte) 0xFF;
		// The 0xFFF sync word is followed by the MPEG-2 identifier, layer 0 and protection absent,
		// so no CRC follows the 7 bytes.
		packet[1] = (byte) 0xF9;
		// The profile field holds AACObjectLC minus one (2 - 1 = 1). For 44100 Hz (index 4) and 2
		// channels this byte is 0x40 + 0x10 + 0 = 0x50.
		packet[2] = (byte) (((MediaCodecInfo.CodecProfileLevel.AACObjectLC - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
		// For packetLen 371 and 2 channels, (2 & 3) << 6 = 0x80 plus 371 >> 11 = 0 gives 0x80.
		// Byte 4 is then 371 >> 3 = 46, and byte 5 is (3 << 5) + 0x1F = 0x7F.
		packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
		packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
		// The 0x1F here, together with the top six bits of 0xFC, sets buffer fullness to 0x7FF.
		// The last two bits mark one raw data block per frame.
		packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
		packet[6] = (byte) 0xFC;
	}
}
