// Stand-in for the share/pay SDK's WXWebpageObject: the address of a shared web page.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
