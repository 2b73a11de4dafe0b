/*
 * Product data command at version 1.0, used as the fallback in ProductDataRequest.
 */
package com.amazon.device.iap.internal.request.productdata;

import com.amazon.device.iap.internal.request.Request;

import java.util.Set;

public final class ProductDataV1 extends ProductDataBase
{
  private static final String TAG6 = "b";

  public ProductDataV1(Request request, Set<String> skus)
  {
    super(request, "1.0", skus);
  }
}
