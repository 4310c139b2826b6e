/*
 * Turns a scanned one-time-password seed into a displayed code once the user types a six-character
 * password. parse switches the result screen to the password form and stores the seed, optionally
 * extended with the phone or SIM identifier. action checks the password, computes the code with
 * GenerateCode, switches the screen back to show it and sets generated. resetView puts the screen
 * into that same shown state for a code it is given.
 */
package quavelin.Reader.Result;

import android.app.Activity;
import android.widget.Toast;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import quavelin.Reader.PhoneTools;
import quavelin.Reader.R;
import quavelin.Reader.StringParserFactory;

import tools.Base64.Base64;

public class ResultHandlerOtp extends ResultHandler {
	private String hmacDM;
	/**
	 * Set once a code has been shown, by action or by resetView, and reported by
	 * canDisplayGenerated.
	 */
	private boolean generated;

	public ResultHandlerOtp(ResultActivity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.OTP;
		generated = false;
	}
	
	public ResultHandlerOtp(Activity aResult, String data) {
		super(aResult, data);
		tag = StringParserFactory.OTP;
		generated = false;
	}
	
	@Override
	public boolean showDirectDisplay() {
		return false;
	}

	@Override
	public boolean showAddBookmark() {
		return false;
	}
	
	@Override
	public boolean canDisplayGenerated(){
		return generated;
	}
	

	@Override
	protected void parse(String rawdata) {
		// On the result screen, parsing swaps the result view for the password entry view, so the
		// scan opens on the input form.
		if (resultactivity != null) {
			resultactivity.setResultViewVisible(false);
			resultactivity.setMobilkeeViewVisible(true);
		}
				
		// The prefix length decides the cut: four characters for otp:, five for otpe: and otps:,
		// whose seed then gets the device or SIM identifier appended. Mixed-case prefixes such as
		// Otp: match none of the branches.
		if (rawdata.startsWith("otp:") || rawdata.startsWith("OTP:")) {
			hmacDM = rawdata.substring(4);
		} else if (rawdata.startsWith("otpe:") || rawdata.startsWith("OTPE:")) {
			hmacDM = rawdata.substring(5) + PhoneTools.getPhoneID(activity);
		} else if (rawdata.startsWith("otps:") || rawdata.startsWith("OTPS:")) {
			hmacDM = rawdata.substring(5) + PhoneTools.getSimID(activity);
		}
		
	}

	@Override
	public void action() {
		String password = resultactivity.getMobilkeeText();
		// Any length other than six shows a toast and leaves the form on screen.
		if (password.length() != 6) {
			Toast.makeText(resultactivity,resultactivity.getString(R.string.fill_password), Toast.LENGTH_SHORT).show();
		} else {
			String otp = GenerateCode(password);
			resultactivity.setLblResultText(otp);
			resultactivity.setLblTitleText(activity.getString(R.string.your_mobilkee));
			resultactivity.setResultViewVisible(true);
			resultactivity.setMobilkeeViewVisible(false);			
			resultactivity.showActionButton(false);	
			generated = true;
		}
	}
	
	@Override
	public void resetView(String otp){
		resultactivity.setLblResultText(otp);
		resultactivity.setLblTitleText(activity.getString(R.string.your_mobilkee));
		resultactivity.setResultViewVisible(true);
		resultactivity.setMobilkeeViewVisible(false);			
		resultactivity.showActionButton(false);	
		generated = true;
	}
	
	@Override
	public String getDisplay(){
		return data;
	}

	public String GenerateCode(String password) {
			
		// The HMAC key is the password and the message is the password followed by the seed; only
		// the first ten hex characters of the result are kept.
		String otp = generateHMAC_SHA1(password + hmacDM,password).substring(0, 10);
		
		// Groups the ten characters in pairs, so "0a1b2c3d4e" becomes "0a - 1b - 2c - 3d - 4e".
		return otp.substring(0, 2) + " - " + otp.substring(2, 4) + " - " + otp.substring(4, 6) + " - " + otp.substring(6, 8) + " - " + otp.substring(8, 10); 
	}
	
	private static String generateHMAC_SHA1(String plainText, String keyString) {

        try {

            SecretKey key = new SecretKeySpec(keyString.getBytes(), "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");

            mac.init(key);

            mac.update(plainText.getBytes());

            byte[] digest = mac.doFinal();

            // The digest is Base64-encoded first, and each byte of that encoding is then written
            // as hex, so the code comes from the hex of the Base64 text rather than of the raw
            // digest.
            return hashToString(Base64.encode(digest));

        } catch (Exception e) {

            e.printStackTrace();

        }

        return null;

    }
	
	public static String hashToString(byte[] hash) {

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < hash.length; i++) {

            // Masking with 0xFF turns a negative byte into its unsigned value, so -1 gives 255 and
            // is written as "ff".
            int v = hash[i] & 0XFF;

            // Pad single hex digits with a leading zero
            if (v < 16) {sb.append("0");}

            sb.append(Integer.toString(v, 16));

            }

        return sb.toString();

        }
	
}
