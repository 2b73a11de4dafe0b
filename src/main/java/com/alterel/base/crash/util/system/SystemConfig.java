/*
 * Holds one static product id, CN until setProductId replaces it.
 */
package com.alterel.base.crash.util.system;

public final class SystemConfig {
	private static ProductId productId = ProductId.CN;

	public static void setProductId(ProductId id) {
		productId = id;
	}
}
