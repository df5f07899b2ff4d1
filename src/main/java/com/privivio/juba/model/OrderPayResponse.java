/*
 * Response with no fields beyond those inherited from BaseResponse.
 */
package com.privivio.juba.model;

public class OrderPayResponse extends BaseResponse {
}
