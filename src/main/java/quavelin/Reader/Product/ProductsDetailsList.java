package quavelin.Reader.Product;

import java.util.Vector;

/**
 * Static List of ProductDetailItem.
 * <p>
 *     Allows to adds a non-null element from any thread.
 * </p>
 */
public class ProductsDetailsList {
	
	private static ProductsDetailsList pList;
	
	/**
	 * Static, and replaced by every constructor call, so all instances share whatever vector was
	 * created last.
	 */
	public static Vector<ProductDetailItem> items;
	
	/**
	 * Gets the Singleton object.
	 * @return The Singleton object.
	 */
	public static ProductsDetailsList get() {
		if (pList == null) pList = new ProductsDetailsList();
		return pList;
	}
	
	/**
	 * Clean the Singleton object.
	 */
	public void clean() {
		// Only drops the reference; the next get() creates a new instance, which resets items.
		pList = null;
	}
	
	
	/**
	 * Creates the Singleton object.
	 */
	public ProductsDetailsList() {		
		items = new Vector<ProductDetailItem>();		
	}
	
    /**
     * Gets the number of elements in this list.
     *
     * @return the number of elements in this list.
     */
	public int count() { return items.size(); }
	
    /**
     * Returns the element at the specified location in this list.
     *
     * @param index  the position of the element to return.
     * @return the element at the specified location.
     */
	public ProductDetailItem getItem(int index) { return items.get(index); }
	
    /**
     * Adds a non-null element to this list.
     * @param item the element to add
     * @return the number of elements in this list.
     */
	public int addItem(ProductDetailItem item) {
		items.addElement(item);
		return items.size();
	}

}
