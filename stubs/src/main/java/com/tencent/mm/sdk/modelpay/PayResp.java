// Stand-in for the old WeChat SDK: WeChat Pay's answer to a PayReq (errCode 0: paid), with the
// request's extData.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String extData;
}
