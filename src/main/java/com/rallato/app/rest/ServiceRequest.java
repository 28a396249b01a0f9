/*
 * Pairs a BaseRequest with a Long mid as public fields, set and read directly with no checks.
 */
package com.rallato.app.rest;

import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

public class ServiceRequest {

    public BaseRequest baseRequest;

    /**
     * A boxed Long, so it may be null when never set.
     */
    public Long mid;

}
