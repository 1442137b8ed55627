/*
 * Holds a Wi-Fi access point's BSSID and quote-stripped SSID; only ssid is publicly readable.
 */
package cmsp.sdk.download;

public class WifiNetwork {

	@SuppressWarnings("unused")
	private String bssid;
	public String ssid;

	protected WifiNetwork(String bssid, String ssid) {
		super();
		this.bssid = bssid;
		this.ssid = ssid;
	}
}
