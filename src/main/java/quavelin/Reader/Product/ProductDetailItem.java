/*
 * Holds a characteristic label and its value, set in the constructor and only read afterwards.
 */
package quavelin.Reader.Product;

public class ProductDetailItem {

	private String caract;
	private String value;
	
	public ProductDetailItem(String Caract, String Value) {
		super();
		this.caract = Caract;
		this.value = Value;
	}
	
	public String getCaract() {
		return caract;
	}

	public String getValue() {
		return value;
	}

}
