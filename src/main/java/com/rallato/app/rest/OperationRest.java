/*
 * Declares a JSON client with one POST and one GET, both sent to the root URL itself with an empty
 * path and both mapped into a Response. Requests pass through a Jackson converter and an
 * HttpBasicAuthenticatorInterceptor. The root URL, the RestTemplate and the error handler are set
 * at run time through the three extended interfaces.
 */
package com.rallato.app.rest;

import com.zaldara.epic.yixin.data.dto.response.Response;
import com.zaldara.epic.yixin.data.rest.HttpBasicAuthenticatorInterceptor;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientRootUrl;
import org.androidannotations.api.rest.RestClientSupport;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Rest(
        converters = {MappingJackson2HttpMessageConverter.class},
        interceptors = { HttpBasicAuthenticatorInterceptor.class })
public interface OperationRest extends RestClientErrorHandling, RestClientRootUrl, RestClientSupport {
    // The path is empty, so setRootUrl must be called first or the request has no address.
    @Post("")
    @Accept("application/json")
    Response post(Object request);

    // Sends no body; only the Accept header and the interceptor shape the request.
    @Get("")
    @Accept("application/json")
    Response get();


}
