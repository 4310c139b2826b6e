package quavelin.Reader;

public class StringParserFactory {
    public static String URL = "URL";
    public static String SHORTCODE = "SHORTCODE";
    public static String BOOKMARK = "BOOKMARK";
    public static String TEXT = "TEXT";
    public static String CALL = "CALL";
    public static String SMS = "SMS";
    public static String EMAIL = "EMAIL";
    public static String MECARD = "MECARD";
    public static String VCARD = "VCARD";
    public static String IMAGE = "IMAGE";
    public static String PRODUCT = "PRODUCT";
    public static String OTP = "OTP";
    public static String COPYRIGHT = "COPYRIGHT";
    public static String WIFI = "WIFI";
	public static String GEOLOC = "GEOLOC";
	
	/**
	 * Returns one of the tag constants, TEXT by default; a null decoded or bctype throws
	 * NullPointerException, and bctype is compared case-sensitively.
	 */
	public static String getTag(String decoded,String bctype) {
		String rc = TEXT;
		decoded = decoded.toLowerCase();
		if (bctype.equals("EAN13")) {
			rc = PRODUCT;
		}
		else {
			if (decoded.startsWith("https://") || decoded.startsWith("http://") || decoded.startsWith("urlto:")|| decoded.startsWith("market://") || decoded.startsWith("rtsp://")|| decoded.startsWith("url:")|| decoded.startsWith("www.")) {
				rc = URL;
			}
			else if (decoded.startsWith("202")||decoded.startsWith("11")||decoded.startsWith("15")) {
				rc = SHORTCODE;
			}
			else if (decoded.startsWith("otp:")|| decoded.startsWith("otpe:")|| decoded.startsWith("otps:")) {
				rc = OTP;
			}
			else if (decoded.startsWith("wifi:")) {
				rc = WIFI;
			}
			else if (decoded.startsWith("@")) {
				rc = IMAGE;
			}
			else if (decoded.startsWith("mebkm:")) {
				rc = BOOKMARK;
			}
			else if (decoded.startsWith("tel:")) {
				rc = CALL;
			}
			else if (decoded.startsWith("smsto:")) {
				rc = SMS;
			}
			else if (decoded.startsWith("smtp:") || decoded.startsWith("matmsg:") || decoded.startsWith("mailto:")) {
				rc = EMAIL;
			}
			else if (decoded.startsWith("mecard:")) {
				rc = MECARD;
			}
			else if (decoded.startsWith("begin:vcard")) {
				rc = VCARD;
			}
			else if (decoded.startsWith("geo:")) {
				rc = GEOLOC;
			}
			else if (decoded.startsWith("show@copyright@")) {
				rc = COPYRIGHT;
			}
			else {
				// For DATAMATRIX the domain-shape test is never tried: text that
				// Double.parseDouble accepts, such as "42" or "1.5", is URL and anything else is
				// TEXT.
				if (bctype.equals("DATAMATRIX")) {
					// un contenu purement numérique est traité comme une URL
					try {
						Double.parseDouble(decoded);
						rc = URL;
					}
					catch(Exception ex) {
						rc = TEXT;
					}
				}
				else {
					if (decoded.contains("://")) {
						rc = URL;
					}
					else {
						// The part before the first "/" must split on "." into exactly three
						// pieces, the last of at most three characters: "shop.example.com/x" gives
						// [shop, example, com] and is URL, while "example.com" or "a.b.info" stay
						// TEXT.
						String[] pre = decoded.split("/");
						String[] vals = pre[0].split("\\.");
						if (vals.length == 3 && vals[2].length() <=3) {
							rc = URL;
						}
					}
				}
			}
		}
		return rc;
	}
	
	/**
	 * Same chain and arguments as getTag; only the three branches noted below differ, so prefix
	 * changes in one method have to be repeated here.
	 */
	public static String getTagImage(String decoded,String bctype) {
		String rc = TEXT;
        decoded = decoded.toLowerCase();
        if (bctype.equals("EAN13")) {
            rc = PRODUCT;
        }
        else {
            if (decoded.startsWith("https://") || decoded.startsWith("http://") || decoded.startsWith("urlto:")|| decoded.startsWith("market://") || decoded.startsWith("rtsp://")|| decoded.startsWith("url:")|| decoded.startsWith("www.")) {
                rc = URL;
            }
            else if (decoded.startsWith("202")||decoded.startsWith("11")||decoded.startsWith("15")) {
                rc = URL;
            }
            else if (decoded.startsWith("otp:")|| decoded.startsWith("otpe:")|| decoded.startsWith("otps:")) {
                rc = OTP;
            }
            else if (decoded.startsWith("wifi:")) {
                rc = WIFI;
            }
            else if (decoded.startsWith("mebkm:")) {
                rc = BOOKMARK;
            }
            else if (decoded.startsWith("tel:")) {
                rc = CALL;
            }
            else if (decoded.startsWith("smsto:")) {
                rc = SMS;
            }
            else if (decoded.startsWith("smtp:") || decoded.startsWith("matmsg:") || decoded.startsWith("mailto:")) {
                rc = EMAIL;
            }
            else if (decoded.startsWith("mecard:")) {
                rc = MECARD;
            }
            else if (decoded.startsWith("begin:vcard")) {
                rc = VCARD;
            }
            else if (decoded.startsWith("geo:")) {
            	rc = GEOLOC;
        	}
            else if (decoded.startsWith("show@copyright@")) {
                rc = TEXT;
            }
            else {
                if (bctype.equals("DATAMATRIX")) {
                    // un contenu purement numérique est traité comme une URL
                    try {
                        Double.parseDouble(decoded);
                        rc = URL;
                    }
                    catch(Exception ex) {
                        rc = TEXT;
                    }
                }
                else {
                    if (decoded.contains("://")) {
                        rc = URL;
                    }
                    else {
                        String[] pre = decoded.split("/");
                        String[] vals = pre[0].split("\\.");
                        if (vals.length == 3 && vals[2].length() <=3) {
                            rc = URL;
                        }
                    }
                }
            }
        }
        return rc;
    }
}
