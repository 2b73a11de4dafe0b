/*
 * Product data command at version 2.0, the primary command of ProductDataRequest.
 */
package com.amazon.device.iap.internal.request.productdata;

import com.amazon.device.iap.internal.request.Request;

import java.util.Set;

public final class ProductDataV2 extends ProductDataBase
{
  private static final String TAG5 = "a";

  public ProductDataV2(Request request, Set<String> skus)
  {
    super(request, "2.0", skus);
  }
}
