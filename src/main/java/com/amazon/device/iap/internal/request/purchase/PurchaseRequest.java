/*
 * Purchase request whose primary command is the version 2.0 purchase_response command, with a 1.0
 * fallback. Once a response is in the bundle, execute builds a follow-up command that is told
 * whether the purchase came with a receipt. For entitled or subscription receipts it sets a
 * receipt follow-up, keyed by this request's id, as that command's fallback. It then passes the
 * response and the follow-up to handleResponse.
 */
package com.amazon.device.iap.internal.request.purchase;

import com.amazon.device.iap.internal.request.Request;
import com.amazon.device.iap.internal.request.RequestCommand;
import com.amazon.device.iap.internal.request.followup.ReceiptFollowUpCommand;
import com.amazon.device.iap.internal.request.followup.ResponseFollowUpCommand;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.ReceiptInfo;
import com.amazon.device.iap.model.RequestId;

public final class PurchaseRequest extends Request
{

  public PurchaseRequest(RequestId id)
  {
    super(id);
    RequestCommand requestCommand1 = new PurchaseResponseV2(this);
    RequestCommand requestCommand2 = new PurchaseResponseV1(this);
    requestCommand1.fallback = requestCommand2;
    command = requestCommand1;
  }

  @Override
  public final void execute()
  {
    PurchaseResponse purchaseResponse = (PurchaseResponse) this.responseBundle.getResponse();
    // With no response there is no follow-up, and handleResponse is not called.
    if (purchaseResponse == null)
    {
      return;
    }
    ReceiptInfo receipt = purchaseResponse.receipt;
    boolean hasReceipt;
    if (receipt != null)
    {
      hasReceipt = true;
    }
    else
    {
      hasReceipt = false;
    }
    RequestCommand requestCommand = new ResponseFollowUpCommand(this, hasReceipt);
    // Entitlements and subscriptions get an additional fallback command
    if ((hasReceipt)
            && ((ProductType.ENTITLED == receipt.productType) || (ProductType.SUBSCRIPTION == receipt.productType)))
    {
      RequestCommand sub_fallback_requestCommand = new ReceiptFollowUpCommand(this, requestId.toString());
      requestCommand.fallback = sub_fallback_requestCommand;
    }
    handleResponse(purchaseResponse, requestCommand);
  }
}
