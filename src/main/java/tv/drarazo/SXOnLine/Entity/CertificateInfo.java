/*
 * Holds one certificate record as three strings: a key, a status and a use date. Each is null
 * until its setter runs, and nothing is checked or converted on set.
 */
package tv.drarazo.SXOnLine.Entity;

public class CertificateInfo {
		
	private String CertificateKey;
	private String CertificateStatus;
	private String UseDate;
	
	public String getCertificateKey() {
		return CertificateKey;
	}
	public void setCertificateKey(String certificateKey) {
		CertificateKey = certificateKey;
	}
	
	public String getUseDate() {
		return UseDate;
	}
	public void setUseDate(String useDate) {
		UseDate = useDate;
	}
	
	public String getCertificateStatus() {
		return CertificateStatus;
	}
	
	public void setCertificateStatus(String certificateStatus) {
		CertificateStatus = certificateStatus;
	}
	
}
