/*
 * Wraps a native H.264 encoder whose library is picked at class load from the CPU architecture
 * reported in /proc/cpuinfo. The constructor obtains a native handle at once. InitEncoder or
 * InitEncoderDIY then sets the size, colour space, frame rate and bit rate, and CompressBuffer
 * encodes one frame into out. UninitEncoder and UninitCoder release the encoder and the handle.
 * Most wrappers check the handle first and return -1, -3, false or an empty string when it is 0.
 */
package tv.drarazo.h264;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class H264EnCoder {
	private long m_handler;
	
	static {
		Integer Ver = CPUCode_Version();
		String LibraryName;
		// Architecture 5 selects the V5 build. Every other value, including 0 when the key is
		// missing, loads the default library.
		if (Ver == 5) {
			LibraryName = "H264EnCoderV5";
		} else {
			LibraryName = "H264EnCoder";
		}
		
		if (LibraryName != null)
			System.loadLibrary(LibraryName);
	}
	
	public H264EnCoder() {
		// A zero result leaves isInit false, and the checked wrappers then skip native calls.
		m_handler = InitCoderJNI();
	}
	
	public boolean isInit() {
		return m_handler != 0;
	}
	
	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		UninitCoder();
		Log.v("h264", "H264EnCoder finalize!");
	}
	
	public boolean UninitCoder() {
		boolean ret = false;
		if (m_handler != 0) {
			ret = UninitCoderJNI(m_handler);
		}
		// The handle is cleared even when the native release reports false, so later calls see an
		// uninitialised object.
		m_handler = 0;
		return ret;
	}

	public int InitEncoderDIY(int width, int height, float scale, int i_csp, int nClass, int bSpeedPrior, int fps, int bps) {
		return InitEncoderDIYJNI(m_handler, width, height, scale, i_csp, nClass, bSpeedPrior, fps, bps);
	}

	public int InitEncoder(int width, int height, float scale, int i_csp, int bSpeedPrior, int fps, int bps) {
		int retval = -1;
		if (m_handler != 0) {
			retval = InitEncoderJNI(m_handler, width, height, scale, i_csp, bSpeedPrior, fps, bps);
			// The native return value is logged in hex as the CPU type, together with the
			// supported instruction set string.
			Log.v("h264", String.format("CPU类型:0x%x 支持:%s指令集", retval, GetCPUSoupport()));
		}
		return retval;
	}
	
	public boolean UninitEncoder() {
		if (m_handler != 0)
			return UninitEncoderJNI(m_handler);
		return false;
	}

	public int CompressBuffer(final int type, final int rotate, final byte[] yuvBuffer, final byte[] out) {
		if (m_handler != 0)
			return CompressBufferJNI(m_handler, type, rotate, yuvBuffer, out);
		return -3;
	}
	
	public String GetCPUSoupport() {
		if (m_handler != 0)
			return GetCPUSoupportJNI(m_handler);
		return "";
	}
	
	private static String cpuVersion = null;
	/**
	 * The first call parses cpuinfo and takes the first character, e.g. "7" gives 7. Later calls
	 * use the value kept from the first. Without the key (e.g. an x86 device) the result is 0.
	 */
	public static Integer CPUCode_Version() {
		if (cpuVersion == null) {
			// Only a found value is cached. When the key is absent, cpuVersion stays null and each
			// call reads the file again.
			cpuVersion = getCpuInfo().get("CPU architecture");
		}
		
		return cpuVersion == null ? 0 : Integer.parseInt(cpuVersion.substring(0, 1));
	}

	public static Map<String,String> getCpuInfo() {
	     Map<String, String> MapCpuInfo = new HashMap<String, String>();
	     File file = new File("/proc/cpuinfo");
	     
	     try {
	         if(file.exists()) {
	               try (BufferedReader bmReader = new BufferedReader(new FileReader(file))) {
	               String strLine = null;
	               while((strLine = bmReader.readLine()) != null) {
	                    // Only lines that split into exactly two parts are kept, so "CPU
	                    // architecture: 7" maps the key to "7". Blocks that repeat a key overwrite
	                    // it, so the last value read wins.
	                    String[] strArray = strLine.split(":");
	                    if(strArray.length == 2) 
	                         MapCpuInfo.put(strArray[0].trim(), strArray[1].trim());
	                   
	                    Log.v("CPUInfo", strLine);
	               }
	               }
	         }
	     } catch(FileNotFoundException e) {
	         e.printStackTrace();
	     } catch(IOException e) {
	         e.printStackTrace();
	     }
	     
	     return MapCpuInfo;
	 }
	
	private native long InitCoderJNI();
	private native boolean UninitCoderJNI(final long handler);
	private native int InitEncoderDIYJNI(final long handler, int width, int height, float scale, int i_csp, int nClass, int bSpeedPrior, int fps, int bps);
	private native int InitEncoderJNI(final long handler, int width, int height, float scale, int i_csp, int bSpeedPrior, int fps, int bps);
	public native boolean UninitEncoderJNI(final long handler);
	public native int CompressBufferJNI(final long handler, final int type, final int rotate, final byte[] yuvBuffer, final byte[] out);
	public native String GetCPUSoupportJNI(final long handler);
	public native int testCPUSpeed(final int nTimes);
}
