/*
 * Serializable holder for a licence: a string map, a key and a status, of which only the status
 * can be read back.
 */
package com.almero.appcross.armagent;

import java.io.Serializable;
import java.util.HashMap;

public class LicenseObject implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private HashMap<String, String> map = null;
	private String licenseKey = null;
	private String status = null;

	public void setMap(HashMap<String, String> map) {
		// Keeps the caller's map reference.
		this.map = map;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
