package quavelin.Reader.Product;

import java.util.Vector;

/**
 * Static List of ProductItem.
 * <p>
 *     Allows to add non-null elements from any threads. The elements are
 *     inserted into the vector depending on the product price.
 * </p>
 */
public class ProductsList {
	
	private static ProductsList pList;
	
	public ProductItem bestItem;
	public static Vector<ProductItem> items;
	
	/**
	 * Gets the Singleton object.
	 * @return The Singleton object.
	 */
	public static ProductsList get() {
		if (pList == null) pList = new ProductsList();
		return pList;
	}
	
	/**
	 * Clean the Singleton object.
	 */
	public void clean() {
		pList = null;
	}
	
	/**
	 * Creates the Singleton object.
	 */
	public ProductsList() {
		items = new Vector<ProductItem>();	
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
	public ProductItem getItem(int index) { return items.get(index); }
	

    /**
     * Adds a non-null element to this list. The elements are
     * inserted into the vector depending on the product price.
     * @param item the element to add
     * @return the number of elements in this list.
     */
	public int addItem(ProductItem item) {

		// Keeps items in ascending price order. A price that does not parse counts as 0 and so
		// sorts first.
		if (!items.isEmpty()) {

            boolean added = false;
			
			double itemprice = 0;
			try { itemprice = Double.parseDouble(item.getPrice());
			} catch (Exception e) {}
			
			double currentprice = 0;
			int count = items.size();
			
			for (int i = 0; i < count; i++) {
				
				currentprice = 0;
				
				try {
					currentprice = Double.parseDouble(items.get(i).getPrice());
				} catch (Exception e) { }
				
				// Inserts before the first strictly higher price, so equal prices keep arrival
				// order; with 5 and 8 present, a new 8 goes after the old 8 and a 7 goes to index
				// 1.
				if(currentprice > itemprice) {
					items.add(i,item);
                    added = true;
					break;
				}
			}
			if (!added) items.addElement(item);
		} else items.addElement(item);
		
		// bestItem is always the lowest-priced item after an add.
		if (!items.isEmpty()) bestItem = items.get(0);
		
		return items.size();
		
	}

}
