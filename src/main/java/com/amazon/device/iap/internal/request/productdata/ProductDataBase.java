/*
 * Shared base for product data commands: each is sent as getItem_data with the given SKU set under
 * the skus parameter and differs only in version.
 */
package com.amazon.device.iap.internal.request.productdata;

import com.amazon.device.iap.internal.request.Request;
import com.amazon.device.iap.internal.request.RequestCommand;

import java.util.Set;

abstract class ProductDataBase extends RequestCommand
{
  protected final Set<String> skus;

  ProductDataBase(Request request, String version, Set<String> skus)
  {
    super(request, "getItem_data", version);
    this.skus = skus;
    putParameter("skus", skus);
  }
}
